/*
 * Stand-in for the float-menu server of the SDK's floating icon (gamebox.example): a game's float config
 * (xgamebox/getFloatConf) and the menu icons it names. Its state is set only by tests through the admin path
 * http://127.0.0.1/_stub/float.
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Float-menu endpoints of gamebox.example and their admin path. */
final class FloatApi {

	private static final String HOST = "gamebox.example";
	private static final String ICON_PATH = "/xgamebox/icon/";

	/** package -> its menu entries as served (float_conf, float_setting with icon URLs), in the order of pos */
	private static final Map<String, List<JSONObject>> menus = new HashMap<String, List<JSONObject>>();
	/** icon file name -> bytes */
	private static final Map<String, byte[]> icons = new HashMap<String, byte[]>();
	private static int iconCount;

	static void register() {
		BackendServer.routeJson(HOST, "/xgamebox/getFloatConf", FloatApi::floatConf);
		BackendServer.routeJson(HOST, ICON_PATH, FloatApi::icon);
		for (String host : new String[] { "127.0.0.1", "localhost" })
			BackendServer.routeJson(host, "/_stub/float", FloatApi::setMenu);
	}

	/**
	 * POST pname (required), qid, vf, vapp, md, sk, m1, m2, s, nt, gameunion, gameunionv, sdkkey, sdkid: the game's
	 * menu, {"errno":0,"errmsg":"","data":{"conf":[{m_key,m_val,pos,ui_level,ui_type,float_conf,float_setting}]}}
	 * (empty when the game has none); errno 1 without pname.
	 */
	static synchronized void floatConf(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		String pname = call.param("pname");
		if (pname.isEmpty()) {
			call.json(200, Call.errno(1, "pname不能为空"));
			return;
		}
		JSONArray conf = new JSONArray();
		for (JSONObject entry : menus.getOrDefault(pname, new ArrayList<JSONObject>()))
			conf.put(entry);
		call.json(200, Call.object("errno", 0, "errmsg", "", "data", Call.object("conf", conf)));
	}

	/** GET /xgamebox/icon/N.png: a menu icon as set; 404 for another. */
	static void icon(Call call) throws IOException, JSONException {
		byte[] bytes;
		synchronized (FloatApi.class) {
			bytes = icons.get(call.path.substring(ICON_PATH.length()));
		}
		if (bytes == null) {
			call.json(404, Call.error("404", "no icon " + call.path));
			return;
		}
		call.exchange.getResponseHeaders().set("Content-Type", "image/png");
		call.exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = call.exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ------------------------------------------------------------ admin path

	/**
	 * pname, conf: the game's menu, a JSON array of {m_key (required), m_val, pos, ui_level, ui_type, menuName,
	 * onclick, activityname, itemParam (a JSON object's text), icon (Base64 of the image), setting_name,
	 * setting_icon (Base64)}; an empty array removes it. Each icon gets a new URL. Answers {"pname","conf"} as served.
	 */
	static synchronized void setMenu(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		String pname = call.param("pname");
		if (pname.isEmpty()) {
			call.json(400, Call.error("4000001", "pname is required"));
			return;
		}
		List<JSONObject> entries = new ArrayList<JSONObject>();
		try {
			JSONArray given = new JSONArray(call.params.getOrDefault("conf", "[]"));
			for (int i = 0; i < given.length(); i++) {
				JSONObject item = given.getJSONObject(i);
				if (item.optString("m_key").isEmpty())
					throw new JSONException("m_key is required");
				JSONObject entry = Call.object("m_key", item.getString("m_key"), "m_val", item.optString("m_val"),
						"pos", item.optInt("pos", i + 1), "ui_level", item.optInt("ui_level"), "ui_type",
						item.optInt("ui_type"));
				entry.put("float_conf", Call.object("menuIcon", iconUrl(item.optString("icon")), "menuName",
						item.optString("menuName"), "onclick", item.optString("onclick"), "activityname",
						item.optString("activityname"), "itemParam", item.optString("itemParam")));
				if (item.has("setting_name") || item.has("setting_icon"))
					entry.put("float_setting", Call.object("menuIcon", iconUrl(item.optString("setting_icon")),
							"menuName", item.optString("setting_name")));
				entries.add(entry);
			}
		} catch (JSONException | IllegalArgumentException e) {
			call.json(400, Call.error("4000001", "conf must be a JSON array of entries with m_key, icons Base64: " + e));
			return;
		}
		entries.sort((a, b) -> Integer.compare(a.optInt("pos"), b.optInt("pos")));
		if (entries.isEmpty())
			menus.remove(pname);
		else
			menus.put(pname, entries);
		JSONArray conf = new JSONArray();
		for (JSONObject entry : entries)
			conf.put(entry);
		call.json(200, Call.object("pname", pname, "conf", conf));
	}

	/** @return the URL of a newly kept icon, "" for none */
	private static String iconUrl(String base64) {
		if (base64.isEmpty())
			return "";
		byte[] bytes = Base64.getDecoder().decode(base64);
		String name = (++iconCount) + ".png";
		icons.put(name, bytes);
		return "http://" + HOST + ICON_PATH + name;
	}
}
