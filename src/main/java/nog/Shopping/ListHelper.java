/*
 * Holds the two collections of shopping lists behind the list screen: offline lists loaded from
 * DatabaseHandler when built and on each refresh, and a public synced collection that this class
 * only reads and counts. The create, rename and delete dialogs write to the database on confirm
 * and then call the adapter's refresh, which in turn calls refresh here, so the screen shows the
 * stored data. Cancelling any dialog changes nothing.
 */
package nog.Shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import java.util.ArrayList;

import nog.general.DatabaseHandler;

public class ListHelper {
	private ArrayList<ShoppingList> standardLists = new ArrayList<ShoppingList>();
	public ArrayList<ShoppingList> syncLists = new ArrayList<ShoppingList>();

	private Context context;

	private DatabaseHandler db;

	public ListHelper(Context c) {
		context = c;
		db = new DatabaseHandler(c);
		// The cast needs getAllLists to hand back an ArrayList; any other List type throws
		// ClassCastException here.
		standardLists = (ArrayList<ShoppingList>) db.getAllLists();
	}

	/**
	 * Replaces the offline collection wholesale, so a reference taken earlier from
	 * getStandardLists keeps the old contents.
	 */
	public void refresh() {
		standardLists = (ArrayList<ShoppingList>) db.getAllLists();
	}

	public ArrayList<ShoppingList> getStandardLists() {
		return standardLists;
	}

	public ArrayList<ShoppingList> getSyncedLists() {
		return syncLists;
	}
	
	/**
	 * Counts the synced lists flagged as owned; three synced lists with one owned gives 1, which
	 * ListChoose uses to cap online creation.
	 */
	public int ownedLists(){
		int c = 0;
		for(ShoppingList l : syncLists){
			if (l.owned)
				c++;
		}
		return c;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the current offline collection.
	 */
	public ShoppingList getStandardList(int pos) {
		return standardLists.get(pos);
	}

	public ShoppingList getSyncedList(int pos) {
		return syncLists.get(pos);
	}

	public void deleteList(final ShoppingList list, final ListHelper lists,
			final ListChoose.MyExpandableListAdapter mAdapter) {

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setMessage("Are you sure you wish to delete this list")
				.setTitle("Delete " + list.Name)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The database row is removed first, then the in-memory entry. The
								// adapter refresh reloads from the database anyway, so the screen
								// matches the stored state.
								db.removeList(list);
								lists.getStandardLists().remove(list);
								mAdapter.refresh();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Canceled.
							}
						}).show();

	}

	public void createList(final ListHelper lists,
			final ListChoose.MyExpandableListAdapter mAdapter) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		final EditText input = new EditText(context);
		alert.setView(input);

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setMessage("Please choose a name for your new list")
				.setTitle("Create List")
				.setView(input)
				.setPositiveButton("Create",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								Editable value = input.getText();
								// Empty names are skipped. A new list appears only after refresh
								// reloads the offline collection from the database.
								if (!value.toString().equals("")) {
									db.addList(value.toString());
									mAdapter.refresh();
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

	}

	public void editListName(final ShoppingList list,
			final ListChoose.MyExpandableListAdapter mAdapter) {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		final EditText input = new EditText(context);
		input.setText(list.Name);
		alert.setView(input);

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("Edit List Name")
				.setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Editable value = input.getText();
						// The name is changed on the shared object before the database write, so
						// the in-memory list already shows it when the reload runs.
						list.Name = value.toString();
						db.updateList(list);
						mAdapter.refresh();

					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Canceled.
							}
						}).show();

	}

}
