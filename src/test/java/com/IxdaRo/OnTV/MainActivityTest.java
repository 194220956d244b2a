/*
 * Exercises the main screen. It covers the logo animation on resume and the four buttons, which
 * either open a screen or explain in a dialog why not. It also covers the blocking dialog shown
 * when the stored minimum version is above this build, and the password check in front of
 * settings. The helpers press the real buttons by their visible text. open returns the started
 * activity's short class name, or the dialog text when nothing started, so one string assertion
 * covers both outcomes.
 */
package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds and fully sets up a fresh MainActivity on every call, so a later call sees
     * preferences written in between.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Taps Settings, types the password into the latest alert's custom view and confirms. It then
     * idles the main looper so anything the confirm posts runs before the caller asserts. The
     * alert is returned so its message can be checked.
     */
    private AlertDialog askPassword(MainActivity main, String password) {
        withText(main.getWindow().getDecorView(), "Settings").performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alert).getView()).setText(password);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return alert;
    }

    private String open(MainActivity main, String button) {
        withText(main.getWindow().getDecorView(), button).performClick();
        // getNextStartedActivity removes the intent it returns, so each open call sees only what
        // its own tap started.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? dialogText() : next.getComponent().getShortClassName();
    }

    @Test
    public void mainScreenAnimatesItsLogoAndOpensEachScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View logo = main.findViewById(R.id.btn_QD_Logo);
        // Setting the scale to 3 first proves that the pause-resume cycle, not a leftover value,
        // is what sets the scale to 1.5.
        logo.setScaleX(3f);
        controller.pause().resume();
        // The landing animation starts the logo at 1.5 times its size and scales it down to 1.
        assertEquals(1.5f, logo.getScaleX(), 0.01f);
        // Two seconds on the main looper are enough for the animation to settle at scale 1.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1f, logo.getScaleX(), 0.01f);

        assertEquals("We could not find any images to play!\nClose\n", open(main, "Items Images"));
        assertEquals("We could not find any video to play!\nClose\n", open(main, "Items Videos"));
        assertEquals("We could not find any announcement to play!\nClose\n", open(main, "Announcements"));
        assertEquals("We could not find any category!\nClose\n", open(main, "Categories"));

        // With Wi-Fi on, an active licence and the menu loaded, each button starts its screen
        // instead of showing a dialog.
        wifi(true);
        activated(true, 0);
        loadMenu(100, 101);
        assertEquals(".ItemsImagesActivity", open(main, "Items Images"));
        assertEquals(".VideosActivity", open(main, "Items Videos"));
        assertEquals(".AnnouncementsActivity", open(main, "Announcements"));
        assertEquals(".CatsChooserActivity", open(main, "Categories"));
    }

    @Test
    public void tooOldVersionBlocksTheScreenAndAsksForTheStoreListing() {
        DatabaseAdapter db = new DatabaseAdapter(context());
        db.open();
        ContentValues row = new ContentValues();
        row.put("Parameter_Kind", "QD On TV");
        row.put("Parameter_Code", "Min Version Accepted");
        // A minimum accepted version of 9 is above this build, so the main screen opens with the
        // blocking dialog.
        row.put("Parameter_Value", "9");
        db.dbCreateTableRecord("tbl_Settings", row);
        db.close();
        MainActivity main = main();
        Dialog blocking = dialog();
        assertEquals(main.getString(R.string.msg_This_Version_is_Very_Old) + "\nClose\n", dialogText());
        // Back does not dismiss the blocking dialog. Only its Close button acts: it opens the
        // store page for this package and finishes the activity.
        blocking.onBackPressed();
        assertTrue(blocking.isShowing());
        blocking.findViewById(R.id.btn_Close).performClick();
        assertEquals("market://details?id=com.IxdaRo.OnTV", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOpenOnlyWithTheMasterPassword() {
        MainActivity main = main();
        // With no Master_Password stored, 1111 opens settings, and the prompt shows the
        // Pass_Dialog_Msg1111 text.
        AlertDialog alert = askPassword(main, "1111");
        assertEquals(main.getString(R.string.Pass_Dialog_Msg1111), shadowOf(alert).getMessage());
        assertEquals(SetPreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once a password is stored, 1111 and an empty entry are both refused with a dialog and
        // nothing starts. Only the stored 2468 opens settings.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("Master_Password", "2468").commit();
        main = main();
        alert = askPassword(main, "1111");
        assertEquals(main.getString(R.string.Pass_Dialog_Msg), shadowOf(alert).getMessage());
        assertEquals(main.getString(R.string.msg_Password_is_Not_Correct) + "\nClose\n", dialogText());
        askPassword(main, "");
        assertEquals(main.getString(R.string.msg_Password_is_Not_Correct) + "\nClose\n", dialogText());
        assertNull(shadowOf(main).getNextStartedActivity());
        askPassword(main, "2468");
        assertEquals(SetPreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
