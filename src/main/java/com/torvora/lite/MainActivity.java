/*
 * Shows the current Kp level and its one- and four-hour forecasts as colored text, and keeps them
 * across recreation of the activity. On creation it fills the views from saved state or the
 * default string, registers a local receiver for NotificationService's update broadcast, and
 * schedules the repeating alarm that starts that service. Every update goes through setStrings,
 * which redraws the views and stores the strings that onSaveInstanceState writes out.
 */
package com.torvora.lite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

public class MainActivity extends Activity {

	private final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static String ACTION_ALARM = "com.torvora.alarm";
	
	/**
	 * Bundle keys under which onSaveInstanceState stores the four shown strings.
	 */
	public static String TEXT_KP = "text_kp";
	public static String TEXT_TIME = "text_time";
	public static String TEXT_KP_1H = "text_kp1h";
	public static String TEXT_KP_4H = "text_kp4h";

	private BroadcastReceiver receiver;
	
	/**
	 * Last strings passed to setStrings, kept so they can be saved with the instance state.
	 */
	private String kp_field = "";
	private String time_field = "";
	private String kp1h_field = "";
	private String kp4h_field = "";
	
	// Alarm Manager Variables
	private kpAlarmReceiver kpAlarm = new kpAlarmReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		if (savedInstanceState != null) {
			// Arguments go in setStrings order: time first, then current Kp, then the two
			// forecasts; any missing key falls back to the default string.
			setStrings(
					savedInstanceState.getString(TEXT_TIME, getString(R.string.kp_default)),
					savedInstanceState.getString(TEXT_KP, getString(R.string.kp_default)),
					savedInstanceState.getString(TEXT_KP_1H, getString(R.string.kp_default)),
					savedInstanceState.getString(TEXT_KP_4H, getString(R.string.kp_default)) );
		} else {
			setStrings(
					getString(R.string.kp_default),
					getString(R.string.kp_default),
					getString(R.string.kp_default),
					getString(R.string.kp_default) );
		}
		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setStrings(
						intent.getStringExtra(NotificationService.KP_DATE),
						intent.getStringExtra(NotificationService.KP_EST),
						intent.getStringExtra(NotificationService.KP_1H),
						intent.getStringExtra(NotificationService.KP_4H) );				
			}
		};
		
		// Registered here and unregistered in onDestroy, so updates reach the activity only while
		// it exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(NotificationService.ACTION));

		// Runs on every creation, including recreation after a rotation; the alarm first fires at
		// once, so each call also triggers a fresh download.
		kpAlarm.scheduleAlarm(this);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(TEXT_KP, kp_field);
		savedInstanceState.putString(TEXT_TIME, time_field);
		savedInstanceState.putString(TEXT_KP_1H, kp1h_field);
		savedInstanceState.putString(TEXT_KP_4H, kp4h_field);
	}

	private void setStrings(String time, String kp, String h1, String h4) {
		TextView textView = (TextView) findViewById(R.id.kpTime);
		textView.setText("Updated: " + time);
		time_field = time;

		textView = (TextView) findViewById(R.id.kpText);
		textView.setText("NOW: " + kp);
		kp_field = kp;
		// getColors always returns a #RRGGBB string, so parsing succeeds; an empty forecast after
		// a failed download maps to white.
		textView.setTextColor(Color.parseColor(kpObject.getColors(kp)));
		
		textView = (TextView) findViewById(R.id.kp1hPredict);
		textView.setText("Next 1 hour: " + h1);
		kp1h_field = h1;
		textView.setTextColor(Color.parseColor(kpObject.getColors(h1)));
		
		textView = (TextView) findViewById(R.id.kp4hPredict);
		textView.setText("Next 4 hours: " + h4);
		kp4h_field = h4;
		textView.setTextColor(Color.parseColor(kpObject.getColors(h4)));
	}
}
