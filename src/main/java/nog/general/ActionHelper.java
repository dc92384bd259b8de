/*
 * Holds a context and a public TextView slot for callers to assign.
 */
package nog.general;

import android.content.Context;
import android.widget.TextView;

public class ActionHelper {

	public TextView ActionText;

	Context c;

	public ActionHelper(Context c) {

		this.c = c;

	}
}
