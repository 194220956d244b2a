/*
 * Builds the settings screen from the preferences XML. It hides the Hidden_Preferences entry,
 * shows the build's version name, and copies stored licence fields from default shared preferences
 * into summaries, showing NA for any that are missing. updateFilesCount counts jpg, png and mp4
 * files in the app's files directory and writes that count into the Images_Count summary.
 */
package com.IxdaRo.OnTV;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;

public class PrefsFragment extends PreferenceFragmentCompat {


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        // Takes the entry off the displayed screen only; its key is not touched in shared
        // preferences.
        getPreferenceScreen().removePreference(findPreference("Hidden_Preferences"));

        Preference App_Version = findPreference("App_Version");
        App_Version.setSummary("Application Version is: " + BuildConfig.VERSION_NAME);

        // load licence details from local sp
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Summaries only display the stored values; editing them here does not change the licence
        // data.
        findPreference("Licence_Code").setSummary(sharedPref.getString("Licence_Code", "NA"));
        findPreference("Licence_Status").setSummary(sharedPref.getString("Licence_Status", "NA"));
        findPreference("Licence_Message").setSummary(sharedPref.getString("Licence_Message", "NA"));
        findPreference("Legal_Status_LastChecked").setSummary(sharedPref.getString("Legal_Status_LastChecked", "NA"));



    }


    private void updateFilesCount() {
        //Count Media Files
        String storage = getActivity().getFilesDir().toString() + "/";
        File fileArray[] = new File(storage).listFiles();
        int FilesCount = 0;
        for (int i = 0; i < fileArray.length; i++)
        {
            // Names are lowercased before matching, so PHOTO.JPG counts, while .jpeg or other
            // extensions do not.
            if (fileArray[i].getName().toLowerCase().endsWith(".jpg") || fileArray[i].getName().toLowerCase().endsWith(".png") || fileArray[i].getName().toLowerCase().endsWith(".mp4")) {
                FilesCount = FilesCount + 1;
            }
        }

        Preference Media_Count = findPreference("Images_Count");
        Bundle extras = Media_Count.getExtras();
        String LegalStatus = extras.getString("Legal_Status_LastChecked");
        Media_Count.setSummary("Media Files Count: " + FilesCount);

    }




}
