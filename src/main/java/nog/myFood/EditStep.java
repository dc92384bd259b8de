/*
 * Edits the text of one recipe step, or deletes it, and tells the calling activity whether
 * anything changed. The step id, the recipe id and the starting text arrive as intent extras and
 * are kept in fields that the Save and Delete menu handlers read later. Save and Delete each call
 * DB, then finish with RESULT_OK and a "reply" of 1. The Up button finishes with RESULT_CANCELED
 * and a "reply" of 0 without calling DB.
 */
package nog.myFood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import nog.general.ThemeChooser;

public class EditStep extends SherlockActivity {
	
	private DB db;
	private EditText tbStepInfo;
	private String stepInfo;
	private long stepid;
	private long recipeid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate, so anything it applies to the activity is in place before
		// the layout is inflated.
		ThemeChooser tc = new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe_addstep);
		

		// The intent must carry extras, since a null Bundle makes the next line throw; a missing
		// "stepid" or "recipeid" reads as 0.
		Bundle extras = getIntent().getExtras();
		this.stepid = extras.getLong("stepid");
		
		tbStepInfo = (EditText) findViewById(R.id.txtStepInfo);
		this.recipeid = extras.getLong("recipeid");
		this.stepInfo = extras.getString("stepInfo");
		tbStepInfo.setText(this.stepInfo);		
		this.db = new DB(this);
		
		TextView tvAction = (TextView) findViewById(R.id.tvAction);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Edit Step");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add("Delete")
			.setTitleCondensed("Delete")
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				public boolean onMenuItemClick(MenuItem item) {
					db.deleteRecipeStep(recipeid, stepid);
					Intent data = new Intent();
					data.putExtra("reply", 1);
					setResult(RESULT_OK, data);
					finish(); 
					overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
					return false;
				}
			})
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add("Save")
		 .setTitleCondensed("Save")
		 .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		 {
		  public boolean onMenuItemClick(MenuItem item) {
			  // Saves whatever the text box holds at tap time, an empty string included.
			  db.updateStep(recipeid, tbStepInfo.getText().toString(), stepid);
			  Intent data = new Intent();
				data.putExtra("reply", 1);
				setResult(RESULT_OK, data);
				finish(); 
				overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
		   return false;
		  }
		 })
		 .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent data = new Intent();
			data.putExtra("reply", 0);
			setResult(RESULT_CANCELED, data);
			finish(); 
			overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	double roundTwoDecimals(double d) {
	    	// Locale.US forces a dot as the decimal separator so that Double.valueOf can parse the
	    	// formatted text; for example 3.14159 formats as "3.14" and comes back as 3.14.
	    	DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}
	
	public void Msg(String message){
    	Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
    }

}
