package com.dalverix.android.sap.services.binder;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder holding a weak reference to the bound service.
 */
public class LocalBinder<S> extends Binder {

	/**
	 * Held weakly so the binder does not keep the service alive after it is destroyed.
	 */
	private WeakReference<S> boundService;

	public LocalBinder(S boundService) {
		this.boundService = new WeakReference<S>(boundService);
	}

	/**
	 * May return null once the service has been garbage collected.
	 */
	public S getService() {
		return boundService.get();
	}

}
