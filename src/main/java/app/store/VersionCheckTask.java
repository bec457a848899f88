/*
 * Compares the installed app version with the latest one published on the server and offers an
 * update dialog when they differ. runInBackground writes activity.latestVersion and
 * activity.updateAvailable. onComplete reads them, builds the download dialog and attaches a
 * DownloadButtonListener that fetches the new APK when pressed.
 */
package app.store;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordator.appstore.MainActivity;
import com.myfull.appstore.R;

import app.store.task.BaseTask;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class VersionCheckTask extends BaseTask {
    public final MainActivity activity;

    @Override
    public void runInBackground() {
        // conecta ao servidor e verifica a última versão do app
        try {
            Connection req = Jsoup.connect(
                    System.getProperty("store.url", "https://store.example") + "/api/version.php");
            req.ignoreContentType(true);
            Document body = req.get();
            // The whole text of the reply body is taken as the version name.
            activity.latestVersion = body.body().text();
            String current = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0)
                    .versionName;
            // Any textual difference between the two names sets the flag; the versions are not
            // ordered against each other.
            activity.updateAvailable = !activity.latestVersion.equals(current);
        } catch (Exception e) {
            // Network and package-lookup failures both count as no update, so no dialog appears.
            activity.updateAvailable = false;
        }
    }

    @Override
    public void onComplete() {
        // exibe a notificação de atualização disponível
        if (activity.updateAvailable) {
            String version = activity.latestVersion;
            Dialog dlg = new Dialog(activity, R.style.ThemeDialog);
            dlg.setContentView(R.layout.dialog_download);
            dlg.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout btnDownload = (LinearLayout) dlg.findViewById(R.id.download);
            LinearLayout btnCancel    = (LinearLayout) dlg.findViewById(R.id.cancel);
            // The cancel button is hidden and only the one-button row is shown, so download is the
            // dialog's single action.
            btnCancel.setVisibility(View.GONE);
            LinearLayout rowTwo = (LinearLayout) dlg.findViewById(R.id.Linear2Buttons);
            LinearLayout rowOne = (LinearLayout) dlg.findViewById(R.id.Linear1Buttons);
            rowTwo.setVisibility(View.GONE);
            rowOne.setVisibility(View.VISIBLE);

            TextView message = (TextView) dlg.findViewById(R.id.message);
            message.setText("AppStore Version " + version + " is available ");
            TextView title = (TextView) dlg.findViewById(R.id.dialogtitle);
            title.setText("Update Available...");

            ProgressBar pb = (ProgressBar) dlg.findViewById(R.id.progressBar);
            String downloadUrl = System.getProperty("store.url", "https://store.example") + "/version/applinked.apk";

            // The title view serves as the listener's status text and the message view as its
            // progress text, so both are reused once the download starts.
            btnDownload.setOnClickListener(
                    new DownloadButtonListener(activity, btnDownload, btnCancel,
                            pb, title, message, downloadUrl, dlg));
            btnCancel.setOnClickListener(new NoOpClickListener(activity));
            // Together with the hidden cancel button, this leaves the dialog with no built-in way
            // to close other than starting the download.
            dlg.setCancelable(false);
            dlg.show();
        }
    }

    public VersionCheckTask(MainActivity activity, Activity context) {
        super(context);
        this.activity = activity;
    }
}
