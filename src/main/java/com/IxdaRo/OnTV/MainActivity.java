/*
 * Home screen of the player. On creation and on each start it reads the master password and
 * language from default shared preferences and checks the database's minimum accepted version,
 * showing a blocking dialog that leads to the store page if this build is older. The Go_ handlers
 * count matching rows through DatabaseAdapter; for images, videos and announcements they also
 * require LicenceHelper to report OK before opening the matching activity. Settings sit behind a
 * password prompt checked against the stored master password. Each start and resume replays the
 * logo landing animation.
 */
package com.IxdaRo.OnTV;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    /**
     * Holds 1111 until LoadSettings reads Master_Password; CheckPassword also compares against
     * 1111 to choose which prompt message to show.
     */
    private String MasterPassword = "1111";
    private String App_Language = "en";
    /**
     * Kept so a later call to ShowOldVersionDialog can see the dialog is already showing and not
     * open a second one.
     */
    private Dialog OldVersionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fullscreen is set here and again in onResume, so it is restored each time the activity
        // comes back to the front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LoadSettings();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here as well as in onCreate makes preferences changed in the settings screen,
        // and the version check, take effect on return to this screen.
        LoadSettings();
        GoShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GoShow();
    }



    public void CheckPassword() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.Pass_Dialog_Title);
        alert.setMessage(R.string.Pass_Dialog_Msg);
        alert.setIcon(R.drawable.ic_password);

        // While the stored password is still the default, this replaces the generic prompt text.
        if (MasterPassword.equals("1111")) {
            alert.setMessage(R.string.Pass_Dialog_Msg1111);
        }

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setView(input);

        alert.setPositiveButton(R.string.btn_Confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Input is trimmed and then compared exactly and case-sensitively, so leading or
                // trailing spaces the user types are ignored.
                String Password_Check = input.getText().toString().trim();

                if (MasterPassword.equals(Password_Check)) {
                    Intent SettingsIntent = new Intent(MainActivity.this, SetPreferenceActivity.class);
                    startActivity(SettingsIntent);
                } else {
                    // A wrong password closes the prompt with a toast, and the user has to press
                    // Settings again to retry.
                    Common.ShowDialogToast(MainActivity.this, getString(R.string.msg_Password_is_Not_Correct));
                }
            }
        });

        alert.setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }


    private void GoShow() {
        // Plays the landing animation on the logo once (repeat 0) over 1500 ms, with no start
        // delay.
        YoYo.with(Techniques.Landing)
                .duration(1500)
                .repeat(0)
                .delay(0)
                .playOn(findViewById(R.id.btn_QD_Logo));
    }

    protected void  LoadSettings() {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Missing keys fall back to the same defaults as the field initialisers, so a fresh
        // install behaves like the initial field values.
        MasterPassword = SP.getString("Master_Password", "1111");
        App_Language = SP.getString("App_Language", "en");




        // Check this version Validity
        DatabaseAdapter db = new DatabaseAdapter(MainActivity.this);
        // The adapter is opened read-only and closed right after the single lookup.
        db.openForRead();
        String ValidVersionString = db.GetSettingValue("QD On TV", "Min Version Accepted");
        db.close();

        // The literal NA, compared ignoring case, skips the version check entirely.
        if (!ValidVersionString.equalsIgnoreCase("NA")) {
            // Any other value must be a plain integer, or parseInt throws NumberFormatException.
            // For example, 12 against a VERSION_CODE of 10 shows the dialog, while 10 or lower
            // does not.
            int ValidVersion = Integer.parseInt(ValidVersionString);
            if (ValidVersion > BuildConfig.VERSION_CODE) {
                ShowOldVersionDialog();
                return;
            }
        }



    }

    private void ShowOldVersionDialog() {
        // LoadSettings runs from both onCreate and onStart, so the dialog may be showing already.
        if (OldVersionDialog != null && OldVersionDialog.isShowing()) {return;}

        final Dialog dialog = OldVersionDialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_toast);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither back nor an outside touch can dismiss it, so the Close button is the only way
        // out, and that button also finishes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        TextView txtMsg = dialog.findViewById(R.id.tv_Dialog_Message);
        txtMsg.setText(R.string.msg_This_Version_is_Very_Old);

        Button dialogBtnClose = dialog.findViewById(R.id.btn_Close);
        dialogBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Tries the store app first through the market scheme; if no activity handles
                    // it, the store's web page is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                // Ends the home screen so an outdated build cannot carry on after being sent to
                // the store.
                finish();
            }
        });

        dialog.show();

    }
    /**
     * Counts image rows first, then checks the licence, and opens the images activity only when
     * both pass; with zero images, no licence lookup is made.
     */
    public void Go_Items_Images(View view) {
        // First check for Images
        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        Cursor ItemsImagesCursor = dbAdapter.getMenuItemsImages();
        int ItemsImagesCount = ItemsImagesCursor.getCount();
        Log.d("Images Count:", String.valueOf(ItemsImagesCount));
        // The cursor is closed before the adapter and before any branching, so both are released
        // on every path.
        ItemsImagesCursor.close();
        dbAdapter.close();

        if (ItemsImagesCount == 0) {
            Common.ShowDialogToast(this, "We could not find any images to play!");
            return;
        }

        ContentValues CV = new LicenceHelper().getLicenceStatus(this);
        // Only the exact string OK passes; any other status shows the stored Licence_Message and
        // stays on this screen.
        if (!CV.getAsString("Licence_Status").equals("OK")) {
            Common.ShowDialogToast(this, CV.getAsString("Licence_Message"));
            return;
        }



        Intent i = new Intent(MainActivity.this, ItemsImagesActivity.class);
        startActivity(i);

    }

    /**
     * Same order as Go_Items_Images: count video rows, then check the licence, then open the
     * videos activity.
     */
    public void Go_Items_Videos(View view) {
        // First check for videos
        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        Cursor ItemsVideosCursor = dbAdapter.getMenuItemsVideos();
        int ItemsVideosCount = ItemsVideosCursor.getCount();
        Log.d("Videos Count:", String.valueOf(ItemsVideosCount));
        ItemsVideosCursor.close();
        dbAdapter.close();

        if (ItemsVideosCount == 0) {
            Common.ShowDialogToast(this, "We could not find any video to play!");
            return;
        }

        ContentValues CV = new LicenceHelper().getLicenceStatus(this);
        if (!CV.getAsString("Licence_Status").equals("OK")) {
            Common.ShowDialogToast(this, CV.getAsString("Licence_Message"));
            return;
        }


        Intent i = new Intent(MainActivity.this, VideosActivity.class);
        startActivity(i);

    }

    /**
     * Settings are reached only through the password prompt, never directly.
     */
    public void Go_Settings(View view) {
        CheckPassword();
    }

    /**
     * Uses the announcements image query; on success it opens the announcements activity after the
     * same licence check.
     */
    public void Go_Announcements(View view) {
        // First check for Images
        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        Cursor ItemsImagesCursor = dbAdapter.getAnnouncementsImages();
        int ItemsImagesCount = ItemsImagesCursor.getCount();
        Log.d("Images Count:", String.valueOf(ItemsImagesCount));
        ItemsImagesCursor.close();
        dbAdapter.close();

        if (ItemsImagesCount == 0) {
            Common.ShowDialogToast(this, "We could not find any announcement to play!");
            return;
        }

        ContentValues CV = new LicenceHelper().getLicenceStatus(this);
        if (!CV.getAsString("Licence_Status").equals("OK")) {
            Common.ShowDialogToast(this, CV.getAsString("Licence_Message"));
            return;
        }

        Intent i = new Intent(MainActivity.this, AnnouncementsActivity.class);
        startActivity(i);
    }

    /**
     * Unlike the other Go_ handlers, this one has no licence check, so a non-empty category list
     * alone opens the chooser.
     */
    public void Go_Categories_Chooser(View view) {
        // First check for Cats
        DatabaseAdapter dbAdapter = new DatabaseAdapter(getApplicationContext());
        dbAdapter.open();
        Cursor myCursor = dbAdapter.getCatsForChooser();
        int CatsCount = myCursor.getCount();
        Log.d("Cats Count:", String.valueOf(CatsCount));
        myCursor.close();
        dbAdapter.close();

        if (CatsCount == 0) {
            Common.ShowDialogToast(this, "We could not find any category!");
        } else {
            Intent i = new Intent(MainActivity.this, CatsChooserActivity.class);
            startActivity(i);
        }
    }
}
