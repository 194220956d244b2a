/*
 * Static helpers shared by the app's screens: a connectivity check, current-time strings in UTC or
 * device time, and three ways to show a message. The two toast helpers inflate the same
 * toast_custom layout and differ only in thread handling, since showToastInThread posts to the
 * main looper while ShowToast runs on the caller's thread as an instance method. ShowDialogToast
 * instead builds a dialog from dialog_toast that stays until its button is pressed. None of the
 * methods keep state between calls.
 */
package com.IxdaRo.OnTV;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Common {
    /**
     * Returns true only when the active network uses Wi-Fi, mobile/cellular or Ethernet; a missing
     * ConnectivityManager or no active network falls through to false. Below API 23 the older
     * NetworkInfo path also requires isConnected(), while from API 23 the answer rests only on the
     * transport types of the active network's capabilities.
     */
    static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT < 23) {
                final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null) {
                    return ((ni.isConnected()) && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE || ni.getType() == ConnectivityManager.TYPE_ETHERNET));
                }
            } else {
                final Network n = connectivityManager.getActiveNetwork();
                if (n != null) {
                    final NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                    return (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                }
            }
        }

        return false;
    }

    /**
     * Formats the current instant as yyyy-MM-dd HH:mm:ss in UTC; Locale.ENGLISH keeps the digits
     * ASCII whatever the device language.
     */
    @SuppressLint("SimpleDateFormat")
    static String getUTCDate() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }
    /**
     * Same 19-character format as getUTCDate but in the device's default time zone, so the two
     * strings differ by the local offset.
     */
    @SuppressLint("SimpleDateFormat")
    static String getDeviceDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Can be called from worker threads: inflation and show() happen inside a Runnable posted to
     * the main looper, so the call returns before the toast appears.
     */
    static void showToastInThread(final Context context, final String Msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.toast_custom, null);

                TextView tv = layout.findViewById(R.id.tv_Toast);
                tv.setText(Msg);

                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * Builds the same centred long toast as showToastInThread but directly on the calling thread,
     * which therefore needs a looper, such as the UI thread.
     */
    void ShowToast(Context context, String Msg) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.toast_custom, null);

        TextView tv = layout.findViewById(R.id.tv_Toast);
        tv.setText(Msg);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    static void ShowDialogToast(Context context, String Msg) {
        final Dialog toastDialog = new Dialog(context);
        toastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toastDialog.setContentView(R.layout.dialog_toast);
        // A transparent window background lets only the dialog_toast layout's own drawing show,
        // without the default dialog frame.
        toastDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_Message = toastDialog.findViewById(R.id.tv_Dialog_Message);
        tv_Message.setText(Msg);
        Button btn_Close = toastDialog.findViewById(R.id.btn_Close);
        // Closing is wired to the btn_Close button in the layout; toastDialog is final so the
        // listener can reference it.
        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastDialog.dismiss();
            }
        });

        toastDialog.show();
    }
}
