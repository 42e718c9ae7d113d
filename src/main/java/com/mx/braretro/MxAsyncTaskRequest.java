/*
 * MxTaskManager calls notifyState and doTaskInBackground on a worker thread, while the handler's
 * own looper delivers the start and end messages.
 */
package com.mx.braretro;

import android.os.Handler;

/**
 * A piece of work that MxTaskManager runs off the main thread. The handler, when there is one,
 * gets a message with what = task id and arg1 = 0 when the task starts, arg1 = 1 when it has
 * ended.
 */
public abstract class MxAsyncTaskRequest {
	final int mTaskId;
	final Handler mHandler;
	/**
	 * When set, the task is dropped while a task of the same id is queued or running.
	 */
	protected boolean mIgnoreIfExist = false;

	public MxAsyncTaskRequest(int taskId) {
		this(null, taskId);
	}

	public MxAsyncTaskRequest(Handler handler, int taskId) {
		mHandler = handler;
		mTaskId = taskId;
	}

	protected abstract void doTaskInBackground();

	/**
	 * Without a handler, the state is dropped.
	 */
	void notifyState(int state) {
		if (mHandler != null)
			mHandler.obtainMessage(mTaskId, state, 0).sendToTarget();
	}
}
