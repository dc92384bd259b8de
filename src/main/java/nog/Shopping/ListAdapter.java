/*
 * Renders shopping items as ListView rows and caches the three text views of each row in a holder,
 * so recycled rows skip the view lookups. Each row shows the name, the formatted cost and the full
 * quantity through fonthelper. Checked items are struck through, drawn in the unchecked colour and
 * at a smaller size, and lose their quantity and cost.
 */
package nog.Shopping;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import nog.fonts.fonthelper;
import nog.general.ThemeChooser;
import nog.myFood.Item;
import nog.myFood.ItemHelper;
import nog.myFood.R;

public class ListAdapter extends ArrayAdapter<Item> {
	ArrayList<Item> Items;
	int layoutResourceId;
	Context context;
	String Currency;
	public ItemHelper iHelp;
	public boolean checkchanged;
	ThemeChooser ThemeChooser;
	/**
	 * objects is kept as Items and also passed to ArrayAdapter, so both read the same list;
	 * context must be an Activity for getView to inflate rows.
	 */
	public ListAdapter(Context context, int layoutResourceId, ArrayList<Item> objects, String Currency, boolean checkchanged) {
		super(context, layoutResourceId, objects);
		this.Items = objects;
		this.context = context;
		fonthelper=new fonthelper(context);
		this.layoutResourceId = layoutResourceId;
		this.Currency=Currency;
		iHelp=new ItemHelper(context);
		this.checkchanged=checkchanged;
		ThemeChooser = new ThemeChooser(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
			
		try {
           View row = convertView;
           ItemHolder holder = null;
           
           	// New rows are inflated and their views cached in the row tag; recycled rows reuse
           	// that holder.
           	if (row == null)
	           {
	               LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	               row = inflater.inflate(layoutResourceId, parent, false);
                   holder = new ItemHolder();
                   try
                   {
                       holder.tvName = (TextView)row.findViewById(R.id.tvItem);
                       holder.tvQty = (TextView)row.findViewById(R.id.tvQty);
                       holder.tvCost = (TextView)row.findViewById(R.id.tvDetails);
                       row.setTag(holder);
                       
                   }
                   catch (Exception e)
                   {
                	   return null;
                   }
	           }
           	else
	           {
           		holder = (ItemHolder)row.getTag();
	           }  
           	
           	Item i = Items.get(position);
           	ThemeChooser.hideLine(row);
       		fonthelper.setBoldCon(holder.tvName, 22, i.Name);
       		fonthelper.setItalic(holder.tvCost, 13, Currency + roundTwoDecimals(i.Price)); 
       		// Items with no price show no cost; VISIBLE shows it again on a recycled row.
       		holder.tvCost.setVisibility(i.Price==0 ? View.GONE : View.VISIBLE);
     			fonthelper.setItalic(holder.tvQty, 23, i.getFullQty());
     			if (!i.Checked)
     			{
     				// A recycled row may have hidden the quantity for a checked item.
     				holder.tvQty.setVisibility(View.VISIBLE);
     				// Clears any strike-through that a recycled row from a checked item may still
     				// carry.
     				holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
     			}
     			else
     			{
     				holder.tvName.setTextColor(context.getResources().getColor(R.color.unchecked));
     				holder.tvQty.setVisibility(View.GONE);
     				holder.tvCost.setVisibility(View.GONE);
     				holder.tvName.setTextSize(19);
     				holder.tvName.setPaintFlags(holder.tvName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
     				holder.tvName.setTypeface(fonthelper.italic);
     			}
            return row;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Created in the constructor and used for the fonts of every row.
	 */
	public fonthelper fonthelper;
	
    /**
     * Formats to two decimals, so 1.5 gives "1.50" and 12 gives "12.00".
     */
    public String roundTwoDecimals(double d) {
    	DecimalFormat twoDForm = new DecimalFormat("0.00");
    	return twoDForm.format(d);
    }
	
	
   static class ItemHolder
   {
       TextView tvName;
       TextView tvQty;
       TextView tvCost;
   }

	
	
}
