/*
 * Checks what LicenceHelper.getLicenceStatus returns, OK or Invalid with a message, and the
 * background recheck that may rewrite the stored Licence_Status afterwards. Each test sets Wi-Fi
 * and the activation through the TestHost helpers and calls the helper. It then waits on the
 * shared preferences for the recheck's result before calling the helper again.
 */
package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceHelperTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());

    @Test
    public void activeLicenceIsOkAndAnOldCheckIsRepeatedWithTheServer() throws Exception {
        wifi(true);
        activated(true, 30);
        assertEquals("OK", new LicenceHelper().getLicenceStatus(context()).getAsString("Licence_Status"));
        // A wait whose condition never holds just lets background work run for the full limit.
        // With a check made 30 ago, the stored status stays Active.
        waitFor(() -> false, 1);
        assertEquals("Active", prefs.getString("Licence_Status", ""));

        // At 61 the helper still answers OK at once. A recheck follows and stores Refused together
        // with its message.
        activated(true, 61);
        assertEquals("OK", new LicenceHelper().getLicenceStatus(context()).getAsString("Licence_Status"));
        waitFor(() -> !prefs.getString("Licence_Status", "").equals("Active"), 30);
        assertEquals("Refused", prefs.getString("Licence_Status", ""));
        assertEquals("This licence code is not valid", prefs.getString("Licence_Message", ""));

        // A further call reads the stored Refused status and now answers Invalid, quoting that
        // status and message.
        ContentValues next = new LicenceHelper().getLicenceStatus(context());
        assertEquals("Invalid", next.getAsString("Licence_Status"));
        assertTrue(next.getAsString("Licence_Message").contains("Refused\nThis licence code is not valid"));
    }

    @Test
    public void missingOrInactiveLicenceIsNotOk() throws Exception {
        wifi(true);
        ContentValues none = new LicenceHelper().getLicenceStatus(context());
        assertEquals("Invalid", none.getAsString("Licence_Status"));
        assertTrue(none.getAsString("Licence_Message").contains("Licence was not found!"));

        activated(true, 0);
        // Setting Legal_Status_LastChecked to NA gives the wait below something to watch: it ends
        // once the recheck writes a new value there.
        prefs.edit().putString("Licence_Status", "Expired").putString("Licence_Message", "Renew it").putString("Legal_Status_LastChecked", "NA").commit();
        ContentValues inactive = new LicenceHelper().getLicenceStatus(context());
        assertEquals("Invalid", inactive.getAsString("Licence_Status"));
        assertTrue(inactive.getAsString("Licence_Message").contains("Expired\nRenew it"));
        waitFor(() -> !prefs.getString("Legal_Status_LastChecked", "").equals("NA"), 30);
        assertEquals("Refused", prefs.getString("Licence_Status", ""));
    }

    @Test
    public void offlineForMoreThanTwoDaysInvalidatesTheLicence() throws Exception {
        wifi(false);
        // 3 * 24 * 60 = 4320. With Wi-Fi off the first call still answers OK, and it is the
        // recheck that marks the stored status Invalid.
        activated(true, 3 * 24 * 60);
        assertEquals("OK", new LicenceHelper().getLicenceStatus(context()).getAsString("Licence_Status"));
        waitFor(() -> !prefs.getString("Licence_Status", "").equals("Active"), 30);
        assertEquals("Invalid", prefs.getString("Licence_Status", ""));
        assertTrue(new LicenceHelper().getLicenceStatus(context()).getAsString("Licence_Message").contains("We could not check your licence status"));
    }
}
