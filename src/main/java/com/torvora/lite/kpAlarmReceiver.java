/*
 * Starts NotificationService when its alarm fires or the device finishes booting, and sets up the
 * half-day repeating alarm that delivers it.
 */
package com.torvora.lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class kpAlarmReceiver extends BroadcastReceiver 
{	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Alarms do not survive a reboot, so it is scheduled again before the service starts.
		if (intent.getAction() != null && intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) 
			scheduleAlarm(context);
		
		Intent service = new Intent(context, NotificationService.class);
		context.startService(service);
	}
	
	public void scheduleAlarm(Context context) 
	{
		Intent intent = new Intent(context, kpAlarmReceiver.class);
		intent.setAction(NotificationService.ACTION);
		// The same request code and intent on every call make a new call replace the earlier
		// alarm; it fires at once, then every twelve hours.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_DAY, pIntent);
	}
}
