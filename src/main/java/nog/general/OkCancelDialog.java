/*
 * Base list activity that sets up a font helper, preferences and a database handler, and wires a
 * cancel button to finish with RESULT_CANCELED.
 */
package nog.general;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import nog.fonts.fonthelper;
import nog.myFood.R;

public class OkCancelDialog extends ListActivity {
	public SharedPreferences prefs;
	public Button btnOK;
	/**
	 * Static, so each new instance replaces the handler that every instance sees.
	 */
	public static DatabaseHandler db;
	public fonthelper fonthelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fonthelper = new fonthelper(this);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		btnOK = (Button) findViewById(R.id.btnOK);
		db = new DatabaseHandler(this);
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// An empty intent is returned as the result data.
				Intent intent = new Intent();
				OkCancelDialog.this.setResult(Activity.RESULT_CANCELED, intent);
				OkCancelDialog.this.finish();
				
			}
		});
	}
}
