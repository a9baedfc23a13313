// Stand-in for the ksoap2 library (written for this app, not the library's code); the class comment says what it does.
package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's PropertyInfo: what a KvmSerializable tells the envelope about one
 * property. name is the element name, type the class the element is read into (STRING_CLASS,
 * INTEGER_CLASS, a bean class or a class with a registered Marshal) and flags TRANSIENT for a
 * property that is left out of the request.
 */
public class PropertyInfo {

	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;

	/** Flag: the property is not written. */
	public static final int TRANSIENT = 1;

	public String name;
	public Object type;
	public int flags;
}
