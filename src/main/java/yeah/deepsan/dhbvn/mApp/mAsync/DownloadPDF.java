/*
 * Downloads one file over HTTP on a background thread and saves it under the given subfolder of
 * the app's external Downloads directory. Back on the main thread it either shows the failure text
 * in an alert or hands the saved file to a PDF viewer. doInBackground reports success as null and
 * failure as a message, and onPostExecute branches on that value. The dialog passed in is kept in
 * a static field, so onPostExecute dismisses the dialog of the most recently constructed task.
 */
package yeah.deepsan.dhbvn.mApp.mAsync;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import yeah.deepsan.dhbvn.mApp.mCommonUtil.DialogUtil;

/**
 * Downloads a PDF into the app's external Downloads/folder, then opens it in a PDF viewer. The
 * progress dialog it is handed stays in dialog until the download ends, so screens can dismiss it
 * in onPause.
 */
public class DownloadPDF extends AsyncTask<Void, Void, String> {

    public static Dialog dialog;
    private final String url;
    private final Context context;
    private final File file;

    public DownloadPDF(Dialog progress, String url, Context context, String fileName, String folder) {
        dialog = progress;
        this.url = url;
        this.context = context;
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), folder);
        // Only the text after the last slash is kept, so "docs/bill.pdf" becomes "bill.pdf". A
        // name without a slash gives lastIndexOf -1 and is kept whole.
        this.file = new File(dir, fileName.substring(fileName.lastIndexOf('/') + 1));
    }

    /**
     * Returns null once the file is saved, or the reason it was not.
     */
    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 returns here, before the file or its folder is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Download failed: " + connection.getResponseCode() + " " + connection.getResponseMessage();
            }
            // Creates the subfolder on first use, since FileOutputStream cannot create missing
            // parent directories.
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                // Try-with-resources closes both streams even when a write throws.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return null;
        } catch (IOException e) {
            return "Download failed: " + e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (error != null) {
            DialogUtil.showDialogOK(null, error, context);
            return;
        }
        // The authority, the package name plus ".provider", has to match a FileProvider declared
        // for the app. The read grant lets the viewer open the content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DialogUtil.showDialogOK(null, "No application found to open the PDF", context);
        }
    }
}
