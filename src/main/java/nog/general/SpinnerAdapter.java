package nog.general;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a fixed array, such as R.array.Types, with the plain spinner item layouts.
 */
public class SpinnerAdapter<T> extends ArrayAdapter<T> {

	public SpinnerAdapter(Context context, T[] objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
