/*
 * Drives the app under Robolectric for the tests. launch points the data directory at a new
 * temporary folder, opens RssActivity on its channel list, and drains the main looper. Tests then
 * seed rows through the content resolver and wait out background feed updates with awaitUpdate.
 * longPress simulates a real press on a list row so that the frame layout opens its context menu,
 * which contextMenu reads by reflection for clickMenuEntry and menuEntries. Most steps end with
 * idle, so work posted to the paused main looper runs before the caller checks results.
 */
package com.mx.talrolor.rss;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mx.braretro.MxBrowserProperties;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxMainFrameLayout;
import com.mx.braretro.MxTaskManager;
import com.mx.zenvatro.DbWrapper;
import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.tasks.MxTaskDefine;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/**
 * Helpers the tests share: launching the app and finding its views.
 */
public class TestApp {
    public static RssActivity launch() {
        try {
            // Set before the activity is built, so the activity's setup already sees a directory
            // holding nothing from an earlier launch.
            MxBrowserProperties.MX_DATA_DIR = Files.createTempDirectory("mxrss").toString();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        // Fixed before the build so the launch does not depend on what an earlier test left in
        // this static field.
        RssActivity.CURRENT_VIEW = "channel_list";
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then runs what those steps posted.
        RssActivity activity = Robolectric.buildActivity(RssActivity.class).setup().get();
        idle();
        return activity;
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Stores a channel as the default ones are stored, so the app seeds none. */
    public static void addChannel(String title, String url) {
        // In a fresh database the first channel added gets id 1 and the next gets 2, which the
        // widget tests rely on when they insert items by channel id.
        DbWrapper.insertRssChannel(resolver(), title, url, 1);
    }

    /** Waits for the running feed update to end, then runs what it posted to the main thread. */
    public static void awaitUpdate() {
        // The 20-second cap makes a stuck update fail the test later instead of hanging it; while
        // the task is still registered, the loop polls every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (MxTaskManager.getInstance().findTask(MxTaskDefine.RSS_UPDATE) != null && System.currentTimeMillis() < end) {
            sleep(20);
        }
        // The extra pause lets work posted just as the task ends reach the looper before idle runs
        // it.
        sleep(150);
        idle();
    }

    /**
     * Wraps the checked InterruptedException so callers need no throws clause.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and holds on a row of the list until the long press fires, as a finger does. */
    public static MxContextMenu longPress(RssActivity activity, ListView list, int position) {
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible one; a row scrolled out of view gives null here and a NullPointerException
        // below.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The centre of the row, in window coordinates, which is the space the decor view
        // dispatches touches in.
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the paused looper clock 200 ms past the long-press timeout, so the pending
        // long-press callback runs while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        now = SystemClock.uptimeMillis();
        // The gesture ends with a cancel rather than an up, so no click fires after the long
        // press.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
        return contextMenu(activity);
    }

    /** Clicks the entry with that title in the open menu's list. */
    public static void clickMenuEntry(MxContextMenu menu, String title) {
        // Entries are scanned in adapter order and the first title that matches wins; if none
        // matches, an AssertionError fails the test with the missing title.
        for (int i = 0; i < menu.mAdapter.getCount(); i++) {
            View entry = (View) menu.mAdapter.getItem(i);
            if (menu.mAdapter.getItem(i).getTitle().toString().equals(title)) {
                ((ListView) entry.getParent()).performItemClick(entry, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The titles of the open menu's entries. */
    public static java.util.List<String> menuEntries(MxContextMenu menu) {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        // A null or closed menu gives an empty list instead of an exception.
        for (int i = 0; menu != null && menu.isShowing() && i < menu.mAdapter.getCount(); i++)
            titles.add(menu.mAdapter.getItem(i).getTitle().toString());
        return titles;
    }

    static MxContextMenu contextMenu(RssActivity activity) {
        try {
            // The menu field is private, so it is read by reflection; if the field is renamed,
            // NoSuchFieldException surfaces wrapped in a RuntimeException.
            Field f = MxMainFrameLayout.class.getDeclaredField("mContextMenu");
            f.setAccessible(true);
            return (MxContextMenu) f.get(activity.getMainFrame());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ListView channelList(RssActivity activity) {
        return findList((ViewGroup) activity.findViewById(R.id.main_content));
    }

    /**
     * Depth-first, in child order, returns the first ListView found under the group, or null if
     * there is none.
     */
    static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView)
                return (ListView) child;
            // A subtree found to hold a list is searched a second time to return that list.
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null)
                return findList((ViewGroup) child);
        }
        return null;
    }
}
