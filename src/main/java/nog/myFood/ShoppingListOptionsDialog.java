package nog.myFood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Options for the shown list. Returns the chosen action as the int extra "reply": 1 switch mode
 * (the button reads the "switch" extra), 2 new list, 3 edit the list's name, 4 delete the list.
 */
public class ShoppingListOptionsDialog extends Activity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.shoppinglist_options);
		String switchText = getIntent().getStringExtra("switch");
		if (switchText != null) {
			((Button) findViewById(R.id.btnSwitchMode)).setText(switchText);
		}
		int[] buttons = { R.id.btnSwitchMode, R.id.btnNewList, R.id.btnEditList, R.id.btnDeleteList };
		for (int i = 0; i < buttons.length; i++) {
			final int reply = i + 1;
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					complete(reply);
				}
			});
		}
	}

	public void complete(int reply) {
		Intent intent = new Intent();
		intent.putExtra("reply", reply);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
	}
}
