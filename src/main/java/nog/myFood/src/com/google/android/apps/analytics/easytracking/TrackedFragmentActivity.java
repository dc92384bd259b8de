/*
 * Fragment activity that registers itself with the shared EasyTracker tracker when created, then
 * reports its start and stop to it. Exceptions thrown by these tracker calls are caught and
 * discarded, so tracking failures do not break the activity lifecycle.
 */
package nog.myFood.src.com.google.android.apps.analytics.easytracking;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Convenience class which automatically records a pageview at onStart() and
 * onStop().
 */
public class TrackedFragmentActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			EasyTracker.getTracker().setContext(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			EasyTracker.getTracker().trackActivityStart(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			EasyTracker.getTracker().trackActivityStop(this);
		} catch (Exception e) {
		}
	}
}
