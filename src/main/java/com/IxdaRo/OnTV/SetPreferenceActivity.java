/*
 * Settings screen that refreshes the menu data and downloads its media files from Amazon S3, and
 * lets the user pick which menu to show. It reads the stored S3 credentials at creation. The
 * text-file refresh and the menu list are each fetched in an AsyncTask behind a progress dialog
 * that cannot be cancelled. For media, a file list is built from two local tables and a download
 * is started for each missing file. Four shared counters are updated as each file is skipped,
 * completes or fails, and a Handler polls them every 500 ms until they add up to the total, then
 * shows a summary.
 */
package com.IxdaRo.OnTV;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("ALL")
public class SetPreferenceActivity extends FragmentActivity {

    private PrefsFragment pf;

    private ProgressDialog pd;

    /**
     * Time of the last accepted media-download click, shared by both image buttons. Because it
     * counts from boot, the first click passes unless the device booted less than 10 seconds ago.
     */
    private long mLastClickTime = 0;

    /**
     * Result bundles with a "Code" entry ("OK" on success) and a "Desc" message. Each is reset on
     * click and then overwritten by the background task.
     */
    private ContentValues getMenusCallResults, appSettingsResults;
    /**
     * Parallel lists: index i of menus_IDs and index i of menus_Names describe the same menu, and
     * spinner position i maps to both.
     */
    private ArrayList<String> menus_IDs, menus_Names;
    /**
     * Menu currently highlighted in the chooser dialog. It is written to preferences only when
     * Confirm is pressed.
     */
    private String Temp_Menu_ID, Temp_Menu_Name;

    private BasicAWSCredentials aws_credentials;
    private Context ctx;

    /**
     * Total is the number of files queued. Each queued file should move exactly one of the other
     * three counters, so the poller treats Exists + Success + Failed == Total as finished.
     */
    private int FilesToDownload_Total, FilesToDownload_Exists, FilesToDownload_Failed, FilesToDownload_Success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pf = new PrefsFragment();
        // The preference fragment takes the whole content area. The download buttons call the Go_
        // methods by View handler, so those methods must stay public and keep the (View)
        // signature.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, pf)
                .commit();

        ctx = this;

        // Credentials come from the "Global" section of the local settings table, so the text
        // files holding them must be downloaded before media downloads can authenticate.
        DatabaseAdapter dba = new DatabaseAdapter(ctx);
        dba.openForRead();
        String aws_access_key = dba.GetSettingValue("Global", "AWS_Access_Key");
        String aws_secret_key = dba.GetSettingValue("Global", "AWS_Secret_Key");
        dba.close();

        aws_credentials = new BasicAWSCredentials(aws_access_key, aws_secret_key);

        // Polls the download counters until every file is accounted for, then reports the summary
        hDownloads = new Handler();
        rDownloads = new Runnable() {
            @Override
            public void run() {
                // Example: Total 10, with 4 already present, 5 completed and 1 failed, gives 0 and
                // shows the summary. With only 3 completed it gives 2, and the dialog and the next
                // poll continue.
                int remaining = FilesToDownload_Total - (FilesToDownload_Success + FilesToDownload_Failed + FilesToDownload_Exists);
                Log.d("Runnable", String.format("Remaining Files to Download: %d", remaining));
                if (remaining == 0) {
                    hDownloads.removeCallbacks(rDownloads);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                        pd = null;
                    }
                    Common.ShowDialogToast(ctx, String.format(Locale.ENGLISH,
                            "Total files to download: %d\nAlready Existing Files: %d\nFiles Downloaded Successfully: %d\nFailed to Download: %d",
                            FilesToDownload_Total, FilesToDownload_Exists, FilesToDownload_Success, FilesToDownload_Failed));
                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.setMessage(String.format(Locale.ENGLISH, "Remaining files to download %d out of %d", remaining, FilesToDownload_Total));
                    }
                    // The poll keeps rescheduling itself every 500 ms for as long as any queued
                    // file has not yet reached COMPLETED or FAILED.
                    hDownloads.postDelayed(rDownloads, 500);
                }
            }
        };

        // Waits for the progress dialog to show, then deletes all local files and downloads them again
        hDelete = new Handler();
        rDelete = new Runnable() {
            @Override
            public void run() {
                if (pd != null && pd.isShowing()) {
                    Log.d("Waiting", "Progress Dialog is Showing, we can start deleting and downloading");
                    hDelete.removeCallbacks(rDelete);
                    // Only the direct entries of the app's internal files directory are listed and
                    // deleted, so every media file must be re-fetched afterwards.
                    File[] files = new File(getFilesDir().toString() + "/").listFiles();
                    if (files != null) {
                        for (File file : files) {
                            System.out.println(file.getAbsolutePath());
                            System.out.println(file.delete());
                        }
                    }
                    // The folder is now empty, so no file counts as existing and every listed file
                    // is downloaded again.
                    prepareListOfFilesAndDownload();
                } else {
                    Log.d("Waiting", "Waiting For Progress Dialog to Show");
                    hDelete.postDelayed(rDelete, 500);
                }
            }
        };
    }

    /**
     * No debounce is needed here because GetLatestFiles shows a progress dialog that cannot be
     * cancelled.
     */
    public void Go_DownloadAssets(View view) {
        if (Common.isNetworkAvailable(this)) {
            appSettingsResults = new ContentValues();
            new GetLatestFiles().execute();
        } else {
            new Common().ShowToast(this, getString(R.string.msg_No_Internet));
        }
    }

    public void Go_DownloadImages(View view) {
        // Ten-second guard: a click at 5 000 ms stores 5 000, and a second click at 12 000 ms sees
        // a 7 000 ms gap and is ignored. This check also blocks the other image button.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
            return;
        }
        if (Common.isNetworkAvailable(this)) {
            mLastClickTime = SystemClock.elapsedRealtime();
            DownloadAllImages();
        } else {
            new Common().ShowToast(this, getString(R.string.msg_No_Internet));
        }

    }

    public void Go_DownloadUpdatedImages(View view) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
            return;
        }
        if (Common.isNetworkAvailable(this)) {
            mLastClickTime = SystemClock.elapsedRealtime();
            DownloadUpdatedImages();
        } else {
            new Common().ShowToast(this, getString(R.string.msg_No_Internet));
        }

    }

    /**
     * Keeps files already on disk and fetches only names that have no local file yet.
     */
    private void DownloadUpdatedImages() {
        pd = new ProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.msg_Working_on_it));
        pd.setMessage("Checking Existing Files");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // The counters must be zeroed before every run, because the file-listing step adds to
        // Total with += and the poller compares the running counters against it.
        FilesToDownload_Total = 0;
        FilesToDownload_Exists = 0;
        FilesToDownload_Failed = 0;
        FilesToDownload_Success = 0;

        prepareListOfFilesAndDownload();
    }

    private void DownloadAllImages() {
        pd = new ProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.msg_Working_on_it));
        pd.setMessage("Deleting Existing Files");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        FilesToDownload_Total = 0;
        FilesToDownload_Exists = 0;
        FilesToDownload_Failed = 0;
        FilesToDownload_Success = 0;

        // Deletion is deferred to rDelete rather than done inline, so the dialog is already
        // visible while files are removed.
        hDelete.postDelayed(rDelete, 500);
    }

    private Handler hDelete;
    private Runnable rDelete;

    private Handler hDownloads;
    private Runnable rDownloads;

    /**
     * Collects image and video names from the announcement and menu tables, adds them to Total,
     * starts the poller, then starts one download per name. Both table reads finish before any
     * download starts, and a name repeated in several rows is queued once per row.
     */
    private void prepareListOfFilesAndDownload() {
        ArrayList<String> Images_List_Announcements = new ArrayList<>();
        ArrayList<String> Images_List_Items = new ArrayList<>();
        ArrayList<String> Videos_List_Items = new ArrayList<>();

        DatabaseAdapter dba = new DatabaseAdapter(ctx);
        Cursor c;

        dba.openForRead();
        c = dba.GetTableData("tbl_MenuAnnouncements");

        Log.d("Announcements", "Rows Count:" + String.valueOf(c.getCount()));

        if (c.moveToFirst()) {
            do {
                Log.d("Announcements", c.getString(c.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")));
                // Names that are empty or only whitespace are skipped and never counted in Total.
                if (!c.getString(c.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")).trim().equals("")) {
                    Images_List_Announcements.add(c.getString(c.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")));
                }

            } while (c.moveToNext());
        }
        c.close();
        dba.close();

        dba.openForRead();
        c = dba.GetTableData("tbl_MenuOfOutlet");

        if (c.moveToFirst()) {
            do {
                if (!c.getString(c.getColumnIndexOrThrow("Menu_Image_FileName")).trim().equals("")) {
                    Images_List_Items.add(c.getString(c.getColumnIndexOrThrow("Menu_Image_FileName")));
                }
                if (!c.getString(c.getColumnIndexOrThrow("Menu_Video_FileName")).trim().equals("")) {
                    Videos_List_Items.add(c.getString(c.getColumnIndexOrThrow("Menu_Video_FileName")));
                }


            } while (c.moveToNext());
        }
        c.close();
        dba.close();

        // Example: 3 announcement images, 5 item images and 2 videos give a Total of 10.
        FilesToDownload_Total += Images_List_Announcements.size();
        FilesToDownload_Total += Images_List_Items.size();
        FilesToDownload_Total += Videos_List_Items.size();

        if (pd != null && pd.isShowing()) {
            pd.setTitle("Downloading Media");
            pd.setMessage(String.format(Locale.ENGLISH, "Remaining files to download %d out of %d", FilesToDownload_Total, FilesToDownload_Total));
        }
        // The poller is posted on the main thread before the loops run. The loops also run on the
        // main thread, so every "already exists" count is in place before the first poll. An empty
        // list set gives Total 0, and the first poll shows the summary at once.
        hDownloads.postDelayed(rDownloads, 500);

        Log.d("Download Media", String.format("Files To Download (Total): %d", FilesToDownload_Total));
        int cnt;
        if (!Images_List_Announcements.isEmpty()) {
            for (cnt = 0; cnt < Images_List_Announcements.size(); cnt++) {
                // Each list has its own remote folder; the folder name is only a prefix of the
                // object key.
                downloadFileFromAWS("AnnouncementsImages", Images_List_Announcements.get(cnt));
            }
        }

        if (!Images_List_Items.isEmpty()) {
            for (cnt = 0; cnt < Images_List_Items.size(); cnt++) {
                downloadFileFromAWS("ItemsImages", Images_List_Items.get(cnt));
            }
        }

        if (!Videos_List_Items.isEmpty()) {
            for (cnt = 0; cnt < Videos_List_Items.size(); cnt++) {
                downloadFileFromAWS("ItemsVideos", Videos_List_Items.get(cnt));
            }
        }
    }

    /**
     * Downloads one object into the files directory under the same name, unless a file with that
     * name is already there. Exactly one counter is moved per call: Exists right away, or Success
     * or Failed later from the transfer listener.
     */
    private void downloadFileFromAWS(final String s3BucketPath, final String fileName) {
        File f = new File(getFilesDir().toString() + "/" + fileName);

        // Existence is checked by name only, so an outdated or partial file with the same name is
        // kept and counted as existing.
        if (!f.exists()) {
            final AmazonS3Client s3Client = new AmazonS3Client(aws_credentials);
            File download_file = new File(getFilesDir().toString(), fileName);

            // The configuration comes from AWSMobileClient. The only initialize call in this class
            // is in GetLatestFiles.
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(this)
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3Client)
                    .build();


            // The key is folder + "/" + name, for example ItemsImages/dish.jpg. The two-argument
            // download takes only a key, so the bucket comes from the configuration.
            TransferObserver t = transferUtility.download(
                    s3BucketPath + "/" + fileName,
                    download_file
            );

            t.setTransferListener(
                    new TransferListener() {

                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            // Only the terminal COMPLETED and FAILED states change counters. All
                            // other states leave the file still counted as remaining.
                            if (TransferState.COMPLETED == state) {
                                FilesToDownload_Success++;
                                // %S prints the file name in upper case in this log line.
                                Log.d("Download Media", String.format("Task %d - File %S Downloaded Successfully", id, fileName));
                            }

                            if (TransferState.FAILED == state) {
                                FilesToDownload_Failed++;
                                Log.d("Download Media", String.format("Task %d - File %S Failed to Download", id, fileName));
                            }
                        }

                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            // A failed transfer also reaches the FAILED state, where it is counted.
                            Log.d("Download Media", String.format("Task %d - Error Downloading File %S\nError Message:\n%s", id, fileName, ex.getMessage()));
                            ex.printStackTrace();
                        }

                    }
            );
        } else {
            // Counted at once, so the file still makes up the balance against Total even though no
            // transfer is started.
            FilesToDownload_Exists++;
            Log.d("Download Media", String.format("File %S Already Exists, No Need To Download", fileName));
        }
    }

    public void Go_Choose_Menu(View view) {
        if (!Common.isNetworkAvailable(this)) {
            Common.ShowDialogToast(this, getString(R.string.msg_No_Internet));
        } else {
            getMenusCallResults = new ContentValues();
            new GetMenus().execute();
            Log.d("Choose Menus", "Clicked");
        }
    }

    private void ShowMenuChooserDialog() {
        // A one-element array lets the inner click listeners dismiss the dialog and clear the
        // reference, which a plain local variable captured by them could not allow.
        final Dialog[] chooseMenuDialog = {new Dialog(this)};
        chooseMenuDialog[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseMenuDialog[0].setContentView(R.layout.dialog_choose_menu);
        chooseMenuDialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chooseMenuDialog[0].getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final Spinner sp = chooseMenuDialog[0].findViewById(R.id.sp_Menus);
        Button btn_Confirm_Choose_Menu = chooseMenuDialog[0].findViewById(R.id.btn_Confirm_Choose_Menu);
        Button btn_Cancel_Choose_Menu = chooseMenuDialog[0].findViewById(R.id.btn_Cancel_Choose_Menu);

        // Both the closed spinner and its drop-down rows are built with getView, so both use the
        // white spinner layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_white, menus_Names) {
            @Override
            public TextView getView(int position, View convertView, ViewGroup parent) {
                return (TextView) super.getView(position, convertView, parent);
            }

            @Override
            public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
                return (TextView) super.getView(position, convertView, parent);
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp.setAdapter(adapter);
        sp.setSelection(0);
        // Pre-selects the first menu so that Confirm works even if no selection event arrives.
        // This requires at least one menu, because get(0) on an empty list throws.
        Temp_Menu_ID = menus_IDs.get(0);
        Temp_Menu_Name = menus_Names.get(0);
        Log.d("Selected_Temp_Menu_ID", Temp_Menu_ID);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes both parallel lists, so the ID and name always belong to
                // the same menu.
                Temp_Menu_ID = menus_IDs.get(position);
                Temp_Menu_Name = menus_Names.get(position);
                Log.d("Selected_Menu_ID", Temp_Menu_ID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The chosen menu is saved only after the dialog is dismissed. Cancel discards the Temp_
        // values.
        btn_Confirm_Choose_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMenuDialog[0].dismiss();
                chooseMenuDialog[0] = null;

                UpdateMenuID();
            }
        });

        btn_Cancel_Choose_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMenuDialog[0].dismiss();
                chooseMenuDialog[0] = null;
            }
        });


        chooseMenuDialog[0].show();
    }

    /**
     * Stores the chosen menu under the keys Menu_ID and Menu_Name in the default shared
     * preferences. apply() writes to disk asynchronously.
     */
    private void UpdateMenuID() {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        prefs.putString("Menu_ID", Temp_Menu_ID);
        prefs.putString("Menu_Name", Temp_Menu_Name);
        prefs.apply();
    }

    /**
     * Refreshes the local text data in a fixed order: app settings, then AWS client
     * initialisation, then categories, items and announcements. Progress labels go to the dialog
     * as each step begins.
     */
    private class GetLatestFiles extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SetPreferenceActivity.this);

            pd.setTitle(getResources().getString(R.string.msg_Working_on_it));
            pd.setMessage(getString(R.string.msg_Downloading_Text_Files));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            appSettingsResults = new GetAppSettings().Get(SetPreferenceActivity.this);
            // Any code other than "OK" skips all later steps, but its Desc is still shown to the
            // user at the end.
            if (appSettingsResults.getAsString("Code").equals("OK")) {
                // This is the step that initialises the AWS client used by the media downloads, so
                // media downloads rely on this task having run.
                AWSMobileClient.getInstance().initialize(SetPreferenceActivity.this).execute();

                publishProgress("Downloading Menu Categories");
                Log.d("Downloading", "Menu Categories");
                new GetMenuCategories().Get(SetPreferenceActivity.this);

                publishProgress(getString(R.string.msg_Downloading_Items));
                Log.d("Downloading", "Menu Items");
                new GetMenuItems().Get(SetPreferenceActivity.this);

                publishProgress(getString(R.string.msg_Downloading_Announcement));
                Log.d("Downloading", "Announcement");
                new GetMenuAnnouncements().Get(SetPreferenceActivity.this);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread, so the dialog text can be changed safely here.
            pd.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();

            // Shows the settings call's own description, whether or not the later steps ran.
            Common.ShowDialogToast(SetPreferenceActivity.this, appSettingsResults.getAsString("Desc"));
        }
    }

    /**
     * Fetches the menu list in the background, then opens the chooser on success or shows the
     * server's description as a toast.
     */
    private class GetMenus extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SetPreferenceActivity.this);
            pd.setTitle(getString(R.string.msg_Working_on_it));
            pd.setMessage("Getting Menus From Server");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fresh lists for each call, so a repeated click never shows menus left over from an
            // earlier response.
            menus_IDs = new ArrayList<>();
            menus_Names = new ArrayList<>();
            getMenusCallResults = new GetMenusOfOutlet().Get(SetPreferenceActivity.this, menus_IDs, menus_Names);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();

            // The chooser opens only on "OK", and it reads menus_IDs and menus_Names as filled by
            // this call.
            if (getMenusCallResults.getAsString("Code").equals("OK")) {
                ShowMenuChooserDialog();
            } else {
                new Common().ShowToast(SetPreferenceActivity.this, getMenusCallResults.getAsString("Desc"));
            }
        }
    }

}
