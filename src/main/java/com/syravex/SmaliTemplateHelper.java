package com.syravex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Bridge between the wrapped app components and the Syravex security component.
 * Most calls are forwarded by reflection to static methods of the security component.
 */
public class SmaliTemplateHelper {

	/**
	 * Get the PackageManager of the base context of the given application.
	 * 
	 * @param origContext			- Application of app, to base origContext on
	 * @return						- the PackageManager of the application's base context
	 */
	@Deprecated
	public static PackageManager getPackageManager(final Application origContext) {
		// Reads through the base context, so any getPackageManager override on the application
		// object itself is bypassed.
		PackageManager origBasePM = origContext.getBaseContext().getPackageManager();

		return origBasePM;
	}


	/**
	 * This is a replacement for android.content.Context#createPackageContext(String, int).
	 * If code is included and the target package is another app with SecApp permission,
	 * the created context is passed through SyravexClassLoader.init(Context).
	 * 
	 * @param appContext
	 * @param packageName
	 * @param flags
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 */
	public static Context createPackageContext(Application appContext, String packageName,
	                                            int flags) throws PackageManager.NameNotFoundException {
		// The name is mapped before lookup, so the context is created for the mapped package, not
		// the name the caller passed.
		packageName = ensurePackageName(packageName);
		Context packageContext = appContext.getBaseContext().createPackageContext(packageName, flags);
		// Only contexts that load code from a package other than this app's own base package are
		// handed to SyravexClassLoader; resource-only contexts are returned as created.
		if ((Context.CONTEXT_INCLUDE_CODE & flags) != 0 && !appContext.getBaseContext().getPackageName().equals(packageName)) {
			if (hasSecAppPermission(packageContext, packageName)) {
				packageContext = SyravexClassLoader.init(packageContext);
			}
		}
		return packageContext;
	}

	/**
	 * Invokes a static method by reflection.
	 * Any exception is wrapped into a RuntimeException.
	 * 
	 * @param className - class with the static method
	 * @param method - name of static method to access
	 * @param classes - parameter types of the method
	 * @param data - the arguments passed to the method
	 * @return - return result from calling the method. Returns null if no result comes from method itself.
	 */
	@SuppressWarnings("rawtypes")
	public static Object invokeStaticMethod(String className, String method,
	                                        Class<?>[] classes, Object... data) {
		try {
			// Resolution uses the caller's class loader, so the target class must be on it at call
			// time or the call fails with a RuntimeException.
			Class<?> clazz = Class.forName(className);
			Method m = clazz.getDeclaredMethod(method, classes);
			// The null receiver means only static methods work; an instance method fails inside
			// invoke and is rethrown wrapped.
			Object retObj = m.invoke(null, data);
			return retObj;
		} catch (Exception e) {
			throw new RuntimeException("invokeStaticMethod exception", e);
		}
	}

	/**
	 * @return	<code>true</code> if the packageManager is a MockPackageManager.
	 *        returns <code>false</code> <br>
	 *        - if the class does not exist<br>
	 *        - if the packageManger is of another class
	 */
	public static boolean isMockPackageManager(final PackageManager pm) {
		boolean isMock = false;
		try {
			// Looked up by name so this code has no compile-time dependency on the test library; a
			// null pm yields false.
			Class<?> clazz = Class.forName("android.test.mock.MockPackageManager");
			isMock = clazz.isInstance(pm);
		} catch (ClassNotFoundException e) {
			// class is not even available - so it is NOT test-situation
		}

		return isMock;
	}

	/**
	 * @param object is the object that has the property
	 * @param field is the name of the property
	 * @return the value of the property
	 */
	public static Object getField(final Object object, final String field) {
		try {
			// getDeclaredField searches only the object's own runtime class, not superclasses, so
			// an inherited field throws and is wrapped.
			Field result = object.getClass().getDeclaredField(field);
			result.setAccessible(true);
			Object retObj = result.get(object);
			// Accessibility is reset only on success; if get throws, the field stays accessible.
			result.setAccessible(false);
			return retObj;
		} catch (Exception e) {
			throw new RuntimeException("getField", e);
		}
	}
	
	public static void setField(final Object object, final Object value, final String field) {
		try {
			Field result = object.getClass().getDeclaredField(field);
			result.setAccessible(true);
			result.set(object, value);
			result.setAccessible(false);
		} catch (Exception e) {
			// The message says "getField" although this is the setter.
			throw new RuntimeException("getField", e);
		}
	}

	/** 
	 * Delegates to SecureUri#ensureProviderHost(String)
	 * 
	 * @param authority 
	 * @return 
	 */
	public static String ensureProviderHost(final String authority) {
		String authority1 = (String) invokeStaticMethod("com.syravex.content.SecureUri", "ensureProviderHost", new Class<?>[]{String.class}, authority);
		return authority1;
	}
	
	/**
	 * Delegates to SecureUri#unensureProviderHost(Uri)
	 * 
	 * @param uri
	 * @return
	 */
	public static Uri unensureProviderHost(final Uri uri) {
		Uri uri1 = (Uri) invokeStaticMethod("com.syravex.content.SecureUri", "unensureProviderHost", new Class<?>[]{Uri.class}, uri);
		return uri1;
	}
	
	/**
	 * Delegates to SecureUri#unensureProviderHost(String)
	 * 
	 * @param data
	 * @return
	 */
	public static String unensureProviderHost(final String data) {
		String data1 = (String) invokeStaticMethod("com.syravex.content.SecureUri", "unensureProviderHost", new Class<?>[]{String.class}, data);
		return data1;
	}
	
	/**
	 * Delegates to SecurePackageName#unensurePackageName(String)
	 * 
	 * @param packageName
	 * @return
	 */
	public static String unensurePackageName(final String packageName) {
		String packageName1 = (String) invokeStaticMethod("com.syravex.SecurePackageName", "unensurePackageName", new Class<?>[]{String.class}, packageName);
		return packageName1;
	}
	
	/**Delegates to SecurePackageName#ensurePackageName(String)
	 * 
	 * @param packageName
	 * @return
	 */
	public static String ensurePackageName(final String packageName) {
		String packageName1 = (String) invokeStaticMethod("com.syravex.SecurePackageName", "ensurePackageName", new Class<?>[]{String.class}, packageName);
		return packageName1;
	}
	
	/**
	 * Delegates to SecureUri#ensureMatcher(ContentProvider); failures are ignored.
	 */
	public static void ensureMatcher(final ContentProvider provider) {
		try {
			// Any failure, including a missing security component, is swallowed so provider calls
			// go on without the matcher.
			invokeStaticMethod("com.syravex.content.SecureUri", "ensureMatcher", new Class<?>[]{ContentProvider.class}, provider);
		} catch (java.lang.RuntimeException e) {

		}
	}

	/*
	 * Delegates to com.syravex.content.SecurePermssion#hasSecAppPermission(Context, String)
	 */
	private static boolean hasSecAppPermission(Context base, String packageName) {
		// Unboxing throws NullPointerException if the invoked method returns null.
		return (Boolean) invokeStaticMethod("com.syravex.content.SecurePermssion", "hasSecAppPermission",
				new Class<?>[]{Context.class, String.class}, base, packageName);	
	}

	/**
	 * Delegates to WipeData#verifyComponentAllowed(Context, Intent, Uri, int, boolean)
	 *
	 * @param uri to be checked
	 * @return true if access to the component is allowed
	 */
	public static boolean verifyComponentAllowed(final Uri uri) {
		// Context and Intent are passed as null; only the uri, the int 2 and true vary the check.
		return (Boolean)invokeStaticMethod("com.syravex.security.WipeData", "verifyComponentAllowed",
			new Class<?>[]{ Context.class, Intent.class, Uri.class, int.class, boolean.class },
			new Object[] {null, null, uri, 2, true });
	}

	/**
	 * Delegates to SyravexBroadcastReceiver#initOnReceive(BroadcastReceiver, Context, Intent)
	 * 
	 * @return true if the receiver may handle the intent
	 */
	public static boolean verifyReceiver(final BroadcastReceiver broadcastReceiver, final Context context, final Intent intent) {
		return (Boolean) invokeStaticMethod("com.syravex.content.SyravexBroadcastReceiver", "initOnReceive", new Class<?>[]{BroadcastReceiver.class, Context.class, Intent.class}, broadcastReceiver, context, intent);
	}
	/**
	 * Delegates to SyravexClassLoader#waitUntilDone()
	 */
	public static void waitUntilDone() {
		SmaliTemplateHelper.invokeStaticMethod("com.syravex.SyravexClassLoader", "waitUntilDone", new Class<?>[]{});
	}

	/**
	 * For combined processes, prefixes name with the processname (without ".SEC_APP").
	 * Otherwise the default preferences name is mapped to the ".SEC_APP_preferences" file.
	 *  
	 */
	public static String getSharedPrefsFile(String name) {
		// Both lookups must succeed; a null process name makes the replace below throw.
		String processName = (String) invokeStaticMethod("com.syravex.SyravexClassLoader", "getCurrentProcessName", new Class<?>[]{});
		boolean isShared = (Boolean) invokeStaticMethod("com.syravex.SecureProcessName", "isCombined", new Class<?>[]{String.class}, processName);
		
		// For example "com.app.SEC_APP" becomes "com.app", so the prefix and name checks use the
		// plain process name.
		processName = processName.replace(".SEC_APP", "");
		
		if (isShared) {
			// With process "com.app" and name "settings" the result is "com.app.settings"; a name
			// already starting with the prefix is kept.
			if (!name.startsWith(processName)) {
				name = processName + "." + name;
			}
		} else {
			// Only the exact default name "com.app_preferences" is remapped, to
			// "com.app.SEC_APP_preferences"; other names pass through.
			if (TextUtils.equals(name, processName+"_preferences")) {
				name = processName + ".SEC_APP_preferences";
			}
		}
		
		return name;
	}
	
	/**
	 * Returns the original class for an Syravex wrapper class
	 * 
	 * @param clazz
	 * @return the original class
	 */
	@SuppressWarnings("rawtypes")
	public static Class getRealClass(Class clazz) {
		Class realClass = clazz;
		// Unwraps one level only; a wrapper subclassing another wrapper still returns a wrapper.
		if (clazz != null && clazz.getName().startsWith("com.syravex.seclib.Syravex")) {
			realClass = clazz.getSuperclass();
		}
		return realClass;
	}
	
	/**
	 * Returns null when the security component fails, so callers must handle a null cursor.
	 */
	public static Cursor getEmptyCursor(final String[] projection) {
		Cursor cursorRet = null;
		try {
			// The cast to Object keeps the array as one argument instead of spreading it as
			// varargs.
			cursorRet = (Cursor)invokeStaticMethod("com.syravex.content.SecureUri", "getEmptyCursor", 
					new Class<?>[]{ String[].class }, (Object)projection);
		} catch (java.lang.RuntimeException e) {
		}
		return cursorRet;
	}
	
	/**
	 * Like the other overloads, yields null on any failure.
	 */
	public static Cursor getEmptyCursor(final Cursor cursor) {
		Cursor cursorRet = null;
		try {
			cursorRet = (Cursor)invokeStaticMethod("com.syravex.content.SecureUri", "getEmptyCursor", 
					new Class<?>[]{ Cursor.class }, cursor);
		} catch (java.lang.RuntimeException e) {
		}
		return cursorRet;
	}
	
	/**
	 * Yields null on any failure.
	 */
	public static Cursor getEmptyCursor() {
		Cursor cursorRet = null;
		try {
			cursorRet = (Cursor)invokeStaticMethod("com.syravex.content.SecureUri", "getEmptyCursor", 
					new Class<?>[]{ });
		} catch (java.lang.RuntimeException e) {
		}
		return cursorRet;
	}
}
