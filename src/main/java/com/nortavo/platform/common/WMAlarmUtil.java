/*
 * Schedules a one-shot broadcast to the receiver class cls, seconds from now, using the context
 * held by WMDataCenter, which must already be set before the call.
 */
package com.nortavo.platform.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class WMAlarmUtil {
	private static int testCount = 0;
	public static void setAlarm(int seconds,Class<?> cls){
		Intent intent = new Intent(WMDataCenter.getInstance().mContext, cls);
		
		// Request code 0 with the same target class yields the same PendingIntent, so a newer call
		// replaces an alarm still pending for that class.
		PendingIntent pendIntent = PendingIntent.getBroadcast(WMDataCenter.getInstance().mContext, 0, intent, 0);
		WMLog.e("test:"+testCount);
		
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, seconds);
        
        AlarmManager am = (AlarmManager)WMDataCenter.getInstance().mContext.getSystemService(Context.ALARM_SERVICE);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	am.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendIntent);
        }
        else {
        	am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendIntent);
        }
	}
}
