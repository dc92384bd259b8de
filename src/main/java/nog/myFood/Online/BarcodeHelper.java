/*
 * Looks up a scanned barcode on the server and hands the matching item name back to the calling
 * activity as the "item" extra of a RESULT_OK result. onCreate passes the "barcode" extra to
 * checkIfExists, which blocks overlapping lookups and then starts checkBarcode. That method's
 * background task stores the server's answer in the codeName field, and onPostExecute either exits
 * with that name or opens showCreateDialog. In the dialog the user names the item, createBarcode
 * sends the code and name pair to the server, and exitHelper returns the name without waiting for
 * that upload.
 */
package nog.myFood.Online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.dalrator.client.MyRequestFactory;
import com.dalrator.shared.BarcodeProxy;
import com.dalrator.shared.BarcodeRequest;

import nog.myFood.DB;
import nog.myFood.Util;

public class BarcodeHelper extends Activity {
	DB db;
	Context mContext;
	BarcodeProxy barcode;
	String inName, inCode;
	String TAG = "Barcode_Helper";
	ProgressDialog progressDialog;
	ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			mContext = this;
			db = new DB(this);

			// With no extras or no "barcode" key, nothing is looked up, and the activity is
			// neither given a layout nor finished here.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String code = extras.getString("barcode", null);
				if (code != null) {
					checkIfExists(code);

				}
			}
		} catch (Exception c) {
			Msg(c.getMessage().toString());
			Log.i(TAG, c.getMessage().toString());
		}
	}

	/**
	 * Set when a lookup starts and cleared only by stopProgress; while it is set, checkIfExists
	 * shows a toast instead of starting another request.
	 */
	boolean working = false;
	/**
	 * Carries the server's answer from the lookup callback to onPostExecute; an empty string means
	 * the barcode is unknown.
	 */
	String codeName = "";
	public void checkIfExists(String code) {
		try {
			if (working) {
				Msg("Still looking for previous item");
			} else {
				Log.i(TAG, "Check if " + code + " exists");
				// Kept so that showCreateDialog can offer the scanned code when the lookup finds
				// nothing.
				inCode = code;
				working = true;
				checkBarcode(code);
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Msg("Someone went wrong");
		}

	}

	public void startProgress() {
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void stopProgress() {
		working = false;
		progressDialog.dismiss();
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
	}

	private void exitHelper(String item) {
		Log.i(TAG, "Exit helper " + item);
		Intent i1 = new Intent();
		i1.putExtra("item", item);
		setResult(RESULT_OK, i1);
		finish();
	}

	public void Msg(String text) {
		Context context = mContext;
		CharSequence msg = text;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}
	
	public void showCreateDialog(String code) {
		final String c = code;

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		// Set an EditText view to get user input
		final EditText input = new EditText(mContext);
		alert.setView(input);
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext)
				.setMessage(
						"myFood Online did not find your item, please let us know what it is")
				.setTitle("Add Barcode")
				.setView(input)

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Editable value = input.getText();
						// Blank or whitespace-only input creates nothing; the dialog closes and
						// the activity stays open.
						if (!value.toString().trim().equals("")) {
							String barcodeName = capitalizeString(value
									.toString().trim());
							createBarcode(barcodeName, c);
							// Runs right after createBarcode starts its background task, so the
							// caller gets the name whether or not the upload succeeds.
							exitHelper(barcodeName);
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Finishes without setResult, so the caller receives the default
								// RESULT_CANCELED.
								finish();
							}
						});
		adb.show();

	}
	/**
	 * Lowercases the text, then uppercases the first letter at the start and the first letter
	 * after each whitespace, full stop or apostrophe, so "o'neil's BEANS" becomes "O'Neil'S
	 * Beans". A non-letter such as a digit does not reset the flag, so "2nd" becomes "2Nd".
	 */
	public static String capitalizeString(String string) {
		char[] chars = string.toLowerCase().toCharArray();
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (!found && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				found = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i] == '.'
					|| chars[i] == '\'') { // You can add other chars here
				found = false;
			}
		}
		return String.valueOf(chars);
	}

	public void checkBarcode(final String code) {
		startProgress();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {

				// Provide the requestfactory and class to fetch

				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				BarcodeRequest request = requestFactory.barcodeRequest();
				Log.i(TAG, "Sending request to server to Search barcode");

				request.readBarcode(code).fire(
						new Receiver<BarcodeProxy>() {

							@Override
							public void onFailure(ServerFailure error) {
								Log.i(TAG,
										"Error : " + error.getMessage());
								// Runs inside doInBackground, so the toast goes to the UI thread.
								runOnUiThread(new Runnable() {
									public void run() {
										Msg("There was a problem connecting to myFood Online");
									}
								});
							}

							@Override
							public void onSuccess(BarcodeProxy code) {

								// A null proxy means the server has no such barcode; codeName is
								// reset so that onPostExecute opens the create dialog.
								if (code != null) {
									codeName = code.getName();
									Log.i(TAG, "Code found " + code.getName()
											+ " " + code.getCode());

								}
								else {
									codeName = "";
								}
								

							}
						});
				// Returns the shared field as it stands when fire returns; onFailure leaves it
				// unchanged.
				return codeName;

			}

			@Override
			protected void onPostExecute(String name) {

				// Reads the codeName field rather than the name parameter; a non-empty name ends
				// the helper, and anything else asks the user to name inCode.
				if (codeName != null && !codeName.equals("")) {
					Log.i(TAG, "Item found = " + codeName);
					exitHelper(codeName);
				} else {
					showCreateDialog(inCode);
				}
			}

		}.execute();
	}

	public void createBarcode(final String name, final String code) {
		startProgress();
		new AsyncTask<Void, Void, BarcodeProxy>() {
			@Override
			protected BarcodeProxy doInBackground(Void... arg0) {

				// Provide the requestfactory and class to fetch

				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				BarcodeRequest request = requestFactory.barcodeRequest();
				Log.i(TAG, "Sending request to server");

				request.createBarcode(code, name).fire(
						new Receiver<BarcodeProxy>() {

							@Override
							public void onFailure(ServerFailure error) {
								Log.i(TAG,
										"Error : " + error.getMessage());
							}

							@Override
							public void onSuccess(BarcodeProxy code) {

								// Stored in the shared field so that onPostExecute can tell
								// whether the server accepted the new barcode.
								barcode = code;

							}
						});
				return barcode;

			}

			@Override
			protected void onPostExecute(BarcodeProxy code) {

				// The "Added" toast appears only when the barcode field is non-null.
				if (barcode != null) {
					Msg("Added - "
							+ code.getName());
				}
			}

		}.execute();

	}
}
