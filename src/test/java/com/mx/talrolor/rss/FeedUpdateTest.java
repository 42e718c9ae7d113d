package com.mx.talrolor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talrolor.mxrss.R;
import com.mx.zenvatro.DbWrapper;
import com.mx.zenvatro.MxRssProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedUpdateTest {
    private static final long HOUR = 3600 * 1000L;
    private FeedServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    static String gmt(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(time);
    }

    static String[] item(String title, long time) {
        return new String[] { title, "http://127.0.0.1/" + title, "<b>" + title + "</b> text", time == 0 ? null : gmt(time) };
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static boolean badgeShown(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.wg_new).getVisibility() == View.VISIBLE;
    }

    static void refresh(RssActivity activity) {
        activity.findViewById(R.id.rss_mgr_fresh).performClick();
        TestApp.awaitUpdate();
    }

    static List<String> storedTitles(int channelId) {
        List<String> titles = new ArrayList<String>();
        try (Cursor c = DbWrapper.getChannelItemByChannelId(TestApp.resolver(), channelId)) {
            while (c.moveToNext())
                titles.add(c.getString(c.getColumnIndex("title")));
        }
        return titles;
    }

    @Test
    public void refreshStoresItemsAndShowsCountsBadgeAndToast() {
        long now = System.currentTimeMillis();
        TestApp.addChannel("A", server.serve("/a", FeedServer.rss("A", item("a1", now - 3 * HOUR), item("a2", now - 2 * HOUR), item("a3", now - HOUR))));
        TestApp.addChannel("B", server.serve("/b", FeedServer.rss("B", item("b1", now - 2 * HOUR), item("b2", now - HOUR))));
        RssActivity activity = TestApp.launch();

        refresh(activity);

        assertNotNull(RssActivity.mProgressDialog);
        assertFalse(RssActivity.mProgressDialog.isShowing());
        assertEquals("Update finished(5)", ShadowToast.getTextOfLatestToast());
        ListView list = TestApp.channelList(activity);
        assertEquals("3", rowText(list, 0, R.id.wg_mgr_list_count));
        assertEquals("2", rowText(list, 1, R.id.wg_mgr_list_count));
        assertTrue(badgeShown(list, 0) && badgeShown(list, 1));

        refresh(activity);
        assertEquals("Feeds are up to date", ShadowToast.getTextOfLatestToast());
        assertEquals(3, DbWrapper.getChannelItemCountByChannelId(TestApp.resolver(), 1));
    }

    @Test
    public void refreshRefusesWithoutChannelsNetworkOrWhileUpdating() throws Exception {
        RssActivity activity = TestApp.launch();
        TestApp.resolver().delete(MxRssProvider.DB.RssChannelColumns.CONTENT_URI, null, null);
        activity.findViewById(R.id.rss_mgr_fresh).performClick();
        assertEquals("No feed to update", ShadowToast.getTextOfLatestToast());

        TestApp.addChannel("A", server.serve("/a", FeedServer.rss("A", item("a1", System.currentTimeMillis()))));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.rss_mgr_fresh).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No network connection. Check the network settings.", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        shadowOf(cm).setActiveNetworkInfo(network);

        server.hold = new CountDownLatch(1);
        activity.findViewById(R.id.rss_mgr_fresh).performClick();
        assertTrue(server.reached.await(10, java.util.concurrent.TimeUnit.SECONDS));
        activity.findViewById(R.id.rss_mgr_fresh).performClick();
        assertEquals("An update is already running", ShadowToast.getTextOfLatestToast());
        server.hold.countDown();
        TestApp.awaitUpdate();
        assertEquals(1, server.hits("/a"));
        assertEquals("Update finished(1)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateFromTheMenuFetchesThatChannelOnly() {
        long now = System.currentTimeMillis();
        TestApp.addChannel("A", server.serve("/a", FeedServer.rss("A", item("a1", now))));
        TestApp.addChannel("B", server.serve("/b", FeedServer.rss("B", item("b1", now - HOUR), item("b2", now))));
        RssActivity activity = TestApp.launch();

        TestApp.clickMenuEntry(TestApp.longPress(activity, TestApp.channelList(activity), 1), "Update");
        TestApp.awaitUpdate();

        assertEquals(0, server.hits("/a"));
        assertEquals(1, server.hits("/b"));
        assertFalse(RssActivity.mProgressDialog.isShowing());
        assertEquals("Update finished(2)", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("b2", "b1"), storedTitles(2));
    }

    @Test
    public void itemsAreAddedByDateOrByLinkAndTrimmedToFifty() {
        long now = System.currentTimeMillis();
        TestApp.addChannel("Dated", server.serve("/dated", FeedServer.rss("Dated", item("d1", now - 2 * HOUR))));
        TestApp.addChannel("Undated", server.serve("/undated", FeedServer.rss("Undated", item("u1", 0), item("u2", 0))));
        String[][] many = new String[60][];
        for (int i = 0; i < 60; i++)
            many[i] = item("m" + i, now - (60 - i) * HOUR);
        TestApp.addChannel("Many", server.serve("/many", FeedServer.rss("Many", many)));
        RssActivity activity = TestApp.launch();
        refresh(activity);
        assertEquals("Update finished(63)", ShadowToast.getTextOfLatestToast());

        server.serve("/dated", FeedServer.rss("Dated", item("older", now - 3 * HOUR), item("late", 0), item("d1", now - 2 * HOUR), item("d2", now - HOUR)));
        server.serve("/undated", FeedServer.rss("Undated", item("u1", 0), item("u2", 0), item("u3", 0)));
        refresh(activity);

        assertEquals(List.of("d2", "d1", "late"), storedTitles(1));
        assertEquals(List.of("u1", "u2", "u3"), new ArrayList<String>(new java.util.TreeSet<String>(storedTitles(2))));
        List<String> kept = storedTitles(3);
        assertEquals(50, kept.size());
        assertEquals("m59", kept.get(0));
        assertEquals("m10", kept.get(49));
    }

    @Test
    public void bothDateFormsAreParsed() {
        TestApp.addChannel("A", server.serve("/a", FeedServer.rss("A",
                new String[] { "us", "http://127.0.0.1/us", "x", "Mon, 14 Dec 2026 10:00:00 GMT" },
                new String[] { "cn", "http://127.0.0.1/cn", "x", "2026-12-14 11:00:00" })));
        RssActivity activity = TestApp.launch();
        refresh(activity);

        try (Cursor c = DbWrapper.getChannelItemByChannelId(TestApp.resolver(), 1)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("cn", c.getString(c.getColumnIndex("title")));
            java.util.Calendar local = java.util.Calendar.getInstance();
            local.clear();
            local.set(2026, java.util.Calendar.DECEMBER, 14, 11, 0, 0);
            assertEquals(local.getTimeInMillis(), c.getLong(c.getColumnIndex("pub_Date")));
            c.moveToNext();
            assertEquals(1797242400000L, c.getLong(c.getColumnIndex("pub_Date")));
        }
    }

    @Test
    public void failingFeedsAddNothingAndTheUpdateEnds() {
        TestApp.addChannel("Missing", server.url("/missing"));
        TestApp.addChannel("Html", server.serve("/html", "<html><body>not a feed"));
        RssActivity activity = TestApp.launch();
        refresh(activity);

        assertEquals(1, server.hits("/missing"));
        assertEquals(1, server.hits("/html"));
        assertFalse(RssActivity.mProgressDialog.isShowing());
        assertEquals("Feeds are up to date", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbWrapper.getChannelItemCountByChannelId(TestApp.resolver(), 1)
                + DbWrapper.getChannelItemCountByChannelId(TestApp.resolver(), 2));
    }

    @Test
    public void newBadgeShowsAgainAfterTheChannelWasOpened() {
        long now = System.currentTimeMillis();
        TestApp.addChannel("A", server.serve("/a", FeedServer.rss("A", item("a1", now - HOUR))));
        RssActivity activity = TestApp.launch();
        refresh(activity);
        ListView list = TestApp.channelList(activity);
        assertTrue(badgeShown(list, 0));

        list.performItemClick(list.getChildAt(0), 0, 1);
        TestApp.idle();
        activity.findViewById(R.id.channel_item_return).performClick();
        TestApp.idle();

        server.serve("/a", FeedServer.rss("A", item("a1", now - HOUR), item("a2", now)));
        refresh(activity);
        list = TestApp.channelList(activity);
        assertEquals("2", rowText(list, 0, R.id.wg_mgr_list_count));
        assertTrue(badgeShown(list, 0));
    }
}
