/*
 * Backs a list view with a shared ArrayList of strings. getView inflates layouts[0] only when no
 * recycled row is given, then writes the row's string into the TextView ids[0]. onRemove and
 * onDrop change that same list in place and ignore any index outside 0..size-1.
 */
package nog.dragndrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of strings in layouts[0], the text shown in ids[0]; a drop moves a row, a remove deletes it.
 */
public class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {
	private final LayoutInflater inflater;
	private final int[] layouts;
	private final int[] ids;
	private final ArrayList<String> content;

	public DragNDropAdapter(Context context, int[] layouts, int[] ids, ArrayList<String> content) {
		this.inflater = LayoutInflater.from(context);
		this.layouts = layouts;
		this.ids = ids;
		this.content = content;
	}

	public int getCount() {
		return content.size();
	}

	public String getItem(int position) {
		return content.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layouts[0], parent, false);
		}
		((TextView) convertView.findViewById(ids[0])).setText(content.get(position));
		return convertView;
	}

	public void onRemove(int which) {
		// An index outside the list is dropped rather than thrown.
		if (which < 0 || which >= content.size()) return;
		content.remove(which);
	}

	public void onDrop(int from, int to) {
		if (from < 0 || from >= content.size() || to < 0 || to >= content.size()) return;
		// Remove first, then insert: moving 0 to 2 in [a,b,c] gives [b,c] and then [b,c,a].
		// Because to was checked against the old size, it is at most the new size, and add accepts
		// that.
		content.add(to, content.remove(from));
	}
}
