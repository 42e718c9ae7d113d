/*
 * A null result makes MxTaskManager start nothing for that id.
 */
package com.mx.braretro;

import android.content.Context;
import android.os.Handler;

/**
 * Makes the task for a task id; MxTaskManager asks it when a task is started by id.
 */
public interface TaskBuilder {
	MxAsyncTaskRequest createTask(Context ctx, Handler handler, int taskid);
}
