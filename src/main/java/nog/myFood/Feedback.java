/*
 * Opens a chooser for sending a feedback message with a fixed recipient and subject, then closes
 * itself once the chooser returns.
 */
package nog.myFood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Feedback extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(Intent.ACTION_SEND);
		String aEmailList[] = { "feedback@example.com" };
		
		i.putExtra(Intent.EXTRA_EMAIL, aEmailList);
		i.putExtra(Intent.EXTRA_SUBJECT, "myFood Feedback");
		i.setType("application/octet-stream");
		// Request code 0 ties this launch to the case in onActivityResult, which finishes with a
		// fade whatever the result code.
		startActivityForResult(Intent.createChooser(i, "Select mail client . ."), 0);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 0:
			finish();
			overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
			break; }}

}
