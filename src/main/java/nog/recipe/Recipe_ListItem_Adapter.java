/*
 * Turns a list of Recipe_ListItem into rows with a name, a description and a step count. getView
 * reuses a recycled row when one is given and reads its three TextViews from a RecipeHolder tag;
 * otherwise it inflates the layout and caches the views in a new holder. It then fills in the text
 * and applies fonthelper sizes of 18 for the name and 13 for the other two. An exception shows a
 * toast and returns null for that row.
 */
package nog.recipe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nog.fonts.fonthelper;
import nog.myFood.R;

public class Recipe_ListItem_Adapter extends ArrayAdapter<Recipe_ListItem> {
	int layoutResourceId;
	ArrayList<Recipe_ListItem> recipes;

	Context context;
	public fonthelper fonthelper;

	public Recipe_ListItem_Adapter(Context context, int textViewResourceId,
			ArrayList<Recipe_ListItem> recipes) {
		super(context, textViewResourceId, recipes);
		this.recipes = recipes;
		this.context = context;
		this.fonthelper = new fonthelper(context);
		this.layoutResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		try {
			row = convertView;
			RecipeHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new RecipeHolder();
				holder.txtName = (TextView) row.findViewById(R.id.tvName);
				holder.txtDesc = (TextView) row.findViewById(R.id.tvDesc);
				holder.txtSteps = (TextView) row.findViewById(R.id.tvSteps);

				row.setTag(holder);
			}

			else {
				holder = (RecipeHolder) row.getTag();
			}

			Recipe_ListItem r = recipes.get(position);
			holder.txtName.setText(r.Name);
			
			String desc = r.Desc;
			// Only an exact empty string hides the description line. A null description keeps the
			// line visible, and the next line then sets null text.
			if ("".equals(desc)) {
				holder.txtDesc.setVisibility(View.GONE);
			} else {
				holder.txtDesc.setVisibility(View.VISIBLE);
			}
			holder.txtDesc.setText(desc);
			
			String stepText = "step";
			// Only counts above one take the plural, and no space is added. For example, 0 gives
			// "0step", 1 gives "1step" and 3 gives "3steps".
			if (r.Steps > 1) {
				stepText = "steps";
			}
			holder.txtSteps.setText(r.Steps + stepText);
			// The font is applied on every bind, so recycled rows get the same sizes.
			fonthelper.setText(holder.txtName, 18);
			fonthelper.setText(holder.txtDesc, 13);
			fonthelper.setText(holder.txtSteps, 13);

		} catch (Exception e) {
			// Shows the exception message as a long toast, and returns null as the row for this
			// position.
			Msg(e.getMessage());
			row = null;
		}
		return row;
	}

	public void Msg(String text) {
		Context context = this.context;
		CharSequence text1 = text;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text1, duration);
		toast.show();
	}

	static class RecipeHolder {
		TextView txtDesc;
		TextView txtSteps;
		TextView txtName;
	}
}
