/*
 * Fetches menu items for the configured outlet or menu from a web service and stores them as rows
 * of tbl_MenuOfOutlet. Get clears the table, reads Outlet_ID, Menu_ID and Use_Default_Menu from
 * the default shared preferences, posts one of two requests, and hands the XML reply to
 * ParseItems. ParseItems walks the reply with a pull parser, building one ContentValues per Item
 * element and passing it to WriteDBRecord when that element closes, while Code and Desc go into
 * callResult, which Get returns. Get must run before ParseItems, since it sets the context that
 * WriteDBRecord uses.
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

/**
 * Each call to Get replaces callResult and context, so an instance holds only the state of its
 * latest call.
 */
class GetMenuItems
{
    private Context context;
    /**
     * Status handed back to the caller: only the Code and Desc keys are ever put, and both stay
     * absent when the reply lacks those elements or parsing stops before them.
     */
    private ContentValues callResult;
    /**
     * Shared by the clear in Get and the inserts in WriteDBRecord, so both act on the same table.
     */
    private final String Table_Name = "tbl_MenuOfOutlet";
    /**
     * Matched ignoring case; its start tag opens a fresh record and its end tag writes that
     * record.
     */
    private final String Node_Name = "Item";

    /**
     * Replaced with a new adapter for the clear and for each inserted record, and each one is
     * opened and closed within the same method.
     */
    private DatabaseAdapter databaseAdapter;

    /**
     * Menu rows go to the database, not to the return value; the returned ContentValues holds only
     * the reply's Code and Desc, and is empty when neither arrived.
     */
    ContentValues Get(Context context)
    {
        this.context = context;

        callResult = new ContentValues();

        //Clear Up Existing Content
        databaseAdapter = new DatabaseAdapter(this.context);
        // The clear runs before the request is sent, so it takes effect even when the request or
        // the parse then fails.
        databaseAdapter.open();
        databaseAdapter.ClearTable(Table_Name);
        databaseAdapter.close();

        //Prep Posting Parameters

        //Get Parameters from Default Prefs
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Both IDs default to "0" when unset, and only one of them is sent; with no preferences
        // saved, Use_Default_Menu is true, so Outlet_ID=0 is posted.
        String Outlet_ID = sharedpreferences.getString("Outlet_ID","0");
        String Menu_ID = sharedpreferences.getString("Menu_ID","0");
        boolean Use_Default_Menu = sharedpreferences.getBoolean("Use_Default_Menu",true);

        String RequestUrl = "";
        HashMap<String,String> postDataParams = null;        //If its a POST, what is the data

        PostCall postCall = new PostCall();

        //GetMenuItems Based on Use Default
        if (Use_Default_Menu)
        {
            Log.d("InputPath", "https://api.example/bridgeservices/On_TV/OnTVAPI.asmx/GetMenuItems");
            RequestUrl = "https://api.example/bridgeservices/On_TV/OnTVAPI.asmx/GetMenuItems";
            postDataParams = new HashMap();
            postDataParams.put("Outlet_ID", Outlet_ID);
            // Posts only Outlet_ID; the reply is parsed as is, and a null reply would throw inside
            // ParseItems' try block and only be logged.
            String IncomingXML = postCall.performPostCall(RequestUrl, postDataParams);
            //Now Parse
            ParseItems(IncomingXML);
        }
        else
            {
                Log.d("InputPath", "https://api.example/bridgeservices/On_TV/OnTVAPI.asmx/GetMenuItemsByMenu_ID");
                RequestUrl = "https://api.example/bridgeservices/On_TV/OnTVAPI.asmx/GetMenuItemsByMenu_ID";
                postDataParams = new HashMap();
                postDataParams.put("Menu_ID", Menu_ID);
                // Same flow as the default branch, but keyed by Menu_ID against the by-menu
                // endpoint.
                String IncomingXML = postCall.performPostCall(RequestUrl, postDataParams);
                //Now Parse
                ParseItems(IncomingXML);
            }

        //Return
        return callResult;
    }

    /**
     * Each value is taken at its element's end tag, from the last text seen since the most recent
     * start tag, with tag names compared ignoring case. Any exception stops the loop and is
     * logged; records already written stay in the table.
     */
    private void ParseItems(String IncomingXML)
    {
        XmlPullParserFactory factory = null;
        try
        {
            //Initialize Variables
            ContentValues contentValues = new ContentValues();

            //Initialize Variables
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            //Format The XML
            InputStream stream = new ByteArrayInputStream(IncomingXML.getBytes(StandardCharsets.UTF_8));
            // The string is encoded to UTF-8 bytes and decoded back as UTF-8, so its characters
            // reach the parser unchanged.
            parser.setInput(new BufferedReader(new InputStreamReader(stream, "utf8"), 8192));

            int eventType = parser.getEventType();
            String currentTag;
            // text is cleared at each opening tag, so an empty element closes with "".
            String text = "";
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for TEXT events, but the name is only used in the START_TAG and
                // END_TAG branches.
                currentTag = parser.getName();

                switch (eventType) {

                    //START TAG
                    case XmlPullParser.START_TAG:
                        text = "";
                        // For example, <Item><Item_ID>42</Item_ID></Item> opens a record here,
                        // puts Menu_Item_ID=42 when Item_ID closes, and writes the record when
                        // Item closes.
                        if (currentTag.equalsIgnoreCase(Node_Name)) {
                            //Start New Record
                            contentValues = new ContentValues();
                        }
                        break;

                    //TEXT TAG
                    case XmlPullParser.TEXT:
                        //Read Value
                        text = parser.getText();
                        break;

                    //END TAG
                    case XmlPullParser.END_TAG:

                        // Field elements must sit inside an Item, since a record is only created
                        // at the Item start and only written at the Item end.
                        if (currentTag.equalsIgnoreCase(Node_Name)) {
                            //Write Record
                            WriteDBRecord(contentValues);

                        } else if (currentTag.equalsIgnoreCase("Code")) {
                            // Code and Desc go to callResult wherever they appear; a repeated
                            // element overwrites the earlier value.
                            callResult.put("Code", text);
                        } else if (currentTag.equalsIgnoreCase("Desc")) {
                            callResult.put("Desc", text);
                        } else if (currentTag.equalsIgnoreCase("Category_Kind")) {
                            contentValues.put("Menu_Category_Kind", text);
                        } else if (currentTag.equalsIgnoreCase("Category_Kind_Desc_PL")) {
                            contentValues.put("Menu_Category_Kind_Desc_PL", text);
                        } else if (currentTag.equalsIgnoreCase("Category_Kind_Desc_SL")) {
                            contentValues.put("Menu_Category_Kind_Desc_SL", text);
                        } else if (currentTag.equalsIgnoreCase("Kind_Display_Order")) {
                            // Integer.parseInt throws on empty or non-numeric text: an empty
                            // <Kind_Display_Order/> leaves text as "" and raises
                            // NumberFormatException, and the catch then ends parsing, so that Item
                            // and all later ones are not written. Category_ID, Item_ID, both
                            // display orders, Preparation_Period and Promotion_Duration behave the
                            // same way.
                            contentValues.put("Menu_Kind_Display_Order", Integer.parseInt(text));
                        } else if (currentTag.equalsIgnoreCase("Category_ID")) {
                            contentValues.put("Menu_Category_ID", Integer.parseInt(text));
                        } else if (currentTag.equalsIgnoreCase("Category_Name_PL")) {
                            contentValues.put("Menu_Category_Name_PL", text);
                        } else if (currentTag.equalsIgnoreCase("Category_Name_SL")) {
                            contentValues.put("Menu_Category_Name_SL", text);
                        } else if (currentTag.equalsIgnoreCase("Category_Image_FileName")) {
                            contentValues.put("Category_Image_FileName", text);
                        } else if (currentTag.equalsIgnoreCase("Item_ID")) {
                            contentValues.put("Menu_Item_ID", Integer.parseInt(text));
                        } else if (currentTag.equalsIgnoreCase("Item_Name_PL")) {
                            contentValues.put("Menu_Item_Name_PL", text);
                        } else if (currentTag.equalsIgnoreCase("Item_Name_SL")) {
                            contentValues.put("Menu_Item_Name_SL", text);
                        } else if (currentTag.equalsIgnoreCase("Category_Display_Order")) {
                            contentValues.put("Menu_Category_Display_Order", Integer.parseInt(text));
                        } else if (currentTag.equalsIgnoreCase("Item_Display_Order")) {
                            contentValues.put("Menu_Item_Display_Order", Integer.parseInt(text));
                        } else if (currentTag.equalsIgnoreCase("Show_New_Meal")) {
                            contentValues.put("Menu_Show_New_Meal", text);
                        } else if (currentTag.equalsIgnoreCase("Show_Special")) {
                            contentValues.put("Menu_Show_Special", text);
                        } else if (currentTag.equalsIgnoreCase("Preparation_Period")) {
                            contentValues.put("Menu_Preparation_Period", Integer.parseInt(text));
                        } else if (currentTag.equalsIgnoreCase("Show_Image")) {
                            contentValues.put("Menu_Show_Image", text);
                        } else if (currentTag.equalsIgnoreCase("Image_FileName")) {
                            contentValues.put("Menu_Image_FileName", text);
                        } else if (currentTag.equalsIgnoreCase("Show_Video")) {
                            contentValues.put("Menu_Show_Video", text);
                        } else if (currentTag.equalsIgnoreCase("Video_FileName")) {
                            contentValues.put("Menu_Video_FileName", text);
                        } else if (currentTag.equalsIgnoreCase("Taxed_Price")) {
                            // Prices, flags, dates, times and nutrition values are stored as the
                            // received text, with no conversion or checking.
                            contentValues.put("Menu_Taxed_Price", text);
                        } else if (currentTag.equalsIgnoreCase("Promotion_Taxed_Price")) {
                            contentValues.put("Menu_Promotion_Taxed_Price", text);
                        } else if (currentTag.equalsIgnoreCase("Under_Promotion")) {
                            contentValues.put("Menu_Under_Promotion", text);
                        } else if (currentTag.equalsIgnoreCase("Promotion_Full_Day")) {
                            contentValues.put("Menu_Promotion_Full_Day", text);
                        } else if (currentTag.equalsIgnoreCase("Promotion_Start_Date")) {
                            contentValues.put("Menu_Promotion_Start_Date", text);
                        } else if (currentTag.equalsIgnoreCase("Promotion_End_Date")) {
                            contentValues.put("Menu_Promotion_End_Date", text);
                        } else if (currentTag.equalsIgnoreCase("Promotion_Start_Time")) {
                            contentValues.put("Menu_Promotion_Start_Time", text);
                        } else if (currentTag.equalsIgnoreCase("Promotion_Duration")) {
                            contentValues.put("Menu_Promotion_Duration", Integer.parseInt(text));
                        } else if (currentTag.equalsIgnoreCase("Item_Desc_PL")) {
                            contentValues.put("Menu_Item_Desc_PL", text);
                        } else if (currentTag.equalsIgnoreCase("Item_Desc_SL")) {
                            contentValues.put("Menu_Item_Desc_SL", text);
                        } else if (currentTag.equalsIgnoreCase("Meat_Origin_PL")) {
                            contentValues.put("Menu_Meat_Origin_PL", text);
                        } else if (currentTag.equalsIgnoreCase("Meat_Origin_SL")) {
                            contentValues.put("Menu_Meat_Origin_SL", text);
                        } else if (currentTag.equalsIgnoreCase("Dinein_Only")) {
                            contentValues.put("Menu_Dinein_Only", text);
                        } else if (currentTag.equalsIgnoreCase("isFiller")) {
                            contentValues.put("Menu_isFiller", text);
                        } else if (currentTag.equalsIgnoreCase("Show_AddOns")) {
                            contentValues.put("Menu_Show_AddOns", text);
                        } else if (currentTag.equalsIgnoreCase("AddOns_Multiple")) {
                            contentValues.put("Menu_AddOns_Multiple", text);
                        } else if (currentTag.equalsIgnoreCase("AddOns_Mandatory")) {
                            contentValues.put("Menu_AddOns_Mandatory", text);
                        } else if (currentTag.equalsIgnoreCase("Show_Meat_Origin")) {
                            contentValues.put("Menu_Show_Meat_Origin", text);
                        } else if (currentTag.equalsIgnoreCase("Show_Nutrition_Values")) {
                            contentValues.put("Menu_Show_Nutrition_Values", text);
                        } else if (currentTag.equalsIgnoreCase("Cost")) {
                            contentValues.put("Menu_Cost", text);
                        } else if (currentTag.equalsIgnoreCase("Calories")) {
                            contentValues.put("Menu_Calories", text);
                        } else if (currentTag.equalsIgnoreCase("Total_Fat")) {
                            contentValues.put("Menu_Total_Fat", text);
                        } else if (currentTag.equalsIgnoreCase("Saturated_Fat")) {
                            contentValues.put("Menu_Saturated_Fat", text);
                        } else if (currentTag.equalsIgnoreCase("Cholesterol")) {
                            contentValues.put("Menu_Cholesterol", text);
                        } else if (currentTag.equalsIgnoreCase("Sodium")) {
                            contentValues.put("Menu_Sodium", text);
                        } else if (currentTag.equalsIgnoreCase("Carbonhydrates")) {
                            contentValues.put("Menu_Carbonhydrates", text);
                        } else if (currentTag.equalsIgnoreCase("Sugars")) {
                            contentValues.put("Menu_Sugars", text);
                        } else if (currentTag.equalsIgnoreCase("Fiber")) {
                            contentValues.put("Menu_Fiber", text);
                        } else if (currentTag.equalsIgnoreCase("Protein")) {
                            contentValues.put("Menu_Protein", text);
                        } else if (currentTag.equalsIgnoreCase("Currency_Abbreviations_PL")) {
                            // These currency columns, like Category_Image_FileName, keep the
                            // element name without the Menu_ prefix.
                            contentValues.put("Currency_Abbreviations_PL", text);
                        }

                        else if (currentTag.equalsIgnoreCase("Currency_Abbreviations_SL")) {
                            contentValues.put("Currency_Abbreviations_SL", text);
                        }
                        else if (currentTag.equalsIgnoreCase("Currency_String_Format")) {
                            contentValues.put("Currency_String_Format", text);
                        }

                        // End tags that match no branch, including the reply's wrapper elements,
                        // are ignored.
                        break;

                }
                eventType = parser.next();
            }
        } catch (Exception e)
        {
            //General Error
            Log.e("Get Menu", "Parsing Failed", e);

        }
    }
    /**
     * Opens one connection per Item and closes it after the insert, using the context that Get
     * stored.
     */
    private void WriteDBRecord(ContentValues contentValues)
    {
        //Open Database Connection
        databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.open();
        //Insert Record
        databaseAdapter.dbCreateTableRecord(Table_Name, contentValues);
        //Close Database
        databaseAdapter.close();
    }


}
