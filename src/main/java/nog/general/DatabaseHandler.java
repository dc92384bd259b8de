/*
 * Stores the app's items, categories, shopping lists, list entries and recipe entries in one
 * SQLite database, and turns rows into Item, Category and ShoppingList objects. Each public method
 * gets the database from the helper, runs one query or change, and many close it again before
 * returning. Items keep their category both as a numeric catid and as a catname text copy.
 * Category renames and deletes therefore rewrite catname on matching items, and reading an item
 * with no catname fills it in from the cats table. List and recipe entries are joined to items,
 * and getItemFromCursor is the shared step that builds an Item from any row holding the items
 * columns.
 */
package nog.general;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nog.Shopping.ShoppingList;
import nog.myFood.Category;
import nog.myFood.Item;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper. When it is higher than the version stored in an existing
     * database file, the helper calls onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "DB_myFood";

    // Table Names
    private static final String TABLE_ITEMS = "items";
    private static final String TABLE_LISTS = "lists";
    private static final String TABLE_CATS="cats";
    private static final String TABLE_LISTITEMS = "listitems";
    private static final String TABLE_RECIPEITEMS = "recipeitems";
    // Common column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CREATED="created";

    private String TAG="myFood_DB";

    /**
     * Timestamp columns declared datetime hold the text from getDate, and catname holds a category
     * name copied from cats, not a key.
     */
    String TBL_ITEMS = "create table if not exists items(id integer primary key autoincrement, " +
            "name text, " +
            "catid integer, " +
            "rating double, " +
            "notes text, " +
            "onlineid text, " +
            "count integer, " +
            "lastused datetime, " +
            "price double," +
            "fave boolean, " +
            "barcode text, " +
            "sync boolean, " +
            "catname text, " +
            "created datetime); ";

    /**
     * Links one item to one list. collected holds 1 or 0, and getToCollect and uncheckAll count on
     * 0 meaning not yet collected.
     */
    String TBL_LISTITEMS = "create table if not exists listitems(id integer primary key autoincrement, " +
            "listid integer, " +
            "itemid integer, " +
            "qty integer, " +
            "collected integer, " +
            "qtytype integer, " +
            "sortorder integer, " +
            "created datetime); ";

        /**
         * Its key column is recipeitemid rather than id, so in a join with items the only id
         * column is items.id, and column 0 is the recipe entry key read by getRecipeItems.
         */
        String TBL_RECIPEITEMS = "create table if not exists recipeitems(recipeitemid integer primary key autoincrement, " +
            "recipeid integer, " +
            "itemid integer, " +
            "qty integer, " +
            "qtytype integer, " +
            "sortorder integer, " +
            "created datetime); ";


    /**
     * getListFromCursor reads id, name, mode and type by position 0 to 3, so these columns must
     * keep this order.
     */
    String TBL_LISTS = "create table if not exists lists(id integer primary key autoincrement, " +
        "name text, " +
        "mode integer, " +
        "type integer, " +
        "sortorder integer, " +
        "sync boolean, " +
        "created datetime);";

    /**
     * getCategory inserts rows here with colour and sortorder 0, and the name column is what items
     * copy into catname.
     */
    String TBL_CAT ="create table if not exists cats(id integer primary key autoincrement, " +
            "name text, " +
            "colour text, " +
            "sortorder integer,"+
            "created datetime); ";

    /**
     * The database file is opened on the first getReadableDatabase or getWritableDatabase call,
     * and that is when onCreate or onUpgrade runs.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Every statement uses create table if not exists, so onUpgrade can rerun this method to add
     * only the tables an older database lacks, keeping the rows of the ones it has.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        Log.i(TAG,"Creating Database Tables");

        db.execSQL(TBL_ITEMS);
        db.execSQL(TBL_LISTITEMS);
        db.execSQL(TBL_LISTS);
        db.execSQL(TBL_CAT);
        db.execSQL(TBL_RECIPEITEMS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(TAG,"Upgrading Database Tables");

        // Existing tables and their data stay as they are. Column lists changed in the strings
        // above do not reach tables that already exist.
        onCreate(db);

        // Column may already exist
        try{
            // Databases whose items table predates catname gain the column here. On a freshly
            // created items table the column already exists, SQLite throws, and the empty catch
            // absorbs it.
            db.execSQL("ALTER TABLE items ADD COLUMN catname text");
        }
        catch(Exception e){

        }

    }
    /**
     * Stored timestamps are text in day-first order, so getAllLists orders by their year, month,
     * day and time parts rather than by the text itself.
     */
    public String getDate(){
        // The result has the pattern dd/MM/yyyy HH:mm:ss on a 24 hour clock, 19 characters for
        // four-digit years, which the substr positions in getAllLists depend on.
        Calendar currentDate = Calendar.getInstance(); //Get the current date
        SimpleDateFormat formatter= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return formatter.format(currentDate.getTime());
    }
    /**
     * Works as get-or-create. It returns the first cats row whose name equals the argument, or
     * inserts a row with that name, colour 0 and sortorder 0 and returns a Category holding the
     * new row id.
     */
    public Category getCategory(String name){

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(TABLE_CATS, null, "name=?",
                new String[]{String.valueOf(name)}, null, null, null, null);
        Category cat;
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            // The id is read as text and parsed, which works because SQLite turns the integer key
            // into its decimal text.
            cat=new Category( Long.parseLong(cursor.getString(cursor.getColumnIndex("id"))), cursor.getString(cursor.getColumnIndex("name")));
            cat.setOrder(cursor.getInt(cursor.getColumnIndex("sortorder")));
        }
        else {
            //Add new cat
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, name);
            values.put(KEY_CREATED, getDate());
            values.put("colour", 0);
            values.put("sortorder", 0);

            // SQLiteDatabase.insert returns -1 when the insert fails, and that value then becomes
            // the Category id.
            long newCatID=db.insert(TABLE_CATS, null, values);
            cat = new Category(newCatID,name);
        }

        cursor.close();
        db.close();

        return cat;
    }
    /**
     * Its only caller is getItemFromCursor, which passes its own open database, so this method
     * closes the cursor but leaves the database open. When no cats row has the id, it returns the
     * name Other, the same name that deleteCategory keeps and assigns.
     */
    private String getCat(SQLiteDatabase db, Long id){

        Cursor cursor = db.query(TABLE_CATS, null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        Category cat;
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            cat=new Category( Long.parseLong(cursor.getString(cursor.getColumnIndex("id"))), cursor.getString(cursor.getColumnIndex("name")));
            cat.setOrder(cursor.getInt(cursor.getColumnIndex("sortorder")));
        }
        else {
            cat = new Category(9,"Other");
        }
        cursor.close();

        return cat.getName();
    }
    /**
     * Renames and recolours the cats row by id, then rewrites catname on items still carrying
     * oldName; because items store the category as text, they would otherwise keep the old name.
     * Any exception is logged and reported as false.
     */
    public boolean updateCategory(Category cat, String oldName){

        boolean updated;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, cat.getName());
            values.put("colour", cat.getColour());
            values.put("sortorder", cat.getOrder());

            // return success/failed
            updated = db.update(TABLE_CATS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(cat.getID())}) > 0;
            // Items are touched only when the cats row was found. If no row had the id, items keep
            // oldName.
            if (updated){
                //Update all items

                ContentValues catUpdate = new ContentValues();
                catUpdate.put("catname",cat.getName());
                db.update(TABLE_ITEMS, catUpdate, "catname = ?", new String[]{String.valueOf(oldName)});
            }
            db.close();
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
            Log.e(TAG,e.getStackTrace().toString());
            updated=false;
        }

        return updated;
    }
    /**
     * Updates the cats row the same way as the two-argument form, but items keep their catname, so
     * calling it with a new name leaves items showing the old one.
     */
    public boolean updateCategory(Category cat ){

        boolean updated;

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, cat.getName());
            values.put("colour", cat.getColour());
            values.put("sortorder", cat.getOrder());

            // return success/failed
            updated = db.update(TABLE_CATS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(cat.getID())}) > 0;
           
            db.close();
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
            Log.e(TAG,e.getStackTrace().toString());
            updated=false;
        }

        return updated;
    }

    /**
     * Returns the number of cats rows removed: 0 when the category is named Other or has no row.
     */
    public int deleteCategory(Category cat){

        int deleted=0;

        // "Other" is never deleted. getCat falls back to a category named "Other", and items of
        // a deleted category are moved to "Other", so that name must stay available.
        if (!cat.getName().equals("Other")) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The id comes from a long, so concatenation gives a plain number clause such as id=5.
            String where = "id=" + cat.getID();
            deleted = db.delete(TABLE_CATS, where, null);
            //Update all items using this cat to be other
            ContentValues catUpdate = new ContentValues();
            catUpdate.put("catname","Other");
            // Items are matched by catname text, not by catid, and their catid is left as it was.
            db.update(TABLE_ITEMS, catUpdate, "catname = ?", new String[]{String.valueOf(cat.getName())});

            db.close();
        }

        return deleted;
    }

    /**
     * Returns every cats row in whatever order SQLite yields without ORDER BY. colour is not read
     * from the row, only id, name and sortorder.
     */
    public ArrayList<Category> getCategories() {
         String countQuery = "SELECT  * FROM " + TABLE_CATS;
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Category> categories = new ArrayList<>();

        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            do {

                Category cat = new Category(Long.parseLong(cursor.getString(cursor.getColumnIndex("id"))), cursor.getString(cursor.getColumnIndex("name")));

                cat.setOrder(cursor.getInt(cursor.getColumnIndex("sortorder")));

                categories.add(cat);

            } while (cursor.moveToNext());
        }

        cursor.close();

        // A failure while closing is swallowed, so the categories read so far are still returned.
        try {
            db.close();
        }catch(Exception e){
            ///do nothing
        }

        return categories;
    }
    /**
     * Stores one recipe line: qty comes from the item's Qty and qtytype holds the quantity name
     * text. No id is returned, so the new recipeitemid is known only by reading back through
     * getRecipeItems.
     */
    public void addRecipeItem(long recipeid, Item item, int order ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("recipeid", recipeid);
        values.put("itemid", item.ItemID);
        values.put("qty", item.Qty);
        values.put("qtytype", item.getQtyName());
        values.put("sortorder", order);
        values.put("created", getDate());
        db.insert(TABLE_RECIPEITEMS, null, values);
        db.close();

    }
    /**
     * Deletes by the recipe entry key that getRecipeItems sets, so the item must come from that
     * method. Returns the number of rows removed.
     */
    public int removeRecipeItem(Item item){

        SQLiteDatabase db = this.getWritableDatabase();
        String where="recipeitemid=" +item.getRecipeItemID();

        int result;
        result=db.delete(TABLE_RECIPEITEMS, where, null);
        db.close();
        return result;

    }
    /**
     * Joins each recipe entry to its item and sorts by item name. The inner join drops entries
     * whose item row no longer exists.
     */
    public ArrayList<Item> getRecipeItems(long recipeid){

        ArrayList<Item> itemList = new ArrayList<>();

        String selectQuery="select * from " + TABLE_RECIPEITEMS + " INNER JOIN " + TABLE_ITEMS + " ON " + TABLE_RECIPEITEMS + ".itemid="+ TABLE_ITEMS + ".id" + " WHERE recipeid="+recipeid + " ORDER BY items.name ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {

                // Builds the item from the items columns; the next lines then overwrite quantity
                // and unit with the recipe entry's own values.
                Item item=getItemFromCursor(db, cursor);
                item.Qty=cursor.getDouble(cursor.getColumnIndex("qty"));
                item.setQtyName(cursor.getString(cursor.getColumnIndex("qtytype")));
                // Column 0 is recipeitemid because select * lists the recipeitems columns before
                // the items columns.
                item.setRecipeItemID(cursor.getLong(0));

                itemList.add(item);

            } while (cursor.moveToNext());
        }
        db.close();

        return itemList;


    }
    //Update list item
    public int updateListItem(Item item){

        // updating row

        SQLiteDatabase db = this.getWritableDatabase();

        // collected gets the item's checked flag, which SQLite stores as 1 or 0. The row is found
        // by ListItemID, so the item must come from getListItems.
        ContentValues values = new ContentValues();
        values.put("collected", item.Checked());
        values.put("qty", item.Qty());
        values.put("qtytype", item.getQtyName());

        return db.update(TABLE_LISTITEMS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(item.ListItemID())});
    }
    /**
     * Counts entries of the list still at collected=0 by fetching them and reading the cursor's
     * row count.
     */
    public int getToCollect(long listid){
        String countQuery = "SELECT  * FROM " + TABLE_LISTITEMS + " where listid="+listid + " and collected=0";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;

    }
    /**
     * Counts every entry of the list, collected or not. For example, 5 entries here with
     * getToCollect giving 2 means 3 are collected.
     */
    public int getItemCount(long listid){
        String countQuery = "SELECT  * FROM " + TABLE_LISTITEMS + " where listid="+listid;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;

    }

    /**
     * Gives the same count as getToCollect, but only for entries whose item has the given catid.
     * The ORDER BY does not change the count.
     */
    public int getToCollectByCat(long listid, int cat){
        String selectQuery="select * from " + TABLE_LISTITEMS + " INNER JOIN " + TABLE_ITEMS + " ON " + TABLE_LISTITEMS + ".itemid="+ TABLE_ITEMS + ".id" + " WHERE listid="+listid + " AND items." + "catid=" + cat + " AND listitems.collected=0"  + " ORDER BY listitems.collected ASC, items.name ASC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;

    }
    /**
     * Inserts an entry from raw ids and values, always starting uncollected. Unlike the Item form,
     * it leaves the item's last-used data alone.
     */
    public void addListItem(long itemid, long listid, double qty, String qType, double price, int order ){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("listid", listid);
        values.put("itemid", itemid);
        values.put("qty", qty);
        values.put("qtytype", qType);
        values.put("collected", 0);
        values.put("sortorder", order);
        values.put("created", getDate());
        db.insert(TABLE_LISTITEMS, null, values);
        db.close();

    }
    /**
     * Adds the item with quantity 1 and uncollected, then marks the item as used and saves it.
     * Returns the new entry id, or -1 if the insert failed.
     */
    public Long addListItem(long listid, Item item, int order ){

         SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("listid", listid);
        values.put("itemid", item.ItemID());
        values.put("qty", 1);
        values.put("qtytype", item.getQtyName());
        values.put("collected", 0);
        values.put("sortorder", order);
        values.put("created", getDate());

        Long id = db.insert(TABLE_LISTITEMS, null, values);
        // Closed before updateItem, which gets the database again for its own write.
        db.close();

        item.setLastUsed();
        updateItem(item);

        return id;
    }
    public int removeListItem(Item item){

        SQLiteDatabase db = this.getWritableDatabase();
        String where="id=" +item.ListItemID();

        int result;
        result=db.delete(TABLE_LISTITEMS, where, null);
        db.close();

        return result;

    }
    /**
     * Marks every entry of the list collected in one update and returns how many rows changed.
     */
    public int checkAll(ShoppingList list){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("collected", 1);
        int result=db.update(TABLE_LISTITEMS, values, "listid = ?",
                new String[]{String.valueOf(list.ListID)});
        db.close();

        return result;
    }
    /**
     * Loads the list's entries for one category and saves each with Checked true; each save finds
     * its row by the entry id that getListItems set.
     */
    public void checkAll(ShoppingList list, Long catid){

        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<Item> items = getListItems(list.ListID,catid);

        for (Item i : items){
            i.Checked=true;
            updateListItem(i);
        }

        db.close();

    }
    /**
     * Sets every entry of the list back to collected=0 in one update and returns the number of
     * rows changed.
     */
    public int uncheckAll(ShoppingList list){


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("collected", 0);
        int result = db.update(TABLE_LISTITEMS, values, "listid = ?",
                new String[]{String.valueOf(list.ListID)});

        return result;

     }
    /**
     * Per-category form of uncheckAll: saves each entry of that category with Checked false.
     */
    public void uncheckAll(ShoppingList list,Long catid){


        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<Item> items = getListItems(list.ListID,catid);

        for (Item i : items){
            i.Checked=false;
            updateListItem(i);
        }

    }
    /**
     * Removes the list's entries whose item has the given catid, one delete per entry, by entry
     * id.
     */
    public void deleteAll(ShoppingList list,Long catid){


        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<Item> items = getListItems(list.ListID,catid);

        for (Item i : items){
            removeListItem(i);
        }

    }
    public int deleteAll(ShoppingList list){
        //Deletes all list items but the list.

        SQLiteDatabase db = this.getWritableDatabase();
        // Clears all of the list's entries in one statement and returns how many were removed.
        String where="listid=" +list.ListID;

        int result;
        result=db.delete(TABLE_LISTITEMS, where, null);

        return result;

    }
    //Get items from list
    public ArrayList<Item> getListItems(long listid){

        // The sort puts uncollected entries (collected 0) ahead of collected ones, each group by
        // item name, so an uncollected Milk comes before a collected Apples.
        ArrayList<Item> itemList = new ArrayList<>();

        String selectQuery="select * from " + TABLE_LISTITEMS + " INNER JOIN " + TABLE_ITEMS + " ON " + TABLE_LISTITEMS + ".itemid="+ TABLE_ITEMS + ".id" + " WHERE listid="+listid + " ORDER BY collected ASC, items.name ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {

                // Quantity, unit and checked state come from the list entry, replacing what
                // getItemFromCursor set from the item row.
                Item item=getItemFromCursor(db, cursor);
                item.Qty=cursor.getDouble(cursor.getColumnIndex("qty"));
                item.setQtyName(cursor.getString(cursor.getColumnIndex("qtytype")));
                item.Checked=cursor.getInt(cursor.getColumnIndex("collected"))>0;
                // Column 0 is listitems.id, the entry key used by updateListItem and
                // removeListItem, because select * lists the listitems columns first.
                item.setListItemID(cursor.getLong(0));

                itemList.add(item);

            } while (cursor.moveToNext());
        }

        return itemList;
    }
    /**
     * Works like the single-list form, but keeps only items whose numeric catid equals cat;
     * catname plays no part.
     */
    public ArrayList<Item> getListItems(long listid, Long cat){

        ArrayList<Item> itemList = new ArrayList<>();

        String selectQuery="select * from " + TABLE_LISTITEMS + " INNER JOIN " + TABLE_ITEMS + " ON " + TABLE_LISTITEMS + ".itemid="+ TABLE_ITEMS + ".id" + " WHERE listid="+listid + " AND items." + "catid=" + cat + " ORDER BY collected ASC, items.name ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {

                Item item=getItemFromCursor(db, cursor);
                item.Qty=cursor.getDouble(cursor.getColumnIndex("qty"));
                item.setQtyName(cursor.getString(cursor.getColumnIndex("qtytype")));
                item.Checked=cursor.getInt(cursor.getColumnIndex("collected"))>0;

                item.setListItemID(cursor.getLong(0));

                itemList.add(item);

            } while (cursor.moveToNext());
        }

        return itemList;
    }
    /**
     * Returns the entries of all lists in one sequence, sorted like getListItems. ListItemID is
     * not set here.
     */
    public ArrayList<Item> getAllListItems(){

        ArrayList<Item> itemList = new ArrayList<>();

        String selectQuery="select * from " + TABLE_LISTITEMS + " INNER JOIN " + TABLE_ITEMS + " ON " + TABLE_LISTITEMS + ".itemid="+ TABLE_ITEMS + ".id ORDER BY collected ASC, items.name ASC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {

                Item item=getItemFromCursor(db, cursor);
                item.Qty=cursor.getDouble(cursor.getColumnIndex("qty"));
                item.setQtyName(cursor.getString(cursor.getColumnIndex("qtytype")));
                item.Checked=cursor.getInt(cursor.getColumnIndex("collected"))>0;

                itemList.add(item);

            } while (cursor.moveToNext());
        }
        db.close();

        return itemList;
    }
    /**
     * Reads by column position: id as text parsed to a long, then name, mode and type, matching
     * the lists table order. The cursor must already sit on a row.
     */
    public ShoppingList getListFromCursor(Cursor cursor){

        return new ShoppingList(Long.parseLong(cursor.getString(0)), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));

    }
    //Shopping List Operations
    public long addList(String name){

        // A new list starts with mode and type 0 and the current timestamp. Returns the new id, or
        // -1 on failure.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_CREATED, getDate());
        values.put("mode", 0);
        values.put("type", 0);

        long newlistid=db.insert(TABLE_LISTS, null, values);
        db.close();

        return newlistid;

    }
    /**
     * Copies name, mode and type from the object. The object's ListID is not used; the database
     * assigns a new id, which is returned.
     */
    public long addList(ShoppingList list){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, list.Name);
        values.put(KEY_CREATED, getDate());
        values.put("mode", list.Mode);
        values.put("type", list.Type);

        long listid=db.insert(TABLE_LISTS, null, values);
        db.close();

        return listid;

    }
    /**
     * Finds the lists row by id and moves onto it before converting it.
     */
    public ShoppingList getList(long id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_LISTS, null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

         return getListFromCursor(cursor);
    }
    public List<ShoppingList> getAllLists() {

        List<ShoppingList> itemList = new ArrayList<>();

        // In dd/MM/yyyy HH:mm:ss, characters 7 to 10 are the year, 4 and 5 the month, 1 and 2 the
        // day, and 12 onward the time. The key is shaped yyyyMMddHH:mm:ss, whose text order
        // matches time order, so DESC puts the newest list first.
        String selectQuery = "SELECT  * FROM " + TABLE_LISTS +  " ORDER BY substr(created,7,4)||substr(created,4,2)||substr(created,1,2)||substr(created,12) DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {

                ShoppingList list=getListFromCursor(cursor);

                itemList.add(list);

            } while (cursor.moveToNext());
        }

        return itemList;
    }
    /**
     * Writes name, mode and type for the row with ListID and returns the number of rows changed.
     * created keeps its first value.
     */
    public int updateList(ShoppingList list) {

        // updating row

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, list.Name);
        values.put("mode", list.Mode);
        values.put("type", list.Type);

        return db.update(TABLE_LISTS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(list.ListID)});

    }
    /**
     * Deletes only the lists row. Its listitems rows keep their listid; deleteAll on the list is
     * the call that clears them.
     */
    public int removeList(ShoppingList list){

        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_LISTS, KEY_ID + " = ?",
                new String[]{String.valueOf(list.ListID)});

    }
    //Item operations
    public long addItem(Item item ){

        // Names act as a key here: when an item with the same name exists, its id is returned and
        // nothing is inserted, so the other values in the argument are not saved.
        Item check =getItem(item.Name);
        long insert;

        if (check==null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, item.Name);
            // catname is not written, so the first read through getItemFromCursor fills it from
            // cats.
            values.put("catid", item.CatID());
            values.put("rating", item.getRating());
            values.put("notes",item.getNotes());
            values.put("onlineid",item.getOnlineid());
            values.put("count",item.getTimesUsed());
            values.put("lastused",item.getLastUsed());
            values.put("price",item.Price());
            values.put("fave",item.isFave());
            values.put("barcode",item.getBarcode());
            values.put("sync",item.isSynced());

            Calendar currentDate = Calendar.getInstance(); //Get the current date

            // Same pattern as getDate.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            String dateNow = formatter.format(currentDate.getTime());

            values.put(KEY_CREATED, dateNow);

            insert = db.insert(TABLE_ITEMS, null, values);

            db.close();
        }
        else{
            insert=check.ItemID;
        }

        return insert;

    }
    /**
     * Builds an Item from the items columns of the cursor's current row. Columns are found by
     * name, so the list and recipe readers can pass their joined rows too.
     */
    private Item getItemFromCursor(SQLiteDatabase db, Cursor cursor) {

        Item item=new Item(Long.parseLong(cursor.getString(cursor.getColumnIndex("id"))),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("catid")),
                cursor.getDouble(cursor.getColumnIndex("rating")),
                cursor.getString(cursor.getColumnIndex("notes")),
                cursor.getString(cursor.getColumnIndex("onlineid")),
                cursor.getInt(cursor.getColumnIndex("count")),
                cursor.getString(cursor.getColumnIndex("lastused")),
                cursor.getDouble(cursor.getColumnIndex("price")),
                cursor.getInt(cursor.getColumnIndex("fave")) > 0,
                cursor.getString(cursor.getColumnIndex("barcode")),
                cursor.getInt(cursor.getColumnIndex("sync"))>0);

        item.setCategory(cursor.getString(cursor.getColumnIndex("catname")));


        // A zero quantity becomes 1; the list and recipe readers then replace it with the entry's
        // own qty.
        if (item.Qty==0)
            item.Qty=1;

        // Fill in the category name from the cats table and store it on the item
        if (item.getCategory()==null) {
            // The cats lookup uses catid plus one, so an item with catid 0 takes the name of cats
            // row 1. The name is then written back to the items row, so later reads skip the
            // lookup.
            String catName=getCat(db,item.CatID+1L);
            item.setCategory(catName);
            ContentValues values = new ContentValues();
            values.put("catname",catName);
            db.update(TABLE_ITEMS, values, KEY_ID + " = ?",
                    new String[]{String.valueOf(item.ItemID())});

        }


        return item;
    }
    /**
     * Maps 0 to 9 to fixed category names and any other value to None. 9 gives Other, the same id
     * and name that getCat falls back to.
     */
    public String tabName(int id){

        String s;
        switch (id){
            case 0: s = "Bakery"; break;
            case 1: s = "Fruit & Veg"; break;
            case 2: s = "Dairy"; break;
            case 3: s = "Meat, Fish & Poultry"; break;
            case 4: s = "Frozen"; break;
            case 5: s = "Ready Meals"; break;
            case 6: s = "Tins & Jars"; break;
            case 7: s = "Snacks"; break;
            case 8: s = "Drinks"; break;
            case 9: s = "Other"; break;
            default: s = "None"; break;
        }

        return s;

    }
    /**
     * Finds the items row by id and builds the Item from it. The database is left open.
     */
    public Item getItem(long id ) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ITEMS, null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        return getItemFromCursor(db, cursor);
    }
    /**
     * Returns null when no item has exactly this name, and the first matching row when several do.
     * addItem relies on the null to decide whether to insert.
     */
    public Item getItem(String name){

        Item item = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ITEMS, null, "name=?",
                new String[]{String.valueOf(name)}, null, null, null, null);
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            item=getItemFromCursor(db, cursor);
        }

        return item;
    }
    /**
     * Returns every item sorted by name. Each passes through getItemFromCursor, so missing
     * catnames are filled and saved along the way.
     */
    public List<Item> getAllItems() {

        List<Item> itemList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_ITEMS+" ORDER BY name";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list

        if (cursor.moveToFirst()) {
            do {

                Item item=getItemFromCursor(db, cursor);

                itemList.add(item);

            } while (cursor.moveToNext());
        }

        return itemList;
    }
    public List<Item> getAllItems(int type) {

        List<Item> itemList = new ArrayList<>();

        String selectQuery = "";

        // Type 0 gives all items by name, 1 only favourites, and 2 items used more than twice,
        // most used first; counts of 7, 3 and 2 return the 7 and 3 items.
        switch(type){
            case 0:
                selectQuery = "SELECT  * FROM " + TABLE_ITEMS + " ORDER BY name";
                break;
            case 1:
                selectQuery = "SELECT  * FROM " + TABLE_ITEMS + " WHERE fave=1 ORDER BY name";
                break;
            case 2:
                selectQuery = "SELECT  * FROM " + TABLE_ITEMS + " WHERE count>2 ORDER BY count DESC ";
                break;

        }

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {

                    Item item=getItemFromCursor(db, cursor);

                    itemList.add(item);

                } while (cursor.moveToNext());
            }
        }

        return itemList;
    }

    /**
     * Writes every stored field, catname included, for the row with the item's id and returns the
     * number of rows changed. created keeps its first value.
     */
    public int updateItem(Item item) {

        // updating row

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, item.Name);
        values.put("catid", item.CatID());
        values.put("catname",item.getCategory());
        values.put("rating", item.getRating());
        values.put("notes",item.getNotes());
        values.put("onlineid",item.getOnlineid());
        values.put("count",item.getTimesUsed());
        values.put("lastused",item.getLastUsed());
        values.put("price",item.Price());
        values.put("fave",item.isFave());
        values.put("barcode",item.getBarcode());
        values.put("sync",item.isSynced());

        Calendar currentDate = Calendar.getInstance(); //Get the current date

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        formatter.format(currentDate.getTime());

        return db.update(TABLE_ITEMS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(item.ItemID())});
    }

    /**
     * Deletes only the items row. List and recipe entries pointing at it stay, and the inner joins
     * in the readers then leave them out.
     */
    public void deleteItem(Item item) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ITEMS, KEY_ID + " = ?",
                new String[]{String.valueOf(item.ItemID())});
        db.close();

    }
    /**
     * Empties items, list entries and lists, while the cats and recipeitems tables keep their
     * rows.
     */
    public void clearDB(){

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ITEMS, null,null);
        db.delete(TABLE_LISTITEMS, null,null);
        db.delete(TABLE_LISTS, null,null);
        db.close();


    }
    /**
     * Counts all items by fetching every row and reading the cursor's row count.
     */
    public int getItemCount() {
        String countQuery = "SELECT  * FROM " + TABLE_ITEMS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
}
