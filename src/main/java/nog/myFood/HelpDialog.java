/*
 * Shows a help screen built from a list of title-and-text entries passed in the "actions" extra.
 * With no extras, only the bare layout is shown. Any failure while building the text shows the
 * exception message as a toast.
 */
package nog.myFood;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class HelpDialog extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		Bundle extras = getIntent().getExtras();
		if (extras!=null){
			try{

				HelpActionList ll = new HelpActionList();
				ll=(HelpActionList) extras.getParcelable("actions");
				
				LinearLayout ll2 = (LinearLayout) findViewById(R.id.viewHelp);
				String text="";
				for(HelpAction a : ll){
					// Each entry becomes one HTML paragraph with a bold, large title, a line break
					// and then the text; Html.fromHtml below renders the joined string.
					text+="<p><b><big>"+a.Title+"</b></big><br>"+a.Text+"</p>";
				}

				TextView tvBody = (TextView) findViewById(R.id.tvHelpText);
				tvBody.setText(Html.fromHtml(text));
				
				 this.setTitle("A little help..");
				
			} catch (Exception e) {
				Msg(e.getMessage());
			}
		}
	}
	 
	 public void Msg(String message){
	    	Context context = getApplicationContext();
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(context, message, duration);
			toast.show();
	}

}
