/*
 * Reduces ksoap2's Marshal to two string conversions. The XML readInstance takes the element's
 * text with nextText and passes it to the abstract string overload. The XML writeInstance writes
 * whatever the abstract object overload returns as element text. Subclasses still provide
 * register.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Simplifies the needed functions.
 */
public abstract class SimpleTypeMarshal implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		// nextText consumes the element's content up to its end tag, so the string overload
		// receives only plain text.
		return readInstance(parser.nextText(), namespace, name, expected);
	}
	
	public void writeInstance(XmlSerializer writer, Object object) throws IOException {
		writer.text(writeInstance(object));
	}

	public abstract String writeInstance(Object object) throws IOException;

	public abstract Object readInstance(String text, String namespace, String name,
			PropertyInfo expected) throws IOException, XmlPullParserException;
}
