/*
 * Builds one runtime-permission request, fires it from onResult and sorts the system's answer into
 * granted and refused lists. Only one request is pending at a time, held in a static field. The
 * activity's result handler must forward to the static onRequestPermissionsResult, which ignores
 * other request codes.
 */
package request;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import callback.DeniedCallback;
import callback.PermissionResultCallback;
import permission.Permission;

/**
 * A runtime-permission request: with(activity).permissions(...).onDenied(...).onResult(...). Setting
 * the result callback sends the request through ActivityCompat.requestPermissions; the activity hands
 * the system's answer to onRequestPermissionsResult, which reports the refused permissions (if any)
 * and then the result.
 */
public class PermissionRequest {
    public static final int REQUEST_CODE = 1;
    /**
     * Holds the request awaiting an answer. A later onResult replaces it before the earlier one is
     * answered.
     */
    private static PermissionRequest pending;

    private final Activity activity;
    /**
     * Empty by default, so the answer loop runs over an empty array when permissions was never
     * called.
     */
    private String[] permissions = new String[0];
    private DeniedCallback deniedCallback;
    private PermissionResultCallback resultCallback;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest onDenied(DeniedCallback callback) {
        this.deniedCallback = callback;
        return this;
    }

    public void onResult(PermissionResultCallback callback) {
        this.resultCallback = callback;
        pending = this;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /** The answer to the pending request; a permission missing from the answer (request interrupted) counts as refused. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = pending;
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        // Cleared before the callbacks run, so a callback may start a new request.
        pending = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : request.permissions) {
            boolean isGranted = false;
            // Both lengths bound the scan, so arrays of unequal length can't overflow. A name
            // listed twice takes its last result.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permission.equals(permissions[i])) {
                    isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            (isGranted ? granted : denied).add(permission);
        }
        if (!denied.isEmpty() && request.deniedCallback != null) {
            // Example: asking for CAMERA and RECORD_AUDIO with only CAMERA granted gives denied
            // [RECORD_AUDIO]. The denied callback gets RECORD_AUDIO as the first refused
            // permission, then onResult gets false.
            request.deniedCallback.onDenied(new Permission(denied.get(0)), denied);
        }
        request.resultCallback.onResult(denied.isEmpty(), granted, denied);
    }
}
