/*
 * Turns a list of recipe ingredients into rows that show a quantity and a name. getView inflates a
 * row only when no recycled view is given, keeps that row's two TextViews in an ItemHolder tag,
 * and then writes the item's full quantity in bold condensed italic at size 23 and its name at
 * size 19 through fonthelper. If anything throws, a toast shows the message and null is returned
 * as the row. getType turns a unit id into its display name, and the unit "None" shows as empty.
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
import java.util.List;

import nog.fonts.fonthelper;
import nog.myFood.Item;
import nog.myFood.QtyType;
import nog.myFood.R;

public class Recipe_ItemAdapter extends ArrayAdapter<Item> {
	int layoutResourceId;
	ArrayList<Item> items;
	private List<QtyType> types;
	Context context;
	fonthelper fonthelper;

	public Recipe_ItemAdapter(Context context, int textViewResourceId,
			ArrayList<Item> items, List<QtyType> types) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.types = types;
		this.context = context;
		this.fonthelper = new fonthelper(context);
		this.layoutResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = null;

		try {
			row = convertView;
			ItemHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new ItemHolder();
				holder.txtName = (TextView) row.findViewById(R.id.tvItem);
				holder.txtQty = (TextView) row.findViewById(R.id.tvQty);

				// Stores the holder on the row, so that a recycled row skips the findViewById
				// lookups.
				row.setTag(holder);
			}

			else {
				holder = (ItemHolder) row.getTag();
			}
			holder.txtQty.setTextSize(19.0f);
			Item i = items.get(position);
			fonthelper.setBoldConItalic(holder.txtQty, 23, i.getFullQty());
			fonthelper.setText(holder.txtName, 19, i.Name);
			return row;

		} catch (Exception e) {
			// The error message appears as a long toast, and the list gets no view for this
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

	static class ItemHolder {

		TextView txtQty;
		TextView txtName;
	}

	/**
	 * Scans every type, so the last entry whose TypeID matches wins. An id with no match, or one
	 * that maps to "None", gives "".
	 */
	public String getType(long id) {
		String qtype = "";
		for (QtyType t : types) {
			if (t.TypeID == id) {
				if (t.Name.toString().equals("None")) {
					qtype = "";
				} else {
					qtype = t.Name;
				}
			}
		}
		return qtype;
	}

}
