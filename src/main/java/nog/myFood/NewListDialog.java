/*
 * Shows a list-name form that creates a list when started without extras and renames one when
 * given "listname" and "listid" extras. Both buttons return RESULT_OK with an int "reply" extra (1
 * for create, 2 for rename, 0 for cancel), and the caller tells the cases apart by that value.
 */
package nog.myFood;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NewListDialog extends Activity{
	/**
	 * 1 means create and 2 means rename; it is set once in onCreate and read by the create button.
	 */
	private int mode;
	private long listid;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_newlist);
		Bundle extras=getIntent().getExtras();
		if(extras==null){
			mode=1;
		}
		else{
			mode=2;
			TextView txtTitle=(TextView)findViewById(R.id.tvTitle);
			EditText txtListName=(EditText)findViewById(R.id.tbListName);
			txtListName.setText(extras.getString("listname"));
			txtTitle.setText("Edit list name");
			// Only set in rename mode; it is sent back unchanged so the caller knows which list to
			// rename.
			listid=extras.getLong("listid");
		}
		
		Button btnCreate=(Button)findViewById(R.id.btnCreate);
		Button btnCancel=(Button)findViewById(R.id.btnCancel);
		btnCreate.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
			   Intent intent = new Intent();
			   intent.putExtra("reply",mode);
				if(mode==2){
				   intent.putExtra("listid",listid);
				}
			   // The name is read when the button is pressed, so edits typed after onCreate are
			   // returned.
			   intent.putExtra("listname",((EditText)findViewById(R.id.tbListName)).getText().toString());
		       setResult(RESULT_OK, intent);
		       finish();
		       overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
		   }
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
			   Intent intent = new Intent();
			   intent.putExtra("reply",0);
		       setResult(RESULT_OK, intent);
		       finish();
		       overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
		   }
		});
	}
	public void Msg(String message){
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;
	
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
