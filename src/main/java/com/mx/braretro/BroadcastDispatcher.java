/*
 * One shared dispatcher keeps a map from action to listeners and a single receiver that serves all
 * of them. setup must run first, since every other method goes through the application context it
 * stores. A listener registered for an action gets every broadcast of it, whether it was sent
 * through sendBroadcast here, by the system, or by a repeating alarm set here. Connectivity
 * changes arrive at a second receiver, which rebroadcasts them as the Wi-Fi or mobile action so
 * they reach listeners by the same path.
 */
package com.mx.braretro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands broadcasts to in-process listeners by action, on the main thread: the app's own
 * broadcasts and the system's (alarms, downloads) alike. It also turns the platform's
 * connectivity change into com.mx.browser.CONN_WIFI_ACTIVITY or CONN_MOBILE_ACTIVITY.
 */
public class BroadcastDispatcher {
	public interface BroadcastListener {
		void onReceiveAction(Context context, Intent intent);
	}

	private static BroadcastDispatcher sInstance = null;
	private Context mContext;
	/**
	 * Action to its listeners in registration order; a list, once made, stays in the map even
	 * after unRegisterListener empties it.
	 */
	private final HashMap<String, ArrayList<BroadcastListener>> mListeners = new HashMap<String, ArrayList<BroadcastListener>>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<BroadcastListener> listeners = mListeners.get(intent.getAction());
			if (listeners != null) {
				// Iterates over a copy, so a listener may register or unregister during its own
				// callback without disturbing this loop.
				for (BroadcastListener l : new ArrayList<BroadcastListener>(listeners)) {
					l.onReceiveAction(context, intent);
				}
			}
		}
	};

	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A change to no network, or to one that is still connecting, sends nothing.
			if (info == null || !info.isConnected())
				return;
			// Other network types send nothing either; the rebroadcast reaches listeners through
			// mReceiver like any other action.
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				sendBroadcast(new Intent("com.mx.browser.CONN_WIFI_ACTIVITY"));
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				sendBroadcast(new Intent("com.mx.browser.CONN_MOBILE_ACTIVITY"));
		}
	};

	public static BroadcastDispatcher getInstance() {
		if (sInstance == null) {
			sInstance = new BroadcastDispatcher();
		}
		return sInstance;
	}

	/**
	 * Binds the dispatcher to the application's context; listeners of an earlier setup are
	 * dropped.
	 */
	public void setup(Context context) {
		// The application context outlives any activity, so receivers registered on it stay in
		// place across screens.
		mContext = context.getApplicationContext();
		mListeners.clear();
		mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void registerBroadcastListener(String action, BroadcastListener listener) {
		ArrayList<BroadcastListener> listeners = mListeners.get(action);
		// Only an action's first listener registers the receiver for it; later ones just join the
		// list. Because emptied lists remain, an action whose listeners all left keeps its
		// registration and is not registered again.
		if (listeners == null) {
			listeners = new ArrayList<BroadcastListener>();
			mListeners.put(action, listeners);
			mContext.registerReceiver(mReceiver, new IntentFilter(action));
		}
		// A listener already in the list is not added twice, so it is called once per broadcast.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterListener(BroadcastListener listener) {
		// Removes the listener from every action it was on; the receiver registrations stay.
		for (ArrayList<BroadcastListener> listeners : mListeners.values()) {
			listeners.remove(listener);
		}
	}

	public void sendBroadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	/**
	 * A repeating alarm on the elapsed-realtime clock that broadcasts the action.
	 */
	public void setRepeatAlarmNotify(String action, long firstTime, long interval) {
		AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and no flags: the same action always yields a matching PendingIntent, so
		// a second call for it replaces the earlier alarm rather than adding one.
		PendingIntent pending = PendingIntent.getBroadcast(mContext, 0, new Intent(action), 0);
		// firstTime is on the elapsed-realtime clock (milliseconds since boot), and this alarm
		// type does not wake the device; e.g. firstTime = now + 2 h with interval = 2 h fires
		// every two hours from then.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, interval, pending);
	}
}
