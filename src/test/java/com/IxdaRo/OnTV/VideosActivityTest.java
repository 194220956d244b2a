/*
 * Robolectric tests of VideosActivity against the stub servers' menu. Each test marks the device
 * as activated and checked just now, loads the menu with some chosen categories through TestHost,
 * and builds the activity. The tests then call the VideoView's prepared and completion listeners
 * by hand, because the shadow view plays nothing. They check the video that is set, the item name,
 * the price, the promotion label, the progress bar and the toasts.
 */
package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    @Test
    public void playsTheVideosInDisplayOrderFromTheFirst() throws Exception {
        activated(true, 0);
        // Fetches settings, categories, items and announcements from the menu service, copies the
        // bucket's media into the files dir, and records categories 100 and 101 as chosen; the
        // videos below come from these.
        loadMenu(100, 101);
        // setup() runs create, start and resume, so the first video is already set before any
        // listener fires.
        VideosActivity show = Robolectric.buildActivity(VideosActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) show.findViewById(R.id.videoView));
        assertTrue(video.getVideoURIString().endsWith("/burger.mp4"));
        assertNull(ShadowToast.getLatestToast());
        // The progress bar stays visible until the player reports that it is prepared.
        assertEquals(View.VISIBLE, show.findViewById(R.id.progressBar).getVisibility());

        // The device's media player tells the app that the video is prepared, then that it ended.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, show.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Classic Burger", ((TextView) show.findViewById(R.id.tv_Item_Name_PL)).getText().toString());
        assertEquals("25.50 AED", ((TextView) show.findViewById(R.id.tv_Price)).getText().toString());

        // Next comes the cheese burger, under an all-day promotion that gives no start time.
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        // Completion moves on to the next item in display order.
        assertTrue(video.getVideoURIString().endsWith("/cheese.mp4"));
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("19.00 AED", ((TextView) show.findViewById(R.id.tv_Price)).getText().toString());
        assertEquals(View.VISIBLE, show.findViewById(R.id.tv_Only).getVisibility());

        // Then the juice, whose video the bucket lacks: it is skipped and the list wraps.
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        // The missing juice video gets a toast, and the next video set is the first one again, so
        // play wraps around instead of stopping.
        assertEquals("Video Not Found!", toastText());
        assertTrue(video.getVideoURIString().endsWith("/burger.mp4"));
    }

    @Test
    public void noVideoFileOnDiskPlaysNothing() throws Exception {
        activated(true, 0);
        loadMenu(100);
        // Undoes the copy that loadMenu made, so no chosen item has a video file.
        new File(context().getFilesDir(), "burger.mp4").delete();
        new File(context().getFilesDir(), "cheese.mp4").delete();
        VideosActivity show = Robolectric.buildActivity(VideosActivity.class).setup().get();
        assertEquals("Video Not Found!", toastText());
        // The VideoView never got a URI, so after the toast the activity set no video.
        assertNull(shadowOf((VideoView) show.findViewById(R.id.videoView)).getVideoURIString());
    }
}
