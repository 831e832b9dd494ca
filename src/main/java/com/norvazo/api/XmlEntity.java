/*
 * Supplies shared pull-parser helpers for XML entities: one parser factory created on first
 * request, readers for element text, integers and attributes, and a string-based parseList that
 * wraps the XML in a reader before handing it to the subclass's Reader-based parser.
 */
package com.norvazo.api;

import com.norvazo.logging.LogFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Base class for rest "Entity" classes which contained XML data. Perform basic
 * xml parsing operations.
 * 
 */
public abstract class XmlEntity implements Entity, Serializable {
	private static final long serialVersionUID = 1208357982283430506L;
	private static XmlPullParserFactory xmlFactory = null;

	public static XmlPullParserFactory getXmlFactory()
			throws XmlPullParserException {
		// Created on the first call and reused by every later caller.
		if (xmlFactory == null) {
			xmlFactory = XmlPullParserFactory.newInstance();
		}
		return xmlFactory;
	}

	protected static String getText(XmlPullParser parser) throws XmlPullParserException, IOException {
		return parser.nextText();
	}
	
	protected static int getInt(XmlPullParser parser) throws XmlPullParserException, IOException {
		String text = getText(parser);
		// Non-numeric or empty text throws NumberFormatException to the caller, unlike the
		// attribute variant below.
		return Integer.parseInt(text);
	}
	
	protected static String getAttributeValue(XmlPullParser parser, String attributeName) {
		// A null namespace makes the lookup go by attribute name.
		return parser.getAttributeValue(null, attributeName);
	}
	
	/**
	 * A missing or non-numeric attribute yields 0 plus a log entry, because Integer.parseInt
	 * rejects both null and bad text with NumberFormatException.
	 */
	protected static int getAttributeIntValue(XmlPullParser parser, String attributeName) {
		int result = 0;
		try {
			String attrValue = getAttributeValue(parser, attributeName);
			result = Integer.parseInt(attrValue);
		} catch (NumberFormatException e) {
			LogFactory.get().e(XmlEntity.class, String.format("Can't convert attribute value to int. Attribute name: %s", attributeName), e);
		}
		return result;
	}
	
	@Override
	public final List<Entity> parseList(String xml) throws Exception {
		return parseList(new StringReader(xml));
	}
	
	public abstract List<Entity> parseList(Reader r) throws Exception;
}
