package nog.myFood;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

public class C2DMReceiver extends C2DMBaseReceiver {
	public C2DMReceiver() {
		// Needed by the super class.
		super("push-sender@mail.example");
		Log.i("C2DM", "created");
	}

	/**
	 * If a devices registers successfully, we send the registration ID to the
	 * server
	 */
	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.i("C2DM", "on Registered");
		DeviceRegistrar.registerOrUnregister(context, registrationId, true);
	}

	/**
	 * If the device unregistered for push notifications, let the server know,
	 * so it can remove the device registration.
	 */
	@Override
	public void onUnregistered(Context context) {
		// The stored ID is null if registration never completed, and it is passed on as is.
		String deviceRegistrationID = Util.getSharedPreferences(context)
				.getString("deviceRegistrationID", null);
		DeviceRegistrar.registerOrUnregister(context, deviceRegistrationID, false);
	}

	/**
	 * If the there is an error, send a broadcast to make sure the UI is
	 * updated.
	 */
	@Override
	public void onError(Context context, String error_id) {
		Log.i("C2DM", "on Error hit + " + error_id );
		// Lets screens listening for UPDATE_UI_INTENT refresh after a C2DM error.
		context.sendBroadcast(new Intent(Util.UPDATE_UI_INTENT));
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Log.i("C2DM", "message got");
		MessageDisplay.displayMessage(context, intent);
	}
}
