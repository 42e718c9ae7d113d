/*
 * A shared manager keeps queued and running tasks in a list guarded by the list's own lock and
 * hands each task to a cached thread pool. A task enters the list before it is queued and leaves
 * it when its work ends, so findTask and the duplicate check see it for its whole life.
 * setupTaskManager must run before any task is started by id.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

import com.mx.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs MxAsyncTaskRequests on worker threads. Tasks started by id are made by the TaskBuilder
 * given at setup.
 */
public class MxTaskManager {
	private static final String LOG_TAG = "MxTaskManager";
	private static MxTaskManager sInstance = null;

	private Context mContext;
	private TaskBuilder mBuilder;
	private final ArrayList<MxAsyncTaskRequest> mTasks = new ArrayList<MxAsyncTaskRequest>();
	/**
	 * A cached pool starts a thread whenever none is idle, so tasks of different ids run side by
	 * side.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static MxTaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new MxTaskManager();
		}
		return sInstance;
	}

	public void setupTaskManager(Context context, TaskBuilder builder) {
		mContext = context;
		mBuilder = builder;
	}

	public void executeTask(int taskId) {
		executeTask(null, taskId);
	}

	public void executeTask(Handler handler, int taskId) {
		// A null from the builder starts nothing.
		MxAsyncTaskRequest task = mBuilder.createTask(mContext, handler, taskId);
		if (task != null)
			executeTask(task);
	}

	public void executeTask(final MxAsyncTaskRequest task) {
		synchronized (mTasks) {
			// Check and add happen under one lock, so two callers with the same id can't both pass
			// the check.
			if (task.mIgnoreIfExist && findTask(task.mTaskId) != null) {
				Log.i(LOG_TAG, "task " + task.mTaskId + " exists, dropped");
				return;
			}
			mTasks.add(task);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				task.notifyState(0);
				try {
					task.doTaskInBackground();
				} finally {
					synchronized (mTasks) {
						mTasks.remove(task);
					}
					task.notifyState(1);
				}
			}
		});
	}

	/**
	 * A queued or running task of that id, else null.
	 */
	public MxAsyncTaskRequest findTask(int taskId) {
		synchronized (mTasks) {
			for (MxAsyncTaskRequest task : mTasks) {
				if (task.mTaskId == taskId)
					return task;
			}
		}
		return null;
	}
}
