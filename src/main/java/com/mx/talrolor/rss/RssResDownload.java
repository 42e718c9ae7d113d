/*
 * Starts a download of url to savePath through ResourceDownloadTask, giving it a RES_DOWNLOAD
 * intent whose resource extra names what is being fetched.
 */
package com.mx.talrolor.rss;

import android.content.Intent;

import com.mx.talrolor.rss.tasks.ResourceDownloadTask;

public class RssResDownload {
	public static void asyncDownloadResource(String res, String url,
			String savePath) {
		Intent toNotify = new Intent("com.mx.browser.RES_DOWNLOAD");
		toNotify.putExtra("resource", res);
		ResourceDownloadTask downloadTask = new ResourceDownloadTask(toNotify,
				url, savePath);
		downloadTask.startDownload();
	}
}
