/*
 * Holds one channel's title and URL as read from the bundled channel list.
 */
package com.mx.talrolor.rss;

public class RssList{
	String title = "";
	String url = "";
	
	@Override
	public String toString() {
		return "RssList [title=" + title + ", url=" + url + "]";
	}

}
