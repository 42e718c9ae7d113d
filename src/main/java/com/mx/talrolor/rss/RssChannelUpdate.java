/*
 * Keeps one process-wide list of per-channel update counters, each record keyed by its channel id.
 * add inserts a record or, when one with the same channelId already exists, overwrites its count.
 * The other three methods find a record by a linear scan. equals and hashCode compare only
 * channelId, which is what lets indexOf in add detect a duplicate.
 */
package com.mx.talrolor.rss;

import java.util.ArrayList;

public class RssChannelUpdate {
	private static ArrayList<RssChannelUpd> mChannelUpdCount = new ArrayList<RssChannelUpd>();

	public static class RssChannelUpd {
		public int channelId = -1;
		public int updateCount = -1;

		public RssChannelUpd() {

		}

		public RssChannelUpd(int channelId,
				int updateCount) {
			this.channelId = channelId;
			this.updateCount = updateCount;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof RssChannelUpd && ((RssChannelUpd) o).channelId == channelId;
		}

		@Override
		public int hashCode() {
			return channelId;
		}
	};
	
	/**
	 * Returns 0, not the -1 field default, when no record matches; the first match wins.
	 */
	public static int getChannelUpdCount(int channelId) {
		int count = mChannelUpdCount.size();
		int i = 0;
		int updateCount = 0;
		for (i = 0; i < count; i++) {
			if (mChannelUpdCount.get(i).channelId == channelId) {
				updateCount = mChannelUpdCount.get(i).updateCount;
				break;
			}
		}
		
		return updateCount;
	}
	
	/**
	 * An unknown id is ignored and no record is created, so add must run first for the count to
	 * grow.
	 */
	public static void updChannelUpdCount(int channelId) {
		int count = mChannelUpdCount.size();
		for (int i = 0; i < count; i++) {
			if (mChannelUpdCount.get(i).channelId == channelId) {
				mChannelUpdCount.get(i).updateCount += 1;
				break;
			}
		}
	}

	/**
	 * The long id is compared against the widened int field, and unlike the other lookups the loop
	 * does not stop at the first match.
	 */
	public static void setChannelUpdCount(long channelId, int value) {
		int count = mChannelUpdCount.size();
		int i = 0;
		for (i = 0; i < count; i++) {
			if (mChannelUpdCount.get(i).channelId == channelId) {
				mChannelUpdCount.get(i).updateCount = value;
			}
		}
	}

	/**
	 * Example: with a stored record {channelId 5, count 2}, adding {5, 7} sets that record's count
	 * to 7 instead of appending a second entry.
	 */
	public static void add(RssChannelUpd rssUpd) {
		int i = mChannelUpdCount.indexOf(rssUpd);

		if (i == -1) {
			mChannelUpdCount.add(rssUpd);
		} else {
			mChannelUpdCount.get(i).updateCount = rssUpd.updateCount;
		}
	}
}
