/*
 * Gives XmlHandler implementations a pull-parsing loop and static helpers that turn a pull
 * parser's current element into a W3C DOM Document and print it back as text. parse walks the
 * events under the current element and hands each to the subclass's doParse. buildDocument creates
 * a root Element from the parser's current tag, then doBuildDomDocument recursively appends child
 * elements, attributes and text until that element's end tag. dumpDocument and printNode write an
 * element tree to a string.
 */
package com.mx.talrolor.rss.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlHandlerBase implements XmlHandler {
	
	private static final String INDENT = "  ";
	
	protected XmlHandlerBase() {
		
	}
	
	@Override
	public void parse(XmlPullParser xmlpull) {
		// The pull parser reports a START_TAG and its matching END_TAG at the same depth, so the
		// loop also passes the element's own END_TAG to doParse; the event after it is read but
		// not handed on.
		int depth = xmlpull.getDepth();
		int type = 0;
		try {
			type = xmlpull.next();
			
			while ((xmlpull.getDepth() >= depth) && (type != XmlPullParser.END_DOCUMENT)) {
				doParse(xmlpull, type);
					
				type = xmlpull.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	protected static final void doBuildDomDocument(XmlPullParser xmlpull, Document doc, Element element) {
		// Depth of the element being filled; the loop stops at the END_TAG at this depth, which is
		// that element's own close, leaving the caller's loop to go on with the next sibling.
		int depth = xmlpull.getDepth();
		int type = 0;
		try {
			while((type = xmlpull.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.END_TAG) {
					if (xmlpull.getDepth() <= depth)
						break;
				}
				// getName is null for text events; it is only used for START_TAG.
				String tagName = xmlpull.getName();
				if (type == XmlPullParser.START_TAG) {
					Element tag = doc.createElement(tagName);
					for (int i = 0; i < xmlpull.getAttributeCount(); i++) {
						tag.setAttribute(xmlpull.getAttributeName(i), xmlpull.getAttributeValue(i));
					}

					doBuildDomDocument(xmlpull, doc, tag);
					
					element.appendChild(tag);
				} else if (type == XmlPullParser.TEXT) {
					// Each TEXT event becomes a node, including whitespace between tags.
					Text textseg = doc.createTextNode(xmlpull.getText());
					element.appendChild(textseg);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Document buildDocument(XmlPullParser xmlpull) {
		Document doc = createDomDocument();
		// Expects the parser on the root's START_TAG, where XmlParser.buildDocument leaves it.
		String tagName = xmlpull.getName();
		Element root = doc.createElement(tagName);
		
		doc.appendChild(root);
		
		doBuildDomDocument(xmlpull, doc, root);

		return doc;
	}
	
	/**
	 * Returns null if no DocumentBuilder can be configured.
	 */
	private static Document createDomDocument() {
		Document doc = null;
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			doc = db.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	public static String dumpDocument(Document doc) {
		StringWriter stringOut = new StringWriter();
		PrintWriter out = new PrintWriter(stringOut);
		
		// Starts from the document element, so the DOCUMENT_NODE branch and its header line are
		// not reached from here.
		printNode(doc.getDocumentElement(), out, INDENT);
		
		return stringOut.toString();
	}
	
	public static void printNode(Node node, PrintWriter out, String indent) {
		
		// Only document, element and text nodes are written; other node types print nothing, and
		// values are written as stored, without entity escaping.
		switch(node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			out.print("<xml version=\"" + "1.0" + "\">\n");
			
			NodeList children = node.getChildNodes();
			if (children != null) {
				for (int i=0; i<children.getLength(); i++) {
					Node child = children.item(i);
					printNode(child, out , INDENT + indent);
				}
			}
			break;
		// Example: element a with attribute x="1" and text hi prints <a x="1">hi</a>; an empty
		// element prints <a></a>, never a self-closing tag.
		case Node.ELEMENT_NODE:
			String tagName = node.getNodeName();
			out.print("<" + tagName);
			
			NamedNodeMap attributes = node.getAttributes();
			for (int i=0; i<attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				out.print(" " + attribute.getNodeName(
						)+"=\""+attribute.getNodeValue()+"\"");
			}
			
			out.print(">");
			
			NodeList children2 = node.getChildNodes();
			if (children2 != null) 
				for (int i=0; i<children2.getLength();i++)
					printNode(children2.item(i), out, INDENT + indent);
			out.print("</"+tagName+">");
			break;
			
		case Node.TEXT_NODE:
			out.print(node.getNodeValue());
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Called for each event within the element, including the element's own END_TAG.
	 */
	public abstract void doParse(XmlPullParser xmlpull, int type);
}
