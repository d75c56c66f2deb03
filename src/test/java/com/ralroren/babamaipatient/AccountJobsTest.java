package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.ralroren.babamaipatient.activity.FindPwdActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.activity.LoginActivity;
import com.ralroren.babamaipatient.activity.RegPatientInfoActivity;
import com.ralroren.babamaipatient.activity.RegisterActivity;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.wxapi.WXEntryActivity;
import com.ralroren.ralroren.base.CommonAlertActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

/** Register, complete the info, log in, third-party sign-in, recover the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void startAsNewProcess() {
        AppDriver.freshProcess();
    }

    @Test
    public void registerWithCodeFromOutbox() {
        String phone = freshPhone();
        Activity info = register(phone, "secret1");
        assertTrue(info instanceof RegPatientInfoActivity);
        assertNotNull(SERVER.uidOf(phone));
        assertFalse(FileStorage.getInstance().getValue("token").isEmpty());
        assertEquals(SocketService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void completeInfoThenTabs() throws Exception {
        String phone = freshPhone();
        Activity info = register(phone, "secret1");
        type(info, R.id.reg_patient_nickname, "张小华");
        click(info, R.id.reg_detail_woman);
        // 生日：滚轮选 1990-05-20
        click(info, R.id.reg_patient_birthday);
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.id_year)).setCurrentItem(1990 - 1900);
        ((WheelView) wheels.findViewById(R.id.id_month)).setCurrentItem(4);
        ((WheelView) wheels.findViewById(R.id.id_day)).setCurrentItem(19);
        wheels.findViewById(R.id.id_select_complete).performClick();
        assertEquals("1990-05-20", ((TextView) info.findViewById(R.id.reg_patient_birthday)).getText().toString());
        // 头像：相册中一张图
        galleryWithOnePicture();
        click(info, R.id.reg_detail_default_head);
        Intent pickIntent = shadowOf(info).getNextStartedActivity();
        Activity pick = open(pickIntent);
        assertTrue(pick instanceof SelectPictureActivity);
        GridView grid = (GridView) pick.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        click(pick, R.id.btn_ok);
        shadowOf(info).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        click(info, R.id.reg_patient_bt_commit);
        assertTrue(next(info) instanceof FragmentTabActivity);
        UserInfo user = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
        assertEquals("张小华", user.getNickname());
        assertEquals("0", user.getSex());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-20").getTime(), Long.parseLong(user.getBirthday()));
        assertTrue(user.getUserIcon(), user.getUserIcon().startsWith("http://127.0.0.1:18990/"));
        assertEquals(phone, user.getMobile());
        assertEquals(phone, FileStorage.getInstance().getValue("username"));
    }

    @Test
    public void logInWhenNeededReloadsAndCloses() {
        String phone = newAccount("secret1");
        Activity tabs = tabs();
        click(tabs, R.id.fragment_tab_me);
        assertTrue(texts(tabs.getWindow().getDecorView()).toString(), shows(tabs, "未登录"));
        click(tabs, R.id.me_item_order);
        Activity login = next(tabs);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.login_phonenum, phone);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_log_btn);
        waitUntil(login::isFinishing);
        // "loginagain" 让我的页刷新成登录的用户；登录页关闭，不另开页面
        assertTrue(shows(tabs, phone.substring(0, 3) + "****" + phone.substring(7)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(FileStorage.getInstance().getValue("token").isEmpty());
        assertEquals(SocketService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void thirdPartySignInIsRefusedAndScreenStaysUsable() {
        Activity login = loginScreen();
        click(login, R.id.login_qq);
        click(login, R.id.login_weibo);
        assertEquals("微博授权失败", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_weixin);
        Activity wx = next(login);
        assertTrue(wx instanceof WXEntryActivity);
        assertEquals("请求被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
        assertTrue(FileStorage.getInstance().getValue("token").isEmpty());

        String phone = newAccount("secret1");
        assertFalse(login.isFinishing());
        type(login, R.id.login_phonenum, phone);
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_log_btn);
        waitUntil(login::isFinishing);
        assertFalse(FileStorage.getInstance().getValue("token").isEmpty());
    }

    @Test
    public void recoverPasswordThenLogIn() {
        String phone = newAccount("oldpass1");
        Activity login = loginScreen();
        click(login, R.id.login_forget_pwd);
        Activity find = next(login);
        assertTrue(find instanceof FindPwdActivity);
        type(find, R.id.chang_pwd_1_phonenum_u, phone);
        String code = codeSentBy(find, R.id.chang_pwd_2_icode_btn_u, phone);
        type(find, R.id.chang_pwd_2_identify_code_u, code.equals("000000") ? "111111" : "000000");
        click(find, R.id.chang_pwd_1_next_btn_u);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(find, R.id.chang_pwd_2_identify_code_u, code);
        click(find, R.id.chang_pwd_1_next_btn_u);
        waitUntil(() -> find.findViewById(R.id.find_pwd_new_u) != null);
        type(find, R.id.find_pwd_new_u, "newpass1");
        type(find, R.id.find_pwd_renew_u, "newpass1");
        click(find, R.id.find_pwd_sure_btn_u);
        waitUntil(find::isFinishing);
        assertEquals("密码修改成功，请重新登录！", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_phonenum, phone);
        type(login, R.id.login_password, "newpass1");
        click(login, R.id.login_log_btn);
        waitUntil(login::isFinishing);
        assertEquals(phone, FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class).getMobile());
    }

    /** 注册页在发请求前查的：空手机号、空密码、短密码、未勾选协议、空验证码、手机号位数 */
    @Test
    public void registerChecksInputBeforeSending() {
        Activity login = loginScreen();
        click(login, R.id.login_reg);
        Activity reg = next(login);
        click(reg, R.id.reg_sure_btn);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.reg_phonenum, freshPhone());
        click(reg, R.id.reg_sure_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.reg_password, "12345");
        click(reg, R.id.reg_sure_btn);
        assertEquals("密码长度至少6位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.reg_password, "123456");
        click(reg, R.id.reg_patien_potocal_img);
        click(reg, R.id.reg_sure_btn);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请同意"));
        click(reg, R.id.reg_patien_potocal_img);
        click(reg, R.id.reg_sure_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.reg_phonenum, "1380000");
        click(reg, R.id.reg_icode_btn);
        assertEquals("手机号输入错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(reg.isFinishing());
    }

    /** 服务端拒绝：已注册的手机号 -62，错误验证码 -5 */
    @Test
    public void registerRefusedByServer() {
        String taken = newAccount("secret1");
        Activity login = loginScreen();
        click(login, R.id.login_reg);
        Activity reg = next(login);
        type(reg, R.id.reg_phonenum, taken);
        click(reg, R.id.reg_icode_btn);
        waitUntil(() -> "帐号已经注册过".equals(ShadowToast.getTextOfLatestToast()));

        String phone = freshPhone();
        type(reg, R.id.reg_phonenum, phone);
        String code = codeSentBy(reg, R.id.reg_icode_btn, phone);
        type(reg, R.id.reg_password, "secret1");
        type(reg, R.id.reg_identifying_code, code.equals("000000") ? "111111" : "000000");
        click(reg, R.id.reg_sure_btn);
        Activity alert = next(reg);
        assertTrue(alert instanceof CommonAlertActivity);
        assertTrue(shows(alert, "验证码输入错误"));
        assertNull(SERVER.uidOf(phone));
        assertFalse(reg.isFinishing());
    }

    /** 登录：空手机号或空密码不发请求；-61 密码错误、-60 账号不存在 */
    @Test
    public void logInRefusals() {
        String phone = newAccount("secret1");
        Activity login = loginScreen();
        type(login, R.id.login_password, "secret1");
        click(login, R.id.login_log_btn);
        assertTrue(login.findViewById(R.id.login_phonenum).isFocused());
        type(login, R.id.login_phonenum, phone);
        type(login, R.id.login_password, "");
        click(login, R.id.login_log_btn);
        assertTrue(login.findViewById(R.id.login_password).isFocused());
        type(login, R.id.login_password, "wrong12");
        click(login, R.id.login_log_btn);
        assertEquals("密码错误，请重新输入", waitForAlertMessage(null));
        type(login, R.id.login_phonenum, freshPhone());
        click(login, R.id.login_log_btn);
        assertEquals("账号不存在，请先注册", waitForAlertMessage("密码错误，请重新输入"));
        assertFalse(login.isFinishing());
        assertTrue(FileStorage.getInstance().getValue("token").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static String freshPhone() {
        return "138" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** The login screen as ParamsUtils.needLogin opens it. */
    private static Activity loginScreen() {
        return open(new Intent("com.ralroren.babamaipatient.login").putExtra("type", 1).putExtra("ParamsUtils", true));
    }

    /** From the launcher through the guide to the tab screen. */
    private static Activity tabs() {
        Activity welcome = launch();
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3);
        click(welcome, R.id.btn);
        return next(welcome);
    }

    /** Login screen, register, code from the outbox, REGUSER; returns the screen that opens next. */
    private static Activity register(final String phone, String password) {
        Activity login = loginScreen();
        click(login, R.id.login_reg);
        Activity reg = next(login);
        assertTrue(reg instanceof RegisterActivity);
        type(reg, R.id.reg_phonenum, phone);
        type(reg, R.id.reg_identifying_code, codeSentBy(reg, R.id.reg_icode_btn, phone));
        type(reg, R.id.reg_password, password);
        click(reg, R.id.reg_sure_btn);
        return next(reg);
    }

    /** Taps the button that asks for a code and gives the code the stand-in's outbox then holds for the phone. */
    private static String codeSentBy(Activity activity, int button, final String phone) {
        final int sent = SERVER.smsOutbox().size();
        click(activity, button);
        waitUntil(() -> SERVER.smsOutbox().size() > sent && SERVER.latestCode(phone) != null);
        return SERVER.latestCode(phone);
    }

    private static String waitForAlertMessage(final String previous) {
        final String[] message = new String[1];
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            message[0] = d == null ? null : shadowOf(d).getMessage().toString();
            return message[0] != null && !message[0].equals(previous);
        });
        return message[0];
    }

    /** The media store holds one picture, as a phone's gallery would. */
    private static void galleryWithOnePicture() throws Exception {
        final File file = new File(app().getFilesDir(), "DCIM/head.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{file.getAbsolutePath()});
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }
}
