package nog.recipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.List;

import nog.general.SpinnerAdapter;
import nog.general.ThemeChooser;
import nog.myFood.DB;
import nog.myFood.Item;
import nog.myFood.QtyType;
import nog.myFood.R;

public class Recipe_Add_Item extends Activity {

	private EditText txtName;
	private EditText tbQty;
	public Spinner dropCat;
	private long itemid;
	private ArrayAdapter<CharSequence> m_adapterForSpinner;
	private DB db;
	private List<QtyType> Types;
	Item item;
	private long qtytype;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate and setContentView, so any theme it applies is set before
		// views are inflated.
		new ThemeChooser(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_options);
		Bundle extras = this.getIntent().getExtras();
		// Without extras, no views are wired and db stays unset.
		if (extras != null) {

			db = new DB(this);
			itemid = extras.getLong("itemid");
			item = db.getItem(itemid);
			qtytype = extras.getLong("qtytype");
			// get category list
			getCat();
			// Spinner positions are type IDs minus one, so qtytype 3 selects position 2.
			dropCat.setSelection((int) qtytype - 1);
			txtName = (EditText) findViewById(R.id.tbItemName);
			EditText tbCost = (EditText) findViewById(R.id.tbCost);
			tbQty = (EditText) findViewById(R.id.tbQty);
			Button btnM = (Button) findViewById(R.id.btnMinus);
			Button btnP = (Button) findViewById(R.id.btnPlus);
			btnM.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Text that is not an integer counts as 0; the value never drops below 1.
					int q = 0;
					try { q = Integer.parseInt(tbQty.getText().toString()); } catch (NumberFormatException e) { }
					if (q > 1) {
						q--;
						tbQty.setText(Integer.toString(q));
					}
				}
			});
			btnP.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int q = 0;
					try { q = Integer.parseInt(tbQty.getText().toString()); } catch (NumberFormatException e) { }
					q++;
					tbQty.setText(Integer.toString(q));
				}
			});
			// An absent Qty extra yields 0.
			String qtycon = Integer.toString(extras.getInt("Qty"));
			tbQty.setText(qtycon);
			String itemname = extras.getString("itemname");
			txtName.setText(itemname);
			double cost = extras.getDouble("cost");
			String costcon = new Double(cost).toString();
			tbCost.setText(costcon);

			ImageButton btnSaveChanges = (ImageButton) findViewById(R.id.btnOK);
			btnSaveChanges.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent();
					// The spinner label is mapped back to a QtyType by name, so R.array.Types
					// entries must match the DB type names.
					String qtyname = (String) dropCat.getSelectedItem();
					QtyType t = db.getQTypebyName(qtyname);
					// Reply codes: 1 saved, 0 cancelled, 2 deleted; cost and qty go back as
					// unparsed strings.
					intent.putExtra("reply", 1);
					intent.putExtra("itemid", itemid);
					EditText tbCost = (EditText) findViewById(R.id.tbCost);
					EditText tbQty = (EditText) findViewById(R.id.tbQty);
					intent.putExtra("newcost", tbCost.getText().toString());
					intent.putExtra("name", txtName.getText().toString());
					intent.putExtra("qty", tbQty.getText().toString());
					intent.putExtra("qtytype", t.TypeID);
					setResult(RESULT_OK, intent);
					finish();
					// Called after finish() so the fade replaces the default exit animation.
					overridePendingTransition(R.anim.fadeout, R.anim.fadeout);

				}

			});
			ImageButton btnCancel = (ImageButton) findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.putExtra("reply", 0);
					setResult(RESULT_CANCELED, intent);
					finish();
					overridePendingTransition(R.anim.fadeout, R.anim.fadeout);

				}

			});
			boolean editmode = extras.getBoolean("editmode");
			ImageButton Remove = (ImageButton) findViewById(R.id.btnDelete);
			// Delete is offered only in edit mode.
			if (!editmode) {

				Remove.setVisibility(View.GONE);
			} else {
				Remove.setVisibility(View.VISIBLE);
				Remove.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.putExtra("reply", 2); // deleted from list
						intent.putExtra("itemid", itemid);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.fadeout, R.anim.fadeout);

					}

				});
			}
		}

	}

	public void getCat() {

		// add Category list
		Types = db.getQTypes();
		String spin_arry[] = getResources().getStringArray(R.array.Types);

		dropCat = (Spinner) findViewById(R.id.dropType);
		m_adapterForSpinner = new SpinnerAdapter<CharSequence>(this, spin_arry);
		dropCat.setAdapter(m_adapterForSpinner);

	}

	double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		return Double.valueOf(twoDForm.format(d));
	}

	public void Msg(String text) {
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

}
