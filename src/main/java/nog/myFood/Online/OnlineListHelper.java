/*
 * Keeps the app's shopping lists and list items in step with an online service through
 * RequestFactory calls, after getting a login cookie from a Google account token. Jobs that fetch
 * lists, create, edit or delete a list, or fetch a list's items, are staged: the job code goes
 * into selectedJob and its arguments into fields, then doAuth, the AccountManager token callback
 * and GetCookieTask run in turn, and GetCookieTask's onPostExecute calls okToRun to dispatch the
 * job. Item and sharing operations skip that chain, and each fires one request from its own
 * AsyncTask. Results go into shared app state: ListChoose.lists.syncLists, the static
 * List.listItems map and the local DatabaseHandler. Most completions and failures post
 * mUpdateResults, which refreshes the list adapter and hides the progress spinner.
 */
package nog.myFood.Online;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.google.web.bindery.requestfactory.shared.Receiver;
import com.google.web.bindery.requestfactory.shared.ServerFailure;
import com.dalrator.client.MyRequestFactory;
import com.dalrator.shared.ListItemProxy;
import com.dalrator.shared.OnlineListRequest;
import com.dalrator.shared.ShoppingListProxy;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import nog.Shopping.List;
import nog.Shopping.ListChoose;
import nog.Shopping.ShoppingList;
import nog.general.DatabaseHandler;
import nog.myFood.AccountsActivity;
import nog.myFood.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OnlineListHelper{
	/**
	 * Shared by every GetCookieTask run. Its cookie store keeps cookies across logins, and the
	 * lookup stores the first SACSID cookie it meets.
	 */
	DefaultHttpClient http_client = new DefaultHttpClient();
	SharedPreferences prefs = null;
	/**
	 * Only the cookie with this name is copied into prefs, saved as "authCookie" in name=value
	 * form.
	 */
	private static final String AUTH_COOKIE_NAME = "SACSID";
	/**
	 * Job codes that okToRun dispatches on. The initial selectedJob of 0 matches none of them, so
	 * okToRun does nothing until a staging method sets one.
	 */
	private static final int GETLISTS = 1;
	private static final int DELETELIST = 2;
	private static final int CREATELIST = 3;
	private static final int EDITLIST = 4;
	private static final int GETLISTITEMS = 5;
	private static final int ADDLISTITEM = 6;
	/**
	 * Single slot for the staged job. Each okToRun call runs whatever job is staged at that
	 * moment. If two jobs are staged quickly, the later one can run twice and the earlier one not
	 * at all.
	 */
	int selectedJob = 0;
	
	/**
	 * Shared by createList and updateList. Each returns it from doInBackground after its request
	 * fires.
	 */
	ShoppingListProxy list; // used when editing/creating list
	 
	 /**
	  * Result slot for getLists. The receiver writes it and doInBackground returns it.
	  */
	 java.util.List<ShoppingListProxy> onlineLists;
	 /**
	  * Argument of the staged DELETELIST, EDITLIST and GETLISTITEMS jobs. getListItems reads its
	  * onlineList id.
	  */
	 ShoppingList shoppingList;
	 /**
	  * List screen that gets the fetched items. getListItems sets its gotItems flag and calls its
	  * adapter.
	  */
	 List currentList;
	 /**
	  * Result slot for getListItems, filled by the receiver.
	  */
	 java.util.List<ListItemProxy> listItems;

	 /**
	  * Used for preferences, account lookup, dialogs, toasts and starting activities. The spinner
	  * methods act only on a SherlockExpandableListActivity, and doAuth casts it to Activity once
	  * a matching account is found.
	  */
	 Context cxt;
	 
	 /**
	  * Static, so each new helper replaces the handler that all instances use.
	  */
	 private static DatabaseHandler db;
	 /**
	  * Reads the connection state from preferences once. The helper counts as online unless
	  * connectionStatus is "disconnected" or no accountName is stored. mAdapter is copied from
	  * ListChoose.mAdapter here, so later refreshes hit the adapter present at construction.
	  */
	 public OnlineListHelper(Context c) {
		 cxt = c;
		 db = new DatabaseHandler(c);
		 prefs = Util.getSharedPreferences(c);
		 
		 android_id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID); 
		 mAdapter = ListChoose.mAdapter;
		 // The default is an empty string, but the online check below reads the same key with a
		 // null default. So with no stored account, accountName is empty and the helper is
		 // offline.
		 accountName = prefs.getString("accountName","");
		 multiAddItems = new ArrayList<String>();
		 
		 String connectionStatus = prefs.getString("connectionStatus", "disconnected");
		 String account = prefs.getString("accountName", null); 
		 if (!"disconnected".equals(connectionStatus) && account != null) {
			 online = true;
			  // In debug mode authCookie is built straight from the account name. A later
			  // successful GetCookieTask overwrites it.
			  if (Util.isDebug(cxt)) {
			  	Log.i("ShoppingOnline", "Onine is in debug mode");
			  	String authCookie = "dev_appserver_login=" + account + ":false:" + account;
			  	prefs.edit().putString("authCookie", authCookie).commit();
			  }
		  } else {
			   online = false;
		  }
	 }
	 
	 /**
	  * Opens AccountsActivity. Nothing here waits for it or reloads the account, so this helper
	  * keeps its old accountName and online flag.
	  */
	 public void signUp()
	 {
		 cxt.startActivity(new Intent(cxt, AccountsActivity.class));
	 }
	 
	 /**
	  * Field initializers run before the constructor body, so the constructor's assignment is the
	  * value that stays. Nothing else here changes it.
	  */
	 private boolean online = false;
	 /**
	  * The device's Settings.Secure.ANDROID_ID, sent with createShoppingList.
	  */
	 private String android_id;
	 
	 public boolean isOnline()
	 {
		 return online;
	 }
	 
	 /**
	  * Stages CREATELIST with the name in ListName. createList runs only once the auth chain
	  * reaches okToRun.
	  */
	 public void newList(String name)
	 {
		 startProg();
		 selectedJob = CREATELIST;
		 ListName = name; 
		 startJob(); 
	 }
	 
	 /**
	  * Shows the action-bar spinner only for a SherlockExpandableListActivity context. Any
	  * exception is swallowed, so callers go on either way.
	  */
	 public void startProg()
	 {
		 try
		 {
			 if(cxt instanceof SherlockExpandableListActivity)
				 ((SherlockExpandableListActivity)cxt).setSupportProgressBarIndeterminateVisibility(true);
		 }
		 catch (Exception e)
		 {
			 
		 }
	 }
	 
	 /**
	  * Counterpart of startProg. It is called from mUpdateResults and from the auth error paths.
	  */
	 public void stopProg()
	 {
		 try
		 {
			 if(cxt instanceof SherlockExpandableListActivity)
				 ((SherlockExpandableListActivity)cxt).setSupportProgressBarIndeterminateVisibility(false);
		 }
		 catch (Exception e)
		 {
			 
		 }
	 }
	 
	 /**
	  * Sets onlineid and ListItemName, which addListItem reads in the background. AsyncTask.get
	  * blocks the calling thread until doInBackground returns. Any exception from get, such as an
	  * interruption or a failed task, gives null.
	  */
	 public ListItemProxy newListItem(String name, Long onlineid)
	 {
		 startProg();
		 selectedJob = ADDLISTITEM;
		 this.onlineid = onlineid;
		 ListItemName = name; 
		 // Unlike the other jobs, this sends the request at once without going through doAuth, and
		 // waits for the created item, whose id the caller keys the list item by.
		 try { return addListItem().get(); } catch (Exception e) { return null; }
	 }
	 
	 //item names queued for adding together
	 ArrayList<String> multiAddItems;
	 
	 /**
	  * Duplicates are kept, so a name queued twice is sent twice.
	  */
	 public void addMultiItems(String name)
	 {
		multiAddItems.add(name);
	 }
	 
	 /**
	  * Starts one AsyncTask per queued name, each creating one item in the given online list. The
	  * queue isn't cleared here, so earlier names go out again on a later call. Nothing here
	  * refreshes the adapter or stops the spinner.
	  */
	 public void startMultiAdd(Long listid)
	 {
		 //add items
		 onlineid = listid;
		 for(String item : multiAddItems)
			 addAllListItems(item, listid);
	 }
	 
	 /**
	  * Refreshed by mUpdateResults. It is captured from ListChoose.mAdapter in the constructor.
	  */
	 ListChoose.MyExpandableListAdapter mAdapter; 
	 /**
	  * Stages DELETELIST. deleteList later reads list.onlineList, so the list must carry an online
	  * proxy.
	  */
	 public void removeList(ShoppingList list)
	 {
		 startProg();
		 selectedJob = DELETELIST;
		 shoppingList = list;
		 startJob();
	 }
	 
	 /**
	  * Stages GETLISTS. A non-null result replaces ListChoose.lists.syncLists in getLists.
	  */
	 public void getOnlineLists()
	 {
		 startProg();
		 selectedJob = GETLISTS;
		 startJob();
	 }
	 
	 /**
	  * Stages GETLISTITEMS. list.getShoppingList() must carry an onlineList, whose id getListItems
	  * queries.
	  */
	 public void getOnlineListItems(List list)
	 {
		 startProg();
		 selectedJob = GETLISTITEMS;
		 this.currentList = list;
		 this.shoppingList = list.getShoppingList();
		 startJob();
	 }
	 /**
	  * Item name that addListItem reads. newListItem sets it.
	  */
	 String ListItemName;
			
	 /**
	  * Stages EDITLIST. updateList sends the list's current Name and Mode, so callers change them
	  * first, as editListName does.
	  */
	 public void editList(ShoppingList list)
	 {
		 selectedJob = EDITLIST;
		 startProg();
		 this.shoppingList = list;
		 startJob();
	 }
	 /**
	  * Read by createList, both for the request and for the local ShoppingList it builds.
	  */
	 String ListName;
	 String TAG = "myFoodOnline";
	
	 /**
	  * Every staged job goes through doAuth. It runs only when the token and cookie steps reach
	  * okToRun.
	  */
	 private void startJob()
	 {
			doAuth();
	 }
	 
	 /**
	  * Account whose lists are queried and whose token is requested. It is also sent with created
	  * items and with removeSharer(listid).
	  */
	 String accountName; 
	
	 /**
	  * Uses lastAuthDate to decide whether to fetch a new token, then asks AccountManager for an
	  * "ah" token for the stored account. The result arrives in GetAuthTokenCallback. Only the
	  * needsAuth branch leads on to okToRun.
	  */
	 private void doAuth()
	 {
		 Log.i(TAG, "Checking Auth");
		 // Day/month/year with a 12-hour hour field and no AM/PM marker.
		 SimpleDateFormat form = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss"); 
		 String myDateString = prefs.getString("lastAuthDate", null);
		 boolean needsAuth = true;
		 if(myDateString != null)
		 {		
			 // Both strings are parsed with the pattern above. If either doesn't match, the
			 // ParseException is caught and needsAuth stays true.
			 try{
				 Date last = form.parse(myDateString);
				 Calendar cal = Calendar.getInstance();
				 Date now = form.parse((new Date()).toString());
				 // The gap is last minus now, cut to whole hours by toHours, and auth is skipped
				 // only when it exceeds 6. For example, last at 11:00 and now at 03:00 on the same
				 // day gives 28,800,000 ms, which is 8 hours, so no token is fetched.
				 long diffInMs = last.getTime() - now.getTime();
				 long diff = TimeUnit.MILLISECONDS.toHours(diffInMs);
				 Log.i(TAG, "Since last auth = " + diff);	 
				 if(diff > 6)
					 needsAuth = false;
			 }catch(ParseException e)
			 {
				 
			 }
		 }
		 else
		 {
			 Log.i(TAG, "No Auth Done Yet");
		 }
		 
		 if(needsAuth)
		 {
			//need to capture the last time we got auth
			SharedPreferences.Editor editor = prefs.edit();
			// lastAuthDate is written before the token is requested, so it is recorded even if the
			// account lookup or the token request then fails. It is stored in Date.toString()
			// form.
			String datenow = (new Date()).toString();
			editor.putString("lastAuthDate", datenow);
			editor.commit();
			 
			Log.i(TAG,"Starting Auth @ " + datenow);
		    Log.i(TAG,"Account Name " + accountName);
		    AccountManager mgr = AccountManager.get(cxt);
		    // Only "com.google" accounts are searched. If none has the stored name, no token is
		    // requested, the job does not run and the progress indicator stops.
		    Account[] accts = mgr.getAccountsByType("com.google");
		    for (Account account: accts) {
		      if (account.name.equals(accountName)) {
		    	  Activity cxt = (Activity) this.cxt; 
		    	  // notifyAuthFailure is false, so no notification is posted. With a null handler
		    	  // the callback runs on the main thread.
		    	  mgr.getAuthToken(account, "ah", false, new GetAuthTokenCallback(), null);
		    	  return;
		      }
		    }
		    stopProg();
		 }
	 } 
	 
		 
	 
	  /**
	   * Either starts the consent screen or passes the token on. On cancel, authenticator or I/O
	   * errors it prints the trace, stops the progress indicator, and the job is dropped.
	   */
	  private class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {

		    public void run(AccountManagerFuture<Bundle> result) {
		      Bundle bundle;
		      try {
		        bundle = result.getResult();
		        
		        // KEY_INTENT means the user must approve access. After that activity nothing in
		        // this class resumes the staged job, and the spinner stays on.
		        Intent intent = (Intent)bundle.get(AccountManager.KEY_INTENT);
		        if (intent != null) {
		          // User input required
		        	cxt.startActivity(intent);
		        } else {
		         onGetAuthToken(bundle);
		        }
		      } catch (OperationCanceledException e) {
		        e.printStackTrace();
		        stopProg();
		      } catch (AuthenticatorException e) {
		        e.printStackTrace();
		        stopProg();
		      } catch (IOException e) {
		        e.printStackTrace();
		        stopProg();
		      }
		    }
		  }
	  
	  
	  /**
	   * Hands the token to GetCookieTask, which trades it for the login cookie off the main
	   * thread.
	   */
	  protected void onGetAuthToken(Bundle bundle) {
		    String auth_token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
		    
		    SharedPreferences.Editor editor = prefs.edit();
		    
		    new GetCookieTask().execute(auth_token);
	}     
	    
	  /**
	   * Calls the login URL with the token, with redirects turned off, and stores the SACSID
	   * cookie as "authCookie". doInBackground returns true only when a 302 arrived and a SACSID
	   * cookie was found.
	   */
	  private class GetCookieTask extends AsyncTask<String, Void, Boolean> {

		    @Override
		    protected Boolean doInBackground(String... tokens) {
		      try {
		        // Don't follow redirects
		        http_client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		          
		        HttpGet http_get = new HttpGet(Util.getBaseUrl(cxt) + "/_ah/login?continue=http://localhost/&auth="+tokens[0]);
		        
		        HttpResponse response;
		        response = http_client.execute(http_get);
		        EntityUtils.consume(response.getEntity()); // frees the connection for the helper's next request
		        // Any status other than 302 counts as failure and leaves authCookie as it was.
		        if (response.getStatusLine().getStatusCode() != 302)
		          // Response should be a redirect
		          return false;

		        // only the SACSID cookie is used
		        for (Cookie cookie : http_client.getCookieStore().getCookies()) {
		          if (!cookie.getName().equals(AUTH_COOKIE_NAME))
		        	 continue;
		          Log.i(TAG,cookie.getName());
		        	  
		          SharedPreferences.Editor editor = prefs.edit();
		          editor.putString("authCookie", AUTH_COOKIE_NAME + "=" + cookie.getValue());
		          editor.commit();

		          return true;
		        }
		      } catch(ClientProtocolException e) {
		    	  e.printStackTrace();
		      } catch (IOException e) {
		    	  e.printStackTrace();
		      } finally {
		        http_client.getParams().setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
		      }
		      // Reached when no SACSID cookie is found or an exception was caught. The finally
		      // block has already restored redirects.
		      return false;
		    }

		    @Override
		    protected void onPostExecute(Boolean result) {
		    	// The result is ignored, so okToRun runs whether or not a new cookie was stored.
		    	okToRun();
		    }
		  }
	  /**
	   * Dispatches the staged selectedJob, and an unset or unknown code does nothing. Being
	   * public, it can also be called directly to run the staged job without the auth chain.
	   */
	  public void okToRun()
	  {
		  switch(selectedJob)
		  {
		  	case GETLISTS:
			{
				//get lists
				getLists();
				break;
			}
		  	case DELETELIST:
			{
				deleteList(shoppingList);
				break;
			}
		  	case CREATELIST:
			{
				createList();
				break;
			}
	  		case EDITLIST:
			{
				updateList(shoppingList);
				break;
			}
	  		case GETLISTITEMS:
			{
				getListItems();
				break;
			}
	  		case ADDLISTITEM:
			{
				// Reads ListItemName and onlineid as they were last set. The returned task isn't
				// kept on this path.
				addListItem();
				break;
			}
	  		
	  		}
		}	 

	  /**
	   * Fetches the items of shoppingList's online list and merges them into the local database
	   * and the static List.listItems map, keyed by the server item id.
	   */
	  private void getListItems()
	  {
		  new AsyncTask<Void, Void, java.util.List<ListItemProxy>> () {
			   @Override
			 protected java.util.List<ListItemProxy> doInBackground(Void... params) {
				   // A fresh request factory and request are built for each call. doInBackground
				   // returns whatever the receiver has stored by the time fire returns.
				   MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
					        MyRequestFactory.class);
				    final OnlineListRequest request = requestFactory.onlineListRequest();
				    Log.i("ShoppingOnline", "Getting list items");
				    listItems = null; // a failed fetch returns null, not the previous fetch's items
				    request.queryListItems(shoppingList.onlineList.getID()).fire(new Receiver<java.util.List<ListItemProxy>>() {
				        @Override
				        public void onSuccess(java.util.List<ListItemProxy> items) {
				          if (items != null) {
				        	  listItems = items;
				          }
				        }
				        
		             	 public void onFailure(ServerFailure error) {
		             		Log.i(TAG,"Error : " + error.getMessage());
		             	// On failure this refreshes the adapter and stops the spinner, and the
		             	// null result ends onPostExecute early.
		             	mHandler.post(mUpdateResults);
		             	 }
				      });
				    
				return listItems;
			 }
		   protected void onPostExecute(java.util.List<ListItemProxy> items) {
			   if(items == null)
				   return;
			   Log.i("ShoppingOnline", "List items get complete " + items.size() +" items" );
			   try
				{
				  	 ArrayList<nog.myFood.Item> listitems = new ArrayList<nog.myFood.Item>();
					 for (ListItemProxy i1 : items) {	    
					        // Items are matched to local rows by name alone.
					        nog.myFood.Item item =  db.getItem(i1.getName());
					        //item only added online
					        if(item == null)
					        {
					        	// An item known only online is added to the local database, then
					        	// read back so the stored row is used.
					        	nog.myFood.Item n = new nog.myFood.Item(i1.getName(), 9);
					        	n.Checked = i1.isChecked();
					        	db.addItem(n);
					        	item =  db.getItem(i1.getName());
					        }
					        // Both the list item id and the online list item id get the server's
					        // item id, and that id is the key in List.listItems.
					        item.setListItemID(i1.getID());
					        item.setOnlineListItemID(i1.getID());
		  				    item.setOnline();
		  				    item.Checked=i1.isChecked();
		  				    item.Qty = i1.getQty();
		  				    item.setQtyName(i1.getQtyname()); 	   	  				    
		  				    listitems.add(item);
		  				    List.listItems.put(item.ListItemID(), item); 
					 }
					 // Marks the list as loaded before its adapter is asked to process the items.
					 currentList.gotItems = true;
					 currentList.adapter.processItems(); 
					((SherlockExpandableListActivity) cxt).setSupportProgressBarIndeterminateVisibility(false);  
				}
				catch(Exception e){
					// Any exception is logged and its message shown as a toast. That includes a
					// failed cast when the context isn't a SherlockExpandableListActivity.
					Log.i("ShoppingOnline", "" + e.getMessage());
					Toast.makeText(cxt, e.getMessage(), Toast.LENGTH_LONG).show();
				}
		   }
			   
		  }.execute();
			
	  }
	  ListItemProxy newListItem;
	  
	 /**
	  * Fetches all lists for accountName. A non-null result replaces ListChoose.lists.syncLists
	  * with one ShoppingList per proxy, and an empty result clears it.
	  */
	 public void getLists()
	 {
	     new AsyncTask<Void, Void, java.util.List<ShoppingListProxy>> () {
	         @Override
	         protected java.util.List<ShoppingListProxy> doInBackground(Void... params) {
	        	 MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
	        		        MyRequestFactory.class);
	         	 final OnlineListRequest request = requestFactory.onlineListRequest();
	             Log.i("ShoppingOnline", "Getting shopping lists for " + accountName);
	             onlineLists = null; // a failed fetch returns null, not the previous fetch's lists
	             request.queryShoppingLists(accountName).fire(new Receiver<java.util.List<ShoppingListProxy>>() {
	                 @Override
	                 public void onSuccess(java.util.List<ShoppingListProxy> lists) {
	                   if (lists != null) {
	                	   onlineLists = lists;            	   
	                   }
	                 }
	                 
	              	 public void onFailure(ServerFailure error) {
	              		Log.i(TAG,"Error : " + error.getMessage());
	              	mHandler.post(mUpdateResults);
	              	 }
	               });
	            
	           
	           return onlineLists;
	         
	         }

	         protected void onPostExecute(java.util.List<ShoppingListProxy> lists) {
	        	 Log.i("ShoppingOnline", "Lists get complete");
	        	try
				{
	        		if(lists != null)
	        		{
	        			Log.i("ShoppingOnline", "Got lists ... Total =" + lists.size());
	        			ListChoose.lists.syncLists.clear();
	        			for (ShoppingListProxy ol : lists) {	    	
						    ShoppingList l = new ShoppingList(ol.getID(), ol.getName(), 1, 0);
						    // The proxy is kept in onlineList for later id lookups, and owned and
						    // Mode are copied from it.
						    l.onlineList = ol;
						    l.owned = ol.getOwned();
						    l.Mode = ol.getMode();
						    ListChoose.lists.syncLists.add(l);
	        			}
	        			// The refresh is posted only when a result arrived. On a failure, the
	        			// receiver has already posted it.
	        			mHandler.post(mUpdateResults);
	        		}
				} catch (Exception e)
				{
					Log.i("ShoppingOnline", "" + e.getMessage());
					Toast.makeText(cxt, e.getMessage(), Toast.LENGTH_LONG).show();
				}
	          
	         }
	   }.execute();
	 }
	 /**
	  * Bound to the looper of the thread that constructs the helper, so every post lands there.
	  * That thread must have a Looper, or the Handler constructor throws.
	  */
	 final Handler mHandler = new Handler();
	 // Create runnable for posting
	 final Runnable mUpdateResults = new Runnable() {
	     public void run() {
	         Log.i(TAG,"Refresh UI");
	         mAdapter.refresh();
	         stopProg();
	     }
	 };
	 /**
	  * Online list id that addListItem reads. newListItem and startMultiAdd set it.
	  */
	 Long onlineid;
	 /**
	  * Creates the list on the server with ListName and the device id. On success it appends a
	  * local ShoppingList, marked owned, to syncLists; a null result appends nothing.
	  */
	 public void createList()
	 {
			new AsyncTask<Void, Void, ShoppingListProxy> () {
			    @Override
			    protected ShoppingListProxy doInBackground(Void... params) {
			    	MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
	            		        MyRequestFactory.class);
			    	final OnlineListRequest request = requestFactory.onlineListRequest();
			        Log.i(TAG, "Creating List" );
			        list = null; // a failed create returns null, not an earlier create's or update's list
			        
			     	
			        request.createShoppingList(ListName,android_id).fire(new Receiver<ShoppingListProxy>() {
			             public void onSuccess(ShoppingListProxy newlist) {
			               list = newlist;
			             }
			           
			          	 public void onFailure(ServerFailure error) {
			          		Log.i(TAG,"Error : " + error.getMessage());
			          	mHandler.post(mUpdateResults);
			          	 }
			           });
			
			        return list;
			    }
			  
			    protected void onPostExecute(ShoppingListProxy newlist) {
			    	if(newlist != null)
			    		Log.i(TAG,"List created " + newlist.getName());	
			    	else
			    	{
			    		Log.i(TAG,"List is null");	
			    		return;
			    	}
			    	//add to lists
			    	ShoppingList list =  new ShoppingList(newlist.getID(),ListName, 1, 1);
			    	list.onlineList = newlist;
			    	list.owned = true;
		            ListChoose.lists.syncLists.add(list);
			    	mHandler.post(mUpdateResults);
			    }
			  }.execute();		
	 }
	 /**
	  * Returns the started task so newListItem can wait on it with get(). On every path
	  * onPostExecute posts a refresh.
	  */
	 public AsyncTask<Void, Void, ListItemProxy> addListItem()
	 {
			return new AsyncTask<Void, Void, ListItemProxy> () {
			    @Override
			    protected ListItemProxy doInBackground(Void... params) {
			    	MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
	            		        MyRequestFactory.class);
			    	final OnlineListRequest request = requestFactory.onlineListRequest();
			        Log.i(TAG, "Creating List Item" );
			        
			        newListItem = null; // a failed add returns null, not the previous add's item
			        request.createListItem(ListItemName,onlineid,accountName).fire(new Receiver<ListItemProxy>() {
			             public void onSuccess(ListItemProxy listItem) {
			               newListItem = listItem;
			             }
			           
			          	 public void onFailure(ServerFailure error) {
			          		Log.i(TAG,"Error : " + error.getMessage());
			          	mHandler.post(mUpdateResults);
			          	 }
			           });
			
			        return newListItem;
			    }
			  
			    protected void onPostExecute(ListItemProxy listItem) {
			    	if(listItem != null)
			    		Log.i(TAG,"List Item created " + listItem.getName());	
			    	else
			    		Log.i(TAG,"List Item is null");	
			    	
			    	mHandler.post(mUpdateResults);
			    }
			  }.execute(); 
	 }
	 /**
	  * Uses its own parameters rather than the shared fields, so each name goes out with the list
	  * id it was given. It still writes the shared newListItem slot. Failure only logs, with no
	  * refresh or spinner change.
	  */
	 public void addAllListItems(final String ItemName, final Long onlineid)
	 {
			new AsyncTask<Void, Void, ListItemProxy> () {
			    @Override
			    protected ListItemProxy doInBackground(Void... params) {
			    	MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
	            		        MyRequestFactory.class);
			    	final OnlineListRequest request = requestFactory.onlineListRequest();
			        Log.i(TAG, "Creating List Item" );
			        
			        request.createListItem(ItemName,onlineid,accountName).fire(new Receiver<ListItemProxy>() {
			             public void onSuccess(ListItemProxy listItem) {
			               newListItem = listItem;
			             }
			           
			          	 public void onFailure(ServerFailure error) {
			          		Log.i(TAG,"Error : " + error.getMessage());
			          	 }
			           });
			
			        return newListItem;
			    }
			  
			    protected void onPostExecute(ListItemProxy listItem) {
			    	if(listItem != null)
			    		Log.i(TAG,"List Item created " + listItem.getName());	
			    	else
			    		Log.i(TAG,"List Item is null");	
			    }
			  }.execute();
	 }
	 /**
	  * Sends the item's id, name, quantity, checked flag and quantity name. On failure
	  * mUpdateResults is posted from the receiver and again from onPostExecute.
	  */
	 public void updateListItem(final nog.myFood.Item item)
	 {
			new AsyncTask<Void, Void, ListItemProxy> () {
			    @Override
			    protected ListItemProxy doInBackground(Void... params) {
			    	MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
	            		        MyRequestFactory.class);
			    	final OnlineListRequest request = requestFactory.onlineListRequest();
			        Log.i(TAG, "Creating List Item" );
			        
			        // The quantity goes through toString and Double.parseDouble, so a quantity
			        // whose text isn't a number throws NumberFormatException inside
			        // doInBackground.
			        request.updateListItem(item.ListItemID(), item.Name(), Double.parseDouble(item.getQty().toString()), item.Checked(), item.getQtyName()).fire(new Receiver<ListItemProxy>() {
			             public void onSuccess(ListItemProxy listItem) {
			               newListItem = listItem;
			             }
			           
			          	 public void onFailure(ServerFailure error) {
			          		Log.i(TAG,"Error : " + error.getMessage());
			          	mHandler.post(mUpdateResults);
			          	 }
			           });
			
			        return newListItem;
			    }
			  
			    protected void onPostExecute(ListItemProxy listItem) {
			    	if(listItem != null)
			    		Log.i(TAG,"List Item updated " + listItem.getName());	
			    	else
			    		Log.i(TAG,"List Item is null");	
			        mHandler.post(mUpdateResults);
			    }
			  }.execute(); 
	 }
	 /**
	  * Removes the item by its ListItemID, which getListItems set to the server id. The receiver
	  * posts a refresh on both outcomes.
	  */
	 public void deleteListItem(final nog.myFood.Item i)
	 {
		 //delete the item
		 new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG,"Start Delete List Item");
				 MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
		        		        MyRequestFactory.class);
				    final OnlineListRequest request = requestFactory.onlineListRequest(); 
				    Log.i("ShoppingOnline", "Getting shopping lists");
				    request.removeListItem(i.ListItemID()).fire( 
				    		new Receiver<Void>() {
				       @Override
				       public void onSuccess(Void response) {
				    	 Log.i(TAG, "List Item Deleted"); 
				    	   mHandler.post(mUpdateResults);
				       }
				       @Override
				       public void onFailure(ServerFailure error) {
				    	   Log.i(TAG,"Error : " + error.getMessage());
				    	   mHandler.post(mUpdateResults);
				       }
				     });
			       
			
				return null;
			}
			 
		 }.execute();
	 }
	 
	 /**
	  * Removes every item of online list listid on the server. Local maps and the database are not
	  * touched here.
	  */
	 public void deleteAllListItems(final Long listid)
	 {
		 //delete all items of the list
		 new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG,"Start Delete List Items");
				 MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
		        		        MyRequestFactory.class);
				    final OnlineListRequest request = requestFactory.onlineListRequest(); 
				    request.removeAllListItems(listid).fire( 
				    		new Receiver<Void>() {
				       @Override
				       public void onSuccess(Void response) {
				    	 Log.i(TAG, "List Items Deleted"); 
				    	   mHandler.post(mUpdateResults);
				       }
				       @Override
				       public void onFailure(ServerFailure error) {
				    	   Log.i(TAG,"Error : " + error.getMessage());
				    	   mHandler.post(mUpdateResults);
				       }
				     });
			       
			
				return null;
			}
			 
		 }.execute();
	 }
	 
	 /**
	  * Marks every item of the list checked when check is true and unchecked when it is false,
	  * then refreshes on either outcome.
	  */
	 public void ccListItems(final Long listid, final boolean check)
	 {
		 //check or uncheck all items of the list
		 new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
	        		        MyRequestFactory.class);
			    	final OnlineListRequest request = requestFactory.onlineListRequest();
		         Log.i("ShoppingOnline", "Checking/unchecking all");
		         request.ccListItems(listid, check).fire(new Receiver<Void>() {
			           public void onSuccess(Void response) {
			             mHandler.post(mUpdateResults);
			             
			           }
			          	 public void onFailure(ServerFailure error) {
			          		Log.i(TAG,"Error : " + error.getMessage());
			          	mHandler.post(mUpdateResults);
			          	 }
			           });
			       
			
				return null;
			}
			 
		 }.execute();
	 }
	 
	 /**
	  * Removes this helper's own account from the list's sharers. Success only logs, so the UI
	  * refreshes only on failure.
	  */
	 public void removeSharer(final Long listid)
	 {
		 new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG,"Start Delete List Item");
				 MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
		        		        MyRequestFactory.class);
				    final OnlineListRequest request = requestFactory.onlineListRequest(); 
				    Log.i("ShoppingOnline", "Getting shopping lists");
				    request.removeShare(listid,accountName).fire( 
				    		new Receiver<ShoppingListProxy>() {
				       @Override
				       public void onSuccess(ShoppingListProxy sharer) {
				    	 Log.i(TAG, "List Sharer Deleted"); 
				       }
				       @Override
				       public void onFailure(ServerFailure error) {
				    	   Log.i(TAG,"Error : " + error.getMessage());
				    	   mHandler.post(mUpdateResults);
				       }
				     });
			       
			
				return null;
			}
			 
		 }.execute();
	 }
	 
	 /**
	  * Same as removeSharer(listid), but for the given email.
	  */
	 public void removeSharer(final String email, final Long listid)
	 {
		 new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG,"Start Delete List Item");
				 MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
		        		        MyRequestFactory.class);
				    final OnlineListRequest request = requestFactory.onlineListRequest(); 
				    Log.i("ShoppingOnline", "Getting shopping lists");
				    request.removeShare(listid,email).fire( 
				    		new Receiver<ShoppingListProxy>() {
				       @Override
				       public void onSuccess(ShoppingListProxy sharer) {
				    	 Log.i(TAG, "List Sharer Deleted"); 
				       }
				       @Override
				       public void onFailure(ServerFailure error) {
				    	   Log.i(TAG,"Error : " + error.getMessage());
				    	   mHandler.post(mUpdateResults);
				       }
				     });
			       
			
				return null;
			}
			 
		 }.execute();
	 }
	 
	 /**
	  * Shares the list with email. As with removal, success only logs.
	  */
	 public void addSharer(final String email, final Long listid)
	 {
		 new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i(TAG,"Start Delete List Item");
				 MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
		        		        MyRequestFactory.class);
				    final OnlineListRequest request = requestFactory.onlineListRequest(); 
				    Log.i("ShoppingOnline", "Getting shopping lists");
				    request.addShare(listid,email).fire( 
				    		new Receiver<ShoppingListProxy>() {
				       @Override
				       public void onSuccess(ShoppingListProxy sharer) {
				    	 Log.i(TAG, "List Sharer Added"); 
				       }
				       @Override
				       public void onFailure(ServerFailure error) {
				    	   Log.i(TAG,"Error : " + error.getMessage());
				    	   mHandler.post(mUpdateResults);
				       }
				     });
			       
			
				return null;
			}
			 
		 }.execute();
	 }

	 /**
	  * Deletes the online list by its proxy id. syncLists isn't changed here, so the entry stays
	  * until the next getLists.
	  */
	 public void deleteList(final ShoppingList list)
	 {
		    new AsyncTask<Void, Void, Void> () {
				@Override
				protected Void doInBackground(Void... params) {
					Log.i(TAG,"Start Delete List");
					 MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
			        		        MyRequestFactory.class);
					    final OnlineListRequest request = requestFactory.onlineListRequest(); 
					    Log.i("ShoppingOnline", "Getting shopping lists");
					   
					    request.deleteShoppingList(list.onlineList.getID()).fire( 
					    		new Receiver<Void>() {
					       @Override
					       public void onSuccess(Void response) {
					    	   Log.i(TAG, "List Deleted");   
					    	   mHandler.post(mUpdateResults);
					       }
					       @Override
					       public void onFailure(ServerFailure error) {
					    	   Log.i(TAG,"Error : " + error.getMessage());
					    	   mHandler.post(mUpdateResults);
					       }
					     });
				       

					return null;
				}
				 
			 }.execute();
	 }
	 /**
	  * Sends the list's online id, Name and Mode, and stores the returned proxy in the shared list
	  * field.
	  */
	 public void updateList(final ShoppingList shoppinglist)
	 {

			new AsyncTask<Void, Void, ShoppingListProxy> () {
			    @Override
			    protected ShoppingListProxy doInBackground(Void... params) {
			    	MyRequestFactory requestFactory = Util.getRequestFactory(cxt,
	            		        MyRequestFactory.class);
			    	final OnlineListRequest request = requestFactory.onlineListRequest();
			        Log.i("ShoppingOnline", "Updating list");
			        request.updateShoppingList(shoppinglist.onlineList.getID(), shoppinglist.Name, shoppinglist.Mode).fire(new Receiver<ShoppingListProxy>() {
			             public void onSuccess(ShoppingListProxy newlist) {
			               list = newlist;
			               // Posted here and again from onPostExecute.
			               mHandler.post(mUpdateResults);
			             }
					          public void onFailure(ServerFailure error) {
					          	Log.i(TAG,"Error : " + error.getMessage());
					          	mHandler.post(mUpdateResults);
					          }
					           });
			
			        return list;
			    }
			  
			    protected void onPostExecute(ShoppingListProxy newlist) {
			    	if(newlist != null)
			    		Log.i(TAG,"List updated " + newlist.getName());	
			    	else
			    		Log.i(TAG,"List is null");	
			    	
			    	mHandler.post(mUpdateResults);
			    }
			  }.execute();		
	 }
	 
	 /**
	  * Asks for a new name in a dialog prefilled with the current one. A non-empty entry is
	  * written to list.Name before EDITLIST is staged, so the local name changes even if the
	  * server update later fails. Empty text or Cancel leaves the list unchanged.
	  */
	 public void editListName(final ShoppingList list)
	 {
		 	AlertDialog.Builder alert = new AlertDialog.Builder(cxt);
	    	 
			final EditText input = new EditText(cxt);
			input.setText(list.Name);
			alert.setView(input);
			 new AlertDialog.Builder(cxt)
		     .setTitle("Edit List Name")
		      .setView(input)
		     .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		    	 Editable value = input.getText(); 
		    	 if(!value.toString().equals(""))
		    	 {
		    		 list.Name = value.toString();
		    		 editList(list);
		    		 
		    	 }
		      }
		   }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int whichButton) {
		      
		      }
		   }).show();
	   
	 }
	 
	 
}
