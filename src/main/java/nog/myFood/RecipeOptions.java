package nog.myFood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Options for the shown recipe. Returns the chosen action as the int extra "reply": 1 add its
 * items to a shopping list, 2 switch edit mode, 3 delete it, 4 more options.
 */
public class RecipeOptions extends Activity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.recipe_options);
		Bundle extras = getIntent().getExtras();
		Button edit = (Button) findViewById(R.id.btnEditMode);
		edit.setText(extras.getInt("mode") == 1 ? "Edit Recipe" : "Finish Editing");
		if (extras.getInt("noitems") == 1) {
			findViewById(R.id.btnAddToList).setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			findViewById(R.id.btnDeleteRecipe).setVisibility(View.GONE);
		}
		int[] buttons = { R.id.btnAddToList, R.id.btnEditMode, R.id.btnDeleteRecipe, R.id.btnMoreOptions };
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
