/*
 * Tests the item image slideshow and the checks that guard both slideshows. The slideshow steps to
 * the next item every flipTime seconds, showing its names, price and image. Its text panel hides
 * when Show_Texts is off. Both slideshows keep their first image when the image files are gone.
 * The main screen refuses to open any slideshow without content or with a licence that is not
 * active. Images are compared by the colour of their top-left pixel, which the native graphics
 * mode makes readable.
 */
package com.IxdaRo.OnTV;

import static com.IxdaRo.OnTV.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsImagesActivityTest {
    private ItemsImagesActivity show;

    /**
     * A TextView that is not visible yields "", so an expected "" covers both hidden and blank
     * views.
     */
    private String shown(int id) {
        TextView view = show.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The colour of the image that came in last. */
    static int image(android.app.Activity activity) {
        // The casts assume img_Item_Image_02 holds a BitmapDrawable. Pixel (0, 0) stands for the
        // whole image, so each test image must be one colour at least at that corner.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_Item_Image_02)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void showsTheNextItemEveryFlipTime() throws Exception {
        activated(true, 0);
        loadMenu(100, 101);
        // flipTime is stored as the string "2", so each two-second idle below is exactly one flip.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("flipTime", "2").commit();
        show = Robolectric.buildActivity(ItemsImagesActivity.class).setup().get();
        // After the first flip the Classic Burger is up and tv_Only is hidden for it. After the
        // second flip the Cheese Burger shows "Only " before its price.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Classic Burger", shown(R.id.tv_Item_Name_PL));
        assertEquals("Burger Classique", shown(R.id.tv_Item_Name_SL));
        assertEquals("25.50 AED", shown(R.id.tv_Price));
        assertEquals("", shown(R.id.tv_Only));
        assertEquals(Color.rgb(121, 85, 72), image(show));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Cheese Burger", shown(R.id.tv_Item_Name_PL));
        assertEquals("19.00 AED", shown(R.id.tv_Price));
        assertEquals("Only ", shown(R.id.tv_Only));
        assertEquals(Color.rgb(255, 193, 7), image(show));
        assertEquals(View.VISIBLE, show.findViewById(R.id.ly_Item_Info).getVisibility());
    }

    @Test
    public void textsHideWhenShowTextsIsOff() throws Exception {
        activated(true, 0);
        loadMenu(101);
        // With Show_Texts false, ly_Item_Info is already GONE right after setup, before any flip
        // has happened.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("Show_Texts", false).commit();
        show = Robolectric.buildActivity(ItemsImagesActivity.class).setup().get();
        assertEquals(View.GONE, show.findViewById(R.id.ly_Item_Info).getVisibility());
        // With no flipTime stored, five seconds are enough for a flip: the image still changes
        // while the texts stay hidden.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Color.rgb(255, 152, 0), image(show));
    }

    @Test
    public void theSlideshowsWaitWhenNoImageFileIsOnDisk() throws Exception {
        activated(true, 0);
        loadMenu(101);
        // Deleting these three files leaves the slideshows with no image on disk to switch to.
        for (String file : new String[]{"juice.png", "welcome.png", "offer.png"}) {
            new File(context().getFilesDir(), file).delete();
        }
        for (Class<? extends Activity> slideshow : List.of(ItemsImagesActivity.class, AnnouncementsActivity.class)) {
            Activity show = Robolectric.buildActivity(slideshow).setup().get();
            // Whatever picture the view holds right after setup counts as the placeholder. If it
            // is unchanged five seconds later, no flip took place.
            int placeholder = image(show);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            assertEquals(placeholder, image(show));
        }
    }

    @Test
    public void theSlideshowsNeedContentAndAnActiveLicence() throws Exception {
        activated(true, 0);
        wifi(false); // so that the licence's background recheck leaves the stored status as it is
        loadMenu();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.Go_Items_Images(null);
        // With no menu content, Go_Items_Images shows this dialog instead of starting the
        // slideshow.
        assertEquals("We could not find any images to play!\nClose\n", dialogText());

        loadMenu(100);
        // Item content now exists, but an Expired status blocks all three slideshows. Each dialog
        // shows the status followed by the stored message.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("Licence_Status", "Expired").putString("Licence_Message", "Renew it").commit();
        for (Runnable go : new Runnable[]{() -> main.Go_Items_Images(null), () -> main.Go_Items_Videos(null), () -> main.Go_Announcements(null)}) {
            go.run();
            assertTrue(dialogText().startsWith("\nLicence Status\n\nExpired\nRenew it\n"));
        }
        // None of the four attempts started an activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
