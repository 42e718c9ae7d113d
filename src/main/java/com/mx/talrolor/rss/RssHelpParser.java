/*
 * Parses the bundled rss_help raw XML once into a list of RssItem objects. getInstance stores the
 * Context in a static field before the first construction, and the constructor reads that field,
 * so the constructor depends on getInstance having run first. The handler starts a new item at
 * each item start tag and fills its title and description from the text of the title and desc
 * elements. It appends the item at the matching end tag. A parse error is printed and keeps the
 * items collected so far.
 */
package com.mx.talrolor.rss;

import android.content.Context;

import com.mx.talrolor.mxrss.R;
import com.mx.talrolor.rss.RssDataStructure.RssItem;
import com.mx.talrolor.rss.utils.XmlHandlerBase;
import com.mx.talrolor.rss.utils.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssHelpParser {
	private static RssHelpParser mRssHelpParse = null;
	private static Context mContext = null;
	private List<RssItem> mRssItemArray = new ArrayList<RssItem>();
	/**
	 * Set at each item start tag; title and desc tags are expected to appear only inside an item.
	 */
	private RssItem mRssItem;

	public static RssHelpParser getInstance(Context con) {
		// Later calls replace the stored Context but return the same instance without parsing
		// again.
		mContext = con;
		if (mRssHelpParse == null) {
			mRssHelpParse = new RssHelpParser();
		}
		return mRssHelpParse;
	}

	public RssHelpParser() {
		XmlParser xmlp = new XmlParser(new MyRssHelpHandler());
		try {
			xmlp.parse(mContext.getResources().openRawResource(R.raw.rss_help));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unused")
	class MyRssHelpHandler extends XmlHandlerBase {
		protected MyRssHelpHandler() {
		}

		public void doParse(XmlPullParser xmlpull, int eventType) {
			if (eventType == XmlPullParser.START_TAG) {
				String label = xmlpull.getName();
				if (label.equals("item")) {
					mRssItem = new RssItem();
				} else if (label.equals("title")) {
					try {
						mRssItem.title = xmlpull.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (label.equals("desc")) {
					try {
						mRssItem.description = xmlpull.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (xmlpull.getName().equalsIgnoreCase("item")) {
					mRssItemArray.add(mRssItem);
				}
			}
		}
	}

	/**
	 * Returns the live list itself, so changes a caller makes are seen by every other caller.
	 */
	public List<RssItem> getRssItemArray() {
		return mRssItemArray;
	}
}
