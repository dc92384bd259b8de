/*
 * STAND-IN for the C2DM broadcast receiver (retired Google push service, not rebuilt here): passes
 * the REGISTRATION and RECEIVE broadcasts that the manifest routes to it on to the app's
 * C2DMReceiver service.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		C2DMBaseReceiver.runIntentInService(context, intent);
		setResult(-1, null, null);
	}
}
