/*
 * Turns touches into drag callbacks. A down on a row's imgDrag handle records that row and its
 * position, and moves are forwarded to the drag listener while the row is held. Up or cancel ends
 * the drag, but only up reports from and to to the drop listener. Touches that do not start on a
 * handle fall through to ListView's own handling.
 */
package nog.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import nog.myFood.R;

/**
 * A ListView whose rows are dragged by their imgDrag handle; letting go drops the row on the row
 * under the finger.
 */
public class DragNDropListView extends ListView {
	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragListener dragListener;
	private int from = INVALID_POSITION;
	private View dragged;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public void setDragListener(DragListener l) {
		dragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int pos = pointToPosition(x, y);
			if (pos == INVALID_POSITION) break;
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position turns it into a child index.
			View row = getChildAt(pos - getFirstVisiblePosition());
			View handle = row.findViewById(R.id.imgDrag);
			// The handle's bounds are relative to its row, so the row's left is added before
			// comparing with x, which is relative to the list.
			if (handle == null || x < row.getLeft() + handle.getLeft() || x > row.getLeft() + handle.getRight()) break;
			from = pos;
			dragged = row;
			if (dragListener != null) dragListener.onStartDrag(row);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragged == null) break;
			if (dragListener != null) dragListener.onDrag(x, y, this);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragged == null) break;
			if (dragListener != null) dragListener.onStopDrag(dragged);
			dragged = null;
			int to = pointToPosition(x, y);
			// Released over no row: above the top drops at 0, anywhere else at the last position.
			if (to == INVALID_POSITION) to = y < 0 ? 0 : getCount() - 1;
			if (dropListener != null && ev.getAction() == MotionEvent.ACTION_UP) dropListener.onDrop(from, to);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
