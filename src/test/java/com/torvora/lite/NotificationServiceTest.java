/*
 * Runs NotificationService end to end over HTTP: each test serves a hand-built feed from a
 * loopback HttpServer, lets one service instance handle an intent and captures the single local
 * broadcast it sends. setUp must run before any fetch because it starts the server, points the
 * JVM's HTTP proxy at it and registers the capturing receiver; tearDown undoes each of these and
 * restores the default time zone, which one test changes. fetch ties them together: it swaps the
 * served body, clears earlier captures, runs the service and drains the main looper.
 */
package com.torvora.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The feed is served from a loopback server; the JVM's proxy settings send the app's fixed URL to it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest
{
	/**
	 * Feed times are UTC, so in Asia/Tokyo (UTC+9) this 09:00 is shown as "2026 12 16 1800".
	 */
	private static final LocalDateTime NEWEST = LocalDateTime.of(2026, 12, 16, 9, 0);
	/**
	 * Matches the feed's time fields, e.g. NEWEST formats as "2026 12 16 0900".
	 */
	private static final DateTimeFormatter FEED_TIME = DateTimeFormatter.ofPattern("yyyy MM dd HHmm");

	private HttpServer server;
	/** One service handles every fetch of a test, as it does with intents queued while it runs. */
	private IntentServiceController<NotificationService> service;
	/**
	 * Read by the server thread on each request, so a body set in fetch applies to the very next
	 * request.
	 */
	private String feed = "";
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	/**
	 * Only records intents; fetch clears the list first and expects exactly one entry after each
	 * run.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			broadcasts.add(intent);
		}
	};
	/**
	 * Taken when the test instance is built, before any test changes it, so tearDown can restore
	 * it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the OS pick a free port, which is read back below for the proxy setting.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Requests are matched by path, so the app's fixed URL reaches this handler once the proxy
		// settings route it here.
		server.createContext("/text/wing-kp.txt", exchange -> {
			byte[] body = feed.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		// These properties apply to http: URLs only, and they are read from the JVM-wide system
		// properties, so tearDown must clear them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Registered on the application context so it shares the LocalBroadcastManager instance
		// the service sends through.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter(NotificationService.ACTION));
	}

	@After
	public void tearDown()
	{
		server.stop(0);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		TimeZone.setDefault(zone);
	}

	/** count lines a quarter-hour apart, the newest at 2026-12-16 09:00 UTC with the given levels. */
	private static String lines(int count, String h1, String h4, String est)
	{
		StringBuilder sb = new StringBuilder();
		// Counts down so the oldest line is written first and the newest last; count 3 writes
		// 08:30, 08:45 and 09:00.
		for (int i = count - 1; i >= 0; i--)
		{
			boolean newest = i == 0;
			// Each line has 15 space-separated fields: 4 for its time, 4 for the 1-hour time plus
			// its level, 4 for the 4-hour time plus its level, then the estimate; only the newest
			// line carries the given levels, older ones 1.00.
			sb.append(NEWEST.minusMinutes(15 * i).format(FEED_TIME))
					.append(" 2026 12 16 1000 ").append(newest ? h1 : "1.00")
					.append(" 2026 12 16 1300 ").append(newest ? h4 : "1.00")
					.append(' ').append(newest ? est : "1.00").append('\n');
		}
		return sb.toString();
	}

	/**
	 * Returns the one broadcast a single service run sent; a run that broadcasts twice or not at
	 * all fails the assertion here.
	 */
	private Intent fetch(String body)
	{
		feed = body;
		broadcasts.clear();
		if (service == null)
			service = Robolectric.buildIntentService(NotificationService.class, new Intent()).create();
		service.handleIntent();
		// The local broadcast is only delivered when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, broadcasts.size());
		return broadcasts.get(0);
	}

	@Test
	public void broadcastsTheNewestOfTheLast96LinesInTheDeviceZone()
	{
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// Two non-data lines precede 100 data lines; the newest gives estimate 4.33 → WARNING, 1
		// hour 5.00 → MINOR and 4 hours 3.67 → QUIET, the bands kpObjectTest fixes.
		Intent in = fetch(":Product: header\n# a comment line\n" + lines(100, "5.00", "3.67", "4.33"));
		assertEquals("2026 12 16 1800", in.getStringExtra(NotificationService.KP_DATE));
		assertEquals(kpObject.STATE_WARNING, in.getStringExtra(NotificationService.KP_EST));
		assertEquals(kpObject.STATE_MINOR, in.getStringExtra(NotificationService.KP_1H));
		assertEquals(kpObject.STATE_QUIET, in.getStringExtra(NotificationService.KP_4H));
	}

	@Test
	public void aShortLineAShortFeedOrNoFeedGiveNoData()
	{
		String full = lines(96, "5.00", "3.67", "4.33");
		String[] feeds = {
				full.replaceFirst(" 1\\.00\n", "\n"),		// the oldest of the 96 has 14 fields
				lines(95, "5.00", "3.67", "4.33"),
				null };
		for (String body : feeds)
		{
			// With the server stopped the request fails, so the full feed set as the body is never
			// read.
			if (body == null)
				server.stop(0);
			Intent in = fetch(body == null ? full : body);
			assertEquals(kpObject.NO_DATA, in.getStringExtra(NotificationService.KP_EST));
			// On no data the other extras are present as empty strings rather than missing.
			assertEquals("", in.getStringExtra(NotificationService.KP_DATE));
			assertEquals("", in.getStringExtra(NotificationService.KP_1H));
			assertEquals("", in.getStringExtra(NotificationService.KP_4H));
		}
	}

	@Test
	public void aNewStormLevelPostsOneNotificationThatOpensTheScreen()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);
		// currentStatus outlives each test: a G2 storm first makes the G1 after it a change whatever ran before.
		fetch(lines(96, "1.00", "1.00", "6.33"));
		manager.cancelAll();

		// 5.33 falls in the MINOR band, a change from MODERATE, so exactly one notification is
		// posted under NOTIFICATION_ID.
		fetch(lines(96, "1.00", "1.00", "5.33"));
		assertEquals(1, notifications.getAllNotifications().size());
		Notification n = notifications.getNotification(NotificationService.NOTIFICATION_ID);
		assertEquals(kpObject.STATE_MINOR, shadowOf(n).getContentTitle().toString());
		assertEquals("Geomagnetic Storm", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.g1, n.icon);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		manager.cancelAll();
		// 5.67 is still MINOR, so nothing new is posted; the cancelAll just before makes a count
		// of 0 prove that.
		fetch(lines(96, "1.00", "1.00", "5.67"));
		assertEquals(0, notifications.getAllNotifications().size());
	}
}
