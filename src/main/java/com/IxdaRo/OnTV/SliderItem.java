/*
 * Holds one menu item's two names, price, currency display settings, promotion flag and image file
 * name. The price text is parsed to a double and the promotion text to a boolean when they are
 * set, and the price is formatted with its currency on the way out.
 */
package com.IxdaRo.OnTV;

import android.util.Log;

import java.text.DecimalFormat;

class SliderItem {
    private String Menu_Item_Name_PL;
    private String Menu_Item_Name_SL;
    private double Menu_Item_Price;

    private String Currency_Abbreviations;
    private String Currency_String_Format;

    private boolean Menu_Active_Promotion;

    private String Image_Name;

    public String getMenu_Item_Name_PL() {
        return this.Menu_Item_Name_PL;
    }

    public String getMenu_Item_Name_SL() {
        return this.Menu_Item_Name_SL;
    }

    public void setMenu_Item_Name_PL(String Menu_Item_Name_PL) {
        this.Menu_Item_Name_PL = Menu_Item_Name_PL;
    }

    public void setMenu_Item_Name_SL(String Menu_Item_Name_SL) {
        this.Menu_Item_Name_SL = Menu_Item_Name_SL;
    }

    void setImage_FileName(String fileName) {
        this.Image_Name = fileName;
    }

    String getImage_FileName() {
        return this.Image_Name;
    }

    public boolean getMenu_Active_Promotion() {
        return this.Menu_Active_Promotion;
    }

    void setMenu_Active_Promotion(String Menu_Active_Promotion) {
        // Only "True", in any letter case, sets the flag. Any other text, such as "Yes" or "1",
        // gives false.
        this.Menu_Active_Promotion = Menu_Active_Promotion.equalsIgnoreCase("True");
    }

    double getMenu_Item_Price_Double(){
        return this.Menu_Item_Price;
    }

    String getMenu_Item_Price_String() {
        // The pattern comes from setCurrency_String_Format, so that setter must be called first.
        // Example: pattern "0.00", price 12.5 and abbreviation "EUR" give "12.50 EUR".
        DecimalFormat df = new DecimalFormat(this.Currency_String_Format);
        return df.format(this.Menu_Item_Price) + " " + this.Currency_Abbreviations;
    }

    void setMenu_Item_Price(String Menu_Item_Price) {
        try {
            // Text that does not parse, such as "12,50", gives a price of 0.0 instead of an
            // exception.
            this.Menu_Item_Price = Double.parseDouble(Menu_Item_Price);
        } catch (NumberFormatException e) {
            Log.d("Price", "Converting Error");
            this.Menu_Item_Price = 0.0d;
        }
    }

    public void setCurrency_Abbreviations(String currency_Abbreviations) {
        this.Currency_Abbreviations = currency_Abbreviations;
    }

    public void setCurrency_String_Format(String currency_String_Format) {
        this.Currency_String_Format = currency_String_Format;
    }
}
