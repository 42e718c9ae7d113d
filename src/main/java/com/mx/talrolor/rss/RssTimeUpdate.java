/*
 * Singleton that runs RssUpdateTask.updateRss in response to broadcasts routed by
 * BroadcastDispatcher. setupRssTimeUpdate registers for the wifi and mobile connection actions and
 * for the class's own check action. It then asks the dispatcher to fire that check action
 * repeatedly, starting from the current elapsed time and repeating every two hours.
 */
package com.mx.talrolor.rss;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.mx.braretro.BroadcastDispatcher;

public class RssTimeUpdate implements BroadcastDispatcher.BroadcastListener {
	private static RssTimeUpdate sRssTimeUpdate = null;
	
	RssTimeUpdate() {
		
	}

	public static RssTimeUpdate getInstance() {
		if (sRssTimeUpdate == null) {
			sRssTimeUpdate = new RssTimeUpdate();
		}
		return sRssTimeUpdate;
	}

	public void setupRssTimeUpdate(Context context) {
		BroadcastDispatcher.getInstance().registerBroadcastListener("com.mx.browser.CONN_WIFI_ACTIVITY",
				this);
		BroadcastDispatcher.getInstance().registerBroadcastListener("com.mx.browser.CONN_MOBILE_ACTIVITY",
				this);
		BroadcastDispatcher.getInstance().registerBroadcastListener("com.mx.service.CHECK_RSS_UPDATE",
				this);
		setupTaskSchedule();
	}

	private void setupTaskSchedule() {
        long firstTime = SystemClock.elapsedRealtime();
        // Example: two hours is 2 × 3,600,000 = 7,200,000 ms between checks.
        long updateInterval = AlarmManager.INTERVAL_HOUR * 2;
        BroadcastDispatcher.getInstance().setRepeatAlarmNotify("com.mx.service.CHECK_RSS_UPDATE", firstTime, updateInterval);
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
               // A new connection and the timer both lead to the same update call; any other
               // action is ignored.
               if(action.equals("com.mx.browser.CONN_WIFI_ACTIVITY") || action.equals("com.mx.browser.CONN_MOBILE_ACTIVITY")){
                    RssUpdateTask.updateRss(context);
               }else if(action.equals("com.mx.service.CHECK_RSS_UPDATE")){
                   RssUpdateTask.updateRss(context);
               }
    }
}
