package com.IxdaRo.OnTV;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Test helper that plays the device's part: its network, the preferences of a device that
 * activated earlier, and reading what the screen and its dialogs show.
 */
final class TestHost {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wi-Fi up (the transport Common.isNetworkAvailable looks for), or no network at all. */
    static void wifi(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (up) {
            // The capabilities carry only the Wi-Fi transport, so the app sees a Wi-Fi network
            // with no other transport.
            NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
            shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Attaching them to the active network makes
            // getNetworkCapabilities(getActiveNetwork()) return them.
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        } else {
            // Both the default network and the active NetworkInfo are cleared, so neither kind of
            // connectivity check finds a network.
            shadowOf(cm).setDefaultNetworkActive(false);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    /** The preferences of a device that activated earlier, checked `minutesAgo` minutes ago. */
    static void activated(boolean workOnline, long minutesAgo) {
        // commit() writes synchronously, so the values are in place before the activity under test
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("isFirstRun", "False")
                .putString("Licence_Code", "00000000-0000-0000-0000-000000000000")
                .putString("Outlet_ID", "1")
                .putString("Licence_Status", "Active")
                .putString("Legal_Status_LastChecked", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH)
                        .format(new java.util.Date(System.currentTimeMillis() - minutesAgo * 60000)))
                .putBoolean("workOnline", workOnline)
                .commit();
    }

    /** The menu of the activated outlet from the menu service, with its media in the files dir, as a start leaves them. */
    static void loadMenu(int... chosenCategories) throws java.io.IOException {
        new GetAppSettings().Get(context());
        new GetMenuCategories().Get(context());
        new GetMenuItems().Get(context());
        new GetMenuAnnouncements().Get(context());
        // The path is relative to the working directory. Each subfolder's files go flat into the
        // files dir by name, and a later file with the same name replaces an earlier one.
        for (java.io.File folder : new java.io.File("stubs/bucket/ontv-media").listFiles()) {
            for (java.io.File media : folder.listFiles()) {
                java.nio.file.Files.copy(media.toPath(), new java.io.File(context().getFilesDir(), media.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        DatabaseAdapter db = new DatabaseAdapter(context());
        db.open();
        // With no categories given, no chosen-category rows are added.
        for (int id : chosenCategories) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("Menu_Category_ID", id);
            db.dbAddChosenCategoryRecord(row);
        }
        db.close();
    }

    /** Runs the main looper and background work until `done` holds, at most `seconds`. */
    static void waitFor(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        // Up to seconds * 10 rounds, so 5 seconds allows 50 rounds. The check runs first, so
        // nothing idles if done already holds. Reaching the limit does not fail, so the caller
        // must assert.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            // The sleep gives background threads time; the idle then runs main-looper tasks due
            // within the next 100 ms.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** The view of a tree that shows `text`, or null. */
    static View withText(View view, String text) {
        // Depth-first, the root before its children, so the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of a view tree, joined by new lines. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown() also needs every ancestor visible, so hidden texts are left out. An empty text
        // with a hint appears as "[hint]".
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            sb.append(text.length() == 0 && ((TextView) view).getHint() != null ? "[" + ((TextView) view).getHint() + "]" : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static String dialogText() {
        // Needs a dialog to have been shown; with none, dialog() gives null and this throws.
        return texts(dialog().getWindow().getDecorView());
    }

    static String toastText() {
        // Reads the custom toast layout's tv_Toast, so a toast without that view would fail here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_Toast)).getText().toString();
    }
}
