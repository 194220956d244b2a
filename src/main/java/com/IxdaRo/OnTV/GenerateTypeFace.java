/*
 * Resolves the typeface for important or normal text from font names held in string resources,
 * using the RTL name for language code "ar" and the LTR one otherwise, then loading it as a font
 * resource of the app package.
 */
package com.IxdaRo.OnTV;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

class GenerateTypeFace {

     Typeface ImportantText(Context context , String Language_Code ) {

        String fontName = context.getResources().getString(R.string.ImportantFont_LTR);

        if (Language_Code.equals("ar")){
            fontName = context.getResources().getString(R.string.ImportantFont_RTL);
        }

        if (fontName.contains(".")) {
            // Only the text before the first dot is kept, e.g. "myfont.ttf" gives "myfont", since
            // font resources are looked up without extensions.
            fontName = fontName.substring(0, fontName.indexOf("."));
        }


            Log.i("fontName important", fontName);

            return ResourcesCompat.getFont(context, context.getResources().getIdentifier(fontName, "font", context.getPackageName()));

    }

     Typeface NormalText(Context context , String Language_Code ) {

        String fontName = context.getResources().getString(R.string.NormalFont_LTR);

        // Matching is exact and case-sensitive, so "AR" or "ar-SA" get the LTR font.
        if (Language_Code.equals("ar")){
            fontName = context.getResources().getString(R.string.NormalFont_RTL);
        }

        if (fontName.contains(".")) {
            fontName = fontName.substring(0, fontName.indexOf("."));
        }

        Log.i("fontName important", fontName);

        return ResourcesCompat.getFont(context, context.getResources().getIdentifier(fontName, "font", context.getPackageName()));

    }
}
