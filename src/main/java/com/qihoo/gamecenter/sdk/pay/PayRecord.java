/*
 * Parses one recharge-history entry from JSON into a mutable record. The expanded flag is list UI
 * state that the list sets later; it is not read from JSON. fromJson drops any entry whose
 * order_id does not give a positive number.
 */
package com.qihoo.gamecenter.sdk.pay;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

/**
 * 一条充值记录(history_list_v2 的 records): 订单号, 商品, 金额(分), 支付方式, 是否成功; 列表中是否展开.
 */
public class PayRecord {

	private long id;
	private String productName;
	private long amount;
	private String bankName;
	private boolean success;
	private boolean expanded;

	/**
	 * @return 记录, 没有订单号时为null
	 */
	public static PayRecord fromJson(JSONObject o) {
		if (o == null) {
			return null;
		}
		// order_id arrives as a string; if parseLong turns it into 0 or less (for example "0"),
		// the whole entry is dropped, so callers must skip nulls.
		long id = DeviceInfoUtil.parseLong(o.optString("order_id"));
		if (id <= 0) {
			return null;
		}
		PayRecord record = new PayRecord();
		record.id = id;
		record.productName = o.optString("product_name");
		record.amount = o.optLong("amount");
		// bank_code is the fallback when bank_name is absent.
		record.bankName = o.optString("bank_name", o.optString("bank_code"));
		// Only status 1 counts as success; any other value, including a missing field, is failure.
		record.success = o.optInt("status") == 1;
		return record;
	}

	public long getId() {
		return id;
	}

	public String getProductName() {
		return productName;
	}

	/**
	 * @return 金额(分)
	 */
	public long getAmount() {
		return amount;
	}

	public String getBankName() {
		return bankName;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
