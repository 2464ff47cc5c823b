/*
 * Relaunches the app when this broadcast arrives. It asks the package manager for the package's
 * launcher intent and starts that activity from the receiving context.
 */
package com.synovio.android.java;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "收到广播");
        Intent i = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        Log.d("AlarmReceiver", context.getApplicationContext().getPackageName());   
        // CLEAR_TOP closes any activities above an existing instance of the target in its task,
        // rather than stacking a new copy on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
