package com.mx.talrolor.rss.utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Callback that consumes one element subtree from a pull parser.
 */
public interface XmlHandler {
	public static final String TAG = "XmlHandler";
	/**
	 * Parses the XML stream starting at the current start tag.
	 * @param xmlpull parser positioned on a start tag
	 */
	public void parse(XmlPullParser xmlpull);
}
