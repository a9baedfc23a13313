/*
 * Adapts a KvmSerializable supplied by a subclass so that ksoap2 sees a wrapper. Property count,
 * property info and setters are delegated to the inner object, but every property read returns the
 * inner object itself.
 */
package de.drarivel.sap.comm.ws.wrapper;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public abstract class ComplexResponseWrapper implements KvmSerializable {

	/**
	 * Set by a field initializer through the abstract factory, so newResponse runs before any
	 * subclass constructor body and must not depend on subclass fields.
	 */
	private KvmSerializable response = newResponse();

	/**
	 * Ignores index and always returns the whole inner response.
	 */
	public Object getProperty(int index) {
		return response;
	}

	public int getPropertyCount() {
		return response.getPropertyCount();
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		response.getPropertyInfo(index, properties, info);
	}

	public void setProperty(int index, Object value) {
		response.setProperty(index, value);
	}

	protected abstract KvmSerializable newResponse();

}
