/*
 * Backs a list of pay records in which the row at selectedPosition is drawn expanded and every
 * other row collapsed. setRecords swaps the backing list and refreshes, and getView builds or
 * reuses a PayRecordListItemView through a ViewHolder kept in the view's tag. expandItem and
 * getView both remember the last expanded row in expandedView. All record lookups go through
 * getRecord, which checks the position against getCount.
 */
package com.qihoo.gamecenter.sdk.pay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.explain.PayModuleLogger;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;

import java.util.ArrayList;

public class PayRecordAdapter extends BaseAdapter {

	/**
	 * -1 means no row is expanded; getView compares every position against this value.
	 */
	private int selectedPosition = -1;
	private Context context;
	private View expandedView = null;
	private ArrayList records;
	private long expandedId = 0;
	private Intent intent;

	public PayRecordAdapter(Context context, Intent intent) {
		this.context = context;
		this.records = new ArrayList();
		this.intent = intent;
	}

	public View getExpandedView() {
		return expandedView;
	}

	public PayRecord getRecord(int position) {
		int count = getCount();
		// Out-of-range positions, a null list and an empty list all yield null, and getItem
		// inherits this.
		if ((count <= 0) || (position < 0) || (position >= count))
			return null;
		return (PayRecord) this.records.get(position);
	}

	public void setExpandedId(long id) {
		this.expandedId = id;
	}

	public void collapseItem(View v) {
		if ((v instanceof PayRecordListItemView))
			((PayRecordListItemView) v).collapse();
	}

	public void expandItem(View v, int position) {
		PayModuleLogger.logInfo("PayRecordAdapter", "-----------> showExpendview, pos = ", position);

		if ((v instanceof PayRecordListItemView)) {
			((PayRecordListItemView) v).expand(getRecord(position));
			this.expandedView = v;
		}
	}

	public void setRecords(ArrayList records) {
		// Selection is cleared only for a null or empty list; a non-empty replacement keeps the
		// old selectedPosition, which may then index a different record.
		if ((records == null) || (records.isEmpty())) {
			this.selectedPosition = -1;
			this.expandedView = null;
		}
		this.records = records;
		notifyDataSetChanged();
		PayModuleLogger.logInfo("PayRecordAdapter", "setData: records size=", getCount());
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		// The index is stored even when out of range, but only an in-range record gets its
		// expanded flag set; no refresh is triggered here.
		if ((position < 0) || (position >= getCount()))
			return;
		getRecord(position).setExpanded(true);
	}

	public boolean isItemExpanded(View v) {
		if ((v instanceof PayRecordListItemView))
			return ((PayRecordListItemView) v).isExpanded();
		return false;
	}

	@Override
	public int getCount() {
		return this.records != null ? this.records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	@Override
	public long getItemId(int position) {
		if ((position < 0) || (position >= getCount()))
			return -1L;
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rtView = convertView;

		ViewHolder viewholder = null;
		// The tag holds a ViewHolder only on views this adapter created, so any convertView is
		// assumed to come from here.
		if (rtView == null) {
			viewholder = new ViewHolder();
			rtView = new PayRecordListItemView(this.context, this.intent);
			viewholder.listItemView = ((PayRecordListItemView) rtView);
			rtView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) rtView.getTag();
		}

		// A recycled view may still be expanded from an earlier row, so every non-selected row is
		// collapsed explicitly.
		if (this.selectedPosition == position) {
			viewholder.listItemView.expand(getRecord(position));
			this.expandedView = viewholder.listItemView;

			PayModuleLogger.logInfo("PayRecordAdapter", "mLastClickedView=", this.expandedView, " pos=", position);
		} else {
			viewholder.listItemView.collapse();
		}

		viewholder.listItemView.bindRecord(getRecord(position), this.expandedId);

		return rtView;
	}

	static class ViewHolder {
		PayRecordListItemView listItemView;
	}
}
