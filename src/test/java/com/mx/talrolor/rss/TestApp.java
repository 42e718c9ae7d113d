package com.mx.talrolor.rss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mx.braretro.MxBrowserProperties;
import com.mx.talrolor.mxrss.R;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/**
 * Helpers the tests share: launching the app and finding its views.
 */
public class TestApp {
    public static RssActivity launch() {
        try {
            MxBrowserProperties.MX_DATA_DIR = Files.createTempDirectory("mxrss").toString();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        RssActivity.CURRENT_VIEW = "channel_list";
        RssActivity activity = Robolectric.buildActivity(RssActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ListView channelList(RssActivity activity) {
        return findList((ViewGroup) activity.findViewById(R.id.main_content));
    }

    static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView)
                return (ListView) child;
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null)
                return findList((ViewGroup) child);
        }
        return null;
    }
}
