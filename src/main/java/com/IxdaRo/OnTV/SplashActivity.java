/*
 * Runs the start-up screen and decides whether the device must first activate a licence, sync its
 * data online, or simply wait and open the main screen. LoadSettings reads the stored flags first,
 * and onCreate branches on them. The activation dialog checks a 36-character code and runs
 * ActivateLicenceCode in the background; on success that stores the returned IDs and starts
 * GetLatestFiles. GetLatestFiles fetches app settings and menu data, then downloadUpdateImages
 * queues media downloads and polls shared counters every 500 ms until each file is accounted for.
 * Runnable r then opens MainActivity and closes this screen.
 */
package com.IxdaRo.OnTV;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Fields here are shared between UI-thread code, AsyncTask background methods and S3 transfer
 * callbacks, so their values depend on the order in which those run.
 */
public class SplashActivity extends AppCompatActivity {
    // Initialize Variables
    private final Context context = this;
    /**
     * Holds a string flag, not a boolean: LoadSettings turns a missing value ("NA") into "True",
     * and a successful activation stores "False". All comparisons ignore case.
     */
    private String isFirstRun = "True";
    /**
     * The true default here is replaced by LoadSettings, whose preference default is false.
     */
    private boolean workOnline = true;
    /**
     * Set to "NA" by LoadSettings when no licence has been stored. That value is what sends a
     * first run to the activation dialog.
     */
    private String Licence_Code;

    /**
     * The code typed in the activation dialog. It is kept between dialog displays so a failed
     * attempt can pre-fill the field, and it is saved as Licence_Code once activation succeeds.
     */
    private String Supplied_Licence_Code;

    /**
     * Result of the activation call, read through its "Code" and "Desc" keys. A "Code" of "OK"
     * means the licence was accepted.
     */
    private ContentValues postingResult;
    /**
     * Written by GetLatestFiles on its background thread and read in its onPostExecute. "Code"
     * equal to "OK" allows the data sync and media download to go ahead.
     */
    private ContentValues appSettingsResults;
    /**
     * Created only by ActivateLicenceCode, so it stays null on launches that skip activation.
     */
    private ProgressDialog pd;

    /**
     * Built in downloadUpdateImages before any downloadFileFromAWS call uses it.
     */
    private BasicAWSCredentials aws_credentials;

    /**
     * Main-thread handler that runs r after a delay: 5000 ms when working offline, or 500 ms after
     * the media downloads finish.
     */
    private Handler h;
    private Runnable r;

    /**
     * Each queued file is meant to end up in exactly one of the three counters below, and the
     * polling runnable compares their sum with this total.
     */
    private int FilesToDownload_Total;
    private int FilesToDownload_Exists; //Files already on the device
    private int FilesToDownload_Success; //Download Success
    private int FilesToDownload_Failed;//Download Failed

    /**
     * Drives the 500 ms polling loop set up in downloadUpdateImages.
     */
    private Handler hDownloads;
    private Runnable rDownloads;

    /**
     * Shows sync and download progress on the splash layout; it is cleared in onCreate.
     */
    TextView tv_Download_Status;


    /**
     * The order matters here: LoadSettings must run before GenerateFirebaseToken, GetDeviceInfo
     * and the branch below, because each of them tests isFirstRun.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /**
         * Set Default Settings from xml file
         */
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        //========
        // Initialize Database and below has no functional use but to create database to start with
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.open();
        myDB.close();

        tv_Download_Status = findViewById(R.id.tv_Download_Status);
        tv_Download_Status.setText("");

        //====================================

        //==============================
        // Check for first run
        //=============================

        LoadSettings();
        // Runs on every launch while isFirstRun is still "True", that is, until activation stores
        // "False". Each such launch overwrites the stored token with a new UUID.
        GenerateFirebaseToken();
        GetDeviceInfo();

        //=================== initialize AWS Mobile
        AWSMobileClient.getInstance().initialize(this).execute();

        // Created before the branch because both the offline path and the end of the media
        // download post this runnable.
        h = new Handler();
        r = new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        };

        // Example: on the very first launch LoadSettings turns "NA" into "True" and Licence_Code
        // is "NA", so the activation dialog is shown. After a successful activation, isFirstRun is
        // "False", so later launches take the workOnline branch.
        if ((isFirstRun.equalsIgnoreCase("True")) && (Licence_Code.equalsIgnoreCase("NA"))){
            //------------------------------- check Internet Connection
            if (Common.isNetworkAvailable(this)) {
                Show_Activation_Dialog();
            } else {
                // Without a network the screen only shows a message: no task or delayed runnable
                // is started, so the app stays on the splash screen.
                Common.ShowDialogToast(this, getString(R.string.msg_No_Internet));
            }
        } else if (workOnline == true) {
            //------------------------------- check Internet Connection
            if (Common.isNetworkAvailable(this)) {
                // Process work in Background
                appSettingsResults = new ContentValues();
                new GetLatestFiles().execute();
            } else {
                Common.ShowDialogToast(this, getString(R.string.msg_No_Internet));
            }

        } else {
            // Offline mode skips all syncing and opens the main screen after 5 seconds.
            h.postDelayed(r, 5000);
        }
    }

    /**
     * Stores a random UUID string under "firebase_Token"; apply() writes the preference
     * asynchronously. Nothing is done on later runs once isFirstRun is no longer "True".
     */
    private void GenerateFirebaseToken(){
        if (isFirstRun.equalsIgnoreCase("True")) {
            // generate firebase token
            String Firebase_Device_Token = UUID.randomUUID().toString();

            Log.d("Generated Token", Firebase_Device_Token);

            // Store the token into app settings
            Context appContext = getApplicationContext();
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor sPrefEditor = sPref.edit();
            sPrefEditor.putString("firebase_Token", Firebase_Device_Token);
            sPrefEditor.apply();
        }
    }

    /**
     * Builds a new dialog on each call, and invalid input calls this method again. Without a
     * network it only shows a toast and returns, and no dialog appears.
     */
    private void Show_Activation_Dialog(){
        //--------- start
        // Check for Internet Connect
        if (Common.isNetworkAvailable(this) == false) {
            // Display Toast
            new Common().ShowToast(this, getResources().getString(R.string.msg_No_Internet));
            return;
        }
        //-----------------------------
        // Display Activation Dailog
        final Dialog keypad = new Dialog(SplashActivity.this);
        keypad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        keypad.setContentView(R.layout.dialog_activate_licence);

        final EditText edt_Licence_Code = keypad.findViewById(R.id.edt_Licence_Code);
        final Button btn_Activate = keypad.findViewById(R.id.btn_Confirm_Activation);
        Button btn_Cancel = (Button) keypad.findViewById(R.id.btn_Cancel_Activation);

        // Pre-fills a non-blank earlier entry, so after a rejected activation the user can correct
        // the code instead of retyping it.
        if (Supplied_Licence_Code != null) {
            if (!Supplied_Licence_Code.trim().equalsIgnoreCase("")) {
                edt_Licence_Code.setText(Supplied_Licence_Code);
            }
        }

        edt_Licence_Code.setFocusable(true);
        // Runs on every focus change, gained or lost. The keyboard request is posted to the view
        // so it runs after the dialog's window is in place.
        edt_Licence_Code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                edt_Licence_Code.post(new Runnable() {
                    @Override
                    public void run() {
                        // Show Keyboard
                        InputMethodManager lManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(edt_Licence_Code, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        btn_Activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed before checking, so surrounding spaces neither count toward
                // the length nor get sent.
                Supplied_Licence_Code = edt_Licence_Code.getText().toString().trim();

                //----------- check if Licence Code is empty
                if (Supplied_Licence_Code.equals("")) {
                    // Show Toast
                    new Common().ShowToast(SplashActivity.this, "Licence Code is Empty");
                    // Re-Display Activation Dialog
                    Show_Activation_Dialog();
                    return;
                }

                // Only the length is checked, and it must match the 36-character text form of a
                // UUID (32 hex digits plus 4 hyphens). The characters themselves are not validated
                // here.
                if (Supplied_Licence_Code.length() != 36) {
                    // Show Toast Message
                    new Common().ShowToast(SplashActivity.this, "Licence Code should be 36 character");
                    // re-display activation dialog
                    Show_Activation_Dialog();
                    return;
                }

                // Stop Executing Here
                keypad.dismiss();
                // Execute Post to Process the Activation Code
                postingResult = new ContentValues();
                postingResult.put("Code", "NA");
                postingResult.put("Desc", "NA");
                new ActivateLicenceCode().execute();
            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keypad.dismiss();
            }
        });

        // Focus is requested after show(), so the focus listener above fires and raises the
        // keyboard once the dialog is visible.
        keypad.show();
        edt_Licence_Code.requestFocus();
    }

    /**
     * Builds a "KEY: value;" list, for example "MODEL: …;ID: …;", and stores it under
     * "Device_Info" on a first run. VERSION_CODES.BASE is a fixed platform constant, not a
     * property of the device.
     */
    private void GetDeviceInfo(){
        if (isFirstRun.equalsIgnoreCase("True")) {
            StringBuilder device_info = new StringBuilder();
            device_info.append("MODEL: ").append(android.os.Build.MODEL).append(";");
            device_info.append("ID: ").append(android.os.Build.ID).append(";");
            device_info.append("MANUFACTURER: ").append(android.os.Build.MANUFACTURER).append(";");
            device_info.append("BRAND: ").append(android.os.Build.BRAND).append(";");
            device_info.append("TYPE: ").append(android.os.Build.TYPE).append(";");
            device_info.append("USER: ").append(android.os.Build.USER).append(";");
            device_info.append("VERSION_CODES.BASE: ").append(android.os.Build.VERSION_CODES.BASE).append(";");
            device_info.append("VERSION.INCREMENTAL: ").append(android.os.Build.VERSION.INCREMENTAL).append(";");
            device_info.append("BOARD: ").append(android.os.Build.BOARD).append(";");
            device_info.append("HOST: ").append(android.os.Build.HOST).append(";");
            device_info.append("VERSION.RELEASE: ").append(Build.VERSION.RELEASE).append(";");

            Log.d("Device Info", device_info.toString());
            Log.d("Device Info Length", String.valueOf(device_info.toString().length()));

            // Store the String into app settings
            Context appContext = getApplicationContext();
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor sPrefEditor = sPref.edit();
            sPrefEditor.putString("Device_Info", device_info.toString());
            sPrefEditor.apply();
        }
    }

    //-----------------------------------------------------------   SUBROUTINES
    //======================================
    // Load Settings and Variables
    //======================================
    protected void LoadSettings() {
        // Also called again after a successful sync, so it must stay safe to repeat. It writes
        // "True" only when the flag is missing, so a stored "False" is kept.
        Context appContext = getApplicationContext();
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(appContext);

        //---------------------
        // Check if it is first run
        //---------------------
        isFirstRun = sPref.getString("isFirstRun","NA");
        workOnline  = sPref.getBoolean("workOnline", false);
        Licence_Code  = sPref.getString("Licence_Code", "NA");

        Log.d("isFirstRun", isFirstRun);

        if (isFirstRun.equalsIgnoreCase("NA")) {
            // Change first run flag
            SharedPreferences.Editor sPrefEditor = sPref.edit();
            sPrefEditor.putString("isFirstRun", "True");
            sPrefEditor.apply();
            isFirstRun = "True";
        }
    }

    //=====================================================
    // Download Latest Menu Images from AWS Directory
    //=====================================================
    private void downloadUpdateImages(){
        // Counters are reset so that a previous call's counts cannot make the poll finish early.
        FilesToDownload_Total = 0;
        FilesToDownload_Exists = 0;
        FilesToDownload_Failed = 0;
        FilesToDownload_Success = 0;

        //========== set AWS credentials
        DatabaseAdapter myDB = new DatabaseAdapter(context); myDB.openForRead();
        String aws_AccessKey_id = myDB.GetSettingValue("Global", "AWS_Access_Key");
        String aws_Secret_id = myDB.GetSettingValue("Global","AWS_Secret_Key");
        myDB.close();
        aws_credentials = new BasicAWSCredentials(aws_AccessKey_id, aws_Secret_id);
        //----------------------

        //========== set handler for Display of Updates of Image Downloads
        // 500 is 0.5 Seconds
        hDownloads = new Handler();
        // Runs on the main thread through hDownloads and reposts itself every 500 ms until nothing
        // remains.
        rDownloads = new Runnable() {
            @Override
            public void run() {
                int Files_Remaining;

                // Every download ends in exactly one of the three counters, so when they sum to
                // the total the media step is done. Example: total 10 with 4 existing, 5 succeeded
                // and 1 failed gives 0 remaining.
                Files_Remaining = FilesToDownload_Total - (FilesToDownload_Success + FilesToDownload_Failed + FilesToDownload_Exists);

                //------------------- Check Whether Downloads have finished
                Log.d("Runnable", String.format("Remaining Files to Download: %d", Files_Remaining));
                // Example: if there is no media at all, the total is 0, so the first tick (500 ms)
                // passes here and r opens the main screen 500 ms later.
                if (Files_Remaining == 0){
                    // Stop / Remove Call Back
                    hDownloads.removeCallbacks(rDownloads);
                    Log.d("Updated Images", String.format(Locale.ENGLISH, "Total files to download: %d\nAlready Existing Files: %d\nFiles Downloaded Successfully: %d\nFailed to Download: %d", FilesToDownload_Total, FilesToDownload_Exists, FilesToDownload_Success, FilesToDownload_Failed)    );
                    // Goto Home Screen
                    h.postDelayed(r, 500);
                } else {
                    // For example, with 3 of 10 still outstanding it shows "3 out of 10".
                    tv_Download_Status.setText(String.format(Locale.ENGLISH,"Downloading Media, Remaining files to download %d out of %d", Files_Remaining, FilesToDownload_Total));
                    hDownloads.postDelayed(rDownloads, 500);
                }

            }
        };
        //================================
        // Now Prepare List of Files and Execute Download
        prepareListOfFilesAndDownload();
    }

    /**
     * Gathers media file names from the announcement and menu tables, fixes the total, starts the
     * poll and then queues each file. Rows with blank names are skipped, and repeated names are
     * counted and queued once per row.
     */
    private void prepareListOfFilesAndDownload() {

        List<String> menuAnnouncementsImage = new ArrayList<>();
        List<String> menuItemsImage = new ArrayList<>();
        List<String> menuItemsVideos = new ArrayList<>();


        //---- Query Content for Download Media
        //================= Announcement Images
        DatabaseAdapter myDB = new DatabaseAdapter(this);

        myDB.openForRead();
        Cursor objCursor = myDB.GetTableData("tbl_MenuAnnouncements");
        Log.d("Announcements","Rows Count:" + String.valueOf(objCursor.getCount()));
        // moveToFirst returns false on an empty table, so the loop body is skipped and the list
        // stays empty.
        if (objCursor.moveToFirst()) {
            do {
                Log.d("Announcements", objCursor.getString(objCursor.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")));
                // Blank names are not added, so they never enter the total and cannot hold up the
                // poll.
                if (!objCursor.getString(objCursor.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")).trim().equals("")) {
                    menuAnnouncementsImage.add(objCursor.getString(objCursor.getColumnIndexOrThrow("MenuAnnouncement_Image_FileName")));
                }
            } while (objCursor.moveToNext());
        }
        objCursor.close();
        myDB.close();

        //=========== Menu Items Images and Videos
        myDB.openForRead();
        objCursor = myDB.GetTableData("tbl_MenuOfOutlet");
        if (objCursor.moveToFirst()) {
            do {
                if (!objCursor.getString(objCursor.getColumnIndexOrThrow("Menu_Image_FileName")).trim().equals("")){
                    menuItemsImage.add(objCursor.getString(objCursor.getColumnIndexOrThrow("Menu_Image_FileName")));
                }
                if (!objCursor.getString(objCursor.getColumnIndexOrThrow("Menu_Video_FileName")).trim().equals("")){
                    menuItemsVideos.add(objCursor.getString(objCursor.getColumnIndexOrThrow("Menu_Video_FileName")));
                }
            } while (objCursor.moveToNext());
        }
        objCursor.close();
        myDB.close();

        //---------------------------
        // Get Total Media Files to be Downloaded
        FilesToDownload_Total = FilesToDownload_Total + menuAnnouncementsImage.size();
        FilesToDownload_Total = FilesToDownload_Total + menuItemsImage.size();
        FilesToDownload_Total = FilesToDownload_Total + menuItemsVideos.size();

        // Guarded because pd exists only after an activation in this launch and may already be
        // dismissed.
        if ((pd != null) && (pd.isShowing())){
            pd.setTitle("Downloading Media");
            pd.setMessage(String.format(Locale.ENGLISH,"Remaining files to download %d out of %d", FilesToDownload_Total, FilesToDownload_Total));

        }

        //-========= Handler call-back after 500 MilliSeconds
        hDownloads.postDelayed(rDownloads, 500);
        //---------------------------
        Log.d("Download Media", String.format("Files To Download (Total): %d", FilesToDownload_Total));



        //------------------------------- Download Menu Announcement Images
        if (!menuAnnouncementsImage.isEmpty()) {
            // Each name is looked up in S3 under a folder key, here "AnnouncementsImages/<name>".
            for (int i = 0; i < menuAnnouncementsImage.size(); i++) {
               downloadFileFromAWS("AnnouncementsImages", menuAnnouncementsImage.get(i));
            }
        }

        //--------------------------------
        //------------------------------- Download Menu Items Images
        if (!menuItemsImage.isEmpty()) {
            for (int i = 0; i < menuItemsImage.size(); i++) {
                downloadFileFromAWS("ItemsImages", menuItemsImage.get(i));
            }
        }

        //-------------------------------- Download Menu Items Videos
        if (!menuItemsVideos.isEmpty()) {
            for (int i = 0; i < menuItemsVideos.size(); i++){
                downloadFileFromAWS("ItemsVideos", menuItemsVideos.get(i));
            }
        }
    }

    /**
     * Example: ("ItemsImages", "a.jpg") checks <filesDir>/a.jpg and, if it is absent, downloads
     * key "ItemsImages/a.jpg" to that path. All three prefixes share one flat local directory, so
     * the same name under two prefixes maps to one local file.
     */
    private void downloadFileFromAWS(String objectPrefix, String fileInStorage) {
        //----------------------- check if file exists inside devices
        File fileinDevice = new File(getFilesDir().toString() + "/" + fileInStorage);

        if (fileinDevice.exists() == false) {
            //-------- download aws file
            AmazonS3Client s3 = new AmazonS3Client(aws_credentials);
            File file = new File(getFilesDir().toString(), fileInStorage);
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(SplashActivity.this)
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3)
                    .build();

            // TransferUtility takes the bucket from the AWSMobileClient configuration passed to
            // the builder, so only the key is given here.
            TransferObserver downloadObserver = transferUtility.download(objectPrefix + "/" + fileInStorage, file);

            downloadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED and FAILED are counted. A transfer that ends in any other
                    // state stays counted as remaining in the poll.
                    if (TransferState.COMPLETED == state) {
                        FilesToDownload_Success ++;
                    }
                    if (TransferState.FAILED == state){
                        FilesToDownload_Failed ++;
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    // A failed download also reports the FAILED state above, where it is counted.
                    ex.printStackTrace();
                }
            });
            //------------ END
        } else {
            // Counted at once, on the calling thread, without any network request.
            FilesToDownload_Exists ++;
        }
    }

    //Class to Download Tables from Server and Store to database
    private class GetLatestFiles extends AsyncTask<Void, String, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches app settings first and continues only when Code is "OK". It then downloads
         * categories, items and announcements in that order, publishing a status message before
         * each step.
         */
        protected Void doInBackground(Void... params) {
            //----------------------------- GetAppSettings
            appSettingsResults = new GetAppSettings().Get(context);
            //----------------

            if (appSettingsResults.getAsString("Code").equals("OK")) {
                //----------------------- Initialize Routines here

                //------ Amazon AWS Mobile Client
                AWSMobileClient.getInstance().initialize(SplashActivity.this).execute();


                publishProgress("Downloading Menu Categories");
                Log.d("Downloading", "Menu Categories");
                new GetMenuCategories().Get(context);

                publishProgress(getString(R.string.msg_Downloading_Items));
                Log.d("Downloading", "Menu Items");
                new GetMenuItems().Get(context);

                publishProgress(getString(R.string.msg_Downloading_Announcement));
                Log.d("Downloading", "Announcement");
                new GetMenuAnnouncements().Get(context);
            }

            return null;
        }

        /**
         * Runs on the UI thread, showing the latest message passed to publishProgress.
         */
        protected void onProgressUpdate(String... status) {
            tv_Download_Status.setText(status[0]);
        }

        /**
         * On "OK" it rereads the preference flags and starts the media download. Otherwise it
         * shows "Code\nDesc", and the splash screen goes no further.
         */
        protected void onPostExecute(Void result) {
            if (appSettingsResults.getAsString("Code").equals("OK")) {
                //-----------------------------------------------
                // Now Initialize and Display Main Menu Screen
                LoadSettings();
                downloadUpdateImages();
            } else {
                // Display Error Message
                Common.ShowDialogToast(SplashActivity.this,
                        String.format("%s\n%s",
                        appSettingsResults.getAsString("Code"),
                        appSettingsResults.getAsString("Desc")));

            }
        }
    }

    //Asynchronous class for updating the device token on the server
    private static class updateDeviceTokenOnServer extends AsyncTask<Object, String, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Parameters are positional: context, then device token, then licence code. Any other
         * order fails the casts. The class is static, so it keeps no reference to the activity.
         */
        protected Void doInBackground(Object... params) {
            //-----------------------------
            Context context  = (Context) params[0];
            String fireBase_DeviceToken = (String) params[1];
            String licence_Code = (String) params[2];

            // Update Token on Server
            LicenceUpdateToken licenceUpdateToken = new LicenceUpdateToken();
            licenceUpdateToken.Update(context, fireBase_DeviceToken, licence_Code);
            return null;
        }

        protected void onPostExecute(Void result) {

        }
    }

    //Asynchronous class for activating the licence code on the server
    private class ActivateLicenceCode extends AsyncTask<Void, String, Void> {

        /**
         * Shows a modal progress dialog that cannot be cancelled, so the user cannot interact with
         * the screen while the activation call runs.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            //----------------------------
            pd = new ProgressDialog(SplashActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide title
            pd.setMessage("Activating Licence, Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        /**
         * Replaces postingResult entirely with the server's answer for the trimmed code.
         */
        protected Void doInBackground(Void... params) {
            //-----------------------------

            postingResult = new LicenceActivation().Activate(SplashActivity.this, Supplied_Licence_Code);
            return null;
        }

        protected void onProgressUpdate(String... status) {
            pd.setMessage(status[0]);
        }

        /**
         * The progress dialog is dismissed first. When Code is "OK", the returned IDs and
         * subscription fields are saved and the data sync starts; otherwise the dialog reopens,
         * pre-filled with the code, and the error text is shown.
         */
        protected void onPostExecute(Void result) {
            pd.dismiss();
            if (postingResult.get("Code").equals("OK")) {

                //-----------------------------------
                Log.d("Customer_ID", postingResult.getAsString("Customer_ID"));
                Log.d("Restaurant_ID", postingResult.getAsString("Restaurant_ID"));
                Log.d("Outlet_ID", postingResult.getAsString("Outlet_ID"));
                Log.d("Restaurant_Name_PL", postingResult.getAsString("Restaurant_Name_PL"));
                Log.d("Outlet_Name_PL", postingResult.getAsString("Outlet_Name_PL"));
                Log.d("Service_Name", postingResult.getAsString("Service_Name"));
                Log.d("Subscription_Status", postingResult.getAsString("Subscription_Status"));
                Log.d("Subscription_Message", postingResult.getAsString("Subscription_Message"));
                //======================================
                // Store in Preferences
                Context appContext = getApplicationContext();
                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor sPrefEditor = sPref.edit();
                // Storing "False" makes later launches skip the activation dialog.
                sPrefEditor.putString("isFirstRun", "False");
                sPrefEditor.putString("Customer_ID", postingResult.getAsString("Customer_ID"));
                sPrefEditor.putString("Restaurant_ID", postingResult.getAsString("Restaurant_ID"));
                sPrefEditor.putString("Outlet_ID", postingResult.getAsString("Outlet_ID"));
                sPrefEditor.putString("Licence_Code", Supplied_Licence_Code);
                sPrefEditor.putString("Licence_Status", postingResult.getAsString("Subscription_Status"));
                sPrefEditor.putString("Licence_Message", postingResult.getAsString("Subscription_Message"));
                sPrefEditor.putString("Legal_Status_LastChecked", Common.getDeviceDate());

                // apply() updates the in-memory preferences at once, so the LoadSettings call
                // after the sync sees these values even before they reach disk.
                sPrefEditor.apply();

                //-----------------------------------------------
                // GetAppSettings
                appSettingsResults = new ContentValues();
                new GetLatestFiles().execute();


            } else {
                // Called before the message so the dialog reopens (if the network is still up)
                // with the rejected code already filled in.
                Show_Activation_Dialog();
                Common.ShowDialogToast(SplashActivity.this, postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
            }
        }
    }
}
