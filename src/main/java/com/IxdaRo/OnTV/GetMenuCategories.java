/*
 * Refreshes tbl_Categories with the menu categories supplied by the web service. Get clears the
 * table, then posts either the stored outlet ID or the menu ID, depending on the Use_Default_Menu
 * preference, and passes the XML reply to ParseItems. Each Category element becomes one row whose
 * text fields are copied as strings and whose display orders and category ID are parsed to
 * integers. Code and Desc go into the map Get returns. The context and that map are fields set by
 * Get and shared with the private methods.
 */
package com.IxdaRo.OnTV;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetMenuCategories {

    private String Table_Name = "tbl_Categories";
    private String Node_Name = "Category";
    private DatabaseAdapter databaseAdapter;
    private Context context;
    private ContentValues callResult;

    /**
     * Empties the category table, then fetches and parses the reply; callResult holds the reply's
     * Code and Desc, and is empty if neither was read.
     */
    ContentValues Get(Context ctx) {

        context = ctx;

        callResult = new ContentValues();

        // Clear Database
        databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.open();
        databaseAdapter.ClearTable(Table_Name);
        databaseAdapter.close();

        String result;

        // get current Details
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String Outlet_ID = sharedPref.getString("Outlet_ID", "0");
        String Menu_ID = sharedPref.getString("Menu_ID", "0");
        // Defaults to true, so with nothing stored the categories are fetched for the outlet.
        boolean Use_Default_Menu = sharedPref.getBoolean("Use_Default_Menu", true);

        // now make the calls - one for default, and not
        PostCall postCall = new PostCall();

        if (Use_Default_Menu) {

            final String BASE_URL = "https://services.example/bridgeservices/On_TV/OnTVAPI.asmx/GetMenuCategories";

            // make the call
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("Outlet_ID", Outlet_ID);

            result = postCall.performPostCall(BASE_URL, postDataParams);

            ParseItems(result);
        } else {

            final String BASE_URL = "https://services.example/bridgeservices/On_TV/OnTVAPI.asmx/GetGetMenuCategoriesByMenu_ID";

            // make the call
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("Menu_ID", Menu_ID);

            result = postCall.performPostCall(BASE_URL, postDataParams);

            // now parse
            ParseItems(result);
        }

        return callResult;
    }

    private void ParseItems(String response) {

        ContentValues contentValues = new ContentValues();
        // text of the element being read ("" if it has none), used when its element closes
        String text = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser xpp = factory.newPullParser();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));

            xpp.setInput(new BufferedReader(new InputStreamReader(inputStream, "utf8"), 8 * 1024));

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Null for text events; only read in the tag cases.
                String tagName = xpp.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        // Reset at every start tag so each element's value is only its own text.
                        text = "";

                        if (tagName.equalsIgnoreCase(Node_Name)) {
                            // Each Category gets a fresh map; fields that close before the first
                            // Category land in a map that is replaced before any row is written.
                            contentValues = new ContentValues();
                        }

                        break;
                    case XmlPullParser.TEXT:

                        text = xpp.getText();

                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase(Node_Name)) {
                            // One row per Category, holding the fields found inside it.
                            WriteDBRecord(contentValues);
                        }

                        else {

                            if (tagName.equalsIgnoreCase("Code")) {
                                callResult.put("Code", text);
                            }

                            if (tagName.equalsIgnoreCase("Desc")) {
                                callResult.put("Desc", text);
                            }

                            // Reply tag names are mapped to table columns, mostly by adding a
                            // Menu_ prefix, e.g. Category_ID becomes Menu_Category_ID.
                            if (tagName.equalsIgnoreCase("Category_Kind")) {
                                contentValues.put("Menu_Category_Kind", text);
                            }

                            if (tagName.equalsIgnoreCase("Category_Kind_Desc_PL")) {
                                contentValues.put("Menu_Category_Kind_Desc_PL", text);
                            }

                            if (tagName.equalsIgnoreCase("Category_Kind_Desc_SL")) {
                                contentValues.put("Menu_Category_Kind_Desc_SL", text);
                            }

                            if (tagName.equalsIgnoreCase("Kind_Display_Order")) {
                                // The two display orders and the category ID are stored as
                                // integers. Empty or non-numeric text, e.g. <Category_ID/> giving
                                // "", throws NumberFormatException, which ends the whole parse at
                                // the catch below.
                                contentValues.put("Menu_Kind_Display_Order", Integer.parseInt(text));
                            }

                            if (tagName.equalsIgnoreCase("Category_ID")) {
                                contentValues.put("Menu_Category_ID", Integer.parseInt(text));
                            }

                            if (tagName.equalsIgnoreCase("Category_Name_PL")) {
                                contentValues.put("Menu_Category_Name_PL", text);
                            }

                            if (tagName.equalsIgnoreCase("Category_Name_SL")) {
                                contentValues.put("Menu_Category_Name_SL", text);
                            }

                            // Only the image file name keeps the reply's tag name as its column.
                            if (tagName.equalsIgnoreCase("Category_Image_FileName")) {
                                contentValues.put("Category_Image_FileName", text);
                            }

                            if (tagName.equalsIgnoreCase("Category_Display_Order")) {
                                contentValues.put("Menu_Category_Display_Order", Integer.parseInt(text));
                            }

                        }

                        break;

                }

                eventType = xpp.next();
            }

        } catch (Exception ex) {
            // A failure leaves the categories written so far in the table and skips the rest,
            // including the one being read.
            Log.e("Get Categories", "Parsing Failed", ex);
        }

    }

    /**
     * Each row uses a fresh adapter built from the context saved by Get, opened and closed around
     * the single insert.
     */
    private void WriteDBRecord(ContentValues contentValues) {

        // Open DB
        databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.open();

        // Write Record
        databaseAdapter.dbCreateTableRecord(Table_Name, contentValues);

        // Close DB
        databaseAdapter.close();
    }

}
