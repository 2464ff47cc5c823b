/*
 * Stand-in for the billing endpoints of the SDK's pay part: the pay-channel list (mobile_config_v3), the order
 * (mobile_pay, SMS pay: the order and the pass-through data of the billing SMS; the other channels' orders are
 * PayChannelApi's) and the order status (mobile_pay_status). Orders stay unpaid: only a test's own POST to
 * http://127.0.0.1/_stub/paid marks one paid. The channel list is set through /_stub/paytypes; /_stub/orders
 * answers a user's orders.
 */
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Billing endpoints of pay.gamecenter.example, game-service.example and mgame.example, and their admin paths. */
final class PayApi {

	/** Fields of a channel record and their values when the admin call leaves them out. */
	private static final Object[] RECORD_DEFAULTS = { "money_type", 0, "min_money", 100, "max_money", 500000, "tip",
			"", "action_text", "立即支付", "tpl", "360bi", "more_tip", 0, "rate", "1.0", "default_money", 5000 };

	/** One order: who, how much, which channel, and whether it is paid. */
	static final class Order {
		final String id;
		final String qid;
		final String amount;
		final String bankCode;
		final String productName;
		boolean paid;

		Order(String id, String qid, String amount, String bankCode, String productName) {
			this.id = id;
			this.qid = qid;
			this.amount = amount;
			this.bankCode = bankCode;
			this.productName = productName;
		}

		JSONObject toJson() {
			return Call.object("order_id", id, "user_id", qid, "amount", amount, "bank_code", bankCode, "product_name",
					productName, "paid", paid);
		}
	}

	private static JSONArray channels = new JSONArray();
	/** Version of the channel list: the time it was set, 0 before any */
	private static long channelsModified;
	private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private static long lastOrderId = 1000000000L;

	static void register() {
		BackendServer.routeJson("mgame.example", "/page/mobile_config_v3.json", PayApi::channels);
		BackendServer.routeJson("pay.gamecenter.example", "/internal/mobile_pay.json", PayApi::order);
		BackendServer.routeJson("game-service.example", "/internal/mobile_pay.json", PayApi::order);
		BackendServer.routeJson("gamepay.example", "/internal/mobile_pay.json", PayApi::order);
		BackendServer.routeJson("game-service.example", "/internal/mobile_pay_status.json", PayApi::status);
		for (String host : new String[] { "127.0.0.1", "localhost" }) {
			BackendServer.routeJson(host, "/_stub/paytypes", PayApi::setChannels);
			BackendServer.routeJson(host, "/_stub/paid", PayApi::setPaid);
			BackendServer.routeJson(host, "/_stub/orders", PayApi::listOrders);
		}
	}

	/** @return whether the named parameters are all there; if not, answered already */
	private static boolean require(Call call, String... names) throws IOException {
		for (String name : names) {
			if (call.param(name).isEmpty()) {
				call.json(200, Call.error("4000001", name + "不能为空"));
				return false;
			}
		}
		return true;
	}

	/**
	 * GET app_key, user_id, t, st, last_modified (optional), sign: the pay channels, {"error_code":0,
	 * "last_modified":V,"records":[...]}; records empty when the caller's last_modified is the list's version.
	 */
	static synchronized void channels(Call call) throws IOException, JSONException {
		if (!require(call, "app_key", "user_id", "sign"))
			return;
		boolean unchanged = channelsModified != 0 && call.param("last_modified").equals(String.valueOf(channelsModified));
		call.json(200, Call.object("error_code", 0, "last_modified", channelsModified, "records",
				unchanged ? new JSONArray() : channels));
	}

	/**
	 * POST (GET on gamepay.example) app_key, user_id, access_token (issued to user_id), amount (fen), bank_code,
	 * product_name, pay_info1, sign and the other order fields: a new unpaid order. For bank_code SMS (pay_info1 =
	 * cp_id(6) + cp_serviceid(12) + consumer_code(12)) the answer carries cp_param, the 16 characters the billing SMS
	 * ends with; the other channels' orders are PayChannelApi's.
	 */
	static synchronized void order(Call call) throws IOException, JSONException {
		if (!require(call, "app_key", "user_id", "access_token", "amount", "bank_code", "sign"))
			return;
		Accounts.Login login = Accounts.byAccessToken(call.param("access_token"));
		if (login == null || !login.qid.equals(call.param("user_id"))) {
			call.json(200, Call.error("4010201", "access_token无效"));
			return;
		}
		long amount;
		try {
			amount = Long.parseLong(call.param("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			call.json(200, Call.error("4000001", "amount不正确"));
			return;
		}
		if (!"SMS".equals(call.param("bank_code"))) {
			PayChannelApi.order(call, login, amount);
			return;
		}
		if (call.param("pay_info1").length() != 30) {
			call.json(200, Call.error("4000001", "pay_info1不正确"));
			return;
		}
		Order order = newOrder(login.qid, amount, call.param("bank_code"), call.param("product_name"));
		call.json(200, Call.object("error_code", 0, "order_id", order.id, "cp_param", String.format("%016d",
				Long.parseLong(order.id))));
	}

	/** @return a new unpaid order, kept */
	static synchronized Order newOrder(String qid, long amount, String bankCode, String productName) {
		Order order = new Order(String.valueOf(++lastOrderId), qid, String.valueOf(amount), bankCode, productName);
		orders.put(order.id, order);
		return order;
	}

	/** @return the order, or null */
	static synchronized Order order(String id) {
		return orders.get(id);
	}

	/**
	 * POST user_id, order_id, app_key, sign: the order's status, status_code 0 paid, 11 waiting for the payment;
	 * is_bind 0 (no card bound by this order). An order that is not the user's: error 4000001.
	 */
	static synchronized void status(Call call) throws IOException, JSONException {
		if (!require(call, "user_id", "order_id", "app_key", "sign"))
			return;
		Order order = orders.get(call.param("order_id"));
		if (order == null || !order.qid.equals(call.param("user_id"))) {
			call.json(200, Call.error("4000001", "订单不存在"));
			return;
		}
		call.json(200, Call.object("error_code", 0, "status_code", order.paid ? 0 : 11, "status_text",
				order.paid ? "支付成功" : "等待支付", "is_bind", 0, "amount", Long.parseLong(order.amount)));
	}

	/** @return the user's orders as JSON (order_id, user_id, amount, bank_code, product_name, paid), oldest first */
	static synchronized List<JSONObject> ordersOf(String qid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Order order : orders.values())
			if (order.qid.equals(qid))
				list.add(order.toJson());
		return list;
	}

	/** @return the name of the channel in the channel list, or "" */
	static synchronized String channelName(String bankCode) {
		for (int i = 0; i < channels.length(); i++)
			if (bankCode.equals(channels.optJSONObject(i).optString("bank_code")))
				return channels.optJSONObject(i).optString("name");
		return "";
	}

	// ------------------------------------------------------------ admin paths

	/**
	 * records: JSON array of channels {bank_code, name (required), money_type, min_money, max_money, tip,
	 * action_text, tpl, more_tip, rate, default_money, options, banks}; left-out fields get the usual values.
	 * Sets the list and its version. Answers {"last_modified","records"}.
	 */
	static synchronized void setChannels(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		JSONArray next = new JSONArray();
		try {
			JSONArray given = new JSONArray(call.param("records"));
			for (int i = 0; i < given.length(); i++) {
				JSONObject record = given.getJSONObject(i);
				if (record.optString("bank_code").isEmpty() || record.optString("name").isEmpty())
					throw new JSONException("bank_code and name are required");
				for (int f = 0; f < RECORD_DEFAULTS.length; f += 2)
					if (!record.has((String) RECORD_DEFAULTS[f]))
						record.put((String) RECORD_DEFAULTS[f], RECORD_DEFAULTS[f + 1]);
				next.put(record);
			}
		} catch (JSONException e) {
			call.json(400, Call.error("4000001", "records must be a JSON array of {bank_code, name, ...}: " + e.getMessage()));
			return;
		}
		channels = next;
		channelsModified = Math.max(System.currentTimeMillis(), channelsModified + 1);
		call.json(200, Call.object("last_modified", channelsModified, "records", channels));
	}

	/** order_id: marks the order paid. Answers the order. */
	static synchronized void setPaid(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		Order order = orders.get(call.param("order_id"));
		if (order == null) {
			call.json(404, Call.error("404", "no order " + call.param("order_id")));
			return;
		}
		order.paid = true;
		call.json(200, order.toJson());
	}

	/** qid: the user's orders, oldest first. Answers {"orders":[...]}. */
	static synchronized void listOrders(Call call) throws IOException, JSONException {
		if (!Admin.checkPost(call))
			return;
		JSONArray list = new JSONArray();
		for (Order order : orders.values())
			if (order.qid.equals(call.param("qid")))
				list.put(order.toJson());
		call.json(200, Call.object("orders", list));
	}
}
