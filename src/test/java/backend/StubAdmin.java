package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/** A test's own call to the back-end stand-in's admin paths (http://127.0.0.1/_stub/...). */
public class StubAdmin {

	/** POSTs the form (name, value, name, value, ...) and answers the JSON reply. */
	public static JSONObject post(String path, String... form) throws Exception {
		return new JSONObject(send(path, form));
	}

	/** @return the SMS the server sent to the number since the last call, [{"from","text"}...] */
	public static JSONArray sms(String mobile) throws Exception {
		return new JSONArray(send("sms", "mobile", mobile));
	}

	private static String send(String path, String... form) throws Exception {
		// Form body: names as given and values URL-encoded in UTF-8. An odd count throws.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2)
			body.append(i > 0 ? "&" : "").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1/_stub/" + path).openConnection();
		// Sending a body turns the request into a POST.
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// A reply status of 400 or above makes getInputStream throw, so a failed admin call fails
		// the test. transferTo needs Java 9 or later.
		try (InputStream in = connection.getInputStream()) {
			in.transferTo(reply);
		}
		return reply.toString("UTF-8");
	}
}
