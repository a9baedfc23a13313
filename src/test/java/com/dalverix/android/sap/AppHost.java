package com.dalverix.android.sap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;
import com.dalverix.android.sap.services.impl.CommunicationServiceImpl;
import com.dalverix.android.sap.services.impl.PersistenceServiceImpl;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Host for Robolectric runs (tests and the start command): does what Android does from the
 * manifest, while the app's own code stays as it is.
 * <pre>
 * AppHost host = new AppHost();    // creates the app's three services; bindService reaches them
 * Activity a = host.start();        // launches the manifest's launcher activity (SplashActivity)
 * a = host.step();                  // idles the main looper, runs pending startService intents
 *                                   // (onStartCommand) and startActivity intents (not the system's
 *                                   // permission request); returns the newest live activity
 * host.launch(intent);              // launches an activity as startActivity would
 * host.waitFor(condition, millis);  // steps until the condition holds (background threads run for real)
 * </pre>
 * Started activities are set up (created, started, resumed); the one below is paused and stopped,
 * finished ones are destroyed, and the one below a finished top is resumed again. BouncyCastle is the security provider "BC" and the device has an ANDROID_ID, as
 * on Android.
 */
public class AppHost {

	/**
	 * Services are created in this order, and step runs start intents only for these classes.
	 */
	private static final Class<?>[] SERVICES = { PersistenceServiceImpl.class, CommunicationServiceImpl.class,
			BackgroundCommunicationServiceImpl.class };

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private final List<HostedActivity> activities = new ArrayList<>();
	/**
	 * One counter is shared by all services, so the first onStartCommand gets 1.
	 */
	private int startId;

	private static class HostedActivity {
		final ActivityController<? extends Activity> controller;
		/**
		 * setup() has already created, started and resumed the activity, so a new entry starts
		 * resumed and not stopped.
		 */
		boolean resumed = true;
		boolean stopped;
		boolean destroyed;

		HostedActivity(ActivityController<? extends Activity> controller) {
			this.controller = controller;
		}
	}

	/**
	 * Sets up the platform parts first, then registers the binders, since the services use both
	 * and bind each other when they are created.
	 */
	public AppHost() {
		// The provider is added once per JVM; a later AppHost finds "BC" and leaves it.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		// Set only when absent, so an id a test put in first is kept.
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e0c4d2b98f31");
		}
		// no managed configuration: Android hands out an empty Bundle, Robolectric null
		shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
		for (Class<?> serviceClass : SERVICES) {
			ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass.asSubclass(Service.class));
			Intent bindIntent = new Intent(app, serviceClass);
			// onBind runs here before create, so the binder it returns must not depend on
			// onCreate.
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(bindIntent, new ComponentName(app, serviceClass),
					controller.get().onBind(bindIntent));
			services.put(serviceClass, controller);
		}
		// Created in SERVICES order, which the LinkedHashMap keeps.
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.create();
		}
		idle();
	}

	public <T extends Service> T getService(Class<T> serviceClass) {
		// A class not in SERVICES gets null from the map and throws NullPointerException.
		return serviceClass.cast(services.get(serviceClass).get());
	}

	/**
	 * Launches the manifest's launcher activity and runs the main looper; returns that activity.
	 */
	public Activity start() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			throw new IllegalStateException("the manifest declares no launcher activity");
		}
		return launch(intent);
	}

	/**
	 * Starts the activity an Intent names or resolves to, as Android does for startActivity.
	 */
	public Activity launch(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			component = intent.resolveActivity(app.getPackageManager());
			if (component == null) {
				throw new IllegalArgumentException("no activity for " + intent);
			}
			// A copy, so the caller's Intent is left without a component.
			intent = new Intent(intent).setComponent(component);
		}
		Class<? extends Activity> activityClass;
		try {
			activityClass = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no activity class " + component.getClassName(), e);
		}

		HostedActivity below = top();
		// Android pauses the old top before the new one starts and stops it only after the new one
		// is resumed; this keeps that order.
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		HostedActivity launched = new HostedActivity(Robolectric.buildActivity(activityClass, intent).setup());
		activities.add(launched);
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
		idle();
		return launched.controller.get();
	}

	/**
	 * Runs what is pending until nothing new happens; returns the newest live activity.
	 */
	public Activity step() {
		// Capped at 100 rounds so components that keep starting each other cannot loop forever.
		for (int round = 0; round < 100; round++) {
			idle();
			boolean changed = false;
			Intent intent;
			// Each queue is drained fully; |= keeps any earlier change.
			while ((intent = shadowApp.getNextStartedService()) != null) {
				changed |= startService(intent);
			}
			while ((intent = shadowApp.getNextStartedActivity()) != null) {
				// the system's permission dialog waits for the user: a test grants what it needs itself
				if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
					launch(intent);
					changed = true;
				}
			}
			changed |= destroyFinished();
			if (!changed) {
				break;
			}
		}
		HostedActivity top = top();
		return top != null ? top.controller.get() : null;
	}

	/**
	 * Steps until the condition holds or the time is up; returns whether it holds.
	 */
	public boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// The condition is checked after each step, so even a zero timeout checks it once.
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller before giving up.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric also records each bindService as a started service: an Intent equal to the bind
	 * Intent is such a record and is skipped. Intents for other components are dropped.
	 */
	private boolean startService(Intent intent) {
		ComponentName component = intent.getComponent();
		for (Class<?> serviceClass : SERVICES) {
			if (component != null && component.getClassName().equals(serviceClass.getName())) {
				// A bindService record has no extras, so a start with extras runs even if it
				// otherwise equals the bind Intent.
				if (intent.filterEquals(new Intent(app, serviceClass)) && intent.getExtras() == null) {
					return false;
				}
				// Flags 0 means the start is neither redelivered nor a retry.
				services.get(serviceClass).get().onStartCommand(intent, 0, ++startId);
				return true;
			}
		}
		return false;
	}

	private boolean destroyFinished() {
		boolean changed = false;
		// Destroyed entries stay in the list; top() skips them.
		for (HostedActivity hosted : activities) {
			if (!hosted.destroyed && hosted.controller.get().isFinishing()) {
				if (hosted.resumed) {
					hosted.controller.pause();
					hosted.resumed = false;
				}
				if (!hosted.stopped) {
					hosted.controller.stop();
					hosted.stopped = true;
				}
				hosted.controller.destroy();
				hosted.destroyed = true;
				changed = true;
			}
		}
		HostedActivity top = top();
		// Only the new top is resumed; entries further down stay paused and stopped.
		if (changed && top != null && !top.resumed) {
			if (top.stopped) {
				top.controller.restart();
				top.stopped = false;
			}
			top.controller.resume();
			top.resumed = true;
		}
		return changed;
	}

	/**
	 * Returns the newest entry not yet destroyed, or null when none is left.
	 */
	private HostedActivity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).destroyed) {
				return activities.get(i);
			}
		}
		return null;
	}
}
