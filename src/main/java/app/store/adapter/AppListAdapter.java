/*
 * Feeds a ListView with one row per app map, filling the title, description and date text from the
 * map and the image from a cache of bitmaps keyed by thumbnail URL. The first time a URL is asked
 * for, getView stores a null placeholder and starts a ThumbnailLoader. The loader downloads and
 * decodes the image on a background thread, then on the main thread stores the bitmap and calls
 * notifyDataSetChanged, so the visible rows are rebuilt and pick it up.
 */
package app.store.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordator.appstore.ActivityStore;
import com.myfull.appstore.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;

import app.store.task.BaseTask;

public class AppListAdapter extends BaseAdapter {
    public final ActivityStore store;
    public final ArrayList<HashMap<String, String>> apps;
    // miniaturas por URL; null enquanto a imagem ainda está sendo baixada
    public final HashMap<String, Bitmap> thumbnails = new HashMap<>();

    public AppListAdapter(ActivityStore store, ArrayList<HashMap<String, String>> apps) {
        this.store = store;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; all four views in it are overwritten below, so
        // nothing from the previous app stays visible.
        View row = convertView != null ? convertView
                : LayoutInflater.from(store).inflate(R.layout.item_app, parent, false);
        HashMap<String, String> app = apps.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(app.get("title"));
        ((TextView) row.findViewById(R.id.description)).setText(app.get("description"));
        ((TextView) row.findViewById(R.id.date)).setText(app.get("date"));

        String url = app.get("thumbnail");
        // The placeholder makes the key present at once, so repeated getView calls for one URL
        // start only one loader. A URL whose download fails, or whose bytes do not decode, keeps
        // null and is never fetched again.
        if (!thumbnails.containsKey(url)) {
            thumbnails.put(url, null);
            new ThumbnailLoader(url).start();
        }
        ((ImageView) row.findViewById(R.id.thumbnail)).setImageBitmap(thumbnails.get(url));
        return row;
    }

    public class ThumbnailLoader extends BaseTask {
        public final String url;
        public Bitmap bitmap;

        public ThumbnailLoader(String url) {
            super(store);
            this.url = url;
        }

        @Override
        public void runInBackground() {
            try {
                byte[] bytes = Jsoup.connect(url).ignoreContentType(true).execute().bodyAsBytes();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                bitmap = null;
            }
        }

        @Override
        public void onComplete() {
            thumbnails.put(url, bitmap);
            notifyDataSetChanged();
        }
    }
}
