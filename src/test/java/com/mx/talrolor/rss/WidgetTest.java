/*
 * Tests the home-screen widget end to end. Creating a widget starts RssUpdateService, and each
 * service run fills the widget's views and schedules an alarm for the next run. Clicking the title
 * opens the item's URL, or the app when help text is shown. The rotation state lives in static
 * fields of RssWidgetUpdate, so it is reset by reflection before each test. One ServiceController
 * is reused so the service keeps its state across runs, and a newly scheduled alarm is taken as
 * the sign that the worker has finished a run.
 */
package com.mx.talrolor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mx.talrolor.mxrss.R;
import com.mx.zenvatro.DbWrapper;
import com.mx.zenvatro.MxRssProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Milliseconds in a minute, used to date items back from now.
     */
    private static final long MINUTE = 60 * 1000L;
    private Application app;
    private AppWidgetManager widgets;

    /** The widget's rotation is kept in static fields; each test starts it afresh. */
    @Before
    public void resetRotation() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        // Names and values must match RssWidgetUpdate's private static fields: a renamed field
        // throws NoSuchFieldException, and a boxed value of the wrong type makes set throw,
        // failing every test here.
        Object[][] fresh = { { "mIsLoaded", false }, { "mIsShowRssHelp", false }, { "mUpdateListPos", 0 }, { "mItemPos", 1 },
                { "mHelpItemPos", 0 }, { "mItemCount", -1 } };
        for (Object[] f : fresh) {
            Field field = RssWidgetUpdate.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
        // The list is emptied in place rather than replaced.
        Field ids = RssWidgetUpdate.class.getDeclaredField("mUpdChannelIdList");
        ids.setAccessible(true);
        ((List<?>) ids.get(null)).clear();
    }

    /** The one service instance, as the system keeps it while it runs. */
    private ServiceController<RssUpdateService> service;

    /** Runs the service for the intent and waits until its worker has set the next run. */
    ShadowAlarmManager.ScheduledAlarm runService(Intent intent) {
        AlarmManager alarm = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Every old alarm is cancelled first so the wait below can end only on an alarm this run
        // sets; otherwise it would return at once with the previous run's alarm.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarm).getScheduledAlarms())
            alarm.cancel(a.operation);
        // The service is built and created once per test; later calls only deliver another start
        // command, as the system does for a service that is still running.
        if (service == null)
            service = Robolectric.buildService(RssUpdateService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
        // Polls every 10 ms for up to 10 seconds; on timeout the method returns null and the
        // caller's use of the alarm fails.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(alarm).peekNextScheduledAlarm() == null && System.currentTimeMillis() < end)
            TestApp.sleep(10);
        // Runs what the worker posted to the main looper before any view is read.
        TestApp.idle();
        return shadowOf(alarm).peekNextScheduledAlarm();
    }

    Intent alarmRun() {
        // This is the action the scheduled alarm carries, as the first test asserts, so this run
        // looks like one the alarm fired.
        return new Intent("com.mx.rsswidget.RSS_WIDGET_UPDATE").setClass(app, RssUpdateService.class);
    }

    String shown(int widgetId, int viewId) {
        // Reads the text from the views the shadow inflated for that widget; an id that is not a
        // TextView throws ClassCastException.
        return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    Intent clickOn(int widgetId) {
        // Clicking the title fires its pending intent, and the activity it started is read back
        // from the application, or null if none.
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.wg_olny_rss_title).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void onUpdateStartsTheServiceWhichPostsTheWidgetsItemAndSetsTheNextRun() {
        long now = System.currentTimeMillis();
        TestApp.addChannel("A", "http://a.example/");
        // The description holds markup and an entity; the expected "One & two" below shows that
        // the widget strips tags and decodes entities. Dated five minutes back, the item reads "5
        // minutes ago".
        DbWrapper.insertToChannelItem(app.getContentResolver(), 1, "First", "http://a.example/1", now - 5 * MINUTE, "<i>One</i> &amp; two", 0);
        DbWrapper.addToRssWidget(app.getContentResolver(), 1);

        int id = shadowOf(widgets).createWidget(RssWidget.class, R.layout.wg_rss);
        // Creating the widget is what starts the service, so the test runs the intent it sent
        // rather than one of its own.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RssUpdateService.class.getName(), started.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm next = runService(started);

        assertEquals("First", shown(id, R.id.wg_olny_rss_title));
        assertEquals("One & two", shown(id, R.id.wg_olny_rss_description));
        assertEquals("5 minutes ago", shown(id, R.id.wg_rss_date));
        Intent open = clickOn(id);
        assertEquals("com.mx.browser.OPEN_URL", open.getAction());
        assertEquals("http://a.example/1", open.getStringExtra("url"));
        long wait = next.getTriggerAtMs() - System.currentTimeMillis();
        // The next run is due about five seconds later; the window from 4000 to 6000 ms allows for
        // the time the test itself took.
        assertTrue(wait > 4000 && wait <= 6000);
        assertEquals("com.mx.rsswidget.RSS_WIDGET_UPDATE", shadowOf(next.operation).getSavedIntent().getAction());

        // Disabling the last widget must cancel the pending alarm and stop the service.
        new RssWidget().onDisabled(app);
        assertEquals(null, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(RssUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void widgetRotatesItemsThenChannelsAndFallsBackToHelp() {
        int id = shadowOf(widgets).createWidget(RssWidget.class, R.layout.wg_rss);
        // With no channel on the widget, the first run shows the first help text and a click opens
        // the app; the next run moves on to the second help text.
        runService(shadowOf(app).getNextStartedService());
        assertEquals("Long-press a channel for its menu.", shown(id, R.id.wg_olny_rss_description));
        assertEquals(RssActivity.class.getName(), clickOn(id).getComponent().getClassName());
        runService(alarmRun());
        assertEquals("Pick Add to widget to show a channel here.", shown(id, R.id.wg_olny_rss_description));

        long now = System.currentTimeMillis();
        TestApp.addChannel("A", "http://a.example/");
        TestApp.addChannel("B", "http://b.example/");
        DbWrapper.insertToChannelItem(app.getContentResolver(), 1, "a-old", "http://a.example/old", now - 20 * MINUTE, "d", 0);
        DbWrapper.insertToChannelItem(app.getContentResolver(), 1, "a-new", "http://a.example/new", now - 10 * MINUTE, "d", 0);
        DbWrapper.insertToChannelItem(app.getContentResolver(), 2, "b-only", "http://b.example/only", now - 30 * MINUTE, "d", 0);
        DbWrapper.addToRssWidget(app.getContentResolver(), 1);
        DbWrapper.addToRssWidget(app.getContentResolver(), 2);
        List<String> titles = new ArrayList<String>();
        // Expected order: channel 1 newest first (a-new at 10 minutes back, then a-old at 20),
        // then channel 2's b-only, then back to a-new on the fourth run.
        for (int run = 0; run < 4; run++) {
            runService(alarmRun());
            titles.add(shown(id, R.id.wg_olny_rss_title));
        }
        assertEquals(List.of("a-new", "a-old", "b-only", "a-new"), titles);
    }

    @Test
    public void rotationGoesOnAfterItsChannelOrItemsAreRemoved() {
        long now = System.currentTimeMillis();
        TestApp.addChannel("A", "http://a.example/");
        TestApp.addChannel("B", "http://b.example/");
        for (int i = 1; i <= 3; i++)
            DbWrapper.insertToChannelItem(app.getContentResolver(), 1, "a" + i, "http://a.example/" + i, now - i * MINUTE, "d", 0);
        DbWrapper.insertToChannelItem(app.getContentResolver(), 2, "b1", "http://b.example/1", now, "d", 0);
        DbWrapper.addToRssWidget(app.getContentResolver(), 1);
        DbWrapper.addToRssWidget(app.getContentResolver(), 2);
        int id = shadowOf(widgets).createWidget(RssWidget.class, R.layout.wg_rss);
        runService(shadowOf(app).getNextStartedService());
        runService(alarmRun());
        assertEquals("a2", shown(id, R.id.wg_olny_rss_title));

        // a channel with fewer items than the position reached starts again from its first
        TestApp.resolver().delete(MxRssProvider.DB.RssChannelItemColumns.CONTENT_URI, "channel_id = ? AND title != ?",
                new String[] { "1", "a1" });
        runService(alarmRun());
        assertEquals("a1", shown(id, R.id.wg_olny_rss_title));
        // Channel A now holds one item, so the next run moves on to B.
        runService(alarmRun());
        assertEquals("b1", shown(id, R.id.wg_olny_rss_title));

        // taking the shown channel, the last one, off the widget goes back to the first
        RssActivity activity = TestApp.launch();
        // Removing it through the app's own long-press menu drives the same code path a user
        // would.
        TestApp.clickMenuEntry(TestApp.longPress(activity, TestApp.channelList(activity), 1), "Remove from widget");
        runService(alarmRun());
        assertEquals("a1", shown(id, R.id.wg_olny_rss_title));
    }
}
