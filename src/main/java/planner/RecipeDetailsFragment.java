/*
 * Shows one recipe read-only: its name, each item with its quantity, and its steps in order.
 * newInstance stores a list index and a recipe id in the fragment's arguments. onCreateView reads
 * the id back through getID, loads the recipe, attaches its items and steps, and fills the
 * recipeviewer layout. getType turns a quantity type id into a display name using the static types
 * list, which must be assigned before getType is called.
 */
package planner;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nog.general.DatabaseHandler;
import nog.myFood.DB;
import nog.myFood.Item;
import nog.myFood.QtyType;
import nog.myFood.R;
import nog.myFood.Recipe;
import nog.myFood.RecipeStep;

public class RecipeDetailsFragment extends Fragment {
	/**
	 * Argument keys written by newInstance and read back by getShownIndex and getID.
	 */
	static final String KEY_RECIPEID = "id";
	static final String KEY_RECIPEINDEX = "index";
	/**
	 * Static, so every instance shares it; getType loops over it, so it throws
	 * NullPointerException if still null.
	 */
	static List<QtyType> types;

    /**
     * Create a new instance of RecipeDetailsFragment, initialized to
     * show the text at 'index'.
     */
    public static RecipeDetailsFragment newInstance(int index, long id) {
        RecipeDetailsFragment f = new RecipeDetailsFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt(KEY_RECIPEINDEX, index);
        args.putLong(KEY_RECIPEID, id);
        f.setArguments(args);

        return f;
    }
 
	
    public int getShownIndex() {
        // Falls back to 0 when the key is absent; getArguments() is only non-null when the
        // fragment was built through newInstance or given arguments some other way.
        return getArguments().getInt(KEY_RECIPEINDEX, 0);
    }
    public long getID(){
    	return getArguments().getLong(KEY_RECIPEID, 0);
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Currently in a layout without a container, so no reason to create our view.
        if (container == null) {
            // No parent to attach to, so no view is built and no database reads happen.
            return null;
        }
        DB db = new DB(this.getActivity());
        // Assumes a recipe exists for this id; a null result fails on the next line.
        Recipe r = db.getRecipe(this.getID());
        
        // Items are loaded through DatabaseHandler while the recipe and its steps come from DB.
        r.Items = new DatabaseHandler(getActivity()).getRecipeItems(r.RecipeID);
        r.Steps = db.getRecipeSteps(r.RecipeID);
        
        LayoutInflater layoutinflater = (LayoutInflater) getActivity()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutinflater.inflate(R.layout.recipeviewer, null);
		
        

		TextView title = (TextView) layout.findViewById(R.id.tvRecipeName);
		title.setText(r.Name);
		
		TextView items = (TextView) layout.findViewById(R.id.tvItems);
		// Display r.Items
		items.setText("");
		// Each item appends one line: full quantity, a space, the name, then a newline, so two
		// items give two lines ending in a newline.
		for (Item i : r.Items) {
			String currenttext = items.getText().toString();
			items.setText(currenttext + i.getFullQty() + " " + i.Name + "\n");
		}
		
		LinearLayout stepLayout = (LinearLayout) layout.findViewById(R.id.stepLayout);
		int count = 1;
		for (RecipeStep s : r.Steps){
			// One row per step in list order, with the edit button hidden so steps cannot be
			// edited from this view.
			View step = inflater.inflate(R.layout.listitem_step, null);
			
			TextView stepText = (TextView) step.findViewById(R.id.tvStepText);
			stepText.setText(s.Instructions);
			
			ImageButton btnEdit = (ImageButton) step.findViewById(R.id.btnEditStep);
			btnEdit.setVisibility(View.GONE);
			
			stepLayout.addView(step);
			count++;
		}
        
        return layout;
    }
    
    public static String getType(long id) {
		String qtype = "";
		// Checks every type with no early exit, so the last match wins; a match named "None" gives
		// "", and no match also gives "".
		for (QtyType t : types) {
			if (t.TypeID == id) {
				if ("None".equals(t.Name.toString()))
					qtype = "";
				else
					qtype = t.Name;
			}
		}
		return qtype;
	}
}
