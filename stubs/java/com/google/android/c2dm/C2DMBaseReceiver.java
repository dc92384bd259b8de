/*
 * STAND-IN for the C2DM base service (retired Google push service, not rebuilt here): an
 * IntentService that turns REGISTRATION intents into onRegistered / onUnregistered / onError and
 * RECEIVE intents into onMessage, storing the registration id for C2DMessaging.getRegistrationId.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public abstract void onRegistered(Context context, String registrationId);

	public abstract void onUnregistered(Context context);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
				C2DMessaging.setRegistrationId(context, "");
				onUnregistered(context);
			} else if (error != null) {
				onError(context, error);
			} else {
				C2DMessaging.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			}
		} else if (C2DM_INTENT.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	/**
	 * This only starts the app's C2DMReceiver service, whereas the C2DM sample receiver also takes
	 * a wake lock here and releases it in onHandleIntent once the intent is handled.
	 */
	static void runIntentInService(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".C2DMReceiver");
		context.startService(intent);
	}
}
