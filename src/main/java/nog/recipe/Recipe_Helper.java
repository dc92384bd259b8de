/*
 * Uploads a locally stored recipe to an App Engine backend and fills a ListView with the local
 * recipes of a category. An upload runs as one chain of callbacks. uploadRecipe asks for a
 * description, doAuth finds the saved Google account, GetAuthTokenCallback gets a token, and
 * GetCookieTask trades it for the SACSID login cookie and then loads the recipe with its steps and
 * items. From there createOnlineRecipe, updateRecipe and one createStep or createItem task per
 * entry call the server, and checkUploadComplete records the server id locally. The steps share
 * the fields recipe, currentRecipe, recipeID, Desc, the counters complete and itemsadded, and the
 * progress dialog prcGetRecipes, which every failure path closes.
 */
package nog.recipe;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.dalrator.client.MyRequestFactory;
import com.dalrator.shared.RecipeItemProxy;
import com.dalrator.shared.RecipeProxy;
import com.dalrator.shared.RecipeRequest;
import com.dalrator.shared.RecipeStepProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import nog.general.DatabaseHandler;
import nog.myFood.AccountsActivity;
import nog.myFood.DB;
import nog.myFood.Item;
import nog.myFood.QtyType;
import nog.myFood.R;
import nog.myFood.Recipe;
import nog.myFood.RecipeStep;
import nog.myFood.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Recipe_Helper extends Activity {
	Context mContext;
	public List<Recipe> recipes;
	DB db;
	ProgressBar progress;
	String TAG = "Recipe_Helper";
	/**
	 * Server-side recipe proxy shared by the upload chain. createOnlineRecipe sets it,
	 * updateRecipe replaces it, and createStep, createItem and checkUploadComplete read its id.
	 */
	RecipeProxy recipe;
	RecipeItemProxy item;
	SharedPreferences prefs = null;
	/**
	 * Local recipe being uploaded, set by GetCookieTask. Its Steps and Items sizes are the targets
	 * checkUploadComplete waits for.
	 */
	Recipe currentRecipe;
	/**
	 * Local id of the recipe chosen in uploadRecipe. GetCookieTask reads it to load the recipe
	 * after login.
	 */
	long recipeID;
	ProgressDialog prcGetRecipes;
	String Desc;

	/**
	 * Cleared when the server rejects createRecipe; set again when the next upload starts.
	 */
	boolean ok = true;

	/**
	 * Number of steps and items the server has confirmed in the current upload. GetCookieTask
	 * resets both to zero before the chain starts.
	 */
	int complete = 0;
	int itemsadded = 0;

	/**
	 * The context must be an Activity, because it is cast to one to look up the progress bar. If
	 * the layout has no R.id.progress view, progress stays null and the start and stop methods do
	 * nothing.
	 */
	public Recipe_Helper(Context ctx) {
		mContext = ctx;
		db = new DB(ctx);
		progress = (ProgressBar) ((Activity) ctx).findViewById(R.id.progress);
		prefs = Util.getSharedPreferences(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	// **********************************************
	// ************ Google Stuff ********************
	// **********************************************

	protected void onGetAuthToken(Bundle bundle) {
		String auth_token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
		SharedPreferences.Editor edit = prefs.edit();
		// The token goes to a background task, because the login request does network I/O.
		new GetCookieTask().execute(auth_token);
	}

	/**
	 * One HTTP client is shared, so the login cookie kept in its cookie store stays available to
	 * AuthenticatedRequestTask.
	 */
	DefaultHttpClient http_client = new DefaultHttpClient();
	private static final String AUTH_COOKIE_NAME = "SACSID"; // Appengine Cookie

	// Call this to upload the recipe
	public void uploadRecipe(final long recID) {

		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		final EditText input = new EditText(mContext);
		alert.setView(input);

		AlertDialog alrt = new AlertDialog.Builder(mContext)
				.setMessage("Please add a short description for your recipe")
				.setTitle("Upload Recipe").setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = input.getText();
						// An empty description starts nothing: the dialog closes and no upload
						// begins. Otherwise the progress dialog is shown before doAuth, which
						// relies on prcGetRecipes already existing.
						if (!value.toString().equals("")) {
							prcGetRecipes = ProgressDialog.show(mContext,
									"Just a moment", "Uploading your recipe ...",
									true);
							recipeID = recID;
							Desc = value.toString();
							doAuth();

						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();

	}
	
	// The first step: we authenticate the user and start the http support
	public void doAuth() {
		// The token is requested only for the Google account whose name matches the saved
		// "accountName". With no match, nothing further runs and the progress dialog closes.
		String accountName = prefs.getString("accountName", "");
		AccountManager mgr = AccountManager.get(mContext);
		Account[] accts = mgr.getAccountsByType("com.google");
		for (Account account : accts) {
			if (account.name.equals(accountName)) {
				// Asks for the "ah" token type used for the App Engine login. No handler is given,
				// so the callback runs on the main thread.
				mgr.getAuthToken(account, "ah", false,
						new GetAuthTokenCallback(), null);
				return;
			}
		}
		prcGetRecipes.dismiss();
	}
	// Step two, we get the recipe and upload to the App Engine link

	public  void createOnlineRecipe(final Recipe localRecipe, final String desc) {
		new AsyncTask<Void, Void, RecipeProxy>() {
			private String message;

			@Override
			protected RecipeProxy doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				RecipeRequest request = requestFactory.recipeRequest();
				Log.i(TAG, "Sending request to server");
				// createRecipe takes no arguments. The name, category and description are applied
				// afterwards by updateRecipe.
				request.createRecipe().fire(new Receiver<RecipeProxy>() {

					@Override
					public void onFailure(ServerFailure error) {
						Log.i(TAG, "Error : " + error.getMessage());
						Log.i(TAG, error.getStackTraceString());
						Log.i(TAG, error.getExceptionType());
						ok = false;
						prcGetRecipes.dismiss();
					}

					@Override
					public void onSuccess(final RecipeProxy newrecipe) {
						recipe = newrecipe;
						Log.i(TAG, "Success Making Recipe "
								+ newrecipe.getName());
					}
				});
				// Returns whatever the shared recipe field holds when fire returns; onSuccess is
				// what sets it.
				return recipe;
			}

			@Override
			protected void onPostExecute(final RecipeProxy recipe) {
				// The chain continues only with a recipe and no recorded failure. Otherwise the
				// dialog closes and no local change is made.
				if (recipe != null && ok) {
					Log.i(TAG,
							"Recipe created change the details "
									+ recipe.getUserName() + " "
									+ recipe.getId());
					Log.i(TAG, "Local Recipe Detials " + localRecipe.Catid
							+ " " + desc + " " + localRecipe.Name);
					updateRecipe(localRecipe.Catid, desc, localRecipe.Name);
				} else {
					Log.i(TAG, "Recipe not created");
					prcGetRecipes.dismiss();
				}
			}
		}.execute();
	}

	// Step three: update the recipe details (type, desc, etc.)
	private void updateRecipe(final int category, final String desc,
			final String name) {
		new AsyncTask<Void, Void, RecipeProxy>() {
			private String message;

			@Override
			protected RecipeProxy doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				RecipeRequest request = requestFactory.recipeRequest();
				Log.i(TAG, "Sending request to server");
				// RequestFactory proxies can only be changed through edit, which gives a copy tied
				// to this request. The setters below act on that copy.
				recipe = request.edit(recipe);
				recipe.setCat(category);
				recipe.setDesc(desc);
				recipe.setName(name);
				request.updateRecipe(recipe).fire(
						new Receiver<RecipeProxy>() {

							@Override
							public void onFailure(ServerFailure error) {
								Log.i(TAG, "Error updating recipe: " + name + " Message: " + error.getMessage() + " Stack: " + error.getStackTraceString());
								prcGetRecipes.dismiss();
							}

							@Override
							public void onSuccess(final RecipeProxy newrecipe) {
								recipe = newrecipe;
								Log.i(TAG, "Success Updating Recipe");
								// Each step and item starts its own background task. Each of those
								// tasks calls checkUploadComplete when it ends, so the order in
								// which they finish does not matter.
								for (RecipeStep s : currentRecipe.Steps) {
									createStep(s.Instructions);
								}
								for (Item ri : currentRecipe.Items) {
									// The quantity is sent as text, so for example 1.5 becomes
									// "1.5" and 2 becomes "2.0".
									createItem(ri.Name, Double.toString(ri.Qty), (int)ri.QType);
								}
								// With no steps and no items no create task runs, so it completes here.
								if (currentRecipe.Steps.isEmpty() && currentRecipe.Items.isEmpty())
									checkUploadComplete();
							}
						});
				return recipe;
			}

			@Override
			protected void onPostExecute(final RecipeProxy recipe) {

			}
		}.execute();
	}

	// Method needed to create a step
	public void createStep(final String text) {
		new AsyncTask<Void, Void, RecipeStepProxy>() {
			RecipeStepProxy step;
			
			@Override
			protected RecipeStepProxy doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				RecipeRequest request = requestFactory.recipeRequest();
				// Links the step to the server recipe through the id of the proxy that
				// updateRecipe stored.
				request.createRecipeStep(recipe.getId(), text).fire(new Receiver<RecipeStepProxy>() {
					@Override
					public void onFailure(ServerFailure error) {
						Log.i(TAG, "Error creating Step: " + text + " Message: " + error.getMessage() + " Stack: " + error.getStackTraceString());
						prcGetRecipes.dismiss();
					}
	
					@Override
					public void onSuccess(final RecipeStepProxy response) {
						step = response;
						// Counted only on success, so a failed step keeps complete below the step
						// count and the upload is never recorded.
						complete++;
						Log.i(TAG, "Success Creating Step");
						
					}
				});
				return step;
			}

			

			@Override
			protected void onPostExecute(final RecipeStepProxy recipe) {
				checkUploadComplete();

			}
		}.execute();
	}
	
	// Method needed to create an item
	public void createItem(final String name, final String Qty, final int QtyType) {
		new AsyncTask<Void, Void, RecipeItemProxy>() {
			RecipeStepProxy step;
			
			@Override
			protected RecipeItemProxy doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				RecipeRequest request = requestFactory.recipeRequest();
				
				request.createRecipeItem(name, Qty, QtyType, recipe.getId()).fire(new Receiver<RecipeItemProxy>() {
					@Override
					public void onFailure(ServerFailure error) {
						Log.i(TAG, "Error creating Item: " + name + " Message: " + error.getMessage() + "Stack: " + error.getStackTraceString());
						prcGetRecipes.dismiss();
					}
	
					@Override
					public void onSuccess(final RecipeItemProxy response) {
						item = response;
						// Counted only on success; a failed item keeps itemsadded below the item
						// count.
						itemsadded++;
						Log.i(TAG, "Success Creating Item");
						
					}
				});
				return item;
			}

			

			@Override
			protected void onPostExecute(final RecipeItemProxy recipe) {
				checkUploadComplete();

			}
		}.execute();
	}
	
	/**
	 * Records the server id against the local recipe with flag 1 and closes the progress dialog. A
	 * recipe with no steps and no items starts no create task; updateRecipe calls this for it.
	 */
	public void checkUploadComplete() {
		// Records the upload only once both counters reach their sizes. For example, with 2 steps
		// and 3 items, five tasks call this method, and only the call that sees complete == 2 and
		// itemsadded == 3 writes.
		if (complete == currentRecipe.Steps.size() && itemsadded == currentRecipe.Items.size()) {
			db.updateRecipe(currentRecipe.RecipeID, recipe.getId(), 1);
			prcGetRecipes.dismiss();
		}
	}

	/**
	 * A missing "connectionStatus" counts as "disconnected" and opens AccountsActivity.
	 */
	public void loggedIn() {
		String connectionStatus = Util.getSharedPreferences(mContext).getString(
				"connectionStatus", "disconnected");
		if ("disconnected".equals(connectionStatus)) {
			mContext.startActivity(new Intent(mContext, AccountsActivity.class));
		}
	}

	// Start and stop all the progress bars
	public void startProgress() {
		// Guards against a layout with no progress view.
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void stopProgress() {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}
	
	// Runs a task in the background to retrieve the list of recipes
	public void getRecipes(final Long category, final ListView list) {
		startProgress();
		new AsyncTask<Void, Void, List<Recipe>>() {
			@Override
			protected List<Recipe> doInBackground(Void... arg0) {

				// Runs the database query off the main thread.
				return db.getRecipes(category);
			}

			@Override
			protected void onPostExecute(final List<Recipe> recipes) {
				ArrayList<Recipe_ListItem> items;
				items = new ArrayList<Recipe_ListItem>();
				if (recipes != null) {
					for (Recipe r : recipes) {
						// Loads the steps only to show their count; this happens on the main
						// thread, one query per recipe.
						r.Steps = db.getRecipeSteps(r.RecipeID);
						// Passes an empty description, so the adapter hides that line for every
						// row.
						Recipe_ListItem item = new Recipe_ListItem(r.Name, "", r.Steps.size());
						items.add(item);
					}
					// The bar is hidden only when the query returned a list.
					stopProgress();
					Recipe_ListItem_Adapter adapter = new Recipe_ListItem_Adapter(
							mContext, R.layout.recipe_listitem, items);
					if (list != null) {
						list.setAdapter(adapter);
					} else {
						Log.i(TAG, "No List Adapter");
					}
				} else {
					Log.i(TAG, "Recipes Null");
				}

			}
		}.execute();
	}

	public void Test() {
		new AsyncTask<Void, Void, String>() {
			private String message;

			@Override
			protected String doInBackground(Void... arg0) {
				MyRequestFactory requestFactory = Util.getRequestFactory(
						mContext, MyRequestFactory.class);
				MyRequestFactory.HelloWorldRequest request = requestFactory.helloWorldRequest();
				Log.i(TAG, "Sending request to server");
				// Asks the server's hello-world request for its message. doInBackground returns
				// the message field as set by whichever callback has run, and onPostExecute shows
				// it in a toast.
				request.getMessage().fire(new Receiver<String>() {

					@Override
					public void onFailure(ServerFailure error) {
						message = "Failure: " + error.getMessage();
					}

					@Override
					public void onSuccess(final String result) {
						message = result;
					}
				});
				return message;
			}

			@Override
			protected void onPostExecute(final String result) {
				Msg(result);
				Log.i(TAG, result);
			}
		}.execute();
	}

	public void Msg(String text) {
		Context context = mContext;
		CharSequence text1 = text;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text1, duration);
		toast.show();
	}

	private class GetAuthTokenCallback implements
			AccountManagerCallback<Bundle> {
		/**
		 * When the bundle carries an intent, the user has to approve access first. Here that only
		 * starts the approval screen and does not resume the upload. An exception ends the chain
		 * after printing its stack trace. Either way the progress dialog closes.
		 */
		public void run(AccountManagerFuture<Bundle> result) {
			Bundle bundle;
			try {
				bundle = result.getResult();
				Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
				if (intent != null) {
					// User input required
					mContext.startActivity(intent);
					prcGetRecipes.dismiss();
				} else {
					onGetAuthToken(bundle);
				}
			} catch (OperationCanceledException e) {
				e.printStackTrace();
				prcGetRecipes.dismiss();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
				prcGetRecipes.dismiss();
			} catch (IOException e) {
				e.printStackTrace();
				prcGetRecipes.dismiss();
			}
		}
	}

	private class GetCookieTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... tokens) {
			try {
				// Don't follow redirects
				http_client.getParams().setBooleanParameter(
						ClientPNames.HANDLE_REDIRECTS, false);

				// App Engine's login endpoint exchanges the auth token for a session cookie and
				// answers with a redirect to the continue URL.
				HttpGet http_get = new HttpGet(
						Util.getBaseUrl(mContext) + "/_ah/login?continue=http://localhost/&auth="
								+ tokens[0]);
				HttpResponse response;
				response = http_client.execute(http_get);
				EntityUtils.consume(response.getEntity()); // frees the connection for the next upload's login
				if (response.getStatusLine().getStatusCode() != 302)
					// Response should be a redirect
					return false;

				// Only the SACSID cookie is stored
				for (Cookie cookie : http_client.getCookieStore().getCookies()) {
					if (!cookie.getName().equals(AUTH_COOKIE_NAME))
						continue;
					Log.i(TAG, cookie.getName());
					SharedPreferences.Editor editor = prefs.edit();
					// Stored as "SACSID=value", the form of a Cookie request header.
					editor.putString("authCookie", AUTH_COOKIE_NAME
							+ "=" + cookie.getValue());
					editor.commit();
					return true;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				http_client.getParams().setBooleanParameter(
						ClientPNames.HANDLE_REDIRECTS, true);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs whatever doInBackground returned, so the upload goes on even when no cookie was
			// stored.
			Recipe r = db.getRecipe(recipeID);
			r.Steps = db.getRecipeSteps(recipeID);
			// Ingredients live in DatabaseHandler's recipeitems, which keep the unit by name.
			r.Items = new DatabaseHandler(mContext).getRecipeItems(recipeID);
			// Items keep their unit as a name, so each one is matched to the QtyType of the same
			// name to get its numeric TypeID. An item with no matching name keeps its current
			// QType.
			for (Item i : r.Items)
				for (QtyType t : db.getQTypes())
					if (t.Name.equals(i.getQtyName())) i.QType = t.TypeID;
			currentRecipe = r;
			// Resets the counters and the failure flag before each upload, so that
			// checkUploadComplete compares against this recipe only.
			complete = itemsadded = 0;
			ok = true;
			createOnlineRecipe(r, Desc);
		}
	}

	private class AuthenticatedRequestTask extends
			AsyncTask<String, Void, HttpResponse> {
		@Override
		protected HttpResponse doInBackground(String... urls) {
			try {
				HttpGet http_get = new HttpGet(urls[0]);
				// Sends the GET with the shared client, so the login cookies in its store go with
				// it. Any exception yields null.
				return http_client.execute(http_get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(result.getEntity().getContent()));
				// Only the first line of the response body is shown, as a long toast.
				String first_line = reader.readLine();
				Toast.makeText(mContext, first_line, Toast.LENGTH_LONG).show();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
