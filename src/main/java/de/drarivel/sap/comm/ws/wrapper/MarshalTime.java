/*
 * Lets a ksoap2 envelope read and write xsd:time values as Time objects. register maps the xsd
 * "time" type to the Time class with this marshal. readInstance then parses the element text with
 * IsoDate format 2 into a Time, and writeInstance formats a Time back with the same format, so the
 * two directions match.
 */
package de.drarivel.sap.comm.ws.wrapper;

import de.drarivel.sap.materials.Time;

import java.io.IOException;

import org.kobjects.isodate.IsoDate;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class MarshalTime implements Marshal {

	/**
	 * Class taken from a throwaway Time instance; it is the key that register passes to
	 * addMapping.
	 */
	public static final Class TIME_CLASS = new Time().getClass();

	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected) throws IOException, XmlPullParserException {
		// Consumes the element text with nextText and copies the parsed Date's milliseconds into a
		// new Time.
		return new Time(IsoDate.stringToDate(parser.nextText(), 2).getTime());
	}

	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		// The cast means any object other than a Time fails here with ClassCastException.
		writer.text(IsoDate.dateToString((Time) obj, 2));
	}

	public void register(SoapSerializationEnvelope cm) {
		cm.addMapping(cm.xsd, "time", TIME_CLASS, this);
	}
}
