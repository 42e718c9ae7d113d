/*
 * Fetches RSS feeds for one or more channels, parses the XML into items and stores the new ones in
 * the database. doTaskInBackground walks the channel list and calls parse for each url. parse
 * downloads the body through MxHttpClient and fills mRssItemList through parseRSS. An item is
 * inserted if it is newer than the channel's stored maximum date, or if it is undated and its url
 * is not yet stored. Each channel's insert count goes to RssChannelUpdate before its rows are
 * truncated. A nonzero total may raise a notification. Static helpers read channels from the
 * database and decide, from network state and a preference, whether to queue the update task.
 */
package com.mx.talrolor.rss;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.tasks.MxTaskDefine;
import com.mx.talrolor.rss.utils.AppUtils;
import com.mx.talrolor.rss.utils.MxHttpClient;
import com.mx.braretro.MxAsyncTaskRequest;
import com.mx.braretro.MxTaskManager;
import com.mx.zenvatro.DbWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssUpdateTask extends MxAsyncTaskRequest {
	private static String LOG_TAG = "RssUpdateTask";
	private ArrayList<RssDataStructure.RssChannelData> mChannelData;
	/**
	 * Refilled by parseRSS for each url and cleared after each channel's inserts, so items never
	 * carry over to the next channel.
	 */
	private ArrayList<RssDataStructure.RssItem> mRssItemList = new ArrayList<RssDataStructure.RssItem>();
	/**
	 * Static, so it holds the title of whichever feed any instance parsed last.
	 */
	private static String mChannelTitle = "";

	/**
	 * While true, showNotification stays silent; each run resets it to false at its start.
	 */
	private static boolean mValidateAddRSS = false;
	/**
	 * Total inserts across all channels in the latest run, exposed through getUpdateCount.
	 */
	private static int mUpdateCount = 0;
	private Context mContext;
    private static final String RSS_NOTIFICATION = "rss_notification_show_new";
	
	/**
	 * SimpleDateFormat is not thread-safe; both instances are used only inside the synchronized
	 * parseRSS.
	 */
	private SimpleDateFormat mSdfUS = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	private SimpleDateFormat mSdfCN = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public RssUpdateTask(Context con, Handler handler, int taskId, RssDataStructure.RssChannelData channelData) {
		super(handler, taskId);
		mContext = con;
		mChannelData = new ArrayList<RssDataStructure.RssChannelData>();
		mChannelData.add(channelData);
	}
	
	public RssUpdateTask(Context con, Handler handler, int taskId, ArrayList<RssDataStructure.RssChannelData> channelData) {
		super(handler, taskId);
		mContext = con;
		mChannelData = channelData;
		// The caller's list is stored, not copied. Only this constructor sets mIgnoreIfExist; the
		// single-channel ones leave the inherited value.
		mIgnoreIfExist = true;
	}
	
	public RssUpdateTask(Context con, Handler handler, int taskId, String channelUrl, int channelId) {
		this(con, handler, taskId, new RssDataStructure.RssChannelData(channelId, channelUrl));
	}
	
	@Override
	protected synchronized void doTaskInBackground() {
		mUpdateCount = 0;
		mValidateAddRSS = false;
		int size = mChannelData.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				boolean isInsertDb = false;
				int channelId = mChannelData.get(i).channelId;
				String url = mChannelData.get(i).url;
				// Channels with a null or empty url or a non-positive id are skipped.
				if (url != null && url.length() > 0 && channelId > 0) {				
					parse(url);
					if (mRssItemList.size() > 0) {
						// Example: the stored maximum is 1000. An item dated 1500 is inserted and
						// one dated 900 is skipped. One dated 0 is inserted only if its url is not
						// among the channel's stored rows.
						Long maxPubDate = DbWrapper.getMaxPubDateByChannelId(mContext.getContentResolver(), channelId);
						int updCount = 0;
						for (RssDataStructure.RssItem rssItem : mRssItemList) {
							boolean isExist = false;
							if (rssItem.pubDate > maxPubDate || rssItem.pubDate == 0) {
								// items without a date are matched by url instead
								if(rssItem.pubDate == 0){
									isExist = checkItemExist(channelId, rssItem.url);
								}
								if(!isExist){
									DbWrapper.insertToChannelItem(mContext.getContentResolver(), channelId, rssItem.title, rssItem.url, rssItem.pubDate, rssItem.description, 0);
									isInsertDb = true;
									mUpdateCount++;	
									updCount++;
								}
							}							
						}
						if (isInsertDb) {
							// Only channels that received at least one new item are recorded,
							// paired with their own insert count.
							RssChannelUpdate.add(new RssChannelUpdate.RssChannelUpd(channelId, updCount));
							DbWrapper.truncateChannelItem(mContext.getContentResolver(), channelId);
	
						}
						if (mRssItemList.size() > 0) {
							mRssItemList.clear();	//remove after insert
						}
					}
				}
			}
		}
		
		// The preference defaults to false, so no notification appears until it is switched on.
		if (mUpdateCount > 0) {			
			boolean rssNotification = PreferenceManager
					.getDefaultSharedPreferences(mContext).getBoolean(
							RSS_NOTIFICATION, false);
			showNotification(rssNotification);
		}
	}
	
	public static void loadRssChannelData(Context context, ArrayList<RssDataStructure.RssChannelData> channelData) {
		Cursor c = null;
		try {
			c = DbWrapper.getAllChannel(context.getContentResolver());
			// The loop stops at getCount rows or when moveToNext fails. If an exception is thrown,
			// rows read before it stay in the caller's list, and finally always closes the cursor.
			if (c.moveToFirst()) {
				int count = c.getCount();
				for (int i = 0; i < count; i++) {
					int id = c.getInt(c.getColumnIndex("_id"));
					String url = c.getString(c.getColumnIndex("url"));
					RssDataStructure.RssChannelData data = new RssDataStructure.RssChannelData(id, url);
					channelData.add(data);
					if (!c.moveToNext()) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public static int getUpdateCount() {
		return mUpdateCount;
	}
	
	public static void setValidateAddRSS (boolean flag) {
		mValidateAddRSS = flag;
	}
	
	public static boolean getValidateAddRSS () {
		return mValidateAddRSS;
	}
	
	/**
	 * Scans every stored row of the channel comparing urls with equals. Returns false for an empty
	 * cursor or a failed query.
	 */
	private boolean checkItemExist(int id, String cmpUrl) {
		
		Cursor c = null;
		boolean flag = false;
		try {
			c = DbWrapper.getChannelItemByChannelId(mContext.getContentResolver(), id);
			if (c.moveToFirst()) {
				do{
					String url = c.getString(c.getColumnIndex("url"));
					if(cmpUrl.equals(url)){
						flag = true;
						break;
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return flag;
	}
	
	public static String getChannelTitle() {
		return mChannelTitle;
	}
	
	private void showNotification(boolean show) {
		// Example: with 3 new items the title reads the manager title followed by "(3)".
		if (show && !mValidateAddRSS) {	//show notification
			StringBuilder sb = new StringBuilder();
			sb.append(mContext.getString(R.string.wg_rss_mgr_title));
			if (mUpdateCount > 0) {
				sb.append("(");
				sb.append(mUpdateCount);
				sb.append(")");
			}
			NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence message = mContext.getString(R.string.wg_rss_notification);
            
			PendingIntent contentIntent = PendingIntent.getActivity(
					mContext, 0,
					new Intent(mContext,RssActivity.class), 0);

			Notification notif = new Notification.Builder(mContext).setSmallIcon(R.drawable.list_rss_icon_new).setTicker(sb)
					.setContentTitle(sb).setContentText(message).setContentIntent(contentIntent)
					.setVibrate(new long[] {100,250,100,500}).build();
			// The notification id is a fixed resource id, so each run replaces the previous
			// notification instead of adding another.
			manager.notify(R.string.wg_rss_mgr_title, notif);
		}
	}
	
	private static enum RssAutoUpdateType {
		Cancel, Wifi, Auto_Update
	}
	
	/**
	 * Any string other than "wifi" or "auto_update" maps to Cancel.
	 */
	public static RssAutoUpdateType getRssAutoUpdateType(String rssType) {
		if (rssType.equals("wifi")) {
			return RssAutoUpdateType.Wifi;
		} else if (rssType.equals("auto_update")) {
			return RssAutoUpdateType.Auto_Update;
		} else {
			return RssAutoUpdateType.Cancel;
		}
	}
	
	public static void updateRss(Context con) {
		int state = AppUtils.getNetworkState(con);
		
		// Falls back to "wifi" when the preference has never been set.
		RssAutoUpdateType rssType = getRssAutoUpdateType(PreferenceManager.getDefaultSharedPreferences(con)
				.getString("rss_auto_update_settings",  "wifi"));
		if (state == AppUtils.NETWORK_STATE_NOT_CONNECTED) {
			return;
		}

		if (cancelAutoUpdate(rssType)) {
			return;
		}

		// On Wi-Fi the check runs for Wifi or Auto_Update; on mobile only for Auto_Update. Any
		// other network state does nothing. Example: the "wifi" setting on a mobile connection
		// queues no task.
		if (state == AppUtils.NETWORK_STATE_CONNECT_WITH_WIF) {
			if (wifiAutoUpdate(rssType) || autoUpdate(rssType)) {
				MxTaskManager.getInstance().executeTask(MxTaskDefine.CHECK_RSS_UPDATE);
			}
		} else if (state == AppUtils.NETWORK_STATE_CONNECT_WITH_MOBILE) {
			if (autoUpdate(rssType)) {
				MxTaskManager.getInstance().executeTask(MxTaskDefine.CHECK_RSS_UPDATE);
			}
		} else {
			return;
		}
		
	}
	
	private static boolean cancelAutoUpdate(RssAutoUpdateType rssType) {
		if (rssType == RssAutoUpdateType.Cancel) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean wifiAutoUpdate(RssAutoUpdateType rssType) {
		if (rssType == RssAutoUpdateType.Wifi) {
			return true;
		} else {
			return false;
		}
	}
	
	private static boolean autoUpdate(RssAutoUpdateType rssType) {
		if (rssType == RssAutoUpdateType.Auto_Update) {
			return true;
		} else {
			return false;
		}
	}
	
	private void parse(String url) {
		if (url == null || url.equals("")) {
			return;
		}
		readRssByHttpClient(url.trim());
		
	}
	
	private void readRssByHttpClient(String url) {
		try {
			MxHttpClient client = new MxHttpClient();
			// A null body parses nothing. Each exception is caught here, so a failing feed only
			// ends its own parse, but items added before the failure stay in the list and are
			// still stored.
			byte[] b = client.getBody(url);
			if (b != null) {
				parseRSS(new ByteArrayInputStream(b));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {			
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Items are built from the working fields below. Title, url, pubDate and description are reset at
	 * each <item>.
	 */
	private synchronized void parseRSS(InputStream in) throws IOException, XmlPullParserException, ParseException {
		XmlPullParser xmlPull = Xml.newPullParser();

		String title = "";
	    String url = "";
	    Long pubDate = 0l;
	    String description = "";
	    // Becomes true once the first title has been taken as the channel title.
	    boolean flag = false;

	    xmlPull.setInput(in,null);
	    int eventCode = xmlPull.getEventType();
	    	    
	    while (eventCode != XmlPullParser.END_DOCUMENT) {
	    	switch (eventCode) {
	    	
	    	case XmlPullParser.START_DOCUMENT:
	    		// Clearing at document start makes each feed begin with an empty list and a blank
	    		// channel title.
	    		if (mRssItemList.size() > 0) {
	    			mRssItemList.clear();
	    		}
	    		
	    		mChannelTitle = "";
	    		
	    		break;
	    	
	    	case XmlPullParser.START_TAG:
	    		String tag = xmlPull.getName();
	    		
	    		if (tag.equalsIgnoreCase("item")) {
	    			title = "";
	    			url = "";
	    			pubDate = 0l;
	    			description = "";
	    		} else if (tag.equalsIgnoreCase("title")){
	    			// next() moves to the element's text. For an empty element the next event is
	    			// END_TAG, whose getText is null.
	    			xmlPull.next();
	    			title = xmlPull.getText();
	    			// the first title in the feed belongs to the channel
	    			if (!flag) {
	    				flag = true;
	    				mChannelTitle = title;
	    			}
	    		} else if (tag.equalsIgnoreCase("link")){
	    			xmlPull.next();
	    			// An empty link leaves url unchanged, and url was reset to "" when the item
	    			// started.
	    			if (xmlPull.getText() != null && xmlPull.getText().length() > 0) {
	    				url = xmlPull.getText();
	    			}
	    		} else if (tag.equalsIgnoreCase("pubDate")){
	    			xmlPull.next();
	    			String pub_date = xmlPull.getText();
	    			
	    			if (pub_date != null && pub_date.length() > 0) {
	    				boolean isUS = false;
	    				// The suffix picks the format: text ending in GMT, EST, PST, UTC, 0800 or
	    				// 0000 uses the English pattern, and anything else uses the numeric
	    				// pattern. A date that fails to parse becomes 0, which sends the item to
	    				// url matching.
	    				if (pub_date.endsWith("GMT") || pub_date.endsWith("EST") || pub_date.endsWith("0800") || pub_date.endsWith("0000")
	    						|| pub_date.endsWith("PST") || pub_date.endsWith("UTC")) {
	    					isUS = true;
	    				}
	    				
	    				if (isUS) {
	    					try {
	    						pubDate = mSdfUS.parse(pub_date).getTime();	    						
							} catch (ParseException e) {
								pubDate = 0l;
							}
	    				} else {
	    					try {
	    						pubDate = mSdfCN.parse(pub_date).getTime();							
							} catch (Exception e) {
								pubDate = 0l;
								e.printStackTrace();
							}
	    				}
	    			} else {
	    				pubDate = 0l;
	    			}
	    			
	    			
	    		} else if (tag.equalsIgnoreCase("description")){
	    			xmlPull.next();
	    			description = xmlPull.getText();
	    		}
	    		
	    		break;
	    		
	    	case XmlPullParser.END_TAG:
	    		if (xmlPull.getName().equalsIgnoreCase("item")) {
	    			// Items are built only at a closing item tag. Fields read outside an item,
	    			// such as the channel title, are reset when the next item starts.
	    			RssDataStructure.RssItem item = new RssDataStructure.RssItem(title,url,pubDate,description);
	    			mRssItemList.add(item);
	    		}
	    		
	    		break;
	    	}
	    	
	    	eventCode = xmlPull.next();
	    }
	}

}
