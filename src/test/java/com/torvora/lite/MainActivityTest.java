/*
 * Checks MainActivity under Robolectric: what it shows on launch, the repeating alarm it sets, how
 * a local broadcast from the service fills and colours its lines and survives recreation, and how
 * boot and alarm broadcasts each start NotificationService. Broadcasts are delivered only when the
 * main looper is idled, so every send is followed by idle() before anything is asserted.
 */
package com.torvora.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Converts to String because getText gives a CharSequence, and assertEquals against a String
	 * would fail for a non-String CharSequence with the same characters.
	 */
	private static String text(MainActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getCurrentTextColor gives an ARGB int; a six-digit Color.parseColor string yields the same
	 * value with full alpha, so the two compare directly.
	 */
	private static int colour(MainActivity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void launchShowsDefaultsAndSchedulesTheFetch()
	{
		// Taken before launch so the alarm's trigger time can be bracketed between this and the
		// time after setup.
		long before = System.currentTimeMillis();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String empty = activity.getString(R.string.kp_default);

		assertEquals("NOW: " + empty, text(activity, R.id.kpText));
		assertEquals("Next 1 hour: " + empty, text(activity, R.id.kp1hPredict));
		assertEquals("Next 4 hours: " + empty, text(activity, R.id.kp4hPredict));
		assertEquals("Updated: " + empty, text(activity, R.id.kpTime));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
		// The trigger must fall inside the launch window, so the first fetch is due at once rather
		// than half a day later.
		assertEquals(true, alarm.getTriggerAtMs() >= before && alarm.getTriggerAtMs() <= System.currentTimeMillis());
		// The alarm's PendingIntent must address kpAlarmReceiver; that receiver is what starts the
		// fetch in the boot test below.
		assertEquals(kpAlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void broadcastReplacesTheLinesAndARecreatedScreenKeepsThem()
	{
		// setup() runs create, start and resume, so the activity's broadcast receiver is
		// registered before the send.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Intent in = new Intent(NotificationService.ACTION);
		// The date extra is shown verbatim on the Updated line, as the later assertion checks.
		in.putExtra(NotificationService.KP_DATE, "2026 12 16 1800");
		in.putExtra(NotificationService.KP_EST, kpObject.STATE_STRONG);
		in.putExtra(NotificationService.KP_1H, kpObject.STATE_WARNING);
		in.putExtra(NotificationService.KP_4H, kpObject.STATE_QUIET);
		LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(in);
		shadowOf(Looper.getMainLooper()).idle();

		MainActivity old = controller.get();
		// recreate() destroys this instance and builds a new one; the assertions below pass only
		// if the broadcast's values were saved and restored, since a fresh launch shows the
		// defaults.
		MainActivity activity = controller.recreate().get();
		// STATE_STRONG is displayed as "G3 Strong" in #FF9600, STATE_WARNING in #FFDD00 and
		// STATE_QUIET in #1DFF00.
		assertEquals("NOW: G3 Strong", text(activity, R.id.kpText));
		assertEquals("Next 1 hour: WARNING", text(activity, R.id.kp1hPredict));
		assertEquals("Next 4 hours: QUIET", text(activity, R.id.kp4hPredict));
		assertEquals("Updated: 2026 12 16 1800", text(activity, R.id.kpTime));
		assertEquals(Color.parseColor("#FF9600"), colour(activity, R.id.kpText));
		assertEquals(Color.parseColor("#FFDD00"), colour(activity, R.id.kp1hPredict));
		assertEquals(Color.parseColor("#1DFF00"), colour(activity, R.id.kp4hPredict));

		// Only the recreated screen still receives the broadcasts.
		in.putExtra(NotificationService.KP_EST, kpObject.STATE_EXTREME);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(in);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NOW: G5 Extreme", text(activity, R.id.kpText));
		assertEquals("NOW: G3 Strong", text(old, R.id.kpText));
	}

	@Test
	public void bootReschedulesAndBothBootAndAlarmStartAFetch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// Sent app-wide with no activity running, so the receiver declared for boot must both set
		// the alarm and start the service by itself.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Firing the boot-time alarm must start the service a second time, through
		// kpAlarmReceiver.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// getNextStartedService takes each started intent off the queue, so null here shows boot
		// and alarm started exactly one service each.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
