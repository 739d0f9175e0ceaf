/*
 * Exercises MainActivity against a local HTTPS backend that runs once for the whole class. The
 * tests cover tab routes loaded into the shared WebView, the clipboard recommendation, the mine
 * page grid, saving a picture to the album, the update dialog's download and install intent,
 * sharing, and the back key. Before each test, settle waits until start-up has filled
 * BoxObject.packNameMap, then resets the BoxObject and UserLoadInfo statics that a test changes.
 * close destroys any activity that main() built. Helpers read results through Robolectric shadows
 * of the WebView that MainActivity.Companion holds statically, so tests must not run two
 * MainActivity instances at once.
 */
package com.sylevik.zcgame.wzzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sylevik.zcgame.wzzc.bridge.JavaScriptInterface;
import com.sylevik.zcgame.wzzc.bus.MsgEvent;
import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.core.beans.MineLikeBean;
import com.sylevik.zcgame.wzzc.core.beans.UserLoadInfo;
import com.sylevik.zcgame.wzzc.core.ui.HelpActivity;
import com.sylevik.zcgame.wzzc.core.ui.MainActivity;
import com.sylevik.zcgame.wzzc.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Each tab and page route is appended to this base, e.g. PAGES + "find".
     */
    private static final String PAGES = "https://sdk.example/app/#/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller and activity are set only by main(); close destroys the controller
     * afterwards.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @BeforeClass
    public static void up() throws Exception {
        // The keystore path comes from a system property. Port 443 is the default port for the
        // https URLs the tests expect.
        backend.BackendServer.start(443, System.getProperty("backend.keystore"), "changeit");
    }

    @AfterClass
    public static void down() {
        backend.BackendServer.stop();
    }

    /** Start-up requests answered (game/packname comes last); state as a new process has it. */
    @Before
    public void settle() {
        // The test fails unless TestLoop.until reports that the pack-name map has been filled.
        assertTrue(TestLoop.until(() -> !BoxObject.packNameMap.isEmpty()));
        BoxObject.INSTANCE.setLastIndex(0);
        BoxObject.INSTANCE.setRecomment(false);
        BoxObject.shareFrom = false;
        UserLoadInfo.getInstance().setUser_id(null);
    }

    @After
    public void close() {
        // The null check is needed because the controller is set only when a test has called
        // main().
        if (controller != null) {
            controller.destroy();
        }
    }

    private MainActivity main() {
        // setup takes the activity through create, start, resume and visible, so views and
        // start-up work exist when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return a = controller.get();
    }

    private static WebView web() {
        // The WebView comes from the static holder in MainActivity.Companion, not from the
        // activity field a.
        return (WebView) MainActivity.Companion.getMWebView().getView();
    }

    private static String url() {
        // Returns the last URL given to loadUrl, as the shadow records it.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; both INVISIBLE and GONE return false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        // Looks the view up from the activity window's decor view, the same lookup the
        // two-argument form uses for dialogs and rows.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps are timed by the wall clock: the bar ignores one within 300 ms of the last. */
    private void tab(int id) throws InterruptedException {
        // Sleeping 350 ms clears the 300 ms window with 50 ms to spare.
        Thread.sleep(350);
        ((BottomNavigationView) a.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
    }

    private void back() {
        // onKeyDown must return true, meaning the activity consumed the back press.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** The album: pictures inserted into MediaStore land here (the shadow resolver numbers inserts). */
    private ByteArrayOutputStream album() {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // One stream is registered for insert ids 1 to 49, so a save that gets any of those ids
        // writes into it. A 50th insert would not be caught.
        for (int id = 1; id < 50; id++) {
            shadowOf(app.getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), picture);
        }
        return picture;
    }

    @Test
    public void tabsLoadPagesWithTheAppAgentLoadingAndErrorViews() throws Exception {
        main();
        int[] tabs = {R.id.tab_game, R.id.tab_redpag, R.id.tab_startup, R.id.tab_home};
        // The routes run parallel to the tabs: index i pairs a tab with its route, e.g. tab_redpag
        // with "hb".
        String[] routes = {"find", "hb", "startup", "home"};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            assertEquals(PAGES + routes[i], url());
            // The user agent must end with the agent ToolUtils builds for this app.
            assertTrue(web().getSettings().getUserAgentString().endsWith(ToolUtils.getHttpAgent(app, false)));
            if (tabs[i] == R.id.tab_startup) {
                // Only the startup tab also evaluates script that calls AppStartupList with an
                // array.
                assertTrue(shadowOf(web()).getLastEvaluatedJavascript().startsWith("javascript:AppStartupList(["));
            }
        }
        WebViewClient client = shadowOf(web()).getWebViewClient();
        // The client's callbacks are called directly here, because the Robolectric WebView fetches
        // nothing.
        client.onPageStarted(web(), url(), null);
        assertTrue(shown(R.id.loadView));
        client.onPageFinished(web(), url());
        assertFalse(shown(R.id.loadView));
        client.onReceivedError(web(), WebViewClient.ERROR_CONNECT, "refused", url());
        assertTrue(shown(R.id.err_view));
        // Reload must be called exactly once, and the error view must be hidden again.
        click(R.id.reload_tv);
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        assertFalse(shown(R.id.err_view));
        tab(R.id.tab_mine);
        // The mine tab hides the WebView and shows the native scroll view.
        assertFalse(shown(R.id.mywebview));
        assertTrue(shown(R.id.scrollview));
        // the bouncing shape stops once the loading view leaves the window
        View loader = a.findViewById(R.id.loadView), shape = loader.findViewById(R.id.shapeLoadingView);
        // Running 1250 ms of looper time lets the loading animation move before the view is
        // detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        ((ViewGroup) loader.getParent()).removeView(loader);
        float y = shape.getTranslationY();
        // Three 100 ms steps after removal must each leave translationY exactly as it was (delta
        // 0).
        for (int step = 0; step < 3; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(y, shape.getTranslationY(), 0f);
        }
    }

    @Test
    public void clipboardRecommendationGoesIntoTheFirstHomeUrlOtherTextChangesNothing() {
        // Between the ₤ marks, four #-separated parts (x, Name, Tags, y) do not form a
        // recommendation. The first home URL gets recommend=false, and the clipboard is left
        // untouched.
        ToolUtils.copy(app, "₤x#Name#Tags#y₤");
        main();
        assertTrue(url().startsWith(PAGES + "home?recommend=false&"));
        assertEquals("₤x#Name#Tags#y₤", ToolUtils.getByClipboard(app));
        // The first activity is destroyed before the second start, so only one activity holds the
        // static WebView.
        controller.destroy();
        // Five parts (x, Name, Tags, Icon, y) become title=Name, tags=Tags, icon=Icon with
        // recommend=true, and the clipboard is then emptied.
        ToolUtils.copy(app, "₤x#Name#Tags#Icon#y₤");
        main();
        assertEquals(PAGES + "home?recommend=true&title=Name&tags=Tags&icon=Icon", url());
        assertEquals("", ToolUtils.getByClipboard(app));
    }

    @Test
    public void minePageLoggedOutRowBadgeGuessYouLikeAndRows() throws Exception {
        main();
        tab(R.id.tab_mine);
        assertTrue(shown(R.id.no_login_lay));
        assertFalse(shown(R.id.down_load_news_tv));
        // The badge text comes from BoxObject.downTaskNum, 2, not from the event's own number, 5.
        BoxObject.downTaskNum = 2;
        EventBus.getDefault().post(new MsgEvent("refreshTv", 5));
        assertEquals("2", text(R.id.down_load_news_tv));
        // four games in a row of my/gamelove (ids 1-6, game 3 in every pick)
        RecyclerView grid = a.findViewById(R.id.my_recycler_view);
        // The test waits until four rows are bound and the fourth row's icon has loaded.
        assertTrue(TestLoop.until(() -> grid.getChildCount() == 4
                && ((ImageView) grid.getChildAt(3).findViewById(R.id.game_icon)).getDrawable() != null));
        // Tapping a row opens that game's detail route in the WebView and hides the scroll view.
        grid.getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertTrue(url().startsWith(PAGES + "detail?from=app&id="));
        assertFalse(shown(R.id.scrollview));
        // The id at the end of the detail URL, minus one, is the gameLoveList index of the first
        // row. For example, id=2 gives index 1, so the rows show entries 1 to 4.
        int first = Integer.parseInt(url().substring(url().lastIndexOf('=') + 1)) - 1;
        for (int i = 0; i < 4; i++) {
            assertEquals(BoxObject.gameLoveList.get(first + i).getGameName(), text(grid.getChildAt(i), R.id.game_name));
        }
        // Game 3 sits at list index 2, so it appears in row 2 - first; with first = 1 that is row
        // 1.
        assertEquals("卡牌", text(grid.getChildAt(2 - first), R.id.game_tips));
        click(R.id.down_load_iv);
        assertEquals(PAGES + "download?from=app", url());
        click(R.id.browse_histroy);
        assertEquals(PAGES + "history", url());
    }

    @Test
    public void refreshPicksAgainAndUserIdStandsInForNickname() throws Exception {
        // The user id is set and the nickname and avatar are empty before start, so the nickname
        // field must fall back to the id.
        UserLoadInfo.getInstance().setUser_id("10001");
        UserLoadInfo.getInstance().setNickname("");
        UserLoadInfo.getInstance().setAvatar("");
        main();
        assertEquals("10001", text(R.id.nickname_tv));
        tab(R.id.tab_mine);
        // The list is replaced with two entries, so a refresh that picks again can only show these
        // two rows.
        BoxObject.gameLoveList = List.of(new MineLikeBean("9", "", "九号", "A,B"), new MineLikeBean("8", "", "八号", ""));
        click(R.id.refresh_layout);
        RecyclerView grid = a.findViewById(R.id.my_recycler_view);
        assertTrue(TestLoop.until(() -> grid.getChildCount() == 2));
        // The remark "A,B" shows only "A", the part before the first comma.
        assertEquals("A", text(grid.getChildAt(0), R.id.game_tips));
        assertEquals("八号", text(grid.getChildAt(1), R.id.game_name));
    }

    @Test
    public void helpPageAndToolDialogSaveTheOfficialAccountPictureToTheAlbum() {
        // The album streams are registered before the save, so the save's bytes are caught.
        ByteArrayOutputStream picture = album();
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        h.findViewById(R.id.save_pic_tv).performClick();
        assertTrue(picture.size() > 0);
        assertEquals("公众号图片已保存至相册", ShadowToast.getTextOfLatestToast());
        h.findViewById(R.id.exit_btn_iv).performClick();
        // The exit button must finish the help activity.
        assertTrue(h.isFinishing());

        main();
        click(R.id.focuson_gzh_tv);
        Dialog tool = ShadowDialog.getLatestDialog();
        // The tool dialog's picture view only becomes visible after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tool.findViewById(R.id.gzh_view).getVisibility());
        // A fresh stream is registered, so the size check counts only the dialog's save, not the
        // earlier one.
        picture = album();
        tool.findViewById(R.id.save_pic_tv).performClick();
        assertTrue(picture.size() > 0);
        // Saving also dismisses the dialog.
        assertFalse(tool.isShowing());
    }

    @Test
    public void updateDialogDownloadsTheNewVersionAndStartsTheInstaller() throws Exception {
        // FileProvider keeps the roots it read; each test has its own external files directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static field, so it is read with a null receiver after access is opened.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // start-up found the stand-in's 1.0.1 above the app's 1.0.0
        main();
        // The newest dialog is the update dialog that main() raised from the version found at
        // start-up.
        Dialog d = ShadowDialog.getLatestDialog();
        View dv = d.getWindow().getDecorView();
        assertTrue(d.isShowing());
        assertEquals("版本号：v1.0.1", text(dv, R.id.version_long_tv));
        d.findViewById(R.id.query_update_tv).performClick();
        // The dialog closes only once the download is done, and by then the progress bar and label
        // must read 100.
        assertTrue(TestLoop.until(() -> !d.isShowing()));
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.progressBar)).getProgress());
        assertEquals("100%", text(dv, R.id.progressText));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the APK through the app's FileProvider authority as a
        // content URI, never as a file path.
        assertEquals("content://com.sylevik.zcgame.wzzc.fileprovider/files/target.apk", install.getData().toString());
    }

    @Test
    public void updateFailureEmptyLinkAndNoUpdateToast() {
        main();
        Dialog d = ShadowDialog.getLatestDialog();
        // Port 1 on the same host refuses the connection, which must end in the download-failed
        // toast.
        BoxObject.updateUrl = "https://sdk.example:1/apk/box.apk";
        d.findViewById(R.id.query_update_tv).performClick();
        assertTrue(TestLoop.until(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast())));
        // an error page and a transfer that breaks off are failures too, and nothing is installed
        for (String broken : new String[] {"https://sdk.example/apk/none.apk", "https://sdk.example/apk/cut.apk"}) {
            // The toast record is reset so that each URL must raise its own failure toast.
            ShadowToast.reset();
            BoxObject.updateUrl = broken;
            d.findViewById(R.id.query_update_tv).performClick();
            assertTrue(broken, TestLoop.until(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast())));
        }
        // None of the three failures may start an installer.
        assertNull(shadowOf(a).getNextStartedActivity());
        BoxObject.updateUrl = "";
        d.findViewById(R.id.query_update_tv).performClick();
        // An empty link is rejected before any request, so the toast is read without waiting.
        assertEquals("下载链接为空", ShadowToast.getTextOfLatestToast());
        // a new start against a stand-in offering the app's own version
        System.setProperty("backend.version", "1.0.0");
        try {
            // updateTurn is cleared first, so after the restart it reflects only the new replies.
            BoxObject.updateTurn = false;
            app.onCreate();
            assertTrue(TestLoop.until(() -> !BoxObject.packNameMap.isEmpty()));
        } finally {
            System.clearProperty("backend.version");
        }
        controller.destroy();
        main();
        click(R.id.update_apk);
        // With no newer version, the update row answers with a toast instead of a dialog.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheCardToWechatTheLinkToAChooserAndPageGames() {
        main();
        click(R.id.share_layout);
        // The share row opens a popup, taken as the application's latest popup window.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Both buttons must send the same card text, title, description and home link joined by
        // newlines, to the one package set on the intent.
        for (int id : new int[]{R.id.weixinghaoyou, R.id.pengyouquan}) {
            pop.getContentView().findViewById(id).performClick();
            Intent wx = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, wx.getAction());
            assertEquals("com.tencent.mm", wx.getPackage());
            assertEquals("游戏盒子\n好玩的小游戏都在这里，快来一起玩\nhttps://sdk.example/yfl/#/home", wx.getStringExtra(Intent.EXTRA_TEXT));
        }
        pop.getContentView().findViewById(R.id.linkshare).performClick();
        // The link share starts a chooser, and the text is on the intent wrapped in its
        // EXTRA_INTENT.
        Intent link = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://sdk.example/yfl/#/home", link.getStringExtra(Intent.EXTRA_TEXT));

        // The popup is dismissed first, so its showing again proves the bridge call reopened it.
        pop.dismiss();
        ((JavaScriptInterface) shadowOf(web()).getJavascriptInterface("AndroidObject")).shareToApp("{\"id\":2}");
        assertTrue(TestLoop.until(pop::isShowing));
        pop.getContentView().findViewById(R.id.weixinghaoyou).performClick();
        // The card for game id 2 uses that game's name and description and a detail link ending in
        // from=share&id=2.
        assertEquals("方块消消乐\n三个一排就能消除\nhttps://sdk.example/yfl/#/detail?from=share&id=2",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutCardOrGameToasts() {
        main();
        // With shareInfo null, the card buttons only toast.
        BoxObject.shareInfo = null;
        click(R.id.share_layout);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.weixinghaoyou).performClick();
        assertEquals("获取分享资源失败", ShadowToast.getTextOfLatestToast());
        ((JavaScriptInterface) shadowOf(web()).getJavascriptInterface("AndroidObject")).shareToApp("{\"id\":99}");
        assertTrue(TestLoop.until(() -> "获取分享数据失败".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void backKeyFollowsTheTabAndDoublePressExits() throws Exception {
        main();
        shadowOf(web()).setCanGoBack(true);
        // While the start page is shown, back does not call goBack even though the WebView reports
        // it could.
        back();
        assertEquals(0, shadowOf(web()).getGoBackInvocations());
        web().loadUrl(PAGES + "find");
        back();
        // After the find route is loaded, back calls goBack exactly once.
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        tab(R.id.tab_mine);
        click(R.id.browse_histroy);
        // Back from a page opened on the mine tab returns to the native scroll view and hides the
        // WebView.
        back();
        assertTrue(shown(R.id.scrollview));
        assertFalse(shown(R.id.mywebview));
        tab(R.id.tab_game);
        // other keys, such as volume, are left to the system
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        back();
        // On a tab with nothing to go back to, the first press only toasts.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 3.1 s the earlier press no longer counts, so the next press is treated as a first
        // one again and does not finish.
        Thread.sleep(3100);
        back();
        assertFalse(a.isFinishing());
        // A second press soon after the previous one finishes the activity.
        back();
        assertTrue(a.isFinishing());
    }
}
