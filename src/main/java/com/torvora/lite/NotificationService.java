/*
 * Each run reads the whole remote text table into memory, parses its last 96 lines into kpObject
 * values, and reports the newest one. The result travels as an ACTION intent through
 * LocalBroadcastManager to MainActivity's receiver; on any failure the same intent carries NO DATA
 * and empty strings instead. A notification is posted only when the newest reading needs one and
 * its status string differs from the last notified status, which lives in a static field shared by
 * every run.
 */
package com.torvora.lite;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/****************************************************************************************************
 * Downloads the latest Kp readings, broadcasts the most recent values locally and posts a
 * notification when a geomagnetic storm level is reached.
****************************************************************************************************/
public class NotificationService extends IntentService
{
	// Statics
	public static final String ACTION = "com.torvora.NotificationService";
	public static final String KP_DATE = "KP_DATE";
	public static final String KP_EST = "KP_EST";
	public static final String KP_1H = "KP_1H";
	public static final String KP_4H = "KP_4H";

	public static final int NOTIFICATION_ID = 156278325;
	/**
	 * Status string of the last notification sent; static so it outlives each service instance,
	 * though it starts empty again in a new process.
	 */
	private static String currentStatus = "";
	
	private NotificationManager mNotificationManager;
	
	private final int dayCount = 96;	     	                // Number of most recent lines to parse
	private ArrayList<kpObject> kPS = new ArrayList<kpObject>();// Creates new arraylist of kpObjects 
	
	/**
	 * Both use the same pattern: formatter reads timestamps as UTC and formatterLocal writes them
	 * in the device zone, so a line stamped 1200 shows as 0700 on a device five hours behind UTC.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd HHmm");
	private SimpleDateFormat formatterLocal = new SimpleDateFormat("yyyy MM dd HHmm");
		
	public NotificationService()
	{
		super("solius_service");					// Name the thread
		formatterLocal.setTimeZone(Calendar.getInstance().getTimeZone());
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}	
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String line;
		int lines = 0;										// Total number of lines read
		BufferedReader inp = null;
		boolean status = false;
		kPS.clear();										// Drops the readings of an earlier intent
		
		try 
		{
			URL url = new URL("http://services.swpc.noaa.gov/text/wing-kp.txt");
			InputStream is = url.openStream();
			
			if (is != null)
			{
				// Success is assumed once the stream opens; any short line or thrown exception
				// below clears it.
				status = true;
				inp = new BufferedReader(new InputStreamReader(is));
				ArrayList<String> ls = new ArrayList<String>();
				while ((line = inp.readLine()) != null )
				{
					ls.add(line);
					lines++;
				}
				// Only the last dayCount lines are parsed; with 100 lines read, i runs from 4 to
				// 99.
				for (int i = Math.max(0, lines - dayCount); i < lines; i++)
				{
					// Runs of spaces separate the fields; the first four form the timestamp.
					String[] vals = ls.get(i).split(" +");
					if (vals.length < 15)
					{
						status = false;
						continue;
					}
					String dateString = vals[0] + " " + vals[1] + " " + vals[2] + " " + vals[3];
					Date date = formatter.parse(dateString);
					
					// By the constructor's parameter order, field 8 becomes the one-hour value,
					// field 13 the four-hour value and field 14 the USAF Kp.
					kpObject ko = new kpObject(date, Double.valueOf(vals[8]), Double.valueOf(vals[13]), Double.valueOf(vals[14]));
					kPS.add(ko);
				}	
			}
		} 
		catch (IOException e) 
		{
			status = false;
		}
		catch (ParseException e)
		{
			status = false;
		}
		catch (NumberFormatException e)
		{
			status = false;
		}
		finally
		{
			if (inp != null)
			{
				try 
				{
					inp.close();
				}
				catch (IOException e)
				{}
			}
		}
		
		Intent in = new Intent(ACTION);
		// A report needs every parsed line complete and exactly dayCount objects built, so a file
		// of fewer than 96 lines always yields NO DATA.
		if (status && !kPS.isEmpty() && kPS.size() == dayCount)
		{	
			kpObject newest = kPS.get(dayCount - 1);
			in.putExtra(KP_DATE, formatterLocal.format(newest.getDate()));
			in.putExtra(KP_EST, newest.getUSAFKp());
			in.putExtra(KP_1H, newest.getOneHourPredicted());
			in.putExtra(KP_4H, newest.getFourHourPredicted());
			
			// currentStatus changes only here, so a level is notified once: G1, then QUIET, then
			// G1 again posts only the first, because QUIET never needs a notification and never
			// replaces the stored G1.
			if (newest.isNotificationNeeded() && isNotifUpdateNeeded(newest.getCurrentStatus()))
			{
				currentStatus = newest.getCurrentStatus();
				sendNotification(newest.getUSAFKp(), newest.getDate());
			}		
		}
		else
		{
			// NO DATA fills the current value, and the empty forecasts make MainActivity color
			// them white.
			in.putExtra(KP_DATE, "");
			in.putExtra(KP_EST, kpObject.NO_DATA);
			in.putExtra(KP_1H, "");
			in.putExtra(KP_4H, "");
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(in);
	}
	
	public boolean isNotifUpdateNeeded(String status)
	{
		// Plain string inequality, so any move between storm levels counts, such as G2 after G1 or
		// G1 after G2.
		return status.compareTo(currentStatus) != 0;
	}
	private void sendNotification(String msg, Date date)
	{
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Intent to return to the MainActivity when touched
		Intent intent = new Intent(this, MainActivity.class);
		// With these flags, touching the notification brings back an existing MainActivity at the
		// top of the task rather than stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		int res_id = R.drawable.ic_launcher;
		// The icon follows the storm prefix of the message; any other text keeps the launcher
		// icon.
		if (msg.startsWith("G1"))
			res_id = R.drawable.g1;
		else if (msg.startsWith("G2"))
			res_id = R.drawable.g2;
		else if (msg.startsWith("G3"))
			res_id = R.drawable.g3;
		else if (msg.startsWith("G4"))
			res_id = R.drawable.g4;
		else if (msg.startsWith("G5"))
			res_id = R.drawable.g5;
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(res_id)
			    .setAutoCancel(true)
		        .setContentTitle(msg)
		        .setContentText("Geomagnetic Storm")
		        .setWhen(date.getTime());
		mBuilder.setContentIntent(contentIntent);
		// A fixed id means each new storm notification replaces the previous one.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
