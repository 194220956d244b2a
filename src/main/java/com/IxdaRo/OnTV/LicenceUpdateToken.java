/*
 * Tells the licensing service that this device's push token changed. It posts the stored licence
 * code and device info, the old and new tokens and the fixed service ID through PostCall. The XML
 * reply is parsed, and its Code and Desc elements are returned in a ContentValues.
 */
package com.IxdaRo.OnTV;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class LicenceUpdateToken {
    /**
     * Recreated empty on every Update call.
     */
    private ContentValues callResult;

    ContentValues Update(Context ctx, String Old_Token, String New_Token) {
        callResult = new ContentValues();
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        String Device_Info = SP.getString("Device_Info", "NA");
        String Licence_Code = SP.getString("Licence_Code", "NA");

        HashMap<String, String> params = new HashMap<>();
        params.put("Licence_Code", Licence_Code);
        // Both tokens come from the caller; only the licence code and device info are read from
        // preferences, with "NA" when absent.
        params.put("Old_Device_Token", Old_Token);
        params.put("New_Device_Token", New_Token);
        params.put("Device_Info", Device_Info);
        params.put("Service_ID", "Menu_On_TV");

        PostCall client = new PostCall();
        // Send Request to Server
        String ServiceURL = "https://licensing.example/bridgeservices/Common/LicencingAPI.asmx/UpdateDeviceToken";
        String response = client.performPostCall(ServiceURL, params);
        Log.d("UpdateDeviceToken", response);

        // Update returns only after the reply has been parsed into callResult.
        ParseResponse(response);
        return callResult;
    }

    /**
     * The last TEXT event is kept and stored under Code or Desc when its end tag arrives, with
     * names compared case-insensitively, so <Desc>Saved</Desc> stores Desc = Saved. Other elements
     * are ignored.
     */
    private void ParseResponse(String XMLResponse) {
        try {
            XmlPullParserFactory Fac = XmlPullParserFactory.newInstance();
            XmlPullParser XPPL = Fac.newPullParser();
            InputStream stream = new ByteArrayInputStream(XMLResponse.getBytes(StandardCharsets.UTF_8));
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf8"), 8192);
            XPPL.setInput(reader);
            int eventType = XPPL.getEventType();
            String currentTag = "";
            String tagName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = XPPL.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagName.equalsIgnoreCase("Licence")) {}
                        break;
                    case XmlPullParser.TEXT:
                        String Tex_t = XPPL.getText();
                        currentTag = Tex_t;
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("Licence")) {
                            // ThisEndsTheDocument
                        } else if (tagName.equalsIgnoreCase("Code"))
                            callResult.put("Code", currentTag);
                        else if (tagName.equalsIgnoreCase("Desc"))
                            callResult.put("Desc", currentTag);
                        break;
                }
                eventType = XPPL.next();
            }
        } catch (Exception e) {
            // Parse failures are only logged, leaving callResult with the keys read so far,
            // possibly none.
            Log.e("UpdateDeviceToken", "Parsing Error " + e.getMessage());
        }
    }
}
