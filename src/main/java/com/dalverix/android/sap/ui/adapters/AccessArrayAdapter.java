package com.dalverix.android.sap.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter that gives access to the array it shows, which ArrayAdapter keeps to itself.
 */
public class AccessArrayAdapter<T> extends ArrayAdapter<T> {

	private final T[] objects;

	public AccessArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		this.objects = objects;
	}

	/**
	 * Returns the very array passed to the constructor, not a copy of it.
	 */
	public T[] getObjects() {
		return objects;
	}
}
