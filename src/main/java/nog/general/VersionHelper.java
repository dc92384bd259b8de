/*
 * Runs at start-up from an Activity to bring stored data in line with the installed build, then
 * hands off to the main screen or a what's-new dialog. The constructor compares the build's
 * version name with the version saved in default preferences. It seeds default categories into the
 * new DatabaseHandler when that has none. It then takes one of three exits: startApp when nothing
 * changed, the upgrade task when an older install still has items only in the old DB, or
 * doMessages otherwise. The upgrade task copies data on a background thread and calls doMessages
 * when it finishes, so the dialog appears only after the copy.
 */
package nog.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import nog.Shopping.ShoppingList;
import nog.myFood.Category;
import nog.myFood.DB;
import nog.myFood.HelpAction;
import nog.myFood.HelpActionList;
import nog.myFood.Item;
import nog.myFood.ItemHelper;
import nog.myFood.Main;
import nog.myFood.R;

public class VersionHelper {

	/**
	 * Installed build's version name parsed as a number; it must be a plain decimal such as 2.12,
	 * or parseDouble throws.
	 */
	public double currentversion;
	/**
	 * Version last saved in preferences, rounded to two places; 0 when no version has ever been
	 * saved.
	 */
	public double userversion;
	
	DB db;
	ItemHelper ihelp;
	DatabaseHandler newdb;
	Context context;
	/**
	 * Goes through Double.toString so BigDecimal rounds the shortest decimal form rather than the
	 * binary value; e.g. 2.12f widened to double is 2.119999885559082, and rounding to 2 places
	 * with HALF_UP gives 2.12.
	 */
	public static final double roundDouble(double d, int places) 
	{
	    return new BigDecimal(Double.toString(d)).setScale(places,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	public void Msg(String message) {
		final Toast toast = Toast
				.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
	public VersionHelper(Context context) {
		try {
			this.context = context;
			// The context must be an Activity, because these casts and the later startActivity and
			// finish calls rely on it; findViewById returns null when the current layout lacks
			// these views.
			tvLoad = (TextView) ((Activity) context).findViewById(R.id.tvLoading);
			tvLoadDetails = (TextView) ((Activity) context).findViewById(R.id.tvLoadingDetails);
			
			newdb = new DatabaseHandler(context);
			db = new DB(context);
			currentversion = Double.parseDouble(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Stored as a float, so the widened double carries float error that the next line
			// rounds away before the comparisons below.
			userversion = (double) settings.getFloat("version", 0.0f);
			userversion = roundDouble(userversion, 2);
			
			if(tvLoad != null)
				tvLoad.setText("Upgrading");
			// Create the default categories if the new database has none
			
			ArrayList<Category> cats = newdb.getCategories();
			// Runs on every launch whatever the versions, but getCategory is only called for the
			// ten default names while getCategories returns an empty list.
			if(cats.size() == 0)
			{
				newdb.getCategory("Bakery");
				newdb.getCategory("Fruit & Veg");
				newdb.getCategory("Dairy");
				newdb.getCategory("Meat, Fish & Poultry");
				newdb.getCategory("Frozen");
				newdb.getCategory("Ready Meals");
				newdb.getCategory("Tins & Jars");
				newdb.getCategory("Snacks");
				newdb.getCategory("Drinks");
				newdb.getCategory("Other");

			}

			// An equal or lower stored version means there is nothing to migrate, so control goes
			// straight to startApp.
			if(currentversion > userversion)
			{

				// Update version !
				SharedPreferences.Editor editor = settings.edit();
				// Saved before any migration or dialog, so the next launch of the same build takes
				// the startApp branch even if the copy below did not finish.
				editor.putFloat("version", (float) currentversion);
				editor.commit();

				// A stored version of 0 means no version was ever saved, so it skips migration;
				// only installs older than 2.12 with items in the old DB go on to the copy.
				if(userversion < 2.12 && userversion > 0)
				{
				
					if(db.getItemCount() > 0)
					{
						tvLoadDetails.setText("There are some great improvements happening ! ");
						// ihelp must be set before checkNewDatabase, since doItemUpgrade uses it
						// to convert quantity types.
						ihelp = new ItemHelper(context);	
						checkNewDatabase();
					}	
					else doMessages();
				}
				else doMessages();
	
			}
			else
			{
				startApp();
			}
		} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		}
		
	}

	ProgressDialog dialog;
	TextView tvLoad;
	TextView tvLoadDetails;
	/**
	 * Finishes the calling activity after starting Main, so Back from Main does not return to the
	 * loading screen.
	 */
	public void startApp()
	{
		final Intent main = new Intent(context, Main.class);
		context.startActivity(main);
		((Activity) context).finish();
	}
	
	/**
	 * Copies only into an empty new DB, so a second run cannot duplicate items; if it already
	 * holds items the copy is skipped and only the messages are shown.
	 */
	public void checkNewDatabase() {
		int newitems = newdb.getItemCount();
		if (newitems == 0) {

			new upgrade().execute();
		}
		else doMessages();

	} 
	
	/**
	 * Order matters: items are copied first because the lists and recipe entries below find their
	 * new item by name with newdb.getItem.
	 */
	public void doItemUpgrade()
	{

			ArrayList<Item> items = db.getItems();
			for (Item item : items) {
				if(!"".equals(item.Name))
				{
					// Each item's category is taken from its old defaultTab value.
					item.CatID = item.defaultTab;
					newdb.addItem(item);
				}
			}
			ArrayList<ShoppingList> lists = db.getLists();
			for (ShoppingList list : lists) {
				// Lists named "my List" or with an empty name are not copied.
				if (list.Name.equals("my List") || list.Name.equals("")) {
				}
				else
				{
					List<Item> listitems = db.getShoppingListItems(list.ListID, false);
					long newid = newdb.addList(list);
					Log.i("UPGRADE", list.Name + newid + " has " + listitems.size());
					for (Item item : listitems) {
						Item newitem = newdb.getItem(item.Name);
						newdb.addListItem(newitem.ItemID, newid, item.Qty, ihelp.getType(item.QType), item.Price(), 0);
						Log.i("UPGRADE", "Adding items to new list *" + item.Name);
					}
				}
			}
			items = db.getRecipeAllItems();
			for (Item item : items) {
				// Recipe entries carry their recipe id, quantity and converted quantity type over
				// onto the new item found by name.
				Item newitem = newdb.getItem(item.Name);
				newitem.setQtyName(ihelp.getType(item.QType));
				newitem.Qty = item.Qty;
				newdb.addRecipeItem(item.recipeid, newitem ,0);
				Log.i("UPGRADE", "Adding recipe item *" + item.Name);
			}
	}

	/**
	 * Runs doItemUpgrade off the UI thread; onPostExecute runs back on the UI thread, where the
	 * dialog can be started.
	 */
	class upgrade extends AsyncTask<Void, Item, Void> {

		protected void onPreExecute() {

		}

		protected Void doInBackground(Void... unused) {
			doItemUpgrade();

			return null;
		}

		protected void onPostExecute(Void unused) {
			doMessages();
		}

	}

	/**
	 * Builds the fixed list of what's-new entries, passes it as a Parcelable under "actions" and
	 * starts MessageDialog for a result with request code 2 on the calling activity.
	 */
	public void doMessages() {
		HelpActionList helpActions = new HelpActionList();
		helpActions.add(new HelpAction("12/10/2012 - Whisk", "I'm working with Whisk to provide a great recipe and checkout solution, you will find it soon on the Play store. Check it out @WhiskTeam www.whisk.co.uk"));
		helpActions.add(new HelpAction("12/10/2012 - A Few Fixes", "There have been a couple of fixes, I'm also working on re-creating myFood as a much more modern Android application so look forward to that !"));
        helpActions.add(new HelpAction("27/06/2012 - Feedback", "I've had a lot of feedback and it's all been great, there are new features coming soon as a direct result of the feedback... keep it coming! :-) "));
        helpActions.add(new HelpAction("27/06/2012 - Item Details", "The item details page has had a make-over and you can now take photos of your items"));
        helpActions.add(new HelpAction("27/06/2012 - Custom Categories", "You can now create any category you wish, you can also change the order they appear in your shopping list, go to a shopping list and hit the options menu and manage categories"));
        helpActions.add(new HelpAction("27/06/2012 - Online Lists", "You can now create and share an online shopping list, this feature isn't fully complete but works great !"));
        helpActions.add(new HelpAction("27/06/2012 - Bug Fixes", "There has been many bug fixes and performance increases in this version"));
        helpActions.add(new HelpAction("27/06/2012 - Ice Cream Sandwich", "myFood uses the great features of ICS Android 4, if the update is available for your phone I advise you to go get it, if not dont worry as we wont leave you behind.... it just wont look as good !"));
        helpActions.add(new HelpAction("27/06/2012 - Settings Menu", "The settings menu has been re designed to make it easier (looks great in ICS) "));
		helpActions.add(new HelpAction("09/05/2012 - Got Suggestions?", "Got some ideas? please let us know and we'll get back to you... Guaranteed!"));
		helpActions.add(new HelpAction("09/05/2012 - Last List", "Option to show quick link to the last shopping list used on the home screen (can be turned off)"));
		helpActions.add(new HelpAction("09/05/2012 - Editing Items", "New look for item editor, when not in checkout mode selecting an item instantly brings up item editor"));
		helpActions.add(new HelpAction("04/05/2012 - Notes", "You can now add notes to your items"));
		helpActions.add(new HelpAction("04/05/2012 - Favorite", "You can now favorite items so you can find them faster !"));
		helpActions.add(new HelpAction("04/05/2012 - Adding Items", "You can now add items quicker by filtering by Most Used, Favorites and All Items. Just go to add multiple on the shopping list page"));
		helpActions.add(new HelpAction("04/05/2012 - Themes", "There is now a blank theme and the option to remove lines from list items"));
		helpActions.add(new HelpAction("02/05/2012 - Like myFood?", "If you like myFood then please support us by giving us a nice rating on the Play Store. This will help tell other users that myFood is a good application. Many Thanks."));
		helpActions.add(new HelpAction("02/05/2012 - Even More Themes", "A few more themes to play with and the option to apply the theme to the homescreen as requested"));
		helpActions.add(new HelpAction("01/05/2012 - More Themes", "There are now more themes to choose from, if you have any feedback on the changes that have been made please just let me know, myFood is on Facebook, Twitter and Google+ Your feedback will always receive a response!"));
		helpActions.add(new HelpAction("25/04/2012 - Themes", "You can now choose between two themes, there are many more on the way which will include text styles and colors, keep track of updates on the +myFood Google plus page"));
		helpActions.add(new HelpAction("25/04/2012 - Big Upgrade", "myFood has had some serious work done. There's some new styles and some new features"));
		helpActions.add(new HelpAction("25/04/2012 - Coming Very Soon", "Soon you will be able to favorite items and build lists from your most used items, there are also new themes on the way so you can add a personal touch to the app"));
		helpActions.add(new HelpAction("25/04/2012 - Feedback", "Big thanks to anyone who has given feedback, it really helps"));
		final Intent helpItent = new Intent(
				context,
				MessageDialog.class);
		final Bundle bundlea = new Bundle();
		bundlea.putParcelable("actions", helpActions);
		helpItent.putExtras(bundlea);
		((Activity) context).startActivityForResult(helpItent, 2);
	}

}
