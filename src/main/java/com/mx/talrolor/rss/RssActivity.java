/*
 * Hosts the RSS screens and picks which client view to show from the static CURRENT_VIEW string.
 * The back key is turned into commands based on the same string. Static fields hold the selected
 * channel id, the list position and a shared progress dialog, so client views such as
 * RssChannelItemListView read and write them across recreations of the activity. Before building
 * the item list view, setupUI copies the channel id and position out of RssDataStructure.RssData,
 * because that view reads them while it is constructed.
 */
package com.mx.talrolor.rss;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mobclick.android.MobclickAgent;
import com.mx.talrolor.mxrss.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenu;

public class RssActivity extends MxActivity {

    /**
     * Channel whose items are listed; -1 means no channel is selected.
     */
    private static int mChannel_Id = -1;
    /**
     * Name of the active view, which RssChannelItemListView sets to channel_list_item in onActive;
     * setupUI and onKeyDown branch on it.
     */
    public static String CURRENT_VIEW = "channel_list";
    /**
     * Shared spinner, replaced by each showProgressDialog call and cancelled by the item list's
     * handler when an update finishes.
     */
    public static ProgressDialog mProgressDialog = null;
    /**
     * Row to scroll back to in the item list; -1 means no scroll is restored.
     */
    private static int mPosition = -1;

    public interface RssWidgetListener {
        void onAddToWidget(int id);

        void onCancelFromWidget(int id);
    }

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {

        MobclickAgent.onError(this);
    }

    @Override
    protected void setupUI() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under the id R.string.wg_rss_mgr_title whenever the UI is
        // built.
        nm.cancel(R.string.wg_rss_mgr_title);

        MxClientView clientView;
        if (CURRENT_VIEW.equalsIgnoreCase("channel_list")) {
            clientView = new RssChannelListView(RssActivity.this);
        }
        else if (CURRENT_VIEW.equalsIgnoreCase("channel_list_item")) {
            // Copied before construction because RssChannelItemListView reads getChannelId in its
            // constructor and getPosition while setting up its list.
            RssActivity.mChannel_Id = RssDataStructure.RssData.channel_id;
            RssActivity.mPosition = RssDataStructure.RssData.position;
            clientView = new RssChannelItemListView(RssActivity.this);
        }
        else {
            clientView = new RssChannelListView(RssActivity.this);
        }
        activeClientView(clientView);

    }

    public static int getChannelId() {
        return RssActivity.mChannel_Id;
    }

    public static void setChannelId(int id) {
        RssActivity.mChannel_Id = id;

    }

    public static int getPosition() {
        return RssActivity.mPosition;
    }

    /**
     * Each call builds a new dialog and overwrites the field, so only the latest dialog can be
     * cancelled through it.
     */
    public static void showProgressDialog(Context con) {
        mProgressDialog = new ProgressDialog(con);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(con.getString(R.string.wg_rss_progress_dialog_tip));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // For either known view, back becomes a command and super.onKeyDown is not called, so the
        // method returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CURRENT_VIEW != null && CURRENT_VIEW.equals("channel_list_item")) {
                handleCommand(4099, null);
            }
            else if (CURRENT_VIEW != null && CURRENT_VIEW.equals("channel_list")) {
                handleCommand(4098, null);
            }
            else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
