/*
 * Checks that the package declares ManageSpaceActivity as its manage-space screen. It also checks
 * that the activity finishes as soon as it is created, while the licence status stored by
 * activation is still Active.
 */
package com.IxdaRo.OnTV;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

    @Test
    public void manageSpaceClosesAtOnceAndKeepsTheData() throws Exception {
        ApplicationInfo info = TestHost.context().getPackageManager().getApplicationInfo("com.IxdaRo.OnTV", 0);
        assertEquals(ManageSpaceActivity.class.getName(), info.manageSpaceActivityName);
        TestHost.activated(true, 0);
        // Only onCreate is driven. The activity is already finishing at that point, so it closes
        // before it would ever start or resume.
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("Active", PreferenceManager.getDefaultSharedPreferences(activity).getString("Licence_Status", ""));
    }
}
