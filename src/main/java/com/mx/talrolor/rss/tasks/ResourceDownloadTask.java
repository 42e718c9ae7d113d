/*
 * Downloads one URL to a local path with HttpUtils.downloadFile inside doTaskInBackground, and
 * startDownload submits the task to MxTaskManager. Built with an Intent, it broadcasts that intent
 * through BroadcastDispatcher after the download call returns; built with a Handler, the Handler
 * goes to the base class and no broadcast is made.
 */
package com.mx.talrolor.rss.tasks;

import android.content.Intent;
import android.os.Handler;

import com.mx.talrolor.rss.utils.HttpUtils;
import com.mx.braretro.BroadcastDispatcher;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxTaskManager;

public class ResourceDownloadTask extends MxAsyncTaskRequest {
	
	private Intent mPendingIntent = null;
	private String mUrl = null;
	private String mSaveAs = null;
	
	public ResourceDownloadTask(Intent pendingIntent, String url, String saveAs) {
		super(MxTaskDefine.RESOURCE_DOWNLOAD_TASK);
		mPendingIntent = pendingIntent;
		mSaveAs = saveAs;
		mUrl = url;
	}
	
	public ResourceDownloadTask(Handler responseHandler, String url, String saveAs) {
		super(responseHandler, MxTaskDefine.RESOURCE_DOWNLOAD_TASK);
		
		mSaveAs = saveAs;
		mUrl = url;
	}


	@Override
	protected void doTaskInBackground() {
		HttpUtils.downloadFile(mUrl, mSaveAs);
		// The download's outcome is not consulted; the intent is sent whenever one was supplied.
		if (mPendingIntent != null) {
			BroadcastDispatcher.getInstance().sendBroadcast(mPendingIntent);
		}
	}
	
	public void startDownload() {
		MxTaskManager.getInstance().executeTask(this);
	}

}
