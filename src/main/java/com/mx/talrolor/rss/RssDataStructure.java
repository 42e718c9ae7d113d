/*
 * Groups plain data holders for feed items, widget rows and channel rows; none of them carries
 * logic.
 */
package com.mx.talrolor.rss;

public class RssDataStructure {
	public static class RssData{
		/**
		 * These fields are static, so every caller shares one position and one channel id rather
		 * than holding them per instance.
		 */
		public static int position = 0;
		public static int channel_id = 0;
	}
	
	public static class RssWidgetItemData {
		public int id;
		public String title;
		public String description;
		public String url;
		public Long pubDate;
		public int position;
	};
	
	/**
	 * Pairs a channel's database id with its feed URL.
	 */
	public static class RssChannelData {
		public int channelId;
		public String url;
		
		public RssChannelData(){
			
		}
		public RssChannelData(int channelId, String url) {
			this.channelId = channelId;
			this.url = url;
		}
	};

	/**
	 * RSS item hold the data take out of parsing
	 */
	public static class RssItem {
		public String title;
		public String url;
		public Long pubDate;
		public String description;
		
		public RssItem(){
			
		}
		
		/**
		 * Fills all four fields at once; the no-argument constructor leaves them null for a parser
		 * to set one by one.
		 */
		public RssItem(String title, String url, Long pubDate, String description) {
			this.title = title;
			this.url = url;
			this.pubDate = pubDate;
			this.description = description;
		}
	};
}
