/*
 * Downloads one URL into the app's external files folder on a background thread and reports
 * percent progress to a ProgressBar and a TextView. On the main thread it then dismisses the
 * dialog and either toasts a failure or opens the package installer on the file through a
 * FileProvider URI. runInBackground sets file only after the whole body is written, and onComplete
 * reads it; null means failure.
 */
package app.store.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends BaseTask {
    public final Context context;
    public final ProgressBar progressBar;
    public final TextView progressText;
    public final String url;
    public final Dialog dialog;
    public File file;

    public DownloadTask(Context context, Activity activity, ProgressBar progressBar,
                        TextView progressText, String url, Dialog dialog) {
        super(activity);
        this.context = context;
        this.progressBar = progressBar;
        this.progressText = progressText;
        this.url = url;
        this.dialog = dialog;
    }

    public void execute() {
        start();
    }

    @Override
    public void runInBackground() {
        // baixa o arquivo para o armazenamento externo do app, mostrando o progresso
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Reading the response code sends the request. Any status other than 200 becomes an
            // IOException, so it takes the same failure path as a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and then no progress is shown.
            long length = connection.getContentLengthLong();
            // The file is named after the last segment of the URL path, so .../demo/notes.apk is
            // saved as notes.apk, overwriting any older file of that name.
            File target = new File(context.getExternalFilesDir(null), new File(connection.getURL().getPath()).getName());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // The sum is kept in a long so that done * 100 cannot overflow on large
                        // files. For example, 4096 of 16384 bytes gives 25.
                        showProgress((int) (done * 100 / length));
                    }
                }
            }
            file = target;
        } catch (IOException e) {
            file = null;
        }
    }

    /**
     * Each update is posted to the main thread before BaseTask posts onComplete, so the last
     * percentage appears before the dialog is dismissed.
     */
    public void showProgress(final int percent) {
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(percent);
                progressText.setText(percent + "%");
            }
        });
    }

    @Override
    public void onComplete() {
        // fecha o diálogo e abre o instalador de pacotes com o arquivo baixado
        dialog.dismiss();
        if (file == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority is the package name plus .provider; FileProvider fails unless a provider
        // with that authority covers the file's folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
