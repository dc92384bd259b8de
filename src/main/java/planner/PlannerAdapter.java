/*
 * Shows planner items as a list whose rows display only the item's Name, drawn through
 * fonthelper.setBoldCon at size 22. Rows come from the layout id given to the constructor and are
 * reused via a RecipeHolder kept in the row tag; a failure while building a row shows a long toast
 * and returns null.
 */
package planner;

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

public class PlannerAdapter extends ArrayAdapter<Planner_Item>
{
	ArrayList<Planner_Item> recipes;
	Context context;
	public fonthelper fonthelper;
	int layoutResourceId;

	public PlannerAdapter(Context context, int textViewResourceId,ArrayList<Planner_Item> recipes)
	{
		super(context, textViewResourceId, recipes);
		this.recipes = recipes;
		this.context = context;
		fonthelper = new fonthelper(context);
		layoutResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row;
		try
		{
			row = convertView;
			RecipeHolder holder = null;
			if (row == null) 
			{
				// The context must be an Activity for this cast to succeed.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RecipeHolder();
				holder.txtName = (TextView) row.findViewById(R.id.tvName);
				// Keeping the holder in the tag lets reused rows skip findViewById.
				row.setTag(holder);
			}
			else 
			{
				holder = (RecipeHolder) row.getTag();
			}
			Planner_Item r = recipes.get(position);
			fonthelper.setBoldCon(holder.txtName, 22, r.Name);
		}
		catch (Exception e)
		{
			Msg(e.getMessage());
			row = null;
		}
		return row;
	}

	static class RecipeHolder
	{
		TextView txtName;
	}

	public void Msg(String text)
	{
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
