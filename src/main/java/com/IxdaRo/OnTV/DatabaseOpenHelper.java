/*
 * Defines the on-device SQLite schema for the menu display and lets SQLiteOpenHelper create or
 * rebuild it. The constants give each table and column name once, onCreate concatenates them into
 * seven CREATE TABLE statements, and onUpgrade drops those same seven tables and calls onCreate
 * again. DatabaseAdapter builds a new instance each time it opens the database, and the framework
 * decides which callback runs by comparing the stored version with databaseVersion.
 */
package com.IxdaRo.OnTV;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Most tables carry no key or constraints, so rows are stored as given and duplicates are allowed;
 * only the categories and menu tables have an _id primary key.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper
{
    /**
     * Shared by the two tables that get an INTEGER PRIMARY KEY; in SQLite that column aliases the
     * rowid and is filled automatically when an insert leaves it out.
     */
    private static final String Record_ID = "_id";

    /**
     * The file name on the device; a changed name would start a fresh, empty database beside the
     * old one.
     */
    private static final String databaseName = "OnTV_DB";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes all stored data, chosen
     * categories and settings included, before recreating the tables; a device holding version 1
     * moves to 2 by drop-and-recreate.
     */
    private static final int databaseVersion = 2;

    /**
     * Single-table restaurant and outlet profile; every column, including the Show_Social_* flags
     * and the phone number, is TEXT.
     */
    private static final String RestaurantInfo_Name = "tbl_RestaurantInfo";
    private static final String Restaurant_Name_PL = "Restaurant_Name_PL";
    private static final String Restaurant_Name_SL = "Restaurant_Name_SL";
    private static final String Outlet_Name_PL = "Outlet_Name_PL";
    private static final String Outlet_Name_SL = "Outlet_Name_SL";
    private static final String Restaurant_Slogan_PL = "Restaurant_Slogan_PL";
    private static final String Restaurant_Slogan_SL = "Restaurant_Slogan_SL";
    private static final String Restaurant_Story_PL = "Restaurant_Story_PL";
    private static final String Restaurant_Story_SL = "Restaurant_Story_SL";
    private static final String Logo_FileName = "Logo_FileName";
    private static final String Show_Social_Facebook = "Show_Social_Facebook";
    private static final String Social_Facebook = "Social_Facebook";
    private static final String Social_Facebook_ID = "Social_Facebook_ID";
    private static final String Show_Social_Twitter = "Show_Social_Twitter";
    private static final String Social_Twitter = "Social_Twitter";
    private static final String Show_Social_Instagram = "Show_Social_Instagram";
    private static final String Social_Instagram = "Social_Instagram";
    private static final String Outlet_Image_FileName = "Outlet_Image_FileName";
    private static final String Outlet_Phone = "Outlet_Phone";

    /**
     * Currency columns appear both in the info table and again at the end of the menu table, so
     * each menu row carries its own currency text.
     */
    private static final String Currency_Abbreviations_PL = "Currency_Abbreviations_PL";
    private static final String Currency_Abbreviations_SL = "Currency_Abbreviations_SL";
    private static final String Currency_String_Format = "Currency_String_Format";

    /**
     * Design images looked up by Image_Type; DatabaseAdapter.getDesignImage treats Image_Tile as
     * true only for the text 'True'.
     */
    private static final String RestaurantImages_Name = "tbl_RestaurantImages";
    private static final String Image_Type = "Image_Type";
    private static final String Image_FileName = "Image_FileName";
    private static final String Image_Tile = "Image_Tile";

    /**
     * Category list read by getCatsForChooser; its two display-order columns drive the ordering,
     * kind first, then category.
     */
    private static final String CategoriesTable_Name = "tbl_Categories";
    private static final String Menu_Category_Kind = "Menu_Category_Kind";
    private static final String Menu_Category_Kind_Desc_PL = "Menu_Category_Kind_Desc_PL";
    private static final String Menu_Category_Kind_Desc_SL = "Menu_Category_Kind_Desc_SL";
    private static final String Category_Image_FileName = "Category_Image_FileName";
    private static final String Menu_Kind_Display_Order = "Menu_Kind_Display_Order";
    private static final String Menu_Category_ID = "Menu_Category_ID";
    private static final String Menu_Category_Name_PL = "Menu_Category_Name_PL";
    private static final String Menu_Category_Name_SL = "Menu_Category_Name_SL";
    private static final String Menu_Category_Display_Order = "Menu_Category_Display_Order";

    /**
     * Menu items, each row repeating its category's fields so the image and video queries can
     * filter and sort without joining tbl_Categories.
     */
    private static final String MenuOfOutletTable_Name = "tbl_MenuOfOutlet";
    private static final String Menu_Item_ID = "Menu_Item_ID";
    private static final String Menu_Item_Name_PL = "Menu_Item_Name_PL";
    private static final String Menu_Item_Name_SL = "Menu_Item_Name_SL";
    private static final String Menu_Item_Display_Order = "Menu_Item_Display_Order";
    private static final String Menu_Show_New_Meal = "Menu_Show_New_Meal";
    private static final String Menu_Show_Special = "Menu_Show_Special";
    private static final String Menu_Preparation_Period = "Menu_Preparation_Period";
    private static final String Menu_Show_Image = "Menu_Show_Image";
    private static final String Menu_Image_FileName = "Menu_Image_FileName";
    private static final String Menu_Show_Video = "Menu_Show_Video";
    private static final String Menu_Video_FileName = "Menu_Video_FileName";
    /**
     * Prices and promotion dates and times are stored as TEXT; in this group only
     * Menu_Promotion_Duration is INTEGER.
     */
    private static final String Menu_Under_Promotion = "Menu_Under_Promotion";
    private static final String Menu_Promotion_Full_Day = "Menu_Promotion_Full_Day";
    private static final String Menu_Promotion_Start_Date = "Menu_Promotion_Start_Date";
    private static final String Menu_Promotion_End_Date = "Menu_Promotion_End_Date";
    private static final String Menu_Promotion_Start_Time = "Menu_Promotion_Start_Time";
    private static final String Menu_Promotion_Duration = "Menu_Promotion_Duration";
    private static final String Menu_Taxed_Price = "Menu_Taxed_Price";
    private static final String Menu_Promotion_Taxed_Price = "Menu_Promotion_Taxed_Price";
    private static final String Menu_Item_Desc_PL = "Menu_Item_Desc_PL";
    private static final String Menu_Item_Desc_SL = "Menu_Item_Desc_SL";
    private static final String Menu_Meat_Origin_PL = "Menu_Meat_Origin_PL";
    private static final String Menu_Meat_Origin_SL = "Menu_Meat_Origin_SL";
    private static final String Menu_Dinein_Only = "Menu_Dinein_Only";
    private static final String Menu_isFiller = "Menu_isFiller";
    private static final String Menu_Show_AddOns = "Menu_Show_AddOns";
    private static final String Menu_AddOns_Multiple = "Menu_AddOns_Multiple";
    private static final String Menu_AddOns_Mandatory = "Menu_AddOns_Mandatory";
    private static final String Menu_Show_Meat_Origin = "Menu_Show_Meat_Origin";
    private static final String Menu_Show_Nutrition_Values = "Menu_Show_Nutrition_Values";

    /**
     * Cost and nutrition values, stored as TEXT like the prices.
     */
    private static final String Menu_Cost = "Menu_Cost";
    private static final String Menu_Calories = "Menu_Calories";
    private static final String Menu_Total_Fat = "Menu_Total_Fat";
    private static final String Menu_Saturated_Fat = "Menu_Saturated_Fat";
    private static final String Menu_Cholesterol = "Menu_Cholesterol";
    private static final String Menu_Sodium = "Menu_Sodium";
    private static final String Menu_Carbonhydrates = "Menu_Carbonhydrates";
    private static final String Menu_Sugars = "Menu_Sugars";
    private static final String Menu_Fiber = "Menu_Fiber";
    private static final String Menu_Protein = "Menu_Protein";

    /**
     * Holds one file name per announcement row, read back whole by getAnnouncementsImages.
     */
    private static final String MenuAnnouncementsTable_Name = "tbl_MenuAnnouncements";
    private static final String MenuAnnouncement_Image_FileName = "MenuAnnouncement_Image_FileName";

    /**
     * Key-value store read by GetSettingValue; with no unique key on Kind and Code, a pair can
     * appear more than once.
     */
    private static final String SettingsTable_Name = "tbl_Settings";
    private static final String Parameter_Kind = "Parameter_Kind";
    private static final String Parameter_Code = "Parameter_Code";
    private static final String Parameter_Value = "Parameter_Value";

    /**
     * Its one column lists the categories picked for display; the image and video queries keep
     * only items whose category ID appears here.
     */
    private static final String ChosenCategoriesTable_Name = "tbl_ChosenCategories";

    /**
     * Passes a null CursorFactory so the default cursors are used; the database file is opened
     * lazily on the first getWritableDatabase or getReadableDatabase call.
     */
    DatabaseOpenHelper(Context ctx)
    {
        super(ctx, databaseName, null, databaseVersion);
    }

    /**
     * Runs once when the database file does not exist yet, inside a transaction managed by
     * SQLiteOpenHelper; the seven tables are created empty, and the order of statements does not
     * matter because no table references another.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Menu_Category_ID has no uniqueness constraint here, so adding the same ID twice stores
        // two rows and dbRemoveChosenCategoryRecord deletes both.
        db.execSQL("CREATE TABLE " + ChosenCategoriesTable_Name + " (" +
                "Menu_Category_ID INTEGER" +
                ");");

        db.execSQL("CREATE TABLE " + RestaurantImages_Name + " (" +
                Image_Type + " TEXT, " +
                Image_FileName + " TEXT, " +
                Image_Tile + " TEXT" +
                ");");

        db.execSQL("CREATE TABLE " + RestaurantInfo_Name + " (" +
                Restaurant_Name_PL + " TEXT, " +
                Restaurant_Name_SL + " TEXT, " +
                Outlet_Name_PL + " TEXT, " +
                Outlet_Name_SL + " TEXT, " +
                Restaurant_Slogan_PL + " TEXT, " +
                Restaurant_Slogan_SL + " TEXT, " +
                Restaurant_Story_PL + " TEXT, " +
                Restaurant_Story_SL + " TEXT, " +
                Logo_FileName + " TEXT, " +
                Show_Social_Facebook + " TEXT, " +
                Social_Facebook + " TEXT, " +
                Social_Facebook_ID + " TEXT, " +
                Show_Social_Twitter + " TEXT, " +
                Social_Twitter + " TEXT, " +
                Show_Social_Instagram + " TEXT, " +
                Social_Instagram + " TEXT, " +
                Outlet_Image_FileName + " TEXT, " +
                Outlet_Phone + " TEXT, " +
                Currency_Abbreviations_PL + " TEXT," +
                Currency_Abbreviations_SL + " TEXT," +
                Currency_String_Format + " TEXT" +
                ");");

        // The category ID is a plain column separate from _id, not the key, so more than one row
        // may share it.
        db.execSQL("CREATE TABLE " + CategoriesTable_Name + " (" +
                Record_ID + " INTEGER PRIMARY KEY, " +
                Menu_Category_Kind + " TEXT, " +
                Menu_Category_Kind_Desc_PL + " TEXT, " +
                Menu_Category_Kind_Desc_SL + " TEXT, " +
                Category_Image_FileName + " TEXT, " +
                Menu_Kind_Display_Order + " INTEGER, " +
                Menu_Category_ID + " INTEGER, " +
                Menu_Category_Name_PL + " TEXT, " +
                Menu_Category_Name_SL + " TEXT, " +
                Menu_Category_Display_Order + " INTEGER" +
                ");");

        // Each column fragment must end with a comma except the last one, or the statement fails
        // when the tables are created; a column added here also needs a version bump to reach
        // existing installs.
        db.execSQL("CREATE TABLE " + MenuOfOutletTable_Name + " (" +
                Record_ID + " INTEGER PRIMARY KEY, " +
                Menu_Category_Kind + " TEXT, " +
                Menu_Category_Kind_Desc_PL + " TEXT, " +
                Menu_Category_Kind_Desc_SL + " TEXT, " +
                Category_Image_FileName + " TEXT, " +
                Menu_Kind_Display_Order + " INTEGER, " +
                Menu_Category_ID + " INTEGER, " +
                Menu_Category_Name_PL + " TEXT, " +
                Menu_Category_Name_SL + " TEXT, " +
                Menu_Item_ID + " INTEGER, " +
                Menu_Item_Name_PL + " TEXT, " +
                Menu_Item_Name_SL + " TEXT, " +
                Menu_Category_Display_Order + " INTEGER, " +
                Menu_Item_Display_Order + " INTEGER, " +
                Menu_Show_New_Meal + " TEXT, " +
                Menu_Show_Special + " TEXT, " +
                Menu_Preparation_Period + " INTEGER, " +
                Menu_Show_Image + " TEXT, " +
                Menu_Image_FileName + " TEXT, " +
                Menu_Show_Video + " TEXT, " +
                Menu_Video_FileName + " TEXT, " +
                Menu_Under_Promotion + " TEXT, " +
                Menu_Promotion_Full_Day + " TEXT, " +
                Menu_Promotion_Start_Date + " TEXT, " +
                Menu_Promotion_End_Date + " TEXT, " +
                Menu_Promotion_Start_Time + " TEXT, " +
                Menu_Promotion_Duration + " INTEGER, " +
                Menu_Taxed_Price + " TEXT, " +
                Menu_Promotion_Taxed_Price + " TEXT," +
                Menu_Item_Desc_PL + " TEXT," +
                Menu_Item_Desc_SL + " TEXT," +
                Menu_Meat_Origin_PL + " TEXT," +
                Menu_Meat_Origin_SL + " TEXT," +
                Menu_Dinein_Only + " TEXT," +
                Menu_isFiller + " TEXT," +
                Menu_Show_AddOns + " TEXT," +
                Menu_AddOns_Multiple + " TEXT," +
                Menu_AddOns_Mandatory + " TEXT," +
                Menu_Show_Meat_Origin + " TEXT," +
                Menu_Show_Nutrition_Values + " TEXT," +
                Menu_Cost + " TEXT," +
                Menu_Calories + " TEXT," +
                Menu_Total_Fat + " TEXT," +
                Menu_Saturated_Fat + " TEXT," +
                Menu_Cholesterol + " TEXT," +
                Menu_Sodium + " TEXT," +
                Menu_Carbonhydrates + " TEXT," +
                Menu_Sugars + " TEXT," +
                Menu_Fiber + " TEXT," +
                Menu_Protein + " TEXT," +
                Currency_Abbreviations_PL + " TEXT," +
                Currency_Abbreviations_SL + " TEXT," +
                Currency_String_Format + " TEXT" +
                ");");

        db.execSQL("CREATE TABLE " + MenuAnnouncementsTable_Name + " (" +
                MenuAnnouncement_Image_FileName + " TEXT" +
                ");");

        // Parameter_Value is TEXT for every kind of setting, and GetSettingValue trims it on read.
        db.execSQL("CREATE TABLE " + SettingsTable_Name + " (" +
                Parameter_Kind + " TEXT, " +
                Parameter_Code + " TEXT, " +
                Parameter_Value + " TEXT" +
                ");");
    }

    /**
     * Discards all data rather than migrating: each table is dropped if present and onCreate
     * rebuilds the full schema. The same path runs for any jump between versions, such as 1 to 2,
     * and every table must be listed here so that onCreate does not fail on a table that already
     * exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + SettingsTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + RestaurantInfo_Name);
        db.execSQL("DROP TABLE IF EXISTS " + RestaurantImages_Name);
        db.execSQL("DROP TABLE IF EXISTS " + MenuOfOutletTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + CategoriesTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + MenuAnnouncementsTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + ChosenCategoriesTable_Name);
        onCreate(db);
    }
}
