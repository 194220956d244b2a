/*
 * Covers the splash screen's start paths. These are a first start asking for a licence code, a
 * first start without network, and an online start that downloads tables and media before opening
 * the main screen. Also covered are a start with a chosen menu, a menu service that cannot be
 * reached, and a start that moves on after a delay. Each first-start rejection shows a fresh
 * activation dialog, so the tests compare dialog instances instead of reusing one. Network-bound
 * steps finish later, so the tests poll with waitFor for a dialog or a started activity.
 */
package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAsksForTheLicenceAndChecksItsLength() {
        wifi(true);
        // No activation is set here, so setup opens the licence code dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog first = dialog();
        assertTrue(first.isShowing());
        assertNotNull(first.findViewById(R.id.edt_Licence_Code));

        // An empty code gives a toast, and a new dialog replaces the first.
        first.findViewById(R.id.btn_Confirm_Activation).performClick();
        assertEquals("Licence Code is Empty", toastText());
        Dialog second = dialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());

        ((EditText) second.findViewById(R.id.edt_Licence_Code)).setText("too-short");
        second.findViewById(R.id.btn_Confirm_Activation).performClick();
        assertEquals("Licence Code should be 36 character", toastText());
        assertNotSame(second, dialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void refusedActivationBringsTheDialogBackPrefilled() throws Exception {
        wifi(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // This 36-character code passes the local length check, so the refusal comes from the
        // activation request itself.
        String code = "12345678-1234-1234-1234-123456789012";
        ((EditText) dialog().findViewById(R.id.edt_Licence_Code)).setText(code);
        dialog().findViewById(R.id.btn_Confirm_Activation).performClick();
        waitFor(() -> dialog().findViewById(R.id.tv_Dialog_Message) != null, 30);
        assertEquals("Refused, This licence code is not valid\nClose\n", dialogText());
        // The refusal message is the last dialog shown. The one before it is a new activation
        // dialog already holding the typed code.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog again = shown.get(shown.size() - 2);
        assertTrue(again.isShowing());
        assertEquals(code, ((EditText) again.findViewById(R.id.edt_Licence_Code)).getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // A refusal saves nothing: isFirstRun stays True and no Licence_Code is stored.
        assertEquals("True", prefs.getString("isFirstRun", ""));
        assertFalse(prefs.contains("Licence_Code"));
    }

    @Test
    public void firstStartWithoutNetworkSaysSo() {
        wifi(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(context().getString(R.string.msg_No_Internet) + "\nClose\n", dialogText());
    }

    @Test
    public void onlineStartRefreshesTheDataAndMediaThenOpensTheMainScreen() throws Exception {
        wifi(true);
        activated(true, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the poll does not consume it
        // before the assertion below reads it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 60);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        DatabaseAdapter db = new DatabaseAdapter(splash);
        db.openForRead();
        assertEquals("stub-access-key", db.GetSettingValue("Global", "AWS_Access_Key"));
        assertEquals(3, db.GetTableCount("tbl_Settings"));
        assertEquals(2, db.GetTableCount("tbl_Categories"));
        assertEquals(3, db.GetTableCount("tbl_MenuOfOutlet"));
        assertEquals(2, db.GetTableCount("tbl_MenuAnnouncements"));
        db.close();
        for (String file : new String[]{"welcome.png", "offer.png", "burger.png", "cheese.png", "juice.png", "burger.mp4", "cheese.mp4"}) {
            assertTrue(file, new File(splash.getFilesDir(), file).length() > 0);
        }
        assertFalse(new File(splash.getFilesDir(), "juice.mp4").exists());
    }

    @Test
    public void onlineStartWithAChosenMenuRefreshesThatMenu() throws Exception {
        wifi(true);
        activated(true, 0);
        // With Use_Default_Menu false and Menu_ID 11, the refresh uses that menu: one item,
        // Pancakes, with an empty video file name, one category and one announcement.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("Use_Default_Menu", false).putString("Menu_ID", "11").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 60);
        DatabaseAdapter db = new DatabaseAdapter(splash);
        db.openForRead();
        Cursor items = db.GetTableData("tbl_MenuOfOutlet");
        assertTrue(items.moveToFirst());
        assertEquals("Pancakes", items.getString(items.getColumnIndexOrThrow("Menu_Item_Name_PL")));
        assertEquals("", items.getString(items.getColumnIndexOrThrow("Menu_Video_FileName")));
        assertEquals(1, items.getCount());
        items.close();
        assertEquals(1, db.GetTableCount("tbl_Categories"));
        assertEquals(1, db.GetTableCount("tbl_MenuAnnouncements"));
        db.close();
        assertTrue(new File(splash.getFilesDir(), "pancakes.png").exists());
    }

    @Test
    public void unreachableMenuServiceShowsItsErrorAndStays() throws Exception {
        wifi(true);
        activated(true, 0);
        ProxySelector real = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> dialog() != null, 30);
            assertTrue(dialogText().startsWith("Error\njava.net.ConnectException"));
            // Ten more seconds with no started activity show that the error keeps the splash from
            // moving on.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            ProxySelector.setDefault(real);
        }
    }

    @Test
    public void offlineDeviceOpensTheMainScreenAfterFiveSeconds() {
        activated(false, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 4 seconds nothing has started. One more second starts the main screen and finishes
        // the splash.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
