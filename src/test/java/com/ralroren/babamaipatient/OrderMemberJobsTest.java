/*
 * Checks the patient app's order list and order-status screens, order evaluation, family member
 * add, edit and delete, and case history, all on a freshly signed-in account. Orders are placed
 * through api the way the app's own screens post them, and SERVER moves them through paid,
 * accepted and comment states or reads them back, so each screen is checked against a known
 * backend state. user() stores the phone in a static field that phoneTail reads, and pickPicture
 * feeds the Gallery provider's static path before registering it. The Callable factories at the
 * end give waitUntil conditions, and row counts header rows in its position.
 */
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
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.activity.EvaluateActivity;
import com.ralroren.babamaipatient.activity.EvaluateSuccessActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.doctor.activity.OrderInfoActivity;
import com.ralroren.babamaipatient.me.activity.AddFaimilyMemberActivity;
import com.ralroren.babamaipatient.me.activity.AddMemberActivity;
import com.ralroren.babamaipatient.me.activity.DrugOrderActivity;
import com.ralroren.babamaipatient.me.activity.FamilymemberActivity;
import com.ralroren.babamaipatient.me.activity.InquiryOrderActivity;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusActivity;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusFinishedActivity;
import com.ralroren.babamaipatient.me.activity.MembersActivity;
import com.ralroren.babamaipatient.me.activity.MyCaseHostoryActivity;
import com.ralroren.babamaipatient.me.activity.MyOrderActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderFinishedActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderStatusActivity;
import com.ralroren.babamaipatient.me.activity.SubOrderActivity;
import com.ralroren.babamaipatient.me.activity.UpdateMemberActivity;
import com.ralroren.babamaipatient.me.activity.ViewCaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.WheelView;
import com.ralroren.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Orders and their status, evaluate, family members, case history. */
@RunWith(RobolectricTestRunner.class)
public class OrderMemberJobsTest {

    /**
     * Shared password for each account created by user().
     */
    private static final String PWD = "abc12345";

    @Before
    public void startAsNewProcess() {
        // Resets the app process so state from one test is not seen by the next.
        AppDriver.freshProcess();
    }

    @Test
    public void ordersListShowStatusAndCancel() {
        String phone = user();
        String self = self();
        // Unpaid pre-consult order for the account's own patient entry.
        String inquiry = inquiryOrder(self, phone);
        String plus = plusOrder(self, phone);
        // Only the appointment order is paid, so it waits for the doctor.
        assertTrue(SERVER.markPaid(plus));
        // Marks orders as unread so the list's reset to 0 can be observed.
        FileStorage.getInstance().saveValue("orderUnread", "1");

        final Activity tabs = meTab();
        click(tabs, R.id.me_item_order);
        final Activity list = next(tabs);
        assertTrue(list instanceof MyOrderActivity);
        final ListView lv = (ListView) list.findViewById(R.id.listview);
        // Waits for two real order rows, not the empty-list row.
        waitUntil(rowsShown(lv, 2));
        assertEquals("0", FileStorage.getInstance().getValue("orderUnread"));
        // Newest first: the appointment, created last, is row 1.
        assertTrue(texts(row(lv, 1)).containsAll(List.of("首诊预约", "等待医生确认")));
        assertTrue(texts(row(lv, 2)).containsAll(List.of("诊前咨询", "待支付", "去支付")));

        // 首诊预约：医生与状态，取消后列表跟着变
        final Activity status = tapRow(list, lv, 1);
        assertTrue(status instanceof PlusOrderStatusActivity);
        waitUntil(showing(status, "等待确认"));
        assertTrue(shows(status, "王建国"));
        click(status, R.id.cancel_orderor_comment);
        waitUntil(finished(status));
        // Cancelling sets orderStatus 72 on the backend.
        assertEquals("72", SERVER.order(plus).get("orderStatus").getAsString());
        // Lets the list refresh before its row is read again.
        idle();
        assertTrue(texts(row(lv, 1)).contains("预约已取消"));

        // 诊前咨询（未支付）
        Activity sub = tapRow(list, lv, 2);
        assertTrue(sub instanceof InquirySubOrderStatusActivity);
        waitUntil(showing(sub, "订单未支付"));
        assertTrue(shows(sub, "王建国") && shows(sub, "诊前咨询"));
        click(sub, R.id.cancel_orderor_comment);
        waitUntil(finished(sub));
        assertEquals("72", SERVER.order(inquiry).get("orderStatus").getAsString());
        idle();
        assertTrue(texts(row(lv, 2)).contains("问诊已取消"));

        // 支付之后的两个结果页（BillsActivity 给的 extras）
        String paid = inquiryOrder(self, phone);
        assertTrue(SERVER.markPaid(paid));
        // Opened with the extras BillsActivity passes after payment.
        Activity done = open(new Intent(app(), InquirySubOrderStatusFinishedActivity.class).putExtra("orderId", paid)
                .putExtra("did", "101").putExtra("type", "2").putExtra("status", "3").putExtra("showBack", false));
        waitUntil(showing(done, "订单等待确认"));
        assertTrue(shows(done, "王建国"));
        String plus2 = plusOrder(self, phone);
        assertTrue(SERVER.markPaid(plus2));
        Activity plusDone = open(new Intent(app(), PlusOrderFinishedActivity.class).putExtra("orderId", plus2)
                .putExtra("did", "101").putExtra("type", "3").putExtra("status", "3").putExtra("showBack", false));
        waitUntil(showing(plusDone, "等待确认"));
        assertTrue(shows(plusDone, "王建国"));
    }

    @Test
    public void orderRowButtonFollowsStatusAndListPages() {
        String phone = user();
        String self = self();
        inquiryOrder(self, phone);
        String talking = inquiryOrder(self, phone);
        String finished = inquiryOrder(self, phone);
        for (String id : new String[] {talking, finished}) {
            // Both orders are paid and accepted; finished is then asked for a comment.
            assertTrue(SERVER.markPaid(id) && SERVER.acceptOrder(id));
        }
        assertTrue(SERVER.remindComment(finished));
        String waiting = inquiryOrder(self, phone);
        assertTrue(SERVER.markPaid(waiting));
        // Seven more unpaid orders make eleven, one more than a page.
        for (int i = 0; i < 7; i++) {
            inquiryOrder(self, phone);
        }

        Activity list = open(new Intent(app(), MyOrderActivity.class));
        ListView lv = (ListView) list.findViewById(R.id.listview);
        waitUntil(rowsShown(lv, 10));
        // 最新在前：第 8 行 waiting，9 finished，10 talking；第 11 条在第二页
        assertEquals(View.INVISIBLE, row(lv, 8).findViewById(R.id.btn).getVisibility());
        assertButtonOpens(list, row(lv, 9), "去评价", EvaluateActivity.class);
        assertButtonOpens(list, row(lv, 10), "去咨询", InquiryActivity.class);
        // The last adapter position is the footer, which loads page two.
        row(lv, lv.getAdapter().getCount() - 1).performClick();
        waitUntil(rowsShown(lv, 11));
        // The oldest, unpaid order lands on page two with a pay button.
        assertButtonOpens(list, row(lv, 11), "去支付", BillsActivity.class);
    }

    @Test
    public void evaluateFinishedOrder() {
        String phone = user();
        String order = inquiryOrder(self(), phone);
        // Paid, accepted and asked for a comment, so the row offers 去评价.
        assertTrue(SERVER.markPaid(order) && SERVER.acceptOrder(order) && SERVER.remindComment(order));

        Activity list = open(new Intent(app(), MyOrderActivity.class));
        ListView lv = (ListView) list.findViewById(R.id.listview);
        waitUntil(rowsShown(lv, 1));
        // The row's button opens the evaluation screen for that order.
        row(lv, 1).findViewById(R.id.btn).performClick();
        final Activity evaluate = next(list);
        assertTrue(evaluate instanceof EvaluateActivity);
        waitUntil(showing(evaluate, "王建国"));
        // The second level button is saved as assess 4.
        click(evaluate, R.id.evaluate_level2);
        type(evaluate, R.id.evaluate_content_et, "很耐心");
        click(evaluate, R.id.evaluate_commit_btn);
        waitUntil(finished(evaluate));
        JsonObject o = SERVER.order(order);
        assertEquals("1", o.get("commentStatus").getAsString());
        assertEquals("4", o.get("assess").getAsString());
        assertEquals("很耐心", o.get("remark").getAsString());
        // The local commentStatus is set to 1 as well as the backend's.
        assertEquals("1", FileStorage.getInstance().getValue("commentStatus"));
        idle();
        // After the list refreshes the row no longer offers evaluation.
        assertFalse(texts(row(lv, 1)).contains("去评价"));

        Activity success = open(new Intent(app(), EvaluateSuccessActivity.class));
        click(success, R.id.evaluatesuccess_get_btn);
        // The get button marks the reward as 已领取 at once, with no wait.
        assertTrue(shows(success, "已领取"));
        click(success, R.id.evaluatesuccess_back_home);
        assertTrue(next(success) instanceof FragmentTabActivity);
    }

    @Test
    public void familyMembersAddEditDelete() throws Exception {
        user();
        Activity tabs = meTab();
        click(tabs, R.id.me_item_member);
        final Activity members = next(tabs);
        assertTrue(members instanceof MembersActivity);
        final ListView lv = (ListView) members.findViewById(R.id.familymember_listview);
        // The account's own entry shows the phone masked except its tail.
        waitUntil(showing(members, "139****" + phoneTail()));

        click(members, R.id.familymember_add_layout);
        final Activity add = next(members);
        assertTrue(add instanceof AddMemberActivity);
        type(add, R.id.add_familymember_nickname_et, "王小丫");
        // The woman button is stored as patientSex 0.
        click(add, R.id.add_familymember_sex_woman);
        type(add, R.id.add_familymember_cardnum_et, "110101201001011234");
        type(add, R.id.add_familymember_mobile, "13800138000");
        pickBirthday(add, 2010);
        // The avatar is uploaded, so the stored head picture URL starts with the backend host.
        pickPicture(add);
        click(add, R.id.add_familymember_bt_commit);
        waitUntil(finished(add));
        JsonObject added = member("王小丫");
        assertEquals("0", added.get("patientSex").getAsString());
        assertEquals("110101201001011234", added.get("idCard").getAsString());
        assertTrue(added.get("patientHeadPic").getAsString().startsWith(BackendStandIn.HOST));
        idle();
        // The new member is expected as row 0.
        assertEquals("王小丫", ((TextView) row(lv, 0).findViewById(R.id.familymember_info_name)).getText().toString());

        // 修改：从下单页的“修改”进入
        Activity info = open(new Intent(app(), OrderInfoActivity.class).putExtra("did", "101").putExtra("type", "2"));
        // Tapping the patient name opens a dialog listing the family.
        click(info, R.id.patient_name);
        ListView family = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        waitUntil(rowsShown(family, 2));
        // Position 1 of the dialog's list is expected to be the new member.
        View modify = family.getAdapter().getView(1, null, family).findViewById(R.id.modify);
        modify.performClick();
        Activity update = next(info);
        assertTrue(update instanceof UpdateMemberActivity);
        type(update, R.id.add_familymember_nickname_et, "王小雅");
        click(update, R.id.add_familymember_bt_commit);
        waitUntil(finished(update));
        JsonObject edited = member("王小雅");
        assertEquals("110101201001011234", edited.get("idCard").getAsString());
        // Editing only the name keeps the birthday value the backend stored.
        assertEquals(added.get("patientBirthday").getAsLong(), edited.get("patientBirthday").getAsLong());
        idle();
        assertTrue(((TextView) family.getAdapter().getView(1, null, family).findViewById(R.id.info)).getText().toString().startsWith("王小雅"));

        // 长按删除，确认后才删
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button deletes.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 0;
            }
        });
        // member() returns null once the name is absent from the backend list.
        assertNull(member("王小雅"));
    }

    @Test
    public void newMemberNeedsNameBirthdayAndMobileAndDeleteNeedsConfirmation() {
        user();
        Activity add = open(new Intent(app(), AddMemberActivity.class));
        // Checks run in order: name, then birthday, then mobile.
        click(add, R.id.add_familymember_bt_commit);
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_familymember_nickname_et, "李四");
        click(add, R.id.add_familymember_bt_commit);
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
        // 打开日期框又不点完成就关掉：仍然没有生日
        click(add, R.id.add_familymember_date_layout);
        // Dismissing the wheel without confirming leaves the birthday unset.
        ShadowDialog.getLatestDialog().dismiss();
        type(add, R.id.add_familymember_mobile, "13800138001");
        // Clears the earlier identical toast, so the assert below sees a new one.
        ShadowToast.reset();
        click(add, R.id.add_familymember_bt_commit);
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
        pickBirthday(add, 1990);
        // A five-digit mobile fails the mobile check.
        type(add, R.id.add_familymember_mobile, "12345");
        click(add, R.id.add_familymember_bt_commit);
        assertEquals("请正确的填写手机号", ShadowToast.getTextOfLatestToast());
        // A failed check keeps the screen open.
        assertFalse(add.isFinishing());
        assertNull(member("李四"));

        // Adds the member directly through the backend so deletion can be tested.
        api("/addurl", "patientName", "李四", "patientMobile", "13800138001", "patientBirthday", "1990-01-01");
        final Activity members = open(new Intent(app(), MembersActivity.class));
        final ListView lv = (ListView) members.findViewById(R.id.familymember_listview);
        waitUntil(rowsShown(lv, 1));
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertNotNull(member("李四"));
    }

    @Test
    public void olderFamilyScreensListAddAndDelete() {
        user();
        // A member added through the backend, so the older list has one row.
        api("/addurl", "patientName", "老张", "patientBirthday", "1950-05-05");
        final Activity family = open(new Intent(app(), FamilymemberActivity.class));
        final ListView lv = (ListView) family.findViewById(R.id.familymember_listview);
        waitUntil(rowsShown(lv, 1));
        assertEquals("老张", ((TextView) row(lv, 0).findViewById(R.id.familymember_info_name)).getText().toString());

        click(family, R.id.familymember_add_layout);
        Activity add = next(family);
        assertTrue(add instanceof AddFaimilyMemberActivity);
        type(add, R.id.add_familymember_nickname_et, "小张");
        click(add, R.id.add_familymember_sex_man);
        pickBirthday(add, 2015);
        click(add, R.id.add_familymember_bt_commit);
        // Committing starts a new family screen rather than returning to the old one.
        Activity again = next(add);
        assertTrue(again instanceof FamilymemberActivity);
        assertNotNull(member("小张"));
        final ListView lv2 = (ListView) again.findViewById(R.id.familymember_listview);
        waitUntil(rowsShown(lv2, 2));

        // 两行接连点删除，回复先后到达：各删各的
        row(lv2, 0).findViewById(R.id.familymember_info_del).performClick();
        row(lv2, 1).findViewById(R.id.familymember_info_del).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return lv2.getAdapter().getCount() == 0;
            }
        });
        // The backend list keeps only the account's own entry.
        assertEquals(0, members().size() - 1);
    }

    @Test
    public void caseHistoryFromOrders() {
        String phone = user();
        String self = self();
        // Eleven orders with symptoms 症状1 to 症状11, one more than a page.
        for (int i = 1; i <= 11; i++) {
            inquiryOrder(self, phone, "症状" + i);
        }
        Activity tabs = meTab();
        click(tabs, R.id.me_item_diease);
        final Activity cases = next(tabs);
        assertTrue(cases instanceof MyCaseHostoryActivity);
        final ListView lv = (ListView) cases.findViewById(R.id.patient_personal_listview);
        waitUntil(rowsShown(lv, 10));
        // Newest first, so row 1 holds 症状11 and names the doctor of did 101.
        assertTrue(texts(row(lv, 1)).containsAll(List.of("症状11", "接诊医生：王建国")));

        // 第一页满十条就可以加载下一页
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The last adapter position shows 查看更多 once a full page has loaded.
                return texts(row(lv, lv.getAdapter().getCount() - 1)).contains("查看更多");
            }
        });
        row(lv, lv.getAdapter().getCount() - 1).performClick();
        waitUntil(rowsShown(lv, 11));
        // Page two adds 症状1 as row 11.
        assertTrue(texts(row(lv, 11)).contains("症状1"));

        // Row 2 is the second newest case, 症状10.
        Activity view = tapRow(cases, lv, 2);
        assertTrue(view instanceof ViewCaseActivity);
        assertTrue(shows(view, "症状10"));

        // 家庭成员的病历
        api("/addurl", "patientName", "赵六", "patientMobile", "13800138002", "patientBirthday", "1980-02-02");
        // The order is placed for the new member's patientId, so only their case history has it.
        inquiryOrder(member("赵六").get("patientId").getAsString(), phone, "咳嗽");
        Activity members = open(new Intent(app(), MembersActivity.class));
        ListView ml = (ListView) members.findViewById(R.id.familymember_listview);
        waitUntil(rowsShown(ml, 1));
        // Opening a member row shows that member's case history.
        ml.performItemClick(row(ml, 0), 0, 0);
        Activity own = next(members);
        assertTrue(own instanceof MyCaseHostoryActivity);
        waitUntil(showing(own, "咳嗽"));
        assertTrue(shows(own, "赵六"));
    }

    @Test
    public void olderOrderScreensOpen() {
        user();
        for (Class<?> c : new Class<?>[] {PlusOrderActivity.class, SubOrderActivity.class, InquiryOrderActivity.class,
                DrugOrderActivity.class}) {
            Activity a = open(new Intent(app(), c));
            // Each older screen must stay open after creation.
            assertFalse(c.getSimpleName(), a.isFinishing());
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String phone;

    private static String user() {
        // Stores the phone in the static field for phoneTail.
        phone = newAccount(PWD);
        logIn(phone, PWD);
        return phone;
    }

    private static String phoneTail() {
        // With an 11-digit phone, substring(7) leaves the last four digits, e.g. 13900001234 gives
        // 1234.
        return phone.substring(7);
    }

    /** The tab screen from a fresh start, on the me tab. */
    private static Activity meTab() {
        Activity welcome = launch();
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3);
        click(welcome, R.id.btn);
        Activity tabs = next(welcome);
        click(tabs, R.id.fragment_tab_me);
        return tabs;
    }

    /** Calls the stand-in as the app does: d = the JSON of the parameters, t = the stored token; gives d of the reply. */
    private static JsonObject api(String path, String... kv) {
        JsonObject d = new JsonObject();
        String token = FileStorage.getInstance().getValue("token");
        // This variant also puts the token inside d as well as in t.
        d.addProperty("token", token);
        // Keys and values alternate, so kv must have even length or kv[i + 1] throws.
        for (int i = 0; i < kv.length; i += 2) {
            d.addProperty(kv[i], kv[i + 1]);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.HOST + "/api" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Form body: d is the URL-encoded JSON of the parameters and t the token.
            c.getOutputStream().write(("d=" + URLEncoder.encode(d.toString(), "UTF-8") + "&t=" + token).getBytes(StandardCharsets.UTF_8));
            JsonObject r = new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Fails with the whole reply as message unless m is 1.
            assertEquals(r.toString(), 1, r.get("m").getAsInt());
            return r.getAsJsonObject("d");
        } catch (java.io.IOException e) {
            // Turns network failures into test failures without a throws clause.
            throw new AssertionError(e);
        }
    }

    private static List<JsonObject> members() {
        List<JsonObject> r = new ArrayList<JsonObject>();
        // The backend's patient list for the signed-in account, self entry included.
        for (JsonElement e : api("/user/center/patientlist").getAsJsonArray("list")) {
            r.add(e.getAsJsonObject());
        }
        return r;
    }

    private static JsonObject member(String name) {
        for (JsonObject m : members()) {
            // First member with that exact name, or null if none.
            if (m.get("patientName").getAsString().equals(name)) {
                return m;
            }
        }
        return null;
    }

    private static String self() {
        for (JsonObject m : members()) {
            // Relationship 0 marks the account's own patient entry.
            if (m.get("relationship").getAsString().equals("0")) {
                return m.get("patientId").getAsString();
            }
        }
        // Every account is expected to have a self entry.
        throw new AssertionError("no self member");
    }

    private static String inquiryOrder(String patientId, String mobile) {
        // Default symptom for orders whose text is not checked.
        return inquiryOrder(patientId, mobile, "头痛三天");
    }

    /** 诊前咨询：病情描述（INQUIRYURL）后下单（INQUIRYORDERFORM），如 OrderInfoActivity、OrderCommitActivity。 */
    private static String inquiryOrder(String patientId, String mobile, String symptom) {
        String medicalId = api("/user/wenzhen/fill", "did", "101", "patientId", patientId, "symptom", symptom, "mobile", mobile,
                "pics", "").get("obj").getAsString();
        return api("/inquiryorderform", "medicalId", medicalId, "patientId", patientId, "mobile", mobile, "serviceId", "1011",
                "rewardPrice", "0.0").getAsJsonObject("obj").get("orderId").getAsString();
    }

    /** 首诊预约：选一个有余量的时段（FUTURE_7_CYCLELIST），病情（PLUSNURL），下单（PLUSORDERFORM）。 */
    private static String plusOrder(String patientId, String mobile) {
        JsonObject best = null;
        for (JsonElement e : api("/future_7_cyclelist", "did", "101").getAsJsonArray("list")) {
            JsonObject s = e.getAsJsonObject();
            // Keeps the slot with the most places left; on a tie the earlier slot stays.
            if (best == null || s.get("onhand").getAsInt() > best.get("onhand").getAsInt()) {
                best = s;
            }
        }
        // Fails before ordering if no slot has a place left.
        assertTrue(best.get("onhand").getAsInt() > 0);
        String medicalId = api("/plusnurl", "did", "101", "patientId", patientId, "symptom", "复查", "mobile", mobile, "pics", "")
                .get("obj").getAsString();
        return api("/plusorderform", "medicalId", medicalId, "patientId", patientId, "mobile", mobile, "serviceId", "1012",
                "rewardPrice", "0.0", "serviceCycleId", best.get("cycleId").getAsString())
                .getAsJsonObject("obj").get("orderId").getAsString();
    }

    /** A list row as the list view shows it (position counts the list's header rows). */
    private static View row(ListView lv, int position) {
        // With one header, position 1 is the first data row.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static Activity tapRow(Activity from, ListView lv, int position) {
        // Passes the row and its item id as a real item click would.
        lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
        return next(from);
    }

    private static void assertButtonOpens(Activity list, View row, String label, Class<?> target) {
        TextView btn = (TextView) row.findViewById(R.id.btn);
        assertEquals(View.VISIBLE, btn.getVisibility());
        assertEquals(label, btn.getText().toString());
        btn.performClick();
        // Reads the list activity's own started queue, not the application's.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
    }

    /** Opens the birthday wheel, turns the year to the given one and confirms. */
    private static void pickBirthday(Activity a, int year) {
        click(a, R.id.add_familymember_date_layout);
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView years = (WheelView) d.findViewById(R.id.id_year);
        // The current year anchors the wheel offset.
        int now = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Moves the wheel back one item per year; target 15 years before the current one moves it
        // back 15 items, assuming the wheel sits on the current year.
        years.setCurrentItem(years.getCurrentItem() - (now - year));
        d.findViewById(R.id.id_select_complete).performClick();
        idle();
        // The shown date must begin with the chosen year.
        assertTrue(((TextView) a.findViewById(R.id.add_familymember_date_txt)).getText().toString().startsWith(year + "-"));
    }

    /** Gallery with one picture, for SelectPictureActivity's MediaStore query. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pickPicture before the provider is registered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the query's arguments and always returns one row, the file path under the
            // DATA column.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Taps the avatar, picks the gallery's one picture in SelectPictureActivity and brings it back. */
    private static void pickPicture(Activity a) throws Exception {
        File f = new File(app().getCacheDir(), "face.png");
        // A 40 by 40 black PNG so the picker has a real image file.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        Gallery.path = f.getAbsolutePath();
        // Registers Gallery under the MediaStore authority so the picker's query reaches it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        click(a, R.id.add_familymember_head_layout);
        Activity picker = next(a);
        assertTrue(picker instanceof SelectPictureActivity);
        GridView grid = (GridView) picker.findViewById(com.ralroren.ralroren.R.id.gridview);
        // Selects the only picture.
        grid.performItemClick(null, 0, 0);
        picker.findViewById(com.ralroren.ralroren.R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not pass the picker's result to the caller by itself, so its result
        // code and intent are handed to onActivityResult here.
        shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static Callable<Boolean> rowsShown(final ListView lv, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = lv.getAdapter();
                // Needs at least n rows between header and footer, and row n must not be the
                // empty-list row; e.g. one header and n = 2 checks adapter position 2.
                return a != null && a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() >= n
                        && !texts(row(lv, lv.getHeaderViewsCount() + n - 1)).contains("您还没有订单");
            }
        };
    }

    private static Callable<Boolean> showing(final Activity a, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return shows(a, text);
            }
        };
    }

    private static Callable<Boolean> finished(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // True once the activity has called finish.
                return a.isFinishing();
            }
        };
    }
}
