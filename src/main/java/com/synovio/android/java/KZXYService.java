/*
 * Background service that keeps a home-screen widget showing a notice line plus the battery level.
 * onCreate subscribes to battery-change broadcasts, and each broadcast stores the level and reruns
 * onStart. onStart rebuilds the RemoteViews and pushes them to every KZXYWidget instance, and
 * onDestroy unsubscribes.
 */
package com.synovio.android.java;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.example.kzxywidget.R;

public class KZXYService extends Service{

	/**
	 * Holds the last battery level seen; until the first broadcast arrives, the widget shows 0.
	 */
	private int curBatteryLv = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onStart(Intent intent, int startId){
		//得到 RemoteViews 类实例化
		RemoteViews view = new RemoteViews(getPackageName(), R.layout.kzxywidget);
		
		//设置需要显示的文本信息
		String msg = "空战西游更新公告（2014-1-18）";
		view.setTextViewText(R.id.textView1, msg+"\n"+"剩余电量："+curBatteryLv+"%");

		//需要更新的组件
		ComponentName thisWidget = new ComponentName(this, KZXYWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, view);

	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The raw "level" extra is displayed as it is, and a missing extra falls back to 0.
			curBatteryLv = intent.getIntExtra("level", 0);
			//电量变化时刷新组件
			onStart(intent, 0);
		}
	};

	@Override
	public void onDestroy(){
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
