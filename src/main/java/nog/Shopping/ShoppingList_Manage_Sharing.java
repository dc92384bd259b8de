/*
 * Shows the email addresses a shared shopping list is shared with and lets the user add or remove
 * them. The list id comes from the launching intent's "listid" extra. getList fetches the list
 * through a RequestFactory request and fills the ListView with its shared people. Adding and
 * removing go through OnlineListHelper with the same id, and each is followed by another getList
 * to refresh the view.
 */
package nog.Shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.dalrator.client.MyRequestFactory;
import com.dalrator.shared.OnlineListRequest;
import com.dalrator.shared.ShoppingListProxy;

import nog.myFood.Online.OnlineListHelper;
import nog.myFood.R;
import nog.myFood.Util;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedActivity;

public class ShoppingList_Manage_Sharing extends TrackedActivity implements
		View.OnClickListener {
	ListView listview;
	Context cxt;
	Long listid;
	ShoppingList list;
	SharedPreferences prefs = null;
	/**
	 * Holds the last non-null list received from the server; getList's background step returns it.
	 */
	ShoppingListProxy singleList = null;
	OnlineListHelper helper;
	String TAG = "Manage_Sharing";

	@Override
	public void onCreate(Bundle bundle) {
		System.gc();
		super.onCreate(bundle);
		setContentView(R.layout.shopping_managesharing);
		cxt = this;
		prefs = Util.getSharedPreferences(this);
		ImageButton btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);
		ImageButton btnAddContact = (ImageButton) findViewById(R.id.btnAddFromContacts);
		btnAddContact.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listShares);
		listview.setCacheColorHint(0);
		helper = new OnlineListHelper(this);
		// getExtras() is read without a check, so the activity must be started with a "listid"
		// extra.
		listid = getIntent().getExtras().getLong("listid");
		
		getList(listid);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Rows are the plain email strings supplied by getSharedPeople.
				final String email = (String) listview.getItemAtPosition(pos);
				CharSequence[] items = { "Remove" };
				AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
				builder.setTitle(email);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// The account name stored in preferences is compared with the row, so
							// the user cannot remove their own entry.
							String accountName = prefs.getString("accountName", "");
							if(!email.equals(accountName)){
								helper.removeSharer(email, listid);
								// Reloads after the removal call so the view reflects the new set
								// of sharers.
								getList(listid);
							}
							else{
								Toast.makeText(cxt, "You cannot remove yourself", Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Back closes the activity with the slide-up exit animation instead of the default transition.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.slide_up_out,
					R.anim.slide_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			AlertDialog.Builder alert = new AlertDialog.Builder(cxt);
			final EditText input = new EditText(cxt);
			alert.setView(input);
			new AlertDialog.Builder(cxt)
					.setTitle("Share With")
					.setMessage(
							"Enter the email address of the person you wish to share with")
					.setView(input)
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Editable value = input.getText();
									// Blank or whitespace-only input is ignored.
									if (!value.toString().trim().equals("")) {
										helper.addSharer(value.toString().toLowerCase().trim(), listid);
										getList(listid);
									}
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
								}
							}).show();
			break;
		case R.id.btnAddFromContacts:
			// The contacts button only shows a message.
			Toast.makeText(cxt, "Adding from contacts coming soon !!",
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Queries the server for the list with the given id on a background thread. doInBackground
	 * fires the request and returns the current value of singleList, which onSuccess replaces only
	 * with a non-null result. onPostExecute binds the shared people when that value is not null.
	 */
	public void getList(final Long id){
		new AsyncTask<Void, Void, ShoppingListProxy>() {
			@Override
			protected ShoppingListProxy doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
						MyRequestFactory.class);
				OnlineListRequest request = requestFactory.onlineListRequest();
				request.queryShoppingLists(id).fire(
						new Receiver<ShoppingListProxy>() {
							@Override
							public void onFailure(ServerFailure error) {
								// A server failure is only logged, so singleList keeps any earlier
								// value.
								Log.i(TAG,
										"Error : " + error.getMessage());
							}

							@Override
							public void onSuccess(ShoppingListProxy list) {
								if (list != null) {
									singleList = list;
								}
							}
						});
				return singleList;
			}

			@Override
			protected void onPostExecute(ShoppingListProxy list) {
				Log.i("ShoppingOnline", "List get complete");
				if (list != null)
					try {
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								ShoppingList_Manage_Sharing.this,
								android.R.layout.simple_list_item_1,
								list.getSharedPeople());
						listview.setAdapter(adapter);
						listview.setItemsCanFocus(false);
					} catch (Exception e) {
						Log.i("ShoppingOnline", e.getMessage());
						Toast.makeText(cxt, e.getMessage(),
								Toast.LENGTH_LONG).show();
					}
			}
		}.execute();
	}
}
