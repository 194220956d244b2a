/*
 * Activates a licence by posting the given code, the device token and device info from default
 * SharedPreferences, and a fixed service ID to the licensing service through PostCall. The XML
 * reply is read with a pull parser, and the text of known elements is copied into the
 * ContentValues that Activate returns. Each call replaces callResult, and ParseResponse fills it
 * before Activate returns it.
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

class LicenceActivation {
    /**
     * Rebuilt empty on every Activate call; it holds only the keys whose elements appeared in the
     * last reply.
     */
    private ContentValues callResult;

    ContentValues Activate(Context ctx, String LicenceCode) {
        callResult = new ContentValues();
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Missing preferences are sent as "NA".
        String Device_Token = SP.getString("firebase_Token", "NA");
        String Device_Info = SP.getString("Device_Info", "NA");

        HashMap<String, String> params = new HashMap<>();
        params.put("Licence_Code", LicenceCode);
        params.put("Device_Token", Device_Token);
        params.put("Device_Info", Device_Info);
        params.put("Service_ID", "Menu_On_TV");

        PostCall client = new PostCall();
        // Send Request to Server
        String ServiceURL = "https://licensing.example/bridgeservices/Common/LicencingAPI.asmx/ActivateLicence";
        String response = client.performPostCall(ServiceURL, params);
        Log.d("LicenceActivation", response);

        ParseResponse(response);
        return callResult;
    }

    /**
     * Keeps the text of the latest TEXT event. At each END_TAG whose name case-insensitively
     * matches a listed element, it stores that text under the element's canonical name. Example:
     * <desc>Done</desc> gives a TEXT event "Done", then stores Desc = Done. An element with no
     * text receives whatever text came before it, such as whitespace between tags, and unlisted
     * elements are ignored.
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
                // getName is null for TEXT and document events; it is only dereferenced in the tag
                // cases.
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
                        else if (tagName.equalsIgnoreCase("Customer_ID"))
                            callResult.put("Customer_ID", currentTag);
                        else if (tagName.equalsIgnoreCase("Restaurant_ID"))
                            callResult.put("Restaurant_ID", currentTag);
                        else if (tagName.equalsIgnoreCase("Restaurant_Name_PL"))
                            callResult.put("Restaurant_Name_PL", currentTag);
                        else if (tagName.equalsIgnoreCase("Outlet_ID"))
                            callResult.put("Outlet_ID", currentTag);
                        else if (tagName.equalsIgnoreCase("Outlet_Name_PL"))
                            callResult.put("Outlet_Name_PL", currentTag);
                        else if (tagName.equalsIgnoreCase("Service_Name"))
                            callResult.put("Service_Name", currentTag);
                        else if (tagName.equalsIgnoreCase("Subscription_Status"))
                            callResult.put("Subscription_Status", currentTag);
                        else if (tagName.equalsIgnoreCase("Subscription_Message"))
                            callResult.put("Subscription_Message", currentTag);
                        break;
                }
                eventType = XPPL.next();
            }
        } catch (Exception e) {
            Log.e("LicenceActivation", "Parsing Error " + e.getMessage());
        }
    }
}
