/*
 * Shows an image from the app's private files directory in an ImageView, fetching it from S3 first
 * when no local copy exists. Credentials come from the "Global" settings in the app database, and
 * the download is saved under the same file name, so later calls take the cached branch and do not
 * download again. The view is filled either at once from the cached file or later from the
 * transfer listener, once the download completes.
 */
package com.IxdaRo.OnTV;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

class AWSHelper {

    /**
     * Opens the database only long enough to read the access key and secret key settings, then
     * closes it before building the credentials.
     */
    private static BasicAWSCredentials aws_credentials(Context context) {
        DatabaseAdapter mDbHelper = new DatabaseAdapter(context);
        mDbHelper.openForRead();

        String access_key = mDbHelper.GetSettingValue("Global", "AWS_Access_Key");
        String secret_key = mDbHelper.GetSettingValue("Global", "AWS_Secret_Key");

        mDbHelper.close();

        return new BasicAWSCredentials(access_key, secret_key);
    }

    static void assignS3Image(final Context context, final ImageView img_View, String s3Prefix, String fileName) {
        // The existence of this file is the whole cache test; a file of any content or size counts
        // as cached.
        File file = new File(context.getFilesDir().toString() + "/" + fileName);

        if (!file.exists()) {
            AmazonS3Client s3Client = new AmazonS3Client(AWSHelper.aws_credentials(context));

            final File localFile = new File(context.getFilesDir().toString(), fileName);

            TransferUtility transferUtility = TransferUtility.builder()
                        .context(context)
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(s3Client)
                        .build();

            // The object key is the prefix and the file name joined by a slash, e.g. prefix "ann"
            // and file "a.png" give "ann/a.png".
            TransferObserver observer = transferUtility.download(
                        s3Prefix + "/" + fileName,     //s3 object key
                        localFile //file
            );

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED == state) {
                        // Decoding waits for the COMPLETED state because before it the local file
                        // may be only partly written.
                        Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                        img_View.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // E.g. 512 of 2048 bytes gives 25.0, truncated to 25; the value is only
                    // logged.
                    float percentDonef = ((float)bytesCurrent / (float)bytesTotal) * 100;
                    int percentDone = (int)percentDonef;

                    Log.d("download progress", "ID:" + id + "|bytesCurrent: " + bytesCurrent + "|bytesTotal: " + bytesTotal + "|" + percentDone + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    Common common = new Common();
                    common.ShowToast(context, ex.getMessage());
                    ex.printStackTrace();
                }
            });
        } else  {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            img_View.setImageBitmap(bitmap);
        }
    }
}
