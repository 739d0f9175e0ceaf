/*
 * Drives the launch flow under Robolectric. With the storage and phone-state permissions granted,
 * the splash screen's countdown runs on the main looper and starts MainActivity in a fresh task,
 * and that MainActivity's bottom bar and mine page are then checked. The second test resolves a
 * custom-scheme VIEW intent to SchemeLaunchActivity and answers its permission request twice:
 * refusals must give a toast and no start, and grants must give exactly one MainActivity start.
 */
package com.sylevik.zcgame.wzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sylevik.zcgame.wzzc.core.ui.LaunchActivity;
import com.sylevik.zcgame.wzzc.core.ui.MainActivity;
import com.sylevik.zcgame.wzzc.core.ui.SchemeLaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantedPermissionsCountDownIntoMainWithMinePageAndBottomBar() {
        // The permissions are granted before setup, so the first activity the splash starts is
        // expected to be MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // idleFor moves the main looper's clock forward five seconds and runs every delayed task
        // due in that window, so the countdown ends without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // This is an equality check, so the intent must carry exactly NEW_TASK and CLEAR_TASK and
        // no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // one countdown, one start
        assertNull(shadowOf(launch).getNextStartedActivity());

        // MainActivity is built from the captured intent, so it receives whatever extras the
        // splash put on it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        BottomNavigationView bar = main.findViewById(R.id.bottomNavigationView);
        // The bar must hold five menu items.
        assertEquals(5, bar.getMenu().size());
        assertNotNull(main.findViewById(R.id.my_recycler_view));
        // After the mine tab is selected, the scroll view must be visible.
        bar.setSelectedItemId(R.id.tab_mine);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollview).getVisibility());
        controller.destroy();
    }

    @Test
    public void urlSchemeOpensTheSplashWhichCountsDownOnlyWhenPermissionsAreGranted() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wzzc://open"));
        // The package manager resolves against the manifest Robolectric loaded, so this checks
        // that the intent filter for the wzzc scheme belongs to SchemeLaunchActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SchemeLaunchActivity.class.getName(), target.activityInfo.name);

        ActivityController<SchemeLaunchActivity> controller = Robolectric.buildActivity(SchemeLaunchActivity.class, view).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // This consumes the intent started for the permission request, so the later null check
        // only sees activities started after the countdown.
        shadowOf(controller.get()).getNextStartedActivity(); // the permission request
        int[] refused = new int[asked.requestedPermissions.length];
        // Every requested permission is marked denied, whatever the number requested.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // The toast is posted to the looper, so the looper must idle before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未授权", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Even after five seconds, a refusal must leave no started activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();

        // A fresh controller repeats the flow, because the first activity was destroyed.
        controller = Robolectric.buildActivity(SchemeLaunchActivity.class, view).setup();
        asked = shadowOf(controller.get()).getLastRequestedPermission();
        shadowOf(controller.get()).getNextStartedActivity();
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Only one MainActivity start may follow the countdown.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.destroy();
    }
}
