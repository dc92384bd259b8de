/*
 * Connects the device to the online service with a Google account so it can receive push messages,
 * or disconnects it. onCreate shows the connect layout when no deviceRegistrationID is stored and
 * the disconnect layout otherwise. Connecting saves the account name. It then either stores a
 * debug cookie and registers for C2DM at once, or asks AccountManager for an auth token that
 * GetCookieTask trades for the SACSID login cookie before registering. Registration results arrive
 * in C2DMReceiver, which passes the id to DeviceRegistrar; disconnecting calls
 * C2DMessaging.unregister, whose callback there tells the server.
 */
package nog.myFood;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.c2dm.C2DMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nog.general.ThemeChooser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccountsActivity extends SherlockActivity {

	/**
	 * Name of the cookie the login endpoint sets; it is the only cookie kept from the response,
	 * stored as "SACSID=value".
	 */
	private static final String AUTH_COOKIE_NAME = "SACSID";
	private static final String TAG = "AccountsActivity";

	/**
	 * Row checked when the account list is built; it starts at 0, so the first account is
	 * preselected.
	 */
	private int mAccountSelectedPosition = 0;
	private boolean mPendingAuth = false;
	private Context mContext = this;

	/**
	 * Shared by every GetCookieTask run in this activity, so its cookie store also keeps cookies
	 * from earlier requests.
	 */
	DefaultHttpClient http_client = new DefaultHttpClient();
	SharedPreferences prefs = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme comes before super.onCreate and setContentView, as the platform requires for
		// the theme to apply.
		this.setTheme(R.style.Theme_myFoodSuperLight);
		new ThemeChooser(this);

		super.onCreate(savedInstanceState);

		String deviceRegistrationID = Util.getSharedPreferences(mContext)
				.getString("deviceRegistrationID", null);
		Log.i(TAG, "Checking device Reg for "+ deviceRegistrationID);
		// If the device is not registered, show the regstration screen.
		if (deviceRegistrationID == null) {
			Log.i(TAG, "Start connection screen");
			setScreenContent(R.layout.connect);
		} else {
			setScreenContent(R.layout.disconnect);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = Util.getSharedPreferences(mContext);
		Log.i(TAG, "On resume hit pending="+ mPendingAuth);

		// The flag is cleared first so the registration below runs once per set flag. A non-empty
		// stored id is sent straight to DeviceRegistrar; otherwise C2DMessaging.register asks for
		// one, and the result comes back through C2DMReceiver.onRegistered.
		if (mPendingAuth) {
			mPendingAuth = false;
			String  regId = C2DMessaging.getRegistrationId(mContext);
			if (regId != null && !"".equals(regId)) {
				Log.i(TAG,"RegID not null "+ regId);
				DeviceRegistrar.registerOrUnregister(mContext, regId, true);
			} else {
				C2DMessaging.register(mContext, "push-sender@mail.example");
			}
		}
	}

	/**
	 * Sets up the connect screen: lists the Google accounts, or asks the user
	 * to add one if there is none.
	 */
	private void setConnectScreenContent() {
		// Get the list of Google accounts
		List<String> accounts = getGoogleAccounts();
		// If there is no Google account on the device, offer to add one.
		if (accounts.size() == 0) {
			// With no account the list is not built; the dialog either opens the system
			// add-account screen or closes this activity.
			AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
			alert.setMessage(R.string.needs_account);
			alert.setPositiveButton(R.string.add_account, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
				}
			});
			alert.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			});
			alert.setIcon(android.R.drawable.stat_sys_warning);
			alert.setTitle(R.string.attention);
			alert.show();
			return;
		}
		final ListView listView = (ListView) findViewById(R.id.select_account);
		listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.account, accounts));
		// Single choice mode plus the preset checked row means getCheckedItemPosition below has a
		// row to return when the button is pressed.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setItemChecked(mAccountSelectedPosition, true);

		// Connect button
		Button connectButton = (Button) findViewById(R.id.connect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "Account selected");
				SharedPreferences prefs = Util.getSharedPreferences(mContext);
				// Records "connecting" in preferences before register starts any asynchronous
				// work.
				prefs.edit().putString("connectionStatus", "connecting").commit();

				// connect to selected account
				mAccountSelectedPosition = listView.getCheckedItemPosition();
				// The adapter's item at the checked position, whether or not its row is on screen.
				String account = (String) listView.getItemAtPosition(mAccountSelectedPosition);
				Log.i(TAG, "Start register proeccess for " + account);
				register(account);
				Toast.makeText(mContext, "Started registration", Toast.LENGTH_SHORT).show();
				// The activity finishes right after register returns; the token callbacks and
				// cookie task carry on, and the task calls finish again when done.
				finish();
			} 
		});
	}

	/**
	 * Sets disconnect screen texts
	 */
	private void setDisconnectScreenContent() {

		// Account name for disconnection
		String accountName = Util.getSharedPreferences(mContext)
				.getString("accountName", "Unknown");
		TextView textView = (TextView) findViewById(R.id.disconnect_text);
		String text = getResources().getString(R.string.disconnect_text);
		// The disconnect_text string must hold one format placeholder for the account name, which
		// falls back to "Unknown" when none is stored.
		text = String.format(text, accountName);
		textView.setText(text);
		// Disconnect button
		Button connectButton = (Button) findViewById(R.id.disconnect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unregistering triggers C2DMReceiver.onUnregistered, which passes the stored
				// registration id to DeviceRegistrar with the unregister flag.
				C2DMessaging.unregister(mContext);
				finish();
			}
		});
	}

	private void setScreenContent(int resourceId) {
		setContentView(resourceId);
		ActionBar mActionBar = getSupportActionBar();

		
		// Only the two known layouts get a title and handlers; any other id just sets the content
		// view.
		switch (resourceId) {
		case R.layout.connect:
			mActionBar.setTitle("Connect to myFood Online");
			setConnectScreenContent();

			break;
		case R.layout.disconnect:
			mActionBar.setTitle("Disconnect from myFood Online");
			setDisconnectScreenContent();
			break;
		}
	}

	private void register(final String accountName) {
		Log.i(TAG, "Reg Started");
		// Save the account name to the shared preferences
		SharedPreferences prefs = Util.getSharedPreferences(mContext);
		// The old cookie and registration id are removed first, so a failure below leaves no
		// deviceRegistrationID stored and onCreate shows the connect screen again.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("accountName", accountName);
		editor.remove("authCookie");
		editor.remove("deviceRegistrationID");
		editor.commit();

		final AccountManager mgr = AccountManager.get(mContext);
		// Only the Google account whose name matches is used; if none matches, nothing more
		// happens after the preferences were cleared.
		Account[] accts = mgr.getAccountsByType("com.google");
		for (final Account account : accts) {
			if (account.name.equals(accountName)) {
				// In debug mode there is no token exchange: a login cookie is built from the
				// account name and C2DM registration starts at once.
				if (Util.isDebug(mContext)) {
					// Skip ClientLogin
					Log.i(TAG, "Reg is in debug mode");
					String devCookie = "dev_appserver_login=" + accountName
							+ ":false:" + accountName;
					prefs.edit().putString("authCookie", devCookie).commit();
					Log.i(TAG, "Got auth token");
					C2DMessaging.register(mContext, "push-sender@mail.example");
				} else {
					// Get new auth token
					Log.i(TAG, "Reg is not in debug mode");
					final Activity activity = this;
					// The first callback reads the token, which also starts GetCookieTask with it.
					// It then invalidates that token in AccountManager's cache and requests a new
					// one whose result is ignored.
					mgr.getAuthToken(account, "ah", null, this,new AccountManagerCallback<Bundle>() {
						public void run(AccountManagerFuture<Bundle> future) {
							String authToken = getAuthToken(future);
							// Invalidate the cached token
							mgr.invalidateAuthToken(account.type, authToken);

							mgr.getAuthToken(account, "ah", null,
									activity, new AccountManagerCallback<Bundle>() {

								public void run(
										AccountManagerFuture<Bundle> future) {
								}
							}, null);
						}
					}, null);
				}
				break;
			}
		}
	}

	/**
	 * Gets the auth token from the AccountManager and starts fetching the cookie
	 * @param future The AccountManager future
	 * @return The auth token, or null if the operation did not complete
	 */
	private String getAuthToken(AccountManagerFuture<Bundle> future) {
		String authToken = null;
		try {
			Bundle bundle = future.getResult();
			// A missing token key makes toString throw NullPointerException, which the catch turns
			// into a null return with no cookie task started.
			authToken = bundle.get(AccountManager.KEY_AUTHTOKEN).toString();
			new GetCookieTask().execute(authToken);
		} catch (Exception e) {
			Log.w(TAG, "Got Exception " + e);
			authToken = null;
		}
		return authToken;
	}

	/**
	 * Gets the authentication cookie
	 * @param authToken The authToken returned by the AccountManager
	 * @return The cookie, or null if the operation did not complete
	 */
	private String getAuthCookie(String authToken) {
		String authCookie = null;
		DefaultHttpClient client = new DefaultHttpClient(); 
		try {
			Log.i(TAG, "Http task started");
			// Don't follow redirects
			client.getParams().setBooleanParameter(
					ClientPNames.HANDLE_REDIRECTS, false);
			// Get SACSID cookie
			String url = Util.getBaseUrl(mContext) + "/_ah/login"
					+ "?continue=http://localhost/&auth=" + authToken;
			HttpGet method = new HttpGet(url);

			HttpResponse res = client.execute(method);
			StatusLine statusLine = res.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			Header[] headers = res.getHeaders("Set-Cookie");
			// Should return a 302 (redirect)
			if (statusCode != 302 || headers.length == 0) {
				return authCookie;
			}
			// Search for the first cookie with the appropriate name
			CookieStore cookieStore = client.getCookieStore();
			for (Cookie cookie : cookieStore.getCookies()) {
				if (AUTH_COOKIE_NAME.equals(cookie.getName())) {
					authCookie = AUTH_COOKIE_NAME + "=" + cookie.getValue();
					break;
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "Got IOException " + e);
			Log.w(TAG, Log.getStackTraceString(e));
		} finally {
			client.getParams().setBooleanParameter(
					ClientPNames.HANDLE_REDIRECTS, true);
		}
		return authCookie;
	}

	/**
	 * Gets the names of the Google accounts registered on the device
	 * @return
	 */
	private List<String> getGoogleAccounts() {
		Context context = this;
		ArrayList<String> result = new ArrayList<String>();
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account account : accounts) {
			if (account.type.equals("com.google")) {
				result.add(account.name);
			}
		}
		return result;
	}

	private class GetCookieTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Don't follow redirects
				http_client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false); 
				String auth_url = Util.getBaseUrl(mContext) + "/_ah/login"
					+ "?continue=http://localhost/&auth="
					+ params[0];
				HttpGet http_get = new HttpGet(auth_url);
				HttpResponse response;
				response = http_client.execute(http_get);
				// Any status other than 302 returns false and stores nothing.
				if(response.getStatusLine().getStatusCode() != 302)
					return false;
				CookieStore cookieStore = http_client.getCookieStore();

				// Only the SACSID cookie is stored
				for (Cookie cookie : cookieStore.getCookies()) {
					// The first SACSID cookie found is saved under authCookie and ends the task
					// with true; with none found the task returns false.
					if (!cookie.getName().equals(AUTH_COOKIE_NAME))
						continue;
					Log.i(TAG, cookie.getName());
					SharedPreferences prefs = Util.getSharedPreferences(mContext);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("authCookie", AUTH_COOKIE_NAME + "="
							+ cookie.getValue());
					editor.commit();
					return true;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{http_client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);}
			return false;
		}

		/**
		 * C2DM registration starts whether or not the cookie was stored, and the activity then
		 * finishes.
		 */
		protected void onPostExecute(final Boolean success) {
			Log.i(TAG, "Auth token done");
			C2DMessaging.register(mContext, "push-sender@mail.example");
			finish();
		}
	}


}
