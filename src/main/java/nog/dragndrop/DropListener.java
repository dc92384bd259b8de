/*
 * Callback told the from and to positions when a dragged list item is dropped.
 */
package nog.dragndrop;

public interface DropListener {
  void onDrop(int from, int to);
}
