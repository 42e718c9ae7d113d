/*
 * Launches RssActivity and checks the first screen: three channel rows in order, an RSS header and
 * four labelled buttons, then prints them.
 */
package com.mx.talrolor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.talrolor.mxrss.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and prints what the person sees; the README's start
 * command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchShowsChannelListWithHeaderAndButtons() {
        RssActivity activity = TestApp.launch();

        ListView list = TestApp.channelList(activity);
        List<String> rows = new ArrayList<String>();
        // getChildCount counts the rows the list has laid out, so this reads the titles as they
        // appear on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.wg_mgr_list_title)).getText().toString());
        }
        assertEquals(List.of("World News", "Technology", "Sports"), rows);

        // The header is taken to be the first child of top_content.
        TextView header = (TextView) ((ViewGroup) activity.findViewById(R.id.top_content)).getChildAt(0);
        assertEquals("RSS", header.getText().toString());

        List<String> buttons = new ArrayList<String>();
        for (int id : new int[] { R.id.rss_mgr_return, R.id.rss_mgr_fresh, R.id.wg_rss_add_feed, R.id.wg_rss_settings }) {
            Button b = (Button) activity.findViewById(id);
            // Each button must be shown, not merely present in the layout.
            assertTrue(b.isShown());
            buttons.add(b.getText().toString());
        }
        assertEquals(List.of("Return", "Update", "Add feed", "Settings"), buttons);

        System.out.println("== MxRss ==\n" + header.getText() + "\n" + String.join("\n", rows) + "\n" + buttons);
    }
}
