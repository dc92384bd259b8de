/*
 * List-screen base on SherlockListActivity that logs each screen to the shared EasyTracker: it
 * hands the tracker this activity on create, then reports start and stop. Any exception from a
 * tracker call is caught and dropped.
 */
package nog.myFood.src.com.google.android.apps.analytics.easytracking;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Convenience class which automatically records a pageview at onStart() and
 * onStop().
 */
public class TrackedListActivity extends SherlockListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The tracker gets this activity before onStart reports it.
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
		// The super call runs first and is outside the try, so stopping never depends on tracking.
		try {
			EasyTracker.getTracker().trackActivityStop(this);
		} catch (Exception e) {
		}
	}
}
