/*
 * Asks for the storage permissions. The shared instance builds a fresh request on each call. If
 * every permission is already granted, the callback answers at once; otherwise the request goes
 * into the static pending slot and RequestPermissionsActivity is started, which fetches the
 * request through create. Only one request is held, so a newer call replaces an older one.
 */
package com.belrenix.ztdh.app.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrenix.ztdh.app.activity.RequestPermissionsActivity;

import java.util.List;

import cache.CacheStore;

/**
 * Runtime permissions by request code (11: save or pick a picture, 12: pick an avatar; both need
 * storage). A request already granted answers at once; otherwise RequestPermissionsActivity asks,
 * or sends the user to the settings page when the permission was denied for ever, and reports back.
 */
public class PermissionHelper {
    /**
     * The entry point; its own fields stay null, since each call works on a new object.
     */
    private static final PermissionHelper instance = new PermissionHelper();
    /**
     * Set only when the activity is about to start and never cleared here, so create returns the
     * last request handed over.
     */
    private static PermissionHelper pending;

    private String[] permissions;
    private PermissionTip tip;
    private PermissionCallback callback;

    public static PermissionHelper getInstance() {
        return instance;
    }

    /** The request that RequestPermissionsActivity is working on. */
    public static PermissionHelper create() {
        return pending;
    }

    public void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        PermissionHelper request = new PermissionHelper();
        request.permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request code only changes the explanation text: 12 selects the avatar wording, and
        // any other code selects the general one.
        request.tip = new PermissionTip("存储权限使用说明", requestCode == 12 ? "用于从相册选择头像图片" : "用于保存图片到相册或从相册选择图片");
        request.callback = callback;
        if (request.hasPermissions(request.permissions)) {
            callback.onGranted();
            return;
        }
        pending = request;
        Intent intent = new Intent(activity, RequestPermissionsActivity.class);
        // Lets the activity send the user to the settings page instead of asking again.
        intent.putExtra("boolean_rejectForever", request.isRejectedForever(activity));
        activity.startActivity(intent);
    }

    public void request(Activity activity, int requestCode, PermissionCallback callback) {
        requestPermission(activity, requestCode, callback);
    }

    /** Denied before, and the system will no longer ask. */
    private boolean isRejectedForever(Activity activity) {
        // A permission counts as refused for ever only if it is on the stored denied list and the
        // system shows no rationale. A permission never asked also gets no rationale, and the
        // stored list tells the two cases apart.
        List<String> denied = CacheStore.getDeniedList(PreferenceManager.getDefaultSharedPreferences(activity));
        for (String permission : permissions) {
            if (denied.contains(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPermissions(String[] permissions) {
        // Uses the application context, so it needs no activity but relies on App.onCreate having
        // set App.instance.
        Context context = App.instance;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public PermissionTip getTip() {
        return tip;
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static class PermissionTip {
        public String title;
        public String content;

        public PermissionTip(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }
}
