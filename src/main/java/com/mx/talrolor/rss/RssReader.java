/*
 * Application entry point that sets up the shared services when the process starts. It readies the
 * task manager, browser properties, broadcast dispatcher and skin resources in turn. The periodic
 * RSS update is started last, and RssTimeUpdate registers its listeners with the
 * BroadcastDispatcher set up earlier in this sequence.
 */
package com.mx.talrolor.rss;

import android.app.Application;

import com.mx.talrolor.rss.tasks.MxTaskBuilder;
import com.mx.braretro.BroadcastDispatcher;
import com.mx.braretro.MxBrowserProperties;
import com.mx.braretro.MxTaskManager;
import com.mx.braretro.SkinResource;

public class RssReader extends Application{
	
	@Override
	public void onCreate() {
		//setup Task Manager
		MxTaskManager.getInstance().setupTaskManager(this, new MxTaskBuilder());
		
		//setup mx browser properties
		MxBrowserProperties.getInstance().init(this);
		
		//setup broadcast dispatch
		BroadcastDispatcher.getInstance().setup(this);
		
		//setup skin resource
		SkinResource.getInstance().setupSkinResource(this);

		//RSS update
		RssTimeUpdate.getInstance().setupRssTimeUpdate(this);
	}
}
