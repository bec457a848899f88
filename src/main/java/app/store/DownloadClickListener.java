/*
 * Starts an APK download from a dialog on the store screen. On click it hides the dialog's two
 * button rows, shows the progress bar, sets the status text and passes the views, URL and dialog
 * to a new DownloadTask, with the store given as both of its first two arguments. Unlike
 * DownloadButtonListener, it checks no install permission before starting.
 */
package app.store;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordator.appstore.ActivityStore;

import app.store.task.DownloadTask;

public class DownloadClickListener implements View.OnClickListener {
    public final LinearLayout buttonsLayout;
    public final LinearLayout actionLayout;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final TextView progressText;
    public final String apkUrl;
    public final Dialog dialog;
    public final ActivityStore store;

    public DownloadClickListener(ActivityStore store,
                                 LinearLayout buttonsLayout,
                                 LinearLayout actionLayout,
                                 ProgressBar progressBar,
                                 TextView statusText,
                                 TextView progressText,
                                 String apkUrl,
                                 Dialog dialog) {
        this.store = store;
        this.buttonsLayout = buttonsLayout;
        this.actionLayout = actionLayout;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.progressText = progressText;
        this.apkUrl = apkUrl;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Both rows are hidden before the task starts, so only the progress views stay on screen
        // during the download.
        buttonsLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText("Downloading...");
        new DownloadTask(store, store, progressBar, progressText, apkUrl, dialog).execute();
    }
}
