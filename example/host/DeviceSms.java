package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Stand-in for the phone's SMS side, which Robolectric leaves out: a SIM with this device's number, the SMS
 * inbox (content://sms, the Telephony provider) and the phone network, which is the back-end stand-in's admin
 * paths: each SMS the app sends through SmsManager goes to /_stub/uplink, and what the servers sent to this
 * phone comes from /_stub/sms into the inbox and as an SMS_RECEIVED broadcast.
 */
public class DeviceSms extends ContentProvider {
	private static final String STAND_IN = "http://127.0.0.1/_stub/";
	private static String number;
	private static boolean network = true;
	private static long lastPoll;
	private static SQLiteDatabase messages;

	/** Puts in the SIM: line-1 number, SIM ready, its carrier (-Doperator), and the SMS inbox. */
	public static void setUp(Context context, String phoneNumber) {
		number = phoneNumber;
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setLine1Number(phoneNumber);
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
		if (!System.getProperty("operator", "").isEmpty()) // MCC+MNC of the SIM's carrier, e.g. 46000 China Mobile
			telephony.setSimOperator(System.getProperty("operator"));
		Robolectric.setupContentProvider(DeviceSms.class, "sms");
	}

	/**
	 * Hands the SMS the app sent to the network and, every half second, takes in what the network sent to this phone.
	 *
	 * @return the code (4 to 8 digits) in the last SMS received now, as the player reads it; null for none
	 */
	public static String exchange(Context context) throws Exception {
		String code = null;
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
		ShadowSmsManager.TextMultipartParams parts = sms.getLastSentMultipartTextMessageParams();
		sms.clearLastSentTextMessageParams();
		sms.clearLastSentMultipartTextMessageParams();
		if (text != null)
			send(text.getDestinationAddress(), text.getText());
		if (parts != null)
			send(parts.getDestinationAddress(), String.join("", parts.getParts()));
		if (!network || System.currentTimeMillis() - lastPoll < 500)
			return null;
		lastPoll = System.currentTimeMillis();
		String answer;
		try {
			answer = post("sms", "mobile=" + number);
		} catch (IOException ex) {
			answer = null;
		}
		if (answer == null || !answer.trim().startsWith("[")) {
			network = false; // the stand-in has no SMS network: stay quiet
			return null;
		}
		JSONArray received = new JSONArray(answer);
		for (int i = 0; i < received.length(); i++) {
			JSONObject message = received.getJSONObject(i);
			String from = message.optString("from"), body = message.optString("text");
			System.out.println("sms received from " + from + ": " + body);
			java.util.regex.Matcher digits = java.util.regex.Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)").matcher(body);
			if (digits.find())
				code = digits.group();
			ContentValues values = new ContentValues();
			values.put("address", from);
			values.put("body", body);
			values.put("date", System.currentTimeMillis());
			values.put("read", 0);
			context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
			PrintStream err = System.err; // Robolectric reports each broadcast on it
			System.setErr(new PrintStream(OutputStream.nullOutputStream()));
			try {
				context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus(from, body)).putExtra("format", "3gpp"));
			} finally {
				System.setErr(err);
			}
		}
		return code;
	}

	private static void send(String to, String text) {
		System.out.println("sms sent to " + to + ": " + text);
		try {
			if (network)
				post("uplink", "from=" + number, "to=" + to, "text=" + text);
		} catch (IOException ex) {
			// the network lost it
		}
	}

	/** POSTs the form (name=value each) to the stand-in's admin path and answers its JSON, or null when it has no such path. */
	public static String post(String path, String... form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (String field : form) {
			int equals = field.indexOf('=');
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.substring(0, Math.max(equals, 0)), "UTF-8"))
					.append('=').append(URLEncoder.encode(field.substring(equals + 1), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(STAND_IN + path).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		if (status == 404)
			return null;
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The message as SMS-DELIVER PDUs (3GPP TS 23.040, UCS-2, 70 characters each), as the modem hands them over. */
	public static Object[] pdus(String from, String text) {
		Object[] pdus = new Object[Math.max(1, (text.length() + 69) / 70)];
		String digits = from.replaceAll("[^0-9]", "");
		String swapped = digits.length() % 2 == 0 ? digits : digits + "F";
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		for (int p = 0; p < pdus.length; p++) {
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.write(0); // no service centre address
			pdu.write(0x04); // SMS-DELIVER, no more messages to send
			pdu.write(digits.length());
			pdu.write(from.startsWith("+") ? 0x91 : 0x81);
			for (int i = 0; i < swapped.length(); i += 2)
				pdu.write(Integer.parseInt("" + swapped.charAt(i + 1) + swapped.charAt(i), 16));
			pdu.write(0); // protocol identifier
			pdu.write(0x08); // UCS-2
			for (int field : new int[] { now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond(), 0 })
				pdu.write(field % 10 << 4 | field / 10);
			byte[] data = text.substring(p * 70, Math.min(text.length(), p * 70 + 70)).getBytes(StandardCharsets.UTF_16BE);
			pdu.write(data.length);
			pdu.write(data, 0, data.length);
			pdus[p] = pdu.toByteArray();
		}
		return pdus;
	}

	@Override
	public boolean onCreate() {
		if (messages != null)
			return true;
		messages = SQLiteDatabase.create(null);
		messages.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
				+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER DEFAULT 1, body TEXT, seen INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return messages.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri inserted = ContentUris.withAppendedId(uri, messages.insert("sms", null, values));
		getContext().getContentResolver().notifyChange(inserted, null);
		return inserted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return messages.update("sms", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return messages.delete("sms", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
