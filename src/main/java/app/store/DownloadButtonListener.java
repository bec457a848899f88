/*
 * Starts an update download from a dialog on the main screen. On click it first checks that the
 * app may install packages, then hides the dialog's option rows, shows the progress bar, sets the
 * status text and hands the views, URL and dialog to a new DownloadTask. The activity is passed to
 * that task as both of its first two arguments.
 */
package app.store;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordator.appstore.MainActivity;

import app.store.task.DownloadTask;

public class DownloadButtonListener implements View.OnClickListener {
    public final LinearLayout optionsLayout;
    public final LinearLayout cancelLayout;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final TextView progressText;
    public final String apkUrl;
    public final Dialog dialog;
    public final MainActivity activity;

    public DownloadButtonListener(MainActivity activity,
                                  LinearLayout optionsLayout,
                                  LinearLayout cancelLayout,
                                  ProgressBar progressBar,
                                  TextView statusText,
                                  TextView progressText,
                                  String apkUrl,
                                  Dialog dialog) {
        this.activity = activity;
        this.optionsLayout = optionsLayout;
        this.cancelLayout = cancelLayout;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.progressText = progressText;
        this.apkUrl = apkUrl;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // From API level 26, installing an APK needs the user to allow this app to request package
        // installs; without that permission nothing is downloaded and only a generic toast
        // appears.
        if (Build.VERSION.SDK_INT >= 26 && !activity.getPackageManager().canRequestPackageInstalls()) {
            String msg = "Something Went Wrong!";
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Hiding both rows leaves only the progress bar and texts visible while the task runs.
            optionsLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText("Downloading...");
            new DownloadTask(activity, activity, progressBar, progressText, apkUrl, dialog).execute();
        }
    }
}
