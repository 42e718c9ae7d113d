/*
 * Handles two broadcasts. On browser start it runs an RSS update at most once an hour. It first
 * stamps the time in the default SharedPreferences, then seeds the channel table from the bundled
 * rss XML on first use, and then starts RssUpdateTask. On the RSS news broadcast it turns the
 * rss_news extra into an analytics event. mContext and mRssList are set during each call and read
 * by the helper methods and the parse handler.
 */
package com.mx.talrolor.rss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mobclick.android.MobclickAgent;
import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.utils.XmlHandlerBase;
import com.mx.talrolor.rss.utils.XmlParser;
import com.mx.zenvatro.DbWrapper;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RssReceiver extends BroadcastReceiver {
	private Context mContext;
	private ArrayList<RssList> mRssList;
	
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		if (action != null && action.equalsIgnoreCase("com.mx.browser.BROWSER_START")) {
		  boolean flag = checkUpdate();
          if(flag){
              SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
              // The time is saved before the update starts, so even a failed update waits a full
              // hour before the next attempt.
              p.edit().putLong("rss_update_time", System.currentTimeMillis()).commit();
	          checkRssChannelData();
	          RssUpdateTask.updateRss(context);
          }
		} else if (action != null && action.equalsIgnoreCase("com.mx.talrolor.rss.RSS_NEWS_START")) {
            // A missing or unknown key logs no event.
            String key = intent.getStringExtra("rss_news");
            if(key != null && key.equalsIgnoreCase("rss_news_start")){
                MobclickAgent.onEvent(context, "RssNewsClick");
            }else if(key != null && key.equalsIgnoreCase("rss_news_click")){
                MobclickAgent.onEvent(context, "RssNewsItemClick");
            }else if(key != null && key.equalsIgnoreCase("rss_news_btn")){
                MobclickAgent.onEvent(context, "RssNewsLoginRssChannelBtn");
            }
         }
	}
	
	private boolean checkUpdate(){
        boolean flag = false;
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(mContext);
        long old = p.getLong("rss_update_time", 0);
        long now = System.currentTimeMillis();
        // Example: a saved 10:00 with now at 10:59 gives false, and one millisecond past 11:00
        // gives true. A missing key reads as 0, so the first check passes.
        if(now - old > 3600*1000){
            flag = true;
        }
        return flag;
	}
	
    private void checkRssChannelData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		try {
			// Counts channels with the flag value 1, the same value passed when the seeded rows
			// are inserted.
			int recRssCount = DbWrapper.queryRssChannelCount(mContext.getContentResolver(), 1);
			boolean hasInstalled = prefs.getBoolean("installed", false);
			// Seeds only when no such channel exists and seeding has not run before. The installed
			// flag is written only after at least one parsed row, so an empty or failed parse lets
			// a later broadcast try again.
			if(recRssCount == 0 && !hasInstalled){
				mRssList = new ArrayList<RssList>();
				initRssData();
				if(mRssList.size() > 0){
					for(RssList rss : mRssList){
						DbWrapper.insertRssChannel( mContext.getContentResolver(), rss.title, rss.url, 1);
					}
					
					prefs.edit().putBoolean("installed", true).commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initRssData(){
		XmlParser xmlp = new XmlParser(new MyRssHandler());
		try {
			xmlp.parse(mContext.getResources().openRawResource(R.raw.rss));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	class MyRssHandler extends XmlHandlerBase {
		/**
		 * Item being built; its title and url come from attributes in the empty namespace on each
		 * item start tag, and it is added to mRssList at the matching end tag.
		 */
		RssList rss = null;
		protected MyRssHandler() {}
		@Override
		public void doParse(XmlPullParser xmlpull, int eventType) {
			if (eventType == XmlPullParser.START_TAG) {
				String label = xmlpull.getName();
				if (label.equals("item")) {
					rss = new RssList();
					
					rss.title = xmlpull.getAttributeValue("","title");
					rss.url = xmlpull.getAttributeValue("","url");
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if (xmlpull.getName().equalsIgnoreCase("item")) {
					mRssList.add(rss);
				}
			}
		}
	}
}
