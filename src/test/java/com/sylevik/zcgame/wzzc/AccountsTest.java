/*
 * Robolectric tests that drive the login and account screens end to end against
 * backend.BackendServer, which is started once for the class. System.out is copied into LOG so
 * that tests can read the SMS codes and request lines the server prints. Before each test, LOG and
 * the static login state in UserLoadInfo and BoxObject are reset, because those statics outlive
 * activities. Activities are opened through controllers recorded in opened, so that @After can
 * tear them down. The WeChat helpers install a signed WeChat package, read the state of the auth
 * request the app sends, and deliver a reply through the OpenSDK channel.
 */
package com.sylevik.zcgame.wzzc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylevik.zcgame.wzzc.config.BoxObject;
import com.sylevik.zcgame.wzzc.core.beans.UserLoadInfo;
import com.sylevik.zcgame.wzzc.core.ui.AccountSetActivity;
import com.sylevik.zcgame.wzzc.core.ui.LoginActivity;
import com.sylevik.zcgame.wzzc.core.ui.MainActivity;
import com.sylevik.zcgame.wzzc.utils.DeviceIdUtil;
import com.sylevik.zcgame.wzzc.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 6-9: the logins and account settings, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Kept so that the copying stream can still write to the console and down() can put it back.
     */
    private static final PrintStream STDOUT = System.out;
    /** The stand-in's stdout: the SMS codes it "texts" and the requests it gets. */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * Controllers opened by the current test, in opening order; close() destroys each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void up() throws Exception {
        // Each byte goes both to the console and to LOG, with autoflush on. This is installed
        // before the server starts, so the server's output is captured from the first line.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                STDOUT.write(b);
                LOG.write(b);
            }
        }, true));
        // The keystore path comes from the backend.keystore system property.
        backend.BackendServer.start(443, System.getProperty("backend.keystore"), "changeit");
    }

    @AfterClass
    public static void down() {
        backend.BackendServer.stop();
        System.setOut(STDOUT);
    }

    @Before
    public void loggedOut() {
        // Emptying LOG stops smsCode from matching a code printed for the same number by an
        // earlier test.
        LOG.reset();
        UserLoadInfo.getInstance().setUser_id("");
        BoxObject.INSTANCE.setUserIsLogin(false);
        BoxObject.loginToken = "";
        // Zero clears the SMS-send cooldown another test may have left, which would otherwise keep
        // the get-code button disabled.
        BoxObject.sendCodeLastTime = 0;
    }

    @After
    public void close() {
        // Runs pause, stop and destroy in lifecycle order on each screen this test opened.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    @Test
    public void smsLogin() {
        MainActivity main = open(MainActivity.class, null);
        LoginActivity login = open(LoginActivity.class, null);
        edit(login, R.id.phone_edit, "13800000006");
        click(login, R.id.click_get_sms_tv);
        // A disabled button right after sending shows that the cooldown started.
        assertFalse(find(login, R.id.click_get_sms_tv).isEnabled());
        // The code is taken from what the server printed for this number, so the six digits match
        // what it expects.
        edit(login, R.id.phone_sms_edit, smsCode("13800000006"));
        // Ticks the agreement box; without it, login is refused (see
        // loginScreenChecksInputAndShowsServerRefusal).
        click(login, R.id.check_iv);
        click(login, R.id.click_login_btn_tv);
        // The nickname must appear on the MainActivity opened before the login page. For
        // 13800000006 it is the prefix followed by the last four digits, 0006.
        assertTrue(TestLoop.until(() -> "玩家0006".equals(text(main, R.id.nickname_tv))));
        // The token kept in BoxObject must equal the one DeviceIdUtil stored under the app id.
        assertEquals(BoxObject.loginToken, DeviceIdUtil.getLoginToken(main, BoxObject.APP_ID));
        // the cooldown outlives the page
        assertFalse(find(open(LoginActivity.class, null), R.id.click_get_sms_tv).isEnabled());
    }

    @Test
    public void oneKeyLoginFromMine() {
        MainActivity main = open(MainActivity.class, null);
        // Gives the shadowed TelephonyManager a line number. Without one, tapping no_login_lay
        // opens LoginActivity instead, as oneKeyFallsBackToLoginScreenAndRunsOnItsBack shows.
        simNumber(main, "13800000007");
        click(main, R.id.no_login_lay);
        assertTrue(TestLoop.until(() -> "玩家0007".equals(text(main, R.id.nickname_tv))));
    }

    @Test
    public void weChatLogin() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        loginWithWeChat();
        assertTrue(TestLoop.until(() -> find(main, R.id.logined_lay).getVisibility() == View.VISIBLE));
        // A WeChat login gets a nickname starting with "WeChat user" in Chinese, not the
        // phone-based one.
        assertTrue(text(main, R.id.nickname_tv).startsWith("微信用户"));
    }

    @Test
    public void accountSettingsBindWeChatThenLogOut() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        simNumber(main, "13800000009");
        click(main, R.id.no_login_lay);
        // Waits for the login flag before opening settings, so that the page shows the logged-in
        // user.
        assertTrue(TestLoop.until(() -> BoxObject.INSTANCE.getUserIsLogin()));
        click(main, R.id.account_info);
        // Built from the intent MainActivity actually started, so the settings page gets whatever
        // extras main put on it.
        AccountSetActivity set = open(AccountSetActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(UserLoadInfo.getInstance().getUser_id(), text(set, R.id.user_id_tv));
        // After a phone login, the mobile row reads "bound" and the WeChat row still offers to
        // bind.
        assertEquals("已绑定", text(set, R.id.bing_mobile_tv));
        assertEquals("绑定微信号", text(set, R.id.bing_wechat_tv));

        // The WeChat package must be present before the tap; the login test shows the
        // not-installed toast when it is missing.
        installWeChat();
        click(set, R.id.wechat_lay);
        // Replies with the state the app sent, so the bind is accepted.
        answerWeChat(requestState(), "bind9");
        assertTrue(TestLoop.until(() -> "已绑定".equals(text(set, R.id.bing_wechat_tv))));

        click(set, R.id.exit_login);
        // Logging out must leave the stored token empty, show the logged-out layout on main and
        // finish the settings page.
        assertEquals("", DeviceIdUtil.getLoginToken(main, BoxObject.APP_ID));
        assertEquals(View.VISIBLE, find(main, R.id.no_login_lay).getVisibility());
        assertTrue(set.isFinishing());
    }

    @Test
    public void loginScreenChecksInputAndShowsServerRefusal() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.user_xiyi);
        assertEquals(View.VISIBLE, find(login, R.id.xieyi_layout).getVisibility());
        click(login, R.id.exit_xieyi);
        assertEquals(View.GONE, find(login, R.id.xieyi_layout).getVisibility());

        edit(login, R.id.phone_edit, "1380000");
        click(login, R.id.click_get_sms_tv);
        // Seven digits fail the 11-digit check. The toast appears and the button stays enabled
        // because no cooldown starts.
        assertEquals("请检查手机号是否填写完整", ShadowToast.getTextOfLatestToast());
        assertTrue(find(login, R.id.click_get_sms_tv).isEnabled());

        edit(login, R.id.phone_edit, "13800000010");
        click(login, R.id.click_login_btn_tv);
        // The agreement is checked before the code, so with the box unticked the refusal is about
        // the agreement.
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        click(login, R.id.check_iv);
        edit(login, R.id.phone_sms_edit, "000");
        click(login, R.id.click_login_btn_tv);
        // A three-digit code is refused on the device, with no request sent.
        assertEquals("请检查手机号和验证码是否填写完整", ShadowToast.getTextOfLatestToast());
        edit(login, R.id.phone_sms_edit, "000000");
        click(login, R.id.click_login_btn_tv);
        // Six digits pass the local check and reach the server, which rejects them. The toast
        // arrives asynchronously, hence the wait.
        assertTrue(TestLoop.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void oneKeyFallsBackToLoginScreenAndRunsOnItsBack() {
        MainActivity main = open(MainActivity.class, null);
        // No line number is set, so the one-key login cannot run and LoginActivity is started
        // instead.
        click(main, R.id.no_login_lay);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, next);
        simNumber(login, "13800000011");
        // The number is set only after the login page is open. Pressing back finishes that page,
        // and the one-key login then runs and updates main.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        assertTrue(TestLoop.until(() -> "玩家0011".equals(text(main, R.id.nickname_tv))));
    }

    @Test
    public void weChatAnswerCountsOnlyWithTheRequestState() throws Exception {
        tapWeChatOnLoginScreen();
        // With no WeChat package, the tap gives the not-installed toast and no request intent.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());
        installWeChat();
        tapWeChatOnLoginScreen();
        String state = requestState();
        // A reply whose state differs from the request's must not log in; only the matching reply
        // that follows should.
        answerWeChat("forged", "mallory");
        answerWeChat(state, "carol");
        assertTrue(TestLoop.until(() -> BoxObject.loginToken.length() > 100));
        // Splitting on the request line gives n+1 pieces for n occurrences, so 2 means exactly one
        // wechat_login POST reached the server.
        assertEquals(2, LOG.toString().split("POST api.example/user/wechat_login").length);
    }

    @Test
    public void bindMobilePopupNeedsBothFieldsThenBinds() throws Exception {
        open(MainActivity.class, null);
        loginWithWeChat();
        assertTrue(TestLoop.until(() -> BoxObject.INSTANCE.getUserIsLogin()));
        AccountSetActivity set = open(AccountSetActivity.class, null);
        // A WeChat-only account has no phone yet, so the row offers to bind one.
        assertEquals("绑定手机号", text(set, R.id.bing_mobile_tv));
        click(set, R.id.mobile_lay);
        // The bind dialog is the newest PopupWindow Robolectric tracked for the application; its
        // views are found inside the content view.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View v = popup.getContentView();
        click(v, R.id.bind_mobile_next);
        // The fields are checked in order: the phone first, then the code.
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        edit(v, R.id.input_mobile_edit, "13800000012");
        click(v, R.id.bind_mobile_next);
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());

        click(v, R.id.send_yz_tv);
        // Sending a code disables the popup's send button, as on the login page.
        assertFalse(find(v, R.id.send_yz_tv).isEnabled());
        edit(v, R.id.ver_code_edit, smsCode("13800000012"));
        click(v, R.id.bind_mobile_next);
        assertTrue(TestLoop.until(() -> "已绑定".equals(text(set, R.id.bing_mobile_tv))));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful bind closes the popup and updates the settings row.
        assertFalse(popup.isShowing());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static View find(Object root, int id) {
        // Accepts an activity or a view tree such as popup content, so the helpers work on both.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static void click(Object root, int id) {
        find(root, id).performClick();
    }

    private static void edit(Object root, int id, String s) {
        ((TextView) find(root, id)).setText(s);
    }

    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void simNumber(Context c, String number) {
        // The shadow returns this number from getLine1Number, which the one-key login reads.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
    }

    private static String smsCode(String mobile) {
        // The matcher is built once on empty input and reset against the growing LOG on each poll;
        // it needs exactly six digits after the number.
        Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d{6})").matcher("");
        assertTrue(TestLoop.until(() -> m.reset(LOG.toString()).find()));
        // group(1) comes from the last successful find inside the wait.
        return m.group(1);
    }

    /** A WeChat app on the device: its package, signed as the OpenSDK checks. */
    private static void installWeChat() throws Exception {
        // Reads the expected signature from the OpenSDK's own constant by reflection, so the
        // installed package passes its signature check.
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(app().getPackageManager()).installPackage(wx);
    }

    private void loginWithWeChat() throws Exception {
        installWeChat();
        tapWeChatOnLoginScreen();
        // nanoTime gives each call a different code.
        answerWeChat(requestState(), "wx" + System.nanoTime());
    }

    private void tapWeChatOnLoginScreen() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.check_iv);
        click(login, R.id.wechat_login);
    }

    /** The state of the SendAuth request the app handed to WeChat. */
    private static String requestState() {
        // Consumes the next started intent, which must be the request to WeChat; a second call
        // would read a different intent.
        Intent req = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // Rebuilds the SendAuth request from the intent's extras to get its state.
        return new SendAuth.Req(req.getExtras()).state;
    }

    /** WeChat's answer, sent through the OpenSDK's channel as the WeChat app does. */
    private WXEntryActivity answerWeChat(String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = state;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // Adds the token key the OpenSDK puts on its messages, alongside the response fields
        // written by toBundle.
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // send returns true once it has started the intent; the next started activity is then
        // opened as WXEntryActivity to handle the reply.
        assertTrue(MMessageActV2.send(app(), args));
        return open(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity());
    }
}
