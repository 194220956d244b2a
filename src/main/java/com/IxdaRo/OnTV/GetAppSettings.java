/*
 * Downloads the app's settings from a web service and stores them as rows of tbl_Settings. Get
 * empties the table, posts the stored licence code and Firebase token, and hands the XML reply to
 * ParseItems. ParseItems inserts one row per Parameter element through WriteDBRecord and copies
 * any Code and Desc elements into the map Get returns. The context and result map are fields set
 * at the start of Get and read by the two private methods, so Get is the only entry point. Because
 * the table is cleared first, a reply that fails to parse leaves only the rows inserted before the
 * failure.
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

class GetAppSettings {
  
    private String Table_Name = "tbl_Settings";
    private String Node_Name = "Parameter";
    private DatabaseAdapter databaseAdapter;
    private Context context;
    private ContentValues callResult;

    ContentValues Get(Context ctx) {

        context = ctx;

        callResult = new ContentValues();

        // Clear Database
        databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.open();
        databaseAdapter.ClearTable(Table_Name);
        databaseAdapter.close();

        String result;

        // get call data
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values fall back to "NA" when nothing is stored, and are sent as they are.
        String Licence_Code = sharedPref.getString("Licence_Code", "NA");
        String Firebase_Token = sharedPref.getString("firebase_Token", "NA");

        final String BASE_URL = "https://services.example/bridgeservices/On_TV/OnTVAPI.asmx/GetAppSettings";


        // now parameters for http call
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("Licence_Code", Licence_Code);
        postDataParams.put("Firebase_Token", Firebase_Token);

        // now make the call
        PostCall postCall = new PostCall();

        result = postCall.performPostCall(BASE_URL, postDataParams);

        Log.d("App Settings", result);

        // Parsing fills callResult and the table as side effects; the map returned below holds
        // whatever ParseItems managed to set.
        ParseItems(result);

        return callResult;
    }

    /**
     * Text is taken from the last text node before each end tag; an empty element gives "".
     */
    private void ParseItems(String response) {

        ContentValues contentValues = new ContentValues();
        // text of the element being read ("" if it has none), used when its element closes
        String text = "";

        try {
            XmlPullParserFactory factory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser xpp = factory.newPullParser();

            // The reply is encoded to UTF-8 bytes and read back with the same charset through an 8
            // KB buffer, so its characters survive the round trip.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));

            xpp.setInput(new BufferedReader(new InputStreamReader(inputStream, "utf8"), 8 * 1024));

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for text and document events, but it is only used in the tag
                // cases.
                String tagName = xpp.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        // Resetting here means an element with no text stores "" rather than its
                        // predecessor's text, e.g. in <Code>0</Code><Desc/> Desc gets "" not "0".
                        text = "";

                        if (tagName.equalsIgnoreCase(Node_Name)) {
                            // A fresh map per Parameter keeps one row's fields from carrying into
                            // the next.
                            contentValues = new ContentValues();
                        }

                        break;
                    case XmlPullParser.TEXT:

                        text = xpp.getText();

                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase(Node_Name)) {
                            // One row is inserted each time a Parameter closes, holding whichever
                            // of the three fields appeared inside it.
                            WriteDBRecord(contentValues);
                        }

                        else {

                            // Tag names match case-insensitively, and Code and Desc go to
                            // callResult wherever they appear.
                            if (tagName.equalsIgnoreCase("Code")) {
                                callResult.put("Code", text);
                            }

                            if (tagName.equalsIgnoreCase("Desc")) {
                                callResult.put("Desc", text);
                            }

                            if (tagName.equalsIgnoreCase("Parameter_Kind")) {
                                contentValues.put("Parameter_Kind", text);
                            }

                            if (tagName.equalsIgnoreCase("Parameter_Code")) {
                                contentValues.put("Parameter_Code", text);
                            }

                            if (tagName.equalsIgnoreCase("Parameter_Value")) {
                                contentValues.put("Parameter_Value", text);
                            }


                        }

                        break;

                }

            eventType = xpp.next();
            }

        } catch (Exception ex) {
            // Any exception stops parsing; rows already inserted stay in the table, and callResult
            // keeps what was set so far.
            Log.e("Get App Settings", "Parsing Failed", ex);
        }

    }

    /**
     * Opens and closes its own adapter for every row, using the context saved by Get.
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
