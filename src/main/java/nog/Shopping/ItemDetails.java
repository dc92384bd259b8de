/*
 * Shows one shopping-list item on an editable screen and writes the edits back when the user
 * presses Back. onCreate sizes the content, reads the Item passed under the launching intent's
 * "item" extra, wires the controls and fills them through doText. The item's photo is decoded from
 * external storage on a background task, or reused from a retained bitmap after a configuration
 * change. Saving writes the item through DatabaseHandler, and also through OnlineListHelper for
 * online items, then returns it to the caller in a result intent; the remove button does the same
 * with a delete flag. Photo UI updates from worker threads are posted back through mHandler.
 */
package nog.Shopping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import nog.general.DatabaseHandler;
import nog.general.SpinnerAdapter;
import nog.myFood.Category;
import nog.myFood.Item;
import nog.myFood.Online.OnlineListHelper;
import nog.myFood.R;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.EasyTracker;
import nog.myFood.src.com.google.android.apps.analytics.easytracking.TrackedActivity;

/**
 * Serves as the click listener for the photo, share, favourite, remove and name views; the capture
 * and plus/minus buttons have their own listeners.
 */
public class ItemDetails extends TrackedActivity implements View.OnClickListener {

	
	/*
	 * Purpose: shows additional details of the item
	 * 
	 * Works: lets user change name,price,type,qty,category
	 * 
	 * Options : take photo , share, delete
	 */

	static String TAG = "ItemDetails";

	/**
	 * Request code sent with the camera intent and checked in onActivityResult; results with any
	 * other code are ignored.
	 */
	public int TAKE_PHOTO_CODE = 1;

	TextView itemName;
	EditText tbCost;
	EditText tbQty;
	EditText tbNotes;

	public Spinner dropCategory;
	public Spinner dropQtyType;

	private ArrayAdapter<CharSequence> m_adapterForSpinner;

	LinearLayout content;
	ImageView itemImage;

	/**
	 * Set only by getImage after a successful decode, and handed to the next instance by
	 * onRetainNonConfigurationInstance.
	 */
	Bitmap itemPhoto = null;

	Item item;

	Context cxt;

	/**
	 * Directory on external storage used by capture, view, share and load; each of them calls
	 * mkdirs on it before use.
	 */
	String imagePath = Environment.getExternalStorageDirectory() + "/Android/data/myfood/item_images";
										
	/**
	 * Suffix appended to the item name to form the file name, so an item named Milk maps to
	 * Milk_detailsimage.png inside imagePath.
	 */
	String imageName = "_detailsimage.png";

	String fullImagePath;
	/**
	 * Read from the "currency" preference with £ as default; shown beside the cost box and in
	 * shared text.
	 */
	String currency;

	boolean isLight = true;

	SharedPreferences prefs = null;

	private DatabaseHandler db;

	/**
	 * Created on the UI thread during construction, so runnables that saveImage posts from its
	 * worker thread run on the UI thread.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Posted by saveImage after the PNG has been written and closed.
	 */
	final Runnable resultOk = new Runnable() {
		public void run() {
			Toast.makeText(cxt, "Image Saved", Toast.LENGTH_SHORT).show();
		}
	};

	final Runnable resultFailed = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Order matters: views must exist before findViewById, and prefs and db before getControls,
	 * because getCategories queries db. getControls must set fullImagePath and itemImage before
	 * getImage runs. doText comes last because it selects entries in the spinners that getControls
	 * fills.
	 */
	public void onCreate(Bundle savedInstanceState) {
		System.gc();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_details);
		this.content = (LinearLayout) findViewById(R.id.content);
		cxt = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		currency = prefs.getString("currency", "£");
		db = new DatabaseHandler(this);

		setWidth(); // size the content to the screen

		getControls();

		// After a rotation, the bitmap returned by onRetainNonConfigurationInstance is reused.
		// Null means none was loaded, so the file is decoded again, and nothing is shown if the
		// file does not exist.
		Bitmap b = (Bitmap) getLastNonConfigurationInstance();
		if (b == null) {
			new getImage().execute();
		} else {
			itemPhoto = b;
			itemImage.setVisibility(View.VISIBLE);
			itemImage.setImageBitmap(b);
		}

		doText();
	}

	private void getControls() { // setup buttons
		// The launching intent must carry a serializable Item under "item"; everything below reads
		// this object.
		item = (Item) getIntent().getExtras().getSerializable("item");
		// Only the file name, built from the item name; every photo read or write joins it to
		// imagePath.
		fullImagePath = item.Name + imageName;
		this.itemImage = (ImageView) findViewById(R.id.imgItemPic);
		this.itemImage.setOnClickListener(this);
		ImageButton btnRemove = (ImageButton) findViewById(R.id.btnRemove);
		btnRemove.setOnClickListener(this);
		ImageButton btnShare = (ImageButton) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		ImageButton btnTakePic = (ImageButton) findViewById(R.id.btnCapture);
		btnTakePic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String state = Environment.getExternalStorageState();

				// The camera is started only when storage is mounted writable; read-only and every
				// other state just show a toast.
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					String fname = fullImagePath;

					File myDir = new File(imagePath);
					myDir.mkdirs();
					File file = new File(myDir, fname);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					// The compression preference defaults to true. With it off, the camera writes
					// the full image straight to the file. With it on, the camera returns a small
					// bitmap in the result, which saveImage then writes as PNG.
					if (prefs.getBoolean("compress_detailimage", true) == false) {
						intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					}
					((Activity) cxt).startActivityForResult(intent,
							TAKE_PHOTO_CODE);
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) { 
					Toast.makeText(cxt, "SD Card is read only",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(cxt, "SD Card not available",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		final Button btnM = (Button) findViewById(R.id.btnMinus);
		final Button btnP = (Button) findViewById(R.id.btnPlus);

		btnM.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				double q = item.Qty;
				try { q = Double.parseDouble(tbQty.getText().toString()); } catch (NumberFormatException e) { }
				// The minus button only acts while the quantity is above 1; a box that holds no
				// number steps the item's quantity.
				if (q > 1) {
					item.Qty = q;
					tbQty.setText(item.changeQty(0));
				}
			}
		});

		btnP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A quantity typed in the box is copied into item before changeQty(1) builds the
				// new text; text that does not parse leaves item.Qty as the starting point.
				double q = item.Qty;
				try { q = Double.parseDouble(tbQty.getText().toString()); } catch (NumberFormatException e) { }
				item.Qty = q;
				tbQty.setText(item.changeQty(1));
			}
		});

		itemName = (TextView) findViewById(R.id.tvItemName);
		itemName.setOnClickListener(this);

		dropQtyType = (Spinner) findViewById(R.id.dropQtyType);
		dropCategory = (Spinner) findViewById(R.id.dropCategory);

		this.tbCost = (EditText) findViewById(R.id.tbCost);
		this.tbQty = (EditText) findViewById(R.id.tbQty);
		this.tbNotes = (EditText) findViewById(R.id.tbNotes);

		// Both spinners must have adapters before doText picks their positions.
		getCategories();

		getQty();

		TextWatch txtListener = new TextWatch();

		tbNotes.addTextChangedListener(txtListener);
		tbCost.addTextChangedListener(txtListener);
		tbQty.addTextChangedListener(txtListener);

		itemName.requestFocus();
		tbQty.clearFocus();

		TextView tvCurrency = (TextView) findViewById(R.id.tvCurrency);
		tvCurrency.setText(currency);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			saveItemDetails();
			finish();
			overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_out);
			consumed = true;
			break;
		}
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/**
	 * Copies the controls back into item. A quantity or price that does not parse shows a toast
	 * and keeps the previous value, but the save still goes ahead. The result always carries
	 * tabchanged true and delete 0.
	 */
	public void saveItemDetails() {
		Intent data = new Intent();

		item.setNotes(tbNotes.getText().toString());
		item.setQtyName(dropQtyType.getSelectedItem().toString());

		try {
			item.Qty = Double.parseDouble(tbQty.getText().toString()); 
		} catch (Exception e) {
			Msg("Invalid Quantity");
		}

		try {
			item.Price = Double.parseDouble(tbCost.getText().toString());
		} catch (Exception e) {
			Msg("Invalid Price");
		}

		// "process" is true only when the category actually changed; for example, moving an item
		// from Dairy to Bakery sends true, and reselecting Dairy sends false.
		String newCategory = dropCategory.getSelectedItem().toString();
		if (!item.getCategory().equals(newCategory)) {
			item.setCategory(newCategory);
			data.putExtra("process", true);
		} else {
			data.putExtra("process", false);
		}

		item.setNotes(tbNotes.getText().toString());
		// The item record is updated in both cases; the list entry then goes either online or to
		// the local list below.
		db.updateItem(item);

		data.putExtra("tabchanged", true); // make sure tab gets updated
		data.putExtra("delete", 0); // don't delete

		data.putExtra("item", item);
		
		if (item.isOnline()) {
			OnlineListHelper oh = new OnlineListHelper(cxt);
			oh.updateListItem(item);
		} else {
			db.updateListItem(item);
		}
		
		setResult(RESULT_OK, data);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		switch (v.getId()) {
		// Opens the photo file in an external viewer through a file URI built from imagePath and
		// fullImagePath.
		case R.id.imgItemPic: // for viewing photo
			data.setAction(android.content.Intent.ACTION_VIEW);
			data.setDataAndType(Uri.parse("file://" + imagePath + "/"
					+ fullImagePath), "image/*");
			startActivity(data);
			break;
		case R.id.btnShare:
			// The share intent is plain text with the item name as subject.
			File myDir = new File(imagePath);
			myDir.mkdirs();
			String fname = fullImagePath;
			File file = new File(myDir, fname);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.Name);
			if (file.exists()) {
			}
			
			
			// Double.toString gives the raw value, so a price of 1.5 is shared as 1.5, while the
			// cost box shows 1.50.
			String costcon = new Double(item.Price).toString();
			// The HTML is turned into plain text by Html.fromHtml(...).toString(), so the tags are
			// dropped and the paragraphs become line breaks.
			sendIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml("<b>" + item.Name + "</b>" +
					"<p>Cost: " + currency + costcon + "</p>" + 
					" <p> Notes: " + item.getNotes() + "</p>").toString());

			
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			break;

		case R.id.btnFave: // toggles favourite
			// Changes only the item in memory; it is stored when Back runs saveItemDetails. doText
			// then redraws the star.
			if (item.isFave())
				item.setFave(false);
			else
				item.setFave(true);
			doText();
			break;

		// delete list item
		case R.id.btnRemove:
			// Removal returns reply 2, the item id and the item, deletes the list entry, and
			// finishes without calling saveItemDetails, so unsaved edits are dropped.
			data.putExtra("reply", 2);
			data.putExtra("itemid", item.ItemID);
			data.putExtra("item", item);
			setResult(RESULT_OK, data);
			
			data.putExtra("delete", 1);

			if (item.isOnline()) {
				OnlineListHelper oh = new OnlineListHelper(cxt);
				oh.deleteListItem(item);
			} else {
				db.removeListItem(item);
			}
			
			finish();
			overridePendingTransition(R.anim.slide_up_out, R.anim.slide_up_out);
			break;
		case R.id.tvItemName: // opens up dialog for quick edit
			// Editing the name changes only the in-memory item, and an empty entry is ignored. The
			// new name is stored when Back saves.
			AlertDialog.Builder alert = new AlertDialog.Builder(cxt);

			final EditText input = new EditText(cxt);
			input.setText(item.Name);
			alert.setView(input);

			new AlertDialog.Builder(cxt).setTitle("Edit Name").setView(input)
					.setPositiveButton("Save", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Editable value = input.getText();
									if (value.toString().equals("") == false) {
										item.Name = value.toString();
										doText();
									}
								}
							})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
								}
							}).show();
			break;
		}

	}

	/**
	 * Long toast on the application context; used for parse failures while saving.
	 */
	public void Msg(String m) { // for posting out notifications
		Context context = getApplicationContext();
		CharSequence text = m;
		int duration = Toast.LENGTH_LONG;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public class TextWatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}

	/**
	 * Refills every control from item: the name, a filled star when favourite, the quantity type,
	 * quantity, cost, notes and category.
	 */
	public void doText() { // sets everything ontop of edttext boxes
		itemName.setText(item.Name);
		ImageButton faveBtn = (ImageButton) findViewById(R.id.btnFave);
		faveBtn.setOnClickListener(this);
		if (item.isFave()) {
			if (isLight)
				faveBtn.setImageResource(R.drawable.ic_star_filled);
			else
				faveBtn.setImageResource(R.drawable.ic_star_filled);
		} else {
			if (isLight)
				faveBtn.setImageResource(R.drawable.ic_star);
			else
				faveBtn.setImageResource(R.drawable.ic_star);
		}

		// The item's quantity type becomes a spinner position through getQtyPos.
		dropQtyType.setSelection(getQtyPos(item.getQtyName()));
		tbQty.setText(item.getQtyString());

		double cost = item.Price;
		String costcon = new Double(cost).toString();
		// The cost box always shows two decimals, so 3.456 appears as 3.46.
		tbCost.setText(roundTwoDecimals(item.Price).toString());
		tbNotes.setText(item.getNotes());
		
		ArrayAdapter myAdap = (ArrayAdapter) dropCategory.getAdapter(); // cast to an ArrayAdapter

		// Looks the category name up among the adapter's strings, which getCategories built from
		// the database.
		int spinnerPosition = myAdap.getPosition(item.getCategory());

		dropCategory.setSelection(spinnerPosition);
	}

	/**
	 * Linear search of R.array.Types, the same array that getQty puts in the spinner, so indexes
	 * match. A name that is not found returns 0, which selects the first type.
	 */
	public int getQtyPos(String name) {
		String[] spin_arry = getResources().getStringArray(R.array.Types);
		int count = 0;
		for (String item : spin_arry) {
			if (item.equals(name))
				return count;
			count++;
		}
		return 0;
	}

	
	/**
	 * For example, 2 gives "2.00" and 3.456 gives "3.46".
	 */
	public String roundTwoDecimals(double d) {
	        DecimalFormat twoDForm = new DecimalFormat("0.00");
	        return twoDForm.format(d);
	}
	
	/**
	 * Sorts categories in ascending getOrder, so order 1 comes before order 3.
	 */
	public class CustomComparator implements Comparator<Category> {  //used to order categories
	    @Override
	    public int compare(Category o1, Category o2) {
	        return o1.getOrder() - o2.getOrder();
	    }
	}

	/**
	 * Fills the category spinner with names from the database in sorted order; doText later
	 * selects the item's category by matching its name in this list.
	 */
	public void getCategories() {
		ArrayList<String> spin_arry = new ArrayList<String>();

		ArrayList<Category> cats = db.getCategories();
		
		Collections.sort(cats, new CustomComparator());
		
		for (Category c : cats) {
			spin_arry.add(c.getName());
		}

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				spin_arry);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropCategory.setAdapter(spinnerArrayAdapter);
		dropCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	public void getQty() {
		// Shows the same R.array.Types entries that getQtyPos searches.
		String[] spin_arry = getResources().getStringArray(R.array.Types);

		m_adapterForSpinner = new SpinnerAdapter<CharSequence>(this, spin_arry);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				spin_arry);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropQtyType.setAdapter(spinnerArrayAdapter);
	}

	// sizes the content to the display, less a small margin
	private void setWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = getDisplaySize(display);
		// Subtracts 25 pixels from each side of the screen, so a 480x800 display sizes the content
		// to 455x775.
		int width = size.x - 25;
		int height = size.y - 25;

		ViewGroup.LayoutParams params = this.content.getLayoutParams();
		params.height = height;
		params.width = width;
		this.content.setLayoutParams(params);
	}

	@SuppressWarnings("deprecation")
	private static Point getDisplaySize(Display display) {
		Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;

	}

	public Object onRetainNonConfigurationInstance() { 
		// retain object for when orientation changes
		final Bitmap data = itemPhoto;
		// Null when no photo was loaded, in which case the next onCreate decodes the file again.
		return data;
	}

	public void onConfigurationChanged(Configuration newConfig) {

		// Releases the content tree's drawables and child views before the configuration change is
		// passed to the superclass.
		unbindDrawables(findViewById(R.id.content)); 
		System.gc(); // force clean up collection

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Walks depth-first, clearing each background's callback, then empties each group after its
	 * children are done.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			try {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			} catch (Exception e) {
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data); // received
																// image from
																// camera

		if (requestCode == this.TAKE_PHOTO_CODE) {
			// A cancelled or failed capture leaves the current photo untouched.
			if (resultCode == Activity.RESULT_OK) {

				EasyTracker.getTracker().trackEvent("Shopping", "Edit-Item", "Add-Image", 0);

				if (prefs.getBoolean("compress_detailimage", true) == false) {
					// The camera has already written the full image to the file, so it is decoded
					// from disk at reduced scale.
					new getImage().execute();
				} else {
					// The bitmap returned in the "data" extra is written on a worker thread, off
					// the UI thread.
					Bitmap photo = (Bitmap) data.getExtras().get("data");
					Runnable r = new saveImage(photo);
					new Thread(r).start();
				}
			}
		}

	}

	/**
	 * Decodes the photo off the UI thread and shows it in onPostExecute. A missing file or any
	 * exception returns null, and the image view is then left unchanged.
	 */
	private class getImage extends AsyncTask<Void, Void, Bitmap> {
		protected Bitmap doInBackground(Void... params) {
			Bitmap img = null;
			try {
				File myDir = new File(imagePath);
				myDir.mkdirs();
				String fname = fullImagePath;
				File file = new File(myDir, fname);

				if (file.exists()) {
					img = decodeFile(file);
					// itemPhoto is assigned on the background thread, before onPostExecute runs.
					itemPhoto = img;
				}
			} catch (Exception e) {
			}

			return img;
		}

		protected void onPostExecute(Bitmap img) {
			if (img != null) {
				itemImage.setVisibility(View.VISIBLE);
				itemImage.setImageBitmap(img);
			}
		}
	}

	/**
	 * Replaces any existing file with a PNG of the bitmap, then posts the toast and the view
	 * update to the UI thread. itemPhoto is not changed here.
	 */
	public class saveImage implements Runnable {
		Bitmap photo;

		public saveImage(Bitmap imgToSave) {
			this.photo = imgToSave;
		}

		public void run() {
			File myDir = new File(imagePath);
			myDir.mkdirs();
			String fname = fullImagePath;
			File file = new File(myDir, fname);

			if (file.exists()) {
				file.delete();
			}

			try {
				FileOutputStream out = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				mHandler.post(resultOk);
				// views may only be touched on the UI thread
				mHandler.post(new Runnable() {
					public void run() {
						itemImage.setImageBitmap(photo);
					}
				});
			} catch (Exception e) {
				mHandler.post(resultFailed);
			}
		}
	}
	
	/**
	 * Decodes in two passes: first bounds only, to read the image size, then a decode with a
	 * power-of-two inSampleSize chosen against the view size, or the screen size if the view has
	 * none. Returns null when decoding fails.
	 */
	private Bitmap decodeFile(File f) {
		    Bitmap b = null;
		    int scale = 1;
		    try {
		    	
		        //Decode image size
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;

		        FileInputStream fis = new FileInputStream(f);
		        BitmapFactory.decodeStream(fis, null, o);

		        // Before the view is laid out its size is 0, so the screen's size bounds the image.
		        int targetWidth = itemImage.getWidth() > 0 ? itemImage.getWidth() : getResources().getDisplayMetrics().widthPixels;
		        int targetHeight = itemImage.getHeight() > 0 ? itemImage.getHeight() : getResources().getDisplayMetrics().heightPixels;
		        final int height = o.outHeight;
		        final int width = o.outWidth;

		        // halve the sample size until the image fits the view
		        try {
		            // For example, a 2048x1536 image in a 400x300 view: 1024x768 fits, so scale
		            // becomes 2; 512x384 fits, so scale becomes 4; 256x192 is too small, so
		            // decoding stops at 512x384.
		            while(o.outWidth/scale/2>=targetWidth && o.outHeight/scale/2>=targetHeight)
		                scale*=2;
		        } catch(Exception ex) {
		        }
		        
		        //Decode with inSampleSize
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
		        o2.inScaled = false;
		        // A new stream is opened because the bounds pass has already read the first one.
		        fis = new FileInputStream(f);
		        b = BitmapFactory.decodeStream(fis, null, o2);
		    } catch (Exception e) {
		    	Log.e(TAG + " ERRORRRRR", e.getMessage());
		    	Log.e(TAG, e.getStackTrace().toString());
		    } catch (OutOfMemoryError oom) {
		    	System.gc();
		    	Log.e(TAG + " ERRORRRRR", oom.getMessage());
		    	Log.e(TAG, oom.getStackTrace().toString());
		    	// After running out of memory, makes one more attempt with the same sample size;
		    	// if that also fails, b stays null.
		    	BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
		        try {
			        FileInputStream fis = new FileInputStream(f);
			        b = BitmapFactory.decodeStream(fis, null, o2);
		        } catch(Exception ex) {
		        	
		        }
		    }
		    
		    return b;
	}
}
