/*
 * Lets a ksoap2 envelope read and write xsd:date values as Day objects. register maps the xsd
 * "date" type to the Day class with this marshal. readInstance then parses the element text with
 * IsoDate format 1 into a Day, and writeInstance formats a Day back with the same format, so the
 * two directions match.
 */
package de.drarivel.sap.comm.ws.wrapper;

import de.drarivel.sap.materials.Day;

import java.io.IOException;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalDay implements Marshal {

	/**
	 * Class taken from a throwaway Day instance; it is the key that register passes to addMapping.
	 */
	public static final Class DAY_CLASS = new Day().getClass();

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		// Consumes the element text with nextText and copies the parsed Date's milliseconds into a
		// new Day.
		return new Day(IsoDate.stringToDate(parser.nextText(), 1).getTime());
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		// The cast means any object other than a Day fails here with ClassCastException.
		writer.text(IsoDate.dateToString((Day) obj, 1));
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "date", DAY_CLASS, this);
	}
}
