/*
 * Builds the prompts the RSS views show to the user. One is a network-error dialog whose positive
 * button opens the system wireless settings. Another is a toast summarising the last update count.
 * The last is a dialog whose positive button downloads the browser package. Each method shows its
 * UI at once on the given Context, and the cancel buttons only dismiss.
 */
package com.mx.talrolor.rss;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.mx.talrolor.mxrss.R;
import com.mx.component.SimpleDownloader;
import com.mx.braretro.MxBrowserProperties;

public class RssDialog {
	public static void checkNetworkDialog(final Context con) {
		AlertDialog tip = new AlertDialog.Builder(con)
				.setIcon(R.drawable.download_state_failed).setTitle(
						con.getText(R.string.alert)).setMessage(
						con.getString(R.string.network_error)).setPositiveButton(
						con.getText(R.string.wg_rss_set_network),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Targets the settings screen by an explicit component; the catch
								// keeps a device without that activity from crashing the click
								// handler.
								Intent intent = new Intent(
										Intent.ACTION_MAIN);
								ComponentName componentName = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(componentName);
								try {
									con.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(con.getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		tip.show();
	}
	
	public static void showUpdateToast(Context con){
		StringBuilder sb = new StringBuilder();
		// Example: a count of 3 shows the finished text followed by "(3)", while zero or less
		// shows the plain data-updated message.
		int count = RssUpdateTask.getUpdateCount();
		if (count > 0) {
			sb.append(con.getString(R.string.wg_rss_update_finished));
			sb.append("(");
			sb.append(count);
			sb.append(")");
		} else {
			sb.append(con.getString(R.string.wg_rss_data_updated));
		}
		Toast.makeText(con, sb, Toast.LENGTH_SHORT).show();
	}
	
	public static void downloadBrowserDialog(final Context con){
        AlertDialog dialog = new AlertDialog.Builder(con)
        .setIcon(R.drawable.download_icon)
        .setTitle(con.getText(R.string.browser_name))
        .setMessage(con.getString(R.string.download_browser_tip))
        .setPositiveButton(con.getText(R.string.ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
 
                String url = "";
                // Picks the download link by locale language code: any code containing "zh" gets
                // the first link, every other code gets the second.
                if(MxBrowserProperties.getInstance().getLanguageCode().contains("zh")){
                    url = "https://mobile.downloads.example/download/android/browser_zh.apk";
                }else{
                    url = "https://dl.downloads.example/mobile/Browser_for_Android.apk";
                }

                // The package is saved under MX_DATA_DIR, and toNotify is handed to the downloader
                // together with the title, icon and running-state text.
                SimpleDownloader downloader = new SimpleDownloader(con, MxBrowserProperties.MX_DATA_DIR);
                Intent toNotify = new Intent("com.mx.browser.DOWNLOAD.COMPLETE");
                downloader.startDownload(url, con.getResources().getString(R.string.browser_name),
                		con.getResources().getDrawable(R.drawable.download_icon),
                		con.getResources().getString(R.string.download_running), toNotify);
            }
        })
        .setNegativeButton(con.getText(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
 
            }
        }).create();
        dialog.show();
	}
}
