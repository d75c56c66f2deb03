/*
 * Robolectric tests that drive the patient app's me tab and the screens it opens, checking both
 * what each screen shows and what the backend then holds. Each test starts from
 * AppDriver.freshProcess, creates an account with newAccount, and reaches the tab screen through
 * the welcome pager; it then acts through clicks and typing. The helpers at the end fake the phone
 * gallery, run SocketService by hand, and post straight to the backend API with a token. The only
 * per-instance state is the socket controller: connectSocket sets it and the @After method
 * destroys it.
 */
package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.babamaipatient.activity.ChargeActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.activity.LoginActivity;
import com.ralroren.babamaipatient.doctor.activity.DoctorFocusListActivity;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.me.activity.AboutActivity;
import com.ralroren.babamaipatient.me.activity.FeedBackActivity;
import com.ralroren.babamaipatient.me.activity.FeedBackCommitActivity;
import com.ralroren.babamaipatient.me.activity.MeSettingActivity;
import com.ralroren.babamaipatient.me.activity.MembersActivity;
import com.ralroren.babamaipatient.me.activity.MyCaseHostoryActivity;
import com.ralroren.babamaipatient.me.activity.MyCouponActivity;
import com.ralroren.babamaipatient.me.activity.MyOrderActivity;
import com.ralroren.babamaipatient.me.activity.UpdateInfoActivity;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;
import com.ralroren.ralroren.base.AlertActivity4Local;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.UpdateActivity;
import com.ralroren.ralroren.util.UpdateUtils;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.standin.BackendStandIn;
import com.sina.weibo.sdk.component.view.AttentionComponentView;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

/** The me tab: settings and logout, own profile, about, feedback, update check. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * Password given to every account newAccount creates here, and used again by login and the
     * direct /loginin call.
     */
    private static final String PWD = "me1234";
    /**
     * Null unless the test called connectSocket, which is why teardown checks it before
     * destroying.
     */
    private ServiceController<SocketService> socket;

    @Before
    public void startAsNewProcess() {
        AppDriver.freshProcess();
    }

    @After
    public void noRelease() {
        // Clears any release published by updatePromptOptionalThenForced, so a later version check
        // finds no update. The static forced-update flag is reset so the next test starts with it
        // false.
        SERVER.release(null, false, null);
        UpdateUtils.isForceUpdate = false;
        // 先摘掉各屏与服务的本地广播接收者：测试运行的服务断线时的广播不让主界面绑定的服务重连
        AppDriver.freshProcess();
        // socket stays null in every test that never connected, so the destroy call is skipped
        // there.
        if (socket != null) {
            socket.destroy();
        }
    }

    @Test
    public void meTabShowsRefreshedUserBalanceBadgesAndOpensEachRow() throws Exception {
        String phone = newAccount(PWD);
        final FragmentTabActivity tabs = tabs();
        login(phone);
        String token = FileStorage.getInstance().getValue("token");
        // The /recharge reply carries the new order id at d.obj; marking it paid puts 50 on the
        // account, which the me tab must then read back as "账户余额  50元" and store as "50.00".
        SERVER.markPaid(api("/recharge", d("{\"rechargePrice\":\"50\"}", token)).getAsJsonObject("d").get("obj").getAsString());
        // The socket is brought online before the coupon is given below, so the coupon can reach
        // the app as a push and light the red dots.
        connectSocket(phone);
        click(tabs, R.id.fragment_tab_me);
        waitUntil(() -> shows(tabs, "账户余额  50元"));
        // The phone is masked as its first three digits, four asterisks, then everything from
        // index 7 on; for example 13712345678 shows as 137****5678.
        assertTrue(shows(tabs, phone.substring(0, 3) + "****" + phone.substring(7)));
        assertEquals("50.00", FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class).getRemainingSum());
        // 推送来的优惠券：我的 tab 与优惠券行显示红点
        SERVER.giveCoupon(phone);
        waitUntil(() -> tabs.findViewById(R.id.voucher_unread).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_me_num).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.order_unread).getVisibility());

        // rows and screens are parallel arrays: the row at index i must open the activity at index
        // i, so both must keep the same order and the same length, nine entries each.
        int[] rows = {R.id.my_option, R.id.me_item_order, R.id.me_item_doctors, R.id.me_item_diease, R.id.me_item_member,
                R.id.me_item_acount, R.id.me_item_coupon, R.id.me_item_person_info, R.id.me_item_feedback};
        Class<?>[] screens = {MeSettingActivity.class, MyOrderActivity.class, DoctorFocusListActivity.class, MyCaseHostoryActivity.class,
                MembersActivity.class, ChargeActivity.class, MyCouponActivity.class, UpdateInfoActivity.class, FeedBackActivity.class};
        // Each click on the still-open tab screen starts exactly one activity, which next(tabs) is
        // expected to return before the next row is tapped.
        for (int i = 0; i < rows.length; i++) {
            click(tabs, rows[i]);
            assertEquals(screens[i], next(tabs).getClass());
        }
    }

    @Test
    public void meTabLoggedOutSendsRowsToLoginThenShowsUser() {
        String phone = newAccount(PWD);
        final FragmentTabActivity tabs = tabs();
        click(tabs, R.id.fragment_tab_me);
        // "未登录" means "not logged in"; with no stored user the tab shows it in place of the masked
        // phone.
        assertTrue(shows(tabs, "未登录"));
        // 设置也先登录（未登录时退出登录、修改资料无用户可用）
        click(tabs, R.id.my_option);
        Activity login = next(tabs);
        assertTrue(login instanceof LoginActivity);
        // 取消登录：仍停在我的 tab
        click(login, R.id.cancel);
        assertTrue(login.isFinishing());
        // The tab screen keeps the index it held after the me tab click, so cancelling the login
        // does not switch tabs.
        assertEquals(3, tabs.currentIndex);
        // Cancelling starts nothing further from the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The coupon row is also guarded by login; signing in from there must finish the login
        // screen and leave the me tab showing the new user.
        click(tabs, R.id.me_item_coupon);
        login = next(tabs);
        type(login, R.id.login_phonenum, phone);
        type(login, R.id.login_password, PWD);
        click(login, R.id.login_log_btn);
        waitUntil(() -> shows(tabs, phone.substring(0, 3) + "****" + phone.substring(7)));
        assertTrue(login.isFinishing());
    }

    /** 31: settings links, version check, logout. */
    @Test
    public void settingsCheckVersionAndLogout() {
        String phone = newAccount(PWD);
        FragmentTabActivity tabs = tabs();
        login(phone);
        String oldToken = FileStorage.getInstance().getValue("token");
        connectSocket(phone);
        // The push registration id of this device; the backend must first map it to the user, so
        // that the later check that logout unbinds it has something to undo.
        String device = UmengRegistrar.getRegistrationId(app());
        waitUntil(() -> SERVER.uidOf(phone).equals(SERVER.deviceOwner(device)));
        // Set to "1" so that the assertion after logout proves the unread flag is reset to "0".
        FileStorage.getInstance().saveValue("orderUnread", "1");
        click(tabs, R.id.fragment_tab_me);
        click(tabs, R.id.my_option);
        Activity settings = next(tabs);
        assertTrue(shows(settings, "当前版本：1.0"));
        click(settings, R.id.setting_updateInfo);
        assertTrue(next(settings) instanceof UpdateInfoActivity);
        click(settings, R.id.setting_about);
        assertTrue(next(settings) instanceof AboutActivity);
        click(settings, R.id.setting_version);
        // With no release published (teardown cleared it), the version check only toasts that this
        // is the latest version.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("已是最新版本"));

        click(settings, R.id.setting_exit);
        Activity login = next(settings);
        assertTrue(login instanceof LoginActivity);
        assertEquals(2, login.getIntent().getIntExtra("type", 0));
        assertTrue(settings.isFinishing());
        assertTrue(tabs.isFinishing());
        // After logout the token is stored as an empty string, not removed, and the stored user
        // object reads back as null.
        assertEquals("", FileStorage.getInstance().getValue("token"));
        assertNull(FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class));
        assertEquals("0", FileStorage.getInstance().getValue("orderUnread"));
        waitUntil(() -> SERVER.deviceOwner(device) == null);
        // The old token is now refused by the backend with -40, so logout ended the session on the
        // server side as well.
        assertEquals(-40, api("/get_userinfo_by_token", d("{}", oldToken)).get("m").getAsInt());
        // 长连接以 isReg=false 重启：服务端注销该用户
        Intent restart = startedService();
        assertFalse(restart.getBooleanExtra("isReg", true));
        // Robolectric does not deliver the restart by itself, so it is fed to the already running
        // service with start id 2; id 1 was used by connectSocket.
        socket.get().onStartCommand(restart, 0, 2);
        waitUntil(() -> !SERVER.online(phone));
    }

    /** 32: nickname, avatar, sex, birthday, ID card and mobile saved; the me tab shows them. */
    @Test
    public void updateProfileShowsOnMeTab() throws Exception {
        String phone = newAccount(PWD);
        final FragmentTabActivity tabs = tabs();
        login(phone);
        click(tabs, R.id.fragment_tab_me);
        click(tabs, R.id.me_item_person_info);
        Activity info = next(tabs);
        type(info, R.id.updateinfo_name_edt, "王小明");
        click(info, R.id.updateinfo_sex_woman);
        click(info, R.id.updateinfo_birth_layout);
        // The birthday picker is the latest dialog; its wheels are set directly rather than
        // scrolled.
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.id_year)).setCurrentItem(1990 - 1900);
        ((WheelView) wheels.findViewById(R.id.id_month)).setCurrentItem(4);
        ((WheelView) wheels.findViewById(R.id.id_day)).setCurrentItem(19);
        wheels.findViewById(R.id.id_select_complete).performClick();
        type(info, R.id.updateinfo_cardnum_edt, "110101199005200022");
        // The fake gallery must be in place before the avatar tap, so the picker grid lists the
        // single picture pic0.png.
        gallery(1);
        click(info, R.id.updateinfo_head);
        pick(info, 0);
        // 手机号位数不对：上传后不发送，加载框关闭
        type(info, R.id.updateinfo_phone_edt, "1370000");
        click(info, R.id.updateinfo_save_btn);
        waitUntil(() -> "请正确的输入手机号".equals(ShadowToast.getTextOfLatestToast()));
        // A phone of the wrong length stops the save after the upload, and the loading dialog must
        // be closed rather than left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(info, R.id.updateinfo_phone_edt, "13700001111");
        click(info, R.id.updateinfo_save_btn);
        waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject user = server();
        assertEquals("王小明", user.get("nickname").getAsString());
        // "0" is the sex value the backend holds after the woman button was chosen.
        assertEquals("0", user.get("sex").getAsString());
        assertEquals("110101199005200022", user.get("idCard").getAsString());
        assertEquals("13700001111", user.get("mobile").getAsString());
        // The avatar URL the backend saved must actually serve the uploaded image with HTTP 200.
        assertEquals(200, status(user.get("userIcon").getAsString()));
        UserInfo stored = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
        assertEquals(user.get("userIcon").getAsString(), stored.getUserIcon());
        assertEquals(user.get("birthday").getAsString(), stored.getBirthday());

        // Leaving the me tab and coming back makes it refresh, so the new nickname appears.
        click(tabs, R.id.fragment_tab_home);
        click(tabs, R.id.fragment_tab_me);
        waitUntil(() -> shows(tabs, "王小明"));
        // 再次打开资料页：显示保存的值；不换头像再保存，头像保留
        info = open(new Intent(app(), UpdateInfoActivity.class));
        assertTrue(shows(info, "1990-05-20"));
        assertTrue(((RadioButton) info.findViewById(R.id.updateinfo_sex_woman)).isChecked());
        // The toast count is taken first so that the wait needs a new "修改成功" toast, not the one
        // still left from the first save.
        final int toasts = ShadowToast.shownToastCount();
        click(info, R.id.updateinfo_save_btn);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts && "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving without choosing a new picture keeps the avatar URL that was stored after the
        // first save.
        assertEquals(stored.getUserIcon(), server().get("userIcon").getAsString());
    }

    /** 33: about and terms pages from the stand-in; the Weibo follow view is a plain view. */
    @Test
    public void aboutOpensPagesFromStandIn() throws Exception {
        String phone = newAccount(PWD);
        FragmentTabActivity tabs = tabs();
        login(phone);
        click(tabs, R.id.fragment_tab_me);
        click(tabs, R.id.my_option);
        Activity settings = next(tabs);
        click(settings, R.id.setting_about);
        Activity about = next(settings);
        View weibo = about.findViewById(R.id.attentionView);
        assertTrue(weibo instanceof AttentionComponentView);
        // A tap on the Weibo follow view must not throw; nothing is asserted about its result.
        weibo.performClick();
        click(about, R.id.about_about);
        // assertPage checks that the web screen loaded the expected URL, then fetches that page
        // itself and looks for the title text.
        assertPage(next(about), "/mobile/aboutus.html", "关于我们");
        click(about, R.id.about_potocal);
        assertPage(next(about), "/mobile/serviceitem.html", "服务条款");
    }

    /** 34: feedback with contact, content and pictures (one deleted in the preview). */
    @Test
    public void feedbackWithPicturesReachesStandIn() throws Exception {
        String phone = newAccount(PWD);
        FragmentTabActivity tabs = tabs();
        login(phone);
        click(tabs, R.id.fragment_tab_me);
        click(tabs, R.id.me_item_feedback);
        Activity form = next(tabs);
        // The contact field opens prefilled with the account's phone.
        assertTrue(shows(form, phone));
        type(form, R.id.feedback_contact_way_et, "wx:someone");
        // Content is typed with surrounding spaces; the backend must receive it trimmed.
        type(form, R.id.feedback_content_et, "  预约页面加载慢  ");
        gallery(3);
        click(form, R.id.select_img);
        pick(form, 0, 1, 2);
        LinearLayout thumbs = (LinearLayout) form.findViewById(R.id.select_img_layout);
        // The three picked pictures plus one more child give four.
        assertEquals(4, thumbs.getChildCount());
        // 预览第一张（缩略图倒序排在最后）并删除，再点第二张：预览从它开始
        thumbs.getChildAt(2).findViewById(R.id.img).performClick();
        Activity preview = next(form);
        assertTrue(preview instanceof AlertActivity4Local);
        click(preview, R.id.del);
        assertEquals(3, thumbs.getChildCount());
        thumbs.getChildAt(1).findViewById(R.id.img).performClick();
        Intent second = next(form).getIntent();
        // The preview gets the whole list of URLs plus a start index, and the entry at that index
        // must be pic1.
        assertTrue(second.getStringArrayListExtra("urls").get(second.getIntExtra("start", -1)).endsWith("pic1.png"));

        // Feedback count taken before submitting, so only the one new entry is checked.
        int before = SERVER.feedbacks().size();
        click(form, R.id.feedback_bt_sure);
        Activity thanks = next(form);
        assertTrue(thanks instanceof FeedBackCommitActivity);
        assertTrue(shows(thanks, "感谢您的反馈，我们会尽快处理"));
        assertTrue(form.isFinishing());
        List<JsonObject> all = SERVER.feedbacks();
        assertEquals(before + 1, all.size());
        JsonObject fb = all.get(all.size() - 1);
        assertEquals("预约页面加载慢", fb.get("content").getAsString());
        assertEquals("wx:someone", fb.get("telNum").getAsString());
        assertEquals("2", fb.get("dataUserType").getAsString());
        assertEquals(SERVER.uidOf(phone), fb.get("uid").getAsString());
        // The pictures arrive as one comma-separated string; two remain after the deletion, and
        // the first must be downloadable.
        String[] pics = fb.get("pics").getAsString().split(",");
        assertEquals(2, pics.length);
        assertEquals(200, status(pics[0]));
        click(thanks, R.id.feedback_bt_back);
        assertTrue(thanks.isFinishing());
    }

    /** 35: optional update from the settings check (-9997), downloaded then installed; forced update from any reply (-9999). */
    @Test
    public void updatePromptOptionalThenForced() {
        String phone = newAccount(PWD);
        FragmentTabActivity tabs = tabs();
        login(phone);
        click(tabs, R.id.fragment_tab_me);
        click(tabs, R.id.my_option);
        Activity settings = next(tabs);
        // Publishes version 1.1 as an optional update with release notes, so the settings check
        // now opens the update prompt.
        SERVER.release("1.1", false, "预约流程优化");
        click(settings, R.id.setting_version);
        Activity prompt = next(settings);
        assertTrue(prompt instanceof UpdateActivity);
        assertTrue(shows(prompt, "预约流程优化"));
        // "下次再说" ("later") closes only the prompt; settings stays open.
        click(prompt, R.id.next_time);
        assertEquals("下次再说", texts(prompt.findViewById(R.id.next_time)).get(0));
        assertTrue(prompt.isFinishing());
        assertFalse(settings.isFinishing());
        // 立即更新：下载发布的安装包；下载好后再点即打开安装
        UpdateResponse published = (UpdateResponse) prompt.getIntent().getSerializableExtra("updateInfo");
        click(settings, R.id.setting_version);
        // The first "update" tap starts the download; the wait ends once UmengUpdateAgent can find
        // the file.
        click(next(settings), R.id.update);
        waitUntil(() -> UmengUpdateAgent.downloadedFile(app(), published) != null);
        click(settings, R.id.setting_version);
        // With the file already downloaded, the same tap starts an ACTION_VIEW intent for that
        // file instead of downloading again.
        click(next(settings), R.id.update);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(UmengUpdateAgent.downloadedFile(app(), published)), install.getData());

        // A forced release makes the next backend reply open the prompt; switching tabs triggers
        // such a reply.
        SERVER.release("1.2", true, "必须更新");
        click(tabs, R.id.fragment_tab_home);
        click(tabs, R.id.fragment_tab_me);
        Activity forced = next(tabs);
        assertTrue(forced instanceof UpdateActivity);
        assertTrue(shows(forced, "必须更新"));
        // In forced mode the prompt offers "退出" (exit), and tapping that button finishes both the
        // tab screen and settings.
        assertTrue(shows(forced, "退出"));
        click(forced, R.id.next_time);
        assertTrue(tabs.isFinishing());
        assertTrue(settings.isFinishing());
    }

    /** Rules: feedback needs content; logout clears the stored user even when the server refuses the old token. */
    @Test
    public void feedbackNeedsContentAndLogoutClearsUserWhenServerRefuses() {
        String phone = newAccount(PWD);
        FragmentTabActivity tabs = tabs();
        login(phone);
        Activity form = open(new Intent(app(), FeedBackActivity.class));
        int before = SERVER.feedbacks().size();
        // Content made only of spaces counts as empty and gives the empty-content toast.
        type(form, R.id.feedback_content_et, "   ");
        click(form, R.id.feedback_bt_sure);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // Half a second passes so that any post would have reached the backend before the count is
        // compared.
        advance(500);
        assertEquals(before, SERVER.feedbacks().size());
        assertFalse(form.isFinishing());

        Activity settings = open(new Intent(app(), MeSettingActivity.class));
        // 另一台设备登录后本机 token 失效：LOGINOUT 答 -40，仍在本机退出
        assertEquals(1, api("/loginin", "passport=" + phone + "&password=" + PWD).get("m").getAsInt());
        click(settings, R.id.setting_exit);
        Activity login = next(settings);
        assertTrue(login instanceof LoginActivity);
        assertEquals(2, login.getIntent().getIntExtra("type", 0));
        assertTrue(tabs.isFinishing());
        assertNull(FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class));
        assertEquals("", FileStorage.getInstance().getValue("token"));
    }

    // ---------------------------------------------------------------- helpers

    /** AppDriver.logIn, then waits for the stored user (its own wait reads "" as present). */
    private static void login(String phone) {
        logIn(phone, PWD);
        // logIn returns before the user is stored, so this waits until the stored user value is
        // non-empty.
        waitUntil(() -> !FileStorage.getInstance().getValue("current_userinfo").isEmpty());
    }

    private static FragmentTabActivity tabs() {
        // The tab screen is reached the way a first launch reaches it: jump the welcome pager to
        // page index 3 and tap its button there.
        Activity welcome = launch();
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3);
        click(welcome, R.id.btn);
        return next(welcome);
    }

    /** Runs the SocketService the app asked for (Robolectric starts no service by itself), until the stand-in has it. */
    private void connectSocket(final String phone) {
        // The service is built from the intent the app itself started, then created and given
        // start id 1; the logout restart later uses id 2.
        socket = Robolectric.buildService(SocketService.class, startedService()).create().startCommand(0, 1);
        waitUntil(() -> SERVER.online(phone));
    }

    private static Intent startedService() {
        Intent last = null;
        // Drains every queued started service and keeps only the last; the test fails if none was
        // queued or the last is not SocketService.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            last = i;
        }
        assertNotNull(last);
        assertEquals(SocketService.class.getName(), last.getComponent().getClassName());
        return last;
    }

    /** The media store holds n pictures, as a phone's gallery would. */
    private static void gallery(int n) throws IOException {
        final String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            // Each picture has a different width, 40 + i, so pic0 is 40×40 and pic1 is 41×40, and
            // each file differs from the others.
            File f = new File(app().getCacheDir(), "pic" + i + ".png");
            ImageIO.write(new BufferedImage(40 + i, 40, BufferedImage.TYPE_INT_RGB), "png", f);
            paths[i] = f.getAbsolutePath();
        }
        // Any media query is answered with one DATA row per path, in index order, so grid position
        // i is pic<i>.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (String p : paths) c.addRow(new Object[]{p});
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** In the SelectPictureActivity the screen just started, taps the given pictures and "完成", and hands the result back. */
    private static void pick(Activity from, int... positions) {
        Activity picker = next(from);
        assertTrue(picker instanceof SelectPictureActivity);
        GridView grid = (GridView) picker.findViewById(com.ralroren.ralroren.R.id.gridview);
        // Each position is passed as both position and id; the view argument is null.
        for (int p : positions) grid.performItemClick(null, p, p);
        click(picker, com.ralroren.ralroren.R.id.btn_ok);
        // The picker's result code and intent are handed to the calling screen as its activity
        // result, then the looper is idled so the screen handles them.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static void assertPage(Activity web, String path, String text) throws IOException {
        assertTrue(web instanceof PulseHallWebViewActivity);
        String url = shadowOf((WebView) web.findViewById(com.ralroren.ralroren.R.id.webview)).getLastLoadedUrl();
        // The loaded URL must be exactly Constants.URL_HEAD_2 followed by the path; the page is
        // then fetched over HTTP and must contain the given text.
        assertEquals(Constants.URL_HEAD_2 + path, url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(text));
    }

    private static int status(String url) throws IOException {
        // Only the status code is read; callers expect 200 for uploaded files.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** The user as the stand-in holds it. */
    private static JsonObject server() {
        // Reads the user the backend holds for the currently stored token, at d.obj of the reply.
        return api("/get_userinfo_by_token", d("{}", FileStorage.getInstance().getValue("token"))).getAsJsonObject("d").getAsJsonObject("obj");
    }

    private static String d(String json, String token) {
        try {
            // The JSON is URL-encoded but the token is appended as it is; for example d("{}",
            // "abc") gives "d=%7B%7D&t=abc".
            return "d=" + URLEncoder.encode(json, "UTF-8") + "&t=" + token;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts the form to the stand-in's API, giving the whole reply. */
    private static JsonObject api(String path, String form) {
        try {
            // Posts the form exactly as given, with no token added, and returns the whole reply
            // without checking it, so callers can assert on failure codes such as -40.
            HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.HOST + "/api" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
