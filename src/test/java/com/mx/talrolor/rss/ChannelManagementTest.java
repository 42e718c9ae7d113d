package com.mx.talrolor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mx.braretro.ClientView;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.settings.RssPreferencesPage;
import com.mx.zenvatro.DbWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagementTest {
    static AlertDialog addFeed(RssActivity activity, String text) {
        activity.findViewById(R.id.wg_rss_add_feed).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.rss_feed_url)).setText(text);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return dialog;
    }

    static List<String> rowTitles(RssActivity activity) {
        ListView list = TestApp.channelList(activity);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(FeedUpdateTest.rowText(list, i, R.id.wg_mgr_list_title));
        return titles;
    }

    @Test
    public void addFeedStoresRenamesOrRemovesTheChannel() throws Exception {
        try (FeedServer server = new FeedServer()) {
            TestApp.addChannel("Old", server.url("/old"));
            RssActivity activity = TestApp.launch();

            addFeed(activity, "ftp://x");
            assertEquals("Not a valid feed address", ShadowToast.getTextOfLatestToast());
            assertEquals(1, DbWrapper.getChannelCount(TestApp.resolver()));

            String url = server.serve("/feed", FeedServer.rss("Fresh News", FeedUpdateTest.item("n1", System.currentTimeMillis())));
            server.hold = new CountDownLatch(1);
            addFeed(activity, url);
            assertEquals(List.of("Old", "Unknown"), rowTitles(activity));
            server.hold.countDown();
            TestApp.awaitUpdate();
            assertEquals(List.of("Old", "Fresh News"), rowTitles(activity));
            assertEquals("Update finished(1)", ShadowToast.getTextOfLatestToast());

            addFeed(activity, server.serve("/empty", FeedServer.rss("Empty")));
            TestApp.awaitUpdate();
            assertEquals(List.of("Old", "Fresh News"), rowTitles(activity));
            assertEquals("Not a valid feed address", ShadowToast.getTextOfLatestToast());

            addFeed(activity, url);
            TestApp.awaitUpdate();
            assertEquals(2, DbWrapper.getChannelCount(TestApp.resolver()));
            assertEquals(1, server.hits("/feed"));

            // a feed added while another update runs starts none; that update's end leaves it alone
            server.serve("/feed", FeedServer.rss("Fresh News", FeedUpdateTest.item("n2", System.currentTimeMillis())));
            server.hold = new CountDownLatch(1);
            activity.findViewById(R.id.rss_mgr_fresh).performClick();
            addFeed(activity, server.url("/later"));
            assertEquals("An update is already running", ShadowToast.getTextOfLatestToast());
            server.hold.countDown();
            TestApp.awaitUpdate();
            assertEquals(List.of("Old", "Fresh News", "Unknown"), rowTitles(activity));
        }
    }

    @Test
    public void longPressMenuOffersWidgetReadAndDeleteEntries() {
        TestApp.addChannel("A", "http://a.example/");
        TestApp.addChannel("Empty", "http://b.example/");
        DbWrapper.insertToChannelItem(TestApp.resolver(), 1, "a1", "http://a.example/1", 1L, "d", 0);
        DbWrapper.insertToChannelItem(TestApp.resolver(), 1, "a2", "http://a.example/2", 2L, "d", 0);
        final List<String> told = new ArrayList<String>();
        RssChannelListView.setRssWidgetListener(new RssActivity.RssWidgetListener() {
            public void onAddToWidget(int id) {
                told.add("add " + id);
            }

            public void onCancelFromWidget(int id) {
                told.add("cancel " + id);
            }
        });
        RssActivity activity = TestApp.launch();
        ListView list = TestApp.channelList(activity);

        MxContextMenu menu = TestApp.longPress(activity, list, 1);
        assertEquals(List.of("Update", "Delete"), TestApp.menuEntries(menu));
        menu.changeItemById(4102, ((MxMenuItemImpl) menu.createMenuItemImpl()).initlize(R.string.wg_rss_mgr_marker_all_had_read,
                R.drawable.rss_wg_marker_had_read, 4101));
        assertEquals(List.of("Update", "Mark all read"), TestApp.menuEntries(menu));
        menu.hide();

        TestApp.clickMenuEntry(TestApp.longPress(activity, list, 0), "Add to widget");
        assertEquals("Added to the widget", ShadowToast.getTextOfLatestToast());
        assertTrue(DbWrapper.isAddToWidget(TestApp.resolver(), 1));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.wg_mgr_add_to_wg).getVisibility());

        assertEquals(List.of("Update", "Remove from widget", "Mark all read", "Delete"),
                TestApp.menuEntries(TestApp.longPress(activity, list, 0)));
        TestApp.clickMenuEntry(TestApp.contextMenu(activity), "Mark all read");
        assertEquals("All items marked read", ShadowToast.getTextOfLatestToast());
        assertEquals("", FeedUpdateTest.rowText(list, 0, R.id.wg_mgr_list_count));

        assertEquals(List.of("Update", "Remove from widget", "Delete"), TestApp.menuEntries(TestApp.longPress(activity, list, 0)));
        TestApp.clickMenuEntry(TestApp.contextMenu(activity), "Remove from widget");
        assertFalse(DbWrapper.isAddToWidget(TestApp.resolver(), 1));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.wg_mgr_add_to_wg).getVisibility());

        assertEquals(List.of("Update", "Add to widget", "Delete"), TestApp.menuEntries(TestApp.longPress(activity, list, 0)));
        TestApp.clickMenuEntry(TestApp.contextMenu(activity), "Delete");
        assertEquals("Channel deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Empty"), rowTitles(activity));
        assertEquals(0, DbWrapper.getChannelItemCountByChannelId(TestApp.resolver(), 1));
        assertEquals(List.of("add 1", "cancel 1", "cancel 1"), told);
    }

    @Test
    public void settingsSaveWhatTheUpdateReads() {
        RssActivity activity = TestApp.launch();
        activity.findViewById(R.id.wg_rss_settings).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RssPreferencesPage.class.getName(), started.getComponent().getClassName());

        RssPreferencesPage page = Robolectric.buildActivity(RssPreferencesPage.class, started).setup().get();
        ListPreference autoUpdate = (ListPreference) page.findPreference("rss_auto_update_settings");
        assertEquals("wifi", autoUpdate.getValue());
        autoUpdate.setValue("cancel");
        CheckBoxPreference notify = (CheckBoxPreference) page.findPreference("rss_notification_show_new");
        assertFalse(notify.isChecked());
        notify.setChecked(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("cancel", prefs.getString("rss_auto_update_settings", "wifi"));
        assertTrue(prefs.getBoolean("rss_notification_show_new", false));
    }

    @Test
    public void returnAndBackFinishTheChannelList() {
        RssActivity activity = TestApp.launch();
        activity.findViewById(R.id.rss_mgr_return).performClick();
        assertTrue(activity.isFinishing());

        activity = TestApp.launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        MxActivity<ClientView> empty = Robolectric.buildActivity(NoViewActivity.class).setup().get();
        assertTrue(empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** An activity of the framework whose setup activates no client view. */
    public static class NoViewActivity extends MxActivity<ClientView> {
        protected void onCreateMxActivity(android.os.Bundle savedInstanceState) {
        }

        protected void initMainMenu(MxMenu menu) {
        }

        protected void setupUI() {
        }
    }
}
