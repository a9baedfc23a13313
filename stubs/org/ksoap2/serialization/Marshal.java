// Stand-in for the ksoap2 library (written for this app, not the library's code); the class comment says what it does.
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's Marshal: reads and writes the content of one element for a simple type
 * that the envelope does not know itself. register adds the marshal to the envelope with
 * SoapSerializationEnvelope.addMapping(namespace, name, class, marshal).
 */
public interface Marshal {

	/** Reads the element the parser stands on and leaves the parser on its end tag. */
	Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException;

	/** Writes the content of an element whose start tag is already written. */
	void writeInstance(XmlSerializer writer, Object object) throws IOException;

	void register(SoapSerializationEnvelope envelope);
}
