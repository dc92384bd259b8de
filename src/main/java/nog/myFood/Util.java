/*
 * Holds app-wide constants and helpers for talking to the server and to the device. getBaseUrl
 * picks the server address once per Context, preferring a url line from a bundled
 * debugging_prefs.properties asset over the built-in address. getRequestFactory builds a
 * RequestFactory pointed at that address plus /gwtRequest, using the stored auth cookie.
 * generateNotification posts a status notification and a toast, and rotates its notification id
 * through the shared preferences that getSharedPreferences opens.
 */
package nog.myFood;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.vm.RequestFactorySource;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class to store Application-wide values and utility methods
 */
public class Util {
	/**
	 * Built from this class's package, so it evaluates to "nog.myFood.UPDATE_UI".
	 */
	public static final String UPDATE_UI_INTENT = Util.getPackageName()
			+ ".UPDATE_UI";
	/**
	 * Keys and status strings shared with other classes; of these, only AUTH_COOKIE is read here,
	 * and RF_METHOD is appended to the base URL.
	 */
	public static final String ACCOUNT_NAME = "accountName";
	public static final String RF_METHOD = "/gwtRequest";
	public static final String AUTH_COOKIE = "authCookie";
	public static final String DEVICE_REGISTRATION_ID = "deviceRegistrationID";
	public static final String CONNECTION_STATUS = "connectionStatus";
	public static final String LAST_AUTH = "lastAuthDate";
	public static final String CONNECTING = "connecting";
	public static final String CONNECTED = "connected";
	public static final String DISCONNECTED = "disconnected";

	private static final String TAG = "Util";
	/**
	 * Evaluates to "DALRATOR_PREFS"; Locale.ENGLISH keeps the name the same whatever the device
	 * locale.
	 */
	private static final String SHARED_PREFS = ("dalraTor".toUpperCase(Locale.ENGLISH) + "_PREFS");
	public static void generateNotification(Context context, String message) {
		int icon = R.drawable.status_icon;
		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context, FoodOnline.class);
		Notification notification = new Notification(icon, message, when);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent,

				PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, "C2DM Example", message,

		intent);
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		SharedPreferences settings = Util.getSharedPreferences(context);

		int notificatonID = settings.getInt("notificationID", 0);
		NotificationManager notificationManager = (NotificationManager) context

		.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificatonID, notification);

		Util.Msg(message, context);
		// Save the current notification
		SharedPreferences.Editor editor = settings.edit();

		// Ids cycle through 0 to 31: after posting id 31 the stored value wraps to 0, so a 33rd
		// notification replaces the first.
		editor.putInt("notificationID", (notificatonID + 1) % 32);

		editor.commit();

	}
	public static void Msg(String text, Context context) {

		CharSequence msg = text;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, msg, duration);

		toast.show();

	}
	/**
	 * Caches the base URL per Context object, so the asset is read at most once for each context.
	 */
	private static final Map<Context, String> URL_MAP
  = new HashMap<Context, String>();
	public static String getBaseUrl(Context ctx) {
		String url = URL_MAP.get(ctx);
		if (url == null) {
			url = getDebugUrl(ctx);
			if (url == null) {
				url = "https://recipes-backend.example";
			}
			URL_MAP.put(ctx, url);
		}
		return url;
	}
	public static <T extends RequestFactory> T getRequestFactory(Context context,
			Class<T> factoryClass) {
		T factory = RequestFactorySource.create(factoryClass);
		SharedPreferences prefs = getSharedPreferences(context);
		// Null when no cookie has been saved; the transport receives it either way.
		String authCookie = prefs.getString(AUTH_COOKIE, null);
		String url = getBaseUrl(context) + RF_METHOD;
		URI testUri = null;
		try {
			testUri = new URI(url);
		} catch (URISyntaxException e) {
			Log.w(TAG, "Bad URI: " + url, e);
			// A malformed URL gives null instead of a factory, and the reason is only logged.
			return null;
		}
		factory.initialize(new SimpleEventBus(), new AndroidRequestTransport(
				testUri, authCookie));
		return factory;
	}
	public static SharedPreferences getSharedPreferences(Context ctx) {
		return ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
	}

	public static boolean isDebug(Context context) {
		// True whenever the base URL differs from the built-in address, which happens only when
		// the debug asset supplies a different url.
		return !"https://recipes-backend.example".equals(getBaseUrl(context));
	}
	/**
	 * Returns the text after "url=" on the first line that starts with it, trimmed, so "url=  abc
	 * " yields "abc". A missing asset returns null silently, other errors are logged and return
	 * null, and the finally block closes the reader even on the early return.
	 */
	private static String getDebugUrl(Context ctx) {
		BufferedReader reader = null;
		try {
			InputStream fis = ctx.getAssets().open("debugging_prefs.properties");
			reader = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("url=")) {
					return (line.substring(4).trim());
				}
			}
		} catch (FileNotFoundException ignored) {
			// No debug settings bundled
		} catch (Exception ex) {
			Log.w(TAG, "Got exception " + ex);
			Log.w(TAG, Log.getStackTraceString(ex));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					Log.w(TAG, "Got exception " + ex);
					Log.w(TAG, Log.getStackTraceString(ex));
				}
			}
		}
		return (null);
	}
	private static String getPackageName() {
		return Util.class.getPackage().getName();
	}
	
}
