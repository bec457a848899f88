/*
 * Checks an entered code with the server and, if it is accepted, opens the store screen.
 * runInBackground sends the code as a query parameter and stores the verdict in
 * activity.codeRejected. onComplete reads that flag and either clears the input with a toast or
 * starts ActivityStore and finishes the current activity.
 */
package app.store;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lordator.appstore.ActivityStore;
import com.lordator.appstore.MainActivity;

import java.net.URLEncoder;

import app.store.task.BaseTask;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class LoginTask extends BaseTask {
    public final MainActivity activity;
    public final String code;

    @Override
    public void runInBackground() {
        // tenta conectar ao servidor e verificar o código inserido
        try {
            // URL-encoding keeps characters such as spaces or ampersands in the code from breaking
            // the query string.
            Connection request = Jsoup.connect(
                    System.getProperty("store.url", "https://store.example") + "/api/applogin.php?username=" + URLEncoder.encode(code, "UTF-8"));
            request.ignoreContentType(true);
            String body = request
                    .get()
                    .body()
                    .html();
            // Any reply text containing the character 1 counts as acceptance; every other reply,
            // including an empty body, rejects the code.
            activity.codeRejected = !body.contains("1");
        } catch (Exception e) {
            // algo deu errado ao conectar ao servidor
            activity.codeRejected = true;
        }
    }

    @Override
    public void onComplete() {
        // verifica quando o servidor termina
        if (activity.codeRejected) {
            String msg = "Code does not exist please make sure you typed it correctly";
            // exibe uma mensagem no dispositivo
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            // Clearing the field lets the user type the code again from scratch.
            activity.codeInput.setText(null);
        } else {
            // abre a interface da lista de aplicativos
            Intent intent = new Intent(activity, ActivityStore.class);
            intent.putExtra("code", activity.codeInput.getText().toString());
            activity.startActivity(intent);
            // Finishing removes the login screen, so going back from the store does not return to
            // it.
            activity.finish();
        }
    }

    public LoginTask(MainActivity activity, Activity app, String code) {
        super(app);
        this.activity = activity;
        this.code = code;
    }
}
