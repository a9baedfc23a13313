/*
 * Installs a dex class loader between an app's class loader and that loader's old parent, so
 * classes from unpacked jars are found first and every other name falls back to the app loader.
 * The first setup unpacks bundled jars from assets into the app's shared data directory, or uses
 * another package's directory when none are bundled, then builds the loader's class path. It swaps
 * in the loader by reflection and checks it by reading a marker class before setDone releases
 * threads blocked in waitUntilDone. init2 then starts the native libc hook and, outside the Adam
 * process, wraps the context. Process names, the package name and the sector package name are
 * cached in static fields that later steps read.
 */
package com.syravex;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads parent-first through DexClassLoader, then through the app class loader given as the child,
 * which after setup has this loader as its parent.
 */
public class SyravexClassLoader extends DexClassLoader {
	public static final String ADAM_PROCESS = "com.openpeak.adam";
	public static final String SEC_CORE_PROCESS = "com.syravex.sec_core";
	public static final String SEC_CORE_PROXY = "com.syravex.sec_core..ProxyPacFetch";
	
	/**
	 * Holds the loader built by setup, which later becomes the app class loader's parent.
	 */
	private static SyravexClassLoader sSyravexClassLoader;
	private static final String OPK_JARS = "opk_jars";
	private static final String SHARED = "shared";
	private static final String OPK_TMP_DIR = ".opk-tmp";
	private static final String DESCRIPTOR = "openpeak";
	/**
	 * Set after the first unpack attempt that had a context, so assets are copied at most once per
	 * process.
	 */
	private static boolean sJarUnpacked;
	/**
	 * Package of the running app, read in setup and used by loadClass to decide when to strip the
	 * SEC_APP segment.
	 */
	private static String sPackageName;
	private static final int BUF_SIZE = 65536;
	private static final String TAG = "SyravexClassLoader";
	private static final boolean LOGV = false;
	private static final String RENAMING_DELEGATING_CLASS = "android.test.RenamingDelegatingContext";

	// Permission bits used by chmod
	private static final int READ = 0400;
	private static final int WRITE = 0200;
	private static final int EXEC = 0100;
	private static final int READ_OTHER = 0044;
	private static final int WRITE_OTHER = 0022;
	private static final int EXEC_OTHER = 0011;

	/**
	 * The app class loader, asked for classes this loader and its parents cannot find.
	 */
	private ClassLoader mChildClassLoader;
	/**
	 * Names being retried through the child loader; the child delegates back here, and this list
	 * stops that loop.
	 */
	private final List<String> mClassRetry = new ArrayList<String>();

	SyravexClassLoader(String dexPath, String optimizedDirectory, String libraryPath, ClassLoader child, ClassLoader parent) {
		super(dexPath, optimizedDirectory, libraryPath, parent);
		mChildClassLoader = child;
	}

	/**
	 * Volatile so it can be read outside sLock; all writes happen under sLock together with
	 * notifyAll.
	 */
	private static volatile boolean sDone; 
	private static final Object sLock = new Object();
	/**
	 * Only a true value wakes waiters; setting false just resets the flag.
	 */
	public static void setDone(boolean b) {
		synchronized(sLock) {
			sDone = b;
			if(sDone)
				sLock.notifyAll();
		}
	}

	public static void waitUntilDone() {
		waitUntilDone(-1);
	}
	
	/**
	 * A waitTime of -1 waits without limit; any other value bounds each single wait, but the loop
	 * waits again until sDone is true. Interrupts are swallowed and the wait resumes.
	 */
	public static void waitUntilDone(int waitTime) {
		synchronized(sLock) {
			while(!sDone) {
				try {
					if(waitTime == -1)
						sLock.wait();
					else
						sLock.wait(waitTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Names from the app package, from com.syravex, or naming R classes lose their first SEC_APP
	 * segment, e.g. com.example.SEC_APP.Foo is loaded as com.example.Foo.
	 */
	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> clazz = null;

		// Remove fake package name if it exists
		if (name.startsWith(sPackageName) || 
				name.startsWith("com.syravex.") || 
				name.endsWith(".R") || 
				name.contains(".R$")) {
			name = name.replaceFirst(".SEC_APP.", ".");
		}
		
		try {
			// A miss throws, which is caught so the child loader can be tried.
			clazz = super.loadClass(name, resolve);
		} catch (ClassNotFoundException e) {
		}
		
		if(clazz == null) {
			// Prevent recursion
			synchronized(mClassRetry) {
				// If this name is already being retried, clazz stays null and
				// ClassNotFoundException is thrown, ending the cycle between the two loaders.
				if(!mClassRetry.contains(name)) {
					mClassRetry.add(name);
					clazz = mChildClassLoader.loadClass(name);
					mClassRetry.remove(name);
				}
			}
		}
		
		if(clazz != null) {
			return clazz;
		} else {
			throw new ClassNotFoundException(name);
		}
	}

	/**
	 * Runs setup with no context; classes are unpacked and the loader installed only when a
	 * context is available later.
	 */
	public synchronized static void init() {
		SyravexClassLoader.init(null);
	}

	/**
	 * Synchronized at class level with init(), so only one thread sets up the loader. The given
	 * context is returned unchanged in the Adam process without a context, in isolated processes,
	 * and when it is null.
	 */
	public synchronized static Context init(Context context) {
		if(context == null && isAdamProcess()) {
			// Not ready yet
		} else if(!isIsolatedProcess()) {
			SyravexClassLoader.setup(context);
	
			// Attach debugger, if necessary
			try {
				Class<?> c = Class.forName("com.syravex.DebugUtils");
				Method m = c.getDeclaredMethod("waitForDebugger", Context.class, String.class);
				m.invoke(null, context, "classLoader");
			} catch (Exception e) {
			}
	
			// init2 needs a real context for the native hook and the wrapping context.
			if(context != null)
				context = init2(context);
		}
		
		return context;
	}

	/**
	 * Keeps one order: unpack jars, find the package name, record the process name in the app
	 * loader's copy of this class, then build, install and validate the loader. It returns early
	 * if the loader is already installed.
	 */
	private static void setup(Context context) {
		context = getUsableContext(context);

		boolean localJars = false;

		// Only do this once
		if(context != null && !sJarUnpacked) {
			// Reports whether this package bundles its own jars, which selects the jar directory
			// below.
			localJars = unpackJars(context);
			sJarUnpacked = true;
		}

		// Read from ActivityThread first; the context's package name is used only when that lookup
		// gives null.
		sPackageName = getCurrentPackageName();
		if(context != null && sPackageName == null)
			sPackageName = context.getPackageName();

		final ClassLoader thisClassLoader = (context == null)?
				SyravexClassLoader.class.getClassLoader() : 
					context.getClassLoader();

				if(thisClassLoader == null)
					throw new NullPointerException("failed to find this ClassLoader");

				// Set the process name in the copy of this class loaded by the app class loader
				try {
					// The app loader may hold a separate copy of this class with its own statics,
					// so its sCurrentProcessName is filled here when still null.
					Class<?> c = thisClassLoader.loadClass(SyravexClassLoader.class.getName());
					Field f = c.getDeclaredField("sCurrentProcessName");
					f.setAccessible(true);
					String value = (String) f.get(null);
					if(value == null)
						f.set(null, getProcessNameFromActivityThread());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				// Nothing to do if our class loader is already installed
				if(thisClassLoader.getParent() instanceof SyravexClassLoader)
					return;

				// Initialize Syravex class loader
				String dataDir = getDataDirForCurrentUser(sPackageName);
				// Optimized dex output goes to .opk-tmp under this app's data directory, which
				// must exist before the loader is built.
				String opkTmpDir = dataDir + File.separator + OPK_TMP_DIR;

				File tmpDirFile = new File(opkTmpDir);    
				if(!tmpDirFile.exists())
					if(!tmpDirFile.mkdirs())
						throw new RuntimeException("Failed to create: " + tmpDirFile);

				// Without a context no loader is built and setDone is never called.
				if(context != null) {
					// Use the jars of this package if it ships them, else those of the sector package
					String packageName = localJars ? sPackageName : getSectorPackageName(context);

					// Example with SDK 16 or later, user 0 and a data directory of /data:
					// /data/user/0/<package>/shared/opk_jars.
					String opkJarsDir = getDataDirForCurrentUser(packageName) + File.separator + SHARED + File.separator + OPK_JARS;
					File opkJarsFileDir = new File(opkJarsDir);
					String opkJars = "";

					// If the directory is missing, opkJars stays empty and the extras below are
					// skipped.
					if(opkJarsFileDir.exists()) {
						String[] opkJarNames = opkJarsFileDir.list();
						if(opkJarNames != null) {
							for(String f : opkJarNames) {
								File opkJarFile = new File(opkJarsDir, f);
								if(opkJarFile.isFile()) {
									// Joins the regular files with the path separator, e.g. a.jar
									// and b.jar give a.jar:b.jar; subdirectories such as extras
									// are skipped.
									if (!TextUtils.isEmpty(opkJars))
										opkJars += File.pathSeparator;
									opkJars += opkJarFile.getPath();
								}
							}
						}

						// Add the extra libraries listed in the meta data
						try {
							PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
							Bundle bundle = packageInfo.applicationInfo.metaData;
							if (bundle != null) {
								String opkLibraries = bundle.getString("syravex_extra_library");
								
								if (!TextUtils.isEmpty(opkLibraries)) {
									File opkExtraJarsFileDir = new File(opkJarsFileDir, "extras");
									if (opkExtraJarsFileDir.exists()) {
										String[] opkLibrariesToLoad = opkLibraries.split(":");
										if (opkLibrariesToLoad != null) {
											for (String opkLibraryToLoad : opkLibrariesToLoad) {
												// Each colon-separated name in the
												// syravex_extra_library meta-data maps to a jar in
												// extras, e.g. foo gives extras/opkfoo-dx.jar; names
												// with no such file are skipped.
												File opkJarToLoad = new File(opkExtraJarsFileDir, "opk" + opkLibraryToLoad + "-dx.jar");
												if (opkJarToLoad.exists()) {
													opkJars += File.pathSeparator + opkJarToLoad.getAbsolutePath();
												}
											}
										}
									}
								}
							}
						} catch (PackageManager.NameNotFoundException n) {
							throw new RuntimeException(n);
						}
					}

					// The new loader's parent is the app loader's old parent, so it sits between
					// them once installed.
					sSyravexClassLoader = new SyravexClassLoader(
							opkJars, // zip file 
							opkTmpDir, 
							null, // dir where native libs are stored
							thisClassLoader, 
							thisClassLoader.getParent()
							);

					// Loading a dummy name runs the full lookup path once before installation; the
					// expected miss is ignored.
					try {
						// Force some classes to load
						sSyravexClassLoader.loadClass("ignored");
					} catch (ClassNotFoundException e) {
						// ignored
					}

					try {
						// Make our class loader the parent of the app class loader
						Class<?> c = thisClassLoader.getClass().getSuperclass();
						// On SDK above 13 the field is looked up two classes above the app
						// loader's class, otherwise one; the class reached must declare a field
						// named parent.
						if(Build.VERSION.SDK_INT > 13) {
							c = c.getSuperclass();
						}
						Field f = c.getDeclaredField("parent");
						f.setAccessible(true);
						f.set(thisClassLoader, sSyravexClassLoader);

						boolean success = false;
						Class<?> opkClassValidate = null;
						// Resolved through this class's loader; if the marker class cannot be
						// found, the app's data is wiped and setDone is not called.
						try {
							opkClassValidate = Class.forName("com.syravex.OpkClass");
						} catch (ClassNotFoundException e) {
							Log.w(TAG, "Failed to validate the classloader, so wiping...");
							clearAppUserData(context);
							return;
						}
						Field f2 = opkClassValidate.getDeclaredField("DESCRIPTOR");
						String value = (String) f2.get(null);
						// The marker's DESCRIPTOR must equal the DESCRIPTOR constant here,
						// otherwise setup fails with a RuntimeException.
						if(value.equals(DESCRIPTOR))
							success = true;

						if (!success) {
							throw new RuntimeException("SyravexClassLoader failed");
						}

						// Only reached after installation and validation succeed, waking threads
						// in waitUntilDone.
						setDone(true);
					} catch (java.lang.Exception e) {
						throw new RuntimeException(e);
					}
				}
	}
	
	private static String sSectorPackageName;
	private static final Uri STATE_CONTENT_URI = Uri.parse("content://com.syravex.launcher.secure.settings/state");
	/**
	 * Cached after the first query. When the provider returns no row or an empty value, a
	 * secAppNotGranted query is sent with the app label and package name, the app's data is wiped,
	 * and null or empty is returned.
	 */
	private static String getSectorPackageName(Context context) {
        if(sSectorPackageName == null) {
	        ContentResolver cr = context.getContentResolver();
	        // The selection carries the key sector_package_name; the value is taken from column 0
	        // of the first row.
	        Cursor cursor = cr.query(
                        STATE_CONTENT_URI,
                        null,
                        "sector_package_name",
                        null, null
                        );
	        if(cursor != null) {
	        	try {
	        		if (cursor.moveToFirst()) {
	        			sSectorPackageName = cursor.getString(0);
	        		}
	        	} finally {
	        		cursor.close();
	        	}
	        }

	        if (TextUtils.isEmpty(sSectorPackageName)) {
	        	String appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	        	String packageName = context.getPackageName();
	        	
	        	// Only the query itself is used here; its cursor is not read.
	        	cr.query(
	                    STATE_CONTENT_URI,
	                    null,
	                    "secAppNotGranted",
	                    new String[] {appName, packageName},
	                    null
	                    );	        
	        	
	        	clearAppUserData(context);
	        }
        }
        
        return sSectorPackageName;
	}

	/**
	 * Calls setup again, which returns early when the loader is already installed, then works on
	 * the unwrapped base context.
	 */
	private static synchronized Context init2(Context context) {
		SyravexClassLoader.setup(context);
		Context syravexContext = getUsableContext(context);

		final boolean isLauncherProcess = isLauncherProcess();
		
		// Cached in a static field and passed to the native hook.
		sIsAdamProcess = isAdamProcess();
		
		// Initialize NativeLibcHook
		try {
			Class<?> c = Class.forName("com.syravex.io.NativeLibcHook");
			Method m = c.getDeclaredMethod("init", Context.class, boolean.class);
			m.invoke(null, syravexContext, sIsAdamProcess);
		} catch (java.lang.Exception e) {
			throw new RuntimeException("Error invoking NativeLibcHook.init", e);
		}

		// The Adam process only gets the libc hook. In other processes the context returned is the
		// one wrapped by SyravexContext.
		if(!sIsAdamProcess) {
			// ServiceManager and SyravexContext are skipped in the Adam process
			try {
				final ClassLoader cl = syravexContext.getClassLoader();

				Class<?> c = cl.loadClass("com.syravex.ServiceManager");
				String methodName = "init";
				// The launcher process and the proxy PAC fetch process call setContext instead of
				// init on ServiceManager.
				if(isLauncherProcess || isProxyPacFetchProcess())
					methodName = "setContext";

				Method m = c.getDeclaredMethod(methodName, Context.class);
				m.invoke(null, syravexContext);

				// The context held by ServiceManager replaces the local one before it is wrapped.
				m = c.getDeclaredMethod("getContext", (Class[])null);
				syravexContext = (Context) m.invoke(null, (Object[])null);

				// Loaded through the context's class loader so that the installed loader is
				// consulted first.
				c = cl.loadClass("com.syravex.SyravexContext");
				m = c.getDeclaredMethod("newInstance", Context.class);
				syravexContext = (Context) m.invoke(null, syravexContext);

			} catch (java.lang.Exception e) {
				throw new RuntimeException(e);
			}
		}

		return syravexContext;
	}

	/**
	 * Returns false when the assets hold no opk_jars entries; then setup reads jars from the
	 * sector package's data directory instead.
	 */
	private static boolean unpackJars(Context context) {
		boolean localJars = false;

		try {
			AssetManager assetMgr = context.getAssets();
			String[] dexs = assetMgr.list("opk_jars");
			if(dexs != null && dexs.length > 0) {
				String filePath = getDataDirForCurrentUser(context.getPackageName()) + File.separator + SHARED;
				File sharedStorage = new File(filePath);
				File opkJarsDir = new File(sharedStorage, OPK_JARS);
				context.getFilesDir();
				if(!sharedStorage.exists()) {
					if(!sharedStorage.mkdirs())
						throw new RuntimeException("Failed to create sharedStorage: " + sharedStorage);
					// Per chmod, 0755 gives readable and executable for all and writable for the
					// owner only.
					chmod(0755, sharedStorage);
				}
				if(!opkJarsDir.exists()) {
					if(!opkJarsDir.mkdirs())
						throw new RuntimeException("Failed to create jarDirectory: " + opkJarsDir);
					chmod(0755, opkJarsDir);
				}

				String myPath = opkJarsDir.getAbsolutePath();
				// Asset names must start with opk and end with -dx.jar, e.g. opkcore-dx.jar; other
				// names are skipped.
				for(String s : dexs) {
					// Only unpack opk jars
					if(s.startsWith("opk") && s.endsWith("-dx.jar"))
						unpackJar(assetMgr, myPath, s);
				}

				// Create extras folder for additional libraries
				File opkExtrasJarsDir = new File(opkJarsDir, "extras");
				if(!opkExtrasJarsDir.exists()) {
					if(!opkExtrasJarsDir.mkdirs())
						throw new RuntimeException("Failed to create extraDir:" + opkExtrasJarsDir);
					chmod(0755, opkExtrasJarsDir);
				}

				// Unpack extras jar files
				String[] opkExtras = assetMgr.list(OPK_JARS + File.separator + "extras");
				// Extras are written into opk_jars/extras under the same relative name they have
				// in the assets.
				if(opkExtras != null) {
					for (String opkExtra : opkExtras) {
						if (!TextUtils.isEmpty(opkExtra)) {
							unpackJar(assetMgr, myPath, "extras" + File.separator + opkExtra);
						}
					}
				}

				// Set even when no name matched the opk pattern, as long as opk_jars was not
				// empty.
				localJars = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("error unpacking jars");
		}

		return localJars;
	}

	/**
	 * Returns true or throws; it never returns false. On failure both streams are closed before
	 * the RuntimeException.
	 */
	private static boolean unpackJar(AssetManager assetMgr, String myPath, String dex) {
		BufferedInputStream is = null;
		OutputStream os = null;
		File opkJarFile = new File(myPath, dex);
		try {
			is = new BufferedInputStream(assetMgr.open(OPK_JARS + File.separator + dex));
			int size = is.available();
			File out = new File(myPath, dex);
			// A jar is copied only if missing or if its length differs from the size reported by
			// the asset stream, so unchanged jars are not rewritten.
			if(!out.exists() || size != out.length()) {
				os = new BufferedOutputStream(new FileOutputStream(out));
				byte[] buf = new byte[BUF_SIZE];
				int len;
				while((len = is.read(buf, 0, BUF_SIZE)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
				is.close();
				// 0644 leaves the jar readable for all, writable for the owner only, and not
				// executable.
				chmod(0644, opkJarFile);
			} else {
				is.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if(os != null)
				try {
					os.close();
				} catch (IOException ignore) {
					ignore.printStackTrace();
				}
				if(is != null)
					try {
						is.close();
					} catch (IOException ignore) {
						ignore.printStackTrace();
					}
		}
		
		throw new RuntimeException("error unpacking jars");
	}

	/**
	 * Follows ActivityThread to mBoundApplication to its info object and calls getPackageName
	 * there.
	 */
	private static String getCurrentPackageName() {
		try {
			String packageName = null;
			// Reflexive way of obtaining application info
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Method m = activityThreadClass.getMethod("currentActivityThread", (Class<?>[])null);
			Object activityThreadObj = m.invoke(null, (Object[])null);
			if(activityThreadObj != null) {
				Field f = activityThreadClass.getDeclaredField("mBoundApplication");
				f.setAccessible(true);
				Object boundApplicationObject = f.get(activityThreadObj);

				Class<?> appBindDataClass = boundApplicationObject.getClass();
				f = appBindDataClass.getDeclaredField("info");
				f.setAccessible(true);
				Object packageBeingLoadedObject = f.get(boundApplicationObject);
				m = packageBeingLoadedObject.getClass().getDeclaredMethod("getPackageName", (Class<?>[])null);
				packageName = (String) m.invoke(packageBeingLoadedObject, (Object[])null);
			}

			// Null only when no current ActivityThread exists; any reflection failure is rethrown
			// as RuntimeException.
			return packageName;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Maps owner bits to the enable flag and group or other bits to ownerOnly=false. Example with
	 * 0755: 0755 & 0044 is nonzero, so readable for all; 0755 & 0022 is zero, so writable for the
	 * owner only.
	 */
	public static void chmod(int uix, File f) {
		if(f != null && f.exists()) {
			// Owner only, unless a group or other bit is set
			f.setReadable((uix & READ) != 0, (uix & READ_OTHER) == 0);
			f.setWritable((uix & WRITE) != 0, (uix & WRITE_OTHER) == 0);
			f.setExecutable((uix & EXEC) != 0, (uix & EXEC_OTHER) == 0);
		}
	}

	/**
	 * Unwraps RenamingDelegatingContext through mFileContext and any other ContextWrapper through
	 * its base context until a plain Context remains.
	 */
	private static Context getUsableContext(Context context) {
		while(context != null) {
			// Looked up by name, as this class might not be present
			if(instanceOf(context, RENAMING_DELEGATING_CLASS)) {
				context = (Context)getField(context, "mFileContext", RENAMING_DELEGATING_CLASS);
			} else if(context instanceof ContextWrapper) {
				context = ((ContextWrapper)context).getBaseContext();
			} else
				break;
		}

		// A context whose class comes from an android.test package after unwrapping cannot be used
		// and raises RuntimeException.
		if(context != null) {
			Class<?> contextClass = context.getClass();
			if(contextClass != null && contextClass.getPackage() != null && contextClass.getPackage().getName().startsWith("android.test"))
				throw new RuntimeException("error unable to obtain a usable context, context=" + context);
		}

		return context;
	}

	/**
	 * Returns false when the named class cannot be loaded.
	 */
	public static boolean instanceOf(Object obj, String className) {
		boolean instanceOf = false;
		try {
			Class<?> contextClass = Class.forName(className);
			instanceOf = contextClass.isInstance(obj);
		} catch (ClassNotFoundException ignored) {
		}
		return instanceOf;
	}

	/**
	 * Looks only at fields declared on the object's runtime class, not on its superclasses.
	 */
	private static Object getField(Object obj, String field) {
		try {
			Field f = obj.getClass().getDeclaredField(field);
			f.setAccessible(true);
			Object rv = f.get(obj);
			f.setAccessible(false);
			return rv;
		} catch(Exception e) {
			throw new RuntimeException("getField", e);
		}
	}

	/**
	 * The cast throws when obj is not an instance of the named class; that failure is wrapped like
	 * the others.
	 */
	public static Object getField(Object obj, String field, String clazz) {
		// Looked up by name, as the class might not be present
		try {
			Class<?> contextClass = Class.forName(clazz);
			obj = contextClass.cast(obj);
			return getField(obj, field);
		} catch(Exception e) {
			throw new RuntimeException("getField", e);
		}
	}
	/**
	 * Calls ActivityManager.clearApplicationUserData through reflection with an observer that
	 * ignores the result; failures are only logged.
	 */
	public static void clearAppUserData(Context context) {
		final String packageName = context.getPackageName();

		try {
			ActivityManager mg = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			Class<ActivityManager> clazz = ActivityManager.class;
			Class<?> packageDataObserver = Class.forName("android.content.pm.IPackageDataObserver");

			Method clearMethod = clazz.getMethod("clearApplicationUserData", 
					new Class[] { String.class, packageDataObserver }
			);

			IPackageDataObserver.Stub observer = new IPackageDataObserver.Stub(){
				@Override
				public void onRemoveCompleted(String packageName, boolean succeeded) {
				}

			};

			clearMethod.invoke(mg, new Object[] { packageName, observer });
		} catch(Exception e) {
			Log.e(TAG, "Failed to wipe data for " + packageName);
		}
	}

	/**
	 * Filled on first lookup by getProcessNameFromActivityThread and read by every process check.
	 */
	private static String sCurrentProcessName;
	
	/**
	 * Written by init2 and passed to the native hook there.
	 */
	private static boolean sIsAdamProcess;
	/**
	 * Matches by prefix, so any process name starting with this text counts.
	 */
	public static boolean isProxyPacFetchProcess() {
		boolean rv = false;
		String processName = getProcessNameFromActivityThread();
		if(processName != null)
			rv = processName.startsWith("com.syravex.sec_core..ProxyPacFetch");
		return rv;
	}
	public static boolean isLauncherProcess() {
		boolean rv = false;
		String processName = getProcessNameFromActivityThread();
		// Requires an exact match, unlike the prefix and suffix checks beside it.
		if(processName != null)
			rv = "com.syravex.sec_core".equals(processName);
		return rv;
	}
	public static boolean isAdamProcess() {
		boolean rv = false;
		String processName = getProcessNameFromActivityThread();
		if(processName != null)
			rv = ADAM_PROCESS.equals(processName);
		return rv;
	}
	
	public static final String WIPE_PROCESS = ":opkwipe";
	/**
	 * Matches names ending in :opkwipe, e.g. com.example:opkwipe.
	 */
	public static boolean isWipeProcess() {
		boolean rv = false;
		
		String processName = getProcessNameFromActivityThread();
		if(processName != null)
			rv = processName.endsWith(WIPE_PROCESS);
		
		return rv;
	}

	/**
	 * Before JELLY_BEAN_MR1 the user id comes from android.os.UserId, from then on from
	 * android.os.UserHandle.
	 */
	private static int getUserId(int uid) {
		try {
			Class<?> c = null;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				c = Class.forName("android.os.UserId");
			else
				c = Class.forName("android.os.UserHandle");
			Method m = c.getDeclaredMethod("getUserId", int.class);
			return (Integer)m.invoke(null, uid);
		} catch(Exception e) {
			throw new RuntimeException("Error invoking getUserId, e=", e);
		}
	}
	
	/**
	 * Below SDK 16 the path is /data/data/<package>; from SDK 16 it is per user, and on SDK 16 the
	 * user id still comes through android.os.UserId.
	 */
	public static String getDataDirForCurrentUser(String packageName) {
		String dataDir = null;
		if(Build.VERSION.SDK_INT < 16) {
			dataDir = "/data/data/" + packageName;
		} else {
			int userId = getUserId(android.os.Process.myUid());
			dataDir = getDataDirForUser(userId, packageName);
		}
		return dataDir;
	}

	/**
	 * With a data directory of /data and user 0, com.example maps to /data/user/0/com.example.
	 */
	public static String getDataDirForUser(int userId, String packageName) {
		return Environment.getDataDirectory() + "/user/" + userId + "/" + packageName;
	}
	
	/**
	 * Gives false if the method cannot be found or invoked.
	 */
	public static boolean isIsolatedProcess() {
		boolean isIsolated = false;
		
		try {
			Class<?> c = Class.forName("android.os.Process");
			Method m = c.getDeclaredMethod("isIsolated");
			isIsolated = (Boolean)m.invoke(null);
		} catch(Exception e) {
			// ignored
		}
		
		return isIsolated;
	}
	
	public static String getCurrentProcessName() {
		return sCurrentProcessName;
	}

	/**
	 * Nothing is cached while mBoundApplication is null, so later calls try again and may return
	 * null until the app is bound.
	 */
	private static String getProcessNameFromActivityThread() {
		if(sCurrentProcessName == null) {
			try {
				Object activityThread = ActivityThread.currentActivityThread();
				Object boundApplication = getField(activityThread, "mBoundApplication");
				if(boundApplication != null) {
					sCurrentProcessName = (String) getField(boundApplication, "processName");
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sCurrentProcessName;
	}
	
	/**
	 * Runs init on the target context, then points Instrumentation.mAppContext at the context it
	 * returns, so tests get the wrapped context.
	 */
	public static <I extends Instrumentation> void initTestInstrumentation(I instrumentation) {
		try {
			// Do an init here
			Context syravexContext = SyravexClassLoader.init(instrumentation.getTargetContext());

			// Set the corresponding home folder
			Class<?> nativeLibcClass = Class.forName("com.syravex.io.NativeLibcHook");
			Method m = nativeLibcClass.getDeclaredMethod("setHomeDir", String.class);
			// The home directory is a slash before the test package name, e.g. /com.example.test.
			m.invoke(null, "/" + instrumentation.getContext().getPackageName());

			Field f1 = Instrumentation.class.getDeclaredField("mAppContext");
			f1.setAccessible(true);
			f1.set(instrumentation, syravexContext);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
}
