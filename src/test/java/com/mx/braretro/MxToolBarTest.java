/*
 * Puts a toolbar with one image button into the activity's bottom content. It then checks that the
 * button is shown with its icon and that a click hands command 4097 to the button's handler.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.RssActivity;
import com.mx.talrolor.rss.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxToolBarTest {
    @Test
    public void addedImageButtonShowsAndSendsItsCommand() {
        RssActivity activity = TestApp.launch();
        MxToolBar bar = new MxToolBar(activity);
        // A one-element array lets the anonymous handler record the id, because the locals it
        // captures must be effectively final.
        final int[] sent = { 0 };
        bar.finishUpdate();
        bar.addImageButton(4097, R.drawable.list_rss_icon, R.drawable.tb_bg, new CommandHandler() {
            @Override
            public boolean handleCommand(int commandid, View view) {
                sent[0] = commandid;
                return true;
            }
        });
        activity.setBottomContentView(bar);
        TestApp.idle();

        ImageButton button = (ImageButton) bar.getChildAt(0);
        assertTrue(bar.itemHasChange());
        assertTrue(button.isShown());
        assertTrue(button.getDrawable() != null);
        button.performClick();
        assertEquals(4097, sent[0]);
    }
}
