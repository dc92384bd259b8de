/*
 * Shows the categories from DB as a tappable list and returns the tapped row to the calling
 * activity. onCreate loads the categories into the cats field through getLists, then wraps that
 * same list in an ItemAdaptor, so the adapter and the click handler index one shared list. A tap
 * finishes the activity with the row position as its result. Errors in loading, building or
 * clicking are logged and shown as a long toast rather than thrown.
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

public class ChooseCat extends ListActivity { 
	private DB db;
	private ItemAdaptor m_adapter;
	private ProgressDialog m_ProgressDialog = null; 
	/**
	 * Filled by getLists; stays null if loading the categories throws.
	 */
	private ArrayList<Category> cats = null;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        	db = new DB(this);
        	
	        setContentView(R.layout.shoppinglist_chooselist);
	        
	        // Must run before the adapter is built, because the adapter is handed whatever cats
	        // holds at that point.
	        getLists(); //populate lists
	        
	        m_adapter = new ItemAdaptor(this, R.layout.listitem, cats);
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
    		// Assumes getCategories returns an ArrayList; any other list type throws
    		// ClassCastException here, which the catch below reports while cats stays null.
    		cats=(ArrayList<Category>) this.db.getCategories();
			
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
			Category c = cats.get(position); 
			TextView tv = (TextView)v.findViewById(R.id.tvListName);
			// Only a row that contains the tvListName view gives a result; a tap on any other row
			// view leaves the activity open.
			if (tv!=null)
			{
				Intent data = new Intent();
				// The result is just the row position, for example 2 for the third row.
				data.putExtra("pos", position);
				setResult(RESULT_OK, data);
				finish(); 
				overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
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

    private class ItemAdaptor extends ArrayAdapter<Category> {

        private ArrayList<Category> cats;

        public ItemAdaptor(Context context, int textViewResourceId, ArrayList<Category> objects) {
                super(context, textViewResourceId, objects);
                this.cats = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are built from listchooseitem, not from the resource id passed to the
                // constructor, because getView is overridden; a recycled row is reused as it is.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.listchooseitem, null);
                }
    
                Category c = cats.get(position);
                if (c != null) {
                        TextView listname = (TextView) v.findViewById(R.id.tvListName);
                        listname.setText(c.Name);
                }
                return v;
        }
    }
 
}
