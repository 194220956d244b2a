/*
 * Runs a full-screen slideshow of menu items. On each resume it reloads preferences, then reads
 * rows from DatabaseAdapter into SliderItem objects, using the promotion price only when an item
 * is flagged and the current date and time fall inside its window. A Handler then calls
 * Show_Next_Item every flipTime seconds; each call advances the index cyclically, fills the texts
 * and animates the item's image from the app's files directory. The timer is cancelled in onPause
 * and restarted by the next onResume. Items_Total_Count, Items_Current_ID and sliderItems are
 * shared between the loader and the display step.
 */
package com.IxdaRo.OnTV;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ItemsImagesActivity extends AppCompatActivity {
    private int Items_Total_Count = 0;
    /**
     * Starts at -1 so the first increment in Show_Next_Item shows index 0.
     */
    private int Items_Current_ID = -1;
    /**
     * Counts consecutive items without an image file during one advance; reset when a file is
     * found or when the whole list has been tried.
     */
    private int Items_Missing_Count = 0;
    private boolean Show_Texts;
    /**
     * Seconds between slides; overwritten by LoadSettings from the stored string preference.
     */
    private int flipTime = 5;
    private List<SliderItem> sliderItems;

    Handler TV_Show_Handler = new Handler();
    /**
     * Holds the self-reposting task so onPause can remove it from the handler queue.
     */
    Runnable TV_Show_Runnable;
    /**
     * Names of anim resources, looked up at run time with getIdentifier; replaced from preferences
     * in LoadSettings.
     */
    private String Animation_In = "push_from_top_left_corner_in";
    private String Animation_Out = "push_to_top_right_corner_out";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_images);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        // Counters are reset before loading, so a resumed show starts again from the first item
        // with the freshly loaded count.
        Items_Total_Count = 0;
        Items_Current_ID = -1;
        LoadSettings();
        PrepareData();

        // The text panel is shown or hidden according to the Show_Texts preference.
        RelativeLayout ly_Item_Info = findViewById(R.id.ly_Item_Info);
        if (Show_Texts) {
            ly_Item_Info.setVisibility(View.VISIBLE);
        } else {
            ly_Item_Info.setVisibility(View.GONE);
        }
        super.onResume();
        // Keeps the display awake while the slideshow is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        // Stops further slides while paused; without this the pending Runnable would keep firing
        // on the handler.
        TV_Show_Handler.removeCallbacks(TV_Show_Runnable);
        super.onPause();
    }

    /**
     * Reads every row returned by getMenuItemsImages into a new sliderItems list and starts the
     * timer only when at least one row exists. With zero rows no list is built and no slide is
     * scheduled. The cursor and adapter are closed in both cases.
     */
    private void PrepareData() {
        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        Cursor itemsCursor = dbAdapter.getMenuItemsImages();
        Items_Total_Count= itemsCursor.getCount();
        Log.d("Images Count:",String.valueOf(Items_Total_Count));

        if(Items_Total_Count != 0)
        {
            sliderItems = new ArrayList<>();
            if (itemsCursor.moveToFirst()) {
                do {
                    SliderItem sliderItem = new SliderItem();
                    sliderItem.setMenu_Item_Name_PL(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Item_Name_PL")));
                    sliderItem.setMenu_Item_Name_SL(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Item_Name_SL")));
                    sliderItem.setImage_FileName(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Image_FileName")));
                    sliderItem.setCurrency_Abbreviations(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Currency_Abbreviations_PL")));
                    sliderItem.setCurrency_String_Format(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Currency_String_Format")));

                    // Promotion flags are stored as text and compared case-insensitively with
                    // "True". When the item is not on promotion, or the window check fails, the
                    // item is marked inactive and the regular taxed price is used.
                    if (itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Under_Promotion")).equalsIgnoreCase("True")) {
                        boolean Promotion_FullDay = itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Promotion_Full_Day")).equalsIgnoreCase("True");
                        if (CheckPromotionDateTime(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Promotion_Start_Date")),
                                            itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Promotion_End_Date")),
                                            Promotion_FullDay,
                                            itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Promotion_Start_Time")),
                                            itemsCursor.getInt(itemsCursor.getColumnIndexOrThrow("Menu_Promotion_Duration")))) {
                            sliderItem.setMenu_Active_Promotion("True");
                            sliderItem.setMenu_Item_Price(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Promotion_Taxed_Price")));
                        } else {
                            sliderItem.setMenu_Active_Promotion("False");
                            sliderItem.setMenu_Item_Price(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Taxed_Price")));
                        }
                    } else {
                        sliderItem.setMenu_Active_Promotion("False");
                        sliderItem.setMenu_Item_Price(itemsCursor.getString(itemsCursor.getColumnIndexOrThrow("Menu_Taxed_Price")));
                    }

                    sliderItems.add(sliderItem);
                } while (itemsCursor.moveToNext());
            }

            Go_StartTheShow();
        }
        itemsCursor.close();
        dbAdapter.close();
    }

    /**
     * Returns true when now is after the start date and before the end date and, unless fullDay,
     * the current time of day lies between the start time and the start time plus duration
     * minutes. Dates parse to midnight, so on the end date itself now is not before it and the
     * result is false. Any ParseException is printed and yields false.
     */
    private boolean CheckPromotionDateTime(String dateStart, String dateEnd, boolean fullDay, String startTime, int duration){
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
        boolean IsActive = false;
        try {
            Date now = new Date();
            Date dateDateStart = sdfDate.parse(dateStart);
            Date dateDateEnd = sdfDate.parse(dateEnd);
            if (now.after(dateDateStart) && now.before(dateDateEnd)) {
                // Now Check The Time Span
                if (fullDay) {return true;}
                // Drops the first 11 characters, so a value holding a 10-character date, a
                // separator and HH:mm:ss leaves only the time part for sdfTime.
                Date dateTimeStart = sdfTime.parse(startTime.substring(11));

                Calendar Cal_TimeStart = Calendar.getInstance(); Cal_TimeStart.setTime(dateTimeStart);
                Calendar Cal_TimeNow = Calendar.getInstance();
                Cal_TimeNow.setTime(now);
                Calendar Cal_TimeStop = Calendar.getInstance(); Cal_TimeStop.setTime(dateTimeStart);
                Cal_TimeStop.add(Calendar.MINUTE, duration);

                // Times are compared as minutes since midnight, and seconds are ignored. Example:
                // start 10:00 with duration 90 gives timeStart 600 and timeStop 690, so at 11:15
                // timeNow is 675 and the promotion is active.
                int timeStart = Cal_TimeStart.get(Calendar.HOUR_OF_DAY)*60 + Cal_TimeStart.get(Calendar.MINUTE);
                int timeNow = Cal_TimeNow.get(Calendar.HOUR_OF_DAY)*60 + Cal_TimeNow.get(Calendar.MINUTE);
                // A window that runs past midnight wraps, e.g. 23:00 plus 120 minutes gives
                // timeStop 60, which is below timeStart; it holds before midnight from timeStart
                // and after midnight until timeStop.
                int timeStop = Cal_TimeStop.get(Calendar.HOUR_OF_DAY)*60 + Cal_TimeStop.get(Calendar.MINUTE);

                Log.d("Calc", String.format("timeStart: %d, TimeNow: %d, timeStop: %d",timeStart,timeNow,timeStop));
                // Equality at either end counts as inside the window.
                if (timeStart <= timeNow && timeNow <= timeStop) {IsActive = true;}
                if (timeStop < timeStart && (timeStart <= timeNow || timeNow <= timeStop)) {IsActive = true;}
            }
        } catch (ParseException e) { e.printStackTrace(); }
        return IsActive;
    }

    /**
     * The first slide appears only after one full flipTime delay, not at once. Each run shows an
     * item and then posts itself again with the same delay, e.g. flipTime 5 posts every 5000 ms.
     */
    private void Go_StartTheShow() {
        TV_Show_Handler.postDelayed(TV_Show_Runnable = new Runnable(){
            public void run(){
                Show_Next_Item();
                TV_Show_Handler.postDelayed(TV_Show_Runnable, (flipTime*1000));
            }
        }, (flipTime*1000));
    }

    private void Show_Next_Item(){
        TextView tv_Item_Name_PL = findViewById(R.id.tv_Item_Name_PL);
        TextView tv_Item_Name_SL = findViewById(R.id.tv_Item_Name_SL);
        TextView tv_Price = findViewById(R.id.tv_Price);
        TextView tv_Only = findViewById(R.id.tv_Only);


        // Advances cyclically: with 3 items the index goes 0, 1, 2, 0.
        Items_Current_ID++;
        if (Items_Current_ID >= Items_Total_Count) {Items_Current_ID = 0;}
        Log.d("Current_ID", String.valueOf(Items_Current_ID));

        SliderItem sliderItem = sliderItems.get(Items_Current_ID);

        // tv_Only is visible only for items whose promotion was found active when the data was
        // loaded; the check is not repeated while the show runs.
        if (sliderItem.getMenu_Active_Promotion()) {tv_Only.setVisibility(View.VISIBLE);}
        else {tv_Only.setVisibility(View.GONE);}

        AnimateTextsIn();

        tv_Item_Name_PL.setText(sliderItem.getMenu_Item_Name_PL());
        tv_Item_Name_SL.setText(sliderItem.getMenu_Item_Name_SL());
        tv_Price.setText(sliderItem.getMenu_Item_Price_String());

        String fileName = sliderItem.getImage_FileName();
        // Image names are resolved relative to the app's internal files directory.
        File file = new File(getFilesDir().toString() + "/" + fileName);
        // Items whose image file is missing are skipped by recursing to the next one, at most once
        // round the list; if no item has a file on disk the next timer tick tries again.
        if (file.exists()) {
            Items_Missing_Count = 0;
            // The bitmap is decoded from disk each time the item is shown.
            Bitmap imageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // The old image slides out of img_Item_Image_01 while the new one slides in on
            // img_Item_Image_02.
            AnimateImageOut();
            AnimateImageIn(imageBitmap);
        } else if (++Items_Missing_Count < Items_Total_Count) {Show_Next_Item();}
        else {Items_Missing_Count = 0;}
    }

    /**
     * Plays the configured out animation on the first image view and hides that view when the
     * animation ends, so only the second view stays visible until the next swap.
     */
    private void AnimateImageOut() {
        final ImageView item_Image  = findViewById(R.id.img_Item_Image_01);

        Animation anim = AnimationUtils.loadAnimation(this, getResources().getIdentifier(Animation_Out, "anim", getPackageName()));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {item_Image.setVisibility(View.VISIBLE);}
            @Override
            public void onAnimationEnd(Animation animation) {item_Image.setVisibility(View.GONE);}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        item_Image.startAnimation(anim);
    }

    /**
     * The second view takes the new bitmap as its in-animation starts. When the animation ends the
     * first view gets the same bitmap, so the next out-animation moves the image now on screen.
     */
    private void AnimateImageIn(Bitmap itemBitmap) {
        final ImageView item_Image_01  = findViewById(R.id.img_Item_Image_01);
        final ImageView item_Image_02  = findViewById(R.id.img_Item_Image_02);

        Animation anim = AnimationUtils.loadAnimation(this, getResources().getIdentifier(Animation_In, "anim", getPackageName()));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                item_Image_02.setImageBitmap(itemBitmap);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                item_Image_01.setImageBitmap(itemBitmap);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        item_Image_02.startAnimation(anim);
    }

    /**
     * Replays the Landing effect for 1500 ms, once, on both name views and the price layout at
     * every slide.
     */
    private void AnimateTextsIn() {
        YoYo.with(Techniques.Landing) .duration(1500).repeat(0).delay(0).playOn(findViewById(R.id.tv_Item_Name_PL));
        YoYo.with(Techniques.Landing) .duration(1500).repeat(0).delay(0).playOn(findViewById(R.id.tv_Item_Name_SL));
        YoYo.with(Techniques.Landing).duration(1500).repeat(0).delay(0).playOn(findViewById(R.id.ly_Price));
    }

    /**
     * flipTime is stored as a string, so a non-numeric value makes Integer.parseInt throw
     * NumberFormatException. An animation name with no matching anim resource gives identifier 0,
     * which loadAnimation cannot load.
     */
    protected void LoadSettings() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);
        Show_Texts = SP.getBoolean("Show_Texts", true);
        flipTime = Integer.parseInt(SP.getString("flipTime", "5"));
        Animation_In = SP.getString("Animation_In", "push_from_top_left_corner_in");
        Animation_Out = SP.getString("Animation_Out", "push_to_top_right_corner_out");
    }
}
