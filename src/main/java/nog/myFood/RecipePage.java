/*
 * A LinearLayout that inflates the actionbar layout into itself as the parent when constructed.
 */
package nog.myFood;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class RecipePage extends LinearLayout{
	
	public RecipePage(Context context) {
		super(context);
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.actionbar, this);
		
	}
	
	

}
