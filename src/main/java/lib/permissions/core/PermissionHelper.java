/*
 * Holds one activity, a permission array and a request code. shouldShowRationale and
 * filterNotGranted check the arrays passed to them against the activity, not the stored array.
 * onGranted, onDenied and onPartiallyGranted only write to the log under the PermissionHelper tag,
 * so their messages can be found by that tag.
 */
package lib.permissions.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

import app.events.listener.Callbacks;

public class PermissionHelper {
    public static final String TAG = "PermissionHelper";

    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;
    public Callbacks.ItemListener listener;
    public boolean rationaleBeforeRequest;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * Returns true as soon as any one permission wants a rationale; an empty array gives false.
     */
    public boolean shouldShowRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the input order. An empty input, or one in which every permission is granted, gives an
     * empty array.
     */
    public String[] filterNotGranted(String[] permissions) {
        ArrayList<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted.toArray(new String[0]);
    }

    public void onGranted() {
        Log.i(TAG, "granted: " + Arrays.toString(permissions));
    }

    /**
     * With the stored array holding WRITE_EXTERNAL_STORAGE, onDenied(true) logs the warning
     * "permanently denied: [android.permission.WRITE_EXTERNAL_STORAGE]".
     */
    public void onDenied(boolean permanently) {
        Log.w(TAG, (permanently ? "permanently denied: " : "denied: ") + Arrays.toString(permissions));
    }

    public void onPartiallyGranted(String[] granted) {
        Log.i(TAG, "partially granted: " + Arrays.toString(granted));
    }
}
