/*
 * Holds shared constants: a service ID, two service base URLs, number patterns for integers and
 * for currency with up to two decimals, and a licence-check switch.
 */
package com.IxdaRo.OnTV;

final class Constants {
    static final String Service_ID = "Menu_On_TV";
    static final String SERVER = "https://services.menuvendor.example/menuservices/On_TV/";
    static final String Common_Services_Server = "https://services.menuvendor.example/menuservices/Common/";

    static final String Integer_Format = "#,##0";
    static final String Currency_Format = "#,##0.##";

    static final boolean Check_License = true;
}
