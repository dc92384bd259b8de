/*
 * Lets the user type one step for a recipe and saves it to the local DB. The recipe id comes from
 * the "recipeid" extra, and the Create action item passes it with the typed text to db.AddStep. It
 * then finishes with RESULT_OK and "reply" 1, while the Up button finishes with RESULT_CANCELED
 * and "reply" 0. Both exits play the fadeout animation.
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

public class SimpleAddStep extends SherlockActivity {
	private long recipeid;
	private DB db;
	private EditText tbStepInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new ThemeChooser(this);

		super.onCreate(savedInstanceState);
		setTitle("Create Step");
		setContentView(R.layout.recipe_addstep);
		Bundle extras = getIntent().getExtras();
		TextView tbTitle = (TextView) findViewById(R.id.tvAction);
		tbStepInfo = (EditText) findViewById(R.id.txtStepInfo);
				 
				// A missing "recipeid" key yields 0, so the step would be stored under recipe id
				// 0.
				recipeid = extras.getLong("recipeid");	 
				
		
		
				db = new DB(this);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Create Step");
	}
	double roundTwoDecimals(double d)
	{
	    DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
	    return Double.valueOf(twoDForm.format(d));
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
 MenuItem create = menu.add("Create");
 create.setTitleCondensed("Create");
 create.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		

		// The text is saved as typed, including an empty string; nothing is trimmed or checked.
		db.AddStep(recipeid,
				tbStepInfo.getText().toString());

Intent intent = new Intent();
intent.putExtra("reply", 1);
setResult(RESULT_OK, intent);
finish();

	// Called after finish so that the closing transition uses the fadeout animation.
	overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
		
		return false;
	}
});

// Keeps Create visible in the action bar with its title, rather than in the overflow menu.
create.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up button: leave without creating a step
        	Intent intent = new Intent();
    		intent.putExtra("reply", 0);
    		setResult(RESULT_CANCELED, intent);
    		finish();
        	overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
            return true;
   
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	/**
	 * Shows a long toast through the application context.
	 */
	public void Msg(String text){
		Context context = getApplicationContext();
		CharSequence msg = text;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}
}
