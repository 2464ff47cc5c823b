/*
 * Stand-in for the game-center endpoint that names a game's forum (api.example/mobile/forum.json), asked by the
 * SDK's forum window and by the quit window's "enter forum" before it opens the browser. Each game's forum is
 * set only by tests through the admin path http://127.0.0.1/_stub/forum.
 */
package backend;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The forum of each game (by app key), and its admin path. */
final class ForumApi {

	private static final Map<String, String> forums = new HashMap<String, String>();

	static void register() {
		BackendServer.route("api.example", "/mobile/forum.json", ForumApi::forum);
		for (String host : new String[] { "127.0.0.1", "localhost" })
			BackendServer.route(host, "/_stub/forum", ForumApi::setForum);
	}

	/** app_key: {"error_code":0,"app_key","forum_url"}; an error when the game has no forum. */
	static synchronized void forum(Call call) throws IOException {
		String appKey = call.param("app_key");
		if (appKey.isEmpty()) {
			call.json(400, Call.error("4000001", "app_key不能为空"));
			return;
		}
		String url = forums.get(appKey);
		if (url == null)
			call.json(200, Call.error("4040001", "该游戏没有论坛"));
		else
			call.json(200, Call.object("error_code", 0, "app_key", appKey, "forum_url", url));
	}

	/** app_key (required), forum_url (empty removes the forum): the game's forum page. Answers {"app_key","forum_url"}. */
	static synchronized void setForum(Call call) throws IOException {
		if (!"POST".equals(call.exchange.getRequestMethod())) {
			call.json(405, Call.error("405", "POST only"));
			return;
		}
		String appKey = call.param("app_key");
		String url = call.param("forum_url");
		if (appKey.isEmpty()) {
			call.json(400, Call.error("4000001", "app_key is required"));
			return;
		}
		if (url.isEmpty())
			forums.remove(appKey);
		else if (url.startsWith("http://") || url.startsWith("https://"))
			forums.put(appKey, url);
		else {
			call.json(400, Call.error("4000001", "forum_url must be an http(s) address"));
			return;
		}
		call.json(200, Call.object("app_key", appKey, "forum_url", url));
	}
}
