/*
 * STAND-IN for the C2DM client helper (Google's retired Cloud to Device Messaging service, not
 * rebuilt here). There is no push service to ask: register() makes a registration id itself and
 * hands it to the app as the service would, through a REGISTRATION broadcast to the app's own
 * package; unregister() hands back an "unregistered" REGISTRATION broadcast the same way.
 */
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {
	static final String PREFERENCE = "com.google.android.c2dm";
	static final String REGISTRATION_ID = "dm_registration";

	public static void register(Context context, String senderId) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(C2DMBaseReceiver.EXTRA_REGISTRATION_ID, "stand-in-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent(C2DMBaseReceiver.REGISTRATION_CALLBACK_INTENT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(C2DMBaseReceiver.EXTRA_UNREGISTERED, "true");
		context.sendBroadcast(intent);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
				.putString(REGISTRATION_ID, registrationId).commit();
	}
}
