/*
 * Converts between xsd:float element text and Float for ksoap2. register adds the XML Schema type
 * float to an envelope, which then parses such elements with readInstance and writes Float values
 * with writeInstance. readInstance trims the text first, so " 2.5 " gives 2.5f.
 */
package de.drarivel.sap.comm.ws.wrapper;

import java.io.IOException;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalFloat implements Marshal {

	public static final Class FLOAT_CLASS = Float.class;

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		return Float.valueOf(parser.nextText().trim());
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		writer.text(obj.toString());
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "float", FLOAT_CLASS, this);
	}
}
