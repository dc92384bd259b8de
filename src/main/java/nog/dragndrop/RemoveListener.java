/*
 * Callback told which list position is to be removed.
 */
package nog.dragndrop;

public interface RemoveListener {
  void onRemove(int which);
}
