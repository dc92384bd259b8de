/*
 * STAND-IN for Google Analytics' EasyTracker (a retired hosted analytics service, not rebuilt here).
 * It only logs what the app tracks; nothing is sent anywhere.
 */
package nog.myFood.src.com.google.android.apps.analytics.easytracking;

import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final String TAG = "EasyTracker";
	private static final EasyTracker tracker = new EasyTracker();
	private Context context;

	public static EasyTracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void trackActivityStart(Context activity) {
		Log.d(TAG, "start " + activity.getClass().getName());
	}

	public void trackActivityStop(Context activity) {
		Log.d(TAG, "stop " + activity.getClass().getName());
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, category + "/" + action + "/" + label + "/" + value);
	}
}
