/*
 * Callback receiving a single boolean outcome for a permission request.
 */
package com.sylevik.zcgame.wzzc.permission;

public interface PermissionsCallback {
    void onResult(boolean success);
}
