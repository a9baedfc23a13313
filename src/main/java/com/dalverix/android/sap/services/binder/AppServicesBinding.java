/*
 * Binds the three services one after another, not all at once. bind() starts with the
 * communication service, and each connection's onServiceConnected stores its service and tells the
 * Callback before it binds the next one. So by the time persistenceServiceBound() runs, the other
 * two getters already return their services. Every connection handed to bindService is kept in
 * boundServiceConnections, and unbind() walks that list to release them.
 */
package com.dalverix.android.sap.services.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.BackgroundCommunicationService;
import com.dalverix.android.sap.services.CommunicationService;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;
import com.dalverix.android.sap.services.impl.CommunicationServiceImpl;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;

import java.util.Vector;

/**
 * Binds the app's three services for a screen: the communication, the background communication
 * and the persistence service. Each connection binds the next service, so the callbacks always
 * arrive in that order.
 */
public class AppServicesBinding {

	private static final String LOG_TAG = "AppServicesBinding";

	/**
	 * These methods are called from the ServiceConnection callbacks, which Android delivers on the
	 * main thread.
	 */
	public interface Callback {
		void communicationServiceBound();

		void backgroundCommunicationServiceBound();

		void persistenceServiceBound();
	}

	private final Context context;
	private final Callback callback;
	/**
	 * Connections in the order they were bound; a service whose turn has not come yet is not
	 * listed here, so unbind() does not touch it.
	 */
	private final Vector<ServiceConnection> boundServiceConnections = new Vector<ServiceConnection>();
	private PersistenceService persistenceService;
	private CommunicationService communicationService;
	private BackgroundCommunicationService backgroundCommunicationService;

	public AppServicesBinding(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void bind() {
		bindService(CommunicationServiceImpl.class, communicationServiceConnection);
	}

	public void unbind() {
		for (ServiceConnection connection : boundServiceConnections) {
			context.unbindService(connection);
		}
	}

	private final ServiceConnection communicationServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be a LocalBinder, or this cast throws ClassCastException. The
			// callback runs before the next bind, so the screen can use this service at once.
			communicationService = ((LocalBinder<CommunicationService>) service).getService();
			callback.communicationServiceBound();
			bindService(BackgroundCommunicationServiceImpl.class, backgroundCommunicationServiceConnection);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; the stored service reference is kept, so getCommunicationService() still
			// returns it afterwards.
			Logger.v(LOG_TAG, "CommunicationService disconnected");
		}
	};

	private final ServiceConnection backgroundCommunicationServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			backgroundCommunicationService = ((LocalBinder<BackgroundCommunicationService>) service).getService();
			callback.backgroundCommunicationServiceBound();
			bindService(PersistenceServiceImpl.class, persistenceServiceConnection);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.v(LOG_TAG, "BackgroundCommunicationService disconnected");
		}
	};

	private final ServiceConnection persistenceServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			persistenceService = ((LocalBinder<PersistenceService>) service).getService();
			callback.persistenceServiceBound();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.v(LOG_TAG, "PersistenceService disconnected");
		}
	};

	private void bindService(Class<?> serviceClass, ServiceConnection connection) {
		// BIND_AUTO_CREATE creates the service if it is not running; recording the connection here
		// is what lets unbind() release it.
		context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
		boundServiceConnections.add(connection);
	}

	/**
	 * Null until the service is bound.
	 */
	public PersistenceService getPersistenceService() {
		return persistenceService;
	}

	/**
	 * Null until the service is bound.
	 */
	public CommunicationService getCommunicationService() {
		return communicationService;
	}

	/**
	 * Null until the service is bound.
	 */
	public BackgroundCommunicationService getBackgroundCommunicationService() {
		return backgroundCommunicationService;
	}
}
