/*
 * Checks the announcements slideshow after activation and an empty loadMenu call. Each five-second
 * step of the main looper shows the next announcement, and the image colour is read through
 * ItemsImagesActivityTest.image.
 */
package com.IxdaRo.OnTV;

import static org.junit.Assert.*;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnouncementsActivityTest {

    @Test
    public void showsEachAnnouncementInTurn() throws Exception {
        TestHost.activated(true, 0);
        TestHost.loadMenu();
        AnnouncementsActivity show = Robolectric.buildActivity(AnnouncementsActivity.class).setup().get();
        // The third expected colour repeats the first: after two announcements the show wraps back
        // to the start on the third step.
        int[] expected = {Color.rgb(33, 150, 243), Color.rgb(233, 30, 99), Color.rgb(33, 150, 243)};
        for (int colour : expected) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(colour, ItemsImagesActivityTest.image(show));
        }
    }
}
