/*
 * Fetches the store's app catalogue as JSON and turns it into the list shown on the store screen.
 * runInBackground rebuilds store.appList one entry at a time from the server reply and records any
 * failure in failed. onComplete then sorts that list, attaches a new adapter to store.appListView
 * and shows a toast if loading failed. The two methods share state only through store.appList and
 * failed, so onComplete relies on runInBackground having run first.
 */
package app.store;

import android.app.Activity;
import android.widget.Toast;

import com.lordator.appstore.ActivityStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.store.adapter.AppListAdapter;
import app.store.task.BaseTask;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class AppListLoader extends BaseTask {
    public final ActivityStore store;
    public final String storeId;
    /**
     * Set when any step of the request or the parsing throws; the list is still shown, holding
     * only the entries added before the error, possibly none.
     */
    public boolean failed;

    @Override
    public void runInBackground() {
        // inicia conexão e busca lista de apps no servidor
        store.appList = new ArrayList<>();
        try {
            // The base address comes from the store.url system property, or a built-in default
            // when it is unset, and storeId picks the path segment before appstore.php.
            Connection request = Jsoup.connect(
                    System.getProperty("store.url", "https://store.example") + "/" + storeId + "/appstore.php");
            request.ignoreContentType(true);
            String raw = request.get().body().html();
            // Jsoup parses the reply as HTML, so the body tags around the text are removed to
            // leave bare JSON for JSONObject.
            raw = raw.replace("<body>", "").replace("</body>", "");

            JSONObject json = new JSONObject(raw);
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                HashMap<String, String> item = new HashMap<>();
                JSONObject obj = items.getJSONObject(i);

                String title = obj.getString("title");
                String description = obj.getString("description");
                String url = obj.getString("link");
                // Escaped slashes in the link are turned back into plain ones before it is stored
                // under href.
                url = url.replace("\\/", "/");
                String thumb = obj.getString("thumbnail");
                String rawDate = obj.getString("date");

                // Only the part before the first space is kept, so a value "A B" is shown as
                // "Uploaded : A".
                String[] dateParts = rawDate.split(" ");
                item.put("title", title);
                item.put("description", description);
                item.put("href", url);
                item.put("thumbnail", thumb);
                item.put("date", "Uploaded : " + dateParts[0]);

                store.appList.add(item);
            }
        } catch (Exception e) {
            failed = true;
        }
    }

    @Override
    public void onComplete() {
        // ordena por data (mais recentes primeiro) e atualiza a lista de apps na interface gráfica
        Collections.sort(store.appList, new Comparator<HashMap<String, String>>() {
            @Override
            public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                // Every entry's date shares the "Uploaded : " prefix, so the string comparison is
                // decided by the date text that follows.
                String dateA = a.get("date");
                Objects.requireNonNull(dateA);
                String dateB = b.get("date");
                Objects.requireNonNull(dateB);
                // Comparing b against a reverses natural string order, which puts the greatest
                // date text first.
                return dateB.compareTo(dateA);
            }
        });
        // A new adapter is built on each completion instead of refreshing an existing one.
        store.appAdapter = new AppListAdapter(store, store.appList);
        store.appListView.setAdapter(store.appAdapter);
        if (failed) {
            Toast.makeText(store, "Could not load the app list", Toast.LENGTH_SHORT).show();
        }
    }

    public AppListLoader(ActivityStore store, Activity parent, String storeId) {
        super(parent);
        this.store = store;
        this.storeId = storeId;
    }
}
