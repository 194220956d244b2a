package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog askPassword(MainActivity main, String password) {
        withText(main.getWindow().getDecorView(), "Settings").performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alert).getView()).setText(password);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return alert;
    }

    @Test
    public void settingsOpenOnlyWithTheMasterPassword() {
        MainActivity main = main();
        AlertDialog alert = askPassword(main, "1111");
        assertEquals(main.getString(R.string.Pass_Dialog_Msg1111), shadowOf(alert).getMessage());
        assertEquals(SetPreferenceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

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
