/*
 * Tests the settings screen: its read-only version and licence entries, the preferences it writes,
 * and its Download Data, Download All Media, Download Missing Media and Choose Menu actions. Every
 * test starts from openSettings, which turns Wi-Fi on, activates the licence, stores a message and
 * sets up the activity. Each download action ends with a summary dialog. waitForSummary polls
 * until a dialog with tv_Dialog_Message exists and returns its text, and the table counts and
 * files then show what the action changed.
 */
package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SetPreferenceActivityTest {
    private SetPreferenceActivity settings;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());

    @Before
    public void openSettings() {
        wifi(true);
        activated(true, 0);
        // The stored message is what the Licence_Message entry must show as its summary.
        prefs.edit().putString("Licence_Message", "Everything is fine").commit();
        settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
        // A device has been up for a while: the download buttons ignore taps within 10 s of the last one.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    private void tap(String button) {
        withText(settings.getWindow().getDecorView(), button).performClick();
    }

    private String waitForSummary() throws InterruptedException {
        // The summary dialog appears only once the download is done, not when the button is
        // tapped, so the test polls for it.
        waitFor(() -> dialog().findViewById(R.id.tv_Dialog_Message) != null, 60);
        return dialogText();
    }

    /**
     * Runs Download Data and waits for its summary, so the tables are filled before a test's own
     * step.
     */
    private void downloadData() throws InterruptedException {
        tap("Download Data");
        waitForSummary();
    }

    @Test
    public void settingsScreenShowsTheLicenceAndStoresSettingsUnderTheirKeys() {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Hidden_Preferences is absent from the screen. The version, licence code, status, message
        // and last-check entries show stored values as their summaries.
        assertNull(fragment.findPreference("Hidden_Preferences"));
        assertEquals("Application Version is: 3.5.0", fragment.findPreference("App_Version").getSummary());
        assertEquals("00000000-0000-0000-0000-000000000000", fragment.findPreference("Licence_Code").getSummary());
        assertEquals("Active", fragment.findPreference("Licence_Status").getSummary());
        assertEquals("Everything is fine", fragment.findPreference("Licence_Message").getSummary());
        // Comparing against the stored value keeps this assertion independent of the last-check
        // format.
        assertEquals(prefs.getString("Legal_Status_LastChecked", ""), fragment.findPreference("Legal_Status_LastChecked").getSummary());
        assertTrue(fragment.getListView().getChildCount() > 3);

        ((CheckBoxPreference) fragment.findPreference("Show_Texts")).setChecked(false);
        ((EditTextPreference) fragment.findPreference("flipTime")).setText("10");
        ((EditTextPreference) fragment.findPreference("Master_Password")).setText("2468");
        // Changing the preference objects writes to the default shared preferences under the same
        // keys.
        assertFalse(prefs.getBoolean("Show_Texts", true));
        assertEquals("10", prefs.getString("flipTime", ""));
        assertEquals("2468", prefs.getString("Master_Password", ""));
    }

    @Test
    public void downloadDataRefreshesTheTablesAndShowsTheReply() throws Exception {
        tap("Download Data");
        assertEquals("Settings are up to date\nClose\n", waitForSummary());
        DatabaseAdapter db = new DatabaseAdapter(settings);
        db.openForRead();
        // 3 settings, 2 categories, 3 menu items and 2 announcements are what the default menu
        // download stores.
        assertEquals(3, db.GetTableCount("tbl_Settings"));
        assertEquals(2, db.GetTableCount("tbl_Categories"));
        assertEquals(3, db.GetTableCount("tbl_MenuOfOutlet"));
        assertEquals(2, db.GetTableCount("tbl_MenuAnnouncements"));
        db.close();
    }

    @Test
    public void downloadAllMediaReplacesTheFilesOnceWithinTenSeconds() throws Exception {
        downloadData();
        // A stray file written beforehand shows that Download All Media removes files it did not
        // download.
        File stray = new File(settings.getFilesDir(), "old.png");
        Files.write(stray.toPath(), new byte[]{1});
        tap("Download All Media");
        // Of the 8 files, 7 arrive and 1 fails, 7 + 1 = 8. None counts as already existing, since
        // this action replaces files rather than keeping them.
        assertEquals("Total files to download: 8\nAlready Existing Files: 0\nFiles Downloaded Successfully: 7\nFailed to Download: 1\nClose\n", waitForSummary());
        assertFalse(stray.exists());
        assertTrue(new File(settings.getFilesDir(), "burger.mp4").exists());

        // Taps on either media button within the 10 s window noted in openSettings are ignored, so
        // the same summary dialog stays the latest one.
        Dialog summary = dialog();
        tap("Download All Media");
        tap("Download Missing Media");
        assertSame(summary, dialog());
    }

    @Test
    public void downloadMissingMediaKeepsTheFilesThatExist() throws Exception {
        downloadData();
        // A one-byte burger.png counts as existing: the summary shows 1 existing and 6 downloaded.
        // The file keeps its length of 1 while cheese.png is fetched in full.
        File burger = new File(settings.getFilesDir(), "burger.png");
        Files.write(burger.toPath(), new byte[]{1});
        tap("Download Missing Media");
        assertEquals("Total files to download: 8\nAlready Existing Files: 1\nFiles Downloaded Successfully: 6\nFailed to Download: 1\nClose\n", waitForSummary());
        assertEquals(1, burger.length());
        assertTrue(new File(settings.getFilesDir(), "cheese.png").length() > 1);
    }

    @Test
    public void chooseMenuStoresTheChosenMenuWhichTheNextDownloadUses() throws Exception {
        tap("Choose Menu");
        // The chooser dialog appears later than the tap, so the test waits for a dialog that holds
        // sp_Menus.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.sp_Menus) != null, 30);
        Dialog chooser = dialog();
        chooser.findViewById(R.id.btn_Cancel_Choose_Menu).performClick();
        // Cancel stores nothing, so Menu_ID stays unset.
        assertFalse(prefs.contains("Menu_ID"));

        tap("Choose Menu");
        waitFor(() -> dialog() != chooser && dialog().findViewById(R.id.sp_Menus) != null, 30);
        Spinner menus = dialog().findViewById(R.id.sp_Menus);
        assertEquals(2, menus.getCount());
        assertEquals("Main Menu", menus.getItemAtPosition(0));
        // Idling the looper lets the spinner's new selection reach the dialog before Confirm
        // stores id 11 and the name Breakfast Menu.
        menus.setSelection(1);
        ShadowLooper.idleMainLooper();
        dialog().findViewById(R.id.btn_Confirm_Choose_Menu).performClick();
        assertEquals("11", prefs.getString("Menu_ID", ""));
        assertEquals("Breakfast Menu", prefs.getString("Menu_Name", ""));

        // With Use_Default_Menu false, the next download uses the stored menu 11 and keeps only
        // its 1 item and 1 announcement.
        prefs.edit().putBoolean("Use_Default_Menu", false).commit();
        downloadData();
        DatabaseAdapter db = new DatabaseAdapter(settings);
        db.openForRead();
        assertEquals(1, db.GetTableCount("tbl_MenuOfOutlet"));
        assertEquals(1, db.GetTableCount("tbl_MenuAnnouncements"));
        db.close();

        // An unknown Outlet_ID makes Choose Menu report that outlet number in a toast.
        prefs.edit().putString("Outlet_ID", "99").commit();
        tap("Choose Menu");
        waitFor(() -> false, 3);
        assertEquals("No outlet 99", toastText());
    }
}
