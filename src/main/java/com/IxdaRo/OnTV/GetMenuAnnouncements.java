/*
 * Refreshes tbl_MenuAnnouncements from the announcements web service. Get empties the table, reads
 * the outlet ID, menu ID and default-menu flag from default shared preferences, and posts to one
 * of two endpoints depending on that flag. ParseItems walks the XML reply, inserting one row per
 * Announcement element through WriteDBRecord and collecting Code and Desc into the map Get
 * returns. Get sets the context and result fields that the private methods rely on, so it must run
 * before them on each use.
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

class GetMenuAnnouncements {
    
    private String Table_Name = "tbl_MenuAnnouncements";
    private String Node_Name = "Announcement";
    private DatabaseAdapter databaseAdapter;
    private Context context;
    private ContentValues callResult;

    /**
     * Entry point: it stores the context and a new result map that ParseItems and WriteDBRecord
     * use.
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
        // With nothing stored, the request goes by outlet, and both IDs default to "0".
        boolean Use_Default_Menu = sharedPref.getBoolean("Use_Default_Menu", true);

        // now make the calls - one for default, and not
        PostCall postCall = new PostCall();

        // Only one identifier is sent: the outlet ID for the default menu, or the menu ID for a
        // chosen menu. Both paths use the same parser.
        if (Use_Default_Menu) {

            final String BASE_URL = "https://services.example/bridgeservices/On_TV/OnTVAPI.asmx/GetAnnouncements";

            // make the call
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("Outlet_ID", Outlet_ID);

            result = postCall.performPostCall(BASE_URL, postDataParams);

            ParseItems(result);
        } else {

            final String BASE_URL = "https://services.example/bridgeservices/On_TV/OnTVAPI.asmx/GetAnnouncementsByMenu_ID";

            // make the call
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("Menu_ID", Menu_ID);

            result = postCall.performPostCall(BASE_URL, postDataParams);

            // now parse
            ParseItems(result);
        }

        return callResult;
    }

    /**
     * Each element's value is the last text node seen before its end tag; an empty element gives
     * "".
     */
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

                String tagName = xpp.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        // Cleared on each start tag so an empty element stores "" rather than the
                        // text of the element before it.
                        text = "";

                        if (tagName.equalsIgnoreCase(Node_Name)) {
                            // Each Announcement starts a new map, so image names never carry from
                            // one row to the next.
                            contentValues = new ContentValues();
                        }

                        break;
                    case XmlPullParser.TEXT:

                        text = xpp.getText();

                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase(Node_Name)) {
                            // A row is written when an Announcement closes, holding only the image
                            // file name if one appeared inside it.
                            WriteDBRecord(contentValues);
                        }

                        else {

                            if (tagName.equalsIgnoreCase("Code")) {
                                callResult.put("Code", text);
                            }

                            if (tagName.equalsIgnoreCase("Desc")) {
                                callResult.put("Desc", text);
                            }

                            if (tagName.equalsIgnoreCase("Image_FileName")) {
                                // The reply's Image_FileName tag is stored under the column
                                // MenuAnnouncement_Image_FileName.
                                contentValues.put("MenuAnnouncement_Image_FileName", text);
                            }

                        }

                        break;

                }

                eventType = xpp.next();
            }

        } catch (Exception ex) {
            // Any exception ends parsing; announcements written before it remain, and callResult
            // keeps any Code or Desc already read.
            Log.e("Get Announcements", "Parsing Failed", ex);
        }

    }

    /**
     * Each row gets its own open, insert and close on a new adapter built from the context saved
     * by Get.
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
