/*
 * Renders recipe steps as a list, one row per RecipeStep, with a "Step N" header above the step's
 * instructions. Rows are inflated from the layout id given to the constructor and reused through
 * an ItemHolder stored in each row's tag, so findViewById runs only when a row is first created.
 * Any exception while building a row is shown as a long toast.
 */
package nog.recipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import nog.fonts.fonthelper;
import nog.myFood.R;
import nog.myFood.RecipeStep;

public class Step_ListAdapter extends ArrayAdapter<RecipeStep>
{
	ArrayList<RecipeStep> steps;
	Context context;
	fonthelper fonthelper;
	int layoutResourceId;

	/**
	 * textViewResourceId is inflated as the whole row, so it must name a layout that contains
	 * list_item_header and tvStepText views.
	 */
	public Step_ListAdapter(Context context, int textViewResourceId,ArrayList<RecipeStep> steps)
	{
		super(context, textViewResourceId, steps);
		this.steps = steps;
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
			ItemHolder holder = null;
			if (row == null) 
			{
				// Casting the context to Activity means the adapter must be built with an
				// Activity, not an application context.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new ItemHolder();
				holder.tvStepNo = (TextView) row.findViewById(R.id.list_item_header);
				holder.tvStepText = (TextView) row.findViewById(R.id.tvStepText);
				row.setTag(holder);
			}
			else 
			{
				holder = (ItemHolder) row.getTag();
			}
			Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
			holder.tvStepNo.setTypeface(font);
			fonthelper.setAltText(holder.tvStepNo,19);
			holder.tvStepText.setTypeface(font);
			fonthelper.setText(holder.tvStepText,19);
			RecipeStep s = steps.get(position);
			// Steps are numbered from 1, so the first row reads "Step 1".
			holder.tvStepNo.setText("Step " +  (position + 1));
			holder.tvStepText.setText(s.Instructions);

		}
		catch (Exception e)
		{
			Msg(e.getMessage());
			// On failure the method returns null instead of a row.
			row = null;
		}
		return row;
	}

	static class ItemHolder
	{
		TextView tvStepNo;
		TextView tvStepText;
	}

	public void Msg(String text)
	{
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
