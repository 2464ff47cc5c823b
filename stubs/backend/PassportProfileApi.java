/*
 * Stand-in for the passport ("QUC") server's profile methods that the login guide and its modules call
 * (task/ModifyInfoGuidTask and profile/ProfileUtils: CommonAccount.getAccountInfo, UserIntf.modifyUserHeadShot;
 * task/ModifyUserNameTask: UserIntf.modifyUserName; the bind-phone views: CommonAccount.accountBind;
 * register/realname: CommonAccount.realNameRegister), the head pictures it serves, and the admin path
 * /_stub/user that shows a user's record to the tests.
 */
package backend;

import static backend.PassportApi.value;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Profile methods of the passport server, for the user whose Q/T cookies come along. */
final class PassportProfileApi {

	/** Largest head picture, bytes. */
	static final int HEAD_MAX = 3 * 1024 * 1024;

	private static final Map<String, byte[]> heads = new HashMap<String, byte[]>();

	private PassportProfileApi() {
	}

	static void register() {
		BackendServer.route("passport.example", "/head/", PassportProfileApi::head);
		for (String host : new String[] { "127.0.0.1", "localhost" })
			BackendServer.route(host, "/_stub/user", PassportProfileApi::user);
	}

	/**
	 * @param user the user whose session cookies came along, or null
	 * @return false when the method is not one of these
	 */
	static boolean handle(Call call, Map<String, String> request, String method, Accounts.User user)
			throws IOException {
		JSONObject answer;
		if (!"CommonAccount.getAccountInfo".equals(method) && !"CommonAccount.accountBind".equals(method)
				&& !"UserIntf.modifyUserName".equals(method) && !"UserIntf.modifyUserHeadShot".equals(method)
				&& !"CommonAccount.realNameRegister".equals(method))
			return false;
		if (user == null)
			answer = Call.errno(4010207, "登录已失效,请重新登录");
		else if ("CommonAccount.getAccountInfo".equals(method))
			answer = accountInfo(user, request);
		else if ("CommonAccount.accountBind".equals(method))
			answer = accountBind(user, request);
		else if ("UserIntf.modifyUserName".equals(method))
			answer = modifyUserName(user, value(request, "username").trim());
		else if ("UserIntf.modifyUserHeadShot".equals(method))
			answer = modifyHeadShot(user, call.param("upload"));
		else
			answer = realNameRegister(user, request);
		call.passportJson(200, answer, request);
		return true;
	}

	/**
	 * account (the user's qid or name), head_type, fields (nickname, head_pic), sec_fields (secmobile): data
	 * {qid, nickname, head_pic (URL, "" without a picture), head_flag (1 = no picture of one's own yet),
	 * secmobile {number: the bound phone masked, "" when none}}.
	 */
	private static JSONObject accountInfo(Accounts.User user, Map<String, String> request) {
		String account = value(request, "account");
		if (!account.equals(user.qid) && Accounts.find(account) != user)
			return Call.errno(1, "account与登录用户不一致");
		boolean hasHead;
		synchronized (heads) {
			hasHead = heads.containsKey(user.qid);
		}
		String type = value(request, "head_type").isEmpty() ? "m" : value(request, "head_type");
		JSONObject data = Call.object("qid", user.qid, "nickname", user.nickname, "head_pic",
				hasHead ? "http://passport.example/head/" + user.qid + "_" + type + ".jpg" : "", "head_flag",
				hasHead ? 0 : 1);
		if (value(request, "sec_fields").contains("secmobile")) {
			String mobile = user.mobile.length() == 11 ? user.mobile.substring(0, 3) + "****" + user.mobile.substring(7)
					: user.mobile;
			try {
				data.put("secmobile", Call.object("number", mobile));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return Call.object("errno", 0, "errmsg", "", "data", data);
	}

	/**
	 * account (phone), type=2, smscode (the phone's code of sendSmsCode condition 1), qid (the signed-in user):
	 * binds the phone to the user.
	 */
	private static JSONObject accountBind(Accounts.User user, Map<String, String> request) {
		String mobile = value(request, "account");
		if (!user.qid.equals(value(request, "qid")))
			return Call.errno(4010207, "登录已失效,请重新登录");
		if (!Phones.isMobile(mobile))
			return Call.errno(1034, "手机号长度不合法");
		Accounts.User owner = Accounts.find(mobile);
		if (owner != null && owner != user)
			return Call.errno(1305, "手机号已绑定至其它360帐号");
		if (!user.mobile.isEmpty())
			return Call.errno(1306, "360帐号已经绑定过手机号了");
		if (!Phones.useCode(mobile, 1, value(request, "smscode")))
			return Call.errno(1351, "短信验证码错误");
		Accounts.setMobile(user, mobile);
		return Call.object("errno", 0, "errmsg", "", "data", Call.object("qid", user.qid, "mobile", mobile));
	}

	/** username: the new nickname of the user (2-14 characters, not all digits, not 360U..., unused). */
	private static JSONObject modifyUserName(Accounts.User user, String nickname) {
		if (nickname.isEmpty())
			return Call.errno(1101, "昵称不能为空");
		if (nickname.length() < 2)
			return Call.errno(1102, "昵称过短（少于2个字符）");
		if (nickname.length() > 14)
			return Call.errno(1103, "昵称过长（超过14个字符、7个汉字）");
		if (nickname.matches("\\d+"))
			return Call.errno(1104, "昵称不能全部是数字");
		if (nickname.toUpperCase().startsWith("360U"))
			return Call.errno(1105, "昵称不能以360U开头");
		if (!nickname.matches("[\\p{L}\\p{N}_]+"))
			return Call.errno(1106, "昵称不能包含特殊字符");
		Accounts.User other = Accounts.byNickname(nickname);
		if (other != null && other != user)
			return Call.errno(1107, "昵称已被使用");
		Accounts.update(user.qid, "", nickname, "", "");
		return Call.object("errno", 0, "errmsg", "", "data", Call.object("qid", user.qid, "nickname", nickname));
	}

	/** head_type; form field upload = Base64 of a JPEG or PNG picture of at most 3 MB. */
	private static JSONObject modifyHeadShot(Accounts.User user, String upload) {
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(upload);
		} catch (IllegalArgumentException e) {
			return Call.errno(1203, "图片资源文件错误");
		}
		if (picture.length == 0)
			return Call.errno(1201, "没有上传图片");
		if (picture.length > HEAD_MAX)
			return Call.errno(1204, "图片最大允许3M");
		boolean jpeg = picture.length > 3 && (picture[0] & 0xff) == 0xff && (picture[1] & 0xff) == 0xd8;
		boolean png = picture.length > 8 && (picture[0] & 0xff) == 0x89 && picture[1] == 'P' && picture[2] == 'N'
				&& picture[3] == 'G';
		if (!jpeg && !png)
			return Call.errno(1202, "只支持jpg、png格式头像");
		synchronized (heads) {
			heads.put(user.qid, picture);
		}
		return Call.object("errno", 0, "errmsg", "", "data",
				Call.object("qid", user.qid, "head_pic", "http://passport.example/head/" + user.qid + "_m.jpg"));
	}

	/**
	 * qid (the signed-in user), truename (2-15 Chinese characters), idcard (18-character resident ID with its
	 * check character): records the real-name registration with the birth date the ID gives; once per user.
	 */
	private static JSONObject realNameRegister(Accounts.User user, Map<String, String> request) {
		String name = value(request, "truename").trim();
		String id = value(request, "idcard").trim().toUpperCase();
		if (!user.qid.equals(value(request, "qid")))
			return Call.errno(4010207, "登录已失效,请重新登录");
		if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}"))
			return Call.errno(1401, "姓名不合法");
		LocalDate birth = birthOf(id);
		if (birth == null)
			return Call.errno(1402, "身份证号不合法");
		if (Accounts.realNameStatus(user.qid) != 0)
			return Call.errno(1403, "该帐号已实名注册");
		Accounts.setBirthDate(user.qid, birth);
		return Call.object("errno", 0, "errmsg", "", "data",
				Call.object("qid", user.qid, "status", Accounts.realNameStatus(user.qid)));
	}

	/** @return the birth date of an 18-character ID number whose check character is right, or null */
	static LocalDate birthOf(String id) {
		if (!id.matches("\\d{17}[\\dX]"))
			return null;
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * weights[i];
		if ("10X98765432".charAt(sum % 11) != id.charAt(17))
			return null;
		try {
			LocalDate birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)),
					Integer.parseInt(id.substring(12, 14)));
			return birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 ? null : birth;
		} catch (DateTimeException e) {
			return null;
		}
	}

	/** GET /head/QID_TYPE.jpg: the user's head picture. */
	private static void head(Call call) throws IOException {
		String file = call.path.substring(call.path.lastIndexOf('/') + 1);
		int end = file.indexOf('_');
		byte[] picture;
		synchronized (heads) {
			picture = end > 0 ? heads.get(file.substring(0, end)) : null;
		}
		if (picture == null) {
			call.json(404, Call.error("404", "no head picture " + file));
			return;
		}
		boolean png = (picture[0] & 0xff) == 0x89;
		call.exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
		call.exchange.sendResponseHeaders(200, picture.length);
		call.exchange.getResponseBody().write(picture);
		call.exchange.getResponseBody().close();
	}

	/** Admin: qid: the user's record {qid, username, nickname, mobile, email, head (bytes of the picture)}. */
	private static void user(Call call) throws IOException {
		if (!"POST".equals(call.exchange.getRequestMethod())) {
			call.json(405, Call.error("405", "POST only"));
			return;
		}
		Accounts.User user = Accounts.byQid(call.param("qid"));
		if (user == null) {
			call.json(404, Call.error("4000001", "no user " + call.param("qid")));
			return;
		}
		int head;
		synchronized (heads) {
			head = heads.containsKey(user.qid) ? heads.get(user.qid).length : 0;
		}
		call.json(200, Call.object("qid", user.qid, "username", user.username, "nickname", user.nickname, "mobile",
				user.mobile, "email", user.email, "head", head));
	}
}
