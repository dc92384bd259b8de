/*
 * Robolectric tests of linking the device to the backend server: choosing an account, C2DM
 * registration, disconnecting, pushed messages, and RequestFactory calls. BackendServer is started
 * once for the class, and every test fixes ANDROID_ID so the server's registration can be looked
 * up by that device id. Connection state is read from the preferences Util returns: a click on the
 * accounts screen starts registration, and runC2dmService must then deliver the C2DM broadcast and
 * run the intent service it starts before any check. connect() bundles that order for tests that
 * need a linked device first.
 */
package nog.myFood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.client.MyRequestFactory;
import com.dalrator.server.BackendServer;
import com.dalrator.server.RegistrationInfo;
import com.dalrator.shared.BarcodeProxy;
import com.google.android.c2dm.C2DMessaging;
import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting the device to the backend stand-in, disconnecting, pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class OnlineConnectionTest {
	/**
	 * Added with the "com.google" type, the only kind the accounts screen offers.
	 */
	static final String ACCOUNT = "ann@mail.example";
	Application app;
	SharedPreferences prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		// Static and once per class, so every test in the class talks to the same server.
		BackendServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Util's preferences hold the connection status, registration id, account and auth cookie
		// the tests read.
		prefs = Util.getSharedPreferences(app);
		// A fixed ANDROID_ID lets RegistrationInfo.forDevice find what the server stored for this
		// device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
	}

	/** Lets the C2DM broadcast reach its receiver, then runs the service intent it started. */
	void runC2dmService() {
		// Delivers the pending broadcast so its receiver runs and starts the service; without this
		// no service intent would be queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// Runs the service work at once, on the test thread, so its results are in place when the
		// method returns.
		Robolectric.buildIntentService(C2DMReceiver.class, service).create().handleIntent();
	}

	/**
	 * With one account added, the connect click needs no selection; the screen closes right after
	 * the click.
	 */
	AccountsActivity connect() {
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		screen.findViewById(R.id.connect).performClick();
		assertTrue(screen.isFinishing());
		runC2dmService();
		return screen;
	}

	@Test
	public void connectRegistersTheDeviceWithTheServer() {
		connect();
		assertEquals(Util.CONNECTED, prefs.getString(Util.CONNECTION_STATUS, null));
		String regId = prefs.getString(Util.DEVICE_REGISTRATION_ID, null);
		// The stored id must match the one C2DM handed out, showing registration went through the
		// receiver.
		assertEquals(C2DMessaging.getRegistrationId(app), regId);
		RegistrationInfo held = RegistrationInfo.forDevice("device-7");
		assertEquals(regId, held.getDeviceRegistrationId());
		assertEquals(ACCOUNT, held.getAccount());
		// A fresh accounts screen shows the disconnect view naming the linked account.
		AccountsActivity again = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		assertTrue(((TextView) again.findViewById(R.id.disconnect_text)).getText().toString().contains(ACCOUNT));
	}

	@Test
	public void connectRegistersTheAccountPickedFurtherDown() {
		// Thirty accounts push the wanted one past the first visible rows, so the list has to
		// scroll before the click.
		for (int i = 0; i < 30; i++)
			shadowOf(AccountManager.get(app)).addAccount(new Account("user" + i + "@mail.example", "com.google"));
		AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		ListView accounts = (ListView) screen.findViewById(R.id.select_account);
		accounts.setSelection(29);
		// Idling lays out the scrolled list so position 29 has a row before the click.
		shadowOf(Looper.getMainLooper()).idle();
		accounts.performItemClick(null, 29, 0);
		screen.findViewById(R.id.connect).performClick();
		assertEquals("user29@mail.example", prefs.getString(Util.ACCOUNT_NAME, null));
	}

	@Test
	public void disconnectUnregistersTheDevice() {
		connect();
		AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		screen.findViewById(R.id.disconnect).performClick();
		// Unregistering also comes back through C2DM, so the service must run before the status
		// changes.
		runC2dmService();
		assertEquals(Util.DISCONNECTED, prefs.getString(Util.CONNECTION_STATUS, null));
		assertNull(prefs.getString(Util.DEVICE_REGISTRATION_ID, null));
		assertNull(RegistrationInfo.forDevice("device-7"));
		// The connect button is back, so the screen has returned to its unlinked state.
		assertNotNull(Robolectric.buildActivity(AccountsActivity.class).setup().get().findViewById(R.id.connect));
	}

	@Test
	public void withoutAccountTheDialogOffersToAddOneOrSkip() {
		AccountsActivity screen = Robolectric.buildActivity(AccountsActivity.class).setup().get();
		// With no accounts added, the screen shows this dialog during setup.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.needs_account), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's handler is posted, so the looper must idle before its effect shows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(screen).getNextStartedActivity().getAction());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pushedMessageIsShown() {
		// setPackage keeps the broadcast to this app's receiver, like a C2DM delivery.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		app.sendBroadcast(push.putExtra("message", "Ann shared Weekly shop"));
		runC2dmService();
		assertEquals("Ann shared Weekly shop", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Ann shared Weekly shop", shadowOf(nm).getAllNotifications().get(0).tickerText);
	}

	@Test
	public void requestsRoundTripThroughTheTransport() {
		// Util sends this stored cookie with each request, so the server takes the calls as coming
		// from the linked account.
		prefs.edit().putString(Util.AUTH_COOKIE, "dev_appserver_login=" + ACCOUNT + ":false:" + ACCOUNT).commit();
		// Anonymous receivers can only write to effectively final holders; slot 0 gets the created
		// barcode and slot 1 the one read back.
		final BarcodeProxy[] got = new BarcodeProxy[2];
		Util.getRequestFactory(app, MyRequestFactory.class).barcodeRequest().createBarcode("5012345678900", "Milk")
				.fire(new Receiver<BarcodeProxy>() {
					public void onSuccess(BarcodeProxy created) {
						got[0] = created;
					}
				});
		Util.getRequestFactory(app, MyRequestFactory.class).barcodeRequest().readBarcode("5012345678900")
				.fire(new Receiver<BarcodeProxy>() {
					public void onSuccess(BarcodeProxy read) {
						got[1] = read;
					}
				});
		// The values are checked straight after fire(), so each request must finish within its own
		// fire call.
		assertEquals("Milk", got[0].getName());
		assertEquals(got[0].getId(), got[1].getId());
		assertEquals("Milk", got[1].getName());
	}

	@Test
	public void refusedRequestLeavesTheDeviceDisconnected() {
		prefs.edit().putString(Util.CONNECTION_STATUS, Util.CONNECTING).commit();
		// No auth cookie is stored in this test, so the server refuses the registration.
		DeviceRegistrar.registerOrUnregister(app, "reg-without-cookie", true);
		assertEquals(Util.DISCONNECTED, prefs.getString(Util.CONNECTION_STATUS, null));
		assertNull(prefs.getString(Util.DEVICE_REGISTRATION_ID, null));
		RegistrationInfo held = RegistrationInfo.forDevice("device-7");
		// The server may hold nothing or an earlier id, but never the refused one.
		assertTrue(held == null || !"reg-without-cookie".equals(held.getDeviceRegistrationId()));
	}
}
