/*
 * Passes widget update requests to RssUpdateService and builds the widget's RemoteViews. onUpdate
 * queues the given ids and starts the service, and onDisabled cancels the service's alarm and
 * stops it. The service's worker calls updateAppWidget with one item. With data it fills the date,
 * title and description and sets a click target; with null it shows connecting text.
 */
package com.mx.talrolor.rss;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.mx.talrolor.mxrss.R;
import com.mx.utils.DateUtil;

public class RssWidget extends AppWidgetProvider{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// The ids are queued before the service starts, so its worker finds them waiting.
		RssUpdateService.updateAppWidgetIds(appWidgetIds);
		context.startService(new Intent(context, RssUpdateService.class));
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The alarm is cancelled before stopping, so it cannot restart the service afterwards.
		RssUpdateService.cancelAlarm();
		context.stopService(new Intent(context, RssUpdateService.class));
	}

	public static RemoteViews updateAppWidget(Context context, RssDataStructure.RssWidgetItemData item) {
		
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.wg_rss);

    	if(item != null){ 	
    		   		
    		Long pubDate = item.pubDate;
    		String url = item.url;

    		// A pubDate of 0 marks an undated item, so the date field is blanked.
    		if(pubDate==0){
    			updateViews.setTextViewText(R.id.wg_rss_date, "");
    		}else{
    			updateViews.setTextViewText(R.id.wg_rss_date, DateUtil.formatDate(context, pubDate));
    		}

            
	        if(item.title != null && !item.title.equals("")){
		        	String title = item.title.replace("\\s*", "").trim();
		        	updateViews.setTextViewText(R.id.wg_olny_rss_title, title);		        	
	        }
	        if(item.description != null && !item.description.equals("")){
		        	// fromHtml turns the description's markup into plain text before display.
		        	String description = Html.fromHtml(item.description).toString().replace("\\s*", "").trim();
		        	updateViews.setTextViewText(R.id.wg_olny_rss_description, description);	 
	        }        
	        Intent itemIntent = new Intent();
			ComponentName componentName = new ComponentName("com.mx.browser",
					"com.mx.browser.MxBrowserActivity");
			itemIntent.setComponent(componentName);
			itemIntent.setAction("com.mx.browser.OPEN_URL");
			
			// Urls that do not contain the fixed feed prefix get the extra "mode" set to "wap".
			if (!url.contains("http://feeds.example/")) {
				itemIntent.putExtra("mode", "wap");
			}
			itemIntent.putExtra("newtab", true);
			itemIntent.putExtra("url", url);
			// FLAG_UPDATE_CURRENT with request code 0 makes each render replace the extras of the
			// previous pending intent.
			PendingIntent itemPendingIntent = PendingIntent.getActivity(context, 0, itemIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			// An item id of 0 opens RssActivity instead of the item's url.
			if(item.id != 0){
				updateViews.setOnClickPendingIntent(R.id.wg_olny_rss_title,itemPendingIntent);
				updateViews.setOnClickPendingIntent(R.id.wg_olny_rss_description,itemPendingIntent);
			}else{
				Intent rssMgrInt = new Intent(context, RssActivity.class);
				PendingIntent rssMgrPdInt = PendingIntent.getActivity(context, 0, rssMgrInt,0);
				updateViews.setOnClickPendingIntent(R.id.wg_olny_rss_title,rssMgrPdInt);
				updateViews.setOnClickPendingIntent(R.id.wg_olny_rss_description,rssMgrPdInt);
			}
    	}else{
    		// A null item shows the connecting and progress tip text with a blank date.
    		updateViews.setTextViewText(R.id.wg_olny_rss_title, context.getString(R.string.wg_rss_connecting));
    		updateViews.setTextViewText(R.id.wg_olny_rss_description, context.getString(R.string.wg_rss_progress_dialog_tip));
    		updateViews.setTextViewText(R.id.wg_rss_date, "");
        }

		return updateViews;
    }
    
}
