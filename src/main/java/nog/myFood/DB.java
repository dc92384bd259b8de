/*
 * Stores and reads the app's shopping lists, items, recipes, recipe steps, meal-planner entries,
 * nutrition rows, tabs and messages in one SQLite database named myFoodDBmain. The nested
 * DatabaseHelper builds the schema on first run and migrates it when the version given to
 * SQLiteOpenHelper rises. Every public data method follows one pattern: open(), run
 * rawQuery/insert/update/delete on mDb, then close() in a finally block. Because open() and
 * close() keep a nesting counter, list readers can call getItem, changeItemTab or updateListItem
 * for each row while their own cursor is still open, and all of them share one connection. Rows
 * are mapped by column name into Item, Recipe, Meal, ShoppingList and similar objects.
 */
package nog.myFood;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import nog.Shopping.ShoppingList;
import nog.general.DatabaseHandler;
import nog.recipe.NutInfo;

import planner.Meal;

public class DB {
	static Random random = new Random();
	DatabaseHandler db;
	private static final String TAG = "myFoodDB";

	/**
	 * Only builds objects here; no SQLite connection exists until the first open() call creates
	 * the helper and fetches mDb.
	 */
	public DB(Context ctx) {
		this.mCtx = ctx;
		db = new DatabaseHandler(mCtx);
	}

	/**
	 * Reads the column names from the cursor's metadata, not from row data, so the single-row
	 * limit only keeps the query cheap. On any failure, such as a missing table, the error is
	 * logged and null is returned. latestTables relies on this to learn which columns two versions
	 * of listitems share.
	 */
	public static List<String> GetColumns(SQLiteDatabase db, String tableName) {
		List<String> ar = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from " + tableName + " limit 1", null);
			if (c != null) {
				ar = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
			}
		} catch (Exception e) {
			Log.v(tableName, e.getMessage(), e);
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ar;
	}

	/**
	 * Builds a delimited string with no trailing delimiter. For example, ["listid","itemid","qty"]
	 * with "," gives "listid,itemid,qty"; a one-element list gives just that element; an empty
	 * list gives "".
	 */
	public static String join(List<String> list, String delim) {
		StringBuilder buf = new StringBuilder();
		int num = list.size();
		for (int i = 0; i < num; i++) {
			if (i != 0)
				buf.append(delim);
			buf.append(list.get(i));
		}
		return buf.toString();
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the stored
	 * version is lower than the one passed to the constructor. Both paths end in latestTables, so
	 * the tables it adds exist however the database was reached.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * These five definitions use "if not exists" because onUpgrade runs them against databases
		 * that may already hold the tables; createTables reuses them on a new database.
		 */
		private String tblVersion = "create table if not exists version (ver integer); ";

		private String tblRecipeMode = "create table if not exists recipemode (recipeid integer, mode integer); ";

		private String tblMessage = "create table if not exists messages (messageid integer primary key autoincrement, message text, read boolean, name text); ";

		private String tblPlannerMeals = "create table if not exists plannermeals (id integer primary key autoincrement, dayid integer, recipeid integer, mealid integer); ";

		private String tblRecipeRating = "create table if not exists reciperating (recipeid integer, rating double); ";

		/**
		 * The version comes from Globals.DBVER, so raising that value is what triggers onUpgrade
		 * on existing installs.
		 */
		DatabaseHelper(Context context) {
			super(context, "myFoodDBmain", null, Globals.DBVER.intValue());
		}

		/**
		 * createTables uses plain CREATE TABLE statements, which suits only an empty database, and
		 * must run before latestTables because latestTables may rebuild listitems.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(TAG, "Creating DB");
			createTables(db);
			latestTables(db);
		}

		/**
		 * Migrates in place and drops no tables: it adds any missing columns, then creates any
		 * missing tables. The log text does not describe what the code does.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			// Each ALTER has its own try because SQLite rejects adding a column that already
			// exists. Swallowing that error lets the same method run on databases at any earlier
			// version.
			try {
				db.execSQL("ALTER TABLE items ADD COLUMN defaulttab integer");
			} catch (Exception ee) {
			}

			try {
				db.execSQL("ALTER TABLE lists ADD COLUMN type integer");
			} catch (Exception ee) {
			}

			try {
				db.execSQL("ALTER TABLE recipes ADD COLUMN uploaded integer");
			} catch (Exception ee) {
			}

			try {
				db.execSQL("ALTER TABLE recipes ADD COLUMN onlineid text");
			} catch (Exception ee) {
			}

			try {
				db.execSQL("ALTER TABLE listitems ADD COLUMN tabid integer");
			} catch (Exception ee) {
			}

			try {
				db.execSQL("ALTER TABLE plannermeals ADD COLUMN mealid integer");
			} catch (Exception ee) {
			}

			try {
				db.execSQL("ALTER TABLE recipes ADD COLUMN rating double");
			} catch (Exception ee) {
			}

			// Both statements share one try, so if adding qtytype to listitems fails, the rating
			// ALTER after it never runs. The rating column is also handled by its own earlier
			// block.
			try {
				db.execSQL("ALTER TABLE listitems ADD COLUMN qtytype INTEGER");
				db.execSQL("ALTER TABLE recipes ADD COLUMN rating double");
			} catch (Exception ee) {
			}

			// These repeat the createTables definitions with "if not exists", so tables that an
			// older version never had are created with their newest columns, while existing tables
			// are left alone.
			String tblRecipe = "create table if not exists recipes (recipeid integer primary key autoincrement, name text, catid integer, rating double, uploaded integer, onlineid text); ";

			String tblRecipeItems = "create table if not exists recipeitems (recipeid integer, itemid integer, qty integer, qtytype integer); ";

			String tblrSteps = "create table if not exists rsteps (stepid integer primary key autoincrement, recipeid integer, name text, inst text, disorder integer); ";

			String tblCategory = "create table if not exists categories (catid integer primary key autoincrement, name text); ";

			String tblQtyType = "create table if not exists qtytype (typeid integer primary key autoincrement, name text); ";

			String tblLastRecipe = "create table if not exists lastrecipe (recipeid integer, catid integer); ";

			// None of these statements depends on another, because SQLite does not check the ids
			// the columns hold, so this order is not needed for correctness.
			db.execSQL(tblLastRecipe);
			db.execSQL(tblQtyType);
			db.execSQL(tblRecipe);
			db.execSQL(tblCategory);
			db.execSQL(tblrSteps);
			db.execSQL(tblRecipeItems);
			db.execSQL(tblRecipeMode);
			db.execSQL(tblMessage);
			db.execSQL(tblVersion);
			db.execSQL(tblPlannerMeals);
			// Runs last so the meals, nutinfo and listtab tables, and any listitems rebuild, come
			// after every base table exists.
			latestTables(db);
		}

		/**
		 * Creates the three newest tables. When the configured version is below 1060, it also
		 * rebuilds listitems so that the table gains an autoincrement id column.
		 */
		public void latestTables(SQLiteDatabase db) {
			String tblMeals = "create table if not exists meals (mealid integer primary key autoincrement, name text, desc text); ";

			String tblNut = "create table if not exists nutinfo (ref integer, type integer, cal integer, fat integer, pro integer, carb integer); ";

			String tblListTabs = "create table if not exists listtab (tabid integer primary key autoincrement, listid integer, name text, sortorder integer); ";

			db.execSQL(tblListTabs);
			db.execSQL(tblMeals);
			db.execSQL(tblNut);

			// SQLite cannot add a primary-key column with ALTER, so the table is renamed,
			// recreated, refilled and its old copy dropped.
			if (Globals.DBVER.intValue() < 1060) {
				// The old column list must be read before the rename, because afterwards
				// "listitems" names the new table.
				List<String> columns = DB.GetColumns(db, "listitems");
				db.execSQL("ALTER table listitems RENAME TO 'temp_listitems); ");

				String tblListItems = "create table if not exists listitems (id integer primary key autoincrement, listid integer, itemid integer, qty integer, collected integer, qtytype integer, tabid integer); ";

				db.execSQL(tblListItems);

				// Keeps only names found in both tables. For example, old columns [listid, itemid,
				// qty, collected, qtytype, tabid] against a new table that also has id leave the
				// first six. id is not copied, so SQLite assigns fresh values to the copied rows.
				columns.retainAll(DB.GetColumns(db, "listitems"));

				// The same list serves as both the insert column list and the select list, so each
				// value lands in the column of the same name.
				String cols = DB.join(columns, ",");
				db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s",
						"listitems", cols, cols, "listitems"));

				db.execSQL("DROP table 'temp_listitems");
			}

		}

		/**
		 * Used only on a fresh database. listitems is created here without an id column;
		 * latestTables may replace it with the id version straight afterwards.
		 */
		public void createTables(SQLiteDatabase db) {
			String tblItems = "create table items (itemid integer primary key autoincrement, name text, price double, catid integer, isle integer, defaulttab integer); ";

			String tbllists = "create table lists (listid integer primary key autoincrement, listname text, mode integer, type integer); ";

			// Rows are told apart only by listid, itemid and tabid, which is why the update and
			// delete methods below filter on that triple.
			String tblListItems = "create table listitems (listid integer, itemid integer, qty integer, collected integer, qtytype integer, tabid integer); ";

			String tblLastList = "create table lastlist (listid integer); ";

			Log.i("DB", "starting table creation");

			db.execSQL(tblItems);
			db.execSQL(tblLastList);
			Log.i("DB", "create table items");
			db.execSQL(tbllists);
			Log.i("DB", "create table lists");
			db.execSQL(tblListItems);
			Log.i("DB", "create table listitems");
			String tblRecipe = "create table recipes (recipeid integer primary key autoincrement, name text, catid integer, rating double, uploaded integer, onlineid text); ";

			String tblRecipeItems = "create table recipeitems (recipeid integer, itemid integer, qty integer, qtytype integer); ";

			String tblrSteps = "create table rsteps (stepid integer primary key autoincrement, recipeid integer, name text, inst text, disorder integer); ";

			String tblCategory = "create table categories (catid integer primary key autoincrement, name text); ";

			String tblQtyType = "create table qtytype (typeid integer primary key autoincrement, name text); ";

			String tblLastRecipe = "create table lastrecipe (recipeid integer, catid integer); ";

			db.execSQL(tblLastRecipe);
			db.execSQL(tblQtyType);
			db.execSQL(tblRecipe);
			db.execSQL(tblCategory);
			db.execSQL(tblrSteps);
			db.execSQL(tblRecipeItems);
			db.execSQL(tblRecipeMode);
			db.execSQL(tblMessage);
			db.execSQL(tblVersion);
			db.execSQL(tblPlannerMeals);

		}
	}

	/**
	 * Replaced on each outermost open(); close() closes it only when the nesting count returns to
	 * zero.
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * Set only by the outermost open() and never cleared. After the last close() it still points
	 * at the closed database until the next open() replaces it.
	 */
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/** How many open() calls are not yet closed; nested calls share the outer connection. */
	private int opened;

	/**
	 * Only the outermost call builds a new helper and sets mDb. Methods such as getItem, called
	 * inside another method's cursor loop, therefore use the connection that loop reads from.
	 */
	public DB open() throws SQLException {
		if (opened == 0) {
			mDbHelper = new DatabaseHelper(mCtx);
			// getWritableDatabase is what makes SQLiteOpenHelper run onCreate or onUpgrade, so
			// schema changes happen on the first open() after install or after a version rise.
			mDb = mDbHelper.getWritableDatabase();
		}
		opened++;
		return this;
	}

	/**
	 * If open() was never called, mDb is null, the exception is swallowed, and close() does
	 * nothing. A nested call leaves the outer call's connection open.
	 */
	public void close() {
		// With opened at 2, this drops it to 1 and returns, leaving the connection open. At 1 it
		// drops to 0 and goes on to close the helper. At 0 it skips the decrement and also goes on
		// to close.
		if (opened > 0 && --opened > 0)
			return;
		try {
			if (mDb.isOpen()) {
				mDbHelper.close();
				Log.i("DB", "Closed");
			}
		} catch (Exception ee) {
		}
	}

	/**
	 * With no where clause, every row in items gets default tab 9, whatever value it held before.
	 */
	public void updateItemTabs() {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("defaulttab", 9);
			mDb.update("items", args, null, null);
		} finally {
			close();
		}
	}

	public void changeListType(int listid, int type) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("type", type);
			// The list id is spliced into the where text, so exactly the lists row with that id
			// changes; an unknown id updates nothing.
			mDb.update("lists", args, "listid=" + listid, null);
		} finally {
			close();
		}
	}

	/**
	 * Returns one Item per listitems row across all lists, in SQLite's row order. Each comes from
	 * getItem, with Qty and QType replaced by the list row's values.
	 */
	public ArrayList<Item> getForUpgrade() {
		try {
			open();
			ArrayList<Item> results = new ArrayList<Item>();
			String query = "select * from listitems";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// getItem opens a nested connection use while this cursor is live; the shared
					// counter keeps the connection open until this method's own close.
					Item q = getItem(cursor.getLong(cursor
							.getColumnIndex("itemid")));
					q.Qty = cursor.getInt(cursor.getColumnIndex("qty"));
					q.QType = cursor
							.getLong(cursor.getColumnIndex("qtytype"));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Planner rows come in two kinds: addPlannerMeal sets recipeid and leaves mealid NULL, while
	 * addPlannerMeal_noRecipe does the reverse. The ISNULL test picks the recipe kind for one day.
	 */
	public ArrayList<Recipe> getPlannerRecipes(int day) {
		try {
			open();
			ArrayList<Recipe> results = new ArrayList<Recipe>();
			String query = "select * from plannermeals where dayid=" + day
					+ " and mealid ISNULL";

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Recipe q = getRecipe(cursor.getLong(cursor
							.getColumnIndex("recipeid")));
					// Skipping a null keeps entries whose recipe row has since been removed, for
					// example by deleteRecipe, out of the result.
					if (q != null) {
						// plannerid holds the plannermeals row id, which deleteMealPlannerRecipe
						// needs in order to remove this one entry.
						q.plannerid = cursor.getInt(cursor
								.getColumnIndex("id"));
						results.add(q);
					}
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * The mirror of getPlannerRecipes: rows with no recipeid are the entries that point at meals,
	 * and each is resolved through getMeal.
	 */
	public ArrayList<Meal> getPlannerMeals(int day) {
		try {
			open();
			ArrayList<Meal> results = new ArrayList<Meal>();
			String query = "select * from plannermeals where dayid=" + day
					+ " and recipeid ISNULL";

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Meal q = getMeal(cursor.getLong(cursor
							.getColumnIndex("mealid")));
					q.plannerid = cursor.getInt(cursor
							.getColumnIndex("id"));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Lists every meal in SQLite's row order. The desc column is not read.
	 */
	public ArrayList<Meal> getMeals() {
		try {
			open();
			ArrayList<Meal> results = new ArrayList<Meal>();
			String query = "select * from meals";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Meal s = new Meal(cursor.getInt(cursor
							.getColumnIndex("mealid")),
							cursor.getString(cursor.getColumnIndex("name")));

					results.add(s);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns null when no recipe has this id; otherwise it maps the first matching row. The
	 * onlineid text column is read back with getLong, matching updateRecipe, which stores it from
	 * a long.
	 */
	public Recipe getRecipe(long id) {
		try {
			open();
			Recipe s = null;
			String query = "select * from recipes where recipeid=" + id;

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				s = new Recipe(cursor.getInt(cursor
						.getColumnIndex("recipeid")), cursor
						.getString(cursor.getColumnIndex("name")),
						cursor.getInt(cursor.getColumnIndex("catid")),
						cursor.getDouble(cursor.getColumnIndex("rating")),
						cursor.getInt(cursor.getColumnIndex("uploaded")),
						cursor.getLong(cursor.getColumnIndex("onlineid")));
			}
			return s;
		} finally {
			close();
		}
	}

	/**
	 * Counts rows by running a full select and taking the cursor's count. It uses no try/finally,
	 * so the open count stays balanced only when the query succeeds.
	 */
	public int getItemCount() {
		String countQuery = "SELECT  * FROM items";
		open();
		Cursor cursor = mDb.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();
		close();
		return cnt;
	}

	/**
	 * Nutrition rows are keyed by the pair (ref, type). The result is null when no row exists, and
	 * only the first match is used.
	 */
	public NutInfo getNutInfo(long id, int type) {
		try {
			open();
			NutInfo i = null;
			String query = "select * from nutinfo where type=" + type
					+ " and ref=" + id;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				i = new NutInfo(cursor.getInt(cursor
						.getColumnIndex("cal")), cursor.getInt(cursor
						.getColumnIndex("fat")), cursor.getInt(cursor
						.getColumnIndex("pro")), cursor.getInt(cursor
						.getColumnIndex("carb")));
			}
			return i;
		} finally {
			close();
		}
	}

	/**
	 * Any exception is logged and kept from the caller, so a failed add leaves the list unchanged
	 * with no signal.
	 */
	public void AddListItem(long listid, long itemid, int tab)
			throws SQLException {
		try {
			open();
			boolean sucess = false;

			// A row matches only when list, item and tab are all the same, so one item may sit in
			// several tabs of a list as separate rows.
			String query = "select * from listitems where listid=" + listid
					+ "  and itemid=" + itemid + " and tabid=" + tab;
			Cursor cursorA = mDb.rawQuery(query, null);

			if (cursorA.getCount() > 0) {
				cursorA.moveToFirst();
				int qty = cursorA.getInt(cursorA.getColumnIndex("qty"));
				int checkd = cursorA.getInt(cursorA.getColumnIndex("collected"));
				long qtyType = cursorA
						.getLong(cursorA.getColumnIndex("qtytype"));

				// A merge happens only when the stored qtytype is 0 or 1 (None). The insert below sets no
				// qtytype, so it is NULL and getLong reads it as 0, which is why repeated plain
				// adds increment. Example: qty 1 becomes 2. Any row with a real unit gets a second
				// row instead.
				if (qtyType <= 1) {
					sucess = true;
					// updateListItem sets every row matching the triple, so if duplicates exist
					// they all receive the first row's quantity plus one and its checked state.
					updateListItem(listid, itemid, checkd, qty + 1, tab);
				}

			}
			if (!sucess) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("listid", listid);
				initialValues.put("itemid", itemid);
				initialValues.put("tabid", tab);
				initialValues.put("collected", 0);
				initialValues.put("qty", 1);
				mDb.insert("listitems", null, initialValues);
			}
		} catch (Exception e) {
			Log.e("DB ERROR", e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * Leaving mealid out stores it as NULL, which is what lets getPlannerRecipes find this row.
	 */
	public void addPlannerMeal(int day, long recipeid) throws SQLException {

		try {
			open();

			ContentValues initialValues = new ContentValues();
			initialValues.put("dayid", day);
			initialValues.put("recipeid", recipeid);

			mDb.insert("plannermeals", null, initialValues);
		} catch (Exception e) {
			Log.e("DB ERROR", e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * Leaving recipeid out stores it as NULL, which is what lets getPlannerMeals find this row.
	 */
	public void addPlannerMeal_noRecipe(int day, long mealid)
			throws SQLException {

		try {
			open();

			ContentValues initialValues = new ContentValues();
			initialValues.put("dayid", day);
			initialValues.put("mealid", mealid);

			mDb.insert("plannermeals", null, initialValues);
		} catch (Exception e) {
			Log.e("DB ERROR", e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * Appends a row and returns nothing, so repeated calls add one row per call.
	 */
	public void AddVersion(int ver) throws SQLException {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("ver", ver);

			mDb.insert("version", null, initialValues);
		} catch (Exception e) {
			Log.e("DB ERROR", e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * Adds a quantity to a list row, merging with an existing row for the same list, item and tab
	 * when units agree. For example, a stored 2 with qtytype 3 plus 1.5 with qtytype 3 becomes
	 * 3.5. A different unit, or unit 9 on both, inserts a second row. A stored NULL qtytype reads
	 * as 0, so it merges with qtyType 0.
	 */
	public void AddListItem_All(long listid, long itemid, double qty,
			long qtyType, int tab) throws SQLException {
		try {
			open();
			boolean sucess = false;

			String query = "select * from listitems where listid=" + listid
					+ "  and itemid=" + itemid + " and tabid=" + tab;

			Cursor cursorA = mDb.rawQuery(query, null);

			if (cursorA.getCount() > 0) {
				cursorA.moveToFirst();
				double ex_qty = cursorA
						.getDouble(cursorA.getColumnIndex("qty"));

				int checkd = cursorA.getInt(cursorA.getColumnIndex("collected"));
				long ExistingQtyType = cursorA.getLong(cursorA
						.getColumnIndex("qtytype"));

				if (ExistingQtyType == qtyType && ExistingQtyType != 9) {
					sucess = true;
					updateListItem(listid, itemid, checkd, (ex_qty + qty), tab);
				}

			}

			if (!sucess) {

				ContentValues initialValues = new ContentValues();
				initialValues.put("listid", listid);
				initialValues.put("itemid", itemid);
				initialValues.put("collected", 0);
				initialValues.put("qty", qty);
				initialValues.put("qtytype", qtyType);
				initialValues.put("tabid", tab);
				mDb.insert("listitems", null, initialValues);
			}
		} catch (Exception e) {
			Log.e("DB ERROR", e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * Looks up an item by exact name through a bound argument and returns the first match, or
	 * null. Unlike getItem, it leaves defaultTab unset.
	 */
	public Item checkifExists(String T) {
		try {
			open();
			Item s = null;
			String query = "select * from items where name=?";

			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(T) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				s = new Item(cursor.getInt(cursor.getColumnIndex("itemid")),
						cursor.getInt(cursor.getColumnIndex("catid")),
						cursor.getDouble(cursor.getColumnIndex("price")),
						cursor.getInt(cursor.getColumnIndex("isle")),
						cursor.getString(cursor.getColumnIndex("name")));
			}
			return s;
		} finally {
			close();
		}
	}

	/**
	 * Looks up a quantity type by exact name through a bound argument and returns the first match,
	 * or null when none exists.
	 */
	public QtyType getQTypebyName(String T) {
		try {
			open();
			QtyType s = null;
			String query = "select * from qtytype where name=?";

			Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(T) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				s = new QtyType(cursor.getInt(cursor
						.getColumnIndex("typeid")), cursor.getString(cursor
						.getColumnIndex("name")));
			}
			return s;
		} finally {
			close();
		}
	}

	public void updateListMode(long id, int mode) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("mode", mode);
			String where = "listid=" + id;
			mDb.update("lists", args, where, null);
		} catch (Exception e) {
			Log.e("DB ERROR", e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * newCost is stored as a string, but the price column is declared double, so SQLite's REAL
	 * affinity stores numeric text as a number; other text is kept as text.
	 */
	public void updateItem(int id, String newCost, String name) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("price", newCost);
			args.put("name", name);
			String where = "itemid=" + id;
			mDb.update("items", args, where, null);
		} catch (Exception e) {
			Log.e("DB ERROR", e.getMessage());
		} finally {
			close();
		}
	}

	/**
	 * The item's list and recipe rows are deleted first. The return value reflects only the items
	 * delete.
	 */
	public boolean deleteItem(int ItemId) {
		try {
			open();
			mDb.delete("listitems", "itemid=" + ItemId, null);
			mDb.delete("recipeitems", "itemid=?", new String[] { String.valueOf(ItemId) });
			return mDb.delete("items", "itemid=" + ItemId, null) > 0;
		} finally {
			close();
		}

	}

	/**
	 * Removes the item from every tab of the list; the overload below limits the delete to one
	 * tab.
	 */
	public boolean deleteListItem(int ItemId, int listid) {
		try {
			open();
			return mDb.delete("listitems", "itemid=" + ItemId
					+ " and listid=" + listid, null) > 0;
		} finally {
			close();
		}
	}

	public boolean deleteListItem(long ItemId, long listid, int tabID) {
		try {
			open();
			return mDb
					.delete("listitems", "itemid=" + ItemId + " and listid="
							+ listid + " and tabid=?", new String[] { String.valueOf(tabID) }) > 0;
		} finally {
			close();
		}
	}

	public boolean deleteRecipeItem(long ItemId, long recipeid) {
		try {
			open();
			return mDb.delete("recipeitems", "itemid=" + ItemId
					+ " and recipeid=" + recipeid, null) > 0;
		} finally {
			close();
		}
	}

	public boolean deleteRecipeStep(long recipeid, long stepid) {
		try {
			open();
			return mDb.delete("rsteps", "recipeid=" + recipeid
					+ " and stepid=" + stepid, null) > 0;
		} finally {
			close();
		}
	}

	/**
	 * indexid is the plannermeals row id that getPlannerRecipes and getPlannerMeals copy into
	 * plannerid; dayid must also match for the row to go.
	 */
	public boolean deleteMealPlannerRecipe(int dayid, int indexid) {
		try {
			open();
			return mDb.delete("plannermeals", "id=" + indexid
					+ " and dayid=" + dayid, null) > 0;
		} finally {
			close();
		}
	}

	/**
	 * Deletes only the lists row; that list's listitems and listtab rows stay in place.
	 */
	public boolean deleteList(int listid) {
		try {
			open();
			return mDb.delete("lists", "listid=" + listid, null) > 0;
		} finally {
			close();
		}
	}

	/**
	 * Deletes only the recipes row. Its recipeitems, rsteps and plannermeals rows stay, and
	 * getPlannerRecipes skips the planner rows left behind.
	 */
	public boolean deleteRecipe(long id) {
		try {
			open();
			return mDb.delete("recipes", "recipeid=" + id, null) > 0;
		} finally {
			close();
		}
	}

	/**
	 * Changes every tab's row for this item in the list. The ids are quoted in the where text, yet
	 * they still match the integer columns because SQLite applies the column's affinity to the
	 * text side of the comparison.
	 */
	public void updateListItemQty(long id, long itemid, String q, int qtyType) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("qty", q);
			args.put("qtytype", qtyType);
			String where = "listid='" + id + "' and itemid='" + itemid + "'";
			mDb.update("listitems", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * The same update as above, restricted to the given tab.
	 */
	public void updateListItemQty(long id, long itemid, double q,
			int qtyType, int tab) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("qty", q);
			args.put("qtytype", qtyType);
			String where = "listid='" + id + "' and itemid='" + itemid
					+ "' and tabid='" + tab + "'";
			mDb.update("listitems", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * Sets collected to 0, meaning unchecked, on every row of the list; the overload below limits
	 * this to one tab.
	 */
	public void uncheckAll(long id) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("collected", 0);
			String where = "listid='" + id + "'";
			mDb.update("listitems", args, where, null);
		} finally {
			close();
		}
	}

	public void uncheckAll(long id, int cat) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("collected", 0);
			String where = "listid=" + id + " and tabid=" + cat;
			mDb.update("listitems", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * Marks every row in one tab of the list as collected (1); cat is matched against tabid.
	 */
	public void checkAll(long id, int cat) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("collected", 1);
			String where = "listid=" + id + " and tabid=" + cat;
			mDb.update("listitems", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * Empties the whole list across all tabs but keeps the lists row itself.
	 */
	public void deleteAll(long id) {
		try {
			open();
			String where = "listid='" + id + "'";
			mDb.delete("listitems", where, null);
		} finally {
			close();
		}
	}

	public void deleteAll(long id, int catid) {
		try {
			open();
			String where = "listid=" + id + " and tabid=" + catid;
			mDb.delete("listitems", where, null);
		} finally {
			close();
		}
	}

	/**
	 * Writes both the checked flag and the quantity to each row matching list, item and tab;
	 * AddListItem and AddListItem_All use it to merge quantities.
	 */
	public void updateListItem(long id, long itemid, int check, double Qty,
			int tab) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("collected", check);
			args.put("qty", Qty);
			String where = "listid='" + id + "' and itemid='" + itemid
					+ "' and tabid=?";
			mDb.update("listitems", args, where, new String[] { String.valueOf(tab) });
		} finally {
			close();
		}
	}

	/**
	 * Changes lastlist rows only where listid equals oldid, so callers must pass the id currently
	 * stored; with a wrong oldid nothing changes. AddLastList seeds the table.
	 */
	public void updateLastList(long id, long oldid) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("listid", id);
			String where = "listid=" + oldid;
			mDb.update("lastlist", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * No where clause, so every lastrecipe row is overwritten. AddLastRecipe creates the single
	 * row that getLastRecipe and getLastCat then read.
	 */
	public void updateLastRecipe(long rid, long cid) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("recipeid", rid);
			args.put("catid", cid);

			mDb.update("lastrecipe", args, null, null);
		} finally {
			close();
		}
	}

	/**
	 * Overwrites only catid on every lastrecipe row and leaves recipeid as it was.
	 */
	public void updateLastCat(long cid) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("catid", cid);

			mDb.update("lastrecipe", args, null, null);
		} finally {
			close();
		}
	}

	public void updateListName(long id, String name) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("listname", name);
			String where = "listid=" + id;
			mDb.update("lists", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * Updates an existing recipemode row only; a recipe with no row from AddRecipeMode is not
	 * changed, and getRecipeMode returns 0 for it.
	 */
	public void updateRecipeMode(long id, int icon) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("mode", icon);
			String where = "recipeid=" + id;
			mDb.update("recipemode", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * onlineid is passed as a long into a text column, so SQLite stores it as text; getRecipe and
	 * getRecipes read it back with getLong.
	 */
	public void updateRecipe(long id, long onlineid, int up) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("onlineid", onlineid);
			args.put("uploaded", up);
			String where = "recipeid=" + id;
			mDb.update("recipes", args, where, null);
		} finally {
			close();
		}
	}

	public void updateRecipeRating(long id, float rating) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("rating", rating);
			String where = "recipeid=" + id;
			mDb.update("recipes", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * Both recipeid and stepid must match, so a step id from another recipe updates nothing.
	 */
	public void updateStep(long id, String inst, long rstepid) {
		try {
			open();
			ContentValues args = new ContentValues();
			args.put("inst", inst);
			String where = "recipeid=" + id + " and stepid=" + rstepid;
			mDb.update("rsteps", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * New lists start with mode 1 and a NULL type, which getInt reads back as 0 in getLists and
	 * getList. The return value is the new listid from insert, or -1 if the insert fails.
	 */
	public long AddList(String list) {

		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("listname", list);
			initialValues.put("mode", 1);
			return mDb.insert("lists", null, initialValues);
		} finally {
			close();
		}
	}

	/**
	 * Updates an existing nutinfo row only; when none exists for this ref and type, nothing is
	 * written, so addNut must come first.
	 */
	public void updateNut(long recipeid, int type, int cal, int fat, int pro,
			int carb) {

		try {
			open();
			ContentValues args = new ContentValues();
			args.put("cal", cal);
			args.put("fat", fat);
			args.put("pro", pro);
			args.put("carb", carb);
			String where = "ref=" + recipeid + " and type=" + type;
			mDb.update("nutinfo", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * Inserts without checking for an existing (ref, type) row, so calling it twice creates two
	 * rows and getNutInfo reads only the first.
	 */
	public long addNut(long id, int type, int cal, int fat, int pro, int carb) {

		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("ref", id);
			initialValues.put("type", type);
			initialValues.put("cal", cal);
			initialValues.put("fat", fat);
			initialValues.put("pro", pro);
			initialValues.put("carb", carb);
			return mDb.insert("nutinfo", null, initialValues);
		} finally {
			close();
		}
	}

	public long AddQtyType(String type) {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", type);

			return mDb.insert("qtytype", null, initialValues);
		} finally {
			close();
		}
	}

	public long AddRecipe(String recipe, int cat) {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", recipe);
			initialValues.put("catid", cat);

			return mDb.insert("recipes", null, initialValues);
		} finally {
			close();
		}

	}

	public long AddMeal(String meal) {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", meal);

			return mDb.insert("meals", null, initialValues);
		} finally {
			close();
		}

	}

	/**
	 * Stores the message as unread so that getMessages returns it.
	 */
	public long AddMessage(String name, String message) {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", name);
			initialValues.put("message", message);
			initialValues.put("read", false);
			return mDb.insert("messages", null, initialValues);
		} finally {
			close();
		}

	}

	public long AddRecipeItem(long itemid, long recipeid, double qty,
			long qType) {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("recipeid", recipeid);
			initialValues.put("itemid", itemid);
			initialValues.put("qty", qty);
			initialValues.put("qtytype", qType);

			return mDb.insert("recipeitems", null, initialValues);
		} finally {
			close();
		}

	}

	/**
	 * Steps get an empty name and no disorder value; only the instruction text is used when steps
	 * are read back.
	 */
	public long AddStep(long recipeid, String inst) {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("recipeid", recipeid);
			initialValues.put("inst", inst);
			initialValues.put("name", "");

			return mDb.insert("rsteps", null, initialValues);
		} finally {
			close();
		}
	}

	/**
	 * Seeds lastlist with list id 1. updateLastList can later change the row only when its oldid
	 * matches the stored id.
	 */
	public long AddLastList() {

		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("listid", 1);

			return mDb.insert("lastlist", null, initialValues);
		} finally {
			close();
		}
	}

	/**
	 * Seeds the single lastrecipe row with recipe 1 and category 1. updateLastRecipe and
	 * updateLastCat overwrite every row, so a second call here would create a duplicate row that
	 * they also overwrite.
	 */
	public long AddLastRecipe() {

		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("recipeid", 1);
			initialValues.put("catid", 1);

			return mDb.insert("lastrecipe", null, initialValues);
		} finally {
			close();
		}
	}

	/**
	 * Gives a recipe its mode row, starting at mode 1; updateRecipeMode can only change a row
	 * created here.
	 */
	public long AddRecipeMode(long recipeid) {
		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("recipeid", recipeid);
			initialValues.put("mode", 1);

			return mDb.insert("recipemode", null, initialValues);
		} finally {
			close();
		}
	}

	/**
	 * defaulttab is left NULL; the first getItem for the new item writes 9 into it.
	 */
	public long AddItem(String name, double price, int cat, int isle) {

		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", name);
			initialValues.put("price", price);
			initialValues.put("catid", cat);
			initialValues.put("isle", isle);

			return mDb.insert("items", null, initialValues);
		} finally {
			close();
		}
	}

	public long AddCategory(String cat) {

		try {
			open();
			ContentValues initialValues = new ContentValues();
			initialValues.put("name", cat);

			return mDb.insert("categories", null, initialValues);
		} finally {
			close();
		}
	}

	/**
	 * Returns the quantity type with this id, or null when no row exists.
	 */
	public QtyType getQType(long id) {
		try {
			open();
			QtyType s = null;
			String query = "select * from qtytype where typeid=" + id;

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				s = new QtyType(cursor.getInt(cursor
						.getColumnIndex("typeid")), cursor.getString(cursor
						.getColumnIndex("name")));
			}
			return s;
		} finally {
			close();
		}
	}

	/**
	 * Returns every message whose read column is false, in SQLite's row order.
	 */
	public ArrayList<Message> getMessages() {
		try {
			open();
			ArrayList<Message> results = new ArrayList<Message>();
			String query = "select * from messages where read=false";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Message s = new Message(cursor.getString(cursor
							.getColumnIndex("name")), cursor
							.getString(cursor.getColumnIndex("message")));

					results.add(s);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns null when no item has this id. On a row whose defaulttab is NULL, it writes 9 back
	 * through changeItemDefaultTab, a nested open on the same connection, so later reads find a
	 * stored value.
	 */
	public Item getItem(long id) {
		try {
			open();
			Item s = null;

			String query = "select * from items where itemid=" + id;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				s = new Item(cursor.getInt(cursor.getColumnIndex("itemid")),
						cursor.getInt(cursor.getColumnIndex("catid")),
						cursor.getDouble(cursor.getColumnIndex("price")),
						cursor.getInt(cursor.getColumnIndex("isle")),
						cursor.getString(cursor.getColumnIndex("name")));
				if (cursor.getString(cursor.getColumnIndex("defaulttab")) == null) {
					changeItemDefaultTab(s.ItemID, 9);
					s.defaultTab = 9;
				} else
					s.defaultTab = cursor.getInt(cursor
							.getColumnIndex("defaulttab"));
			}
			return s;
		} finally {
			close();
		}
	}

	/**
	 * Returns 1 when the read throws, for example when the cursor has no tabid column and
	 * getColumnIndex gives -1. Works on a cursor the caller already positioned and does not open
	 * or close anything.
	 */
	public int getTabId(Cursor cursor) {
		int tabid = 1;
		try {
			tabid = cursor.getInt(cursor.getColumnIndex("tabid"));
		} catch (Exception ee) {
		}
		return tabid;
	}

	/**
	 * Returns the meal with this id, or null when no row exists.
	 */
	public Meal getMeal(long id) {
		try {
			open();
			Meal s = null;

			String query = "select * from meals where mealid=" + id;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				s = new Meal(cursor.getInt(cursor
						.getColumnIndex("mealid")), cursor
						.getString(cursor.getColumnIndex("name")));

			}
			return s;
		} finally {
			close();
		}
	}

	/**
	 * Counts the tab's rows whose collected value is 0, that is, the items not yet checked.
	 */
	public int getChecked_Tab(long ListID, int tabID) {
		try {
			open();
			int result = 0;
			String query = "select * from listitems where listid=" + ListID
					+ " and tabid=" + tabID + " and collected=0";
			Cursor cursor = mDb.rawQuery(query, null);
			result = cursor.getCount();
			return result;
		} finally {
			close();
		}
	}

	/**
	 * Counts the unchecked rows across every tab of the list.
	 */
	public int getChecked_List(long ListID) {
		try {
			open();
			int result = 0;
			String query = "select * from listitems where listid=" + ListID
					+ " and collected=0";
			Cursor cursor = mDb.rawQuery(query, null);
			result = cursor.getCount();
			return result;
		} finally {
			close();
		}
	}

	/**
	 * The join pulls each list row with its item row. With order true, collected ASC puts
	 * unchecked rows (0) ahead of checked ones (1), then sorts by name; with order false, it sorts
	 * by name only. The orderTab argument does not affect the query.
	 */
	public List<Item> getListITems(long listID, boolean order,
			int orderTab) {

		try {
			open();
			List<Item> results = new ArrayList<Item>();
			String query = "select * from listitems JOIN items ON listitems.itemid=items.itemid WHERE listid="
					+ listID + " ORDER BY collected ASC, items.name ASC";

			if (!order) {
				query = "select * from listitems JOIN items ON listitems.itemid=items.itemid WHERE listid="
						+ listID + " ORDER BY items.name ASC";
			}

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Each row's item is fetched again through getItem, a nested open, which can
					// also backfill a NULL defaulttab. The list row's values then overwrite
					// quantity, checked state and unit.
					Item q = getItem(cursor.getLong(cursor
							.getColumnIndex("itemid")));
					q.Qty = cursor.getInt(cursor.getColumnIndex("qty"));
					int check = cursor
							.getInt(cursor.getColumnIndex("collected"));
					// Only 0 and 1 are mapped; any other collected value leaves Checked as the
					// Item object already had it.
					switch (check) {
					case 0:
						q.Checked = false;

						break;
					case 1:
						q.Checked = true;

						break;
					}
					q.QType = cursor
							.getLong(cursor.getColumnIndex("qtytype"));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Unlike getItem, a NULL defaulttab becomes 9 only in the returned object and is not written
	 * back to the table.
	 */
	public ArrayList<Item> getItems() {
		try {
			open();
			ArrayList<Item> results = new ArrayList<Item>();
			String query = "select * from items";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Item i = new Item(cursor.getInt(cursor
							.getColumnIndex("itemid")), cursor.getInt(cursor
							.getColumnIndex("catid")), cursor.getDouble(cursor
							.getColumnIndex("price")),
							cursor.getInt(cursor.getColumnIndex("isle")),
							cursor.getString(cursor.getColumnIndex("name")));
					i.defaultTab = cursor.isNull(cursor.getColumnIndex("defaulttab")) ? 9 : cursor.getInt(cursor
							.getColumnIndex("defaulttab"));
					results.add(i);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns only the names, sorted by name; duplicate names appear once per row.
	 */
	public ArrayList<String> getAllItemNames() {
		try {
			open();
			ArrayList<String> results = new ArrayList<String>();
			String query = "select * from items order by name";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					results.add(cursor.getString(cursor
							.getColumnIndex("name")));
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * The where clause has no tab filter, so every row of this item in the list moves to the new
	 * tab.
	 */
	public void changeItemTab(long itemid, long listid, int tabid) {

		try {
			open();

			ContentValues args = new ContentValues();
			args.put("tabid", tabid);
			String where = "listid=" + listid + " AND itemid=" + itemid;
			mDb.update("listitems", args, where, null);
		} finally {
			close();
		}
	}

	public void changeItemDefaultTab(long itemid, int tabid) {

		try {
			open();

			ContentValues args = new ContentValues();
			args.put("defaulttab", tabid);
			String where = "itemid=" + itemid;
			mDb.update("items", args, where, null);
		} finally {
			close();
		}
	}

	/**
	 * Same join and ordering as getListITems, but it reads qty with getDouble and also fills tabID
	 * and defaultTab.
	 */
	public ArrayList<Item> getShoppingListItems(long listID,
			boolean order) {
		try {
			open();
			ArrayList<Item> results = new ArrayList<Item>();
			String query = "select * from listitems JOIN items ON listitems.itemid=items.itemid WHERE listid="
					+ listID + " ORDER BY collected ASC, items.name ASC";

			if (!order) {
				query = "select * from listitems JOIN items ON listitems.itemid=items.itemid WHERE listid="
						+ listID + " ORDER BY items.name ASC";
			}

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Item q = getItem(cursor.getLong(cursor
							.getColumnIndex("itemid")));
					q.Qty = cursor.getDouble(cursor.getColumnIndex("qty"));

					int check = cursor
							.getInt(cursor.getColumnIndex("collected"));

					// A NULL tabid is repaired in the table: the row gets tab 9 through
					// changeItemTab, and so do any other rows of this item in this list.
					if (cursor.getString(cursor.getColumnIndex("tabid")) == null) {
						changeItemTab(q.ItemID, listID, 9);
						q.tabID = 9;
					} else
						q.tabID = cursor.getInt(cursor
								.getColumnIndex("tabid"));
					// getItem has already backfilled a NULL defaulttab in the table, but this
					// cursor was read before that write, so it can still see NULL; this branch
					// covers that case.
					if (cursor.getString(cursor.getColumnIndex("defaulttab")) == null) {
						changeItemDefaultTab(q.ItemID, 9);
						q.defaultTab = 9;
					} else
						q.defaultTab = cursor.getInt(cursor
								.getColumnIndex("defaulttab"));
					switch (check) {
					case 0:
						q.Checked = false;

						break;
					case 1:
						q.Checked = true;

						break;
					}
					q.QType = cursor
							.getLong(cursor.getColumnIndex("qtytype"));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Filters on the item's defaulttab from the items table, not on the row's tabid, so an item
	 * shows under its default tab whichever tab its list row is in. Rows with a NULL defaulttab
	 * never match.
	 */
	public ArrayList<Item> getShoppingListItemsByTab(long listID,
			boolean order, int TAB) {
		try {
			open();
			ArrayList<Item> results = new ArrayList<Item>();

			String tab = "defaulttab=" + TAB + " ";

			String query = "select * from listitems JOIN items ON listitems.itemid=items.itemid WHERE listid="
					+ listID + " AND " + tab
					+ "ORDER BY collected ASC, items.name ASC";

			if (!order) {
				query = "select * from listitems JOIN items ON listitems.itemid=items.itemid WHERE listid="
						+ listID + " AND " + tab + "ORDER BY items.name ASC";
			}

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Item q = getItem(cursor.getLong(cursor
							.getColumnIndex("itemid")));
					q.Qty = cursor.getInt(cursor.getColumnIndex("qty"));
					q.tabID = cursor.getInt(cursor
							.getColumnIndex("tabid"));
					int check = cursor
							.getInt(cursor.getColumnIndex("collected"));
					if (cursor.getString(cursor.getColumnIndex("defaulttab")) == null) {
						changeItemDefaultTab(q.ItemID, 9);
						q.defaultTab = 9;
					} else
						q.defaultTab = cursor.getInt(cursor
								.getColumnIndex("defaulttab"));
					switch (check) {
					case 0:
						q.Checked = false;

						break;
					case 1:
						q.Checked = true;

						break;
					}
					q.QType = cursor
							.getLong(cursor.getColumnIndex("qtytype"));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns the recipe's ingredients, each built by getItem and then given the recipe row's
	 * quantity and unit.
	 */
	public ArrayList<Item> getRecipeItems(long recipeid) {
		try {
			open();
			ArrayList<Item> results = new ArrayList<Item>();
			String query = "select * from recipeitems where recipeid=" + recipeid;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Item q = getItem(cursor.getLong(cursor
							.getColumnIndex("itemid")));
					q.Qty = cursor.getDouble(cursor.getColumnIndex("qty"));
					q.QType = cursor.getLong(cursor
							.getColumnIndex("qtytype"));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * The same mapping as getRecipeItems, over every recipe, with recipeid set so callers can
	 * group the results.
	 */
	public ArrayList<Item> getRecipeAllItems() {
		try {
			open();
			ArrayList<Item> results = new ArrayList<Item>();
			String query = "select * from recipeitems";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Item q = getItem(cursor.getLong(cursor
							.getColumnIndex("itemid")));

					q.Qty = cursor.getDouble(cursor.getColumnIndex("qty"));
					q.recipeid = cursor.getLong(cursor
							.getColumnIndex("recipeid"));
					q.QType = cursor.getLong(cursor
							.getColumnIndex("qtytype"));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	public ArrayList<Category> getCategories() {
		try {
			open();
			ArrayList<Category> results = new ArrayList<Category>();

			String query = "select * from categories";

			Cursor cursor = mDb.rawQuery(query, null);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {

					Category i = new Category(cursor.getInt(cursor
							.getColumnIndex("catid")), cursor.getString(cursor
							.getColumnIndex("name")));
					results.add(i);
				} while (cursor.moveToNext());
			}

			return results;
		} finally {
			close();
		}
	}

	/**
	 * Filters in Java rather than SQL: with status 0 it keeps unchecked rows, with 1 checked rows,
	 * and any other status returns an empty list. QType is not filled.
	 */
	public ArrayList<Item> getItemsByStatus(long listID, int status) {
		try {
			open();
			ArrayList<Item> results = new ArrayList<Item>();
			String query = "select * from listitems where listid=" + listID;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Item q = getItem(cursor.getLong(cursor
							.getColumnIndex("itemid")));
					q.Qty = cursor.getInt(cursor.getColumnIndex("qty"));
					int check = cursor
							.getInt(cursor.getColumnIndex("collected"));
					switch (check) {
					case 0:
						q.Checked = false;
						if (status == check)
							results.add(q);
						break;
					case 1:
						q.Checked = true;
						if (status == check)
							results.add(q);
						break;
					}
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	public ArrayList<ShoppingList> getLists() {
		try {

			open();
			ArrayList<ShoppingList> results = new ArrayList<ShoppingList>();
			String query = "select * from lists";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Each row is built in its own try, so a row that fails to map is dropped and
					// the loop moves on to the next one.
					try {
						ShoppingList i = new ShoppingList(
								cursor.getInt(cursor
										.getColumnIndex("listid")),
								cursor.getString(cursor
										.getColumnIndex("listname")),
								cursor.getInt(cursor
										.getColumnIndex("mode")),
								cursor.getInt(cursor
										.getColumnIndex("type")));
						results.add(i);
					} catch (Exception ee) {

					}
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns null when no list has this id; only the first matching row is mapped.
	 */
	public ShoppingList getList(long listid) {

		try {

			open();
			ShoppingList l = null;
			String query = "select * from lists where listid='" + listid + "'";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				l = new ShoppingList(cursor.getInt(cursor
						.getColumnIndex("listid")),

				cursor.getString(cursor.getColumnIndex("listname")),

				cursor.getInt(cursor.getColumnIndex("mode")),

				cursor.getInt(cursor.getColumnIndex("type")));

			}
			return l;
		} finally {
			close();
		}
	}

	/**
	 * Returns an empty string, not null, when the list does not exist.
	 */
	public String getListName(long listID) {
		try {
			open();
			String query = "select * from lists where listid='" + listID + "'";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String d = cursor.getString(cursor
						.getColumnIndex("listname"));
				return d;
			} else
				return "";
		} finally {
			close();
		}
	}

	public ArrayList<QtyType> getQTypes() {
		try {
			open();
			ArrayList<QtyType> results = new ArrayList<QtyType>();
			String query = "select * from qtytype";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					QtyType q = new QtyType(
							cursor.getInt(cursor.getColumnIndex("typeid")),
							cursor.getString(cursor.getColumnIndex("name")));
					results.add(q);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns the number of recipe rows, taken from the cursor's count after a full select.
	 */
	public int getTotalRec() {
		try {
			open();
			String query = "select * from recipes";
			Cursor cursor = mDb.rawQuery(query, null);
			int cnt = cursor.getCount();
			return cnt;
		} finally {
			close();
		}
	}

	/**
	 * Returns 0 when the recipe has no recipemode row, which differs from the 1 that AddRecipeMode
	 * stores.
	 */
	public int getRecipeMode(long recipeid) {
		try {
			open();
			String query = "select * from recipemode where recipeid=" + recipeid;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				return cursor
						.getInt(cursor.getColumnIndex("mode"));
			} else
				return 0;
		} finally {
			close();
		}
	}

	/**
	 * catid is spliced into the SQL as text; a null Long gives "catid =null", which matches no row
	 * in SQL, so the list comes back empty.
	 */
	public ArrayList<Recipe> getRecipes(Long catid) {
		try {
			open();
			ArrayList<Recipe> results = new ArrayList<Recipe>();
			String query = "select * from recipes where catid =" + catid;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Recipe r = new Recipe(cursor.getInt(cursor
							.getColumnIndex("recipeid")), cursor
							.getString(cursor.getColumnIndex("name")),
							cursor.getInt(cursor.getColumnIndex("catid")),
							cursor.getDouble(cursor.getColumnIndex("rating")),
							cursor.getInt(cursor
									.getColumnIndex("uploaded")),
							cursor.getLong(cursor
									.getColumnIndex("onlineid")));

					results.add(r);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * No ORDER BY is used, so steps come back in whatever order SQLite returns; the disorder
	 * column is not consulted.
	 */
	public ArrayList<RecipeStep> getRecipeSteps(long recipeid) {
		try {
			open();
			ArrayList<RecipeStep> results = new ArrayList<RecipeStep>();
			String query = "select * from rsteps where recipeid=" + recipeid;
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					RecipeStep s = new RecipeStep(cursor.getInt(cursor
							.getColumnIndex("stepid")), cursor
							.getString(cursor.getColumnIndex("inst")));
					results.add(s);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns the listid of the first lastlist row, or 0 when AddLastList has never run.
	 */
	public long getLastList() {
		try {
			open();
			long id = 0;
			String query = "select * from lastlist";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getLong(cursor.getColumnIndex("listid"));
			}

			return id;
		} finally {
			close();
		}
	}

	/**
	 * Returns recipeid from the first lastrecipe row, or 0 when the table is empty.
	 */
	public long getLastRecipe() {
		try {
			open();
			long id = 0;
			String query = "select * from lastrecipe";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getLong(cursor
						.getColumnIndex("recipeid"));
			}

			return id;
		} finally {
			close();
		}
	}

	/**
	 * Reads the same row as getLastRecipe but returns its catid, or 0 when the table is empty.
	 */
	public long getLastCat() {
		try {
			open();
			long catid = 0;
			String query = "select * from lastrecipe";
			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				catid = cursor.getLong(cursor.getColumnIndex("catid"));
			}

			return catid;
		} finally {
			close();
		}
	}

	/**
	 * Tabs come back in ascending sortorder, the value AddTab stores. ID is set from the same
	 * tabid column already passed to the constructor.
	 */
	public ArrayList<nog.Shopping.List.Tab> getListTabs(long listid) {
		try {
			open();
			ArrayList<nog.Shopping.List.Tab> results = new ArrayList<nog.Shopping.List.Tab>();
			String query = "select * from listtab where listid=" + listid
					+ " ORDER BY sortorder ASC";

			Cursor cursor = mDb.rawQuery(query, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					nog.Shopping.List.Tab t = new nog.Shopping.List.Tab(cursor.getString(cursor
							.getColumnIndex("name")), listid,
							cursor.getInt(cursor.getColumnIndex("tabid")));
					t.ID = cursor.getInt(cursor.getColumnIndex("tabid"));
					t.order = cursor.getInt(cursor.getColumnIndex("sortorder"));
					results.add(t);
				} while (cursor.moveToNext());
			}
			return results;
		} finally {
			close();
		}
	}

	/**
	 * Returns the new tabid from insert, or -1 if the insert fails. The order value becomes
	 * sortorder, which getListTabs sorts by.
	 */
	public long AddTab(long listid, String name, int order) {

		try {
			open();

			ContentValues initialValues = new ContentValues();
			initialValues.put("listid", listid);
			initialValues.put("name", name);
			initialValues.put("sortorder", order);

			return mDb.insert("listtab", null, initialValues);
		} finally {
			close();
		}
	}

}
