/*
 * Stand-in for the service's backend (服务端替身): the HTTP API under /api, the uploads, the H5 pages
 * under /h5 and the push socket (PushSocket, port 8992), on 127.0.0.1 only. State lives in memory and
 * comes from the requests; staff-made data (doctors, schedules, hospitals, articles ...) is read from
 * stubs/server/data.json relative to the working directory. Doctor-side acts are public methods and
 * console commands. No order is ever paid except by the balance or by a test's own markPaid call.
 */
package com.ralroren.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendStandIn {

    public static final int HTTP_PORT = 18990, SOCKET_PORT = 8992;
    public static final String HOST = "http://127.0.0.1:" + HTTP_PORT;
    static final String[] DOC_KEYS = {"did", "name", "hospitalName", "departmentName", "departmentId", "headPicUrl",
            "specialty", "doctorDesc", "doctorTitleName", "teacherTitleName", "levelRankName", "totalAssess", "score"};
    static final String[] WEEK = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private static BackendStandIn running;

    /** 业务错误：m 为返回码 */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int m;
        Fail(int m) { super(null, null, false, false); this.m = m; }
    }

    interface Api { JsonElement run(Q q) throws Exception; }

    /** 一次请求：d（JSON 字符串值）与普通表单字段 */
    static final class Q {
        final Map<String, String> f; final JsonObject d; final String ip;
        Q(Map<String, String> f, String ip) {
            this.f = f; this.ip = ip;
            JsonObject j = new JsonObject();
            try { if (f.get("d") != null) j = new JsonParser().parse(f.get("d")).getAsJsonObject(); } catch (RuntimeException ignored) { }
            d = j;
        }
        String s(String k) {
            JsonElement e = d.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return f.get(k);
        }
        String v(String k) { String x = s(k); return x == null ? "" : x.trim(); }
        String token() { String t = f.get("t"); return t == null || t.isEmpty() ? v("token") : t; }
    }

    final JsonObject data;
    final File uploadDir;
    final SecureRandom rnd = new SecureRandom();
    HttpServer http;
    PushSocket socket;
    private final Map<String, Api> api = new HashMap<>();
    private long seq = 10000;

    // 状态
    final Map<String, JsonObject> users = new LinkedHashMap<>();      // uid -> 用户（_phone/_pwd）
    final Map<String, String> tokens = new HashMap<>();               // token -> uid
    final Map<String, String> codes = new HashMap<>();                // phone -> 验证码
    final Map<String, String> openIds = new HashMap<>();              // 第三方 openId -> uid
    final List<String[]> smsOutbox = Collections.synchronizedList(new ArrayList<>());
    final Map<String, JsonObject> members = new LinkedHashMap<>();    // patientId -> 就诊人
    final Map<String, JsonObject> cases = new LinkedHashMap<>();      // medicalId -> 病历
    final Map<String, JsonObject> follows = new LinkedHashMap<>();    // followId -> 关注
    final Map<String, JsonObject> orders = new LinkedHashMap<>();     // orderId -> 订单
    final Map<String, JsonObject> sessions = new LinkedHashMap<>();   // wenzhenId/fuzhenId -> 会话
    final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    final Map<String, JsonObject> questions = new LinkedHashMap<>();  // wendaId -> 问题
    final Map<String, JsonObject> answers = new LinkedHashMap<>();    // answerId -> 回答
    final Map<String, Set<String>> articleZans = new HashMap<>();
    final Map<String, Set<String>> fuzhenCodes = new HashMap<>();     // uid -> "did:code"
    final Map<String, Integer> counters = new HashMap<>();            // 分享、标签点击计数
    final Map<String, String> devices = new HashMap<>();              // deviceId -> uid（"" 未登录）
    final List<JsonObject> feedbacks = new ArrayList<>();
    String newVersion;                                                // 发布的新版本（null 无）：客户端不报版本，视为 data.json 的 version
    String updateLog, apkName;                                        // 其更新说明与 /files/ 下的安装包
    boolean forceUpdate;

    private BackendStandIn() throws IOException {
        File f = new File("stubs/server/data.json");
        data = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        uploadDir = Files.createTempDirectory("standin-files").toFile();
        routes();
    }

    /** 启动（同一 JVM 内重复调用返回同一实例） */
    public static synchronized BackendStandIn start() {
        if (running != null) return running;
        try {
            BackendStandIn b = new BackendStandIn();
            b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
            b.http.createContext("/", b::serve);
            b.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-http"); t.setDaemon(true); return t; }));
            b.http.start();
            b.socket = new PushSocket(b);
            b.socket.start(SOCKET_PORT);
            running = b;
            return b;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        synchronized (BackendStandIn.class) {
            if (http != null) http.stop(0);
            if (socket != null) socket.stop();
            if (running == this) running = null;
        }
    }

    // ---------------------------------------------------------------- 测试与控制台可调用的方法

    public List<String[]> smsOutbox() { synchronized (smsOutbox) { return new ArrayList<>(smsOutbox); } }

    /** 该手机号最近收到的验证码（短信发件箱中），没有则 null */
    public String latestCode(String phone) {
        synchronized (smsOutbox) {
            for (int i = smsOutbox.size() - 1; i >= 0; i--) if (smsOutbox.get(i)[0].equals(phone)) return smsOutbox.get(i)[2];
        }
        return null;
    }

    public synchronized String uidOf(String phone) {
        for (JsonObject u : users.values()) if (s(u, "_phone").equals(phone)) return s(u, "uid");
        return null;
    }

    /** 该用户的长连接是否已 /reg 登记 */
    public boolean online(String phone) { String uid = uidOf(phone); return uid != null && socket.online(uid); }

    public synchronized String balance(String phone) { String uid = uidOf(phone); return uid == null ? null : s(users.get(uid), "remainingSum"); }

    /** 该用户关注的医生 did */
    public synchronized List<String> followedDids(String phone) {
        List<String> r = new ArrayList<>();
        for (JsonObject f : follows.values()) if (s(f, "uid").equals(uidOf(phone))) r.add(s(f, "did"));
        return r;
    }

    public synchronized JsonObject order(String orderId) { JsonObject o = orders.get(orderId); return o == null ? null : pub(o); }

    public synchronized List<JsonObject> ordersOf(String phone) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : orders.values()) if (s(o, "_uid").equals(uidOf(phone))) r.add(pub(o));
        return r;
    }

    /** 测试自己的支付确认：订单变为已支付（充值单则增加余额） */
    public synchronized boolean markPaid(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null || !"1".equals(s(o, "orderStatus"))) return false;
        paid(o, "test");
        return true;
    }

    /** 医生接单：已支付待确认的订单，咨询类进入咨询中，加号类确认（首诊确认时短信下发复诊验证码） */
    public synchronized boolean acceptOrder(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null || !"3".equals(s(o, "orderStatus"))) return false;
        String t = s(o, "orderType");
        if (t.equals("2") || t.equals("5")) {
            o.addProperty("orderStatus", "2");
            sessions.get(s(o, "goodsRelId")).addProperty("imStatus", "1");
        } else {
            o.addProperty("orderStatus", "7");
            if (t.equals("3")) {
                String code = code();
                fuzhenCodes.computeIfAbsent(s(o, "_uid"), k -> new HashSet<>()).add(s(o, "did") + ":" + code);
                sms(s(o, "consigneePhone").isEmpty() ? s(users.get(s(o, "_uid")), "_phone") : s(o, "consigneePhone"), code,
                        docName(s(o, "did")) + "医生的复诊验证码：" + code);
            }
        }
        orderPush(o, 2102, "医生已接单", docName(s(o, "did")) + "医生已确认您的" + goodsLabel(t) + "订单");
        return true;
    }

    /** 医生拒单：已支付的钱退回余额 */
    public synchronized boolean refuseOrder(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null || !"3".equals(s(o, "orderStatus"))) return false;
        refund(o);
        o.addProperty("orderStatus", "71");
        if (sessions.containsKey(s(o, "goodsRelId"))) sessions.get(s(o, "goodsRelId")).addProperty("imStatus", "0");
        orderPush(o, 2103, "医生未接单", docName(s(o, "did")) + "医生未能接受您的" + goodsLabel(s(o, "orderType")) + "订单，费用已退回余额");
        return true;
    }

    public synchronized boolean remindPay(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null || !"1".equals(s(o, "orderStatus"))) return false;
        orderPush(o, 2101, "订单待支付", "您的" + goodsLabel(s(o, "orderType")) + "订单尚未支付，请尽快支付");
        return true;
    }

    /** 服务结束，提醒评价：咨询中的会话关闭，订单进入待评价 */
    public synchronized boolean remindComment(String orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null || !(s(o, "orderStatus").equals("2") || s(o, "orderStatus").equals("7")) || s(o, "commentStatus").equals("1")) return false;
        o.addProperty("orderStatus", "7");
        o.addProperty("commentStatus", "0");
        if (sessions.containsKey(s(o, "goodsRelId"))) sessions.get(s(o, "goodsRelId")).addProperty("imStatus", "0");
        orderPush(o, 2104, "请评价医生", "请对" + docName(s(o, "did")) + "医生的服务进行评价");
        return true;
    }

    /** 医生在会话中回复文字，推送给患者；返回 msgId */
    public synchronized String doctorReply(String sessionId, String text) { return doctorReply(sessionId, text, "1"); }

    /** 医生在会话中回复，msgType 1 文字、2 图片（text 为图片地址）；推送给患者，返回 msgId */
    public synchronized String doctorReply(String sessionId, String text, String msgType) {
        JsonObject ss = sessions.get(sessionId);
        if (ss == null) return null;
        JsonObject m = addMsg(ss, s(ss, "did"), text, msgType, "0");
        push(s(ss, "_uid"), 2301, docName(s(ss, "did")) + "医生", text, o("subjectId", sessionId, "subjectType", s(ss, "subjectType"),
                "msg", text, "msgId", s(m, "msgId"), "msgType", msgType, "msgLen", "0"));
        return s(m, "msgId");
    }

    /** 会话中已存的消息（msgId, fromUserId, msg, msgType, msgLen, createTime），按时间先后 */
    public synchronized List<JsonObject> messages(String sessionId) {
        List<JsonObject> r = new ArrayList<>();
        if (sessions.containsKey(sessionId)) for (JsonObject m : msgs(sessions.get(sessionId))) r.add(copy(m));
        return r;
    }

    /** 医生回答问题（默认第一位医生），推送给提问人；返回 answerId */
    public synchronized String answerQuestion(String wendaId, String text) {
        return answerQuestion(wendaId, s(data.getAsJsonArray("doctors").get(0).getAsJsonObject(), "did"), text);
    }

    public synchronized String answerQuestion(String wendaId, String did, String text) {
        JsonObject q = questions.get(wendaId), d = doctor(did);
        if (q == null || d == null) return null;
        return reply(q, did, "1", s(d, "name"), s(d, "headPicUrl"), "", text, "1");
    }

    /** 发放优惠券（did 为 null 表示通用），推送给用户；返回 couponId */
    public synchronized String giveCoupon(String userPhone, String couponName, String amount, int validDays, String did) {
        String uid = uidOf(userPhone);
        if (uid == null) return null;
        long now = System.currentTimeMillis();
        String id = id();
        coupons.put(id, o("couponId", id, "couponName", couponName, "remark", did == null ? "全部医生可用" : "仅限" + docName(did) + "医生",
                "discountAmount", money(new BigDecimal(amount)), "doctorName", did == null ? "" : docName(did),
                "startTime", now, "endTime", now + validDays * 86400000L, "status", "3", "_uid", uid, "_did", did == null ? "" : did));
        push(uid, 2501, "获得优惠券", "您获得一张" + couponName, new JsonObject());
        return id;
    }

    /**
     * 发布新版本（更新说明 log，安装包放到 /files/ 下）：/version 答 -9997；force 时每个接口都答 -9999（强制更新）；
     * 更新服务 /umeng/update 答出该版本；version 为 null 即撤回
     */
    public synchronized void release(String version, boolean force, String log) {
        newVersion = version; forceUpdate = version != null && force; updateLog = log;
        if (version == null) return;
        apkName = hex(sha("apk:" + version)).substring(0, 24) + ".apk";
        try { Files.write(new File(uploadDir, apkName).toPath(), ("version " + version).getBytes(StandardCharsets.UTF_8)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** 更新服务：已发布的版本、说明与下载地址，未发布为 {} */
    synchronized JsonObject publishedRelease() {
        return newVersion == null ? new JsonObject() : o("version", newVersion, "updateLog", updateLog, "path", HOST + "/files/" + apkName);
    }

    /** 推送映射：该设备登记给的用户 uid（"" 未登录），未登记为 null */
    public synchronized String deviceOwner(String deviceId) { return devices.get(deviceId); }

    public synchronized List<JsonObject> feedbacks() { List<JsonObject> r = new ArrayList<>(); for (JsonObject f : feedbacks) r.add(copy(f)); return r; }

    public synchronized String giveCoupon(String userPhone) { return giveCoupon(userPhone, "10元优惠券", "10", 30, null); }

    /** 向用户的长连接推送（不在线则登记后补发）；userPhone 可以是手机号或 uid */
    public synchronized void push(String userPhone, int funId, String title, String content, JsonObject notifyBody) {
        String uid = users.containsKey(userPhone) ? userPhone : uidOf(userPhone);
        if (uid == null) return;
        JsonObject d = o("title", title, "content", content, "ticker", title, "notifyBody", notifyBody);
        socket.send(uid, o("funId", funId, "notifyId", "N" + id(), "d", d));
    }

    // ---------------------------------------------------------------- 接口

    private void routes() {
        // 账号
        api.put("/loginin", q -> {
            JsonObject u = userByPhone(q.v("passport"));
            if (u == null) throw new Fail(-60);
            if (!s(u, "_pwd").equals(q.v("password"))) throw new Fail(-61);
            return o("obj", login(s(u, "uid")));
        });
        api.put("/get_userinfo_by_token", q -> o("obj", pub(users.get(uid(q)))));
        api.put("/verifyphonenum", q -> {
            String p = q.v("phone");
            if (!p.matches("1\\d{10}")) throw new Fail(-63);
            if (userByPhone(p) != null) throw new Fail(-62);
            sendCode(p);
            return new JsonObject();
        });
        api.put("/verifyphoneurl", q -> {
            if (userByPhone(q.v("phone")) == null) throw new Fail(-60);
            sendCode(q.v("phone"));
            return new JsonObject();
        });
        api.put("/verifyurl", q -> { checkCode(q.v("phone"), q.v("code"), false); return new JsonObject(); });
        api.put("/reguser", q -> {
            String p = q.v("passport");
            if (!p.matches("1\\d{10}")) throw new Fail(-63);
            if (userByPhone(p) != null) throw new Fail(-62);
            checkCode(p, q.v("checkcode"), true);
            return o("obj", login(newUser(p, q.v("password"))));
        });
        api.put("/updatepassword", q -> {
            JsonObject u = userByPhone(q.v("passport"));
            if (u == null) throw new Fail(-60);
            checkCode(q.v("passport"), q.v("checkcode"), true);
            u.addProperty("_pwd", q.v("newpass"));
            return new JsonObject();
        });
        api.put("/completereginfo", q -> { profile(q, uid(q)); return new JsonObject(); });
        api.put("/updateuserinfo", q -> { profile(q, uid(q)); return new JsonObject(); });
        api.put("/loginout", q -> { String uid = uid(q); tokens.values().remove(uid); return new JsonObject(); });
        api.put("/getqqbindurl", q -> bindState("qq", q));
        api.put("/getwxbindurl", q -> bindState("wx", q));
        api.put("/getwbbindurl", q -> bindState("wb", q));
        api.put("/qqbindurl", q -> o("obj", o("token", login(bind("qq", q.v("openId"))), "openid", q.v("openId"))));
        api.put("/wbbindurl", q -> o("obj", o("token", login(bind("wb", q.v("openId"))), "openid", q.v("openId"))));
        api.put("/wxbindurl", q -> {
            // WeChat login normally trades the code with WeChat's OAuth service for the openId;
            // here the openId is a SHA-256 of appid and code, so the same pair always maps to the
            // same user and no outside call is made.
            String openId = "wx" + hex(sha(q.v("appid") + ":" + q.v("code"))).substring(0, 16);
            return o("obj", o("token", login(bind("wx", openId)), "openId", openId));
        });
        // 设备、版本、杂项
        api.put("/regmapping", q -> {
            String t = q.token();
            String uid = t.isEmpty() ? "" : tokens.get(t);
            if (uid == null) throw new Fail(-40);
            devices.put(q.v("deviceId"), uid);
            return new JsonObject();
        });
        api.put("/cancelmapping", q -> { if (q.v("userId").equals(devices.get(q.v("deviceId")))) devices.remove(q.v("deviceId")); return new JsonObject(); });
        api.put("/getip", q -> o("obj", q.ip));
        api.put("/selstartpic", q -> o("obj", data.get("startPic")));
        api.put("/version", q -> { if (newVersion != null) throw new Fail(-9997); return o("obj", data.get("version")); });
        api.put("/sharecount", q -> {
            count("share:" + q.v("type") + ":" + q.v("threadId"));
            JsonObject w = questions.get(q.v("threadId"));
            if (w != null && q.v("type").equals("7")) w.addProperty("shareCount", w.get("shareCount").getAsInt() + 1);
            return new JsonObject();
        });
        api.put("/feedback", q -> {
            feedbacks.add(o("dataUserType", q.v("dataUserType"), "telNum", q.v("telNum"), "content", q.v("content"), "pics", q.v("pics"),
                    "uid", tokens.get(q.token()), "createTime", System.currentTimeMillis()));
            return new JsonObject();
        });
        // 就诊人与病历
        Api memberList = q -> o("list", arr(myMembers(uid(q))));
        api.put("/user/center/patientlist", memberList);
        api.put("/checkmemberlist", memberList);
        api.put("/addurl", q -> {
            String uid = uid(q);
            JsonObject m = newMember(uid, "1");
            memberFields(m, q);
            return o("obj", q.s("patientMobile") != null ? member(m) : new JsonPrimitive(s(m, "patientId")));
        });
        api.put("/updpatient", q -> { JsonObject m = myMember(q); memberFields(m, q); return o("obj", member(m)); });
        api.put("/delpatient", q -> {
            JsonObject m = myMember(q);
            if (s(m, "relationship").equals("0")) throw new Fail(-9);
            members.remove(s(m, "patientId"));
            return new JsonObject();
        });
        api.put("/memberdiseahistorylist", q -> {
            JsonObject m = myMember(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject c : cases.values()) if (s(c, "patientId").equals(s(m, "patientId"))) r.add(0, pub(c));
            return page(q, r);
        });
        // 医生
        api.put("/patient_doctor_top_base_all", q -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("tops")) {
                JsonObject t = e.getAsJsonObject();
                list.add(o("dataTopType", s(t, "dataTopType"), "title", s(t, "title"), "topTypePic", s(t, "topTypePic"), "topitemList", arr(topDoctors(t))));
            }
            return o("list", list);
        });
        api.put("/seldoctortoplistlist", q -> {
            for (JsonElement e : data.getAsJsonArray("tops"))
                if (s(e.getAsJsonObject(), "dataTopType").equals(q.v("dataTopType"))) return page(q, topDoctors(e.getAsJsonObject()));
            return page(q, new ArrayList<>());
        });
        api.put("/getdoctorinfobyid", q -> o("obj", docInfo(needDoctor(q.v("doctorId")))));
        api.put("/doctorservicelist", q -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : needDoctor(q.v("did")).getAsJsonArray("services")) {
                JsonObject sv = copy(e.getAsJsonObject());
                sv.addProperty("icon", HOST + "/h5/img/service" + s(sv, "serviceType") + ".png");
                list.add(sv);
            }
            return o("list", list);
        });
        api.put("/doctotlabel", q -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : needDoctor(q.v("doctorId")).getAsJsonArray("tags")) list.add(o("tagName", e.getAsString()));
            return o("doctorId", q.v("doctorId"), "list", list);
        });
        api.put("/followadd", q -> {
            String uid = uid(q), did = needDoctor(q.v("followToUid")).get("did").getAsString();
            JsonObject f = follow(uid, did);
            if (f == null) {
                f = o("followId", id(), "uid", uid, "did", did, "followToType", q.v("followToType"));
                follows.put(s(f, "followId"), f);
            }
            return o("obj", s(f, "followId"));
        });
        api.put("/followcancel", q -> {
            JsonObject f = follow(uid(q), q.v("followToUid"));
            if (f == null) throw new Fail(-9);
            follows.remove(s(f, "followId"));
            return new JsonObject();
        });
        api.put("/isfollow", q -> { JsonObject f = follow(q.v("followFromUid"), q.v("followToUid")); return o("obj", f == null ? "" : s(f, "followId")); });
        api.put("/myfollowedlist", q -> {
            String uid = uid(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject f : follows.values()) if (s(f, "uid").equals(uid) && doctor(s(f, "did")) != null) r.add(0, docInfo(doctor(s(f, "did"))));
            return page(q, r);
        });
        api.put("/search_doctors", this::searchDoctors);
        api.put("/area_list_forline", q -> o("list", data.get("areas"), "page", o("currPage", 1, "pageSize", data.getAsJsonArray("areas").size())));
        api.put("/hospital_list_page", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("hospitals")) {
                JsonObject h = e.getAsJsonObject(), a = area(s(h, "areaCode"));
                if (!q.v("areaCode").isEmpty() && !q.v("areaCode").equals(s(h, "areaCode"))) continue;
                if (q.v("areaCode").isEmpty() && !q.v("parentCode").isEmpty() && (a == null || !q.v("parentCode").equals(s(a, "parentCode")))) continue;
                r.add(o("name", s(h, "name"), "areaCode", s(h, "areaCode")));
            }
            return page(q, r);
        });
        api.put("/seldepartmentlist", q -> o("list", data.get("departments")));
        api.put("/selsearchmenu", q -> o("list", data.get("searchMenus")));
        api.put("/searchtag", q -> o("list", data.get("searchTags")));
        api.put("/searchtagcount", q -> { count("tag:" + q.v("tagId")); return new JsonObject(); });
        // 首页
        api.put("/selhometoppiclist", q -> o("list", data.get("banners")));
        api.put("/selhomewendalist", q -> {
            List<JsonObject> hot = hottest();
            return o("title", "热门问答", "list", arr(hot.subList(0, Math.min(5, hot.size()))));
        });
        // 加号与咨询
        api.put("/future_7_cyclelist", q -> o("list", arr(slots(needDoctor(q.v("did")), "3"))));
        api.put("/future_7_cyclelist_fuzhen", q -> o("list", arr(slots(needDoctor(q.v("did")), "9"))));
        api.put("/plusnurl", q -> describe(q, false)); // 首诊预约的症状可不填
        api.put("/fuzhenplusnurl", q -> describe(q, true));
        api.put("/user/wenzhen/fill", q -> describe(q, true));
        api.put("/suburl", q -> describe(q, true));
        api.put("/plusorderform", q -> { JsonObject o = newOrder(q, "3"); return o("obj", o("jiahaoId", s(o, "goodsRelId"), "orderId", s(o, "orderId"))); });
        api.put("/plusfuzhenorderform", q -> {
            String uid = uid(q);
            JsonObject sv = service(q.v("serviceId"));
            Set<String> c = fuzhenCodes.get(uid);
            if (sv == null || c == null || !c.contains(s(sv, "did") + ":" + q.v("code"))) throw new Fail(-5);
            JsonObject o = newOrder(q, "9");
            c.remove(s(sv, "did") + ":" + q.v("code"));
            return o("obj", o("jiahaoId", s(o, "goodsRelId"), "orderId", s(o, "orderId")));
        });
        api.put("/inquiryorderform", q -> { JsonObject o = newOrder(q, "2"); return o("obj", o("wenzhenId", s(o, "goodsRelId"), "orderId", s(o, "orderId"))); });
        api.put("/suborderform", q -> { JsonObject o = newOrder(q, "5"); return o("obj", o("fuzhenId", s(o, "goodsRelId"), "orderId", s(o, "orderId"))); });
        // 订单
        api.put("/list110", q -> {
            String uid = uid(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject o : orders.values()) if (s(o, "_uid").equals(uid) && !o.has("_recharge")) r.add(0, orderRow(o));
            return page(q, r);
        });
        api.put("/orderinfo", q -> o("obj", pub(myOrder(q))));
        api.put("/ordercancel", q -> {
            JsonObject o = myOrder(q);
            String st = s(o, "orderStatus");
            if (!(st.equals("1") || st.equals("3") || st.equals("4"))) throw new Fail(-9);
            refund(o);
            o.addProperty("orderStatus", "72");
            if (sessions.containsKey(s(o, "goodsRelId"))) sessions.get(s(o, "goodsRelId")).addProperty("imStatus", "0");
            return new JsonObject();
        });
        api.put("/commentorder", q -> {
            JsonObject o = myOrder(q);
            if (!s(o, "commentStatus").equals("0")) throw new Fail(-9);
            o.addProperty("commentStatus", "1");
            o.addProperty("assess", q.v("assess").isEmpty() ? "5" : q.v("assess"));
            o.addProperty("remark", q.v("remark"));
            return new JsonObject();
        });
        // 支付
        api.put("/yue_pay", q -> {
            JsonObject o = myOrder(q), u = users.get(s(o, "_uid"));
            if (o.has("_recharge")) throw new Fail(-9);
            if (!s(o, "orderStatus").equals("1")) throw new Fail(-100);
            BigDecimal bal = new BigDecimal(s(u, "remainingSum")), total = new BigDecimal(s(o, "totalPrice"));
            if (bal.compareTo(total) < 0) throw new Fail(-15);
            u.addProperty("remainingSum", money(bal.subtract(total)));
            paid(o, "yue");
            return o("d", true);
        });
        api.put("/zhifubaosign", q -> {
            JsonObject o = payable(q);
            String content = "partner=\"standin\"&seller_id=\"standin\"&out_trade_no=\"" + s(o, "orderId") + "\"&subject=\"" + payTitle(o)
                    + "\"&body=\"" + payTitle(o) + "\"&total_fee=\"" + s(o, "totalPrice")
                    + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            // Alipay's mobile SDK expects this order string signed with the merchant's RSA key and
            // sign_type RSA; here sign is an unkeyed SHA-256 hex of the content, and the partner
            // and seller ids are fixed.
            return o("obj", content + "&sign=\"" + hex(sha(content)) + "\"&sign_type=\"SHA-256\"");
        });
        api.put("/weinpay", q -> {
            JsonObject o = payable(q);
            // A WeChat prepay id normally comes from WeChat's unified-order call; this one is made
            // from a hash of the order id and the current time.
            String prepay = "wx" + hex(sha(s(o, "orderId") + System.nanoTime())).substring(0, 28);
            o.addProperty("_prepayId", prepay);
            String nonce = hex(sha(prepay)).substring(0, 32), ts = String.valueOf(System.currentTimeMillis() / 1000);
            // WeChat's sign also covers appid and is an MD5 or HMAC-SHA256 over the sorted fields
            // with the merchant key; this one is the first 32 hex digits of an unkeyed SHA-256
            // that leaves out appid.
            String sign = hex(sha("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=standin&prepayid=" + prepay + "&timestamp=" + ts)).substring(0, 32).toUpperCase();
            return o("obj", o("partnerid", "standin", "prepayid", prepay, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts, "sign", sign));
        });
        api.put("/recharge", q -> {
            String uid = uid(q);
            BigDecimal amount = new BigDecimal(q.v("rechargePrice").isEmpty() ? "0" : q.v("rechargePrice"));
            if (amount.signum() <= 0) throw new Fail(-9);
            String id = id();
            orders.put(id, o("orderId", id, "orderCode", code(id), "orderType", "0", "orderStatus", "1", "commentStatus", "1",
                    "cashPrice", money(amount), "totalPrice", money(amount), "xiadanTime", System.currentTimeMillis(), "_uid", uid, "_recharge", true));
            return o("obj", id);
        });
        // 优惠券
        api.put("/coupons_list", q -> {
            String uid = uid(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject c : coupons.values()) if (s(c, "_uid").equals(uid)) r.add(0, coupon(c));
            return page(q, r);
        });
        api.put("/billcoupon", q -> {
            String uid = uid(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject c : coupons.values()) {
                JsonObject p = coupon(c);
                if (s(c, "_uid").equals(uid) && s(p, "status").equals("3") && (s(c, "_did").isEmpty() || s(c, "_did").equals(q.v("did")))) r.add(p);
            }
            return o("list", arr(r));
        });
        // 问答
        api.put("/askquestion", q -> {
            String uid = uid(q);
            JsonObject u = users.get(uid);
            if (q.v("title").isEmpty() && q.v("content").isEmpty()) throw new Fail(-9);
            BigDecimal reward = new BigDecimal(q.v("rewardPrice").isEmpty() ? "0" : q.v("rewardPrice"));
            BigDecimal bal = new BigDecimal(s(u, "remainingSum"));
            if (reward.signum() > 0 && bal.compareTo(reward) < 0) throw new Fail(-15);
            u.addProperty("remainingSum", money(bal.subtract(reward.max(BigDecimal.ZERO))));
            String id = id();
            questions.put(id, o("wendaId", id, "uid", uid, "title", q.v("title"), "content", q.v("content"), "name", s(u, "nickname"),
                    "sex", s(u, "sex"), "sexV2", q.v("sexV2"), "ageV2", q.v("ageV2"), "patientHeadPic", s(u, "userIcon"), "pics", q.v("pics"),
                    "rewardPrice", reward.doubleValue(), "askTime", System.currentTimeMillis(), "postCount", 0, "dingCount", 0,
                    "favoriteCount", 0, "shareCount", 0, "isSettle", "0", "isValid", "1"));
            return o("obj", id);
        });
        api.put("/hotestanswer", q -> page(q, hottest()));
        api.put("/newaskquestion", q -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject w : questions.values()) r.add(0, w);
            return page(q, r);
        });
        api.put("/wenda/myasklist", q -> {
            String uid = uid(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject w : questions.values()) if (s(w, "uid").equals(uid)) r.add(0, w);
            return page(q, r);
        });
        api.put("/myanswerlist", q -> {
            String uid = uid(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject a : answers.values())
                if (s(a, "userId").equals(uid)) r.add(0, o("wendaId", s(a, "_wendaId"), "content", s(a, "content"), "contentType", s(a, "contentType"),
                        "createTime", a.get("createTime"), "zanCount", zans(a).size()));
            return page(q, r);
        });
        api.put("/seldoctorwendabyid", q -> o("obj", needQuestion(q.v("wendaId"))));
        api.put("/answerlist", q -> {
            JsonObject w = needQuestion(q.v("threadId"));
            String uid = tokens.get(q.token());
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject a : answers.values()) if (s(a, "_wendaId").equals(s(w, "wendaId"))) {
                JsonObject p = pub(a);
                p.addProperty("zanCount", zans(a).size());
                p.addProperty("zaned", uid != null && zans(a).contains(uid));
                r.add(p);
            }
            return page(q, r);
        });
        api.put("/questionreply", q -> {
            String uid = uid(q);
            JsonObject w = needQuestion(q.v("threadId")), u = users.get(uid);
            if (q.v("postContent").isEmpty()) throw new Fail(-9);
            String toName = "";
            if (!q.v("postToUid").isEmpty()) {
                if (users.containsKey(q.v("postToUid"))) toName = s(users.get(q.v("postToUid")), "nickname");
                else if (doctor(q.v("postToUid")) != null) toName = s(doctor(q.v("postToUid")), "name");
            }
            String ct = q.v("postContentType").isEmpty() ? "1" : q.v("postContentType");
            return o("obj", reply(w, uid, "2", s(u, "nickname"), s(u, "userIcon"), toName, q.v("postContent"), ct));
        });
        api.put("/clicksupport", q -> {
            JsonObject a = needAnswer(q.v("postId"));
            String uid = uid(q);
            if (!zans(a).contains(uid)) a.getAsJsonArray("_zans").add(new JsonPrimitive(uid));
            return new JsonObject();
        });
        // 文章
        api.put("/selcmsarticlepagelist", q -> {
            String uid = tokens.get(q.token());
            List<JsonObject> r = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("articles")) r.add(0, article(e.getAsJsonObject(), uid));
            return page(q, r);
        });
        api.put("/zanarticle", q -> {
            String uid = uid(q);
            for (JsonElement e : data.getAsJsonArray("articles"))
                if (s(e.getAsJsonObject(), "cmsArticleId").equals(q.v("threadId"))) {
                    articleZans.computeIfAbsent(q.v("threadId"), k -> new HashSet<>()).add(uid);
                    return article(e.getAsJsonObject(), uid);
                }
            throw new Fail(-9);
        });
        // 咨询会话
        api.put("/cachemsgindex", q -> {
            String uid = uid(q);
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject ss : sessions.values()) {
                JsonObject o = orders.get(s(ss, "orderId"));
                String st = s(o, "orderStatus");
                if (!s(ss, "_uid").equals(uid) || st.equals("1") || st.equals("72")) continue;
                JsonObject d = doctor(s(ss, "did"));
                r.add(o("subjectId", s(ss, "subjectId"), "subjectType", s(ss, "subjectType"), "did", s(ss, "did"), "doctorName", s(d, "name"),
                        "doctorHeadPic", s(d, "headPicUrl"), "activityTime", ss.get("activityTime"), "commentStatus", s(o, "commentStatus"),
                        "imStatus", s(ss, "imStatus"), "orderId", s(o, "orderId")));
            }
            r.sort(Comparator.comparingLong((JsonObject x) -> x.get("activityTime").getAsLong()).reversed());
            return page(q, r);
        });
        api.put("/getinquiryinfolist", q -> o("obj", imInfo(mySession(q, "subjectId"), "wenzhenId")));
        api.put("/getsubinfolist", q -> o("obj", imInfo(mySession(q, "subjectId"), "fuzhenId")));
        api.put("/imstatus", q -> {
            JsonObject ss = needSession(q.v("subjectId"));
            return o("obj", o("commentStatus", s(orders.get(s(ss, "orderId")), "commentStatus"), "imStatus", s(ss, "imStatus")));
        });
        api.put("/cachemsglisturl", q -> {
            JsonObject ss = mySession(q, "threadId");
            List<JsonObject> msgs = msgs(ss);
            int size = 20, p = page(q);
            JsonArray ids = new JsonArray();
            for (int i = Math.max(0, msgs.size() - p * size); i < msgs.size() - (p - 1) * size; i++) ids.add(msgs.get(i).get("msgId"));
            return o("list", ids, "page", o("currPage", p, "pageSize", size));
        });
        api.put("/cachemsginfoturl", q -> {
            uid(q);
            Set<String> want = new HashSet<>();
            for (String x : q.v("postIds").split(",")) if (!x.trim().isEmpty()) want.add(x.trim());
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject ss : sessions.values())
                if (s(ss, "_uid").equals(tokens.get(q.token()))) for (JsonObject m : msgs(ss)) if (want.contains(s(m, "msgId"))) r.add(pub(m));
            r.sort(Comparator.comparingLong(x -> x.get("createTime").getAsLong()));
            return o("list", arr(r));
        });
        api.put("/send", q -> {
            JsonObject ss = mySession(q, "sessionId");
            String uid = s(ss, "_uid");
            if (s(orders.get(s(ss, "orderId")), "orderStatus").matches("1|71|72")) throw new Fail(-9);
            if (s(ss, "imStatus").equals("0")) throw new Fail(-18);
            int limit = data.get("chatLimit").getAsInt(), sent = 0;
            for (JsonObject m : msgs(ss)) if (s(m, "fromUserId").equals(uid)) sent++;
            if (sent >= limit) throw new Fail(-18);
            String type = q.v("msgType").isEmpty() ? "1" : q.v("msgType");
            JsonObject m = addMsg(ss, uid, q.v("msg"), type, type.equals("3") && !q.v("msgLen").isEmpty() ? q.v("msgLen") : "0");
            int left = limit - sent - 1;
            return o("obj", o("number", left, "msgId", s(m, "msgId"), "alert", "本次咨询您还可以发送" + left + "条消息"));
        });
    }

    // ---------------------------------------------------------------- 业务辅助

    private String uid(Q q) {
        String uid = tokens.get(q.token());
        if (uid == null || !users.containsKey(uid)) throw new Fail(-40);
        return uid;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) if (s(u, "_phone").equals(phone)) return u;
        return null;
    }

    private String login(String uid) {
        tokens.values().remove(uid);
        String t = hex(sha(uid + System.nanoTime() + rnd.nextLong())).substring(0, 32);
        tokens.put(t, uid);
        return t;
    }

    private String newUser(String phone, String pwd) {
        String uid = id();
        users.put(uid, o("uid", uid, "nickname", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
                "userIcon", "", "sex", "1", "birthday", "0", "idCard", "", "mobile", phone, "remainingSum", "0.00", "_phone", phone, "_pwd", pwd));
        JsonObject self = newMember(uid, "0");
        self.addProperty("patientName", s(users.get(uid), "nickname"));
        self.addProperty("patientMobile", phone);
        return uid;
    }

    private String bind(String kind, String openId) {
        String uid = openIds.get(kind + ":" + openId);
        if (uid == null || !users.containsKey(uid)) {
            uid = newUser("", "");
            openIds.put(kind + ":" + openId, uid);
        }
        return uid;
    }

    private JsonElement bindState(String kind, Q q) {
        String uid = openIds.get(kind + ":" + q.v("openId"));
        return o("obj", o("binding", uid != null, "token", uid != null ? login(uid) : "", "openId", q.v("openId")));
    }

    private String code() { return String.format("%06d", rnd.nextInt(1000000)); }

    private void sendCode(String phone) {
        String c = code();
        codes.put(phone, c);
        sms(phone, c, "您的验证码是" + c + "，5分钟内有效。");
    }

    private void sms(String phone, String code, String text) {
        smsOutbox.add(new String[]{phone, text, code});
        System.out.println("[standin sms] " + phone + ": " + text);
    }

    private void checkCode(String phone, String code, boolean consume) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail(-5);
        if (consume) codes.remove(phone);
    }

    private void profile(Q q, String uid) {
        JsonObject u = users.get(uid);
        for (String k : new String[]{"nickname", "userIcon", "sex", "idCard", "mobile"}) if (q.s(k) != null && !(k.equals("userIcon") && q.v(k).isEmpty())) u.addProperty(k, q.v(k)); // 未换头像时 userIcon 为空，保留原头像
        if (!q.v("birthday").isEmpty()) u.addProperty("birthday", String.valueOf(day(q.v("birthday"))));
        for (JsonObject m : members.values()) if (s(m, "uid").equals(uid) && s(m, "relationship").equals("0")) {
            m.addProperty("patientName", s(u, "nickname"));
            m.addProperty("patientSex", s(u, "sex"));
            m.addProperty("patientHeadPic", s(u, "userIcon"));
            m.addProperty("patientBirthday", Long.parseLong(s(u, "birthday")));
            m.addProperty("idCard", s(u, "idCard"));
            if (!s(u, "mobile").isEmpty()) m.addProperty("patientMobile", s(u, "mobile"));
        }
    }

    private JsonObject newMember(String uid, String relationship) {
        String id = id();
        JsonObject m = o("patientId", id, "uid", uid, "patientName", "", "patientHeadPic", "", "patientSex", "1", "patientBirthday", 0L,
                "allergicHistory", "", "diseaseHistory", "", "relationship", relationship, "patientMobile", "", "idCard", "", "status", 1);
        members.put(id, m);
        return m;
    }

    private void memberFields(JsonObject m, Q q) {
        for (String k : new String[]{"patientName", "patientSex", "idCard", "patientHeadPic", "patientMobile", "allergicHistory", "diseaseHistory"})
            if (q.s(k) != null) m.addProperty(k, q.v(k));
        if (!q.v("patientBirthday").isEmpty()) m.addProperty("patientBirthday", day(q.v("patientBirthday")));
    }

    private List<JsonObject> myMembers(String uid) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject m : members.values()) if (s(m, "uid").equals(uid)) r.add(member(m));
        return r;
    }

    private JsonObject myMember(Q q) {
        JsonObject m = members.get(q.v("patientId"));
        if (m == null || !s(m, "uid").equals(uid(q))) throw new Fail(-9);
        return m;
    }

    private JsonObject member(JsonObject m) {
        JsonObject p = copy(m);
        p.addProperty("age", age(m.get("patientBirthday").getAsLong()));
        return p;
    }

    private static String age(long birth) {
        if (birth == 0) return "";
        Calendar b = Calendar.getInstance(), n = Calendar.getInstance();
        b.setTimeInMillis(birth);
        int a = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (n.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) a--;
        return String.valueOf(Math.max(a, 0));
    }

    private JsonObject doctor(String did) {
        for (JsonElement e : data.getAsJsonArray("doctors")) if (s(e.getAsJsonObject(), "did").equals(did)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject needDoctor(String did) { JsonObject d = doctor(did); if (d == null) throw new Fail(-9); return d; }

    private String docName(String did) { JsonObject d = doctor(did); return d == null ? "" : s(d, "name"); }

    private static JsonObject docInfo(JsonObject d) {
        JsonObject r = new JsonObject();
        for (String k : DOC_KEYS) r.addProperty(k, s(d, k));
        r.addProperty("dataStatus", "1");
        r.addProperty("dataIsValid", "1");
        return r;
    }

    private List<JsonObject> topDoctors(JsonObject t) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("dids")) {
            JsonObject d = doctor(e.getAsString());
            if (d == null) continue;
            JsonObject i = docInfo(d);
            i.addProperty("topNumber", String.valueOf(r.size() + 1));
            i.addProperty("topId", s(t, "dataTopType") + "-" + s(d, "did"));
            i.addProperty("dataTopType", s(t, "dataTopType"));
            r.add(i);
        }
        return r;
    }

    private JsonObject follow(String uid, String did) {
        for (JsonObject f : follows.values()) if (s(f, "uid").equals(uid) && s(f, "did").equals(did)) return f;
        return null;
    }

    private JsonObject area(String code) {
        for (JsonElement e : data.getAsJsonArray("areas")) if (s(e.getAsJsonObject(), "districtAreaCode").equals(code)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject hospital(String name) {
        for (JsonElement e : data.getAsJsonArray("hospitals")) if (s(e.getAsJsonObject(), "name").equals(name)) return e.getAsJsonObject();
        return null;
    }

    private JsonElement searchDoctors(Q q) {
        String key = key(q.v("searchKey")), areaKey = key(q.v("areaKey")), dep = key(q.v("departmentKey")),
                hos = key(q.v("hospitalKey")), type = key(q.v("typeKey")), parent = key(q.v("parentCode"));
        if (key.equals("*")) key = "";
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject h = hospital(s(d, "hospitalName")), a = h == null ? null : area(s(h, "areaCode"));
            if (!key.isEmpty() && !(s(d, "name") + s(d, "hospitalName") + s(d, "departmentName") + s(d, "specialty") + d.get("tags")).contains(key)) continue;
            if (!areaKey.isEmpty() && (a == null || !s(a, "districtAreaNameCn").equals(areaKey))) continue;
            if (!parent.isEmpty() && (a == null || !s(a, "parentCode").equals(parent))) continue;
            if (!dep.isEmpty() && !s(d, "departmentName").equals(dep)) continue;
            if (!hos.isEmpty() && !s(d, "hospitalName").equals(hos)) continue;
            if (type.equals("1") && !offers(d, "3", "9") || type.equals("2") && !offers(d, "2", "5")) continue;
            r.add(docInfo(d));
        }
        return page(q, r);
    }

    private static String key(String v) { return v.equals("全部") ? "" : v; }

    private static boolean offers(JsonObject d, String... types) {
        for (JsonElement e : d.getAsJsonArray("services"))
            for (String t : types) if (s(e.getAsJsonObject(), "serviceType").equals(t) && !s(e.getAsJsonObject(), "serviceOnOff").equals("2")) return true;
        return false;
    }

    private JsonObject service(String serviceId) {
        for (JsonElement e : data.getAsJsonArray("doctors"))
            for (JsonElement sv : e.getAsJsonObject().getAsJsonArray("services"))
                if (s(sv.getAsJsonObject(), "serviceId").equals(serviceId)) {
                    JsonObject r = copy(sv.getAsJsonObject());
                    r.addProperty("did", s(e.getAsJsonObject(), "did"));
                    return r;
                }
        return null;
    }

    /** 未来 7 天（明天起）的出诊时段，按医生排班生成；余量扣除已下的有效订单 */
    private List<JsonObject> slots(JsonObject d, String serviceType) {
        List<JsonObject> r = new ArrayList<>();
        JsonObject sv = null;
        for (JsonElement e : d.getAsJsonArray("services")) if (s(e.getAsJsonObject(), "serviceType").equals(serviceType)) sv = e.getAsJsonObject();
        if (sv == null || s(sv, "serviceOnOff").equals("2")) return r;
        Calendar c = Calendar.getInstance();
        for (int i = 1; i <= 7; i++) {
            c.setTimeInMillis(System.currentTimeMillis() + i * 86400000L);
            int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (JsonElement e : d.getAsJsonArray("schedule")) {
                JsonObject sc = e.getAsJsonObject();
                if (sc.get("dayOfWeek").getAsInt() != dow) continue;
                String ymd = new SimpleDateFormat("yyyyMMdd").format(c.getTime()), tt = s(sc, "timeType");
                String cycleId = s(d, "did") + "_" + ymd + "_" + tt;
                int total = sc.get("total").getAsInt(), bought = booked(cycleId);
                long start = at(c, s(sc, "startHour")), end = at(c, s(sc, "endHour"));
                r.add(o("cycleId", cycleId, "cycleDesc", new SimpleDateFormat("MM月dd日").format(c.getTime()) + " " + WEEK[dow] + (tt.equals("1") ? "上午" : "下午"),
                        "price", new BigDecimal(s(sv, "price")).doubleValue(), "serviceAddress", s(sc, "serviceAddress"),
                        "date", new SimpleDateFormat("MM/dd").format(c.getTime()), "dayOfWeek", WEEK[dow], "timeType", tt,
                        "startHour", s(sc, "startHour"), "endHour", s(sc, "endHour"), "noon", tt.equals("1") ? "上午" : "下午",
                        "onhand", Math.max(0, total - bought), "total", total, "untreatedCount", bought, "alreadyBuyCount", bought,
                        "isEscort", s(sc, "isEscort"), "labelPriceList", sc.get("labelPriceList"), "cycleOnOff", "1",
                        "startTime", start, "endTime", end, "isValid", "1", "did", s(d, "did"), "orderBy", String.valueOf(r.size() + 1)));
            }
        }
        return r;
    }

    private static long at(Calendar day, String hm) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hm.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private int booked(String cycleId) {
        int n = 0;
        for (JsonObject o : orders.values())
            if (s(o, "_cycleId").equals(cycleId) && !s(o, "orderStatus").matches("71|72|61")) n++;
        return n;
    }

    /** 填写病情：新流程返回 medicalId；旧流程（带 orderId）把病情写入订单的病历，返回 true */
    private JsonElement describe(Q q, boolean needSymptom) {
        String uid = uid(q);
        if (needSymptom && q.v("symptom").isEmpty()) throw new Fail(-9);
        if (!q.v("orderId").isEmpty()) {
            JsonObject o = orders.get(q.v("orderId"));
            if (o == null || !s(o, "_uid").equals(uid)) throw new Fail(-9);
            JsonObject c = newCase(uid, q, s(o, "did"), q.v("patientId").isEmpty() ? s(o, "_patientId") : q.v("patientId"));
            o.addProperty("_medicalId", s(c, "medicalId"));
            return o("obj", true);
        }
        if (q.v("patientId").isEmpty()) throw new Fail(-9);
        return o("obj", s(newCase(uid, q, needDoctor(q.v("did")).get("did").getAsString(), q.v("patientId")), "medicalId"));
    }

    private JsonObject newCase(String uid, Q q, String did, String patientId) {
        JsonObject m = members.get(patientId);
        if (m == null || !s(m, "uid").equals(uid)) throw new Fail(-9);
        String id = id();
        JsonObject c = o("medicalId", id, "createTime", System.currentTimeMillis(), "doctorName", docName(did), "did", did,
                "patientId", patientId, "patientName", s(m, "patientName"), "patientSex", s(m, "patientSex"),
                "age", age(m.get("patientBirthday").getAsLong()), "symptom", q.v("symptom"), "pics", q.v("pics"),
                "diseaseHistory", q.v("diseaseHistory").isEmpty() ? s(m, "diseaseHistory") : q.v("diseaseHistory"),
                "allergicHistory", q.v("allergicHistory").isEmpty() ? s(m, "allergicHistory") : q.v("allergicHistory"),
                "mobile", q.v("mobile"), "lastMedicalId", q.v("lastMedicalId"), "_uid", uid);
        cases.put(id, c);
        return c;
    }

    /** 下单：价格按服务价，应付 = 打赏 + max(0, 价格 - 优惠券)，最少 0.01 */
    private JsonObject newOrder(Q q, String type) {
        String uid = uid(q);
        JsonObject sv = service(q.v("serviceId"));
        if (sv == null || !s(sv, "serviceType").equals(type) || s(sv, "serviceOnOff").equals("2")) throw new Fail(-9);
        String did = s(sv, "did");
        JsonObject slot = null;
        if (type.equals("3") || type.equals("9")) {
            for (JsonObject x : slots(doctor(did), type)) if (s(x, "cycleId").equals(q.v("serviceCycleId"))) slot = x;
            if (slot == null) throw new Fail(-9);
            if (slot.get("onhand").getAsInt() <= 0) throw new Fail(-1010);
        }
        BigDecimal price = new BigDecimal(s(sv, "price")), discount = BigDecimal.ZERO;
        JsonObject cp = null;
        if (!q.v("couponId").isEmpty()) {
            cp = coupons.get(q.v("couponId"));
            if (cp == null || !s(cp, "_uid").equals(uid) || !s(coupon(cp), "status").equals("3") || !s(cp, "_did").isEmpty() && !s(cp, "_did").equals(did))
                throw new Fail(-9);
            discount = new BigDecimal(s(cp, "discountAmount"));
        }
        BigDecimal total = new BigDecimal(q.v("rewardPrice").isEmpty() ? "0" : q.v("rewardPrice")).add(price.subtract(discount).max(BigDecimal.ZERO));
        if (total.signum() == 0) total = new BigDecimal("0.01");
        String id = id(), rel = id();
        JsonObject o = o("orderId", id, "orderCode", code(id), "orderType", type, "goodsType", type, "orderStatus", "1", "commentStatus", "2",
                "cashPrice", money(total), "totalPrice", money(total), "consigneePhone", q.v("mobile"), "xiadanTime", System.currentTimeMillis(),
                "date", slot == null ? "" : s(slot, "date"), "timeType", slot == null ? "" : s(slot, "timeType"),
                "startHour", slot == null ? "" : s(slot, "startHour"), "endHour", slot == null ? "" : s(slot, "endHour"),
                "serviceAddress", slot == null ? "" : s(slot, "serviceAddress"), "goodsRelId", rel, "did", did, "sellerId", did,
                "isActivity", "0", "activityUrl", "", "_uid", uid, "_serviceId", s(sv, "serviceId"), "_cycleId", slot == null ? "" : s(slot, "cycleId"),
                "_medicalId", q.v("medicalId"), "_patientId", q.v("patientId"), "_couponId", cp == null ? "" : s(cp, "couponId"));
        orders.put(id, o);
        if (type.equals("2") || type.equals("5"))
            sessions.put(rel, o("subjectId", rel, "subjectType", type, "did", did, "orderId", id, "imStatus", "2",
                    "activityTime", System.currentTimeMillis(), "_uid", uid, "_msgs", new JsonArray()));
        return o;
    }

    private JsonObject myOrder(Q q) {
        JsonObject o = orders.get(q.v("orderId"));
        if (o == null || !s(o, "_uid").equals(uid(q))) throw new Fail(-9);
        return o;
    }

    private JsonObject payable(Q q) {
        JsonObject o = myOrder(q);
        if (!s(o, "orderStatus").equals("1")) throw new Fail(-100);
        return o;
    }

    private String payTitle(JsonObject o) { return o.has("_recharge") ? "余额充值" : docName(s(o, "did")) + goodsLabel(s(o, "orderType")); }

    private void paid(JsonObject o, String by) {
        o.addProperty("_paidBy", by);
        if (o.has("_recharge")) {
            JsonObject u = users.get(s(o, "_uid"));
            u.addProperty("remainingSum", money(new BigDecimal(s(u, "remainingSum")).add(new BigDecimal(s(o, "totalPrice")))));
            o.addProperty("orderStatus", "2");
            return;
        }
        o.addProperty("orderStatus", "3");
        if (coupons.containsKey(s(o, "_couponId"))) coupons.get(s(o, "_couponId")).addProperty("status", "4");
    }

    /** 已支付的订单退款到余额 */
    private void refund(JsonObject o) {
        if (!s(o, "orderStatus").equals("3")) return;
        JsonObject u = users.get(s(o, "_uid"));
        u.addProperty("remainingSum", money(new BigDecimal(s(u, "remainingSum")).add(new BigDecimal(s(o, "totalPrice")))));
        if (coupons.containsKey(s(o, "_couponId"))) coupons.get(s(o, "_couponId")).addProperty("status", "3");
    }

    private static String goodsLabel(String t) {
        switch (t) {
            case "2": return "诊前咨询";
            case "3": return "首诊预约";
            case "5": return "在线复诊";
            case "9": return "复诊预约";
            default: return "商品";
        }
    }

    private static String statusLabel(String type, String st) {
        boolean plus = type.equals("3") || type.equals("9");
        switch (st) {
            case "1": return "待支付";
            case "2": return "咨询中";
            case "3": return "等待医生确认";
            case "4": return "支付失败";
            case "6": return "退款中";
            case "61": return "已退款";
            case "62": return "退款失败";
            case "7": return plus ? "订单已确认" : "咨询已结束";
            case "71": return "医生已拒绝";
            case "72": return (plus ? "预约" : type.equals("2") ? "问诊" : "复诊") + "已取消";
            default: return "";
        }
    }

    private JsonObject orderRow(JsonObject o) {
        JsonObject r = pub(o), d = doctor(s(o, "did"));
        String t = s(o, "orderType");
        r.addProperty("goodsTypeLable", goodsLabel(t));
        r.addProperty("orderStatusLable", statusLabel(t, s(o, "orderStatus")));
        r.addProperty("picUrl", s(d, "headPicUrl"));
        r.addProperty("h5Url", HOST + "/h5/show.html?orderId=" + s(o, "orderId"));
        JsonArray l = new JsonArray();
        l.add(new JsonPrimitive("医生：" + s(d, "name") + " " + s(d, "doctorTitleName")));
        if (!s(o, "date").isEmpty()) l.add(new JsonPrimitive("时间：" + s(o, "date") + " " + s(o, "startHour") + "-" + s(o, "endHour")));
        l.add(new JsonPrimitive("下单：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.get("xiadanTime").getAsLong())));
        r.add("lableList", l);
        return r;
    }

    private void orderPush(JsonObject o, int funId, String title, String content) {
        JsonObject info = new JsonObject();
        for (Map.Entry<String, JsonElement> e : pub(o).entrySet()) info.addProperty(e.getKey(), e.getValue().getAsString());
        push(s(o, "_uid"), funId, title, content, o("orderInfo", info));
    }

    private JsonObject coupon(JsonObject c) {
        JsonObject p = pub(c);
        if (s(c, "status").equals("3") && c.get("endTime").getAsLong() < System.currentTimeMillis()) p.addProperty("status", "6");
        return p;
    }

    private List<JsonObject> hottest() {
        List<JsonObject> r = new ArrayList<>(questions.values());
        Collections.reverse(r);
        r.sort(Comparator.comparingInt((JsonObject w) -> w.get("postCount").getAsInt() + w.get("dingCount").getAsInt()).reversed());
        return r;
    }

    private JsonObject needQuestion(String id) { JsonObject w = questions.get(id); if (w == null) throw new Fail(-9); return w; }

    private JsonObject needAnswer(String id) { JsonObject a = answers.get(id); if (a == null) throw new Fail(-9); return a; }

    private static Set<String> zans(JsonObject a) {
        Set<String> r = new HashSet<>();
        for (JsonElement e : a.getAsJsonArray("_zans")) r.add(e.getAsString());
        return r;
    }

    /** 新回复：提问人以外的人回复时推送给提问人 */
    private String reply(JsonObject w, String userId, String userType, String name, String headPic, String toName, String content, String ct) {
        String id = id();
        answers.put(id, o("answerId", id, "userId", userId, "userType", userType, "name", name, "headPic", headPic, "toName", toName,
                "content", content, "contentType", ct, "createTime", System.currentTimeMillis(), "zanCount", 0, "zaned", false,
                "_wendaId", s(w, "wendaId"), "_zans", new JsonArray()));
        w.addProperty("postCount", w.get("postCount").getAsInt() + 1);
        if (!userId.equals(s(w, "uid")))
            push(s(w, "uid"), 2201, "您的问题有新回复", name + "回复了您的问题：" + s(w, "title"), o("subjectId", s(w, "wendaId")));
        return id;
    }

    private JsonObject article(JsonObject a, String uid) {
        JsonObject r = copy(a);
        r.remove("body");
        Set<String> z = articleZans.getOrDefault(s(a, "cmsArticleId"), Collections.emptySet());
        r.addProperty("dingCount", a.get("dingCount").getAsInt() + z.size());
        r.addProperty("zaned", uid != null && z.contains(uid));
        return r;
    }

    private JsonObject needSession(String id) { JsonObject ss = sessions.get(id); if (ss == null) throw new Fail(-9); return ss; }

    private JsonObject mySession(Q q, String key) {
        JsonObject ss = needSession(q.v(key));
        if (!s(ss, "_uid").equals(uid(q))) throw new Fail(-9);
        return ss;
    }

    private static List<JsonObject> msgs(JsonObject ss) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : ss.getAsJsonArray("_msgs")) r.add(e.getAsJsonObject());
        return r;
    }

    private JsonObject addMsg(JsonObject ss, String from, String msg, String type, String len) {
        long now = System.currentTimeMillis();
        JsonObject m = o("msgId", id(), "fromUserId", from, "msg", msg, "msgType", type, "msgLen", len, "createTime", now);
        ss.getAsJsonArray("_msgs").add(m);
        ss.addProperty("activityTime", now);
        return m;
    }

    private JsonObject imInfo(JsonObject ss, String idKey) {
        JsonObject o = orders.get(s(ss, "orderId")), d = doctor(s(ss, "did"));
        return o(idKey, s(ss, "subjectId"), "did", s(ss, "did"), "oid", s(ss, "did"), "doctorName", s(d, "name"), "doctorHeadPic", s(d, "headPicUrl"),
                "orderCreateTime", o.get("xiadanTime"), "medicalId", s(o, "_medicalId"), "wenzhenStatus", s(ss, "imStatus"),
                "orderId", s(o, "orderId"), "orderStatus", s(o, "orderStatus"), "commentStatus", s(o, "commentStatus"), "serviceId", s(o, "_serviceId"));
    }

    private void count(String k) { counters.merge(k, 1, Integer::sum); }

    /** 新编号：递增数字，不含 socket 分隔符 "9527" */
    synchronized String id() {
        do { seq++; } while (String.valueOf(seq).contains("9527"));
        return String.valueOf(seq);
    }

    private static String code(String id) { return "BM" + new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + id; }

    private static long day(String ymd) {
        try { return new SimpleDateFormat("yyyy-MM-dd").parse(ymd).getTime(); } catch (Exception e) { throw new Fail(-9); }
    }

    private static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    // ---------------------------------------------------------------- JSON 与分页

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i]; Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else j.addProperty(k, v.toString());
        }
        return j;
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(List<JsonObject> l) { JsonArray a = new JsonArray(); for (JsonObject x : l) a.add(x); return a; }

    static JsonObject copy(JsonObject j) { return new JsonParser().parse(j.toString()).getAsJsonObject(); }

    /** 去掉内部字段（以 "_" 开头） */
    static JsonObject pub(JsonObject j) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : j.entrySet()) if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue());
        return copy(r);
    }

    private static int page(Q q) {
        try { return Math.max(1, Integer.parseInt(q.v("currPage"))); } catch (NumberFormatException e) { return 1; }
    }

    private static JsonObject page(Q q, List<JsonObject> all) {
        int size = 10, p = page(q);
        int from = Math.min(all.size(), (p - 1) * size), to = Math.min(all.size(), from + size);
        return o("list", arr(all.subList(from, to)), "page", o("currPage", p, "pageSize", size, "totalCount", all.size()));
    }

    static byte[] sha(String s) {
        try { return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] b) { StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.endsWith("/upload")) { upload(ex, path, body, ct == null ? "" : ct); return; }
            if (path.startsWith("/files/")) { file(ex, path.substring(7)); return; }
            if (path.equals("/umeng/update")) { send(ex, 200, "application/json;charset=UTF-8", publishedRelease().toString().getBytes(StandardCharsets.UTF_8)); return; }
            if (path.startsWith("/h5/")) { h5(ex, path.substring(4), query(ex.getRequestURI().getRawQuery())); return; }
            Api a = path.startsWith("/api/") ? api.get(path.substring(4).toLowerCase()) : null;
            if (a == null) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
            Map<String, String> form = ct != null && ct.startsWith("multipart/") ? multipartFields(body, ct) : query(new String(body, StandardCharsets.UTF_8));
            Q q = new Q(form, ex.getRemoteAddress().getAddress().getHostAddress());
            JsonObject r;
            synchronized (this) {
                try { r = forceUpdate ? o("m", -9999, "d", new JsonObject()) : o("m", 1, "d", a.run(q)); } catch (Fail f) { r = o("m", f.m, "d", new JsonObject()); }
            }
            send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            try {
                if (i < 0) m.put(URLDecoder.decode(p, "UTF-8"), "");
                else m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                if (i > 0) m.put(p.substring(0, i), p.substring(i + 1));
            }
        }
        return m;
    }

    /** multipart/form-data 的各部分：[字段名, 文件名（文本字段为 null）, 内容] */
    private static List<Object[]> parts(byte[] body, String ct) {
        List<Object[]> r = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!bm.find()) return r;
        byte[] b = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, b, 0);
        while (pos >= 0) {
            int start = pos + b.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, b, start), he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || he < 0 || he > next) break;
            String h = new String(body, start, he - start, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
            byte[] content = java.util.Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
            r.add(new Object[]{n.find() ? n.group(1) : "", fn.find() ? fn.group(1) : null, content});
            pos = next;
        }
        return r;
    }

    private static Map<String, String> multipartFields(byte[] body, String ct) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Object[] p : parts(body, ct)) if (p[1] == null) m.put((String) p[0], new String((byte[]) p[2], StandardCharsets.UTF_8));
        return m;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** 上传：保存 "file" 部分（或第一个文件部分），返回其 http 地址 */
    private void upload(HttpExchange ex, String path, byte[] body, String ct) throws IOException {
        Object[] file = null;
        for (Object[] p : parts(body, ct)) if (p[1] != null && (file == null || "file".equals(p[0]))) file = p;
        if (file == null && !ct.startsWith("multipart/") && body.length > 0) file = new Object[]{"file", "", body};
        JsonObject r;
        if (file == null) r = o("m", -9, "d", "");
        else {
            String fn = (String) file[1], ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')).toLowerCase() : "";
            if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = path.startsWith("/voice") ? ".mp3" : path.startsWith("/pic") ? ".jpg" : ".txt";
            String name = hex(sha(System.nanoTime() + ":" + rnd.nextLong())).substring(0, 24) + ext;
            Files.write(new File(uploadDir, name).toPath(), (byte[]) file[2]);
            r = o("m", 1, "d", HOST + "/files/" + name);
        }
        send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(uploadDir, name);
        if (!name.matches("[0-9a-f]+\\.[a-z0-9]+") || !f.isFile()) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** H5 页面：固定文字来自 data.json 的 pages，其余按请求参数生成 */
    private void h5(HttpExchange ex, String page, Map<String, String> p) throws IOException {
        if (page.startsWith("img/")) { image(ex, page); return; }
        String title, html;
        JsonObject pages = data.getAsJsonObject("pages");
        synchronized (this) {
            if (pages.has(page)) { title = ""; html = s(pages, page); }
            else if (page.equals("kuaiqianpay.html") || page.equals("show.html")) {
                JsonObject d = new JsonObject();
                try { if (p.get("d") != null) d = new JsonParser().parse(p.get("d")).getAsJsonObject(); } catch (RuntimeException ignored) { }
                String id = p.containsKey("orderId") ? p.get("orderId") : s(d, "orderId");
                JsonObject o = orders.get(id);
                if (o == null) html = "<p>订单不存在</p>";
                else html = "<p>订单号：" + s(o, "orderCode") + "</p><p>" + esc(payTitle(o)) + "</p><p>金额：￥" + s(o, "totalPrice") + "</p><p>状态："
                        + (o.has("_recharge") ? (s(o, "orderStatus").equals("1") ? "待支付" : "已支付") : statusLabel(s(o, "orderType"), s(o, "orderStatus"))) + "</p>"
                        + (page.startsWith("kuaiqian") && s(o, "orderStatus").equals("1") ? "<p>快钱支付暂未完成，订单仍待支付</p>" : "");
                title = page.startsWith("kuaiqian") ? "快钱支付" : "订单详情";
            } else if (page.equals("bmtindex.html")) {
                StringBuilder sb = new StringBuilder();
                for (JsonElement e : data.getAsJsonArray("articles"))
                    sb.append("<p><a href=\"").append(s(e.getAsJsonObject(), "url")).append("\">").append(esc(s(e.getAsJsonObject(), "mainTitle"))).append("</a></p>");
                title = "把脉堂"; html = sb.toString();
            } else if (page.equals("article.html")) {
                title = "文章"; html = "<p>文章不存在</p>";
                for (JsonElement e : data.getAsJsonArray("articles")) if (s(e.getAsJsonObject(), "cmsArticleId").equals(p.get("id"))) {
                    title = s(e.getAsJsonObject(), "mainTitle");
                    html = "<p>" + esc(s(e.getAsJsonObject(), "authorName")) + "</p><p>" + esc(s(e.getAsJsonObject(), "body")) + "</p>";
                }
            } else if (page.equals("mobile/doctorinfo.html")) {
                JsonObject d = doctor(p.get("doctorId"));
                title = d == null ? "医生" : s(d, "name");
                html = d == null ? "<p>医生不存在</p>" : "<p>" + esc(s(d, "hospitalName") + " " + s(d, "departmentName") + " " + s(d, "doctorTitleName"))
                        + "</p><p>擅长：" + esc(s(d, "specialty")) + "</p><p>" + esc(s(d, "doctorDesc")) + "</p>";
            } else if (page.equals("page_ask/tpl.html")) {
                JsonObject w = questions.get(p.get("wendaId"));
                title = w == null ? "问答" : s(w, "title");
                StringBuilder sb = new StringBuilder(w == null ? "<p>问题不存在</p>" : "<p>" + esc(s(w, "content")) + "</p>");
                for (JsonObject a : answers.values())
                    if (w != null && s(a, "_wendaId").equals(s(w, "wendaId"))) sb.append("<p>").append(esc(s(a, "name") + "：" + s(a, "content"))).append("</p>");
                html = sb.toString();
            } else { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        }
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
                + "</title></head><body>" + (title.isEmpty() ? "" : "<h3>" + esc(title) + "</h3>") + html + "</body></html>";
        send(ex, 200, "text/html;charset=UTF-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    /** 图片地址（头像、横幅等）返回按名字着色的纯色 PNG */
    private static void image(HttpExchange ex, String name) throws IOException {
        // Every image path, whatever it names, gives a plain 160x120 PNG whose hue comes from the
        // low byte of the name's hash, not a stored picture.
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        send(ex, 200, "image/png", bo.toByteArray());
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---------------------------------------------------------------- 控制台

    public static void main(String[] args) throws IOException {
        BackendStandIn b = start();
        System.out.println("stand-in backend: " + HOST + "/api, socket 127.0.0.1:" + SOCKET_PORT + "  (help: 命令列表)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+", 3);
            String arg1 = a.length > 1 ? a[1] : "", rest = a.length > 2 ? a[2] : "";
            Object r;
            switch (a[0]) {
                case "": continue;
                case "sms": r = null; for (String[] m : b.smsOutbox()) System.out.println(m[0] + "  " + m[1]); break;
                case "orders":
                    r = null;
                    synchronized (b) {
                        for (JsonObject o : b.orders.values())
                            System.out.println(s(o, "orderId") + "  " + (o.has("_recharge") ? "充值" : goodsLabel(s(o, "orderType"))) + "  status=" + s(o, "orderStatus")
                                    + " comment=" + s(o, "commentStatus") + "  ￥" + s(o, "totalPrice") + "  user=" + s(b.users.get(s(o, "_uid")), "_phone")
                                    + (o.has("_recharge") ? "" : "  session=" + s(o, "goodsRelId")));
                    }
                    break;
                case "questions":
                    r = null;
                    synchronized (b) { for (JsonObject w : b.questions.values()) System.out.println(s(w, "wendaId") + "  " + s(w, "title") + "  回复" + s(w, "postCount")); }
                    break;
                case "reply": r = b.doctorReply(arg1, rest); break;
                case "accept": r = b.acceptOrder(arg1); break;
                case "refuse": r = b.refuseOrder(arg1); break;
                case "remindpay": r = b.remindPay(arg1); break;
                case "remindcomment": r = b.remindComment(arg1); break;
                case "answer": r = b.answerQuestion(arg1, rest); break;
                case "release": {
                    boolean force = rest.equals("force") || rest.startsWith("force ");
                    String log = force ? rest.substring(5).trim() : rest;
                    b.release(arg1.isEmpty() ? null : arg1, force, log.isEmpty() ? null : log);
                    r = "ok";
                    break;
                }
                case "coupon": r = rest.isEmpty() ? b.giveCoupon(arg1) : b.giveCoupon(arg1, rest + "元优惠券", rest, 30, null); break;
                case "quit": b.stop(); return;
                default:
                    r = null;
                    System.out.println("sms | orders | questions | reply <sessionId> <text> | accept|refuse|remindpay|remindcomment <orderId>"
                            + " | answer <wendaId> <text> | coupon <phone> [amount] | release [version [force] [log]] | quit");
            }
            if (r != null) System.out.println(r);
        }
        try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException ignored) { } // 无标准输入时继续服务
    }
}
