/*
 * Robolectric tests that drive game downloads through the JavaScriptInterface that the main page's
 * WebView registers as "AndroidObject". They call its methods with JSON strings, as the store page
 * does. Before each test, FileProvider's cached roots and StartUpManager are reset, the test waits
 * for BoxObject.packNameMap to hold six entries, and then MainActivity opens; @After destroys it.
 * The DownloadManager field is obtained from the same application in every test, so records from
 * earlier tests can remain. APKs are served by backend.BackendServer at sdk.example URLs, and one
 * test adds a local HttpServer that holds a download partway through. Installs and removals are
 * done with the package manager shadow plus package broadcasts.
 */
package com.sylevik.zcgame.wzzc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sylevik.filedownloader.DownloadService;
import com.sylevik.filedownloader.callback.DownloadManager;
import com.sylevik.filedownloader.domain.DownloadInfo;
import com.sylevik.zcgame.wzzc.bridge.JavaScriptInterface;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.core.ui.MainActivity;
import com.sylevik.zcgame.wzzc.db.StartUpManager;
import com.sylevik.zcgame.wzzc.utils.DeviceIdUtil;
import com.sylevik.zcgame.wzzc.utils.SharedPreferencesUtils;
import com.sylevik.zcgame.wzzc.utils.ToolUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

/** Jobs 14 and 15: game downloads, the download-centre push and installed games, through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private Context app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private JavaScriptInterface page;
    /**
     * Download records are looked up by game id as a string, e.g. "2".
     */
    private final DownloadManager manager = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());

    /**
     * A single server serves every test in the class, with the keystore taken from a system
     * property.
     */
    @BeforeClass public static void up() throws Exception { backend.BackendServer.start(443, System.getProperty("backend.keystore"), "changeit"); }
    @AfterClass public static void down() { backend.BackendServer.stop(); }

    @Before
    public void openMain() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it read; each test has its own external files directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map, so it is reached by reflection and cleared so that
        // the next FileProvider lookup reads this test's directory.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // destroy followed by getInstance yields a fresh manager, which is also put in BoxObject
        // for the app's code to use.
        StartUpManager.getInstance(app).destroy();
        BoxObject.startUpManager = StartUpManager.getInstance(app);
        // The screen opens only after six package names are known.
        TestLoop.until(() -> BoxObject.packNameMap.size() == 6);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The same object the page's JavaScript calls, taken from the WebView behind
        // MainActivity.mWebView.
        page = (JavaScriptInterface) shadowOf(systemWebView()).getJavascriptInterface("AndroidObject");
    }

    /** A screen left open would go on receiving the app's events in later tests. */
    @After
    public void closeMain() {
        controller.destroy();
    }

    @Test
    public void downloadCreateFetchesTheApkAndOpensTheInstallerWhileAnInstalledGameIsOnlyListed() throws Exception {
        // Game 6 is installed before its download is created, so it is only recorded and its file
        // is never fetched (checked at the end).
        install("com.example.game6");
        page.downloadCreate(game(2));
        page.downloadCreate(game(6));

        // Waits until the installer intent for game 2's file appears among the started activities.
        Intent installer = started(i -> String.valueOf(i.getData()).endsWith("/down/2.apk"));
        assertNotNull("installer for game 2", installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file is exposed through the app's FileProvider authority under the down/ path, not
        // as a file URI.
        assertEquals("content://com.sylevik.zcgame.wzzc.fileprovider/down/2.apk", installer.getData().toString());
        // The flag lets the installer read the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes on disk must be exactly the bytes the server sends for game 2.
        assertArrayEquals(served(2), Files.readAllBytes(apk(2).toPath()));
        // other apps may read the APK, not change or run it
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(apk(2).toPath());
        // The assertion message prints the full permission set when it fails.
        assertFalse(mode.toString(), mode.contains(PosixFilePermission.OTHERS_WRITE) || mode.contains(PosixFilePermission.OTHERS_EXECUTE));
        File one = new File(app.getCacheDir(), "a.txt");
        Files.write(one.toPath(), "a".getBytes());
        // Checks ToolUtils.getFileMd5 on a one-byte file against a fixed hex digest.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ToolUtils.getFileMd5(one));
        assertEquals(served(2).length, manager.getDownloadById("2").getSize());

        assertNotNull(manager.getDownloadById("6"));
        // A record exists for game 6, but no APK was written for it.
        assertFalse(apk(6).exists());
    }

    @Test
    public void pushSendsEveryTaskSortedByGameIdWithStatusAndTheBadgeCountsRunningOnes() throws Exception {
        // game 5 comes from a slow host: its first 1000 bytes, then the rest once released
        byte[] apk5 = served(5);
        // Holds the slow handler after its first 1000 bytes until countDown.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port on backend.host.
        HttpServer slow = HttpServer.create(new InetSocketAddress(System.getProperty("backend.host"), 0), 0);
        slow.createContext("/", ex -> {
            // The header announces the full length but only 1000 bytes are flushed, so the client
            // sees a transfer that is still running.
            ex.sendResponseHeaders(200, apk5.length);
            ex.getResponseBody().write(apk5, 0, 1000);
            ex.getResponseBody().flush();
            // If interrupted, the handler returns without sending the rest.
            try { release.await(); } catch (InterruptedException e) { return; }
            ex.getResponseBody().write(apk5, 1000, apk5.length - 1000);
            ex.close();
        });
        slow.start();
        install("com.example.game6");
        page.downloadCreate(game(6));
        page.downloadCreate(game(3));
        // Game 3 is paused right after it is created, so it should report no progress.
        page.downloadSuspend("{\"id\":3}");
        // Points game 5's URL at the slow server while keeping the path.
        page.downloadCreate(game(5).replace("https://sdk.example/apk", "http://" + System.getProperty("backend.host") + ":" + slow.getAddress().getPort() + "/apk"));
        // Waits until game 5 reports exactly the 1000 bytes sent so far.
        assertTrue(TestLoop.until(() -> manager.getDownloadById("5").getProgress() == 1000));
        // Runs a second of the main looper's posted work, so the push reaches the WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String js = shadowOf(systemWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:AppDownloadCenter([") && js.endsWith("])"));
        // Strips the "javascript:AppDownloadCenter(" prefix and the closing parenthesis to leave
        // the JSON array.
        JSONArray rows = new JSONArray(js.substring("javascript:AppDownloadCenter(".length(), js.length() - 1));
        StringBuilder seen = new StringBuilder();
        int last = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Each game_id must be greater than the one before it: sorted ascending with no
            // duplicates.
            assertTrue(js, row.getInt("game_id") > last);
            last = row.getInt("game_id");
            // Only ids 3 and above are recorded, because tasks from earlier tests with lower ids
            // may still be in the shared manager.
            if (last >= 3) seen.append(last).append(':').append(row.getInt("show_status")).append('/').append(row.getLong("progress")).append(' ');
        }
        // paused: waiting with no progress; downloading: its bytes; installed: 8 (never fetched, size 0)
        assertEquals("3:1/0 5:2/1000 6:8/0 ", seen.toString());
        // The badge counts only game 5, the one task still running.
        assertEquals("1", ((TextView) main.findViewById(R.id.down_load_news_tv)).getText().toString());

        release.countDown();
        assertNotNull(started(i -> String.valueOf(i.getData()).endsWith("/down/5.apk")));
        // Stops the slow server with no grace period, after the installer for game 5 has been
        // seen.
        slow.stop(0);
    }

    @Test
    public void pausedDownloadKeepsItsPartAndResumesToTheWholeFile() throws Exception {
        page.downloadCreate(game(1));
        // deleteApp on a running task: the checks below expect it paused with its partial file
        // kept.
        page.deleteApp("{\"id\":1}");
        File file = apk(1);
        assertTrue(TestLoop.until(() -> file.length() > 0));
        // Gives the download thread time to settle after the pause before the main looper is
        // drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getDownloadById("1").isPause());
        assertTrue("part only: " + file.length(), file.length() < served(1).length);
        // A paused download must not open the installer.
        assertNull(shadowOf(main).getNextStartedActivity());

        page.downloadComeon("{\"id\":1}");
        assertNotNull(started(i -> String.valueOf(i.getData()).endsWith("/down/1.apk")));
        // After resuming, the file must equal the whole served APK, not a restarted copy.
        assertArrayEquals(served(1), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void installedGameIsListedStartedAndForgottenOnRemoval() throws Exception {
        // The token must be copied for the game once it is installed (checked below).
        BoxObject.loginToken = "token-of-the-box-user";
        page.downloadCreate(game(4));
        assertNotNull(started(i -> String.valueOf(i.getData()).endsWith("/down/4.apk")));
        install("com.example.game4");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game4");
        // A broadcast for an unrelated package must not change any record.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");

        assertEquals(DownloadInfo.START_UP, manager.getDownloadById("4").getShow_status());
        // Installing stores the box token under the game's id and writes a random_uuid preference
        // keyed by that id.
        assertEquals("token-of-the-box-user", DeviceIdUtil.getLoginToken(app, "4"));
        assertFalse(SharedPreferencesUtils.getString(app, "random_uuid4").isEmpty());
        JSONArray list = new JSONArray(page.getStartupApp());
        assertEquals(1, list.length());
        assertEquals("4", list.getJSONObject(0).getString("game_id"));
        assertEquals("com.example.game4", list.getJSONObject(0).getString("package_name"));

        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.tab_startup);
        // Switching to the startup tab pushes the list through AppStartupList.
        String js = shadowOf(systemWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:AppStartupList([") && js.contains("\"game_id\":\"4\""));

        page.downloadStartup("{\"id\":4}");
        // The launch intent targets the launcher activity that install() registered for the
        // package.
        Intent launch = started(i -> i.getComponent() != null && "com.example.game4".equals(i.getComponent().getPackageName()));
        assertNotNull("game 4 launched", launch);
        // a package without a launcher activity is not started
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(bare);
        ToolUtils.launchAPKByPackageName(main, "com.example.service");
        // The package has no MAIN/LAUNCHER activity, so nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app.getPackageManager()).removePackage("com.example.game4");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game4");
        // Removing the package and sending the broadcast empties the startup list.
        assertEquals("[]", page.getStartupApp());
    }

    @Test
    public void badJsonFromThePageChangesNothing() {
        page.downloadCreate("{\"game_id\":7}");
        page.downloadCreate("not json");
        page.downloadSuspend("{}");
        page.downloadComeon("[]");
        page.deleteApp("");
        // Each input is malformed in a different way: unknown id without a URL, non-JSON, missing
        // id, array, empty string, non-numeric id. None may throw out of the bridge.
        page.downloadStartup("{\"id\":\"four\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getDownloadById("7"));
        // No record for game 7 and no activity started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static android.webkit.WebView systemWebView() {
        // getView returns the platform WebView, which the Robolectric shadow works on.
        return (android.webkit.WebView) MainActivity.mWebView.getView();
    }

    /** What the store page hands to downloadCreate: the my/gamelove item of that game. */
    private static String game(int id) {
        // Same shape for every id: name G<id>, two tags, and an APK URL under sdk.example/apk.
        return "{\"game_id\":" + id + ",\"game_name\":\"G" + id + "\",\"game_logo\":\"https://sdk.example/img/game" + id
                + ".png\",\"show_tags\":[\"RPG\",\"冒险\"],\"remark\":\"r\",\"download_url\":\"https://sdk.example/apk/game" + id + ".apk\"}";
    }

    private static byte[] served(int id) throws Exception {
        // Fetches the same URL the download uses, so comparisons are against what the server
        // actually sends.
        try (InputStream in = new URL("https://sdk.example/apk/game" + id + ".apk").openStream()) {
            return in.readAllBytes();
        }
    }

    private File apk(int id) {
        // Downloads are written to down/<id>.apk in the external files directory.
        return new File(app.getExternalFilesDir(null), "down/" + id + ".apk");
    }

    private void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a Main activity with a MAIN/LAUNCHER filter, so that launching the package
        // finds an entry point.
        pm.addIntentFilterForActivity(main, launcher);
    }

    private void broadcast(String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        // Idling the main looper lets the registered receivers run before the test checks their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first activity started that matches, waiting while downloads run; null if none comes. */
    private Intent started(Predicate<Intent> wanted) {
        List<Intent> seen = new ArrayList<>();
        TestLoop.until(() -> {
            // getNextStartedActivity removes each intent it returns, so every intent is kept in
            // seen and can be matched on a later poll.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) seen.add(i);
            return seen.stream().anyMatch(wanted);
        });
        // Returns the first matching intent, or null if none matched by the end of the wait.
        return seen.stream().filter(wanted).findFirst().orElse(null);
    }
}
