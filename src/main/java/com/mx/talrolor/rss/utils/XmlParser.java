/*
 * Opens XML from a stream decoded as UTF-8 or from a reader with Android's pull parser, then
 * either feeds it to an XmlHandler or builds a DOM Document. The parse methods advance to the
 * first start tag and pass the parser to the handler given to the constructor; with no handler the
 * input is only advanced. The buildDocument methods do the same skip and hand off to
 * XmlHandlerBase.buildDocument.
 */
package com.mx.talrolor.rss.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {
	public static final String TAG = "XmlParser";
	
	private static XmlParser mParser = null;
	private XmlHandler mXmlHandler = null;
	
	public XmlParser() {
		
	}
	
	public XmlParser(XmlHandler xmlHandler) {
		mXmlHandler = xmlHandler;
	}
	
	public void parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser xmlpull = Xml.newPullParser();
		
		xmlpull.setInput(in, "utf-8");
		doParse(xmlpull);
	}
	
	public void parse(Reader reader) throws XmlPullParserException, IOException {
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(reader);
		
		doParse(xmlpull);
	}
	
	private void doParse(XmlPullParser xmlpull) throws XmlPullParserException, IOException {
		int type;
		
		// Tests the current event before advancing, so a parser already on a start tag is left
		// there; it stops at END_DOCUMENT when the input has no element.
		while((type = xmlpull.getEventType()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
            type = xmlpull.next();
        }
		
        if (mXmlHandler != null)
        	mXmlHandler.parse(xmlpull);
	}
	
	public Document buildDocument(Reader reader) throws XmlPullParserException, IOException {
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(reader);
		
		return buildDocument(xmlpull);
	}
	
	public Document buildDocument(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser xmlpull = Xml.newPullParser();
		xmlpull.setInput(in, "utf-8");
		
		return buildDocument(xmlpull);
	}
	
	public Document buildDocument(XmlPullParser xmlpull) throws XmlPullParserException, IOException {
		int type;
		
		// Calls next before testing, so a parser already on a start tag moves past it; a fresh
		// parser starts at START_DOCUMENT and reaches the root either way.
		while((type = xmlpull.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT);
		
		return XmlHandlerBase.buildDocument(xmlpull);
	}
}
