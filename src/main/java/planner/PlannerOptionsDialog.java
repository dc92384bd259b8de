/*
 * Activity offering four planner actions as buttons; each press finishes it with RESULT_OK and an
 * integer "reply" extra naming the chosen action, leaving the work to whichever caller started it
 * for a result.
 */
package planner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import nog.myFood.R;

public class PlannerOptionsDialog extends Activity
{
	int day;
    @Override
	public void onCreate(Bundle bundle)
	{
    	super.onCreate(bundle);
    	setContentView(R.layout.planner_moreoptions);
    	// The launching intent must carry extras with "day"; without extras this call throws
    	// before any button is wired.
    	day = getIntent().getExtras().getInt("day");
    	Button addday = (Button) findViewById(R.id.btnAddDay);
    	addday.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
			public void onClick(View view)
			{
    			complete(1);
			}
		});
    	Button addweek = (Button) findViewById(R.id.btnAddWeek);
    	addweek.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
			public void onClick(View view) 
			{
    			complete(2);
			}
		});
    	Button clearday = (Button) findViewById(R.id.btnClearDay);
    	clearday.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
			public void onClick(View view) 
			{
    			complete(3);
			}
		});
    	Button clearweek = (Button) findViewById(R.id.btnClearWeek);
    	clearweek.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
			public void onClick(View view)
			{
    			complete(4);
			}
		});
	}
    
    /**
     * reply is 1 for add day, 2 for add week, 3 for clear day and 4 for clear week, matching the
     * buttons above.
     */
    public void complete(int reply)
    {   	
    	Intent intent = new Intent();
		intent.putExtra("reply",reply);
		setResult(RESULT_OK, intent);
		finish();
		// Called after finish so the closing transition uses the fadeout animation for both
		// directions.
		overridePendingTransition(R.anim.fadeout,R.anim.fadeout);
    }
    
    public void Msg(String text)
	{
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
