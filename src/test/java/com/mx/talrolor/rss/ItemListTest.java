package com.mx.talrolor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mx.braretro.MxBrowserProperties;
import com.mx.component.SimpleDownloader;
import com.mx.talrolor.mxrss.R;
import com.mx.zenvatro.DbWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
    private static final long MINUTE = 60 * 1000L;

    static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        TestApp.idle();
    }

    static void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.mx.browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
    }

    static NetworkInfo cutNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    static int markerRes(ListView list, int position) {
        ImageView marker = (ImageView) list.getChildAt(position).findViewById(R.id.wg_rss_channel_item_read_tip);
        return shadowOf(marker.getBackground()).getCreatedFromResId();
    }

    static void addItems(long now) {
        TestApp.addChannel("World's", "http://world.example/");
        DbWrapper.insertToChannelItem(TestApp.resolver(), 1, "Old\none", "http://world.example/old", 0L, "plain", 0);
        DbWrapper.insertToChannelItem(TestApp.resolver(), 1, "Big", "http://world.example/big", now - 5 * MINUTE,
                "<b>Big</b> news &amp; more's", 0);
    }

    static String text(RssActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void itemListShowsItsRowsAndReturnsToTheChannels() {
        addItems(System.currentTimeMillis());
        RssActivity activity = TestApp.launch();
        tap(TestApp.channelList(activity), 0);

        assertTrue(activity.getViewManager().getActiveClientView() instanceof RssChannelItemListView);
        assertEquals("RSS\u2014World's", text(activity, R.id.rss_channel_title));
        ListView items = TestApp.channelList(activity);
        assertEquals("Big", FeedUpdateTest.rowText(items, 0, R.id.wg_mgr_list_title));
        assertEquals("Big news & more's", FeedUpdateTest.rowText(items, 0, R.id.wg_mgr_list_description));
        assertEquals("5 minutes ago", FeedUpdateTest.rowText(items, 0, R.id.wg_mgr_channel_item_date));
        assertEquals("Old one", FeedUpdateTest.rowText(items, 1, R.id.wg_mgr_list_title));
        assertEquals("", FeedUpdateTest.rowText(items, 1, R.id.wg_mgr_channel_item_date));
        assertEquals(R.drawable.list_rss_unread, markerRes(items, 0));

        activity.findViewById(R.id.channel_item_return).performClick();
        TestApp.idle();
        assertTrue(activity.getViewManager().getActiveClientView() instanceof RssChannelListView);
        assertEquals("RSS", ((android.widget.TextView) ((android.view.ViewGroup) activity.findViewById(R.id.top_content)).getChildAt(0)).getText().toString());

        tap(TestApp.channelList(activity), 0);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
        assertTrue(activity.getViewManager().getActiveClientView() instanceof RssChannelListView);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyChannelUpdatesAtOnceAndRefreshUpdatesItAgain() throws Exception {
        try (FeedServer server = new FeedServer()) {
            TestApp.addChannel("Net", server.serve("/net", FeedServer.rss("Net", FeedUpdateTest.item("n1", System.currentTimeMillis()))));
            TestApp.addChannel("Other", server.url("/other"));
            RssActivity activity = TestApp.launch();

            tap(TestApp.channelList(activity), 0);
            TestApp.awaitUpdate();
            assertEquals("n1", FeedUpdateTest.rowText(TestApp.channelList(activity), 0, R.id.wg_mgr_list_title));
            assertEquals("Update finished(1)", ShadowToast.getTextOfLatestToast());

            activity.findViewById(R.id.channel_item_fresh).performClick();
            TestApp.awaitUpdate();
            assertEquals(2, server.hits("/net"));
            assertEquals(0, server.hits("/other"));

            activity.findViewById(R.id.channel_item_return).performClick();
            TestApp.idle();
            cutNetwork(activity);
            tap(TestApp.channelList(activity), 1);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("No network connection. Check the network settings.", shadowOf(dialog).getMessage().toString());
        }
    }

    @Test
    public void tappingAnItemOpensItInTheBrowserAndMarksItRead() {
        installBrowser();
        addItems(System.currentTimeMillis());
        RssActivity activity = TestApp.launch();
        tap(TestApp.channelList(activity), 0);
        tap(TestApp.channelList(activity), 0);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mx.browser.OPEN_URL", open.getAction());
        assertEquals("com.mx.browser.MxBrowserActivity", open.getComponent().getClassName());
        assertEquals("http://world.example/big", open.getStringExtra("url"));
        assertEquals("wap", open.getStringExtra("mode"));
        assertTrue(open.getBooleanExtra("newtab", false));
        assertEquals("com.mx.rssreader", open.getStringExtra("appid"));

        activity.findViewById(R.id.channel_item_return).performClick();
        TestApp.idle();
        assertEquals("1", FeedUpdateTest.rowText(TestApp.channelList(activity), 0, R.id.wg_mgr_list_count));
        tap(TestApp.channelList(activity), 0);
        assertEquals(R.drawable.list_rss_read, markerRes(TestApp.channelList(activity), 0));
        assertEquals(R.drawable.list_rss_unread, markerRes(TestApp.channelList(activity), 1));
    }

    @Test
    public void withoutTheBrowserTheAppOffersItsDownload() {
        addItems(System.currentTimeMillis());
        RssActivity activity = TestApp.launch();
        tap(TestApp.channelList(activity), 0);
        NetworkInfo network = cutNetwork(activity);
        tap(TestApp.channelList(activity), 0);
        assertEquals("No network connection. Check the network settings.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        tap(TestApp.channelList(activity), 0);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Browser", shadowOf(offer).getTitle().toString());
        PrintStream err = System.err;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setErr(new PrintStream(seen, true));
        try {
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            long end = System.currentTimeMillis() + 10000;
            while (!seen.toString().contains("dl.downloads.example") && System.currentTimeMillis() < end)
                TestApp.sleep(20);
        } finally {
            System.setErr(err);
        }
        assertTrue(seen.toString().contains("dl.downloads.example"));
    }

    @Test
    public void downloadedBrowserIsHandedToTheInstaller() throws Exception {
        try (FeedServer server = new FeedServer()) {
            addItems(System.currentTimeMillis());
            RssActivity activity = TestApp.launch();
            tap(TestApp.channelList(activity), 0);
            String url = server.serve("/get/Browser.apk", "apk bytes");

            new SimpleDownloader(activity, MxBrowserProperties.MX_DATA_DIR).startDownload(url, "Browser", null,
                    "Downloading", new Intent("com.mx.browser.DOWNLOAD.COMPLETE"));
            Application app = RuntimeEnvironment.getApplication();
            Intent install = null;
            long end = System.currentTimeMillis() + 10000;
            while (install == null && System.currentTimeMillis() < end) {
                TestApp.sleep(20);
                TestApp.idle();
                install = shadowOf(app).getNextStartedActivity();
            }

            File saved = new File(MxBrowserProperties.MX_DATA_DIR, "Browser.apk");
            assertEquals("apk bytes", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(android.net.Uri.fromFile(saved), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        }
    }

    @Test
    public void newsViewListsTheLastDayAndOpensItsItems() {
        installBrowser();
        long now = System.currentTimeMillis();
        TestApp.addChannel("A", "http://a.example/");
        TestApp.addChannel("B", "http://b.example/");
        DbWrapper.insertToChannelItem(TestApp.resolver(), 1, "a-old", "http://a.example/old", now - 30 * 60 * MINUTE, "d", 0);
        DbWrapper.insertToChannelItem(TestApp.resolver(), 1, "a-new", "http://a.example/new", now - 10 * MINUTE, "d", 0);
        DbWrapper.insertToChannelItem(TestApp.resolver(), 2, "b-mid", "http://b.example/mid", now - 60 * MINUTE, "d", 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RssNewsClientView news = new RssNewsClientView(host);
        host.setContentView(news);
        TestApp.idle();

        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("onEvent RssNewsClick")));
        ListView list = (ListView) news.findViewById(R.id.wg_rss_list_view);
        assertEquals(2, list.getChildCount());
        assertEquals("a-new", FeedUpdateTest.rowText(list, 0, R.id.wg_mgr_list_title));
        assertEquals("b-mid", FeedUpdateTest.rowText(list, 1, R.id.wg_mgr_list_title));
        assertEquals(View.GONE, news.findViewById(R.id.wg_rss_empty_hint).getVisibility());

        tap(list, 1);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals("http://b.example/mid", open.getStringExtra("url"));
        assertEquals("wap", open.getStringExtra("mode"));
        try (Cursor c = DbWrapper.getChannelItemId(TestApp.resolver(), 3)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndex("read")));
        }

        news.findViewById(R.id.wg_rss_home).performClick();
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(RssActivity.class.getName(), host.getPackageManager().resolveActivity(home, 0).activityInfo.name);

        TestApp.resolver().delete(com.mx.zenvatro.MxRssProvider.DB.RssChannelItemColumns.CONTENT_URI, null, null);
        news.onActive();
        TestApp.idle();
        assertEquals(View.VISIBLE, news.findViewById(R.id.wg_rss_empty_hint).getVisibility());
    }
}
