/*
 * main calls stubs.Stubs.start() before handing this class to JUnitCore. It prints each failure's
 * stack trace and exits with 0 only when every test passed. The start test builds one picture: it
 * draws the activity's decor view first, then draws each dialog still showing over it, centred.
 * The canvas is saved and restored around each dialog so one dialog's offset does not shift the
 * next.
 */
package com.IxdaRo.OnTV;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The app's start: SplashActivity launched by Robolectric as on a fresh install on a TV with
 * Wi-Fi, with the stubs running. Prints what the screen and its dialogs show and writes the screen to target/start.png.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {

    public static void main(String[] args) throws Exception {
        stubs.Stubs.start();
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestHost.wifi(true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A wait whose condition never holds gives the splash its full time before the screen is
        // read.
        TestHost.waitFor(() -> false, 2);
        View screen = splash.getWindow().getDecorView();
        System.out.println("== Screen: " + splash.getLocalClassName() + "\n" + TestHost.texts(screen));
        // The bitmap takes the decor view's laid-out size, so the dialogs drawn later land on the
        // same pixel grid.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                System.out.println("== Dialog\n" + TestHost.texts(view));
                canvas.save();
                // Centring offset, for example: a 400-wide dialog on a 960-wide screen starts at
                // (960 - 400) / 2 = 280.
                canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture of the screen: target/start.png");
    }
}
