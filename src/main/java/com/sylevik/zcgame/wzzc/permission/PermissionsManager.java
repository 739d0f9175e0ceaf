package com.sylevik.zcgame.wzzc.permission;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions and reports whether all of them are granted. The answer comes
 * through the activity's result registry, so the activity needs no onRequestPermissionsResult of
 * its own; it must be a ComponentActivity, as every BaseActivity is. When every permission is
 * already granted the callback runs at once, without a prompt.
 */
public class PermissionsManager {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final Activity activity;
    private String[] permissions = new String[0];

    private PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsManager getManager(Activity activity) {
        return new PermissionsManager(activity);
    }

    public PermissionsManager request(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void execute(final PermissionsCallback callback) {
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "permissions#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher[0].unregister();
                        // An empty result for a non-empty request means it was cancelled.
                        boolean allGranted = !result.isEmpty() || permissions.length == 0;
                        for (Boolean granted : result.values()) {
                            allGranted &= Boolean.TRUE.equals(granted);
                        }
                        callback.onResult(allGranted);
                    }
                });
        launcher[0].launch(permissions);
    }
}
