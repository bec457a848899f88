/*
 * Robolectric tests that open ActivityStore against the local store server started by
 * StoreServerRule, using the demo store's three apps. open launches the activity with a code extra
 * and waits for appAdapter, and tap clicks a list position and returns the newest dialog. waitFor
 * keeps idling the main looper, so results posted from background threads are delivered. The tests
 * cover the list and its thumbnails, an unknown code, cancel, a finished download and a failed
 * one.
 */
package com.lordator.appstore;

import static com.lordator.appstore.MainActivityTest.assertDownloadsIntoInstaller;
import static com.lordator.appstore.MainActivityTest.text;
import static com.lordator.appstore.StoreServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.myfull.appstore.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.store.adapter.AppListAdapter;

@RunWith(RobolectricTestRunner.class)
public class ActivityStoreTest {
    @Rule
    public StoreServerRule store = new StoreServerRule();

    static ActivityStore open(String code) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityStore.class).putExtra("code", code);
        ActivityStore activity = Robolectric.buildActivity(ActivityStore.class, intent).setup().get();
        // A non-null appAdapter is taken as the point where the list has loaded; waitFor gives up
        // after about ten seconds with an AssertionError.
        waitFor(() -> activity.appAdapter != null);
        return activity;
    }

    static Dialog tap(ActivityStore activity, int position) {
        // No row view is passed because ActivityStore's click handler only uses the position. The
        // id equals the position, as getItemId returns it.
        activity.appListView.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsAppsNewestFirstWithThumbnails() throws Exception {
        AppListAdapter adapter = open("demo").appAdapter;
        String[] titles = {"Weather", "Notes", "Calculator"};
        String[] dates = {"2026-07-21", "2026-03-14", "2025-11-02"};
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            // This first pass, with no recycled view and no parent, only starts a thumbnail loader
            // for each of the three URLs and leaves null placeholders.
            adapter.getView(i, null, null);
        }
        // Waits until all three loaders have stored a bitmap; a failed one would stay null and
        // time the test out.
        waitFor(() -> adapter.thumbnails.size() == 3 && !adapter.thumbnails.containsValue(null));
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("Uploaded : " + dates[i], ((TextView) row.findViewById(R.id.date)).getText().toString());
            ImageView thumbnail = row.findViewById(R.id.thumbnail);
            // Rows built after the wait take their images from the cache, and each decoded
            // thumbnail is expected to be 48 pixels wide.
            assertEquals(48, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }
        View notes = adapter.getView(1, null, null);
        assertEquals("Quick notes that stay on the phone.", ((TextView) notes.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void unknownStoreLeavesEmptyListWithMessage() throws Exception {
        assertEquals(0, open("nosuchstore").appListView.getAdapter().getCount());
        assertEquals("Could not load the app list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedAppOpensDialogThatCancelCloses() throws Exception {
        Dialog dialog = tap(open("demo"), 1);
        assertEquals("Notes", text(dialog, R.id.dialogtitle));
        assertEquals("Quick notes that stay on the phone.", text(dialog, R.id.message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download).getVisibility());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadOpensInstallerOnServedApp() throws Exception {
        ActivityStore activity = open("demo");
        assertDownloadsIntoInstaller(activity, tap(activity, 1), "stubs/data/demo/notes.apk");
    }

    @Test
    public void failedDownloadClosesDialogAndSaysSo() throws Exception {
        ActivityStore activity = open("demo");
        Dialog dialog = tap(activity, 0);
        // The server is stopped after the dialog is open, so the download must fail, dismiss the
        // dialog, show the failure toast and start no activity.
        store.server.stop();
        dialog.findViewById(R.id.download).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
