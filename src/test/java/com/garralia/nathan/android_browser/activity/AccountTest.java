/*
 * Drives the account screens through their real network calls to the shared backend, which start()
 * routes each test's requests to: registration, login, user info, password change and reset, and
 * logout. Helpers type into fields and click buttons, and waitFor and toast poll the main looper,
 * since CommonOkHttpClient delivers every reply there. Screens the browser starts are followed by
 * keeping the started intent in mStarted and passing the finished screen's result back with
 * back(). Backend state outlives each test, so tests use a fresh address and compare request
 * counts taken before an action rather than totals.
 */
package com.garralia.nathan.android_browser.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralia.nathan.android_browser.BackendStub;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final String mEmail = "user" + System.nanoTime() + "@test.cn";
    /**
     * Content view of the menu popup that browser() opened; header() and the avatar clicks read
     * from it.
     */
    private View mMenu;
    /**
     * The intent the browser last started, kept so back() can return a result under that same
     * request.
     */
    private Intent mStarted;

    @Before
    public void setUp() {
        // Needed before each test, since the app's requests reach the backend only through the
        // proxy that start() sets.
        BackendStub.start();
    }

    /** Runs the main looper until done holds, as a reply from a server reaches the screens; 10 s at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms give the 10 s. The sleep lets OkHttp's thread finish, and idle
        // runs what CommonOkHttpClient posted to the main looper. The final assert both fails on
        // timeout and checks the condition once more.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Passes at once if the latest toast already has this text, so a test expecting the same toast
     * twice must reset ShadowToast in between.
     */
    static void toast(String expected) throws InterruptedException {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to be
     * found.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that a started for a result with this request code. */
    private static Intent startedFor(Activity a, int requestCode) {
        // Takes the oldest pending start-for-result, so each call moves on to the next one.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * Clicks and returns at once; callers wait for the screen to finish or for a toast, since the
     * server answers later.
     */
    private RegistActivity register(String password) {
        RegistActivity regist = start(RegistActivity.class, null);
        type(regist, R.id.et_input_email_regist_activity, mEmail);
        type(regist, R.id.et_input_password_regist_activity, password);
        type(regist, R.id.et_input_password_comfirm_regist_activity, password);
        regist.findViewById(R.id.btn_regist_regist_activity).performClick();
        return regist;
    }

    private LoginActivity login(String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_email_login_activity, mEmail);
        type(login, R.id.et_password_login_activity, password);
        login.findViewById(R.id.btn_login_login_activity).performClick();
        return login;
    }

    /** The browser with its menu open on the account header. */
    private BrowserActivity browser() {
        // The menu opens as a PopupWindow, found as the application's latest one.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().visible().get();
        browser.findViewById(R.id.btn_menu_browser_activity).performClick();
        mMenu = shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
        return browser;
    }

    private String header() {
        View logout = mMenu.findViewById(R.id.iv_login_out_nickname_browser_pop_bottom_memu);
        String name = ((TextView) mMenu.findViewById(R.id.tv_user_nickname_browser_pop_bottom_memu)).getText().toString();
        // Appending the logout icon's visibility lets one string check both the name and whether a
        // user is signed in, e.g. the email plus " [logout]" after login.
        return logout.getVisibility() == View.VISIBLE ? name + " [logout]" : name;
    }

    /** The user info screen, opened from the header's avatar. */
    private EditUserInfoActivity editUserInfo(BrowserActivity browser) throws InterruptedException {
        mMenu.findViewById(R.id.riv_user_browser_pop_bottom_memu).performClick();
        // Kept in mStarted so back() can return this screen's result to the browser.
        mStarted = shadowOf(browser).getNextStartedActivity();
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, mStarted);
        // The email field fills only after the user info reply, so waiting here keeps tests from
        // reading empty fields.
        waitFor(() -> text(edit, R.id.et_email_edit_user_info_activity).equals(mEmail));
        return edit;
    }

    /** Hands the browser what a finished screen that it started gives back. */
    private void back(BrowserActivity browser, Activity finished) {
        assertTrue(finished.isFinishing());
        // Delivers the finished screen's result code and data to the browser's result handling, as
        // Android does on return.
        shadowOf(browser).receiveResult(mStarted, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private void registerAndLogin(String password) throws InterruptedException {
        // register(password) runs once, when the method reference is formed; only isFinishing is
        // polled.
        waitFor(register(password)::isFinishing);
        LoginActivity login = login(password);
        waitFor(login::isFinishing);
    }

    @Test
    public void registrationChecksAccountAndPasswordsThenFillsTheLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.btn_regist_login_activity).performClick();
        // Registration is started for a result with request code 8, and that result is later
        // handed back to this login screen.
        Intent intent = startedFor(login, 8);
        RegistActivity regist = start(RegistActivity.class, intent);
        regist.findViewById(R.id.btn_regist_regist_activity).performClick();
        // Local checks toast before any request is sent, so the toast is read right away without
        // waiting.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        // Nine characters with the spaces, five without: the too-short toast is expected, so the
        // input is trimmed before its length is checked.
        type(regist, R.id.et_input_email_regist_activity, "  abc12  ");
        regist.findViewById(R.id.btn_regist_regist_activity).performClick();
        assertEquals("账号不能少于6位", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_input_email_regist_activity, mEmail);
        type(regist, R.id.et_input_password_regist_activity, "secret1");
        type(regist, R.id.et_input_password_comfirm_regist_activity, "secret2");
        regist.findViewById(R.id.btn_regist_regist_activity).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_input_password_comfirm_regist_activity, "secret1");
        regist.findViewById(R.id.btn_regist_regist_activity).performClick();
        waitFor(regist::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // The result carries no data intent; the login screen is still expected to show the
        // registered address.
        shadowOf(login).receiveResult(intent, shadowOf(regist).getResultCode(), null);
        assertEquals(mEmail, text(login, R.id.et_email_login_activity));
        // the same account a second time
        register("other1");
        toast("账号已注册");
    }

    @Test
    public void getCodeChecksTheEmailThenCountsDown() throws Exception {
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class).setup();
        RegistActivity regist = controller.get();
        TextView getCode = regist.findViewById(R.id.btn_get_authcode_regist_activity);
        // Counting before the clicks shows afterwards that the empty and malformed addresses never
        // reached the server.
        int checks = BackendStub.received("check").size();
        getCode.performClick();
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.et_input_email_regist_activity, "nathan.test.cn");
        getCode.performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(checks, BackendStub.received("check").size());
        type(regist, R.id.et_input_email_regist_activity, mEmail);
        getCode.performClick();
        toast("验证码已发送至邮箱");
        List<Map<String, String>> captchas = BackendStub.received("captcha");
        // Checks the newest captcha request's email and type fields together, e.g. mEmail + "
        // register".
        assertEquals(mEmail + " register", captchas.get(captchas.size() - 1).get("email") + " " + captchas.get(captchas.size() - 1).get("type"));
        assertEquals(false, getCode.isEnabled());
        // The label must show a count from 50 to 59 in brackets, so the countdown has started.
        waitFor(() -> getCode.getText().toString().matches("获取验证码\\(5\\d\\)"));
        controller.pause().stop().destroy();
        // once registered, the address gets no code
        waitFor(register("secret1")::isFinishing);
        RegistActivity again = start(RegistActivity.class, null);
        type(again, R.id.et_input_email_regist_activity, mEmail);
        again.findViewById(R.id.btn_get_authcode_regist_activity).performClick();
        toast("账号已注册");
        // The backend refused before issuing a code, so the captcha request count stays as it was.
        assertEquals(captchas.size(), BackendStub.received("captcha").size());
    }

    @Test
    public void wrongPasswordIsToldAndTheRightOneFillsTheHeader() throws Exception {
        waitFor(register("secret1")::isFinishing);
        BrowserActivity browser = browser();
        // Before login, the header shows the sign-in prompt and no logout icon.
        assertEquals("立即登录", header());
        mMenu.findViewById(R.id.tv_user_nickname_browser_pop_bottom_memu).performClick();
        // The nickname click starts the login screen; its intent goes to mStarted for back().
        mStarted = shadowOf(browser).getNextStartedActivity();
        LoginActivity login = start(LoginActivity.class, mStarted);
        type(login, R.id.et_email_login_activity, mEmail);
        type(login, R.id.et_password_login_activity, "wrong1");
        login.findViewById(R.id.btn_login_login_activity).performClick();
        toast("账号或密码错误");
        type(login, R.id.et_password_login_activity, "secret1");
        login.findViewById(R.id.btn_login_login_activity).performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        back(browser, login);
        // With no name set, the header shows the email as the name.
        assertEquals(mEmail + " [logout]", header());
    }

    @Test
    public void aUserInfoReplyWithNoUserIsTold() throws Exception {
        // a server of the test's own answers the login, then a user info that holds no user
        String[] info = {"{\"code\":500}"};
        BackendStub.answeringWith(200, path -> path.endsWith("/login")
                ? "{\"code\":200,\"data\":{\"id\":\"1\",\"token\":\"t\",\"proxy_permission\":true}}" : info[0], () -> {
            LoginActivity login = login("secret1");
            toast("获取用户信息失败");
            // Without this reset, the next wait would pass on the first toast, which has the same
            // text.
            ShadowToast.reset();
            // A reply that isn't JSON at all, after one whose code field wasn't 200; both must
            // give the same toast.
            info[0] = "busy";
            login.findViewById(R.id.btn_login_login_activity).performClick();
            toast("获取用户信息失败");
            // A failed user info fetch keeps the login screen open.
            assertFalse(login.isFinishing());
        });
    }

    @Test
    public void nameAndSexChange() throws Exception {
        registerAndLogin("secret1");
        BrowserActivity browser = browser();
        EditUserInfoActivity edit = editUserInfo(browser);
        type(edit, R.id.et_name_edit_user_info_activity, "Nathan");
        // Advances the main looper's clock by 2 s so that work the screen scheduled after the text
        // change runs; the next line then waits for the stored name.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "Nathan".equals(PrefUtils.getString("name", "", mContext)));
        edit.findViewById(R.id.tv_sex_edit_user_info_activity).performClick();
        // The sex field opens a popup, fetched as the application's latest one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.btn_female_pop_gender_select).performClick();
        waitFor(() -> "女".equals(PrefUtils.getString("sex", "", mContext)));
        edit.findViewById(R.id.tv_back_edit_user_info_activity).performClick();
        back(browser, edit);
        // Once a name is set, the header shows it instead of the email.
        assertEquals("Nathan [logout]", header());
        // the server keeps them: the screen opened again shows them
        EditUserInfoActivity again = editUserInfo(browser);
        assertEquals("Nathan", text(again, R.id.et_name_edit_user_info_activity));
        assertEquals("女", text(again, R.id.tv_sex_edit_user_info_activity));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoIsUploadedAndShown() throws Exception {
        registerAndLogin("secret1");
        // Granted up front so the screen finds the storage permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BrowserActivity browser = browser();
        EditUserInfoActivity edit = editUserInfo(browser);
        edit.findViewById(R.id.riv_head_edit_user_info_activity).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_photo_pop_image_select).performClick();
        // Request code 3 with ACTION_PICK is the gallery; the test answers with a media URI, as a
        // gallery app would.
        Intent pick = startedFor(edit, 3);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image then goes to cropping, started with request code 4.
        Intent crop = startedFor(edit, 4);
        // the cropping app writes its picture where it is asked to
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 2×2 opaque red PNG, written with the JVM's own imaging classes outside Android's
        // graphics.
        java.awt.image.BufferedImage red = new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB);
        red.setRGB(0, 0, 2, 2, new int[]{0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000}, 0, 2);
        javax.imageio.ImageIO.write(red, "png", out);
        // Counted before the crop result, so the later check sees exactly one upload.
        int uploads = BackendStub.received("upload_profile_photo").size();
        // The result carries no data; the picture exists only in the output file.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> PrefUtils.getString("profile_photo", "", mContext).contains("/profile_photo/"));
        // the stand-in keeps the photo that was sent, and the head shows it
        assertEquals(uploads + 1, BackendStub.received("upload_profile_photo").size());
        View head = edit.findViewById(R.id.riv_head_edit_user_info_activity);
        // red() reads pixel (10, 10), so the head must show an enlarged copy of the 2×2 picture,
        // at least 11 pixels on each side.
        waitFor(() -> red(head));
        // back in the browser, the header's avatar shows it from the server
        edit.findViewById(R.id.tv_back_edit_user_info_activity).performClick();
        back(browser, edit);
        // Polled rather than asserted, since the image arrives after a network reply.
        waitFor(() -> red(mMenu.findViewById(R.id.riv_user_browser_pop_bottom_memu)));
    }

    /**
     * True only for a bitmap drawable whose sampled pixel is opaque pure red, the colour the test
     * wrote; any other drawable gives false.
     */
    private static boolean red(View image) {
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(10, 10) == Color.RED;
    }

    @Test
    public void passwordChangesAndTheNewOneLogsIn() throws Exception {
        registerAndLogin("secret1");
        EditUserInfoActivity edit = editUserInfo(browser());
        edit.findViewById(R.id.btn_change_password_edit_user_info_activity).performClick();
        Intent intent = startedFor(edit, 11);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, intent);
        type(change, R.id.et_old_password_change_password_activity, "wrong1");
        type(change, R.id.et_new_password_change_password_activity, "newpass");
        type(change, R.id.et_comfirm_password_change_password_activity, "newpas");
        change.findViewById(R.id.btn_save_change_password_activity).performClick();
        // A mismatched confirmation is caught locally, before the old password is sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_comfirm_password_change_password_activity, "newpass");
        change.findViewById(R.id.btn_save_change_password_activity).performClick();
        // The old password is checked by the server, so this toast is awaited.
        toast("原密码错误");
        type(change, R.id.et_old_password_change_password_activity, "secret1");
        change.findViewById(R.id.btn_save_change_password_activity).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        shadowOf(edit).receiveResult(intent, shadowOf(change).getResultCode(), null);
        // Receiving that result makes the user info screen finish too.
        assertTrue(edit.isFinishing());
        login("secret1");
        // The old password no longer logs in.
        toast("账号或密码错误");
        LoginActivity login = login("newpass");
        waitFor(login::isFinishing);
        assertEquals(6, shadowOf(login).getResultCode());
    }

    @Test
    public void forgottenPasswordIsResetWithThePrintedCode() throws Exception {
        waitFor(register("secret1")::isFinishing);
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.tv_forget_password_login_activity).performClick();
        ActivityController<RetrievePasswordActivity> controller =
                Robolectric.buildActivity(RetrievePasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RetrievePasswordActivity retrieve = controller.get();
        type(retrieve, R.id.et_email_retrieve_password_activity, mEmail);
        // The backend runs in this JVM and prints each code it issues to System.out. The output is
        // captured while the code is requested, and restored even if the wait fails.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            retrieve.findViewById(R.id.btn_get_authcode_retrieve_password_activity).performClick();
            toast("验证码已发送至邮箱");
        } finally {
            System.setOut(stdout);
        }
        // Pattern.quote keeps the dots in the address literal; the digits after the colon are the
        // code, e.g. a line ending in ": 123456" gives 123456.
        Matcher code = Pattern.compile("captcha for " + Pattern.quote(mEmail) + " .*: (\\d+)").matcher(printed.toString());
        assertTrue(code.find());
        type(retrieve, R.id.et_autocode_retrieve_password_activity, code.group(1));
        retrieve.findViewById(R.id.btn_next_retrieve_password_activity).performClick();
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, shadowOf(retrieve).getNextStartedActivity());
        controller.pause().stop().destroy();
        // the screen opened again goes on with the cooldown: its button takes no tap
        ActivityController<RetrievePasswordActivity> reopened = Robolectric.buildActivity(RetrievePasswordActivity.class).setup();
        assertFalse(reopened.get().findViewById(R.id.btn_get_authcode_retrieve_password_activity).isClickable());
        reopened.destroy();
        type(reset, R.id.et_input_password_reset_password_activity, "fresh1");
        type(reset, R.id.et_input_password_comfirm_reset_password_activity, "fresh1");
        reset.findViewById(R.id.btn_save_reset_password_activity).performClick();
        waitFor(reset::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        LoginActivity again = login("fresh1");
        waitFor(again::isFinishing);
    }

    @Test
    public void logoutEmptiesTheHeader() throws Exception {
        registerAndLogin("secret1");
        BrowserActivity browser = browser();
        EditUserInfoActivity edit = editUserInfo(browser);
        edit.findViewById(R.id.btn_exit_edit_user_info_activity).performClick();
        waitFor(edit::isFinishing);
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        back(browser, edit);
        assertEquals("立即登录", header());
        // getBoolean defaults to true here, so reading false proves logout stored false rather
        // than just removing the key.
        assertEquals("", PrefUtils.getString("username", "", mContext));
        assertEquals(false, PrefUtils.getBoolean("isLogin", true, mContext));
    }

    @Test
    public void theHeadersLogoutIconLogsOut() throws Exception {
        registerAndLogin("secret1");
        browser();
        assertEquals(mEmail + " [logout]", header());
        // Counted first, so the later check proves exactly one logout request per tap.
        int logouts = BackendStub.received("logout").size();
        mMenu.findViewById(R.id.iv_login_out_nickname_browser_pop_bottom_memu).performClick();
        // Polled rather than asserted, as the header may change only after the reply.
        waitFor(() -> header().equals("立即登录"));
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals(logouts + 1, BackendStub.received("logout").size());
        assertEquals(false, PrefUtils.getBoolean("isLogin", true, mContext));
    }

    @Test
    public void retrieveTellsAnEmptyMalformedOrUnknownEmail() throws Exception {
        RetrievePasswordActivity retrieve = start(RetrievePasswordActivity.class, null);
        retrieve.findViewById(R.id.btn_get_authcode_retrieve_password_activity).performClick();
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        type(retrieve, R.id.et_email_retrieve_password_activity, "nathan.test.cn");
        retrieve.findViewById(R.id.btn_get_authcode_retrieve_password_activity).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(retrieve, R.id.et_email_retrieve_password_activity, mEmail);
        // A well-formed but unregistered address reaches the server, which refuses it.
        retrieve.findViewById(R.id.btn_get_authcode_retrieve_password_activity).performClick();
        toast("该邮箱未注册");
        // Next checks locally that both the address and a code are filled in, and no code was
        // typed.
        retrieve.findViewById(R.id.btn_next_retrieve_password_activity).performClick();
        assertEquals("邮箱或验证码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetRejectsAWrongCode() throws Exception {
        waitFor(register("secret1")::isFinishing);
        // Opens the reset screen directly with the email and autocode extras, skipping the
        // retrieve screen. No code was requested in this test, and the backend is expected to
        // reject 000000.
        Intent intent = new Intent(mContext, ResetPasswordActivity.class).putExtra("email", mEmail).putExtra("autocode", "000000");
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, intent);
        type(reset, R.id.et_input_password_reset_password_activity, "fresh1");
        type(reset, R.id.et_input_password_comfirm_reset_password_activity, "fresh1");
        reset.findViewById(R.id.btn_save_reset_password_activity).performClick();
        toast("验证码错误");
        // A rejected code leaves the screen open for another try.
        assertEquals(false, reset.isFinishing());
    }

    @Test
    public void aTokenNoLongerValidSignsOut() throws Exception {
        registerAndLogin("secret1");
        String stale = PrefUtils.getString("token", "", mContext);
        // a second login elsewhere hands out a new token
        waitFor(login("secret1")::isFinishing);
        // The user info screen gets the current id but the stale token, so its user info request
        // is the one the backend turns away.
        Intent intent = new Intent(mContext, EditUserInfoActivity.class)
                .putExtra("id", PrefUtils.getString("id", "", mContext)).putExtra("token", stale);
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, intent);
        waitFor(edit::isFinishing);
        assertEquals("此用户在异地登录，请重新登录", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the rejection signs the app out in the stored settings.
        assertEquals(false, PrefUtils.getBoolean("isLogin", true, mContext));
    }
}
