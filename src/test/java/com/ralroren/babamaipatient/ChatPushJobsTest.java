package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralroren.babamaipatient.activity.EvaluateActivity;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.db.entity.IMRecord;
import com.ralroren.babamaipatient.db.entity.NotificationRecorder;
import com.ralroren.babamaipatient.db.entity.SubjectIndex;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.find.activity.DoctorIMActivity;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.me.activity.InquirySubOrderStatusActivity;
import com.ralroren.babamaipatient.me.activity.MyCouponActivity;
import com.ralroren.babamaipatient.me.activity.PlusOrderStatusActivity;
import com.ralroren.babamaipatient.webview.ActivitiesWebViewActivity;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;
import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.socket.TelnetClientHandler;
import com.ralroren.ralroren.socket.Write;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.standin.BackendStandIn;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat with the doctor, the conversation list, push notifications and unread badges. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushJobsTest {

    private static final String PWD = "pass1234";
    private ServiceController<SocketService> socket;

    @Before
    public void startAsNewProcess() {
        AppDriver.freshProcess();
    }

    @After
    public void stopSocket() {
        // 先摘掉各屏与服务的本地广播接收者：测试运行的服务断线时的广播不让主界面绑定的服务重连
        AppDriver.freshProcess();
        if (socket != null) {
            socket.destroy();
        }
    }


    @Test
    public void chatWithTheDoctor() throws Exception {
        String phone = signedIn();
        String[] c = consultation(phone, true);
        String session = c[0];
        // 早先在别的设备上发过的一条：本机没有，要从服务器的历史取
        post("/send", "{\"sessionId\":\"" + session + "\",\"msg\":\"医生您好\",\"msgType\":\"1\"}");

        final InquiryActivity chat = open(chatIntent(session));
        waitUntil(() -> shows(chat, "王建国") && msgs(chat).contains("医生您好"));
        assertEquals(1, new DbHelper<IMRecord>().queryForEq(IMRecord.class, "subjectId", session).size());

        type(chat, R.id.et_sendmessage, "头还是疼");
        click(chat, R.id.view_dialogure_btn_send);
        waitUntil(() -> SERVER.messages(session).size() == 2 && sent(chat));
        assertEquals("头还是疼", last(session, "msg"));

        click(chat, R.id.dialogure_send_img);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("intent_selected_picture", new ArrayList<String>(Arrays.asList(picture()))));
        waitUntil(() -> SERVER.messages(session).size() == 3 && sent(chat));
        assertEquals("2", last(session, "msgType"));
        String pic = last(session, "msg");
        assertTrue(pic.startsWith(BackendStandIn.HOST + "/files/"));

        click(chat, R.id.imgSwitch);
        View button = chat.findViewById(R.id.dialogure_img_voice_btn);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        chat.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2));
        Thread.sleep(1100);
        chat.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2));
        waitUntil(() -> SERVER.messages(session).size() == 4 && sent(chat));
        assertEquals("3", last(session, "msgType"));
        List<IMRecord> shown = rows(chat);
        assertEquals(3, shown.get(shown.size() - 1).getMsgType());
        assertEquals("" + shown.get(shown.size() - 1).getVoiceLength(), last(session, "msgLen"));
        assertTrue(Integer.parseInt(last(session, "msgLen")) >= 1);
        assertEquals(Arrays.asList("医生您好", "头还是疼"), msgs(chat).subList(0, 2));

        // 语音模式下的文字框：弹出的输入框里点发送，发的是这一框的字
        chat.findViewById(R.id.dialogure_edit_message).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_edt)).setText("吃了药好些");
        input.findViewById(R.id.complete).performClick();
        waitUntil(() -> SERVER.messages(session).size() == 5 && sent(chat));
        assertEquals("吃了药好些", last(session, "msg"));

        // 医生的回复经长连接到达打开着的聊天（正文里的 "9527" 不能截断帧）
        SERVER.doctorReply(session, "明天9527诊室见");
        waitUntil(() -> msgs(chat).contains("明天9527诊室见"));
        // 医生发来的图片：点开图片浏览，从这张开始
        SERVER.doctorReply(session, pic, "2");
        waitUntil(() -> rows(chat).size() == 7);
        ListView lv = chat.findViewById(R.id.dialogue_listview);
        lv.getAdapter().getView(lv.getHeaderViewsCount() + 6, null, lv).findViewById(R.id.iv_img).performClick();
        Activity viewer = next(chat);
        assertTrue(viewer instanceof AlertActivity);
        assertEquals(pic, viewer.getIntent().getStringArrayListExtra("urls").get((Integer) viewer.getIntent().getSerializableExtra("start")));

        SERVER.remindComment(c[1]);
        final InquiryActivity ended = open(chatIntent(session));
        waitUntil(() -> ended.findViewById(R.id.dialogue_end_layout).getVisibility() == View.VISIBLE);
        assertEquals("给医生评价", ((Button) ended.findViewById(R.id.dialogure_grade)).getText().toString());
        click(ended, R.id.dialogure_grade);
        Activity evaluate = next(ended);
        assertTrue(evaluate instanceof EvaluateActivity);
        assertEquals(c[1], evaluate.getIntent().getStringExtra("orderId"));

        // 评价过的会话再打开（commentStatus 1）：显示已评价，不能再评
        final InquiryActivity evaluated = open(chatIntent(session).putExtra("commentStatus", "1"));
        assertEquals("已评价", ((Button) evaluated.findViewById(R.id.dialogure_grade)).getText().toString());
        assertFalse(evaluated.findViewById(R.id.dialogure_grade).isEnabled());
    }


    @Test
    public void conversationListFollowsNewMessages() {
        String phone = signedIn();
        String older = consultation(phone, true)[0];
        String newer = consultation(phone, true)[0];

        // 已登录的用户重新启动应用：主界面绑定长连接服务，服务随之创建，网络可用（系统的粘性广播）即连上并注册
        socket.destroy();
        socket = null;
        waitUntil(() -> !SERVER.online(phone));
        AppDriver.freshProcess();
        app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Activity welcome = launch();
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3);
        click(welcome, R.id.btn);
        FragmentTabActivity tab = next(welcome);
        waitUntil(() -> SERVER.online(phone));
        click(tab, R.id.fragment_tab_found);
        click(tab, R.id.doctor_reply);
        final DoctorIMActivity list = next(tab);
        waitUntil(() -> sessions(list).equals(Arrays.asList(newer, older)));
        assertTrue(texts(row(list, 0)).contains("王建国"));

        SERVER.doctorReply(older, "记得按时吃药");
        waitUntil(() -> sessions(list).get(0).equals(older));
        View top = row(list, 0);
        assertEquals(View.VISIBLE, top.findViewById(R.id.info_point_ll).getVisibility());
        assertEquals("1", ((TextView) top.findViewById(R.id.info_point_num)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_found_num).getVisibility());

        // 第二条回复：列表开着和重新打开时，该行都显示它
        SERVER.doctorReply(older, "多喝水");
        waitUntil(() -> lastMessage(list).equals("多喝水"));
        list.finish();
        click(tab, R.id.doctor_reply);
        DoctorIMActivity reopened = next(tab);
        assertEquals("多喝水", lastMessage(reopened));

        ListView lv = reopened.findViewById(R.id.listview);
        lv.performItemClick(null, 1, 0);
        Activity chat = next(reopened);
        assertTrue(chat instanceof InquiryActivity);
        assertEquals(older, chat.getIntent().getStringExtra("sessionId"));
        assertEquals("2", chat.getIntent().getStringExtra("subjectType"));

        // 聊天中又来回复，用手机返回键离开：未读清零，发现角标消失
        SERVER.doctorReply(older, "饭后服用");
        waitUntil(() -> msgs((InquiryActivity) chat).contains("饭后服用") && tab.findViewById(R.id.tab_found_num).getVisibility() == View.VISIBLE);
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, tab.findViewById(R.id.tab_found_num).getVisibility());

        // 解绑：服务随之停下，断开连接
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.ralroren.unboundsocket"));
        waitUntil(() -> !SERVER.online(phone));
    }


    @Test
    public void pushesShowBadgesAndNotificationsAndTapsOpenTheirScreen() throws Exception {
        String phone = signedIn();
        Activity login = RalroRenApplication.getInstance().getCurrentActivity();
        String order = consultation(phone, false)[1];
        FragmentTabActivity tab = open(new Intent(app(), FragmentTabActivity.class));
        View meBadge = tab.findViewById(R.id.tab_me_num);
        assertEquals(View.GONE, meBadge.getVisibility());

        // 前台：广播、未读标记与角标，记一次，不弹系统通知
        SERVER.remindPay(order);
        waitUntil(() -> meBadge.getVisibility() == View.VISIBLE && records().size() == 1);
        assertTrue(notifications().isEmpty());

        // 后台：系统通知
        Instrumentation lifecycle = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        lifecycle.callActivityOnPause(login);
        lifecycle.callActivityOnPause(tab);
        lifecycle.callActivityOnStop(tab);
        SERVER.remindPay(order);
        waitUntil(() -> notifications().size() == 1);
        Notification shown = notifications().get(0);
        assertEquals("订单待支付", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, records().size());
        SERVER.giveCoupon(phone);
        waitUntil(() -> notifications().size() == 2);
        Notification coupon = notifications().get(shown == notifications().get(0) ? 1 : 0);

        // 点早先那条通知：仍打开订单状态页，再点优惠券那条打开优惠券；离开后订单、优惠券未读清掉，角标随之消失
        shown.contentIntent.send();
        idle();
        Activity status = next(tab);
        assertTrue(status instanceof InquirySubOrderStatusActivity);
        assertEquals(order, status.getIntent().getStringExtra("orderId"));
        assertEquals("2", status.getIntent().getStringExtra("type"));
        coupon.contentIntent.send();
        idle();
        Activity coupons = next(tab);
        assertTrue(coupons instanceof MyCouponActivity);
        lifecycle.callActivityOnPause(status);
        lifecycle.callActivityOnPause(coupons);
        lifecycle.callActivityOnResume(tab);
        assertEquals(View.GONE, meBadge.getVisibility());
    }

    // ------------------------------------------------------------------ rules

    /** The frame both ways: the app's /reg frame on connect, server frames split only at "9527", funId 8 and 7. */
    @Test
    public void socketFrames() {
        FileStorage.getInstance().saveValue("token", "tok-1");
        SocketService service = Robolectric.buildService(SocketService.class).create().get();
        EmbeddedChannel ch = channel(service);

        byte[] reg = ch.readOutbound();
        int total = reg.length - 4;
        assertEquals(1, reg[0]);
        assertEquals(total, le(reg, 1));
        assertEquals(1, le(reg, 5));
        assertArrayEquals(new byte[]{1, 1, 0, 1}, Arrays.copyOfRange(reg, 9, 13));
        assertEquals("9527", new String(reg, total, 4, StandardCharsets.US_ASCII));
        JsonObject body = new JsonParser().parse(new String(reg, 13, total - 13, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("/reg", body.get("url").getAsString());
        JsonObject d = new JsonParser().parse(body.get("d").getAsString()).getAsJsonObject();
        assertEquals("tok-1", d.get("token").getAsString());
        assertEquals(FileStorage.getInstance().getValue("customUUID"), d.get("deviceId").getAsString());

        // 两帧同在一段数据里，第二帧又被拆成两段
        byte[] a = frame(push(2401, "n-a", "{\"url\":\"http://127.0.0.1:18990/h5/a.html\"}"));
        byte[] b = frame(push(2501, "n-b", "{}"));
        byte[] both = new byte[a.length + 10];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, 10);
        ch.writeInbound(Unpooled.wrappedBuffer(both));
        idle();
        assertEquals("1", FileStorage.getInstance().getValue("pulsehallUnread"));
        assertEquals("", FileStorage.getInstance().getValue("voucherUnread"));
        ch.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(b, 10, b.length)));
        idle();
        assertEquals("1", FileStorage.getInstance().getValue("voucherUnread"));

        ch.writeInbound(Unpooled.wrappedBuffer(frame("{\"funId\":8,\"d\":\"1\"}")));
        assertTrue(ch.isOpen());
        assertFalse(shadowOf(service).isStoppedBySelf());
        ch.writeInbound(Unpooled.wrappedBuffer(frame("{\"funId\":7,\"d\":\"1\"}")));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A repeated notifyId: stored and shown once; after its tap (read) it is not even broadcast again. */
    @Test
    public void repeatedNotifyIdIsNotShownAgain() throws Exception {
        EmbeddedChannel ch = channel(null);
        String coupon = push(2501, "n-dup", "{}");
        ch.writeInbound(Unpooled.wrappedBuffer(frame(coupon)));
        idle();
        assertEquals(1, records().size());
        assertEquals(1, notifications().size());
        Notification first = notifications().get(0);

        nm().cancelAll();
        FileStorage.getInstance().saveValue("voucherUnread", "0");
        ch.writeInbound(Unpooled.wrappedBuffer(frame(coupon)));
        idle();
        assertEquals(1, records().size());
        assertTrue(notifications().isEmpty());
        assertEquals("1", FileStorage.getInstance().getValue("voucherUnread"));

        first.contentIntent.send();
        idle();
        assertTrue(records().get(0).isRead());
        FileStorage.getInstance().saveValue("voucherUnread", "0");
        ch.writeInbound(Unpooled.wrappedBuffer(frame(coupon)));
        idle();
        assertEquals("0", FileStorage.getInstance().getValue("voucherUnread"));
    }

    /** The tap's routing: each funId opens its screen with the extras it reads (cold start: tab screen below). */
    @Test
    public void notificationTapRouting() {
        String order2 = "{\"orderInfo\":{\"orderId\":\"7001\",\"orderType\":\"2\",\"orderStatus\":\"1\",\"did\":\"101\",\"isActivity\":\"0\"}}";
        String order3 = "{\"orderInfo\":{\"orderId\":\"7002\",\"orderType\":\"3\",\"orderStatus\":\"7\",\"did\":\"101\",\"isActivity\":\"0\"}}";
        String order5 = "{\"orderInfo\":{\"orderId\":\"7003\",\"orderType\":\"5\",\"orderStatus\":\"71\",\"did\":\"101\",\"isActivity\":\"0\"}}";
        String event = "{\"orderInfo\":{\"orderId\":\"7004\",\"orderType\":\"2\",\"orderStatus\":\"7\",\"did\":\"101\",\"isActivity\":\"1\","
                + "\"activityUrl\":\"http://127.0.0.1:18990/h5/act.html\",\"totalPrice\":\"9.90\"}}";
        Object[][] table = {
                {2101, order2, InquirySubOrderStatusActivity.class, "orderId", "7001", "type", "2"},
                {2102, order3, PlusOrderStatusActivity.class, "orderId", "7002", "type", "jiahao"},
                {2103, order5, InquirySubOrderStatusActivity.class, "orderId", "7003", "type", "5"},
                {2104, event, ActivitiesWebViewActivity.class, "url", "http://127.0.0.1:18990/h5/act.html", "totalMoney", "9.90"},
                {2201, "{\"subjectId\":\"8001\"}", AskAnswerDetailsActivity.class, "wendaId", "8001", null, null},
                {2301, "{\"subjectId\":\"9001\",\"subjectType\":\"5\",\"msg\":\"hi\",\"msgId\":\"1\",\"msgType\":\"1\",\"msgLen\":\"0\"}",
                        InquiryActivity.class, "sessionId", "9001", "subjectType", "5"},
                {2401, "{\"url\":\"http://127.0.0.1:18990/h5/p.html\"}", PulseHallWebViewActivity.class, "url", "http://127.0.0.1:18990/h5/p.html", null, null},
                {2501, "{}", MyCouponActivity.class, "type", "2", null, null},
                {2601, "{\"did\":\"101\"}", DoctorPersonalActivity.class, "currentDid", "101", null, null},
                {1101, "{}", FragmentTabActivity.class, null, null, null, null},
        };
        for (Object[] row : table) {
            app().sendBroadcast(new Intent("patient.notification.click").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra("socketEntity", push((Integer) row[0], "n-" + row[0], (String) row[1])));
            idle();
            List<String> started = new ArrayList<String>();
            Intent target = null;
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                started.add(i.getComponent().getClassName());
                target = i.getComponent().getClassName().equals(((Class<?>) row[2]).getName()) ? i : target;
            }
            assertTrue("" + row[0], started.contains(FragmentTabActivity.class.getName()));
            assertNotNull("" + row[0] + " " + started, target);
            assertEquals("" + row[0], 2, started.size());
            assertEquals("" + row[0], ((Class<?>) row[2]).getName(), target.getComponent().getClassName());
            for (int i = 3; i < 7 && row[i] != null; i += 2) {
                assertEquals(row[0] + " " + row[i], row[i + 1], target.getStringExtra((String) row[i]));
            }
        }
    }

    /** The badges follow the flags: found (Q&A, articles, chat) and me (orders, coupons) in the tab bar and the tabs. */
    @Test
    public void unreadBadgesFollowTheFlags() {
        FileStorage.getInstance().saveValue("token", "tok-2");
        FragmentTabActivity tab = open(new Intent(app(), FragmentTabActivity.class));
        click(tab, R.id.fragment_tab_found);
        EmbeddedChannel ch = channel(null);
        ch.writeInbound(Unpooled.wrappedBuffer(frame(push(2201, "n-q", "{\"subjectId\":\"8001\"}"))));
        idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_found_num).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.answer_unread).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.pulsehall_unread).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tab_me_num).getVisibility());

        ch.writeInbound(Unpooled.wrappedBuffer(frame(push(2501, "n-c", "{}"))));
        idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_me_num).getVisibility());
        click(tab, R.id.fragment_tab_me);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.voucher_unread).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.order_unread).getVisibility());
    }

    /** clearNotification (run at start) removes the records older than two days and keeps the rest. */
    @Test
    public void oldNotificationRecordsAreCleared() {
        FileStorage.getInstance().saveValue("current_userinfo", "{\"uid\":\"u-clear\"}");
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        DbHelper<NotificationRecorder> db = new DbHelper<NotificationRecorder>();
        db.create(new NotificationRecorder("old", "notifyBody", now - 2 * day - 60000, false));
        db.create(new NotificationRecorder("recent", "notifyBody", now - 2 * day + 60000, true));
        RalroRenApplication.getInstance().clearNotification();
        waitUntil(() -> records().size() == 1);
        assertEquals("recent", records().get(0).getNotifyId());
    }

    // ------------------------------------------------------------------ helpers

    /** A fresh account logged in through the login screen, with the socket service it starts running. */
    private String signedIn() {
        final String phone = newAccount(PWD);
        logIn(phone, PWD);
        waitUntil(() -> !FileStorage.getInstance().getValue("current_userinfo").isEmpty());
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
            assertNotNull("SocketService not started", started);
        } while (!SocketService.class.getName().equals(started.getComponent().getClassName()));
        socket = Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
        waitUntil(() -> SERVER.online(phone));
        return phone;
    }

    /** A consultation (service type 2) with doctor 101 ordered at the stand-in; paid and accepted if asked. */
    private static String[] consultation(String phone, boolean paid) {
        String patient = post("/addurl", "{\"patientName\":\"张三\",\"patientSex\":\"1\",\"patientBirthday\":\"1990-01-01\"}")
                .get("obj").getAsString();
        String medical = post("/user/wenzhen/fill", "{\"did\":\"101\",\"patientId\":\"" + patient + "\",\"symptom\":\"头疼三天\"}")
                .get("obj").getAsString();
        JsonObject o = post("/inquiryorderform", "{\"serviceId\":\"1011\",\"patientId\":\"" + patient + "\",\"medicalId\":\""
                + medical + "\",\"mobile\":\"" + phone + "\"}").getAsJsonObject("obj");
        String order = o.get("orderId").getAsString();
        if (paid) {
            assertTrue(SERVER.markPaid(order));
            assertTrue(SERVER.acceptOrder(order));
        }
        return new String[]{o.get("wenzhenId").getAsString(), order};
    }

    /** As MyOrderActivity's "去咨询" starts the chat. */
    private static Intent chatIntent(String session) {
        return new Intent(app(), InquiryActivity.class).putExtra("commentStatus", "2")
                .putExtra("sessionId", session).putExtra("subjectType", "2");
    }

    private static JsonObject post(String path, String d) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.HOST + "/api" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "d=" + URLEncoder.encode(d, "UTF-8") + "&t=" + FileStorage.getInstance().getValue("token");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            JsonObject r = new JsonParser().parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(r.toString(), 1, r.get("m").getAsInt());
            return r.getAsJsonObject("d");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String last(String session, String key) {
        List<JsonObject> m = SERVER.messages(session);
        return m.get(m.size() - 1).get(key).getAsString();
    }

    private static List<IMRecord> rows(InquiryActivity chat) {
        ListAdapter a = ((ListView) chat.findViewById(R.id.dialogue_listview)).getAdapter();
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        List<IMRecord> out = new ArrayList<IMRecord>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add((IMRecord) a.getItem(i));
        }
        return out;
    }

    private static List<String> msgs(InquiryActivity chat) {
        List<String> out = new ArrayList<String>();
        for (IMRecord r : rows(chat)) {
            out.add(r.getMsg());
        }
        return out;
    }

    /** The newest row is no longer pending and was accepted. */
    private static boolean sent(InquiryActivity chat) {
        List<IMRecord> r = rows(chat);
        return !r.get(r.size() - 1).isSendJust() && r.get(r.size() - 1).isSendSuccess();
    }

    private static List<String> sessions(DoctorIMActivity list) {
        ListAdapter a = ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.listview)).getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(((SubjectIndex) a.getItem(i)).getSubjectId());
        }
        return out;
    }

    private static View row(DoctorIMActivity list, int i) {
        ListView lv = list.findViewById(R.id.listview);
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
    }

    private static String lastMessage(DoctorIMActivity list) {
        return ((TextView) row(list, 0).findViewById(R.id.messages)).getText().toString();
    }

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A small picture in the app's files, as the picker hands it back. */
    private static String picture() throws Exception {
        File f = new File(app().getFilesDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** A channel with the pipeline SocketService builds; it registers (channelActive) at once. */
    private static EmbeddedChannel channel(SocketService service) {
        return new EmbeddedChannel(new DelimiterBasedFrameDecoder(8192, Write.END), new ByteArrayDecoder(),
                new TelnetClientHandler(service));
    }

    /** A push as the server sends it: {"funId","notifyId","d":{title, content, ticker, notifyBody}}. */
    private static String push(int funId, String notifyId, String notifyBody) {
        return "{\"funId\":" + funId + ",\"notifyId\":\"" + notifyId + "\",\"d\":{\"title\":\"标题" + funId
                + "\",\"content\":\"内容\",\"ticker\":\"提示\",\"notifyBody\":" + notifyBody + "}}";
    }

    /** Server frame: 13-byte header (version, LE total, LE session, server, sdp 1, compress 0, serialize 1), body, "9527". */
    private static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[13 + body.length + 4];
        f[0] = 1;
        for (int i = 0; i < 4; i++) {
            f[1 + i] = (byte) ((13 + body.length) >>> (8 * i));
            f[5 + i] = (byte) (1 >>> (8 * i));
        }
        f[9] = 1;
        f[10] = 1;
        f[12] = 1;
        System.arraycopy(body, 0, f, 13, body.length);
        System.arraycopy("9527".getBytes(StandardCharsets.US_ASCII), 0, f, 13 + body.length, 4);
        return f;
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static List<NotificationRecorder> records() {
        return new DbHelper<NotificationRecorder>().queryForAll(NotificationRecorder.class);
    }

    private static NotificationManager nm() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(nm()).getAllNotifications();
    }
}
