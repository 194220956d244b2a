/*
 * Runs a full-screen slideshow of announcement images whose file names come from the database and
 * whose files must already be in the app's files directory. On each resume it reloads timing and
 * animation choices from shared preferences, rebuilds the slide list and starts a Handler timer
 * that advances one slide every flipTime seconds; onPause removes the pending callback so the
 * timer stops while the screen is hidden. Each slide animates the old image out of the first
 * ImageView and the new one into the second, then copies the new bitmap into the first so it is
 * ready to animate out next time.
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

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_announcements);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume()
    {
        // Resetting to -1 makes the first increment in Show_Next_Item land on index 0, so each
        // resume restarts the show from the first slide.
        Items_Total_Count = 0;
        Items_Current_ID = -1;

        LoadSettings();
        ShowAnnouncements();

        super.onResume();
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause()
    {
        TV_Show_Handler.removeCallbacks(TV_Show_Runnable);
        super.onPause();
    }

    private int Items_Total_Count = 0;
    private int Items_Current_ID = -1;
    private int Items_Missing_Count = 0;

    private int flipTime = 5;

    protected void LoadSettings()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference is stored as a string, so a value that is not a whole number makes
        // parseInt throw here; the default "5" means five seconds per slide.
        flipTime = Integer.parseInt(prefs.getString("flipTime", "5"));
        // Both strings must name resources of type anim, because they are looked up by name each
        // time a slide is animated.
        Animation_In = prefs.getString("Animation_In", "push_from_top_left_corner_in");
        Animation_Out = prefs.getString("Animation_Out", "push_to_top_right_corner_out");
    }

    private void ShowAnnouncements()
    {
        DatabaseAdapter mDbHelper = new DatabaseAdapter(getApplicationContext());
        mDbHelper.open();

        Cursor CR_Ann_Images = mDbHelper.getAnnouncementsImages();

        Items_Total_Count = CR_Ann_Images.getCount();
        Log.d("Images Count:", String.valueOf(Items_Total_Count));

        // With no rows no list is built and no timer is posted, so the screen keeps whatever the
        // layout shows.
        if (Items_Total_Count != 0)
        {
            sliderItems = new ArrayList<>();

            if (CR_Ann_Images.moveToFirst())
            {
                do
                {
                    SliderAnnouncement item = new SliderAnnouncement();
                    item.setImage_FileName(CR_Ann_Images.getString(CR_Ann_Images.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")));
                    Log.d("Ann_File_Name", CR_Ann_Images.getString(CR_Ann_Images.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")));
                    sliderItems.add(item);
                } while (CR_Ann_Images.moveToNext());
            }

            Go_StartTheShow();
        }
        CR_Ann_Images.close();
        mDbHelper.close();
    }

    Handler TV_Show_Handler = new Handler();
    Runnable TV_Show_Runnable;

    private void Go_StartTheShow()
    {
        TV_Show_Runnable = new Runnable() {
            public void run() {
                Show_Next_Item();
                // Rescheduling itself after each slide keeps the loop running until onPause
                // removes the callback.
                TV_Show_Handler.postDelayed(TV_Show_Runnable, flipTime * 1000);
            }
        };

        // The first slide appears only after one full delay, e.g. 5 × 1000 = 5000 ms with the
        // default flipTime.
        TV_Show_Handler.postDelayed(TV_Show_Runnable, flipTime * 1000);
    }

    private void Show_Next_Item()
    {
        Items_Current_ID ++;

        // Wraps round the list, e.g. with three items index 2 becomes 3 and is reset to 0.
        if (Items_Current_ID >= Items_Total_Count)
        {
            Items_Current_ID = 0;
        }

        Log.d("Current_ID", String.valueOf(Items_Current_ID));

        String fileName = sliderItems.get(Items_Current_ID).getImage_FileName();
        File file = new File(getFilesDir().toString() + "/" + fileName);

        if (file.exists()) {
            Items_Missing_Count = 0;
            Bitmap itemBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

            AnimateImageOut();
            AnimateImageIn(itemBitmap);
        } else {
            Log.d("Ann_File_Name", "Did not find Announcement Image");
            // Skips to the next item when the file is not cached, at most once round the list; if
            // no listed file exists, the next timer tick tries again.
            if (++Items_Missing_Count < Items_Total_Count) {
                Show_Next_Item();
            } else {
                Items_Missing_Count = 0;
            }
        }
    }

    private List<SliderAnnouncement> sliderItems;

    private String Animation_In = "push_from_top_left_corner_in";
    private String Animation_Out = "push_to_top_right_corner_out";

    private void AnimateImageOut()
    {
        final ImageView item_Image = findViewById(R.id.img_Item_Image_01);

        // getIdentifier turns the preference name into a resource id; a name with no matching anim
        // resource gives 0, which loadAnimation cannot load.
        int animationId = getResources().getIdentifier(Animation_Out, "anim", getPackageName());
        Animation anim = AnimationUtils.loadAnimation(this, animationId);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                item_Image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Hiding the first view after it slides out lets the second view, which holds the
                // new bitmap, show alone; the next slide's out animation makes it visible again.
                item_Image.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        item_Image.startAnimation(anim);
    }

    private void AnimateImageIn(final Bitmap itemBitmap)
    {
        final ImageView item_Image_01 = findViewById(R.id.img_Item_Image_01);
        final ImageView item_Image_02 = findViewById(R.id.img_Item_Image_02);

        int animationId = getResources().getIdentifier(Animation_In, "anim", getPackageName());
        Animation anim = AnimationUtils.loadAnimation(this,
                animationId);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The new bitmap is set as the animation starts, so it is the image that slides
                // in.
                item_Image_02.setImageBitmap(itemBitmap);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Copying the bitmap into the first view makes it the image that animates out on
                // the next slide.
                item_Image_01.setImageBitmap(itemBitmap);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        item_Image_02.startAnimation(anim);
    }
}
