/*
 * Lets the user pick a shopping list and sends its id and name back to the calling activity.
 * getLists fills the lists field from one of two stores, chosen by whether the starting intent
 * carries an "oldlists" extra. onCreate then wraps that list in an ItemAdaptor, which draws each
 * name through the shared fonthelper field. A tap ends the activity with RESULT_OK, and errors are
 * logged and shown as a long toast.
 */
package nog.myFood;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nog.Shopping.ShoppingList;
import nog.fonts.fonthelper;
import nog.general.DatabaseHandler;

public class ChooseList extends ListActivity { 
	private DatabaseHandler db;
	private ItemAdaptor m_adapter;
	private ProgressDialog m_ProgressDialog = null; 
	private ArrayList<ShoppingList> lists = null;
	/**
	 * ItemAdaptor.getView reads this field, so onCreate creates it before the adapter is attached.
	 */
	fonthelper fonthelper;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        	db = new DatabaseHandler(this);
        	fonthelper = new fonthelper(this);
        	this.setTitle("Choose List");
	        setContentView(R.layout.shoppinglist_chooselist);
	        
	        getLists(); //populate lists
	        
	        m_adapter = new ItemAdaptor(this, R.layout.listitem, lists);
	        this.setListAdapter(m_adapter);
	        
        }catch(Exception e){
        	Log.e("Page load error", e.toString());
        	e.printStackTrace();
        	Msg(e.toString());
        }
        
    }
    
    @SuppressWarnings("unchecked")
	public void getLists(){
    	try{
    		// Any "oldlists" extra, whatever its value, selects the DB class; without it the lists
    		// come from DatabaseHandler.getAllLists, whose result is cast to ArrayList and throws
    		// ClassCastException if it is another list type.
    		lists=getIntent().hasExtra("oldlists") ? new DB(this).getLists() : (ArrayList<ShoppingList>) this.db.getAllLists();
			
		} catch (Exception e) {
			Log.e("getLists ", e.toString());
			e.printStackTrace();			
			Context context = getApplicationContext();			
			CharSequence text = e.toString();
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
		}
    }
    
    public void Msg(String message){
    	Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
    }
		
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try{
			// A position outside lists throws here and is reported by the catch, so no result is
			// set.
			ShoppingList i = lists.get(position); 
			TextView tv = (TextView)v.findViewById(R.id.tvListName);
			if (tv!=null)
			{
				Intent data = new Intent();
				// Unlike ChooseCat, which returns a row position, this returns the list's own id
				// and name, so the result does not depend on row order.
				data.putExtra("listid", i.ListID);
				data.putExtra("listname", i.Name);
				setResult(RESULT_OK, data);
				finish(); 
			}
		}catch(Exception e){
			Log.e("item click error", e.toString());
        	e.printStackTrace();
        	Context context = getApplicationContext();			
			CharSequence text = e.toString();
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
        }
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

    private class ItemAdaptor extends ArrayAdapter<ShoppingList> {

        private ArrayList<ShoppingList> lists;

        public ItemAdaptor(Context context, int textViewResourceId, ArrayList<ShoppingList> objects) {
                super(context, textViewResourceId, objects);
                this.lists = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Recycled rows are reused; new rows are inflated from listchooseitem, which takes
                // the place of the resource id given to the constructor.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.listchooseitem, null);
                }
    
                ShoppingList i = lists.get(position);
                if (i != null) {
                        TextView listname = (TextView) v.findViewById(R.id.tvListName);
                        fonthelper.setText(listname, 16,i.Name);
                }
                return v;
        }
    }
 
}
