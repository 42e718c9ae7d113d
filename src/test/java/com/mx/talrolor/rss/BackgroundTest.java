/*
 * Exercises the app's background work against a local FeedServer: the repeating update alarm, the
 * auto-update setting per network type, dropping an update while one runs, connectivity and
 * browser-start broadcasts, new-item notifications, analytics events, resource download and crash
 * reports. Each test counts the requests the server got for a path to tell whether an update
 * fetched. Most tests send a trigger, then call TestApp.idle and TestApp.awaitUpdate before
 * asserting.
 */
package com.mx.talrolor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.mx.braretro.MxBrowserProperties;
import com.mx.lorrivex.ExceptionHandler;
import com.mx.talrolor.mxrss.R;
import com.mx.zenvatro.DbWrapper;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private FeedServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new FeedServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Makes the active network Wi-Fi, mobile, or none (type -1). */
    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 clears the active network, which AppUtils and BroadcastDispatcher read as not
        // connected; any other type gives a connected network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    String feedChannel() {
        // Serves one feed with a single item dated now, adds it as channel F and returns its url.
        String url = server.serve("/feed", FeedServer.rss("F", FeedUpdateTest.item("f1", System.currentTimeMillis())));
        TestApp.addChannel("F", url);
        return url;
    }

    @Test
    public void appStartLeavesATwoHourAlarmThatUpdatesTheFeeds() throws Exception {
        feedChannel();
        network(ConnectivityManager.TYPE_WIFI);
        AlarmManager alarm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is already scheduled before the test body sets anything up; its type and
        // 2-hour interval match what setRepeatAlarmNotify sets.
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarm).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, scheduled.getType());
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, scheduled.getIntervalMs());

        // Sends the alarm's PendingIntent as the alarm itself would; one fetch of /feed and one
        // stored item must follow.
        scheduled.operation.send();
        TestApp.idle();
        TestApp.awaitUpdate();
        assertEquals(1, server.hits("/feed"));
        assertEquals(1, DbWrapper.getChannelItemCountByChannelId(app.getContentResolver(), 1));
    }

    @Test
    public void updatesFollowTheAutoUpdateSettingAndTheNetwork() {
        feedChannel();
        String[] settings = { null, "wifi", "auto_update", "cancel" };
        int[] networks = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1 };
        // expected[setting][network]: null is the default, wifi
        boolean[][] expected = { { true, false, false }, { true, false, false }, { true, true, false }, { false, false, false } };
        // Every setting is tried on every network: e.g. auto_update on mobile expects one more
        // /feed hit, while cancel, or no network at all, expects none.
        for (int s = 0; s < settings.length; s++) {
            for (int n = 0; n < networks.length; n++) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rss_auto_update_settings", settings[s]).commit();
                if (settings[s] == null)
                    PreferenceManager.getDefaultSharedPreferences(app).edit().remove("rss_auto_update_settings").commit();
                network(networks[n]);
                int before = server.hits("/feed");
                RssUpdateTask.updateRss(app);
                TestApp.awaitUpdate();
                assertEquals(settings[s] + " on network " + networks[n], expected[s][n] ? before + 1 : before, server.hits("/feed"));
            }
        }
    }

    @Test
    public void aTimedUpdateWhileOneRunsStartsNoSecond() throws Exception {
        feedChannel();
        network(ConnectivityManager.TYPE_WIFI);
        // The latch keeps the server from answering /feed, so the first update stays inside its
        // fetch.
        server.hold = new java.util.concurrent.CountDownLatch(1);
        RssUpdateTask.updateRss(app);
        // reached tells the test that the first request has arrived before the second update is
        // asked for.
        assertTrue(server.reached.await(10, java.util.concurrent.TimeUnit.SECONDS));
        RssUpdateTask.updateRss(app);
        // Released only after the second call, so a second fetch, had one started, would also be
        // counted.
        server.hold.countDown();
        TestApp.awaitUpdate();
        // One hit: the call made while an update was running fetched nothing.
        assertEquals(1, server.hits("/feed"));
    }

    @Test
    public void connectivityChangeToWifiUpdatesTheFeeds() {
        feedChannel();
        network(ConnectivityManager.TYPE_WIFI);
        // The platform's connectivity broadcast, which BroadcastDispatcher turns into its Wi-Fi
        // action while the active network is connected Wi-Fi.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle();
        TestApp.awaitUpdate();
        assertEquals(1, server.hits("/feed"));
    }

    @Test
    public void newItemsPostANotificationWhenSwitchedOn() {
        feedChannel();
        network(ConnectivityManager.TYPE_WIFI);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        RssUpdateTask.updateRss(app);
        TestApp.awaitUpdate();
        // The new-item notification is off by default, so the first update posts nothing.
        assertEquals(0, shadowOf(nm).size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rss_notification_show_new", true).commit();
        server.serve("/feed", FeedServer.rss("F", FeedUpdateTest.item("f1", System.currentTimeMillis() - 1000),
                FeedUpdateTest.item("f2", System.currentTimeMillis())));
        // Clearing the stored items of channel id 1 makes both served items new to the next
        // update.
        DbWrapper.delChannelItemByChannelId(app.getContentResolver(), 1);
        RssUpdateTask.updateRss(app);
        TestApp.awaitUpdate();
        assertEquals(1, shadowOf(nm).size());
        // Posted under the id R.string.wg_rss_mgr_title; its title counts the two new items, and
        // tapping it opens RssActivity.
        Notification posted = shadowOf(nm).getNotification(R.string.wg_rss_mgr_title);
        assertEquals("RSS(2)", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(RssActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        TestApp.launch();
        // Opening the app clears the notification.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void browserStartSeedsTheDefaultChannelsAndUpdatesAtMostHourly() {
        network(ConnectivityManager.TYPE_WIFI);
        DbWrapper.insertRssChannel(app.getContentResolver(), "Own", server.serve("/own", FeedServer.rss("Own",
                FeedUpdateTest.item("o1", System.currentTimeMillis()))), 2);
        // The browser's start broadcast; the channel count of 4 afterwards is Own plus the three
        // defaults it seeds.
        app.sendBroadcast(new Intent("com.mx.browser.BROWSER_START"));
        TestApp.idle();
        TestApp.awaitUpdate();
        assertEquals(4, DbWrapper.getChannelCount(app.getContentResolver()));
        assertEquals(1, server.hits("/own"));
        // The update time is stored once the update has run; a second start within the hour must
        // leave both it and the hit count unchanged.
        long stamp = PreferenceManager.getDefaultSharedPreferences(app).getLong("rss_update_time", 0);
        assertNotEquals(0, stamp);

        app.sendBroadcast(new Intent("com.mx.browser.BROWSER_START"));
        TestApp.idle();
        TestApp.awaitUpdate();
        assertEquals(1, server.hits("/own"));
        assertEquals(stamp, PreferenceManager.getDefaultSharedPreferences(app).getLong("rss_update_time", 0));
    }

    @Test
    public void newsBroadcastsBecomeAnalyticsEvents() {
        String[][] cases = { { "rss_news_start", "RssNewsClick" }, { "rss_news_click", "RssNewsItemClick" },
                { "rss_news_btn", "RssNewsLoginRssChannelBtn" } };
        for (String[] c : cases) {
            // Logs are cleared for each case, so a line logged by an earlier case can't satisfy a
            // later one.
            ShadowLog.clear();
            app.sendBroadcast(new Intent("com.mx.talrolor.rss.RSS_NEWS_START").putExtra("rss_news", c[0]));
            TestApp.idle();
            // Each rss_news value must log onEvent with its mapped event name under the analytics
            // tag; e.g. rss_news_click gives onEvent RssNewsItemClick.
            assertTrue(c[0], ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent " + c[1])));
        }
    }

    @Test
    public void resourceDownloadSavesTheFileAndReloadsTheChannelList() throws Exception {
        RssActivity activity = TestApp.launch();
        // The adapter object is remembered; the list getting a new adapter shows that the channel
        // list was reloaded.
        Object adapter = TestApp.channelList(activity).getAdapter();
        String path = new File(MxBrowserProperties.MX_DATA_DIR, "res/rss.xml").getPath();
        RssResDownload.asyncDownloadResource("rss", server.serve("/rss.xml", "<rss/>"), path);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, sleeping 20 ms and calling TestApp.idle each turn, until the
        // adapter changes.
        while (TestApp.channelList(activity).getAdapter() == adapter && System.currentTimeMillis() < end) {
            TestApp.sleep(20);
            TestApp.idle();
        }
        assertEquals("<rss/>", new String(java.nio.file.Files.readAllBytes(new File(path).toPath())));
        assertNotEquals(adapter, TestApp.channelList(activity).getAdapter());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records what the handler in place before the app's own receives, to check that the app
        // passes the exception on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        String saved = MxBrowserProperties.DEFAULT_TRACE_URL;
        try {
            // Points the trace url at the local server and keeps its %version_code% placeholder as
            // written.
            MxBrowserProperties.DEFAULT_TRACE_URL = server.url("/app/feedback.php?action=bugreport&package_version=%version_code%");
            TestApp.launch();
            long end = System.currentTimeMillis() + 5000;
            // Waits up to 5 seconds for the app to install its ExceptionHandler as the default
            // handler.
            while (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler) && System.currentTimeMillis() < end)
                TestApp.sleep(10);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // join returns only after the uncaught-exception handler has run on the dying thread,
            // so the report can be checked at once.
            crashing.join();

            // The report arrives at the url with each bare % sent as %25 by MxHttpClient's
            // escaping.
            String report = server.posted.get("/app/feedback.php?action=bugreport&package_version=%25version_code%25");
            assertNotNull(report);
            assertTrue(report.contains("PACKAGE_NAME : com.mx.talrolor.mxrss\r\n"));
            assertTrue(report.contains("STACK_TRACE : java.lang.IllegalStateException: boom"));
            assertEquals("boom", handedOn.get().getMessage());
        } finally {
            // Restores the trace url and the default handler, so later tests run with the usual
            // ones.
            MxBrowserProperties.DEFAULT_TRACE_URL = saved;
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
