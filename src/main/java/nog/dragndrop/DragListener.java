/*
 * Callbacks a draggable list uses to report a drag's start, movement and end.
 */
package nog.dragndrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
  void onDrag(int x, int y, ListView listView);
  void onStartDrag(View itemView);
  void onStopDrag(View itemView);
}
