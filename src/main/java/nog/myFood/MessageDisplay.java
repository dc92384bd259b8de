package nog.myFood;

import android.content.Context;
import android.content.Intent;

/**
 * Shows a pushed C2DM message, carried in the intent's "message" extra.
 */
public class MessageDisplay {

	public static void displayMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if (message != null) {
			Util.generateNotification(context, message);
		}
	}
}
