/*
 * Shows the subscribed RSS channels from the channel table and carries out the actions on them:
 * refresh all, add a feed by url, open settings, per-channel context-menu actions, and opening a
 * channel's item list. The constructor registers for skin and resource broadcasts, builds the list
 * view, seeds the table from a bundled XML resource on first run, and binds a cursor adapter that
 * queries unread and total counts for each row. Update tasks report back through mHander, which
 * shows or cancels the shared progress dialog and, after a feed added here, renames or removes the
 * newest channel row. mCursor is shared by the adapter and the handlers that change rows, which
 * requery it afterwards; destory closes it and unregisters the broadcast listener.
 */
package com.mx.talrolor.rss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.settings.RssPreferencesPage;
import com.mx.talrolor.rss.tasks.MxTaskDefine;
import com.mx.talrolor.rss.utils.AppUtils;
import com.mx.talrolor.rss.utils.XmlHandlerBase;
import com.mx.talrolor.rss.utils.XmlParser;
import com.mx.braretro.BroadcastDispatcher;
import com.mx.braretro.CommandHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxContextMenu;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxMenuItem;
import com.mx.braretro.MxMenuItemImpl;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.SkinResource;
import com.mx.zenvatro.DbWrapper;
import com.mx.utils.Log;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

public class RssChannelListView extends MxClientView implements CommandHandler,BroadcastDispatcher.BroadcastListener
{
    private static final String LOGTAG = RssChannelListView.class.getSimpleName();
    
    /**
     * What code of the refresh message that onActive posts to mHander; handling it requeries the
     * adapter cursor so counts changed elsewhere are redrawn.
     */
    private static final int MSG_FRESH = 100;
    private MxListView mListView;
    private Cursor mCursor = null;
    /**
     * Static, so one listener serves every instance and stays set after this view is gone. It is
     * told when a channel is added to or cancelled from the widget, and when a channel is deleted.
     * It may be null, and each use checks for that.
     */
    private static RssActivity.RssWidgetListener mRssWgtListener;
    private MxActivity mActivity;
    /**
     * Set only when a feed added through addRssDialog actually started its update. The finishing
     * RSS_UPDATE message then checks whether that feed produced items, and clears the flag.
     */
    private boolean mAddRssFeed = false;
    /**
     * Filled by MyRssHandler during first-run seeding only. It stays null until
     * checkRssChannelData creates it just before parsing.
     */
    private ArrayList<RssList> mRssList;
    
    private View mTopHeader;
    private View mBottomPanel;
    
    /**
     * Constant state of the skin's row background. Each bound row gets its own drawable from
     * newDrawable, so rows never share one drawable's state. It is refreshed by loadRssChannel and
     * changeSkin.
     */
    private Drawable.ConstantState mItemViewBgCache;
    
    /**
     * Created with the no-argument constructor, so it runs on the thread that built this view. It
     * gets the refresh message and the RSS_UPDATE messages of the update tasks: arg1 0 shows the
     * progress dialog and arg1 1 handles completion.
     */
    Handler mHander = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_FRESH:
                {
                    // Drops any queued copies, so several refresh requests in a row collapse into
                    // one requery.
                    mHander.removeMessages(MSG_FRESH);
                    
                    if (mCursor != null)
                    {
                        mCursor.requery();
                    }
                    Cursor c = null;
                    try
                    {
                        c = DbWrapper.getAllChannel(mActivity.getContentResolver()); 
                        if (c != null)
                        {
                            c.close();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                case MxTaskDefine.RSS_UPDATE:
                    switch (msg.arg1)
                    {
                        case 0:
                            RssActivity.showProgressDialog(mActivity);
                            break;
                        case 1:
                            // The progress dialog is a static field on RssActivity and may already
                            // be gone, so the cancel is guarded and any failure is only logged.
                            if (RssActivity.mProgressDialog != null && RssActivity.mProgressDialog.isShowing())
                            {
                                try
                                {
                                    RssActivity.mProgressDialog.cancel();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            
                            // Only a feed added through addRssDialog takes this branch. A positive
                            // update count means the url gave items; zero means it did not, so the
                            // user is warned and the placeholder row is deleted.
                            if (mAddRssFeed)
                            {
                                mAddRssFeed = false;
                                if (RssUpdateTask.getUpdateCount() > 0)
                                {
                                    String title = RssUpdateTask.getChannelTitle().toString().trim();
                                    if (title != null && title.length() > 0)
                                    {
                                        // The row with the largest id is taken to be the one just
                                        // added, so its placeholder title, the unknown-date
                                        // string, is replaced by the feed's own title.
                                        DbWrapper.updateRSSChannelTitle(mActivity.getContentResolver(),DbWrapper.getMaxIdFromChannel(mActivity.getContentResolver()),title);
                                    }
                                }
                                else
                                {
                                    Toast.makeText(mActivity, mActivity.getString(R.string.wg_rss_add_new_feed_validate_faile), Toast.LENGTH_LONG).show();
                                    // Removes the row that addRssDialog inserted, found again as
                                    // the largest id.
                                    DbWrapper.delChannelById(mActivity.getContentResolver(),DbWrapper.getMaxIdFromChannel(mActivity.getContentResolver()));
                                    
                                    // Setting this flag makes the check below skip the update
                                    // toast, so a failed add shows only the warning.
                                    RssUpdateTask.setValidateAddRSS(true);
                                }
                            }
                            
                            if (mCursor != null)
                            {
                                mCursor.requery();
                            }
                            if (!RssUpdateTask.getValidateAddRSS())
                            {
                    
                                RssDialog.showUpdateToast(mActivity);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters: the list view must exist before loadRssChannel sets its adapter, and seeding
     * runs first so that the first cursor already holds the default channels.
     */
    public RssChannelListView(MxActivity activity)
    {
        super(activity);
        mActivity = activity;
        
        BroadcastDispatcher.getInstance().registerBroadcastListener("skin_broadcast", this);
        BroadcastDispatcher.getInstance().registerBroadcastListener("com.mx.browser.RES_DOWNLOAD", this);
        
        setupListView();
        checkRssChannelData();
        loadRssChannel();
    }

    /**
     * Seeds the default channels only when no channel of kind 1 exists and the "installed"
     * preference is unset. Seeded rows are inserted with kind 1, while feeds added by hand use 2.
     * The flag is written only after at least one row was inserted, so an empty or unreadable
     * resource leaves it unset and seeding is tried again on the next call. Any error is logged
     * and leaves whatever rows were already inserted. This also runs when the "rss" resource
     * broadcast arrives.
     */
    private void checkRssChannelData()
    {
        int recRssCount = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        try
        {  
            recRssCount = DbWrapper.queryRssChannelCount(mActivity.getContentResolver(), 1);
            boolean hasInstalled = prefs.getBoolean("installed", false);
            if (recRssCount == 0 && !hasInstalled)
            {
                mRssList = new ArrayList<RssList>();
                initRssData();
                if (mRssList.size() > 0)
                {
                    for (RssList rss : mRssList)
                    {
                        Log.i(LOGTAG, "rss = " + rss);
                        DbWrapper.insertRssChannel(mActivity.getContentResolver(), rss.title, rss.url, 1);
                    }
                    // commit writes synchronously, so the flag is stored before loadRssChannel
                    // queries the table.
                    prefs.edit().putBoolean("installed", true).commit();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } 
    }
    
    /**
     * Parses the raw rss resource with MyRssHandler, which appends to mRssList, so mRssList must
     * be created before this call. A parse error is only logged and keeps the items added before
     * it.
     */
    private void initRssData()
    {
        XmlParser parser = new XmlParser(new MyRssHandler());
        try
        {
            parser.parse(getContext().getResources().openRawResource(R.raw.rss));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The list view fills this view. A long press opens the context menu that
     * MxListViewContextMenuListener builds for the pressed row.
     */
    private void setupListView()
    {
        mListView = new MxListView(getContext());
        mListView.setMxContextMenuListener(new MxListViewContextMenuListener());
        mListView.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                mListView.showContextMenu();
                return true;
            }
        });

        addView(mListView);
    }
    /**
     * Runs each time this view becomes active. The header and bottom bar are inflated anew,
     * skinned, set into the activity, and their buttons are wired to handleCommand: 4098 return,
     * 4097 refresh, 4105 add feed, 4106 settings. changeSkin uses both panels, so it must come
     * after they are inflated. The final message requeries the list.
     */
    public void onActive()
    {
        RssActivity.CURRENT_VIEW = "channel_list";
        mTopHeader = View.inflate(mActivity, R.layout.wg_rss_manager_head, null); 
        mBottomPanel = View.inflate(mActivity, R.layout.wg_rss_mgr_view_bottom, null);
        changeSkin();
        mActivity.setTopContentView(mTopHeader);
        mActivity.setBottomContentView(mBottomPanel);
        MxActivity.bindClickEvent(R.id.rss_mgr_return, mBottomPanel.findViewById(R.id.rss_mgr_return), 4098, this);
        MxActivity.bindClickEvent(R.id.rss_mgr_fresh, mBottomPanel.findViewById(R.id.rss_mgr_fresh), 4097, this);
        MxActivity.bindClickEvent(R.id.wg_rss_add_feed, mBottomPanel.findViewById(R.id.wg_rss_add_feed), 4105, this);
        MxActivity.bindClickEvent(R.id.wg_rss_settings, mBottomPanel.findViewById(R.id.wg_rss_settings), 4106, this);
        
        mHander.sendEmptyMessage(MSG_FRESH);
    }
    
    public void afterActive()
    {
        RssActivity.CURRENT_VIEW = "channel_list";
    }
    
    /**
     * Returns false for every command, including ids it does not handle.
     */
    public boolean handleCommand(int commandid, View view)
    {
        switch (commandid)
        {
            case 4097:
            {
                // Logs an analytics event before the action.
                MobclickAgent.onEvent(mActivity, "RssFresh");
                
                Cursor c = null;
                try
                {
                    c = DbWrapper.getAllChannel(mActivity.getContentResolver());
                    // A full refresh starts only when at least one channel exists and no
                    // RSS_UPDATE task is running. A running task shows the "updating" toast
                    // instead, and a missing network opens the network dialog. The task started
                    // here is CHECK_RSS_UPDATE, and it posts to mHander.
                    if (c.getCount() > 0)
                    {
                        MxAsyncTaskRequest task = MxTaskManager.getInstance().findTask(MxTaskDefine.RSS_UPDATE);
                        if (task != null)
                        {
                            Toast.makeText(mActivity, mActivity.getString(R.string.wg_rss_task_updating), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (!AppUtils.isNetworkAvailable(mActivity))
                            {
                                RssDialog.checkNetworkDialog(mActivity);
                            }
                            else
                            {
                              MxTaskManager.getInstance().executeTask(mHander, MxTaskDefine.CHECK_RSS_UPDATE);
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(mActivity, mActivity.getString(R.string.wg_rss_no_feed), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The query cursor is closed on every path, including after an exception.
                    if (c != null)
                    {
                        c.close();
                    }
                }
                break;
            }
            case 4098:
                MobclickAgent.onEvent(mActivity, "RssReturn");
                // Finishes the whole activity, not only this view.
                mActivity.finish();
                break;
            case 4105:
                MobclickAgent.onEvent(mActivity, "AddRssFeedBtn");
                addRssDialog();   
                break;
            case 4106:
                MobclickAgent.onEvent(mActivity, "RssSettingBtn");
                mActivity.startActivity(new Intent(mActivity,RssPreferencesPage.class));
                break;
        }
        return false;
    }
    
    public static void setRssWidgetListener(RssActivity.RssWidgetListener listener)
    {
        mRssWgtListener = listener;
    }
    
    /**
     * Closes the adapter cursor and unregisters this view from both broadcasts it registered for
     * in the constructor.
     */
    @Override
    public void destory()
    {
        if (mCursor != null)
        {
            mCursor.close();
        }
        BroadcastDispatcher.getInstance().unRegisterListener(this);
    }
    
    /**
     * The add button starts disabled, and the text watcher enables it only while the field is not
     * empty. On add, the url must pass the prefix check; a url that is already subscribed is
     * ignored without a message. Otherwise a kind 2 row is inserted with the unknown-date string
     * as its placeholder title, and an update of that row is started. The handler later renames or
     * removes the row.
     */
    private void addRssDialog()
    {
        final LinearLayout editView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.wg_rss_add_rss_feed_view, null);
        final TextView url = (TextView) editView.findViewById(R.id.rss_feed_url);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setIcon(R.drawable.rss_icon).setTitle(R.string.wg_rss_add_new_feed_title).setView(editView).setPositiveButton(R.string.wg_rss_add_new_feed_add,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Hide the input method
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null)
                                {
                                    imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
                                }
                                String urlText = url.getText().toString();
                                String urlPrefix="^(http|https|Http|Https).*";
                                boolean validatePrefix = Pattern.matches(urlPrefix,urlText) ? true : false;
                                if(validatePrefix)
                                {
                                    boolean subscribed = DbWrapper.channelIsSubscribed(mActivity.getContentResolver(), urlText);
                                    if (!subscribed)
                                    {
                                        DbWrapper.insertRssChannel(mActivity.getContentResolver(), mActivity.getText(R.string.wg_rss_date_unknown).toString(), urlText, 2);
                                        // The newly inserted row is taken to be the one with the
                                        // largest id. It is used only when the id is not -1.
                                        int id = DbWrapper.getMaxIdFromChannel(mActivity.getContentResolver());
                                        if(id != -1)
                                        {
                                            // mAddRssFeed is set only when the task really
                                            // started, so the handler's title check runs only for
                                            // this add. If no update started, the placeholder row
                                            // stays in the table.
                                            if (update(id))
                                            {
                                                mAddRssFeed = true;
                                            }
                                            if (mCursor != null)
                                            {
                                                mCursor.requery();
                                            }
                                            // Moves the list toward its end, using the channel
                                            // count as the position.
                                            mListView.setSelectionFromTop(DbWrapper.getChannelCount(mActivity.getContentResolver()), 0);
                                        }
                                    }
                                }else
                                {
                                    Toast.makeText(mActivity.getBaseContext(), mActivity.getString(R.string.wg_rss_add_new_feed_validate_faile), Toast.LENGTH_SHORT).show();
                                }
                            }
        }).setNegativeButton(R.string.cancel, null).show();
        // getButton returns the dialog's button only after show() has created it, so this must
        // come after show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        url.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(url.getText().length() > 0);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
               
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });
    }
    
    /**
     * Starts a single-channel update and tells whether it started. Nothing starts without a network
     * or while another update task exists. A missing row or an empty url also does nothing; query
     * errors are logged and the cursor is always closed.
     */
    private boolean update(int id)
    {
        if (!AppUtils.isNetworkAvailable(mActivity))
        {           
            RssDialog.checkNetworkDialog(mActivity);
        }else
        {
            MxAsyncTaskRequest task = MxTaskManager.getInstance().findTask(MxTaskDefine.RSS_UPDATE);
            if (task != null)
            {
                Toast.makeText(mActivity, mActivity.getString(R.string.wg_rss_task_updating), Toast.LENGTH_SHORT).show();
            }else
            {
                Cursor c = null;
                try
                {
                    c = DbWrapper.getChannelById(mActivity.getContentResolver(), id);
                    // An empty result skips the update and the method returns false.
                    if (c.moveToFirst()) {
                        String url = c.getString(c.getColumnIndex("url"));
                        if (url != null && url.length() > 0) {
                            MxTaskManager.getInstance().executeTask(
                                    new RssUpdateTask(mActivity, mHander, MxTaskDefine.RSS_UPDATE, url, id));
                            // Returning from inside the try still runs the finally, so the cursor
                            // is closed on this path as well.
                            return true;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (c != null)
                    {
                       c.close();
                    }
                }
               
            }
        }
        return false;
    }
    
    /**
     * Builds the context menu for the long-pressed channel and carries out the chosen entry.
     * contextMenuInfo.id is the adapter's row id, which for a CursorAdapter is the channel's _id
     * column.
     */
    private class MxListViewContextMenuListener implements MxContextMenu.MxContextMenuListener
    {
        /**
         * Each action changes the channel table and then requeries mCursor, so the row is redrawn.
         * Widget changes are also passed to the static listener when one is set.
         */
        public void onMxMenuItemClick(MxMenuItem item, ContextMenu.ContextMenuInfo menuInfo)
        {
            AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
            switch (item.getCommandId())
            {      
                case 4100:
                {
                    Toast.makeText(getContext(), mActivity.getString(R.string.wg_rss_added_to_widget), Toast.LENGTH_SHORT).show();
                    DbWrapper.addToRssWidget(mActivity.getContentResolver(), contextMenuInfo.id);
                    mCursor.requery();
                    if (mRssWgtListener != null)
                    {
                        mRssWgtListener.onAddToWidget((int)contextMenuInfo.id);
                    }
                    break;
                }
                case 4103:
                {
                    DbWrapper.cancelWidgetShow(mActivity.getContentResolver(), contextMenuInfo.id);
                    mCursor.requery();
                    if (mRssWgtListener != null)
                    {
                        mRssWgtListener.onCancelFromWidget((int)contextMenuInfo.id);
                    }
                    Toast.makeText(getContext(), mActivity.getString(R.string.wg_rss_cancel_to_widget), Toast.LENGTH_SHORT).show();
                    break;
                }
               
                case 4104: 
                {
                    // The result is not needed here; a missing network or a running task already
                    // shows its own dialog or toast.
                    update((int) contextMenuInfo.id);
                    break;
                }
                case 4101:
                {
                    DbWrapper.markAllReadByChannelId(mActivity.getContentResolver(), contextMenuInfo.id);
                    mCursor.requery();
                    Toast.makeText(getContext(), mActivity.getString(R.string.wg_rss_mgr_marker_all_had_read_tip), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 4102:
                {
                    // The widget listener is told to cancel the channel whether or not it was on
                    // the widget.
                    DbWrapper.delChannelById(mActivity.getContentResolver(), contextMenuInfo.id);
                    
                    mCursor.requery();
                    if (mRssWgtListener != null)
                    {
                        mRssWgtListener.onCancelFromWidget((int)contextMenuInfo.id);
                    }
                    Toast.makeText(getContext(),mActivity.getString(R.string.wg_rss_mgr_delete_success), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        /**
         * Update and Delete are always offered. Mark all read is added only when unread > 0, and,
         * for a channel not on the widget, also only when count > 0. A channel on the widget is
         * offered to be taken off it; one not on it, to be added once it has items. Each row is
         * {icon, command id, title}, while initlize takes title, icon, command id.
         */
        public boolean onCreateMxContextMenu(MxContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
            boolean isAddWidgetFlag = DbWrapper.isAddToWidget(mActivity.getContentResolver(), 
                                                               contextMenuInfo.id);
            
            // Both counts are queried on every long press, so the menu follows the current data.
            int unRead = DbWrapper.getChannelItemUnreadByChannelId(mActivity.getContentResolver(),(int)contextMenuInfo.id);
            int count = DbWrapper.getChannelItemCountByChannelId(mActivity.getContentResolver(),(int)contextMenuInfo.id);
            
            int[][] menuIds = null;            
            if (!isAddWidgetFlag)
            {
                
                if (count > 0)
                {
                    if(unRead == 0){
                        menuIds = new int[][]{ 
                                { R.drawable.c_menu_redownload, 4104, R.string.wg_rss_update }, 
                                { R.drawable.c_menu_add_widget, 4100, R.string.wg_rss_add_to_widget },
                                { R.drawable.c_menu_delete, 4102, R.string.wg_rss_mgr_delete } };
                    }else{
                        menuIds = new int[][]{ 
                                { R.drawable.c_menu_redownload, 4104, R.string.wg_rss_update }, 
                                { R.drawable.c_menu_add_widget, 4100, R.string.wg_rss_add_to_widget },
                                { R.drawable.rss_wg_marker_had_read, 4101, R.string.wg_rss_mgr_marker_all_had_read },
                                { R.drawable.c_menu_delete, 4102, R.string.wg_rss_mgr_delete } };
                    }
                }else{
                    menuIds = new int[][]{ 
                            { R.drawable.c_menu_redownload, 4104, R.string.wg_rss_update }, 
                            { R.drawable.c_menu_delete, 4102, R.string.wg_rss_mgr_delete } };
                }
            }else
            {
                if(unRead == 0){
                    menuIds = new int[][]{ 
                            { R.drawable.c_menu_redownload, 4104, R.string.wg_rss_update }, 
                            { R.drawable.c_menu_cancel_widget, 4103, R.string.wg_rss_cancel_to_widget },
                            { R.drawable.c_menu_delete, 4102, R.string.wg_rss_mgr_delete } };
                }else{
                    menuIds = new int[][]{ 
                            { R.drawable.c_menu_redownload, 4104, R.string.wg_rss_update }, 
                            { R.drawable.c_menu_cancel_widget, 4103, R.string.wg_rss_cancel_to_widget },
                            { R.drawable.rss_wg_marker_had_read, 4101, R.string.wg_rss_mgr_marker_all_had_read },
                            { R.drawable.c_menu_delete, 4102, R.string.wg_rss_mgr_delete } };
                }
            }
            if (menuIds != null)
            {
                for (int i = 0; i < menuIds.length; i++)
                {
                    // For the first row this passes R.string.wg_rss_update,
                    // R.drawable.c_menu_redownload and 4104.
                    menu.add( 
                            ((MxMenuItemImpl)menu.createMenuItemImpl()).initlize( 
                                    menuIds[i][2], menuIds[i][0], menuIds[i][1]));
                }
            }
            return true;
        }           
    }
    
    /**
     * Replaces the adapter cursor with a fresh query of all channels, closing the old cursor
     * first. It then installs a new adapter and click listener. It runs from the constructor and
     * again when the "rss" resource broadcast arrives.
     */
    private void loadRssChannel()
    {
        mItemViewBgCache = SkinResource.getInstance().getDrawable(R.drawable.rss_list_bg).getConstantState();
        if (mCursor != null)
        {
            mCursor.close();
        }
        mCursor = DbWrapper.getAllChannel(mActivity.getContentResolver());
         
        CursorAdapter cAdapter = new CursorAdapter(mActivity, mCursor)
        {
            @Override
            public void bindView(View view, Context context, Cursor cursor)
            {
                // A new drawable from the cached state for each bind, so every row has its own
                // background.
                view.setBackgroundDrawable(mItemViewBgCache.newDrawable());
                ImageView icon = (ImageView)view.findViewById(R.id.wg_mgr_list_item_favicon);
                ImageView addToWidget = (ImageView) view.findViewById(R.id.wg_mgr_add_to_wg);
                ImageView rss_new = (ImageView) view.findViewById(R.id.wg_new);
                TextView title = (TextView) view.findViewById(R.id.wg_mgr_list_title);
                title.setText(cursor.getString(cursor.getColumnIndex("title")));
                TextView unReadcount = (TextView) view.findViewById(R.id.wg_mgr_list_count);
                
                int channel_id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Two count queries run each time a row is bound, not once per load.
                int unRead = DbWrapper.getChannelItemUnreadByChannelId(mActivity.getContentResolver(),channel_id);
                int count = DbWrapper.getChannelItemCountByChannelId(mActivity.getContentResolver(),channel_id);
                
                
                // The "new" icon shows whenever the channel has any items, read or not.
                if(count > 0)
                {
                    icon.setBackgroundResource(R.drawable.list_rss_icon_new);
                }
                else
                {
                    icon.setBackgroundResource(R.drawable.list_rss_icon);
                }
                // The "new" badge needs both unread items and a positive update count from
                // RssChannelUpdate. For example, 3 unread with an update count of 0 shows "3"
                // without the badge. With no unread items the count text is empty and the badge is
                // hidden.
                if (unRead > 0)
                { 
                    int updCount = RssChannelUpdate.getChannelUpdCount(channel_id);
                    if (updCount > 0)
                    {
                        rss_new.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rss_new.setVisibility(View.GONE);
                    }
                    unReadcount.setText("" + unRead);
                }
                else
                {
                    unReadcount.setText("");
                    rss_new.setVisibility(View.GONE);
                }
                // An add_widget value of 1 marks a channel shown on the widget; any other value
                // hides the marker.
                if(cursor.getInt(cursor.getColumnIndex("add_widget")) == 1)
                {
                    addToWidget.setVisibility(View.VISIBLE);
                }
                else
                {
                    addToWidget.setVisibility(View.GONE);
                }
            }
            
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent)
            {
                return LayoutInflater.from(mActivity).inflate(R.layout.wg_rss_mgr_list_item, null);
            }
        };
        mListView.setAdapter(cAdapter);


        // A click stores the channel id on RssActivity first, then activates a new item list view
        // for it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MobclickAgent.onEvent(mActivity, "RssChannelClick");
                RssActivity.setChannelId((int) id);
                RssChannelItemListView channelItem = new RssChannelItemListView(mActivity);
                mActivity.activeClientView(channelItem);
            }
        });
    }

    /**
     * A skin broadcast only restyles the view. A resource broadcast whose trimmed "resource" extra
     * is "rss" runs the seeding check again and reloads the list. Other resource keys are ignored.
     */
    public void onReceiveAction(Context context, Intent intent)
    {
        String resourceKey = intent.getStringExtra("resource");
        if (intent.getAction().equals("skin_broadcast"))
        {
            changeSkin();   
        }else
        if(resourceKey !=null && resourceKey.trim().equals("rss"))
        {
            checkRssChannelData();
            loadRssChannel();
        }
       
    }
    
    /**
     * Reloads the skin drawables. mTopHeader and mBottomPanel are created in onActive, which calls
     * this after inflating them. Rows pick up the new background the next time they are bound.
     */
    private void changeSkin() {
        mItemViewBgCache = SkinResource.getInstance().getDrawable(R.drawable.rss_list_bg).getConstantState();
        mTopHeader.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.title_bg));
        mBottomPanel.setBackgroundDrawable(SkinResource.getInstance().getDrawable(R.drawable.tb_bg));
    }
    
    /**
     * Builds one RssList for each item element from its title and url attributes, read with an
     * empty namespace. The item is appended to mRssList at its end tag. The start tag must be
     * exactly "item"; other elements are ignored.
     */
    class MyRssHandler extends XmlHandlerBase
    {
        /**
         * The item being built, kept from an element's start event to its end event.
         */
        RssList rss = null;

        protected MyRssHandler()
        {
        }
        
        public void doParse(XmlPullParser xmlpull, int eventCode)
        {
            if (eventCode == XmlPullParser.START_TAG)
            {
                if (xmlpull.getName().equals("item"))
                {
                    rss = new RssList();
                    rss.title = xmlpull.getAttributeValue("", "title");
                    rss.url = xmlpull.getAttributeValue("", "url");
                }

            }
            else if (eventCode == XmlPullParser.END_TAG)
            {
                if (xmlpull.getName().equalsIgnoreCase("item"))
                {
                    mRssList.add(rss);
                }
            }

        }
    }

}
