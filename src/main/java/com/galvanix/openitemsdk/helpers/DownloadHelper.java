/*
 * Offers two download paths. downloadFileFromURL hands the URL to the system DownloadManager,
 * which saves the file to the public Downloads folder and notifies the user on completion.
 * PDFDownloadTask instead copies the bytes itself on a background thread and then opens the file
 * in any PDF viewer through PhotoProvider's URI. Failures on both paths are logged and recorded to
 * the crash report, but only the task tells the user.
 */
package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.galvanix.openitemsdk.helpers.contentproviders.PhotoProvider;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files: through the system download manager (into Downloads, with its notification),
 * or a PDF fetched by the app itself and then opened in a PDF viewer.
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";

    public static void downloadFileFromURL(Activity activity, String url, String fileName) {
        try {
            // fileName serves both as the notification title and as the saved name in Downloads.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            // The toast only confirms that the request was queued; completion is shown by the
            // system notification.
            Toast.makeText(activity, "Downloading " + fileName, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // On failure the user sees no toast; the error goes only to the log and the crash
            // report.
            Log.e(TAG, "downloadFileFromURL: " + e);
            Crashlytics.getInstance().recordException(e);
        }
    }

    /** execute(url, fileName): fetches the PDF into the app's download folder, then opens it. */
    public static class PDFDownloadTask extends AsyncTask<String, Void, File> {
        private final Context context;
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it, to explain a null
         * result.
         */
        private Exception error;

        public PDFDownloadTask(Context context) {
            // The application context is kept so that a running download does not hold on to the
            // activity that started it.
            this.context = context.getApplicationContext();
        }

        @Override
        protected File doInBackground(String... args) {
            // args[0] is the URL and args[1] the file name; the external app folder is preferred,
            // falling back to a "downloads" folder in internal storage when external storage is
            // unavailable.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) dir = new File(context.getFilesDir(), "downloads");
            File file = new File(dir, args[1]);
            HttpURLConnection connection = null;
            try {
                if (!dir.exists() && !dir.mkdirs()) throw new IllegalStateException("No download folder");
                connection = (HttpURLConnection) new URL(args[0]).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                return file;
            } catch (Exception e) {
                error = e;
                return null;
            } finally {
                // Runs on success and failure alike, so the connection is always released.
                if (connection != null) connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Log.e(TAG, "PDF download failed: " + error);
                Crashlytics.getInstance().recordException(error);
                Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The file is offered through PhotoProvider's URI with a read grant, because a
                // viewer in another app cannot open the file path directly.
                intent.setDataAndType(PhotoProvider.getPhotoUri(file), "application/pdf");
                // NEW_TASK is required to start an activity from the application context.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // With no app able to open PDFs the file still exists, so its path is shown
                // instead.
                Log.e(TAG, "No PDF viewer: " + e);
                Toast.makeText(context, "Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
