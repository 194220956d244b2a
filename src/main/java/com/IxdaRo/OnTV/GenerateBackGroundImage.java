/*
 * Loads the main-page or inner-page background image that the design-image table names for the
 * device's current orientation. Each method builds a lookup key from page and orientation, reads
 * the record's file name and tile flag through DatabaseAdapter, and decodes that file from the
 * app's private files directory. It falls back to the bundled img_2 drawable when the name is
 * empty or the file is missing. The two overloads that take an ImageView also choose its scale
 * type and set the drawable on it, while the others return the drawable. No state is kept between
 * calls.
 */
package com.IxdaRo.OnTV;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

class GenerateBackGroundImage {

    /**
     * Returns the main-page background for the current orientation without touching any view, so
     * the caller decides how it is scaled.
     */
    BitmapDrawable Main_BG_Tiled(Context context) {

        Bitmap bi;
        BitmapDrawable bd;
        String Target_Image_Name;

        String imageType;

        // Any orientation other than landscape, including square or undefined, selects the
        // portrait record.
        int mode = context.getResources().getConfiguration().orientation;

        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            imageType = "On Tablet# Main Page Background# Landscape";
        } else {
            imageType = "On Tablet# Main Page Background# Portrait";
        }

        // now get record from Table
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        // The adapter is opened, queried once and closed before any file is read, so no connection
        // stays open while the bitmap decodes.
        databaseAdapter.openForRead();
        ContentValues rmd = databaseAdapter.getDesignImage(imageType);
        databaseAdapter.close();

        // get image
        Target_Image_Name = rmd.getAsString("Image_FileName");
        // The tile flag only affects an image loaded from the files directory; the bundled
        // fallback is never tiled.
        boolean tiled = rmd.getAsBoolean("Image_Tile");

        final File targetImage;

        // get app directory
        String appDirectory = context.getFilesDir().toString();

        // The record holds a bare file name resolved against the app's private files directory,
        // e.g. "bg.png" becomes filesDir + "/bg.png".
        targetImage = new File(appDirectory + "/" + Target_Image_Name);

        // The empty-name check must come first: an empty name makes the path the files directory
        // itself, which exists, so exists() alone would send the directory to the decoder.
        if (Target_Image_Name.equals("") || !targetImage.exists()) { // image not found
            Log.i("Bg Image", "Main BG File Not Found");
            // The same bundled resource is the fallback for both orientations.
            bi = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_2);
            bd = new BitmapDrawable(context.getResources(), bi);
        } else { // image found
            // get the image using the above
            bi = BitmapFactory.decodeFile(targetImage.getAbsolutePath());
            bd = new BitmapDrawable(context.getResources(), bi);
            if (tiled) {
                // Repeating on both axes draws the bitmap at its own size again and again to fill
                // the bounds, instead of stretching one copy.
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
        return bd;
    }

    /**
     * Same lookup as the returning overload, but it also sets the view's scale type to suit the
     * result and installs the drawable on the view.
     */
    void Main_BG_Tiled(Context context, ImageView imageView) {

        Bitmap bi;
        BitmapDrawable bd;
        String Target_Image_Name;

        String imageType;

        int mode = context.getResources().getConfiguration().orientation;

        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            imageType = "On Tablet# Main Page Background# Landscape";
        } else {
            imageType = "On Tablet# Main Page Background# Portrait";
        }

        // now get record from Table
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.openForRead();
        ContentValues rmd = databaseAdapter.getDesignImage(imageType);
        databaseAdapter.close();

        // get image
        Target_Image_Name = rmd.getAsString("Image_FileName");
        boolean tiled = rmd.getAsBoolean("Image_Tile");

        final File targetImage;

        // get app directory
        String appDirectory = context.getFilesDir().toString();

        targetImage = new File(appDirectory + "/" + Target_Image_Name);

        if (Target_Image_Name.equals("") || !targetImage.exists()) { // image not found
            Log.i("Bg Image", "Main BG File Not Found");
            bi = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_2);
            // The fallback is cropped to fill the view while keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bd = new BitmapDrawable(context.getResources(), bi);

        } else { // image found
            // get the image using the above
            bi = BitmapFactory.decodeFile(targetImage.getAbsolutePath());
            bd = new BitmapDrawable(context.getResources(), bi);
            if (tiled) {
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                // FIT_XY makes the drawable's bounds match the view, so the repeated tiles cover
                // the view rather than one scaled copy.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

        }
        // On every path the scale type is set before the drawable is installed.
        imageView.setImageDrawable(bd);
    }

    /**
     * Inner-page counterpart of the main-page methods, with the same steps, keyed by the
     * inner-page records and logging a different message.
     */
    BitmapDrawable Inner_BG_Tiled(Context context) {

        Bitmap bi;

        BitmapDrawable bd;
        String Target_Image_Name;

        String imageType;

        int mode = context.getResources().getConfiguration().orientation;

        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            imageType = "On Tablet# Inner Page Background# Landscape";
        } else {
            imageType = "On Tablet# Inner Page Background# Portrait";
        }

        // now get record from Table
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.openForRead();
        ContentValues rmd = databaseAdapter.getDesignImage(imageType);
        databaseAdapter.close();

        // get image
        Target_Image_Name = rmd.getAsString("Image_FileName");
        boolean tiled = rmd.getAsBoolean("Image_Tile");

        final File targetImage;

        // get app directory
        String appDirectory = context.getFilesDir().toString();

        targetImage = new File(appDirectory + "/" + Target_Image_Name);

        // Same empty-name guard as for the main page.
        if (Target_Image_Name.equals("") || !targetImage.exists()) { // image not found
            Log.i("Bg Image", "Inner BG File Not Found");
            bi = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_2);
            bd = new BitmapDrawable(context.getResources(), bi);
        } else { // image found
            // get the image using the above
            bi = BitmapFactory.decodeFile(targetImage.getAbsolutePath());
            bd = new BitmapDrawable(context.getResources(), bi);
            if (tiled) {
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
        return bd;
    }

    /**
     * Inner-page version of the ImageView overload, with the same scale type rules: FIT_XY only
     * for a tiled file, CENTER_CROP otherwise.
     */
    void Inner_BG_Tiled(Context context, ImageView imageView) {
        Bitmap bi;
        BitmapDrawable bd;
        String Target_Image_Name;

        String imageType;

        int mode = context.getResources().getConfiguration().orientation;

        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            imageType = "On Tablet# Inner Page Background# Landscape";
        } else {
            imageType = "On Tablet# Inner Page Background# Portrait";
        }

        // now get record from Table
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(context);
        databaseAdapter.openForRead();
        ContentValues rmd = databaseAdapter.getDesignImage(imageType);
        databaseAdapter.close();

        // get image
        Target_Image_Name = rmd.getAsString("Image_FileName");
        boolean tiled = rmd.getAsBoolean("Image_Tile");

        final File targetImage;

        // get app directory
        String appDirectory = context.getFilesDir().toString();

        targetImage = new File(appDirectory + "/" + Target_Image_Name);

        if (Target_Image_Name.equals("") || !targetImage.exists()) { // image not found
            Log.i("Bg Image", "Inner BG File Not Found");
            bi = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_2);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bd = new BitmapDrawable(context.getResources(), bi);
        } else { // image found
            // get the image using the above
            bi = BitmapFactory.decodeFile(targetImage.getAbsolutePath());
            bd = new BitmapDrawable(context.getResources(), bi);
            if (tiled) {
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        imageView.setImageDrawable(bd);
    }

}
