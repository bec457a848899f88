/*
 * Robolectric tests for MainActivity against the local store server. They cover its start screen
 * and storage permission request, the update dialog that follows a version check, the logging of
 * permission results, downloading the update, and the store code check that opens ActivityStore.
 * assertDownloadsIntoInstaller is shared with ActivityStoreTest: it clicks download, checks the
 * downloading state, waits for the installer intent and compares the bytes behind its content URI
 * with the served file.
 */
package com.lordator.appstore;

import static com.lordator.appstore.StoreServerRule.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.myfull.appstore.R;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Rule
    public StoreServerRule store = new StoreServerRule();

    static MainActivity startWithStorage() {
        // Granting the permission before setup makes the activity start with storage already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static Dialog updateDialog() throws InterruptedException {
        // Waits for any dialog at all, so in these tests the first dialog shown has to be the
        // update one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Clicks download in the dialog and follows the download into the package installer. */
    static void assertDownloadsIntoInstaller(Activity activity, Dialog dialog, String served) throws Exception {
        dialog.findViewById(R.id.download).performClick();
        // The click alone must switch the dialog to its downloading state, with both buttons
        // hidden, the progress bar shown and the title changed.
        assertEquals(View.GONE, dialog.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Downloading...", text(dialog, R.id.dialogtitle));
        // Waits until the activity has started something; getNextStartedActivity then takes that
        // intent off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the saved file back through the activity's ContentResolver; its bytes must equal
        // the file under stubs/data that the server sent.
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get(served)), in.readAllBytes());
        }
        // By the time the installer intent exists, the last progress update, 100%, has reached the
        // message view and the dialog has been dismissed.
        assertEquals("100%", text(dialog, R.id.message));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startShowsCodeFieldAndButtonAndAsksForStorage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextCode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity uses request code 100 for storage and asks for that one permission only.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
    }

    @Test
    public void newerVersionOffersUpdateWithDownloadOnly() throws Exception {
        startWithStorage();
        Dialog dialog = updateDialog();
        assertEquals("Update Available...", text(dialog, R.id.dialogtitle));
        assertEquals("AppStore Version 1.1 is available ", text(dialog, R.id.message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void sameVersionGrantedOnRequestShowsNoDialog() throws Exception {
        // Setting the installed versionName to the served version makes the check find nothing
        // newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.myfull.appstore").versionName = "1.1";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onRequestPermissionsResult(100, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "1.1".equals(activity.latestVersion));
        // After the version arrives, the sleep and a final idle give any dialog that would be
        // posted time to appear before the test asserts there is none.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedStorageIsPermanentOnlyWithoutRationale() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // An empty result must log nothing, so the expected log holds only the two entries from
        // the calls below.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        // With no rationale wanted, a denial is logged as permanent. Once
        // setShouldShowRequestPermissionRationale returns true, the same denial is logged as plain
        // denied.
        activity.onRequestPermissionsResult(100, new String[] {STORAGE}, denied);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(100, new String[] {STORAGE}, denied);
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PermissionHelper")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("permanently denied: [" + STORAGE + "]", "denied: [" + STORAGE + "]"), logged);
    }

    @Test
    public void updateDownloadNeedsInstallPermission() throws Exception {
        startWithStorage();
        updateDialog().findViewById(R.id.download).performClick();
        assertEquals("Something Went Wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadOpensInstallerOnServedPackage() throws Exception {
        MainActivity activity = startWithStorage();
        // Allowing package installs in the shadow package manager is what lets this download go
        // ahead, unlike the test above.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertDownloadsIntoInstaller(activity, updateDialog(), "stubs/data/version/applinked.apk");
    }

    @Test
    public void knownCodeOpensStore() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.codeInput.setText("demo");
        activity.findViewById(R.id.button).performClick();
        // The activity finishes after a successful code check, so isFinishing marks the moment the
        // ActivityStore intent has been started.
        waitFor(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityStore.class.getName(), intent.getComponent().getClassName());
        assertEquals("demo", intent.getStringExtra("code"));
    }

    @Test
    public void unknownOrEmptyCodeIsRefused() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (String code : new String[] {"nosuchstore", ""}) {
            // The toast count is read before each attempt, so the wait needs a new toast for this
            // code rather than the one from the previous code.
            int shown = ShadowToast.shownToastCount();
            activity.codeInput.setText(code);
            activity.findViewById(R.id.button).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("Code does not exist please make sure you typed it correctly", ShadowToast.getTextOfLatestToast());
            assertEquals("", activity.codeInput.getText().toString());
        }
        assertFalse(activity.isFinishing());
    }
}
