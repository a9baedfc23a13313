// Stand-in for the ksoap2 library (written for this app, not the library's code); the class comment says what it does.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SoapEnvelope: the SOAP 1.1 Envelope/Body frame around a request and a
 * response. write puts bodyOut into a Body, parse reads the first element of a response Body
 * into bodyIn; what goes into the Body is up to the subclass (SoapSerializationEnvelope). The
 * app only uses SOAP 1.1 (version 110), which is what is written.
 */
public abstract class SoapEnvelope {

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public int version;
	public String env = ENV;
	public String xsd = XSD;

	/** The request object written into the Body. */
	public Object bodyOut;
	/** The object read from the response Body. */
	public Object bodyIn;

	/**
	 * Only stored; ksoap2 picks SOAP 1.2 namespaces for version 120.
	 */
	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("v", env);
		writer.setPrefix("d", xsd);
		writer.startTag(env, "Envelope");
		// No Header here; ksoap2 writes one before Body, empty if unset.
		writer.startTag(env, "Body");
		writeBody(writer);
		writer.endTag(env, "Body");
		writer.endTag(env, "Envelope");
	}

	/** Reads the response; a Header before the Body is skipped. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, env, "Envelope");
		parser.nextTag();
		if ("Header".equals(parser.getName()) && env.equals(parser.getNamespace())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, env, "Body");
		parser.nextTag();
		parseBody(parser);
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, env, "Body");
	}

	/** Skips the element the parser stands on, leaving the parser on its end tag. */
	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of document", parser, null);
		}
	}

	/** Writes bodyOut inside the Body element. */
	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	/** Reads the element the parser stands on into bodyIn, leaving the parser on its end tag. */
	protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
