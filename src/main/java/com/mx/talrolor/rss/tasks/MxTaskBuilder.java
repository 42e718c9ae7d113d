/*
 * Maps a task id to a new MxAsyncTaskRequest. Only CHECK_RSS_UPDATE is handled: it loads the
 * channel data into a fresh list and wraps it in an RssUpdateTask created with the RSS_UPDATE id;
 * any other id is logged and yields null.
 */
package com.mx.talrolor.rss.tasks;

import android.content.Context;
import android.os.Handler;

import com.mx.talrolor.rss.RssDataStructure;
import com.mx.talrolor.rss.RssUpdateTask;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.TaskBuilder;
import com.mx.utils.Log;

import java.util.ArrayList;

public final class MxTaskBuilder implements TaskBuilder {
	private static final String LOG_TAG = "MxTaskBuilder";
	@Override
	public MxAsyncTaskRequest createTask(Context ctx, Handler handler,
			int taskid) {
		MxAsyncTaskRequest task = null;
		
		switch(taskid)
		{
		case MxTaskDefine.CHECK_RSS_UPDATE:
			{
				Log.i("Test", "MxTaskDefine.CHECK_RSS_UPDATE");
				ArrayList<RssDataStructure.RssChannelData> dataSrc = new ArrayList<RssDataStructure.RssChannelData>();
				// Runs on the calling thread, so the list is filled before the task is built.
				RssUpdateTask.loadRssChannelData(ctx, dataSrc);
				task = new RssUpdateTask(ctx, handler, MxTaskDefine.RSS_UPDATE, dataSrc);
			}
			break;	
		default:
			{
				Log.e(LOG_TAG, "Unknown task Id");
			}
			break;
		}
		
		return task;
	}	
}
