/*
 * Holds the app version, the database version and name, and the table and column names shared by
 * the database code. Extending BaseColumns adds the standard _ID and _COUNT column names.
 */
package nog.myFood;

import android.provider.BaseColumns;

public interface Globals extends BaseColumns {

	public static final double version=1.64;
	public static final Integer DBVER = 1064;
	
	public static final String DBNAME = "myFoodDBmain";
	
	public final static String TBLSHOPPINGLISTS = "table_lists";
	public final static String LISTID = "_listid";
	public final static String LISTNAME = "name";
	
	public final static String TBLITEMS = "table_items";
	public final static String ITEMID = "_itemid";
	public final static String ITEM_CATEGORYID = "cat_id";
	public final static String ITEM_PRICE = "price";
	/**
	 * The same string as LISTNAME; each belongs to a different table.
	 */
	public final static String ITEM_NAME="name";
	
	public final static String TBLLISTITEMS = "table_listitems";
	public final static String QUANTITY = "qty";
	public final static String CHECKED = "checked";
	
	public final static String CATEGORY = "category_name";
	
}
