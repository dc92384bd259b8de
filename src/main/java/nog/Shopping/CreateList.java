/*
 * Screen for naming a new shopping list and choosing whether it is kept offline or on the server.
 * The Create button calls createList, which rejects an empty name. An online list needs a
 * signed-in helper and no online list already owned; when the helper is not online, it starts
 * sign-up instead. An offline list is written to the local database. Each way out sets a result
 * and plays the slide-up animation.
 */
package nog.Shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import nog.general.DatabaseHandler;
import nog.myFood.Online.OnlineListHelper;
import nog.myFood.R;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.EasyTracker;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedActivity;

public class CreateList extends TrackedActivity {

	EditText listName;
	/**
	 * Online is the default until the user picks the offline radio button.
	 */
	Boolean online = true;
	Boolean allowOnline = false;
	
	TextView helpText;
	
	OnlineListHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_list);
		int ownedlists = getIntent().getExtras().getInt("ownedlists");
		// Zero owned lists allows an online list, while one or more blocks it; for example, 1
		// gives false.
		if(ownedlists >= 1) allowOnline = false;
		else allowOnline = true;
		
		helper = new OnlineListHelper(this);
		helpText = (TextView) findViewById(R.id.tvHelpText);
		listName = (EditText) findViewById(R.id.txtListName);

		RadioGroup selection = (RadioGroup) findViewById(R.id.radioListType);

		selection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton b = (RadioButton) findViewById(checkedId);
				// The choice is made by the button's label, and any label other than "Offline"
				// means online.
				if(b.getText().toString().equals("Offline")){
					online = false;
					helpText.setText(R.string.createlist_offline_help);
				}else{ 
					online = true;
					helpText.setText(R.string.createlist_online_help);
				}
			}
		});

		Button btnCreate = (Button) findViewById(R.id.btnCreate);
		btnCreate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				createList();
			}
		});
	}

	public void createList() {
		DatabaseHandler mDB = new DatabaseHandler(this);

		String lName = listName.getText().toString();

		if (!lName.equals("")) {
			if (online) {
				// When the helper is not online, sign-up is offered and the screen stays open.
				if (helper.isOnline()) {
					if(allowOnline){
						// Create on the server.
						helper.newList(lName);
						EasyTracker.getTracker().trackEvent("Actions", "Create-List", "Online",0);
						finishOk();
					}else{
						Toast.makeText(this, "Currently you can only create 1 online list", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Otherwise, ask the user to sign up.
					helper.signUp();
				}
			} else {
				// Create Offline.
				EasyTracker.getTracker().trackEvent("Actions", "Create-List","Offline", 0);
				
				mDB.addList(lName);
				finishOk();
			}

		} else {
			Toast.makeText(this, "Please enter a name for your list",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns RESULT_OK so the caller knows a list was made.
	 */
	public void finishOk(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
        // Called after finish so the closing activity slides up.
        overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_out); 
	}
	
	public void finishCancel(){
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
        overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_out); 
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back is fully handled here, so the caller always receives RESULT_CANCELED.
	    	finishCancel();
	        handled = true;
	    }
	    else{
	    	handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_create_list, menu);
		return true;
	}

}
