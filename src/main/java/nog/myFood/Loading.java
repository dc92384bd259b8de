package nog.myFood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nog.general.VersionHelper;

/**
 * The launcher: shows the loading text while VersionHelper runs the start-up, and goes on to Main
 * once the release notes (request 2) are closed.
 */
public class Loading extends Activity {
	VersionHelper versionHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		versionHelper = new VersionHelper(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			versionHelper.startApp();
		}
	}
}
