/*
 * Runs the application's start-up and the page bridge against a local HTTPS backend under
 * Robolectric. Before each test, any pending HttpTasks are drained, then the preferences file and
 * external files are wiped, so each test starts as a fresh install. startApp resets the BoxObject
 * statics and sticky events, calls Application.onCreate again, and waits for every reply. The
 * first test checks the state filled from replies, logs in, and restarts with stdout captured, so
 * the backend's request log can be parsed and each sign recomputed. The other tests cover a
 * refused token, an unreachable server, a non-JSON reply and the JavaScriptInterface methods.
 */
package com.sylevik.zcgame.wzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sylevik.zcgame.wzzc.bridge.JavaScriptInterface;
import com.sylevik.zcgame.wzzc.bridge.JniObject;
import com.sylevik.zcgame.wzzc.bus.MsgEvent;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.core.beans.UserLoadInfo;
import com.sylevik.zcgame.wzzc.core.ui.MainActivity;
import com.sylevik.zcgame.wzzc.http.HttpListener;
import com.sylevik.zcgame.wzzc.http.HttpResult;
import com.sylevik.zcgame.wzzc.http.HttpService;
import com.sylevik.zcgame.wzzc.http.HttpTask;
import com.sylevik.zcgame.wzzc.open.UGameNetListener;
import com.sylevik.zcgame.wzzc.utils.DeviceIdUtil;
import com.sylevik.zcgame.wzzc.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Job 1 (start-up against the stand-in) and job 13 (the page's bridge calls), with their error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartupAndBridgeTest {
    private Application app;

    @BeforeClass
    public static void up() throws Exception {
        // The keystore path comes from a system property; port 443 matches the https URLs used.
        backend.BackendServer.start(443, System.getProperty("backend.keystore"), "changeit");
    }

    @AfterClass
    public static void down() {
        backend.BackendServer.stop();
    }

    /** Lets the start Robolectric made finish, then wipes what it stored: a freshly installed app. */
    @Before
    public void freshInstall() {
        app = RuntimeEnvironment.getApplication();
        // Waiting first lets requests from the earlier start finish before their results are
        // wiped.
        settle();
        // commit writes synchronously, so the cleared preferences are in place before the next
        // start.
        app.getSharedPreferences("uuuo_box_config", 0).edit().clear().commit();
        File[] files = app.getExternalFilesDir(null).listFiles();
        // listFiles returns null if the directory cannot be listed, and an empty array stands in
        // so the loop simply does nothing.
        for (File f : files == null ? new File[0] : files) f.delete();
    }

    /** The stand-in up again (and emptied) for the next test, also when a test stopped it. */
    @After
    public void backendUp() throws Exception {
        up();
    }

    @Test
    public void startUpFillsStateFromStandInAndNextStartIsNotFirst() throws Exception {
        startApp();
        assertEquals("1001", BoxObject.APP_ID);
        assertEquals("wzzcappkey", BoxObject.APP_KEY);
        assertEquals("wzzc", BoxObject.APP_NAME);
        // isFirst is 1 on the first start after a wipe.
        assertEquals(1, BoxObject.isFirst);
        assertTrue(BoxObject.updateTurn);
        assertEquals("1.0.1", BoxObject.version_online);
        assertEquals("https://sdk.example/apk/box-1.0.1.apk", BoxObject.updateUrl);
        assertEquals("游戏盒子", BoxObject.shareInfo.getShareTitle());
        // The share bitmap arrives in a later request, so the test waits for it.
        assertTrue(TestLoop.until(() -> BoxObject.shareInfo.getBitmap() != null));
        assertEquals(6, BoxObject.gameLoveList.size());
        assertEquals("RPG,冒险", BoxObject.gameLoveList.get(0).getGameRemark());
        // Start-up leaves a sticky guesslike event, with value 3, for subscribers that register
        // later.
        assertEquals(new MsgEvent("guesslike", 3), EventBus.getDefault().getStickyEvent(MsgEvent.class));
        assertEquals("com.example.game6", BoxObject.packNameMap.get(6));
        String unid = BoxObject.UNID, uuid = BoxObject.UUID;
        // The generated UNID is 40 characters long.
        assertEquals(40, unid.length());
        assertFalse(uuid.isEmpty());

        // A login leaves a token (over 100 characters); the next start logs in with it.
        String[] userId = new String[1];
        // Either callback writes a non-null value, so the wait below ends on success or failure.
        HttpService.loginByOneKey(app, "onekey:13812345678", new UGameNetListener<HttpResult>() {
            public void authSuccess(HttpResult r) { userId[0] = UserLoadInfo.getInstance().getUser_id(); }
            public void authFail(String msg) { userId[0] = "fail " + msg; }
        });
        assertTrue(TestLoop.until(() -> userId[0] != null));
        // The id is cleared so that only the token login on the next start can set it again.
        UserLoadInfo.getInstance().setUser_id(null);

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stdout is captured because the backend writes its request log there. It is restored in
        // finally even if the start fails.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            startApp();
        } finally {
            System.setOut(out);
        }
        // The second start is not first (isFirst 0), and it keeps the stored UNID and UUID.
        assertEquals(0, BoxObject.isFirst);
        assertEquals(unid, BoxObject.UNID);
        assertEquals(uuid, BoxObject.UUID);
        assertTrue(BoxObject.INSTANCE.getUserIsLogin());
        assertEquals(userId[0], UserLoadInfo.getInstance().getUser_id());

        // What the stand-in logged: each request signed; the sign is libuogamebox's over the sorted values.
        Map<String, Map<String, String>> seen = new HashMap<>();
        for (String line : log.toString("UTF-8").split("\n")) {
            if (!line.startsWith("POST api.example/")) continue;
            // "POST api.example/" is 17 characters, so the path runs from there to the first space
            // after index 5.
            String path = line.substring(17, line.indexOf(' ', 5));
            Map<String, String> p = new HashMap<>();
            // Parameters are read from the text between the outer braces as "key=value" pairs
            // split on ", ", with the key ending at the first '='.
            for (String kv : line.substring(line.indexOf('{') + 1, line.lastIndexOf('}')).split(", ")) {
                p.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
            // Every logged request must carry a 32-character lowercase hex sign.
            assertTrue(line, p.get("sign").matches("[0-9a-f]{32}"));
            seen.put(path, p);
        }
        // Paths are map keys, so repeated requests collapse, and exactly six distinct paths must
        // appear.
        assertEquals(seen.keySet().toString(), 6, seen.size());
        assertEquals("0", seen.get("boot/startup").get("is_first"));
        Map<String, String> pack = seen.get("game/packname");
        // The sign is removed before the map is passed to the same ToolUtils and JniObject calls,
        // and the recomputed sign must equal the logged one.
        String sign = pack.remove("sign");
        ToolUtils.getEncryptionMap(app, false, pack);
        assertEquals(JniObject.getSignString(ToolUtils.HashMapVauleSort(pack)), sign);
    }

    @Test
    public void tokenTheServerRefusesIsDroppedAtStart() {
        // The token is 128 'a' characters, built by replacing the NULs of a 128-char array. The
        // backend refuses it, and start-up must clear it to "".
        DeviceIdUtil.saveLoginToken(app, "1001", new String(new char[128]).replace('\0', 'a'));
        startApp();
        assertFalse(BoxObject.INSTANCE.getUserIsLogin());
        assertEquals("", DeviceIdUtil.getLoginToken(app, "1001"));
    }

    @Test
    public void unreachableServerFillsNothingDropsTheTokenAndNextStartIsNoLongerFirst() throws Exception {
        DeviceIdUtil.saveLoginToken(app, "1001", new String(new char[128]).replace('\0', 'a'));
        // With the server stopped, every start-up request fails, so nothing is filled and isFirst
        // keeps the -1 that startApp set.
        backend.BackendServer.stop();
        startApp();
        assertEquals("", DeviceIdUtil.getLoginToken(app, "1001"));
        assertTrue(BoxObject.gameLoveList.isEmpty());
        assertTrue(BoxObject.packNameMap.isEmpty());
        assertFalse(BoxObject.updateTurn);
        assertEquals(null, BoxObject.shareInfo);
        assertEquals(-1, BoxObject.isFirst);
        assertEquals(null, EventBus.getDefault().getStickyEvent(MsgEvent.class));
        up();
        startApp();
        // The next start reports 0, not 1, so the start that failed still recorded that a start
        // had happened.
        assertEquals(0, BoxObject.isFirst);
    }

    @Test
    public void replyThatIsNotJsonEndsInException() {
        String[] error = new String[1];
        // A POST to the app's page URL returns a reply that is not JSON; only the exception
        // callback is overridden.
        new HttpTask(app, false, "https://sdk.example/app/", null, HttpTask.POST, new HttpListener() {
            @Override
            public void onExcetion(String e) { error[0] = e; }
        }).execute();
        assertTrue(TestLoop.until(() -> error[0] != null));
        assertTrue(error[0], error[0].startsWith("异常错误"));
    }

    @Test
    public void pageBridgeCalls() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Idling lets the WebView and its bridge be registered before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) MainActivity.mWebView.getView();
        JavaScriptInterface page = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidObject");

        assertEquals("100", page.getVersion());
        ToolUtils.copy(main, "邀请码 A1B2");
        assertEquals("邀请码 A1B2", page.getCopyText());

        // The bridge takes JSON with a data object and returns JSON holding time and sign. The
        // sign is recomputed from gid, page, the encryption fields and the returned time.
        JSONObject signed = new JSONObject(page.getNetParamsApp("{\"data\":{\"gid\":\"3\",\"page\":1}}"));
        Map<String, String> values = new HashMap<>();
        values.put("gid", "3");
        values.put("page", "1");
        ToolUtils.getEncryptionMap(main, values, true).put("time", String.valueOf(signed.getLong("time")));
        assertEquals(JniObject.getSignString(ToolUtils.HashMapVauleSort(values)), signed.getString("sign"));
        // The returned time is in seconds and must lie within 5 s of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - signed.getLong("time")) < 5);
        // Truncated JSON gives the literal "fail".
        assertEquals("fail", page.getNetParamsApp("{\"data\":"));

        // MainActivity ignores a tab change within 300 ms of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The route "find" must select tab_game and load the find URL.
        page.turnToFragment("find");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.tab_game, ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        assertEquals("https://sdk.example/app/#/find", MainActivity.mWebView.getUrl());

        main.findViewById(R.id.down_load_iv).performClick();
        // The test waits past the 300 ms tab window again, since returning to the mine page
        // changes tabs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        page.backToAppMy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollview).getVisibility());
        // Back on the mine page, the WebView is GONE, not just invisible.
        assertEquals(View.GONE, MainActivity.mWebView.getVisibility());
        controller.destroy();
    }

    /** A new process: the app's statics back to their defaults, then BaseApplication.onCreate and its replies. */
    private void startApp() {
        // The statics are reset to what a new process has, with isFirst set to -1, so every value
        // checked afterwards comes from this start.
        BoxObject.APP_ID = BoxObject.APP_KEY = BoxObject.APP_NAME = BoxObject.UNID = BoxObject.UUID = null;
        BoxObject.IMEI = BoxObject.loginToken = BoxObject.uuuoCode = BoxObject.version_online = BoxObject.updateUrl = null;
        BoxObject.updateTurn = false;
        BoxObject.INSTANCE.setUserIsLogin(false);
        BoxObject.shareInfo = null;
        BoxObject.isFirst = -1;
        // Sticky events are removed, so a guesslike event can only come from this start.
        EventBus.getDefault().removeAllStickyEvents();
        app.onCreate();
        settle();
    }

    /** Idles the main looper until AsyncTask's serial queue (every HttpTask) is empty and its replies handled. */
    private static void settle() {
        // mActive in AsyncTask's serial executor is null when no task is running. The looper must
        // also be idle, because a task's result is delivered through it after the task ends.
        assertTrue(TestLoop.until(() -> ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null
                && shadowOf(Looper.getMainLooper()).isIdle()));
    }
}
