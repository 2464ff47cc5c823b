/*
 * Schedules the current activity's class to relaunch after a delay, and can end the process at
 * once. args[0] says whether to exit now, and args[1] is the delay in milliseconds.
 */
package com.synovio.android.java;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class RestartFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
        try
        {    
        	boolean isExitNow = args[0].getAsBool();
        	long delay = args[1].getAsInt();
    		Intent intent = new Intent(context.getActivity(), context.getActivity().getClass());
    		PendingIntent pintent = PendingIntent.getActivity(context.getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT); 
    		AlarmManager alarmManager = (AlarmManager) context.getActivity().getSystemService(Context.ALARM_SERVICE); 
    		// RTC uses wall-clock time, so a delay of 500 fires at the current time plus 500 ms.
    		// FLAG_ONE_SHOT lets the pending intent be used only once.
    		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pintent);     		
    		Deb.e("Restart", "sendMsg");
    		if(isExitNow)
    	        android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch(Exception ex)
        {
        	Deb.e("Restart", ex.getMessage());
        }  
		return null;
	}

}
