package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAsksForTheLicenceAndChecksItsLength() {
        wifi(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog first = dialog();
        assertTrue(first.isShowing());
        assertNotNull(first.findViewById(R.id.edt_Licence_Code));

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
    public void firstStartWithoutNetworkSaysSo() {
        wifi(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(context().getString(R.string.msg_No_Internet) + "\nClose\n", dialogText());
    }

    @Test
    public void offlineDeviceOpensTheMainScreenAfterFiveSeconds() {
        activated(false, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
