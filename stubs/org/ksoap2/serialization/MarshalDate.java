// Stand-in for the ksoap2 library (written for this app, not the library's code); the class comment says what it does.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Date;

import org.kobjects.isodate.IsoDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's MarshalDate: java.util.Date as xsd:dateTime, in the ISO form of
 * IsoDate.DATE_TIME.
 */
public class MarshalDate implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		return IsoDate.stringToDate(parser.nextText(), IsoDate.DATE_TIME);
	}

	public void writeInstance(XmlSerializer writer, Object object) throws IOException {
		writer.text(IsoDate.dateToString((Date) object, IsoDate.DATE_TIME));
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(envelope.xsd, "dateTime", Date.class, this);
	}
}
