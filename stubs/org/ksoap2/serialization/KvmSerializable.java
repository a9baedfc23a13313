// Stand-in for the ksoap2 library (written for this app, not the library's code); the class comment says what it does.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Stand-in for ksoap2's KvmSerializable: a bean that SoapSerializationEnvelope writes and reads
 * property by property. Index i of getProperty, getPropertyInfo and setProperty names the same
 * property; getPropertyInfo fills name, type and flags of the PropertyInfo it is given.
 */
public interface KvmSerializable {

	Object getProperty(int index);

	int getPropertyCount();

	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

	void setProperty(int index, Object value);
}
