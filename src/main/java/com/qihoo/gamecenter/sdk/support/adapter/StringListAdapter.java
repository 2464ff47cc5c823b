/*
 * Adapts a list of strings into single-line TextView rows for a list widget. getView reuses the
 * recycled row when one is passed in, otherwise builds one with createItemView, then fills it
 * through getItemText, which getItem also uses. getCount and getItemText both treat a null list as
 * empty.
 */
package com.qihoo.gamecenter.sdk.support.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DeviceInfoUtil;

import java.util.List;

/**
 * 根据相关数组的内容构造item
 */
public class StringListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Elements are cast to String when read, so any other element type throws ClassCastException
	 * in getItemText.
	 */
	private List items;
	
	public StringListAdapter(Context context, List items){
		super();
		this.context =context;
		this.items = items;
	}

	/**
	 * 生成list中的item项
	 */
	private View createItemView(){
		TextView view = new TextView(context);
		// Rows fill the parent's width and have a fixed height of 43dp, converted to pixels for
		// this device.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DeviceInfoUtil.dip2px(context, 43f));
		view.setLayoutParams(lp);
		view.setSingleLine(true);
		view.setTextColor(0xFF333333);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceInfoUtil.scaleTextSize(context, 13.7f));
		view.setPadding(DeviceInfoUtil.dip2px(context, 15f), 0, DeviceInfoUtil.dip2px(context, 15f), 0);
		// Long text is cut in the middle with an ellipsis, so both ends stay visible.
		view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		view.setGravity(Gravity.CENTER_VERTICAL);
		
		return view;
	}
	
	public String getItemText(int position){
		String string = null;
		int count = 0;
		
		// Returns null for a null or empty list or a position outside 0..size-1. For example,
		// position 3 in a three-item list gives null, and getView then sets null as the row's
		// text.
		if(null != items && (count = items.size()) > 0 && position >= 0 && position < count){
			string = (String) items.get(position);
		}
		return string;
	}
	
	@Override
	public int getCount() {
		return null == items? 0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes any convertView is a row this adapter built, since it is cast to TextView below.
		View view = convertView;
		if(null == view){
			view = createItemView();
		}
		
		((TextView)view).setText(getItemText(position));
		
		return view;
	}

}
