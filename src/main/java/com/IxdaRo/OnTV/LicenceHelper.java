/*
 * Reports a licence state from values cached in default SharedPreferences and, when needed,
 * refreshes that cache in the background. getLicenceStatus answers at once: OK for a stored status
 * of Active, Invalid otherwise or when no code is stored. It starts checkLicenceAgainThread for an
 * inactive licence, or for an active one last checked more than 60 minutes ago. The background
 * task writes the server's answer back into the same preferences, so a refresh only affects later
 * calls to getLicenceStatus.
 */
package com.IxdaRo.OnTV;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LicenceHelper {
    /**
     * Set on each getLicenceStatus call and passed to the background task.
     */
    Context ctx;

    public ContentValues getLicenceStatus(Context ctx) {
        this.ctx = ctx;

        ContentValues lcnStatus = new ContentValues();
        lcnStatus.put("Licence_Status", "Unknown");
        lcnStatus.put("Licence_Message", "\nLicence Status\n\nWe Could Not Check For Licence Status\nPlease Contact Account Manager");

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
        String Licence_Code = SP.getString("Licence_Code", "NA");
        String Licence_Status = SP.getString("Licence_Status", "NA");
        String Licence_Message = SP.getString("Licence_Message", "NA");
        String Legal_Status_LastChecked = SP.getString("Legal_Status_LastChecked", "NA");

        // "NA" is the default for an absent code, so a stored code of exactly NA also counts as
        // missing.
        if (!Licence_Code.equals("NA")) {
            // We have licence code
            if (Licence_Status.equalsIgnoreCase("Active")) {
                Log.d("Licence Checker", "Found Active Licence");
                // A timestamp that cannot be parsed gives 1000 minutes, so a licence that was
                // never checked is rechecked.
                if (GetElapsedMinutes(Legal_Status_LastChecked) > 60) {
                    Log.d("Licence Checker", "Last Check more than 60 minutes");
                    new checkLicenceAgainThread().execute(this.ctx, Legal_Status_LastChecked);
                }
                lcnStatus.put("Licence_Status", "OK");
                lcnStatus.put("Licence_Message", "Everything is OK");
            } else {
                Log.d("Licence Checker", "Found NON Active Licence");
                lcnStatus.put("Licence_Status", "Invalid");
                // Builds the message from the cached status, message and code, one per line after
                // a heading.
                String lcnMessage = String.format("\nLicence Status\n\n%s\n%s\n%s", Licence_Status, Licence_Message, Licence_Code);
                lcnStatus.put("Licence_Message", lcnMessage);

                new checkLicenceAgainThread().execute(this.ctx, Legal_Status_LastChecked);
            }
        } else {
            // No Licence Code
            lcnStatus.put("Licence_Status", "Invalid");
            lcnStatus.put("Licence_Message", "\nLicence Status\n\nLicence was not found!\nPlease Contact Account Manager");
        }
        return lcnStatus;
    }

    /**
     * Returns whole minutes since the given "yyyy-MM-dd HH:mm:ss" device time, truncated by
     * integer division, so 90 seconds give 1. A future time gives a negative value, and a parse
     * failure returns 1000.
     */
    private long GetElapsedMinutes(String lastCheckDate) {
        long elapsedMinutes = 1000;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try {
            Date givenDate = dateFormat.parse(lastCheckDate);
            Date currentDate = new Date();
            long diff = currentDate.getTime() - givenDate.getTime();
            elapsedMinutes = (diff / (60 * 1000));
        } catch (ParseException e) {
            Log.d("Licence Checker", "Failed to Parse Supplied Date\n" + e.getMessage());
        }

        return elapsedMinutes;
    }

    /**
     * Static, so it holds no reference to the helper. execute must receive the Context first and
     * the last-checked string second.
     */
    private static class checkLicenceAgainThread extends AsyncTask<Object, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            Context ctx = (Context) params[0];
            String Legal_Status_LastChecked = (String) params[1];


            Log.d("Licence Checker", "Checking Licence Again");

            // Online: the server's Code becomes the cached Licence_Status that getLicenceStatus
            // compares with Active, and its Desc becomes the message. A Code of Error leaves the
            // cache untouched.
            if (Common.isNetworkAvailable(ctx)) {
                Log.d("Licence Checker", "We Have Network");
                ContentValues callResult = new LicenceCheck().Check(ctx);
                if (!callResult.getAsString("Code").equals("Error")) {
                    Log.d("Licence Checker", "Response From Server - Code" + callResult.getAsString("Code"));
                    Log.d("Licence Checker", "Response From Server - Desc" + callResult.getAsString("Desc"));

                    updatePreference(ctx, callResult.getAsString("Code"), callResult.getAsString("Desc"), true);
                } else {
                    Log.d("Licence Checker", "Something went wrong while connecting to the server:\n" + callResult.getAsString("Desc"));
                }
            } else {
                Log.d("Licence Checker", "Network is Off!");
                Log.d("Licence Checker", "Days Elapsed from Last Check:" + getElapsedDays(Legal_Status_LastChecked));
                // Offline grace period: days are truncated, so 71 hours count as 2 and keep the
                // cache, while 72 hours count as 3 and mark the licence Invalid. An unparsable
                // timestamp gives 1000 days.
                if (getElapsedDays(Legal_Status_LastChecked) > 2) {
                    Log.d("Licence Checker", "Last Check more than 2 Days");
                    updatePreference(ctx, "Invalid", "We could not check your licence status\nPlease connect the tablet to internet", false);
                }
            }

            return null;
        }

        /**
         * The last-checked time is stamped only after a real server answer, so offline
         * invalidation keeps measuring from the last successful check. apply writes the edit
         * asynchronously.
         */
        private void updatePreference(Context ctx, String Licence_Status, String Licence_Message, boolean checked) {
            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor preferenceEditor = SP.edit();
            preferenceEditor.putString("Licence_Status", Licence_Status);
            preferenceEditor.putString("Licence_Message", Licence_Message);
            if (checked) {
                preferenceEditor.putString("Legal_Status_LastChecked", Common.getDeviceDate());
            }
            preferenceEditor.apply();
            Log.d("Licence Checker", "Licence Status Updated into Preference");
        }

        private long getElapsedDays(String lastCheckDate) {
            long elapsedDays = 1000;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                Date givenDate = dateFormat.parse(lastCheckDate);
                Date currentDate = new Date();
                long diff = currentDate.getTime() - givenDate.getTime();
                elapsedDays = (diff / (1000 * 60 * 60 * 24));
            } catch (ParseException e) {
                e.printStackTrace();
                Log.d("Licence Checker", "Failed to Parse Supplied Date\n" + e.getMessage());
            }
            return elapsedDays;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
