/*
 * Fetches the menus of the outlet stored in the default shared preferences and fills
 * caller-supplied lists with their IDs and display names. Get posts Outlet_ID to the service and
 * passes the XML reply and both lists to ParseIncomingXML. That method appends each Menu_ID and
 * Display_Name value when its end tag closes and puts Code and Desc into callResult, which Get
 * returns, while the lists carry the menus themselves.
 */
package com.IxdaRo.OnTV;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class GetMenusOfOutlet
{

    private ContentValues callResult;

    /**
     * Outlet_ID defaults to "0" when unset. The lists are appended to, not cleared, so any entries
     * already in them stay ahead of the new ones.
     */
    ContentValues Get(Context context, ArrayList<String> MenuIDs, ArrayList<String> DisplayNames)
    {

        callResult = new ContentValues();

        //Prep for Posting
        //Outlet ID
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String Outlet_ID = sharedpreferences.getString("Outlet_ID","0");

        String RequestUrl = "https://api.example/bridgeservices/On_TV/OnTVAPI.asmx/GetMenusOfOutlet";

        //Post The Request
        HashMap<String,String> postDataParams = new HashMap<String, String>

        ();
        postDataParams.put("Outlet_ID", Outlet_ID);

        PostCall postCall = new PostCall();
        String XML = postCall.performPostCall(RequestUrl, postDataParams);

        //Parse the Results
        ParseIncomingXML(XML, MenuIDs, DisplayNames);

        //Return
        return callResult;
    }

    /**
     * Values are read at end tags, from the last text since the latest start tag. The two lists
     * stay index-aligned only while every menu in the reply has exactly one Menu_ID and one
     * Display_Name. On any exception the loop stops and logs, and values added before that stay in
     * the lists.
     */
    private void ParseIncomingXML(String IncomingXML , ArrayList<String> menuids, ArrayList<String> displaynames)
    {
        XmlPullParserFactory factory = null;
        try
        {
            //Initialize Variables
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            //Format The XML
            InputStream stream = new ByteArrayInputStream(IncomingXML.getBytes(StandardCharsets.UTF_8));
            parser.setInput(new BufferedReader(new InputStreamReader(stream, "utf8") , 8192));

            int eventType = parser.getEventType();
            String currentTag;
            String text = "";
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                currentTag = parser.getName();

                switch (eventType)
                {

                    //START TAG
                    case XmlPullParser.START_TAG:
                        text = "";
                        if (currentTag.equalsIgnoreCase("Menu"))
                        {
                        }
                        break;

                    //TEXT TAG
                    case XmlPullParser.TEXT:
                        //Read Value
                        text = parser.getText();
                        break;

                    //END TAG
                    case XmlPullParser.END_TAG:

                        if (currentTag.equalsIgnoreCase("Menu"))
                        {
                        }
                        else if (currentTag.equalsIgnoreCase("Code"))
                        {
                            callResult.put("Code",text);
                        }
                        else if (currentTag.equalsIgnoreCase("Desc"))
                        {
                            callResult.put("Desc",text);
                        }
                        else if (currentTag.equalsIgnoreCase("Menu_ID"))
                        {
                            // Menu_ID is kept as text, not parsed, so an empty element adds ""
                            // instead of failing.
                            menuids.add(text);
                        }
                        else if (currentTag.equalsIgnoreCase("Display_Name"))
                        {
                            displaynames.add(text);
                        }
                        break;

                }
                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            //General Error
            Log.e("Get Menus", "Parsing Failed", e);
        }

    }
}
