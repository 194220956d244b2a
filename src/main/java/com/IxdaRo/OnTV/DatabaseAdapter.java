/*
 * Wraps the app's SQLite database for callers. open() or openForRead() creates a
 * DatabaseOpenHelper and keeps the resulting database in db, every query or write then goes
 * through that handle, and close() releases it. Writes insert ContentValues into named tables or
 * clear them; reads either return raw Cursors, which the caller must close, or reduce a query to a
 * single value. The chosen-categories table acts as a filter, since the image and video queries
 * return only items whose category is listed there.
 */
package com.IxdaRo.OnTV;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

class DatabaseAdapter
{
    private static final String Record_ID = "_id";

    private Context context;
    private DatabaseOpenHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Only stores the context; no database is opened until open() or openForRead() is called, and
     * every other method needs one of them first.
     */
    DatabaseAdapter(Context cntx)
    {
        this.context = cntx;
    }

    void open() throws SQLException
    {
        dbHelper = new DatabaseOpenHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    void openForRead() throws SQLException
    {
        dbHelper = new DatabaseOpenHelper(context);
        db = dbHelper.getReadableDatabase();
    }

    void close()
    {
        if (dbHelper != null) dbHelper.close();
    }

    void dbCreateTableRecord(String Table_Name, ContentValues iv)
    {
        db.insert(Table_Name, null, iv);
    }

    void dbAddChosenCategoryRecord(ContentValues iv)
    {
        db.insert("tbl_ChosenCategories", null, iv);
    }

    void dbRemoveChosenCategoryRecord(String Record_ID)
    {
        db.delete("tbl_ChosenCategories", "Menu_Category_ID=?", new String[]{Record_ID});
    }
    /**
     * True when at least one row holds this category ID; the cursor is closed before returning.
     */
    boolean dbCheckChosenCategory(String Record_ID)
    {
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ChosenCategories Where Menu_Category_ID=?", new String[]{Record_ID});
        boolean rc = cursor.moveToFirst() && cursor.getCount() > 0;
        cursor.close();
        return rc;
    }

    /**
     * Reads the last row matching both Kind and Code, so if a setting was stored twice the last
     * row in the cursor wins; returns "NA" when no row matches, and the result is trimmed.
     */
    String GetSettingValue(String Kind, String Code)
    {
        String Value;
        Cursor cursor = db.rawQuery("SELECT Parameter_Value FROM tbl_Settings Where Parameter_Kind = ? AND Parameter_Code = ?", new String[]{Kind, Code});
        if (cursor.moveToFirst() && cursor.getCount() > 0)
        {
            cursor.moveToLast();
            Value = cursor.getString(cursor.getColumnIndexOrThrow("Parameter_Value"));
        }
        else
        {
            Value = "NA";
        }
        cursor.close();
        return Value.trim();
    }

    /**
     * The returned cursor stays open and belongs to the caller; DISTINCT applies to the whole
     * selected pair, so one category with two image names yields two rows.
     */
    Cursor getMenuCatsImages()
    {
        return db.rawQuery("SELECT Distinct(Menu_Category_ID) AS Menu_Category_ID, Category_Image_FileName FROM tbl_MenuOfOutlet", new String[0]);
    }
    Cursor getCatsForChooser()
    {
        return db.rawQuery("SELECT Distinct(Menu_Category_ID) AS Menu_Category_ID, Menu_Category_Kind_Desc_PL, Menu_Category_Name_PL FROM tbl_Categories Order By Menu_Kind_Display_Order, Menu_Category_Display_Order", new String[0]);
    }

    /**
     * Flags are compared with the literal text 'True', so any other spelling hides the item; only
     * categories present in tbl_ChosenCategories are returned, ordered by kind, then category,
     * then item.
     */
    Cursor getMenuItemsImages()
    {
        return db.rawQuery("SELECT * FROM tbl_MenuOfOutlet Where Menu_Show_Image='True' And Menu_Image_FileName IS NOT NULL And Menu_Category_ID in (Select Menu_Category_ID From tbl_ChosenCategories) Order By Menu_Kind_Display_Order, Menu_Category_Display_Order, Menu_Item_Display_Order", new String[0]);
    }
    Cursor getMenuItemsVideos()
    {
        return db.rawQuery("SELECT * FROM tbl_MenuOfOutlet Where Menu_Show_Video='True' And Menu_Video_FileName IS NOT NULL And Menu_Category_ID in (Select Menu_Category_ID From tbl_ChosenCategories) Order By Menu_Kind_Display_Order, Menu_Category_Display_Order, Menu_Item_Display_Order", new String[0]);
    }
    Cursor getAnnouncementsImages()
    {
        return db.rawQuery("SELECT * FROM tbl_MenuAnnouncements", new String[0]);
    }

    Cursor GetTableData(String Table_Name)
    {
        return db.query(Table_Name, null, null, null, null, null, null);
    }
    /**
     * COUNT(*) always yields one row, so Count is normally the table size; the table name is
     * concatenated into the SQL and must name an existing table.
     */
    int GetTableCount(String Table_Name)
    {
        int Count = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) AS Q_QTY FROM " + Table_Name, null);
        if (cursor.moveToFirst() && cursor.getCount() != 0)
        {
            cursor.moveToLast();
            Count = cursor.getInt(cursor.getColumnIndexOrThrow("Q_QTY"));
            cursor.close();
        }
        return Count;
    }
    void ClearTable(String Table_Name)
    {
        db.delete(Table_Name, null, null);
    }

    /**
     * Scans every row for Image_Type and keeps the last one, returning its file name and tile
     * flag; with no match the result holds an empty name and false.
     */
    ContentValues getDesignImage(final String Image_Type)
    {
        ContentValues cv = new ContentValues() ;
        String Image_FileName = "";
        boolean Image_Tile = false;

        Cursor cursor = db.rawQuery("SELECT Image_FileName, Image_Tile FROM tbl_RestaurantImages Where Image_Type=?", new String[]{Image_Type});
        if (cursor.moveToFirst())
        {
            do
            {
                Image_FileName = cursor.getString(cursor.getColumnIndexOrThrow("Image_FileName"));
                // Image_Tile is true only for the exact text "True"; a NULL value gives false.
                Image_Tile = "True".equals(cursor.getString(cursor.getColumnIndexOrThrow("Image_Tile")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        cv.put("Image_FileName", Image_FileName);
        cv.put("Image_Tile", Image_Tile);
        return cv;
    }
}
