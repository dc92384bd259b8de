/*
 * Shows a dialog fragment with one text field and an optional label, and passes the entered text
 * to the hosting activity. Constructor arguments seed the title, initial text and label.
 * onSaveInstanceState packs them into a three-element array that onCreate unpacks, so they survive
 * re-creation through the no-argument constructor. onCreateView fills the inflated layout from
 * those fields. Both the OK button and the keyboard's done action go through complete, which calls
 * the activity back and dismisses the dialog.
 */
package nog.general;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nog.myFood.R;

public class EditTextDialog extends DialogFragment implements TextView.OnEditorActionListener {

    /**
     * Assigned in onCreateView; complete reads the text from it, so complete works only once the
     * view exists.
     */
    private EditText mEditText;
    private TextView mLabel;
    
    private String title;
	private String editText;
	private String labelText;
    
    /** Used by the fragment manager to re-create the dialog; the texts come back in onCreate. */
    public EditTextDialog(){
    }
    
    public EditTextDialog(String title){
    	this.title = title;
    }
    
    public EditTextDialog(String title, String edittext){
    	this.title = title;
    	this.editText = edittext;
    }
    
    public EditTextDialog(String title, String labelText, String edittext){
    	this.title = title;
    	this.editText = edittext;
    	this.labelText = labelText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must run before the dialog is built for the style to take effect.
    	this.setStyle(STYLE_NORMAL, R.style.Theme_Sherlock_Dialog);
    	if (savedInstanceState != null) {
    		// The order is title, edit text, label, matching onSaveInstanceState; any entry may be
    		// null.
    		String[] texts = savedInstanceState.getStringArray("texts");
    		title = texts[0];
    		editText = texts[1];
    		labelText = texts[2];
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putStringArray("texts", new String[] { title, editText, labelText });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_dialog, container);
        getButtons(view);
        mEditText = (EditText) view.findViewById(R.id.txteditfield1);
        mLabel = (TextView) view.findViewById(R.id.lbleditfield1);
        if (this.editText != null){
        	mEditText.setText(this.editText);
        }
        		
        // Without a label, the label view is removed from the layout instead of being left blank.
        if (this.labelText != null){
        	mLabel.setText(labelText);
        }else{
        	mLabel.setVisibility(View.GONE);
        }
        
        getDialog().setTitle(title);
        getDialog().setCanceledOnTouchOutside(true);

        // Show soft keyboard automatically
        mEditText.requestFocus();
        // Asks the window to show the keyboard once it gains focus, so the user can type at once.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);
        return view;
    }

	private void getButtons(View view) {
		
		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		
		
		
		btnOK.setOnClickListener(new View.OnClickListener() {

    		@Override
       	public void onClick(View v) {

    			complete();
    		}
    	});
    	
    	Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		
		
		btnCancel.setOnClickListener(new View.OnClickListener() {

    		@Override
       	public void onClick(View view) {
    			// Cancel closes the dialog without calling the activity back.
    			getDialog().cancel();

    		}
    	});
	}

	private void complete() {
		
		// The hosting activity must implement EditTextDialogListener, or this cast throws
		// ClassCastException.
		EditTextDialogListener activity = (EditTextDialogListener) getActivity();
        activity.onFinishEditDialog(mEditText.getText().toString());
        this.dismiss();
		
	}

	public interface EditTextDialogListener {
        void onFinishEditDialog(String name);
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Only the done action is consumed. Returning false for any other action leaves it to the
		// default handling.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			
            complete();
            return true;
        }
        return false;
	}
}
