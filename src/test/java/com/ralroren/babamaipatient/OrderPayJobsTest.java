/*
 * Robolectric tests that drive ordering and payment: consultations and appointments from a
 * doctor's page through the order form, commit screen and bill, then paying by balance or through
 * channels that leave the order unpaid. They also cover coupons, recharge, and the H5 pages with
 * their bbm bridge. Each test starts a fresh process, signs in a new account, and sets up backend
 * state (balance, coupons, paid or accepted orders) through SERVER or the api helper. The api
 * helper posts as the signed-in user and fails the test on any reply whose "m" is not 1. Helpers
 * at the end fake the gallery, hand results back from finished child screens, and poll with
 * waitUntil.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.activity.ChargeActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.activity.PurchaseSuccessActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryDiseaseDescActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryOnLineActivity;
import com.ralroren.babamaipatient.doctor.activity.OrderCommitActivity;
import com.ralroren.babamaipatient.doctor.activity.OrderInfoActivity;
import com.ralroren.babamaipatient.doctor.activity.PlusDiseaseDescActivity;
import com.ralroren.babamaipatient.doctor.activity.PlusFuzhenReservaActivity;
import com.ralroren.babamaipatient.doctor.activity.PlusReservaActivity;
import com.ralroren.babamaipatient.doctor.activity.SubsequentDiseaseDescActivity;
import com.ralroren.babamaipatient.entity.CouponsInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusFinishedActivity;
import com.ralroren.babamaipatient.me.activity.MyCouponActivity;
import com.ralroren.babamaipatient.me.activity.PatientCaseHostoryActivity;
import com.ralroren.babamaipatient.webview.ActivitiesWebViewActivity;
import com.ralroren.babamaipatient.webview.AfterPayWebActivity;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;
import com.ralroren.babamaipatient.webview.QuaiQianWebViewActivity;
import com.ralroren.babamaipatient.webview.WebViewActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Consultations, appointments, paying, coupons, recharge and the H5 pages. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayJobsTest {

    @Before
    public void startAsNewProcess() {
        AppDriver.freshProcess();
    }

    @Test
    public void preVisitConsultationWithCouponLeadsToBill() throws Exception {
        String phone = signedIn();
        // A 5 coupon against the 30 consultation price gives the 25 expected on the commit screen
        // and the bill.
        SERVER.giveCoupon(phone, "5元优惠券", "5", 30, null);
        Activity info = tapService(doctorPage("101"), "诊前咨询");
        assertTrue(info instanceof OrderInfoActivity);
        waitForText(info, R.id.patient_name_value);
        click(info, R.id.next);
        // Going on without a symptom description only toasts.
        assertTrue(latestToast("请填写症状描述"));
        type(info, R.id.disease_desc_content_et, "胃痛两周");
        addPhoto(info);
        // Each addPhoto makes its own file, so the three paths differ; middle is the second one
        // added.
        String middle = addPhoto(info);
        addPhoto(info);
        // 预览最早的一张（排在最后）并删除，再点中间一张：预览从它开始
        ViewGroup thumbs = (ViewGroup) info.findViewById(R.id.disease_desc_img_layout);
        // Thumbnails are newest first, so child 2 is the first photo. Deleting it in the preview
        // leaves three children, and child 1 is the middle photo.
        thumbs.getChildAt(2).findViewById(R.id.img).performClick();
        click(next(info), R.id.del);
        assertEquals(3, thumbs.getChildCount());
        thumbs.getChildAt(1).findViewById(R.id.img).performClick();
        Intent preview = next(info).getIntent();
        assertEquals(middle, preview.getStringArrayListExtra("urls").get(preview.getIntExtra("start", -1)));
        click(info, R.id.next);
        Activity commit = next(info);
        assertTrue(commit instanceof OrderCommitActivity);
        assertTrue(shows(commit, "30元"));

        click(commit, R.id.free_coupon);
        Activity coupons = next(commit);
        assertTrue(coupons instanceof MyCouponActivity);
        waitShows(coupons, "5元优惠券");
        // Picks the coupon at list position 1, then hands the coupon screen's result back to the
        // commit screen.
        pickRow(coupons, R.id.coupon_listview, 1);
        returnResult(commit, coupons);
        // 30 − 5 = 25.
        assertTrue(shows(commit, "25元"));
        click(commit, R.id.commit);
        Activity bills = next(commit);
        assertTrue(bills instanceof BillsActivity);
        assertTrue(shows(bills, "￥25"));
        // The only order of this fresh account so far is the consultation, so index 0 is it.
        JsonObject order = SERVER.ordersOf(phone).get(0);
        assertEquals("25.00", order.get("totalPrice").getAsString());
        assertEquals("2", order.get("orderType").getAsString());
        // cases() is newest first, so index 0 is the case this form just saved; its pictures were
        // uploaded under /files/.
        JsonObject medical = cases().get(0).getAsJsonObject();
        assertEquals("胃痛两周", medical.get("symptom").getAsString());
        assertTrue(medical.get("pics").getAsString().startsWith(BackendStandIn.HOST + "/files/"));
    }

    @Test
    public void appointmentsFirstVisitThenFollowUpWithItsCode() throws Exception {
        String phone = signedIn();
        Activity plus = tapService(doctorPage("101"), "首诊预约");
        assertTrue(plus instanceof PlusReservaActivity);
        Activity info = pickSlot(plus);
        // The order form receives type "3", and the order created from it has orderType "3".
        assertEquals("3", info.getIntent().getStringExtra("type"));
        waitForText(info, R.id.patient_name_value);
        click(info, R.id.next);
        Activity commit = next(info);
        assertTrue(shows(commit, "挂号费"));
        click(commit, R.id.commit);
        Activity bills = next(commit);
        assertTrue(bills instanceof BillsActivity);
        assertTrue(shows(bills, "￥50"));
        assertNotNull(bills.getIntent().getStringExtra("jiahaoId"));
        String first = bills.getIntent().getStringExtra("orderId");
        assertEquals("3", SERVER.order(first).get("orderType").getAsString());

        // the doctor confirms the paid first visit and texts the follow-up code
        assertTrue(SERVER.markPaid(first));
        // Paying and then accepting the first visit is what produces the follow-up code for this
        // phone.
        assertTrue(SERVER.acceptOrder(first));
        String code = SERVER.latestCode(phone);
        Activity fuzhen = tapService(doctorPage("101"), "复诊预约");
        assertTrue(fuzhen instanceof PlusFuzhenReservaActivity);
        info = pickSlot(fuzhen);
        waitForText(info, R.id.patient_name_value);
        click(info, R.id.lastcase);
        final ListView caseList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return caseList.getAdapter().getCount() > 0;
            }
        });
        // The first case in the dialog fills the last-case field, which ends with the doctor name
        // shown for doctor 101.
        caseList.performItemClick(null, 0, 0);
        assertTrue(((TextView) info.findViewById(R.id.lastcase_value)).getText().toString().endsWith("王建国"));
        type(info, R.id.disease_desc_content_et, "复诊：胃痛好转");
        click(info, R.id.next);
        // A follow-up needs a photo of the last visit's record before the form can go on.
        assertTrue(latestToast("请将您上次就诊时病历本上的病历拍照上传"));
        addPhoto(info);
        click(info, R.id.next);
        commit = next(info);
        assertEquals(View.VISIBLE, commit.findViewById(R.id.verification).getVisibility());
        click(commit, R.id.free_coupon);
        // The coupon row starts nothing for a follow-up and only shows a dialog.
        assertNull(shadowOf(commit).getNextStartedActivity());
        assertTrue(dialogShows("复诊预约服务不提供优惠券"));
        // The wrong code is chosen so it can never equal the real one: 111111 when the real code
        // is 000000, otherwise 000000.
        type(commit, R.id.verification_value, code.equals("000000") ? "111111" : "000000");
        click(commit, R.id.commit);
        waitUntil(toast("验证码输入错误"));
        type(commit, R.id.verification_value, code);
        click(commit, R.id.commit);
        bills = next(commit);
        assertTrue(bills instanceof BillsActivity);
        String second = bills.getIntent().getStringExtra("orderId");
        assertEquals("9", SERVER.order(second).get("orderType").getAsString());
        api("/ordercancel", "orderId=" + second); // gives the place back for other tests
    }

    @Test
    public void onlineFollowUpLeadsToBillThenChat() throws Exception {
        signedIn();
        Activity info = tapService(doctorPage("101"), "在线复诊");
        assertTrue(info instanceof OrderInfoActivity);
        waitForText(info, R.id.patient_name_value);
        type(info, R.id.disease_desc_content_et, "复诊咨询");
        addPhoto(info);
        click(info, R.id.next);
        Activity commit = next(info);
        assertTrue(commit instanceof OrderCommitActivity);
        // The symptom is saved to the backend as a case before the commit screen opens.
        assertEquals("复诊咨询", cases().get(0).getAsJsonObject().get("symptom").getAsString());
        click(commit, R.id.commit);
        Activity bills = next(commit);
        assertTrue(bills instanceof BillsActivity);
        String orderId = bills.getIntent().getStringExtra("orderId");
        assertEquals("5", SERVER.order(orderId).get("orderType").getAsString());

        // 支付、医生接单后：订单列表的去咨询打开复诊会话
        assertTrue(SERVER.markPaid(orderId) && SERVER.acceptOrder(orderId));
        Activity list = meItem(R.id.me_item_order);
        final ListView lv = (ListView) list.findViewById(R.id.listview);
        // Waits until list row 1 offers "去咨询" ("go to consultation"), which appears only after the
        // order is paid and accepted.
        waitUntil(() -> lv.getChildCount() > 1 && texts(lv.getChildAt(1)).contains("去咨询"));
        lv.getChildAt(1).findViewById(R.id.btn).performClick();
        Activity chat = next(list);
        assertTrue(chat instanceof InquiryActivity);
        assertEquals("5", chat.getIntent().getStringExtra("subjectType"));
        // The chat's session id must be the fuzhenId the bill received.
        assertEquals(bills.getIntent().getStringExtra("fuzhenId"), chat.getIntent().getStringExtra("sessionId"));
    }

    @Test
    public void payShowsBalanceAndPaysByItOtherWaysStayUnpaid() throws Exception {
        String phone = signedIn();
        topUp("100");
        Activity bills = consultationBill();
        String orderId = bills.getIntent().getStringExtra("orderId");
        waitShows(bills, "余额:￥100.00");
        // The WeChat pay option is hidden on the bill.
        assertEquals(View.GONE, bills.findViewById(R.id.weixin).getVisibility());

        click(bills, R.id.zhifubao);
        click(bills, R.id.pay_btn);
        // The Alipay attempt ends in the failure toast here, and the order status stays "1".
        waitUntil(toast("支付失败"));
        assertEquals("1", SERVER.order(orderId).get("orderStatus").getAsString());

        click(bills, R.id.kuaiqian);
        click(bills, R.id.pay_btn);
        Activity kuaiqian = next(bills);
        assertTrue(kuaiqian instanceof QuaiQianWebViewActivity);
        // The KuaiQian choice opens a web page whose URL begins with Common.KUAIQIANPAY and a d
        // parameter; that page says payment is unfinished, and the order status is unchanged.
        assertTrue(lastUrl(kuaiqian).startsWith(Common.KUAIQIANPAY + "?d="));
        assertTrue(page(lastUrl(kuaiqian)).contains("快钱支付暂未完成，订单仍待支付"));
        assertEquals("1", SERVER.order(orderId).get("orderStatus").getAsString());

        click(bills, R.id.yue);
        click(bills, R.id.pay_btn);
        Activity done = next(bills);
        assertTrue(done instanceof InquirySubOrderStatusFinishedActivity);
        assertEquals("3", SERVER.order(orderId).get("orderStatus").getAsString());
        // Balance pay takes the 30 price from the 100 top-up: 100 − 30 = 70.00.
        assertEquals("70.00", SERVER.balance(phone));
    }

    @Test
    public void olderOrderScreensOpenWithTheirExtras() {
        signedIn();
        // Doctor 101 is stored as the current doctor before the screen opens; its name is then
        // expected on the screen.
        FileStorage.getInstance().saveObjectValue("currentdoctor", doctor101());
        Activity online = open(new Intent(app(), InquiryOnLineActivity.class).putExtra("serviceID", "1011")
                .putExtra("price", 30.0).putExtra("type", "2").putExtra("title", "诊前咨询"));
        assertTrue(shows(online, "诊前咨询"));
        assertTrue(shows(online, "￥30"));
        assertTrue(shows(online, "王建国"));
        Class<?>[] forms = {InquiryDiseaseDescActivity.class, PlusDiseaseDescActivity.class, SubsequentDiseaseDescActivity.class,
                PatientCaseHostoryActivity.class};
        for (Class<?> form : forms) {
            // Every older form gets the same extras and must load a patient name without finishing
            // itself. The class name is the assertion message, so a failure says which form broke.
            Activity a = open(new Intent(app(), form).putExtra("orderId", "1").putExtra("serviceId", "1012")
                    .putExtra("serviceCycleId", "101_x_1"));
            waitForText(a, R.id.disease_desc_info_name);
            assertFalse(form.getName(), a.isFinishing());
        }
    }

    @Test
    public void couponsFromMeTabArePaged() {
        String phone = signedIn();
        // Eleven coupons worth 1 to 11 are given, one more than the first page holds.
        for (int i = 1; i <= 11; i++) {
            SERVER.giveCoupon(phone, i + "元优惠券", String.valueOf(i), 30, null);
        }
        FileStorage.getInstance().saveValue("voucherUnread", "1");
        Activity coupons = meItem(R.id.me_item_coupon);
        assertTrue(coupons instanceof MyCouponActivity);
        waitShows(coupons, "11元优惠券");
        // Opening the coupon list resets the unread flag from "1" to "0".
        assertEquals("0", FileStorage.getInstance().getValue("voucherUnread"));
        final HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) coupons.findViewById(R.id.coupon_listview)).getAdapter();
        // The first page holds 10 rows; the adapter's last view (the footer) loads the next page,
        // which makes 11.
        assertEquals(10, rows.getWrappedAdapter().getCount());
        rows.getView(rows.getCount() - 1, null, null).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getWrappedAdapter().getCount() == 11;
            }
        });
        // Index 10 is the 1 coupon, so the list runs newest first: 11 on top, 1 last.
        assertEquals("1元优惠券", ((CouponsInfo) rows.getWrappedAdapter().getItem(10)).getCouponName());
        ListView list = (ListView) coupons.findViewById(R.id.coupon_listview);
        // Scrolls to the last row and lets real time pass so the row is laid out and shows.
        list.setSelection(11);
        settle(300);
        assertTrue(shows(coupons, "1元优惠券"));
    }

    @Test
    public void rechargeFromMeTabGoesToThePaymentStandIns() {
        String phone = signedIn();
        topUp("20");
        final Activity charge = meItem(R.id.me_item_acount);
        assertTrue(charge instanceof ChargeActivity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) charge.findViewById(R.id.sum)).getText().toString().startsWith("20.0");
            }
        });
        type(charge, R.id.charge_input, "50");
        click(charge, R.id.zhifubao);
        click(charge, R.id.charge);
        waitUntil(toast("支付失败"));
        // Index 1 is the new recharge; index 0 is the recharge topUp already paid. The new one
        // stays unpaid at "1", and the balance stays at 20.00.
        JsonObject recharge = SERVER.ordersOf(phone).get(1);
        assertEquals("50.00", recharge.get("totalPrice").getAsString());
        assertEquals("1", recharge.get("orderStatus").getAsString());
        assertEquals("20.00", SERVER.balance(phone));
        assertFalse(charge.isFinishing());

        click(charge, R.id.kuaiqian);
        click(charge, R.id.charge);
        Activity kuaiqian = next(charge);
        assertTrue(kuaiqian instanceof QuaiQianWebViewActivity);
        // Choosing KuaiQian finishes the recharge screen, but the balance stays unchanged.
        assertTrue(charge.isFinishing());
        assertTrue(page(lastUrl(kuaiqian)).contains("快钱支付暂未完成，订单仍待支付"));
        assertEquals("20.00", SERVER.balance(phone));
    }

    @Test
    public void h5PagesLoadFromTheStandInAndTheBridgeAnswers() throws Exception {
        String phone = signedIn();
        topUp("100");
        Activity info = tapService(doctorPage("101"), "诊前咨询");
        click(info, R.id.instructions);
        Activity web = next(info);
        assertTrue(web instanceof WebViewActivity);
        assertEquals(Common.INSTRUCTIONS, lastUrl(web));
        assertTrue(page(Common.INSTRUCTIONS).contains("就医指南"));
        // getUserInfo answers by loading javascript:cb(...) with the user data, which must contain
        // the phone.
        bridge(web, "bbm://getUserInfo?callback=cb");
        assertTrue(lastUrl(web), lastUrl(web).startsWith("javascript:cb(") && lastUrl(web).contains(phone));
        // The share parameter is URL-encoded JSON; after it, the page's share button must open a
        // dialog.
        bridge(web, "bbm://share?p=" + URLEncoder.encode("{\"title\":\"就医指南\",\"link\":\"" + Common.INSTRUCTIONS + "\"}", "UTF-8"));
        click(web, com.ralroren.ralroren.R.id.share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The order is made directly through the API; the bridge's pay call must open its bill
        // with type "1" and the 30 price.
        String orderId = api("/inquiryorderform", "serviceId=1011").getAsJsonObject("obj").get("orderId").getAsString();
        bridge(web, "bbm://pay?p=" + URLEncoder.encode("{\"cashPrice\":\"30.00\",\"orderId\":\"" + orderId + "\"}", "UTF-8"));
        Activity bills = next(web);
        assertTrue(bills instanceof BillsActivity);
        assertEquals("1", bills.getIntent().getStringExtra("type"));
        assertTrue(shows(bills, "￥30"));
        click(bills, R.id.yue);
        click(bills, R.id.pay_btn);
        // Balance pay, funded by the 100 top-up, leads to the after-pay page at Common.SHOW with a
        // d parameter.
        Activity after = next(bills);
        assertTrue(after instanceof AfterPayWebActivity);
        assertTrue(lastUrl(after).startsWith(Common.SHOW + "?d="));
        assertTrue(page(lastUrl(after)).contains("等待医生确认"));

        Activity activity = open(new Intent(app(), ActivitiesWebViewActivity.class).putExtra("url", Common.BMTINDEX));
        assertEquals(Common.BMTINDEX, lastUrl(activity));
        bridge(activity, "bbm://getToken?callback=tk");
        // getToken must answer with exactly javascript:tk({"token":"…"}), holding the stored
        // token.
        assertEquals("javascript:tk({\"token\":\"" + token() + "\"})", lastUrl(activity));

        Activity coupons = meItem(R.id.me_item_coupon);
        click(coupons, R.id.coupon_instructions);
        Activity hall = next(coupons);
        assertTrue(hall instanceof PulseHallWebViewActivity);
        assertEquals(Common.COUPONINSTRUCTIONS, lastUrl(hall));
        assertTrue(page(Common.COUPONINSTRUCTIONS).contains("优惠券使用说明"));

        Activity success = open(new Intent(app(), PurchaseSuccessActivity.class).putExtra("orderId", orderId));
        click(success, R.id.order_detail);
        // Lets half a second pass after tapping order details; the success screen must still be
        // open.
        settle(500);
        assertFalse(success.isFinishing());
    }

    @Test
    public void aCouponAsLargeAsThePriceLeavesTheOneCentMinimum() {
        String phone = signedIn();
        // A 50 coupon for doctor 101 covers the whole 30 price, so the amount due drops to the
        // 0.01 minimum and a dialog explains it.
        SERVER.giveCoupon(phone, "50元优惠券", "50", 30, "101");
        Activity commit = consultationCommit();
        click(commit, R.id.free_coupon);
        Activity coupons = next(commit);
        waitShows(coupons, "50元优惠券");
        pickRow(coupons, R.id.coupon_listview, 1);
        returnResult(commit, coupons);
        assertTrue(shows(commit, "0.01元"));
        assertTrue(dialogShows("优惠券金额大于等于支付金额时，需要支付1分钱"));
        click(commit, R.id.commit);
        Activity bills = next(commit);
        assertTrue(shows(bills, "￥0.01"));
        // At 0.01 the KuaiQian option is hidden, and the backend order total is 0.01 as well.
        assertEquals(View.GONE, bills.findViewById(R.id.kuaiqian).getVisibility());
        assertEquals("0.01", SERVER.order(bills.getIntent().getStringExtra("orderId")).get("totalPrice").getAsString());
    }

    @Test
    public void balanceTooLowOffersRechargeAndAPaidOrderOpensItsScreen() {
        String phone = signedIn();
        Activity bills = consultationBill();
        String orderId = bills.getIntent().getStringExtra("orderId");
        waitShows(bills, "余额:￥0.00");
        click(bills, R.id.yue);
        click(bills, R.id.pay_btn);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ask_question_sure) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.ask_question_sure).performClick();
        Activity charge = next(bills);
        assertTrue(charge instanceof ChargeActivity);
        // The recharge screen opens prefilled with 30, the amount of the unpaid 30 order.
        assertEquals("30", ((TextView) charge.findViewById(R.id.charge_input)).getText().toString());
        // a paid answer (the test's own) closes the recharge screen, as it came from the bill
        PayTask.setTestAnswer("9000");
        click(charge, R.id.zhifubao);
        click(charge, R.id.charge);
        waitUntil(toast("支付成功"));
        // Lets the delayed finish run after the success toast; the recharge paid the account, not
        // this order, so the order status stays "1".
        advance(1600);
        assertTrue(charge.isFinishing());
        assertEquals("1", SERVER.order(orderId).get("orderStatus").getAsString());

        // the order got paid meanwhile: balance pay answers -100 and the bill moves on
        assertTrue(SERVER.markPaid(orderId));
        click(bills, R.id.pay_btn);
        assertTrue(next(bills) instanceof InquirySubOrderStatusFinishedActivity);
    }

    @Test
    public void aFullSlotCannotBePicked() {
        signedIn();
        JsonArray slots = api("/future_7_cyclelist", "did=102").getAsJsonArray("list");
        JsonObject first = slots.get(0).getAsJsonObject();
        List<String> taken = new ArrayList<String>();
        // Books every free place in doctor 102's first slot, as many as its onhand count, so the
        // slot shows full.
        for (int i = first.get("onhand").getAsInt(); i > 0; i--) {
            taken.add(api("/plusorderform", "serviceId=1022&serviceCycleId=" + first.get("cycleId").getAsString())
                    .getAsJsonObject("obj").get("orderId").getAsString());
        }
        // The finally block cancels every booked place even when an assertion fails, so other
        // tests still find free places.
        try {
            Activity plus = tapService(doctorPage("102"), "首诊预约");
            ListView list = (ListView) plus.findViewById(R.id.plus_listview);
            waitShows(plus, "已满");
            assertTrue(texts(list.getChildAt(1)).contains("已满"));
            // Tapping the full row at position 1 must start nothing.
            list.performItemClick(list.getChildAt(1), 1, 1);
            idle();
            assertNull(shadowOf(plus).getNextStartedActivity());
        } finally {
            for (String id : taken) {
                api("/ordercancel", "orderId=" + id);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private static String signedIn() {
        // Unlike MeJobsTest.login, this does not wait for the stored user.
        String phone = newAccount("pw1234");
        logIn(phone, "pw1234");
        return phone;
    }

    /** The signed-in user's own cases at the stand-in, newest first. */
    private static JsonArray cases() {
        // Uses the first patient of the account's patient list and returns that patient's case
        // history.
        String patientId = api("/user/center/patientlist", "").getAsJsonArray("list").get(0).getAsJsonObject().get("patientId").getAsString();
        return api("/memberdiseahistorylist", "patientId=" + patientId).getAsJsonArray("list");
    }

    private static String token() {
        return FileStorage.getInstance().getValue("token");
    }

    /** Balance for balance pay: a recharge order at the stand-in, paid by the test's own call. */
    private static void topUp(String amount) {
        // /recharge returns the order id at d.obj; marking it paid must succeed, or the balance
        // would not change.
        assertTrue(SERVER.markPaid(api("/recharge", "rechargePrice=" + amount).get("obj").getAsString()));
    }

    /** The consultation order form of doctor 101 filled in, up to OrderCommitActivity. */
    private static Activity consultationCommit() {
        // Fills only the symptom, with no photo; that is enough for the consultation form to go
        // on.
        Activity info = tapService(doctorPage("101"), "诊前咨询");
        waitForText(info, R.id.patient_name_value);
        type(info, R.id.disease_desc_content_et, "咳嗽一周");
        click(info, R.id.next);
        return next(info);
    }

    private static Activity consultationBill() {
        Activity commit = consultationCommit();
        click(commit, R.id.commit);
        return next(commit);
    }

    /**
     * Waits until the adapter holds more than two entries and at least two rows are laid out, then
     * picks the first visible row whose price is showing.
     */
    private static Activity pickSlot(Activity plus) {
        final ListView list = (ListView) plus.findViewById(R.id.plus_listview);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 2 && list.getChildCount() > 1;
            }
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            View payMoney = list.getChildAt(i).findViewById(R.id.pay_money);
            if (payMoney != null && payMoney.getVisibility() == View.VISIBLE) {
                // Child indices count from the first visible row; for example, with first visible
                // position 3 and child 2, the adapter position is 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                return next(plus);
            }
        }
        // Reached only when no laid-out row has a visible price.
        throw new AssertionError("no free slot");
    }

    private static Activity meItem(int id) {
        // A new tab screen is opened on each call, so earlier tab screens are left as they were.
        Activity tabs = open(new Intent(app(), FragmentTabActivity.class));
        click(tabs, R.id.fragment_tab_me);
        click(tabs, id);
        return next(tabs);
    }

    private static DoctorRankInfo doctor101() {
        return new Gson().fromJson(api("/getdoctorinfobyid", "doctorId=101").get("obj"), DoctorRankInfo.class);
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return latestToast(text);
            }
        };
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // True only for a dialog that is showing now and whose whole view tree contains the text.
        return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** Lets the given real time pass with the main looper running. */
    private static void settle(long millis) {
        // Uses the wall clock, not Robolectric's scheduler, so waitUntil keeps the main looper
        // running until the time has passed; for example, settle(300) ends at the first poll after
        // 300 ms.
        final long end = System.currentTimeMillis() + millis;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(com.ralroren.ralroren.R.id.webview);
    }

    private static String lastUrl(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** The page calls the app through the bbm protocol, as its links do. */
    private static void bridge(Activity page, String url) {
        WebView view = webView(page);
        // Hands the URL to the page's WebViewClient, as a link tap would; true means the app
        // handled it itself instead of the WebView loading it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        idle();
    }

    /** The stand-in's page at that URL, as a browser would fetch it. */
    private static String page(String url) {
        try {
            // Escapes the double quotes and braces that JSON query values leave in app URLs, so
            // they can be opened; for example {"a" becomes %7B%22a. The page must answer 200.
            HttpURLConnection c = (HttpURLConnection) new URL(url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D")).openConnection();
            assertEquals(200, c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's API called as the signed-in user (test set-up and checks); gives "d". */
    private static JsonObject api(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.HOST + "/api" + path).openConnection();
            c.setDoOutput(true);
            // The token is appended as t; an empty form therefore becomes "&t=<token>".
            c.getOutputStream().write((form + "&t=" + token()).getBytes(StandardCharsets.UTF_8));
            JsonObject r = new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The reply text is the assertion message, so a refused call shows the whole reply.
            assertEquals(r.toString(), 1, r.get("m").getAsInt());
            return r.getAsJsonObject("d");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity doctorPage(String did) {
        final Activity doc = open(new Intent(app(), DoctorPersonalActivity.class).putExtra("currentDid", did));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The doctor page is ready once its service list has at least one row.
                return ((ViewGroup) doc.findViewById(R.id.doctor_service)).getChildCount() > 0;
            }
        });
        return doc;
    }

    /** Taps the doctor's service row with the given title and opens what it starts. */
    private static Activity tapService(Activity doc, String title) {
        ViewGroup rows = (ViewGroup) doc.findViewById(R.id.doctor_service);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches the first row whose texts contain the title, and fails if no row matches.
            if (texts(rows.getChildAt(i)).contains(title)) {
                rows.getChildAt(i).performClick();
                return next(doc);
            }
        }
        throw new AssertionError("no service " + title);
    }

    private static void waitForText(final Activity activity, final int id) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the patient data has filled in the field, which is what makes the
                // form usable.
                return ((android.widget.TextView) activity.findViewById(id)).getText().length() > 0;
            }
        });
    }

    private static void waitShows(final Activity activity, final String text) {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shows(activity, text);
            }
        });
    }

    private static boolean latestToast(String text) {
        // Exact match; the literal comes first, so a null latest toast gives false rather than an
        // exception.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Picks a gallery photo through SelectPictureActivity, as the disease photo button starts it. */
    private static String addPhoto(Activity form) throws Exception {
        // nanoTime makes each file new, so repeated calls add different photos.
        File file = new File(app().getCacheDir(), "case" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        final String path = file.getAbsolutePath();
        // The media query lists only this new file, so grid position 0 is always the picture just
        // made.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                c.addRow(new Object[]{path});
                return c;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        click(form, R.id.disease_desc_img);
        Activity select = next(form);
        assertTrue(select instanceof SelectPictureActivity);
        pickRow(select, R.id.gridview, 0);
        click(select, R.id.btn_ok);
        returnResult(form, select);
        return path;
    }

    private static void pickRow(Activity activity, int listId, int position) {
        android.widget.AbsListView list = (android.widget.AbsListView) activity.findViewById(listId);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Hands the result the finished child set back to the activity that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must already have set its result and finished before its result and code are
        // handed back and the looper is idled.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }
}
