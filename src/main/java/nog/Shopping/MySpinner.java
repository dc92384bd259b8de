/*
 * A Spinner that owns a string ArrayAdapter, keeps its entries sorted and selects entries by
 * value. It stays disabled while empty: initialise and clearItems disable it and addItem enables
 * it. Because selection goes by value, addItem can keep or move the selection after each sort.
 */
package nog.Shopping;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Comparator;

public class MySpinner extends Spinner {
	private ArrayAdapter<String> arrayAdapter;

	public MySpinner(Context context) {
		super(context);
		initialise();
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}

	public void addItem(String item) {
		addItem(item, true);
	}
	
	/**
	 * Saves the selected text before adding, because sorting moves entries and a position taken
	 * earlier could then point at another item. compareTo sorts case-sensitively, so "Zoo" comes
	 * before "apple".
	 */
	public void addItem(String item, boolean select) {
		String selected = (String) getSelectedItem();
		arrayAdapter.add(item);
		this.setEnabled(true);
		
		arrayAdapter.sort(new Comparator<String>() {
			public int compare(String object1, String object2) {
				return object1.compareTo(object2);
			}
		});

		// Select after sorting so the position points at the added item, or at the one selected
		// before
		if (select) {
			selectItem(item);
		} else {
			selectItem(selected);
		}
	}

	public void clearItems() {
		arrayAdapter.clear();
		this.setEnabled(false);
	}

	/**
	 * Selects the first entry equal to item; when none matches it returns false and leaves the
	 * selection as it was.
	 */
	public boolean selectItem(String item) {
		boolean found = false;
		
		for (int i = 0; i < getCount(); i++) {
			if (TextUtils.equals(arrayAdapter.getItem(i), item)) {
				setSelection(i);
				found = true;
				break;
			}
		}
		
		return found;
	}

	/**
	 * Returns an empty string, not null, when the spinner has no entries.
	 */
	public String getSelected() {
		String selected = "";
		if(getCount() > 0){
			selected = arrayAdapter.getItem(super.getSelectedItemPosition());	
		}
		return selected;
	}
	
	/**
	 * Sets the resource on the internal adapter, which is the one the spinner displays.
	 */
	public void setDropDownViewResource(int resource) {
		arrayAdapter.setDropDownViewResource(resource);
	}

	private void initialise() {
		arrayAdapter = new ArrayAdapter<String>(super.getContext(), android.R.layout.simple_spinner_item);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		setAdapter(arrayAdapter);
		this.setEnabled(false);
	}
}
