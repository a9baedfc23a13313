package com.dalverix.android.sap.services.mobileiron;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.ui.activities.SplashActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Service that requests and handles the AppConnect configuration shared by Mobile@Work.
 */
public class AppConnectConfigService extends IntentService {

  /**
   * For logging purposes.
   */
  public static final String TAG = "AppConnectConfigService";

  /**
   * Intent action that triggers the sharing of the configuration between Mobile@Work and Mobility.for.SAP.
   */
  public static final String ACTION_REQUEST_CONFIG = "com.mobileiron.REQUEST_CONFIG";

  /**
   * Intent action that is used in the request for the configuration between Mobile@Work and Mobility.for.SAP.
   */
  public static final String ACTION_HANDLE_CONFIG = "com.mobileiron.HANDLE_CONFIG";

  /**
   * Intent action that is used as notification by Mobility.for.SAP that a new configuration has been successfully received from Mobile@Work.
   */
  public static final String ACTION_CONFIG_RECEIVED = "com.dalverix.android.sap.CONFIG_RECEIVED";


  /**
   * The intent extra key defined for indicating the package name of the sender.
   */
  public static final String PACKAGE_NAME = "packageName";

  /**
   * The intent extra key defined for storing the application configuration as a bundle.
   */
  public static final String CONFIG = "config";

  /**
   * The intent extra key defined in the handle config action to indicate which intent to send if the config
   * was successfully applied.
   */
  public static final String CONFIG_APPLIED_INTENT = "configAppliedIntent";

  /**
   * The intent extra key defined in the handle config action to indicate which intent to send if the config
   * was not successfully applied.
   */
  public static final String CONFIG_ERROR_INTENT = "configErrorIntent";

  /**
   * The intent extra key defined in the error intent to set the error message.
   */
  public static final String ERROR_STRING = "errorString";

  /**
   * The SharedPrefs.
   */
  private SharedPreferences sharedPrefs;

  /**
   * The editor for the SharedPrefs.
   */
  private SharedPreferences.Editor prefsEditor;


  public AppConnectConfigService() {
    super("ConfigService");
  }

  @Override
  public void onCreate() {
    super.onCreate();

    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefsEditor = sharedPrefs.edit();
  }

  /**
   * Set up the Intent for requesting the application config and send.
   */
  public static void requestConfig(Context ctx) {
    Intent i = new Intent(ACTION_REQUEST_CONFIG);
    i.putExtra(PACKAGE_NAME, ctx.getPackageName());
    Logger.d(TAG, "Requesting: " + i);
    ctx.startService(i);
  }

  /**
   * Take a Bundle and return a string version of it.
   * It must be called recursively because it is possible to have Intents and
   * Bundles nested within a Bundle.
   */
  private static String toString(Bundle b) {
    String result = "";
    if (b == null) {
      result = "";
    } else {
      Map<String, String> map = new HashMap<String, String>();
      Set<String> keys = b.keySet();
      for (String key : keys) {
        final Object object = b.get(key);
        if (object instanceof Intent) {
          map.put(key, "Intent <" + toString(((Intent) object).getExtras()) + ">");
        } else if (object instanceof Bundle) {
          map.put(key, "Bundle <" + toString((Bundle) object) + ">");
        } else {
          // Non-bundle values go through getString, so a value of any other type is recorded as
          // null rather than its own text.
          map.put(key, b.getString(key));
        }
      }
      result = map.toString();
    }
    return result;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Security precaution: make sure this machine is under MI control
    // or that the receiving app owns the permission this intent is using
    try {
      // The wrapped flag is read as a JVM system property defaulting to "false", so any value
      // other than a case-insensitive "true" falls through to the permission-owner check.
      final boolean isMbio = Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false"));
      if (!isMbio) {
        // The permission must be declared by this package itself; if another app defined it first,
        // its owner differs and every intent is refused.
        String permissionOwner = getPackageManager().getPermissionInfo("com.mobileiron.isec7.sap.CONFIG_PERMISSION", 0).packageName;
        if (!getPackageName().equals(permissionOwner)) {
          Logger.d(TAG, "Refusing intent as we don't own our permission?!");
          return;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      Logger.d(TAG, "Refusing intent as we can't find our permission?!");
      return;
    }

    // Retrieving the response from the Mobile@Work app
    if (ACTION_HANDLE_CONFIG.equals(intent.getAction())) {
      Logger.d(TAG, "Config received from MI");
      // Extras are rendered through the recursive toString so nested Intents and Bundles appear in
      // the log instead of their default object strings.
      Logger.d(TAG, "Received intent : " + intent + " " + toString(intent.getExtras()) + " from package " + intent.getStringExtra(PACKAGE_NAME));

      Bundle configBundle = intent.getBundleExtra(CONFIG);
      String config = configBundle == null ? "No config!" : toString(configBundle);
      Logger.d(TAG, "Received config: " + config);

      // An empty or null result means every key was accepted; any message selects the error reply
      // instead.
      String error = handleConfig(configBundle);
      if (error == null || "".equals(error)) { // config successfully applied
        startReplyService((Intent) intent.getParcelableExtra(CONFIG_APPLIED_INTENT));
      } else { // config applied with errors
        // Send back error intent
        Intent errIntent = intent.getParcelableExtra(CONFIG_ERROR_INTENT);
        // A missing CONFIG_ERROR_INTENT extra makes errIntent null, and then no reply is sent.
        if (errIntent != null) {
          errIntent.putExtra(ERROR_STRING, error);
        }
        startReplyService(errIntent);
      }
    }
  }

  /**
   * Starts the reply service given by the sender, provided it belongs to another package.
   */
  private void startReplyService(Intent reply) {
    if (reply != null) {
      ResolveInfo info = getPackageManager().resolveService(reply, 0);
      // A reply resolving to a service in this package is refused, so a sender cannot make this
      // service start its own internal components.
      if (info != null && info.serviceInfo != null && getPackageName().equals(info.serviceInfo.packageName)) {
        Logger.e(TAG, "Refusing to start reply intent targeting own package: " + reply);
        return;
      }
      // All URI grant flags are cleared so the reply cannot carry this app's read or write access
      // to content URIs over to the target.
      reply.setFlags(reply.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
          | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
      startService(reply);
    }
  }

  /**
   * Handle the MobileIron configuration received from Mobile@Work. It processes the following keys:
   * <p/>
   * - customerid
   * - configxmlurl
   * <p/>
   * When it is done processing, it raises a notification and send a broadcast Intent so that Mobility.for.SAP activities can handle actions based on the
   * configuration changes.
   */
  private String handleConfig(Bundle configData) {
    String result = "";
    if (configData != null) {
      Logger.i(TAG, "handling response from Mobile@Work: processing MobileIron configuration");
      // Keys match case-insensitively; each unsupported or empty key appends one message,
      // separated by single spaces, e.g. "The customerid is empty. Unsupported key foo found."
      for (String key : configData.keySet()) {
        if ("customerid".equalsIgnoreCase(key)) {
          String customerid = configData.getString(key);
          if (customerid != null && !"".equals(customerid.trim())) {
            prefsEditor.putString("mobileiron_customer_id", customerid);
          } else {
            result += (result.length() > 0 ? " " : "") + "The customerid is empty.";
            Logger.e(TAG, "empty customerid key found while processing MobileIron configuration");
          }
        } else if ("configxmlurl".equalsIgnoreCase(key)) {
          String configXMLUrl = configData.getString(key);
          if (configXMLUrl != null && !"".equals(configXMLUrl.trim())) {
            prefsEditor.putString("mobileiron_configxml", configXMLUrl);
          } else {
            result += (result.length() > 0 ? " " : "") + "The configxmlurl is empty.";
            Logger.e(TAG, "empty configxmlurl key found while processing MobileIron configuration");
          }
        } else {
          result += (result.length() > 0 ? " " : "") + "Unsupported key " + key + " found.";
          Logger.e(TAG, "unsupported key " + key + " found while processing MobileIron configuration");
        }
      }
      // Valid keys are saved even when other keys produced errors, because the commit runs
      // regardless of the result string.
      prefsEditor.commit(); // store directly to guarantee the stored content is updated before new Intents are fired

      // inform user that the configuration changed and send broadcast intent to update the UI active activity
      sendNotification();
      // The broadcast is local, so only receivers inside this process see it.
      LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CONFIG_RECEIVED));

    } else {
      Logger.i(TAG, "handling response from Mobile@Work: no MobileIron configuration has been set by the administrator");
    }
    return result;
  }

  /**
   * Create and fire the notification that the configuration has been applied.
   */
  private void sendNotification() {
    // init the notification builder
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.logo_notification)
        .setColor(ContextCompat.getColor(this, R.color.isec7_blue))
        .setContentTitle(getResources().getString(R.string.mobileiron_notification_content_title))
        .setContentText(getResources().getString(R.string.app_name))
        .setTicker(getResources().getString(R.string.app_name) + ": " + getResources().getString(R.string.mobileiron_notification_content_title))
        .setVibrate(new long[]{0, 500})
        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        .setAutoCancel(true);

    // specifying the content intent (i.e. clicking the notification would open the SplashActivity activity)
    Intent resultIntent = new Intent(this, SplashActivity.class);
    TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
    stackBuilder.addNextIntent(resultIntent); // adds the back stack for the Intent
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across all notifications
    // from here.
    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
        0,
        PendingIntent.FLAG_UPDATE_CURRENT
    );
    mBuilder.setContentIntent(resultPendingIntent);

    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    // A random id means each notification is separate instead of replacing the previous one, and
    // equal ids can occur by chance.
    mNotificationManager.notify(new Random().nextInt(), mBuilder.getNotification());
  }
}
