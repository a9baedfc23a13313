// Stand-in for the ksoap2 library (written for this app, not the library's code); the class comment says what it does.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope, for document/literal calls with
 * KvmSerializable beans.
 * <p>
 * Writing: bodyOut (set with setOutputSoapObject) becomes the element its class is mapped to with
 * addMapping, in that namespace; each property becomes an unqualified child element named as
 * getPropertyInfo says, in index order. Null and TRANSIENT properties are left out, beans are
 * written recursively, a Vector as repeated "item" children, a class with a registered Marshal by
 * that marshal, anything else as its toString() text. No xsi:type is written (the app always sets
 * implicitTypes).
 * <p>
 * Reading: the first element of the response Body is read into a new instance of the class
 * mapped to its namespace and name; each child element is matched by name against the
 * properties of that bean and read into the type its PropertyInfo gives (String, Integer, a
 * class with a registered Marshal, or a bean, recursively). A child that matches no property is
 * an error. getResponse() returns property 0 of the body object.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Kept for the callers; types are never written by this stand-in. */
	public boolean implicitTypes;

	private Hashtable classesByQName = new Hashtable();
	private Hashtable qNamesByClass = new Hashtable();
	private Hashtable marshalsByClass = new Hashtable();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object object) {
		bodyOut = object;
	}

	public void addMapping(String namespace, String name, Class clazz) {
		addMapping(namespace, name, clazz, null);
	}

	public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
		classesByQName.put("{" + namespace + "}" + name, clazz);
		qNamesByClass.put(clazz, new String[] { namespace, name });
		if (marshal != null)
			marshalsByClass.put(clazz, marshal);
	}

	/** Property 0 of the object read from the Body, or null if it has no properties. */
	public Object getResponse() {
		// Always property 0; ksoap2 returns a Vector of all when there are several.
		KvmSerializable body = (KvmSerializable) bodyIn;
		return body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	protected void writeBody(XmlSerializer writer) throws IOException {
		String[] qName = (String[]) qNamesByClass.get(bodyOut.getClass());
		if (qName == null)
			throw new IOException("no mapping for " + bodyOut.getClass().getName());
		writer.setPrefix("n0", qName[0]);
		writer.startTag(qName[0], qName[1]);
		writeProperties(writer, (KvmSerializable) bodyOut);
		writer.endTag(qName[0], qName[1]);
	}

	private void writeProperties(XmlSerializer writer, KvmSerializable object) throws IOException {
		Hashtable properties = new Hashtable();
		int count = object.getPropertyCount();
		for (int i = 0; i < count; i++) {
			PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, properties, info);
			if ((info.flags & PropertyInfo.TRANSIENT) != 0)
				continue;
			Object value = object.getProperty(i);
			if (value != null)
				writeElement(writer, info.name, value);
		}
	}

	private void writeElement(XmlSerializer writer, String name, Object value) throws IOException {
		writer.startTag("", name);
		Marshal marshal = (Marshal) marshalsByClass.get(value.getClass());
		if (marshal != null) {
			marshal.writeInstance(writer, value);
		} else if (value instanceof KvmSerializable) {
			writeProperties(writer, (KvmSerializable) value);
		} else if (value instanceof Vector) {
			Vector items = (Vector) value;
			for (int i = 0; i < items.size(); i++)
				if (items.elementAt(i) != null)
					writeElement(writer, "item", items.elementAt(i));
		} else {
			writer.text(value.toString());
		}
		writer.endTag("", name);
	}

	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		// A Fault body fails here as unmapped; ksoap2 reads it into a SoapFault.
		Class clazz = (Class) classesByQName.get("{" + parser.getNamespace() + "}" + parser.getName());
		if (clazz == null)
			throw new XmlPullParserException("no class mapped for {" + parser.getNamespace() + "}" + parser.getName(), parser, null);
		KvmSerializable body = (KvmSerializable) newInstance(clazz);
		readProperties(parser, body);
		bodyIn = body;
	}

	/** Reads the child elements of the element the parser stands on into the bean's properties. */
	private void readProperties(XmlPullParser parser, KvmSerializable object) throws IOException, XmlPullParserException {
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			Hashtable properties = new Hashtable();
			int count = object.getPropertyCount();
			PropertyInfo info = null;
			int index = 0;
			for (; index < count; index++) {
				PropertyInfo candidate = new PropertyInfo();
				object.getPropertyInfo(index, properties, candidate);
				if (name.equals(candidate.name)) {
					info = candidate;
					break;
				}
			}
			if (info == null)
				throw new XmlPullParserException("unknown property " + name + " in " + object.getClass().getName(), parser, null);
			object.setProperty(index, read(parser, info));
		}
	}

	private Object read(XmlPullParser parser, PropertyInfo info) throws IOException, XmlPullParserException {
		Marshal marshal = (Marshal) marshalsByClass.get(info.type);
		if (marshal != null)
			return marshal.readInstance(parser, parser.getNamespace(), parser.getName(), info);
		if (info.type instanceof Class && KvmSerializable.class.isAssignableFrom((Class) info.type)) {
			KvmSerializable object = (KvmSerializable) newInstance((Class) info.type);
			readProperties(parser, object);
			return object;
		}
		String text = parser.nextText();
		if (info.type == PropertyInfo.INTEGER_CLASS)
			return Integer.valueOf(text.trim());
		return text;
	}

	private static Object newInstance(Class clazz) throws XmlPullParserException {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new XmlPullParserException("cannot create " + clazz.getName() + ": " + e);
		}
	}
}
