/*
 * Produces one RSS entry per loadChannelData call for display, stepping through each item of every
 * channel id in a statically shared rotation list and moving to the next channel after a channel's
 * last item. Until the ids have been read from DbWrapper.getChannelAddWidgetById, each call also
 * registers the instance with RssChannelListView, so onAddToWidget and onCancelFromWidget keep the
 * list and its position in step. Because all rotation state is static, every instance advances the
 * same sequence. When no channel is listed, or the current channel returns no rows, entries from
 * RssHelpParser are cycled instead, and null is returned when neither yields anything.
 */
package com.mx.talrolor.rss;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mx.braretro.BroadcastDispatcher;
import com.mx.zenvatro.DbWrapper;

import java.util.ArrayList;
import java.util.List;

public class RssWidgetUpdate implements RssActivity.RssWidgetListener, BroadcastDispatcher.BroadcastListener {
	
	/**
	 * Channel ids in rotation order, without duplicates; mUpdateListPos is an index into this
	 * list.
	 */
	private static ArrayList<Integer>	mUpdChannelIdList = new ArrayList<Integer>();
	private static List<RssDataStructure.RssItem>		mHelpList = null;
	private static RssDataStructure.RssWidgetItemData	mRssWgItem = null;
	
	private Context		mContext;
	private static boolean	mIsLoaded = false;
	private static boolean	mIsShowRssHelp = false;
	private static int  	mUpdateListPos = 0;
	/**
	 * One-based number of the next item to show within the current channel.
	 */
	private static int  	mItemPos = 1;
	private static int  	mHelpItemPos = 0;
	/**
	 * Row count of the last channel read; starting at -1 keeps the end-of-channel test from firing
	 * before any channel has been read.
	 */
	private static int		mItemCount = -1;
	

	RssWidgetUpdate() {
		
	}
	
	public RssDataStructure.RssWidgetItemData loadChannelData(Context context) {
		// mIsLoaded only turns true when the query returns at least one row, so with no channels
		// in the database this setup repeats on every call.
		if (mIsLoaded == false) {
			mContext = context;
			mRssWgItem = new RssDataStructure.RssWidgetItemData();
			RssChannelListView.setRssWidgetListener(this);
			loadIdFromDatabase(context);
		}
		
		int channelListCount = mUpdChannelIdList.size();
		if (channelListCount > 0) {
			// All items of the current channel shown: restart with the next channel
			if (mItemCount == mItemPos-1) {
				// Example: a channel with 3 items leaves mItemPos at 4 after its third item; 3 ==
				// 4-1, so the next channel starts at item 1, wrapping to index 0 after the last
				// channel.
				mItemPos = 1;
				if (mUpdateListPos == channelListCount - 1) {
					mUpdateListPos = 0;
				} else {
					mUpdateListPos++;
				}
			}
		} else {
			mIsShowRssHelp = true;
		}
		
		if (channelListCount > 0) {
			int id;
			Cursor c = null;
			
			try {
				id = mUpdChannelIdList.get(mUpdateListPos).intValue();
				c = DbWrapper.getChannelItemByChannelId(mContext.getContentResolver(), id);
				if (c.moveToFirst()) {
					mIsShowRssHelp = false;
					mItemCount = c.getCount();
					// A channel that has lost items since its last read starts again from its first.
					if (mItemPos > mItemCount)
						mItemPos = 1;
					// Cursor rows are zero-based, so item N sits at row N-1; item 1 is already
					// current after moveToFirst.
					if (mItemPos > 1)
						c.moveToPosition(mItemPos-1);
					mRssWgItem.id = id;
					mRssWgItem.position = mItemPos - 1;
					mRssWgItem.title = c.getString(c.getColumnIndex("title"));
					mRssWgItem.url = c.getString(c.getColumnIndex("url"));
					mRssWgItem.description = c.getString(c.getColumnIndex("description"));
					mRssWgItem.pubDate = c.getLong(c.getColumnIndex("pub_Date"));
					// Advanced only after a successful read, so the following call shows the next
					// item.
					mItemPos++;
				} else {
					mIsShowRssHelp = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			if (mIsShowRssHelp == false) {
				// The same mRssWgItem instance is returned on every call, and its fields are
				// overwritten by the next call.
				return mRssWgItem;
			}
		}
		
		if(mIsShowRssHelp == true) {
			// Loaded once and cached statically; a null result is requested again on the next
			// call.
			if (mHelpList == null) {
				RssHelpParser helpParser = RssHelpParser.getInstance(mContext);
				mHelpList = helpParser.getRssItemArray();
			}
			if (mHelpList != null && mHelpList.size() > 0) {
				// Help entries carry id 0, an empty url and the current time in place of a publish
				// date.
				mRssWgItem.id = 0;
				mRssWgItem.title = mHelpList.get(mHelpItemPos).title;
				mRssWgItem.description = mHelpList.get(mHelpItemPos).description;
				mRssWgItem.url = "";
				mRssWgItem.pubDate = System.currentTimeMillis();
				if (mHelpItemPos == mHelpList.size()-1) {
					mHelpItemPos = 0;
				} else {
					mHelpItemPos++;
				}
				return mRssWgItem;
			}
		}
		
		// Reached when no channel item was read and no help entries are available.
		return null;
	}
	

	/**
	 * Adds the database ids to the rotation list, skipping any already present, such as ids added
	 * through onAddToWidget.
	 */
	private static void loadIdFromDatabase(Context context) {
		Cursor c = null;
		
		try {
			c = DbWrapper.getChannelAddWidgetById(context.getContentResolver());
			if (c.moveToFirst()) {
				mIsLoaded = true;
				int idCount = c.getCount();
				int id = 0;
				int pos = 0;
				
				for (int i=0;i<idCount;i++) {
					id = c.getInt(c.getColumnIndex("_id"));
				 	// The int is boxed to Integer, so indexOf matches by value.
				 	pos = mUpdChannelIdList.indexOf(id);
				 	if (-1 == pos) {
				 		mUpdChannelIdList.add(id);
				 	}
				 	c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {			
			if (c != null)
				c.close();
		}
	}

	@Override
	public void onAddToWidget(int id) {
		int pos = mUpdChannelIdList.indexOf(id);
		if (-1 == pos) {
			mUpdChannelIdList.add(Integer.valueOf(id));
		}
	}

	@Override
	public void onCancelFromWidget(int id) {
		int pos = mUpdChannelIdList.indexOf(id);
		if (pos != -1) {
			// remove(int) removes by index, which is why the position is looked up first rather
			// than passing the id.
			mUpdChannelIdList.remove(pos);
			// If the current channel is removed and another channel follows it, that channel moves
			// into the same index and starts again from its first item; after the last one the
			// rotation wraps to the first. Removing an earlier channel keeps the current one.
			if (mUpdateListPos == pos) {
				if (pos >= 0 && (pos < mUpdChannelIdList.size() )) {
					mUpdateListPos = pos;
					mItemPos = 1;
				} else {
					mUpdateListPos = 0;
					mItemPos = 1;
				}
			} else if (mUpdateListPos > pos) {
				// Example: list [10, 20, 30] at index 2; removing 10 shifts 30 to index 1 and
				// mItemPos is kept, so that channel continues where it was.
				mUpdateListPos--;
			}
		}		
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		
	}

}
