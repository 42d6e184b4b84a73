/*
 * Serves as a manual harness rather than a check: it asserts nothing and only prints, so it passes
 * whatever the screen shows, as long as each step finds the alarm and service it expects.
 */
package com.torvora.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, which does the phone's part: launches MainActivity, fires the alarm
 * it scheduled, runs the NotificationService that kpAlarmReceiver started and delivers its broadcast.
 * Prints the screen's four lines and any notification posted. Surefire's default patterns leave it out
 * of `mvn test`; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Sending the scheduled alarm's PendingIntent only queues the broadcast; the receiver runs
		// once the main looper is idled on the next line.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started services without running them, so the intent the receiver
		// started is replayed here into a new NotificationService and handled on the test thread.
		Robolectric.buildIntentService(NotificationService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		// Idling again delivers the service's local broadcast to the activity before its lines are
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		for (int id : new int[] { R.id.kpText, R.id.kp1hPredict, R.id.kp4hPredict, R.id.kpTime })
			System.out.println(((TextView) activity.findViewById(id)).getText());
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			System.out.println("Notification: " + shadowOf(n).getContentTitle() + " - " + shadowOf(n).getContentText());
	}
}
