/*
 * Stand-in for the game-center endpoints of the SDK's support part: the prefetch after a login (pay and
 * support settings, bound cards), the quit-window config and its picture (CDN), the promo pop-up, the
 * game-update check, the system messages (unread ones for the pop-ups, the list, the read report) and the
 * customer service (FAQ, encrypted feedback with pictures). Their state is set only by tests through the
 * admin paths http://127.0.0.1/_stub/{prefetch,card,quit,promo,update,sysmsg,faq}; _stub/feedback answers
 * the feedback received.
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Support endpoints of mgame.example, sdk-service.example and cdn.gamecenter.example, and their admin paths. */
final class SupportApi {

	private static final String PICTURE_PATH = "/support/quit_pic.png";

	/** Prefetch settings, typed as the answer carries them. */
	private static final JSONObject settings = Call.object("can_use_sms", 0, "credit_verify_amount", 20000,
			"credit_reload_multi", 1, "has_show_message", true, "message_min_interval", 0, "message_max_interval", 0,
			"has_show_memory_clear", true, "has_show_service", true, "has_show_bbs", true, "bbs_url", "");
	private static final Map<String, JSONArray> cards = new LinkedHashMap<String, JSONArray>();
	private static JSONObject quit = Call.object("display_type", "default");
	private static byte[] picture;
	private static int pictureVersion;
	private static JSONObject promo;
	private static JSONObject update;
	private static final List<JSONObject> messages = new ArrayList<JSONObject>();
	private static final Set<String> readIds = new HashSet<String>();
	private static final List<JSONObject> faqs = new ArrayList<JSONObject>();
	private static final List<JSONObject> feedbacks = new ArrayList<JSONObject>();

	static void register() {
		BackendServer.routeJson("mgame.example", "/mobile/prefetch.json", SupportApi::prefetch);
		BackendServer.routeJson("mgame.example", "/mobile/quit_config.json", SupportApi::quitConfig);
		BackendServer.routeJson("cdn.gamecenter.example", PICTURE_PATH, SupportApi::picture);
		BackendServer.routeJson("sdk-service.example", "/msdk/gethd/", SupportApi::promo);
		BackendServer.routeJson("mgame.example", "/mobile/check_update.json", SupportApi::checkUpdate);
		BackendServer.routeJson("mgame.example", "/mobile/sys_msg.json", SupportApi::systemMessages);
		BackendServer.routeJson("mgame.example", "/mobile/sys_msg_read.json", SupportApi::systemMessagesRead);
		BackendServer.routeJson("mgame.example", "/mobile/sys_msg_list.json", SupportApi::systemMessageList);
		BackendServer.routeJson("api.example", "/feedback/faq.json", SupportApi::faq);
		BackendServer.routeJson("api.example", "/feedback/add_v2", SupportApi::addFeedback);
		for (String host : new String[] { "127.0.0.1", "localhost" }) {
			BackendServer.routeJson(host, "/_stub/prefetch", SupportApi::setPrefetch);
			BackendServer.routeJson(host, "/_stub/card", SupportApi::addCard);
			BackendServer.routeJson(host, "/_stub/quit", SupportApi::setQuit);
			BackendServer.routeJson(host, "/_stub/promo", SupportApi::setPromo);
			BackendServer.routeJson(host, "/_stub/update", SupportApi::setUpdate);
			BackendServer.routeJson(host, "/_stub/sysmsg", SupportApi::addMessage);
			BackendServer.routeJson(host, "/_stub/faq", SupportApi::addFaq);
			BackendServer.routeJson(host, "/_stub/feedback", SupportApi::listFeedback);
		}
	}

	/** @return the user whose Q/T cookies came along, when that is user_id; else null (answered already) */
	private static Accounts.User sessionUser(Call call) throws IOException {
		Accounts.User user = Accounts.byCookies(call.cookie("Q"), call.cookie("T"));
		if (user == null || !user.qid.equals(call.param("user_id"))) {
			call.json(200, Call.error("4010201", "登录已失效,请重新登录"));
			return null;
		}
		return user;
	}

	/**
	 * app_key, user_id, t, sign + the session's Q/T cookies: the settings, and the user's bound cards as
	 * bind_cards {succ, cards}.
	 */
	static synchronized void prefetch(Call call) throws IOException, JSONException {
		Accounts.User user = sessionUser(call);
		if (user == null)
			return;
		JSONObject answer = new JSONObject(settings.toString());
		JSONArray list = cards.get(user.qid);
		answer.put("error_code", 0);
		answer.put("bind_cards", Call.object("succ", 1, "cards", list != null ? list : new JSONArray()));
		call.json(200, answer);
	}

	/** app_key, user_id, screen_orientation, t, sign: the quit-window config; pic_url when a picture is set. */
	static synchronized void quitConfig(Call call) throws IOException, JSONException {
		JSONObject answer = new JSONObject(quit.toString());
		answer.put("error_code", 0);
		if (picture != null)
			answer.put("pic_url", "http://cdn.gamecenter.example" + PICTURE_PATH + "?v=" + pictureVersion);
		call.json(200, answer);
	}

	/** The quit-window picture, as set; 404 without one. */
	static void picture(Call call) throws IOException, JSONException {
		byte[] bytes;
		synchronized (SupportApi.class) {
			bytes = picture;
		}
		if (bytes == null) {
			call.json(404, Call.error("404", "no picture"));
			return;
		}
		call.exchange.getResponseHeaders().set("Content-Type", "image/png");
		call.exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = call.exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * /msdk/gethd/package_name/P/app_key/K/imei/I/qid/Q/screen_orientations/O: the promo,
	 * {"error_code":0,"data":{"has_hd":..,"hd":{title,description,direct_url,display_perday}}}.
	 */
	static synchronized void promo(Call call) throws IOException, JSONException {
		String[] parts = call.path.substring("/msdk/gethd/".length()).split("/", -1);
		Map<String, String> args = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < parts.length; i += 2)
			args.put(parts[i], parts[i + 1]);
		if (args.getOrDefault("app_key", "").isEmpty() || args.getOrDefault("package_name", "").isEmpty()) {
			call.json(400, Call.error("4000001", "package_name和app_key不能为空"));
			return;
		}
		JSONObject data = Call.object("has_hd", promo != null);
		if (promo != null)
			data.put("hd", promo);
		call.json(200, Call.object("error_code", 0, "data", data));
	}

	/** app_key, package_name, version_code, t, sign: whether a newer version is set, and which. */
	static synchronized void checkUpdate(Call call) throws IOException, JSONException {
		int current;
		try {
			current = Integer.parseInt(call.param("version_code"));
		} catch (NumberFormatException e) {
			call.json(400, Call.error("4000001", "version_code不正确"));
			return;
		}
		JSONObject answer = update != null ? new JSONObject(update.toString()) : new JSONObject();
		answer.put("error_code", 0);
		answer.put("has_update", update != null && update.getInt("version_code") > current);
		call.json(200, answer);
	}

	/** app_key, user_id, t, sign + cookies: the user's unread messages; has_service_message (none here). */
	static synchronized void systemMessages(Call call) throws IOException, JSONException {
		Accounts.User user = sessionUser(call);
		if (user == null)
			return;
		JSONArray list = new JSONArray();
		for (JSONObject message : messages)
			if (message.getString("qid").equals(user.qid) && !readIds.contains(message.getString("id")))
				list.put(Call.object("id", message.get("id"), "title", message.get("title"), "content",
						message.get("content"), "time", message.get("time"), "status", 2, "url", message.get("url")));
		call.json(200, Call.object("error_code", 0, "messages", list, "has_service_message", false));
	}

	/** app_key, user_id, ids (comma list), t, sign + cookies: marks the user's messages read. */
	static synchronized void systemMessagesRead(Call call) throws IOException, JSONException {
		Accounts.User user = sessionUser(call);
		if (user == null)
			return;
		for (String id : call.param("ids").split(","))
			for (JSONObject message : messages)
				if (message.getString("id").equals(id.trim()) && message.getString("qid").equals(user.qid))
					readIds.add(id.trim());
		call.json(200, Call.object("error_code", 0));
	}

	/** app_key, user_id, t, sign + cookies: all the user's messages, newest first, status 3 when read, else 2. */
	static synchronized void systemMessageList(Call call) throws IOException, JSONException {
		Accounts.User user = sessionUser(call);
		if (user == null)
			return;
		JSONArray list = new JSONArray();
		for (int i = messages.size() - 1; i >= 0; i--) {
			JSONObject message = messages.get(i);
			if (message.getString("qid").equals(user.qid))
				list.put(Call.object("id", message.get("id"), "title", message.get("title"), "content",
						message.get("content"), "time", message.get("time"), "status",
						readIds.contains(message.getString("id")) ? 3 : 2, "url", message.get("url")));
		}
		call.json(200, Call.object("error_code", 0, "messages", list));
	}

	/** The FAQ as set: {"error_code":0,"data":[{question,answer}...]}. */
	static synchronized void faq(Call call) throws IOException, JSONException {
		call.json(200, Call.object("error_code", 0, "data", new JSONArray(faqs)));
	}

	/**
	 * POST k, d (d: app_key, user_id, contact, question, pic1, pic2 (Base64 pictures, optional)) + the session's
	 * cookies: keeps the feedback. Answers, DES-encrypted with the request's key, {"error_code":0,"data":{"id"}}
	 * or an error.
	 */
	static synchronized void addFeedback(Call call) throws IOException, JSONException {
		Map<String, String> request;
		try {
			request = call.sealed();
		} catch (IllegalArgumentException e) {
			call.json(400, Call.error("4000001", e.getMessage()));
			return;
		}
		String key = request.get("_key");
		Accounts.User user = Accounts.byCookies(call.cookie("Q"), call.cookie("T"));
		String question = request.getOrDefault("question", "").trim();
		JSONObject feedback = Call.object("id", String.valueOf(feedbacks.size() + 1), "user_id", request.get("user_id"),
				"app_key", request.getOrDefault("app_key", ""), "contact", request.getOrDefault("contact", ""),
				"question", request.getOrDefault("question", ""));
		if (user == null || !user.qid.equals(request.get("user_id")))
			call.sealedJson(200, Call.error("4010201", "登录已失效,请重新登录"), key);
		else if (feedback.getString("app_key").isEmpty() || question.isEmpty())
			call.sealedJson(200, Call.error("4000001", "app_key和question不能为空"), key);
		else {
			try {
				for (String name : new String[] { "pic1", "pic2" })
					if (!request.getOrDefault(name, "").isEmpty())
						feedback.put(name, Base64.getEncoder().encodeToString(Base64.getDecoder().decode(request.get(name))));
			} catch (IllegalArgumentException e) {
				call.sealedJson(200, Call.error("4000001", "pic1/pic2 must be Base64"), key);
				return;
			}
			feedbacks.add(feedback);
			call.sealedJson(200, Call.object("error_code", 0, "error_msg", "", "data", Call.object("id", feedback.get("id"))), key);
		}
	}

	/** @return a copy of the user's bound cards */
	static synchronized JSONArray cardsOf(String qid) throws JSONException {
		JSONArray list = cards.get(qid);
		return new JSONArray(list != null ? list.toString() : "[]");
	}

	/** Removes the user's card with the bindid. @return whether there was one */
	static synchronized boolean unbindCard(String qid, String bindId) {
		JSONArray list = cards.get(qid);
		for (int i = 0; list != null && i < list.length(); i++)
			if (bindId.equals(list.optJSONObject(i).optString("bindid"))) {
				list.remove(i);
				return true;
			}
		return false;
	}

	/** @return the feedback the user sent, oldest first */
	static synchronized List<JSONObject> feedbacksOf(String qid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject feedback : feedbacks)
			if (qid.equals(feedback.getString("user_id")))
				list.add(new JSONObject(feedback.toString()));
		return list;
	}

	// ------------------------------------------------------------ admin paths

	/** Any of the settings' names with a new value (booleans true/false, numbers as digits). Answers the settings. */
	static synchronized void setPrefetch(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		JSONObject next = new JSONObject(settings.toString());
		for (Map.Entry<String, String> entry : call.params.entrySet()) {
			Object old = next.opt(entry.getKey());
			try {
				if (old instanceof Boolean && entry.getValue().matches("true|false"))
					next.put(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
				else if (old instanceof Integer)
					next.put(entry.getKey(), Integer.parseInt(entry.getValue()));
				else if (old instanceof String)
					next.put(entry.getKey(), entry.getValue());
				else
					throw new IllegalArgumentException();
			} catch (IllegalArgumentException e) {
				call.json(400, Call.error("4000001", "bad setting " + entry.getKey()));
				return;
			}
		}
		for (Iterator<String> keys = next.keys(); keys.hasNext();) {
			String key = keys.next();
			settings.put(key, next.get(key));
		}
		call.json(200, settings);
	}

	/** qid, bindid, cardlastno (required), bank, banktype, cardtype: binds a card to the user. Answers the card. */
	static synchronized void addCard(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		if (call.param("qid").isEmpty() || call.param("bindid").isEmpty() || call.param("cardlastno").isEmpty()) {
			call.json(400, Call.error("4000001", "qid, bindid and cardlastno are required"));
			return;
		}
		JSONObject card = Call.object("bindid", call.param("bindid"), "cardlastno", call.param("cardlastno"), "bank",
				call.param("bank"), "banktype", call.param("banktype"), "cardtype", call.param("cardtype"), "active", 1);
		cards.computeIfAbsent(call.param("qid"), qid -> new JSONArray()).put(card);
		call.json(200, card);
	}

	/** @return the user's bound card with the bind id, or null (the pay channels' stand-in asks) */
	static synchronized JSONObject boundCard(String qid, String bindId) {
		JSONArray list = cards.get(qid);
		for (int i = 0; list != null && i < list.length(); i++)
			if (bindId.equals(list.optJSONObject(i).optString("bindid")))
				return list.optJSONObject(i);
		return null;
	}

	/** Binds a card to the user, as a confirmed bank-card pay does (the pay channels' stand-in). */
	static synchronized void bindCard(String qid, JSONObject card) {
		cards.computeIfAbsent(qid, q -> new JSONArray()).put(card);
	}

	/** @return the amount (fen) above which a pay with a bound card needs an SMS code, as the prefetch says */
	static synchronized long creditVerifyAmount() {
		return settings.optLong("credit_verify_amount");
	}

	/**
	 * display_type (default / pic / news), pic_link, extra, news (JSON array of {title,url}), picture (Base64
	 * of the image; empty removes it): the quit-window config. Answers it.
	 */
	static synchronized void setQuit(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		try {
			JSONObject next = Call.object("display_type", call.param("display_type"), "pic_link", call.param("pic_link"),
					"extra", call.param("extra"), "news", new JSONArray(call.params.getOrDefault("news", "[]")));
			byte[] bytes = call.param("picture").isEmpty() ? null : Base64.getDecoder().decode(call.param("picture"));
			quit = next;
			picture = bytes;
			pictureVersion++;
		} catch (JSONException | IllegalArgumentException e) {
			call.json(400, Call.error("4000001", "news must be a JSON array, picture Base64"));
			return;
		}
		call.json(200, quit);
	}

	/** title, description, direct_url, display_perday: the promo shown to every user; an empty title removes it. */
	static synchronized void setPromo(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		try {
			promo = call.param("title").isEmpty() ? null
					: Call.object("title", call.param("title"), "description", call.param("description"), "direct_url",
							call.param("direct_url"), "display_perday", Integer.parseInt(call.param("display_perday")));
		} catch (NumberFormatException e) {
			call.json(400, Call.error("4000001", "display_perday must be a number"));
			return;
		}
		call.json(200, Call.object("has_hd", promo != null));
	}

	/** version_code, version_name, description, download_url, force: the game's latest version. Answers it. */
	static synchronized void setUpdate(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		try {
			update = Call.object("version_code", Integer.parseInt(call.param("version_code")), "version_name",
					call.param("version_name"), "description", call.param("description"), "download_url",
					call.param("download_url"), "force", Boolean.parseBoolean(call.param("force")));
		} catch (NumberFormatException e) {
			call.json(400, Call.error("4000001", "version_code must be a number"));
			return;
		}
		call.json(200, update);
	}

	/**
	 * qid (or username), title, content, url: a new system message to the user. Answers it with its id. With qid
	 * only: answers the user's messages and whether each was reported read, {"messages":[{id,title,read}]}.
	 */
	static synchronized void addMessage(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		Accounts.User named = Accounts.find(call.param("username"));
		if (named != null && call.param("qid").isEmpty())
			call.params.put("qid", named.qid);
		if (call.param("qid").isEmpty()) {
			call.json(400, Call.error("4000001", "qid or the username of an account is required"));
			return;
		}
		if (call.param("title").isEmpty()) {
			JSONArray list = new JSONArray();
			for (JSONObject message : messages)
				if (message.getString("qid").equals(call.param("qid")))
					list.put(Call.object("id", message.get("id"), "title", message.get("title"), "read",
							readIds.contains(message.getString("id"))));
			call.json(200, Call.object("messages", list));
			return;
		}
		JSONObject message = Call.object("id", String.valueOf(messages.size() + 1), "qid", call.param("qid"), "title",
				call.param("title"), "content", call.param("content"), "url", call.param("url"), "time",
				String.valueOf(System.currentTimeMillis() / 1000));
		messages.add(message);
		call.json(200, message);
	}

	/** question, answer: a new FAQ entry; an empty question removes them all. Answers {"count"}. */
	static synchronized void addFaq(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		if (call.param("question").isEmpty())
			faqs.clear();
		else
			faqs.add(Call.object("question", call.param("question"), "answer", call.param("answer")));
		call.json(200, Call.object("count", faqs.size()));
	}

	/** user_id (optional): the feedback received (of that user), {"feedbacks":[{id,user_id,app_key,contact,question,pic1,pic2}]}. */
	static synchronized void listFeedback(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		JSONArray list = new JSONArray();
		for (JSONObject feedback : feedbacks)
			if (call.param("user_id").isEmpty() || call.param("user_id").equals(feedback.getString("user_id")))
				list.put(feedback);
		call.json(200, Call.object("feedbacks", list));
	}
}
