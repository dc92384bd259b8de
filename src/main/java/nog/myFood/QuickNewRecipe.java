/*
 * Collects a recipe name and a step count, then creates the recipe in the category given by the
 * "catid" extra. The plus and minus buttons edit the count field, and the action bar item writes
 * the recipe, its mode and its blank steps before returning reply 1. The up button returns
 * RESULT_CANCELED with reply 0.
 */
package nog.myFood;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nog.general.ThemeChooser;

public class QuickNewRecipe extends SherlockActivity{
	private DB db;
	private int catid;
	private EditText tbQty;

	@Override 
    public void onCreate(Bundle savedInstanceState) {
		new ThemeChooser(this);
		super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.recipes_addnew);
	    Bundle extras=getIntent().getExtras();
	    db=new DB(this);
	    ActionBar actionBar;
	    actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle("Create Recipe");
	    // The caller must pass a "catid" int extra; the new recipe is filed under it.
	    catid=extras.getInt("catid");
	    ImageButton button=(ImageButton)findViewById(R.id.btnOK);
	    tbQty=(EditText)findViewById(R.id.tbQty);
	    Button btnM=(Button)findViewById(R.id.btnMinus);
		Button btnP=(Button)findViewById(R.id.btnPlus);
		btnM.setOnClickListener(new View.OnClickListener() {
	   		public void onClick(View v) {
	   			// An empty field counts as 0. The minus button never takes the count below 1.
	   			int q=tbQty.length()==0 ? 0 : Integer.parseInt(tbQty.getText().toString());
		   		if(q>1){
		   			q=q-1;
		   			tbQty.setText(Integer.toString(q));
		   		}
	   		}
	   	 });
	   	 // An empty field counts as 0, so the first press shows 1; "3" becomes "4".
	   	 btnP.setOnClickListener(new View.OnClickListener() {
		   		public void onClick(View v) {
		   			int q=tbQty.length()==0 ? 0 : Integer.parseInt(tbQty.getText().toString());
			   		q=q+1;
			   		tbQty.setText(Integer.toString(q));
		   		}
		   	 });
	    
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuItem mnu1 = menu.add("Create Recipe");
		 {
			 mnu1.setTitleCondensed("Create");
	         
			
			 mnu1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		 			public boolean onMenuItemClick(MenuItem item) {
		 				EditText txtRecipeName=(EditText)findViewById(R.id.tbRecipeName);
		 				// An empty name leaves the screen open and writes nothing.
		 				if(txtRecipeName.getText().toString().length()>0){
		 					long id=db.AddRecipe(txtRecipeName.getText().toString(),catid);
			 				// The mode row is added for the new id before updateRecipeMode sets it
			 				// to 2.
			 				db.AddRecipeMode(id);
			 				db.updateRecipeMode(id, 2);
			 				int steps = tbQty.length()==0 ? 0 : Integer.parseInt(tbQty.getText().toString());
			 				// Clamps the count so at least one step exists. For example, 0 or an
			 				// empty field gives 1 and 3 gives three blank steps.
			 				if (steps < 1) steps = 1;
			 				// Each blank step is attached to the id returned by AddRecipe.
			 				for (int i = 0; i < steps; i++) db.AddStep(id, "");
			 				Intent intent = new Intent();
			 				intent.putExtra("reply",1);
			 				QuickNewRecipe.this.setResult(RESULT_OK, intent);
			 				finish();
			 				overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
		 				}
		 				
		 				// false is returned on both paths; all the work is done inside this
		 				// listener.
		 				return false;
		 			}
		 		});
			 mnu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		 }
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		
		switch (item.getItemId()) {
    		case android.R.id.home:
    			Intent intent = new Intent();
 		 	 	intent.putExtra("reply",0);
 		 	 	// The reply is 0, like the result code.
 		 	 	QuickNewRecipe.this.setResult(RESULT_CANCELED, intent);
    			finish();
    			overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
    			//Called when the up affordance/carat in Action Bar is clicked
    			handled = true;
    			break;
    	}
		// Items other than home go to the superclass.
		if(!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}
	
	/**
	 * Shows the message as a long toast through the application context.
	 */
	public void Msg(String message){
		Context context = getApplicationContext();
		CharSequence text = message;
		int duration = Toast.LENGTH_LONG;
	
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
