/*
 * Sends this device's ANDROID_ID and registration id to the server's register or unregister call
 * through one RequestFactory request. The outcome is stored in shared preferences, then
 * UPDATE_UI_INTENT is broadcast so screens can redraw. A successful register stores the id and
 * marks the status connected, and a successful unregister removes the id and marks it
 * disconnected. Any failure marks the status disconnected but leaves the stored id as it was.
 */
package nog.myFood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;
import android.util.Log;

import com.dalrator.client.MyRequestFactory;
import com.dalrator.client.MyRequestFactory.RegistrationInfoRequest;
import com.dalrator.shared.RegistrationInfoProxy;
import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;

/**
 * Tells the server about this device's C2DM registration, or that it is gone, and records the
 * outcome as the connection status.
 */
public class DeviceRegistrar {
	private static final String TAG = "DeviceRegistrar";

	public static void registerOrUnregister(final Context context, final String deviceRegistrationId,
			final boolean register) {
		final SharedPreferences settings = Util.getSharedPreferences(context);
		MyRequestFactory factory = Util.getRequestFactory(context, MyRequestFactory.class);
		RegistrationInfoRequest request = factory.registrationInfoRequest();
		RegistrationInfoProxy proxy = request.create(RegistrationInfoProxy.class);
		proxy.setDeviceId(Secure.getString(context.getContentResolver(), Secure.ANDROID_ID));
		proxy.setDeviceRegistrationId(deviceRegistrationId);
		(register ? request.register() : request.unregister()).using(proxy).fire(new Receiver<Void>() {
			@Override
			public void onSuccess(Void response) {
				SharedPreferences.Editor editor = settings.edit();
				if (register) {
					editor.putString(Util.DEVICE_REGISTRATION_ID, deviceRegistrationId);
					editor.putString(Util.CONNECTION_STATUS, Util.CONNECTED);
				} else {
					editor.remove(Util.DEVICE_REGISTRATION_ID);
					editor.putString(Util.CONNECTION_STATUS, Util.DISCONNECTED);
				}
				// commit writes synchronously, so the new status is stored before the broadcast
				// goes out.
				editor.commit();
				context.sendBroadcast(new Intent(Util.UPDATE_UI_INTENT));
			}

			@Override
			public void onFailure(ServerFailure failure) {
				Log.w(TAG, "Failure: " + failure.getMessage());
				settings.edit().putString(Util.CONNECTION_STATUS, Util.DISCONNECTED).commit();
				context.sendBroadcast(new Intent(Util.UPDATE_UI_INTENT));
			}
		});
	}
}
