/*
 * Refreshes RSS home-screen widgets on a background thread and then reschedules itself. Widget ids
 * wait in a static queue guarded by one shared lock. The provider fills that queue, and so does
 * onStart, which asks AppWidgetManager for every id of the provider when the update action
 * arrives. onStart then starts a single worker thread unless one is already running. The worker
 * drains the queue, builds each view from channel data and pushes it to its widget, and finally
 * sets an RTC_WAKEUP alarm that restarts this service with the same action.
 */
package com.mx.talrolor.rss;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.mx.talrolor.rss.utils.AppUtils;
import com.mx.braretro.MxBrowserProperties;

import java.util.LinkedList;
import java.util.Queue;

public class RssUpdateService extends Service implements Runnable {
	/**
	 * Pending widget ids, shared between the caller's thread and the worker thread; every read and
	 * write goes through mLock.
	 */
	private static Queue<Integer> mAppWidgetIds = new LinkedList<Integer>();
	/**
	 * True while a worker is alive. onStart sets it and hasMoreUpdates clears it, both under
	 * mLock, so at most one worker runs at a time.
	 */
	private static boolean mThreadRunning = false;
	private static Object mLock = new Object();

	/**
	 * Parsed as milliseconds in run, so the next alarm fires 6000 ms (6 seconds) after a worker
	 * finishes.
	 */
	private static final String UPDATE_TIMER = "6000";
	/**
	 * Static, so the static cancelAlarm can reach the alarm set by the last run.
	 */
	private static AlarmManager mAlarm;
	private static PendingIntent mPending;
	
	private RssWidgetUpdate mRssWgUpdate;
	
	private static Bitmap bm = null;
	
	public RssUpdateService()
	{
		mRssWgUpdate = new RssWidgetUpdate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public static void updateAppWidgetIds(int[] appWidgetIds) {
		synchronized (mLock) {
			for (int id : appWidgetIds) {
				mAppWidgetIds.add(id);
			}
		}
	}

	public int getNextWidgetId() {
		synchronized (mLock) {
			// Gives 0 instead of null on an empty queue. peek and poll sit under the same lock, so
			// no other thread can empty the queue between them.
			return mAppWidgetIds.peek() == null ? 0 : mAppWidgetIds.poll();
		}
	}
	
	public static void cancelAlarm() {
		if (mAlarm != null && mPending != null) {
			mAlarm.cancel(mPending);
		}
	}
	
	private boolean hasMoreUpdates() {
		boolean flag;

		synchronized (mLock) {
			flag = (!mAppWidgetIds.isEmpty());

			// The flag is cleared under the same lock that guards the queue. An id enqueued after
			// this point meets a false flag in the next onStart, which starts a fresh worker
			// instead of relying on one that is exiting.
			if(!flag){
				mThreadRunning = false;	//reset the running flag
			}
		}
		return flag;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// The alarm's action re-reads every id of this provider, so all widgets are refreshed even
		// if the provider sent none.
		if (intent != null && "com.mx.rsswidget.RSS_WIDGET_UPDATE".equals(intent.getAction())) {
			AppWidgetManager widget = AppWidgetManager.getInstance(this);
			updateAppWidgetIds(widget.getAppWidgetIds(new ComponentName(this, RssWidget.class)));
		}
		
		synchronized (mLock) {
			// start a new thread to update the widget if no one is running
			if (!mThreadRunning) {
				mThreadRunning = true;
				new Thread(this).start();
			}
		}
	}
	
	@Override
	public void run() {

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		RemoteViews view;
		
		// For a language code containing "zh", the first queued id is taken before the loop (0 if
		// the queue is empty). It is rendered once after the network check and once more
		// regardless of network.
		if (MxBrowserProperties.getInstance().getLanguageCode().contains("zh")) {
			int appWidgetId = getNextWidgetId();
			if (AppUtils.isNetworkAvailable(this))
			{
				try {
					view = RssWidget.updateAppWidget(this,mRssWgUpdate.loadChannelData(this));
					if(view != null){
						appWidgetManager.updateAppWidget(appWidgetId, view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try {
				view = RssWidget.updateAppWidget(this,mRssWgUpdate.loadChannelData(this));
				if(view != null){
					appWidgetManager.updateAppWidget(appWidgetId, view);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// When this returns false it has already cleared mThreadRunning, so leaving the loop
			// releases the worker's claim.
			while (hasMoreUpdates()) {	
				appWidgetId = getNextWidgetId();
				try {
					view = RssWidget.updateAppWidget(this,mRssWgUpdate.loadChannelData(this));
					if(view != null){
						appWidgetManager.updateAppWidget(appWidgetId, view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			while (hasMoreUpdates()) {
				int appWidgetId = getNextWidgetId();
				try {
					view = RssWidget.updateAppWidget(this,mRssWgUpdate.loadChannelData(this));
					if(view != null){
						appWidgetManager.updateAppWidget(appWidgetId, view);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// The explicit class makes the alarm restart this service, and the action makes onStart
		// re-enqueue every widget id.
		Intent updateIntent = new Intent("com.mx.rsswidget.RSS_WIDGET_UPDATE");
		
		updateIntent.setClass(this, RssUpdateService.class);
		mPending = PendingIntent.getService(this, 0, updateIntent, 0);	
		Time time = new Time();
		// Example: if now is T ms, the alarm time is T + 6000. toMillis(true) converts it back
		// while ignoring daylight saving.
		time.set(System.currentTimeMillis() + Long.parseLong(UPDATE_TIMER));
		long cutime = time.toMillis(true);
		mAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		mAlarm.set(AlarmManager.RTC_WAKEUP, cutime, mPending);		
		
	}
}
