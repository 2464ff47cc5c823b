package com.synovio.android.java;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class KZXYWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// KZXYService fills the widget with the notice and the battery level
		context.startService(new Intent(context, KZXYService.class));
	}

}
