/*
 * startDownload posts an ongoing notification, then fetches on a new thread through HttpUtils,
 * removes the notification and, if the file was saved, broadcasts through BroadcastDispatcher.
 */
package com.mx.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.mx.braretro.BroadcastDispatcher;
import com.mx.talrolor.rss.utils.HttpUtils;

import java.io.File;

/**
 * Downloads one file into a folder on a worker thread, with a notification while it runs. Once
 * the file is saved its path goes as extra "filename" on the intent to notify, which is
 * broadcast.
 */
public class SimpleDownloader {
	private Context mContext;
	private String mDir;

	public SimpleDownloader(Context context, String dir) {
		mContext = context;
		mDir = dir;
	}

	public void startDownload(final String url, String title, Drawable icon, String runningText,
			final Intent toNotify) {
		final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The url's hash is the notification id, so a second download of the same url reuses that
		// notification rather than adding another.
		final int id = url.hashCode();
		nm.notify(id, new Notification.Builder(mContext).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title).setContentText(runningText).setOngoing(true).build());
		final File file = new File(mDir, Uri.parse(url).getLastPathSegment());
		new Thread() {
			@Override
			public void run() {
				boolean saved = HttpUtils.downloadFile(url, file.getAbsolutePath());
				// The notification is removed whether or not the file was saved; only success
				// broadcasts.
				nm.cancel(id);
				if (saved) {
					// The extra is put on the caller's own intent.
					toNotify.putExtra("filename", file.getAbsolutePath());
					BroadcastDispatcher.getInstance().sendBroadcast(toNotify);
				}
			}
		}.start();
	}
}
