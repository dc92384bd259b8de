package nog.myFood;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class RecipePage extends LinearLayout{
	
	public RecipePage(Context context) {
		super(context);
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the inflated view is not attached, so this layout gets no children from
		// it.
		li.inflate(R.layout.actionbar, null);
		
	}
	
	

}
