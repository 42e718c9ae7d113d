/*
 * Lists the stored items of one RSS channel, reading rows through DbWrapper and refreshing them
 * with an RssUpdateTask. The constructor takes the channel id from RssActivity and loads the
 * channel's url and title. It then builds the list and either binds the stored items or starts an
 * update when none exist. The task reports through mHander: arg1 0 shows RssActivity's shared
 * progress dialog, and arg1 1 rebinds the cursor and dismisses the dialog. onActive installs a
 * header and a bottom bar whose buttons send 4099 (back) and 4097 (refresh) to handleCommand, and
 * tapping an item hands its url to a browser activity and marks it read.
 */
package com.mx.talrolor.rss;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.tasks.MxTaskDefine;
import com.mx.talrolor.rss.utils.AppUtils;
import com.mx.braretro.BroadcastDispatcher;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxBrowserProperties;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.SkinResource;
import com.mx.zenvatro.DbWrapper;
import com.mx.zenvatro.MxRssProvider;
import com.mx.utils.DateUtil;

import java.io.File;

/**
 * 频道Item列表
 */
public class RssChannelItemListView extends MxClientView implements CommandHandler,
        BroadcastDispatcher.BroadcastListener {

    private MxActivity mActivity;
    private MxListView mListView;
    /**
     * Copied from RssActivity at construction; -1 makes initData skip the channel lookup.
     */
    private int mChannel_Id = -1;
    /**
     * Feed url passed to RssUpdateTask; stays empty if no channel row matches.
     */
    private String mUrl = "";
    private String mTitle = "";
    private CursorAdapter mAdapter = null;
    /**
     * Cursor owned by this view: loadChannelItem closes the previous one before replacing it, and
     * destory closes the last one.
     */
    private Cursor mCursor = null;
    private static boolean mFlag = false;
    private View mTopHeader;
    private View mBottomPanel;
    /**
     * Constant state of the skinned row background, so that each bound row gets its own Drawable
     * from newDrawable rather than sharing one instance.
     */
    private Drawable.ConstantState mItemViewBgCache;
    private TextView mChannelTitle;

    public RssChannelItemListView(MxActivity activity) {
        super(activity);
        // Both listeners are removed again in destory.
        BroadcastDispatcher.getInstance().registerBroadcastListener("skin_broadcast", this);
        BroadcastDispatcher.getInstance().registerBroadcastListener("com.mx.browser.DOWNLOAD.COMPLETE", this);
        mActivity = activity;
        mChannel_Id = RssActivity.getChannelId();
        setupListView();
        // Must run before loadData, because update passes mUrl to the task.
        initData(mChannel_Id);
        loadData();
    }

    /**
     * 有数据则加载，无数据则更新
     */
    private void loadData() {
        // Stored items are shown at once; with none, update decides between fetching and the
        // network dialog.
        int count = DbWrapper.getChannelItemCountByChannelId(mActivity.getContentResolver(), mChannel_Id);
        if (count > 0) {
            loadChannelItem();
        }
        else {
            update();
        }

    }

    /**
     * 通知异步任务进行更新
     */
    private void update() {
        // Offline: stored items are shown if there are any, otherwise the user is asked to check
        // the network, and no task is started.
        if (!AppUtils.isNetworkAvailable(mActivity)) {
            Cursor c = null;
            try {
                c = DbWrapper.getChannelItemByChannelId(mActivity.getContentResolver(), mChannel_Id);
                if (c.getCount() > 0) {
                    loadChannelItem();
                }
                else {
                    RssDialog.checkNetworkDialog(mActivity);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }

        }
        else {
            // Binds the current rows first so the list is filled while the task runs.
            loadChannelItem();
            MxAsyncTaskRequest task = MxTaskManager.getInstance().findTask(MxTaskDefine.RSS_UPDATE);
            // Only one RSS_UPDATE task runs at a time; if findTask returns one, the user gets a
            // toast instead of a second task.
            if (null != task) {
                Toast.makeText(mActivity, mActivity.getString(R.string.wg_rss_task_updating), Toast.LENGTH_SHORT).show();
            }
            else {
                MxTaskManager.getInstance().executeTask(
                        new RssUpdateTask(mActivity, mHander, MxTaskDefine.RSS_UPDATE, this.mUrl,
                                mChannel_Id));
            }
        }
    }

    /**
     * 根据id获取频道数据
     * @param id
     */
    private void initData(int id) {
        // Sets the channel's update count to 0 each time it is opened, even when id is -1.
        RssChannelUpdate.setChannelUpdCount(id, 0);
        if (id != -1) {
            Cursor c = null;
            try {
                c = DbWrapper.getChannelById(mActivity.getContentResolver(), id);
                // When no row matches, mUrl and mTitle keep their empty defaults.
                if (c.moveToFirst()) {
                    this.mUrl = c.getString(c.getColumnIndex("url"));
                    this.mTitle = c.getString(c.getColumnIndex("title"));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (c != null) {
                    c.close();
                }
            }

        }
    }

    /**
     * 初始化ListView
     */
    private void setupListView() {

        mListView = new MxListView(getContext());

        mListView.setMxContextMenuListener(new MxListViewContextMenuListener());
        // A long press opens the context menu, but its listener adds no items and returns false.
        mListView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mListView.showContextMenu();
                return true;
            }
        });
        addView(mListView);
    }

    /**
     * 将频道下的Item显示在列表上
     */
    private void loadChannelItem() {
        if (mCursor != null) {
            mCursor.close();
        }
        // Left open because the adapter reads from it and afterActive requeries it.
        mCursor = DbWrapper.getChannelItemByChannelId(mActivity.getContentResolver(), mChannel_Id);
        if (mCursor.getCount() > 0) {
            mFlag = true;
        }
        // Read here because bindView needs it and changeSkin has not yet run when the constructor
        // gets here.
        mItemViewBgCache = SkinResource.getInstance().getDrawable(R.drawable.list_cache_bg).getConstantState();
        mAdapter = new CursorAdapter(mActivity, mCursor) {

            @Override
            public void bindView(View view, Context context, Cursor cursor) {

                view.setBackgroundDrawable(mItemViewBgCache.newDrawable());
                int readState = cursor.getInt(cursor.getColumnIndex("read"));
                ImageView img = (ImageView) view.findViewById(R.id.wg_rss_channel_item_read_tip);
                // A read value of 0 shows the unread marker; any other value shows the read
                // marker.
                if (readState == 0) {
                    img.setBackgroundResource(R.drawable.list_rss_unread);
                }
                else {
                    img.setBackgroundResource(R.drawable.list_rss_read);

                }

                TextView listTitle = (TextView) view.findViewById(R.id.wg_mgr_list_title);
                TextView listDescription = (TextView) view.findViewById(R.id.wg_mgr_list_description);
                String title = cursor.getString(cursor.getColumnIndex("title"));

                if (title != null && !title.equals("")) {

                    // For Chinese language codes all whitespace is removed, so "a\nb" becomes
                    // "ab"; otherwise each whitespace character becomes a space, giving "a b".
                    if (MxBrowserProperties.getInstance().getLanguageCode().contains("zh")) {
                        title = title.replaceAll("\\s*", "");
                        title = title.trim();
                    }
                    else {
                        title = title.replaceAll("\\s", " ");
                        title = title.trim();
                    }
                }
                else {
                    title = "";
                }
                String description = cursor.getString(cursor.getColumnIndex("description"));
                if (description != null && !description.equals("")) {
                    if (MxBrowserProperties.getInstance().getLanguageCode().contains("zh")) {
                        // Descriptions hold HTML, so tags are stripped by fromHtml before the same
                        // whitespace rule is applied.
                        description = Html.fromHtml(description).toString();
                        description = description.replaceAll("\\s*", "");
                        description = description.trim();
                    }
                    else {
                        description = Html.fromHtml(description).toString();
                        description = description.replaceAll("\\s", " ");
                        description = description.trim();
                    }
                }
                else {
                    description = "";
                }

                TextView date = (TextView) view.findViewById(R.id.wg_mgr_channel_item_date);
                long pubDate = cursor.getLong(cursor.getColumnIndex("pub_Date"));

                // A pub_Date of 0 is treated as no date and leaves the field blank.
                if (pubDate == 0) {
                    date.setText("");
                }
                else {
                    date.setText(DateUtil.formatDate(mActivity, pubDate));
                }
                listTitle.setText(title);
                listDescription.setText(description);
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(mActivity).inflate(R.layout.wg_rss_mgr_channel_item, null);
            }

        };
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (AppUtils.checkMxBrowserInstall(mActivity)) {
                    MobclickAgent.onEvent(mActivity, "RssItemClick");
                    // The click position is used directly as the cursor index, which holds because
                    // the list has no header views.
                    mCursor.moveToPosition(position);
                    String url = mCursor.getString(mCursor.getColumnIndex("url"));
                    // Remembered so that RssActivity.setupUI can rebuild this channel and scroll
                    // position when the activity's UI is set up again.
                    RssDataStructure.RssData.position = position;
                    RssDataStructure.RssData.channel_id = mChannel_Id;
                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName("com.mx.browser", "com.mx.browser.MxBrowserActivity");
                    intent.setComponent(componentName);
                    intent.setAction("com.mx.browser.OPEN_URL");
                    // Urls containing this host are opened without the "mode" extra; all others
                    // get "wap".
                    if (!url.contains("http://haha.mx/")) {
                        intent.putExtra("mode", "wap");
                    }
                    intent.putExtra("newtab", true);
                    intent.putExtra("url", url);
                    intent.putExtra("appid", "com.mx.rssreader");
                    mActivity.startActivity(intent);
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("read", 1);

                        // id is the adapter row id, which CursorAdapter takes from the _id column;
                        // afterActive's requery then shows the read marker.
                        mActivity.getContentResolver().update(MxRssProvider.DB.RssChannelItemColumns.CONTENT_URI, cv,
                                "_id" + " = '" + id + "'", null);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    if (!AppUtils.isNetworkAvailable(mActivity)) {
                        RssDialog.checkNetworkDialog(mActivity);
                    }
                    else {
                        RssDialog.downloadBrowserDialog(mActivity);
                    }
                }
            }

        });

        // Restores the remembered row, placed 2 pixels below the top of the list.
        if (RssActivity.getPosition() != -1) {
            mListView.setItemsCanFocus(true);
            mListView.setSelectionFromTop(RssActivity.getPosition(), 2);
        }

    }

    private class MxListViewContextMenuListener implements MxContextMenu.MxContextMenuListener {

        @Override
        public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            return false;
        }

        @Override
        public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo) {
        }

    }

    /**
     * Receives progress from RssUpdateTask on the UI thread.
     */
    Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MxTaskDefine.RSS_UPDATE:

                    // arg1 0 means the update started and 1 means it finished; other values are
                    // ignored.
                    if (msg.arg1 == 0) {
                        RssActivity.showProgressDialog(mActivity);
                    }
                    else if (msg.arg1 == 1) {
                        loadChannelItem();
                        // The dialog may be null, or already closed by the user since it is
                        // cancelable.
                        if (RssActivity.mProgressDialog != null && RssActivity.mProgressDialog.isShowing()) {
                            RssActivity.mProgressDialog.cancel();
                        }
                        RssDialog.showUpdateToast(mActivity);
                    }
                    break;
            }
        }
    };

    @Override
    public void destory() {
        // Closes the adapter's cursor and unregisters both broadcast listeners.
        if (mCursor != null) {
            mCursor.close();
        }
        BroadcastDispatcher.getInstance().unRegisterListener(this);
    }

    @Override
    public void onActive() {
        // Makes RssActivity send back presses as 4099 and rebuild this view in setupUI.
        RssActivity.CURRENT_VIEW = "channel_list_item";

        mTopHeader = View.inflate(mActivity, R.layout.wg_rss_channel_item_view_top, null);
        mBottomPanel = View.inflate(mActivity, R.layout.wg_rss_mgr_channel_item_bottom, null);

        mChannelTitle = (TextView) mTopHeader.findViewById(R.id.rss_channel_title);
        // Header shows the manager title, an em dash, then the channel title.
        mChannelTitle.setText(getContext().getText(R.string.wg_rss_mgr_title) + "\u2014" + mTitle);
        // Must follow the inflates, since it sets the header's and bottom panel's backgrounds.
        changeSkin();
        mActivity.setTopContentView(mTopHeader);
        mActivity.setBottomContentView(mBottomPanel);
        MxActivity.bindClickEvent(R.id.channel_item_return, mBottomPanel.findViewById(R.id.channel_item_return),
                4099, this);
        MxActivity.bindClickEvent(R.id.channel_item_fresh, mBottomPanel.findViewById(R.id.channel_item_fresh),
                4097, this);
    }

    @Override
    public void afterActive() {
        // mAdapter stays null only when nothing was bound (offline with no stored items);
        // otherwise requery picks up read flags changed by item clicks.
        if (mAdapter != null) {
            mCursor.requery();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleCommand(int commandid, View view) {
        switch (commandid) {
            case 4099:
                // Steps back through client view history if possible, otherwise replaces this view
                // with the channel list.
                if (canGoBack()) {
                    goBack();
                }
                else {
                    mActivity.activeClientView(new RssChannelListView(mActivity));
                }
                break;
            case 4097:
                // Refresh: offline shows the network dialog; otherwise update shows the stored
                // rows and starts a task.
                if (!AppUtils.isNetworkAvailable(mActivity)) {
                    RssDialog.checkNetworkDialog(mActivity);
                }
                else {
                    update();
                }
                break;
        }
        // Returns false for every command, including the ones handled here.
        return false;

    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        if (intent.getAction().equals("skin_broadcast")) {
            changeSkin();
        }
        else if (intent.getAction().equals("com.mx.browser.DOWNLOAD.COMPLETE")) {

            // Opens the downloaded file named by the "filename" extra as an Android package, in a
            // new task because the receiving context may not be an activity.
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(new File(intent.getStringExtra("filename")));
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        }
    }

    /**
     * Rows bound after this call use the new background, while already bound rows keep the old one
     * until they are rebound.
     */
    private void changeSkin() {
        mItemViewBgCache = SkinResource.getInstance().getDrawable(R.drawable.list_cache_bg).getConstantState();

        mTopHeader.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.title_bg));
        mBottomPanel.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tb_bg));
    }
}
