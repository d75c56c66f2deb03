/*
 * Drives the patient app's Q&A and article screens under Robolectric and checks each screen
 * against what the backend at BackendStandIn.HOST holds. Each test starts from a fresh process,
 * walks from the welcome pager to the tab screen and signs in a new account when asked. It then
 * clicks through the screens with the AppDriver helpers. Backend state is set up and read back
 * through direct form posts in http(), so what the UI shows can be compared with the stored
 * records. The list helpers find rows by building each row from the adapter and searching its
 * texts.
 */
package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.activity.LoginActivity;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.find.activity.PulsehallActivity;
import com.ralroren.babamaipatient.find.activity.PulsehallDetailsActivity;
import com.ralroren.babamaipatient.home.activity.AskAnswerActivity;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.home.activity.AskQuestionActivity;
import com.ralroren.babamaipatient.home.activity.AskRecordActivity;
import com.ralroren.babamaipatient.home.activity.MyAskAnswerActivity;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;
import com.ralroren.babamaipatient.wxapi.WXEntryActivity;
import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.standin.BackendStandIn;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Q&A browse and ask, the question detail, my questions and answers, the articles. */
@RunWith(RobolectricTestRunner.class)
public class QaJobsTest {

    @Test
    public void askFromHomeShowsInNewestPagedList() throws Exception {
        Activity tabs = tabs(true);
        ask("热门问" + System.nanoTime());
        // The account is recharged with 10 before asking, so the 5 reward chosen below leaves the
        // balance asserted later at "5.00".
        assertTrue(SERVER.markPaid(new JSONObject(http("/recharge", "rechargePrice=10", token())).getString("obj")));
        click(tabs, R.id.home_question);
        final AskAnswerActivity qa = next(tabs);
        // The Q&A pager opens on page 1 (the hot list), not on the newest list at page 0.
        assertEquals(1, pager(qa).getCurrentItem());
        // Reads the first hot title straight from the backend so the screen can be checked against
        // it.
        final String hot = new JSONObject(http("/hotestanswer", "currPage=1", "")).getJSONArray("list").getJSONObject(0).getString("title");
        await(qa, () -> has(list(qa, 1), hot));
        click(qa, R.id.ask_btn);
        Activity ask = next(qa);
        assertTrue(ask instanceof AskQuestionActivity);
        final String title = "头痛问" + System.nanoTime();
        type(ask, R.id.ask_question_title_et, title);
        type(ask, R.id.ask_question_content_et, "夜里头痛三天");
        type(ask, R.id.ask_question_age, "30");
        click(ask, R.id.ask_question_woman_layout);
        click(ask, R.id.ask_question_togglebtn);
        click(ask, R.id.ask_question_reward_money_btn_1);
        click(ask, R.id.ask_question_img_3);
        // Hands back a picture to the picker that the third image slot started, as if the user had
        // picked one.
        shadowOf(ask).receiveResult(shadowOf(ask).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("intent_selected_picture", picture()));
        click(ask, R.id.ask_question_release_btn);
        // The newest row prefixes the title with the chosen sex and the typed age, which is why
        // the text carries the woman marker and 30.
        waitUntil(() -> ask.isFinishing() && has(list(qa, 0), "(女，30岁)" + title));
        // Publishing switches the pager to the newest list at page 0.
        assertEquals(0, pager(qa).getCurrentItem());
        assertTrue(has(list(qa, 0), "悬赏5元"));
        assertEquals("5.00", SERVER.balance(phone));
        // Newest page 1 lists the latest question first, so index 0 is the one just published.
        JSONObject q = newest(1).getJSONArray("list").getJSONObject(0);
        assertEquals(title, q.getString("title"));
        // The attached picture was uploaded, so its address points at the backend host.
        assertTrue(q.getString("pics").startsWith("http://127.0.0.1:18990/"));

        // 翻页：又有 10 个新问题后它在第二页，加载更多时出现
        for (int i = 0; i < 10; i++) http("/askquestion", "title=t" + i + "&content=c", token());
        click(tabs, R.id.home_question);
        final Activity again = next(tabs);
        final ListView newest = list(again, 0);
        // The first load shows 10 questions, so after 10 newer ones the published question is the
        // 11th and is not yet on screen.
        waitUntil(() -> rows(newest) == 10);
        assertFalse(has(newest, "(女，30岁)" + title));
        // Clicking the footer row loads the next page, which holds the published question.
        footer(newest).performClick();
        waitUntil(() -> rows(newest) > 10);
        tapRow(newest, "(女，30岁)" + title);
        Activity detail = next(again);
        assertTrue(detail instanceof AskAnswerDetailsActivity);
        assertTrue(has(answerList(detail), "夜里头痛三天"));
    }

    @Test
    public void askNeedsTokenTitleAndContent() {
        Activity tabs = tabs(false);
        click(tabs, R.id.home_question);
        Activity qa = next(tabs);
        click(qa, R.id.ask_btn);
        // Without a token the ask button opens the login screen instead of the ask form.
        assertTrue(next(qa) instanceof LoginActivity);

        signIn();
        // Signing in lets the same Q&A screen, still open, now open the ask form.
        click(qa, R.id.ask_btn);
        Activity ask = next(qa);
        // Validation runs in a fixed order: title first, then description, then reward amount.
        // Each check stops the release, so the form stays open.
        click(ask, R.id.ask_question_release_btn);
        assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.ask_question_title_et, "只有标题");
        click(ask, R.id.ask_question_release_btn);
        assertEquals("请描述您的问题", ShadowToast.getTextOfLatestToast());
        type(ask, R.id.ask_question_content_et, "和描述");
        // Turning the reward toggle on without picking an amount is what triggers the third
        // message.
        click(ask, R.id.ask_question_togglebtn);
        click(ask, R.id.ask_question_release_btn);
        assertEquals("请选择悬赏金额", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isFinishing());
    }

    @Test
    public void detailListsAnswersRepliesLikesOnceAndShares() throws Exception {
        Activity tabs = tabs(true);
        final String title = "胃胀问" + System.nanoTime();
        String id = ask(title);
        SERVER.answerQuestion(id, "少食多餐");
        // Together with the first answer this gives 11 answers. The first page shows 10 of them,
        // so "第10条", the 11th, appears only after the footer loads page two.
        for (int i = 1; i <= 10; i++) SERVER.answerQuestion(id, "第" + i + "条");
        click(tabs, R.id.home_question);
        final Activity qa = next(tabs);
        click(qa, R.id.newest);
        await(qa, () -> has(list(qa, 0), "(男，40岁)" + title));
        tapRow(list(qa, 0), "(男，40岁)" + title);
        final Activity detail = next(qa);
        final ListView answers = answerList(detail);
        await(detail, () -> has(answers, "少食多餐"));
        assertFalse(has(answers, "第10条"));
        footer(answers).performClick();
        await(detail, () -> has(answers, "第10条"));

        // 未输入就回复：回复框里只有提示，不发送
        click(detail, R.id.askanswer_detail_reply_btn);
        assertEquals("评论内容不可为空", ShadowToast.getTextOfLatestToast());
        // 底部回复：文字加图片
        detail.findViewById(R.id.askanswer_detail_reply_edt).dispatchTouchEvent(down());
        Dialog input = ShadowDialog.getLatestDialog();
        input.findViewById(com.ralroren.ralroren.R.id.add_img).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("intent_selected_picture", picture()));
        ((EditText) input.findViewById(com.ralroren.ralroren.R.id.input_edt)).setText("谢谢医生");
        input.findViewById(com.ralroren.ralroren.R.id.complete).performClick();
        await(detail, () -> has(answers, "谢谢医生"));
        // The 11 earlier answers sit at indexes 0 to 10, so this reply is at 11. Content type "6"
        // marks a picture reply whose content is a JSON object carrying picUrl.
        JSONObject mine = answersAt(id).getJSONObject(11);
        assertEquals("6", mine.getString("contentType"));
        assertTrue(new JSONObject(mine.getString("content")).getString("picUrl").startsWith("http://127.0.0.1:18990/"));

        // 底部回复框留下草稿
        detail.findViewById(R.id.askanswer_detail_reply_edt).dispatchTouchEvent(down());
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.ralroren.ralroren.R.id.input_edt)).setText("多喝水吗");
        // Cancelling the dialog still leaves the typed text as a draft in the bottom reply field.
        input.findViewById(com.ralroren.ralroren.R.id.cancel).performClick();

        // 回复医生的回答
        rowOf(answers, "少食多餐").findViewById(R.id.askanswer_detail_listview_item_reply).performClick();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(com.ralroren.ralroren.R.id.input_edt)).setText("要忌口吗");
        input.findViewById(com.ralroren.ralroren.R.id.complete).performClick();
        await(detail, () -> has(answers, "回复王建国:要忌口吗"));
        // This second reply lands at index 12, after the picture reply at 11.
        assertEquals("王建国", answersAt(id).getJSONObject(12).getString("toName"));
        // 回复按钮发出草稿：作为文字回复问题，回复框清空
        click(detail, R.id.askanswer_detail_reply_btn);
        await(detail, () -> has(answers, "多喝水吗"));
        assertFalse(has(answers, "回复王建国:[草稿] 多喝水吗"));
        assertEquals("", ((TextView) detail.findViewById(R.id.askanswer_detail_reply_edt)).getText().toString());

        // 点赞只算一次
        rowOf(answers, "少食多餐").findViewById(R.id.askanswer_detail_listview_item_zan_layout).performClick();
        // The second tap must not count again, so the stored zanCount stays at 1.
        rowOf(answers, "少食多餐").findViewById(R.id.askanswer_detail_listview_item_zan_layout).performClick();
        waitUntil(() -> answersAt(id).getJSONObject(0).getInt("zanCount") == 1);
        assertEquals("1", ((TextView) rowOf(answers, "少食多餐").findViewById(R.id.askanswer_detail_listview_item_zan)).getText().toString());

        // 医生头像打开医生主页
        rowOf(answers, "少食多餐").findViewById(R.id.askanswer_detail_listview_item_head).performClick();
        // The head tap starts the doctor page with the answer's doctor id in the "currentDid"
        // extra.
        Intent doctor = shadowOf(detail).getNextStartedActivity();
        assertEquals(DoctorPersonalActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals("101", doctor.getStringExtra("currentDid"));

        // 微信分享成功后计数
        WXAPIFactory.setTestAnswer(0, null);
        click(detail, R.id.ask_question_share_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        assertTrue(next(detail) instanceof WXEntryActivity);
        waitUntil(() -> question(id).getInt("shareCount") == 1);

        // 离开自己的问题清掉问答未读
        FileStorage.getInstance().saveValue("askAnswerUnread", "1");
        // Pausing the detail of the user's own question resets the Q&A unread flag from "1" to
        // "0".
        new android.app.Instrumentation().callActivityOnPause(detail);
        assertEquals("0", FileStorage.getInstance().getValue("askAnswerUnread"));
    }

    @Test
    public void myQuestionsAndAnswersOpenTheDetail() throws Exception {
        Activity tabs = tabs(true);
        final String title = "失眠问" + System.nanoTime();
        String id = ask(title);
        // Adds a text reply (postContentType=1) as the asker, so it shows both under my answers
        // and in the detail.
        http("/questionreply", "threadId=" + id + "&postContent=" + enc("补充：多梦") + "&postContentType=1", token());
        FileStorage.getInstance().saveValue("askAnswerUnread", "1");
        click(tabs, R.id.fragment_tab_found);
        click(tabs, R.id.answer);
        final Activity mine = next(tabs);
        assertTrue(mine instanceof MyAskAnswerActivity);
        // Opening the my Q&A screen resets the Q&A unread flag.
        assertEquals("0", FileStorage.getInstance().getValue("askAnswerUnread"));
        await(mine, () -> has(list(mine, 0), title));
        tapRow(list(mine, 0), title);
        final Activity detail = next(mine);
        await(detail, () -> has(answerList(detail), "补充：多梦"));

        // The my answers tab is the pager's page 1.
        click(mine, R.id.myanswer);
        final ListView answers = list(mine, 1);
        await(mine, () -> has(answers, "补充：多梦"));
        tapRow(answers, "补充：多梦");
        final Activity fromAnswer = next(mine);
        await(fromAnswer, () -> has(answerList(fromAnswer), title));

        // The ask record screen is opened directly by intent rather than through a menu.
        final Activity record = open(new Intent(app(), AskRecordActivity.class));
        final ListView records = (ListView) record.findViewById(R.id.askrecord_listView);
        await(record, () -> has(records, title));
        tapRow(records, title);
        assertTrue(next(record) instanceof AskAnswerDetailsActivity);
    }

    @Test
    public void articlesListLikeOncePictureLinkAndDetail() throws Exception {
        Activity tabs = tabs(true);
        FileStorage.getInstance().saveValue("pulsehallUnread", "1");
        click(tabs, R.id.fragment_tab_found);
        click(tabs, R.id.pulsehall);
        final Activity hall = next(tabs);
        assertTrue(hall instanceof PulsehallActivity);
        // Opening the article hall resets its unread flag.
        assertEquals("0", FileStorage.getInstance().getValue("pulsehallUnread"));
        final ListView lv = (ListView) hall.findViewById(R.id.pulsehall_listview);
        await(hall, () -> has(lv, "秋季润燥话养生"));

        // The row's count must match the backend's dingCount before the like, so the later +1
        // check is exact.
        final int likes = article("301").getInt("dingCount");
        assertEquals("" + likes, zans(lv));
        rowOf(lv, "秋季润燥话养生").findViewById(R.id.zan_layout).performClick();
        await(hall, () -> ("" + (likes + 1)).equals(zans(lv)));
        rowOf(lv, "秋季润燥话养生").findViewById(R.id.zan_layout).performClick();
        // A second like is refused with a toast and leaves the backend count at likes + 1.
        assertEquals("您已赞过", ShadowToast.getTextOfLatestToast());
        assertEquals(likes + 1, article("301").getInt("dingCount"));

        // 图片打开大图
        ViewGroup pics = (ViewGroup) rowOf(lv, "经期调理小常识").findViewById(R.id.pulsehall_listview_item_pics);
        ((AdapterView<?>) pics).performItemClick(null, 1, 0);
        Intent big = shadowOf(hall).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(2, big.getStringArrayListExtra("urls").size());
        assertEquals(1, big.getIntExtra("start", -1));

        // 链接打开网页
        rowOf(lv, "秋季润燥话养生").findViewById(R.id.pulsehall_listview_item_link).performClick();
        Activity web = next(hall);
        assertTrue(web instanceof PulseHallWebViewActivity);
        // The web page url is built from the backend host and the article id 301.
        assertEquals("http://127.0.0.1:18990/h5/article.html?id=301", web.getIntent().getStringExtra("url"));
        assertEquals("秋燥易伤肺，宜多食梨、百合、银耳，早睡早起。", web.getIntent().getStringExtra("content"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.share).getVisibility());
        click(web, R.id.share);
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick();
        assertTrue(next(web) instanceof WXEntryActivity);

        // 点行打开详情
        tapRow(lv, "秋季润燥话养生");
        Activity detail = next(hall);
        assertTrue(detail instanceof PulsehallDetailsActivity);
        assertTrue(has((ListView) detail.findViewById(R.id.listview), "秋燥易伤肺"));
    }

    // ---------------------------------------------------------------- helpers

    @Before
    public void startAsNewProcess() {
        // Each test runs in a new app process, so stored values such as token and unread flags do
        // not carry over.
        AppDriver.freshProcess();
    }

    /** Waits for the condition; on a timeout the assertion names what the screen shows. */
    private static void await(Activity screen, Callable<Boolean> condition) {
        try {
            waitUntil(condition);
        } catch (AssertionError e) {
            // Keeps the original timeout as the cause and adds the screen's texts and latest toast
            // to the message.
            throw new AssertionError("screen shows " + texts(screen.getWindow().getDecorView()) + "; toast " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** From the app's start to the tabs; logged in as a new account if asked. */
    private static Activity tabs(boolean loggedIn) {
        Activity welcome = launch();
        ((ViewPager) welcome.findViewById(R.id.viewpager)).setCurrentItem(3);
        click(welcome, R.id.btn);
        Activity tabs = next(welcome);
        assertTrue(tabs instanceof FragmentTabActivity);
        if (loggedIn) {
            signIn();
        }
        return tabs;
    }

    /** Logs a new account in through the login screen and waits until it is the stored user. */
    private static String phone;

    private static void signIn() {
        phone = newAccount("abc123");
        logIn(phone, "abc123");
        // Login finishes asynchronously; the stored user info containing the phone marks it done.
        waitUntil(() -> FileStorage.getInstance().getValue("current_userinfo").contains(phone));
    }

    private static String token() {
        return FileStorage.getInstance().getValue("token");
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.view_pager);
    }

    /** The list on the pager's page. */
    private static ListView list(Activity activity, int page) {
        ViewPager pager = pager(activity);
        // The list is looked up inside the page fragment's view, so that view must already exist
        // when this is called.
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        return (ListView) f.getView().findViewById(R.id.listview);
    }

    private static int rows(ListView lv) {
        // Counts data rows only, for example 12 adapter items with one header and one footer give
        // 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View footer(ListView lv) {
        // Assumes the footer is the adapter's last item and builds a new view for it from the
        // adapter.
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    /** The position of the row that holds the text, among the rows the list has laid out; -1 if none. */
    private static int positionOf(ListView lv, String text) {
        // Each row is built fresh from the adapter and its texts are matched by substring, so the
        // first row containing the text wins.
        for (int i = 0; i < lv.getCount(); i++) {
            for (String t : texts(lv.getAdapter().getView(i, null, lv))) {
                if (t.contains(text)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean has(ListView lv, String text) {
        return positionOf(lv, text) >= 0;
    }

    private static View rowOf(ListView lv, String text) {
        int i = positionOf(lv, text);
        assertTrue("no row with " + text, i >= 0);
        // Returns a newly built row view; clicks on its children still reach the adapter's
        // listeners.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void tapRow(ListView lv, String text) {
        int i = positionOf(lv, text);
        assertTrue("no row with " + text, i >= 0);
        // Runs the list's click with the row's view, position and id, then idles so the started
        // screen is ready for next().
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
        idle();
    }

    private static ListView answerList(Activity detail) {
        return (ListView) detail.findViewById(R.id.ask_answerdetail_listview);
    }

    private static String zans(ListView articles) {
        // The likes count is shown in the row's comment_num view.
        return ((TextView) rowOf(articles, "秋季润燥话养生").findViewById(R.id.pulsehall_listview_item_comment_num)).getText().toString();
    }

    private static MotionEvent down() {
        // A single down event at (1, 1) is enough to trigger the reply field's touch handling.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
    }

    /** A picture file as the picture picker hands it back. */
    private static ArrayList<String> picture() throws Exception {
        // The nanoTime name keeps each picture file distinct inside the app's cache directory.
        File f = new File(app().getCacheDir(), "pic" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a 20 by 20 PNG so the upload has a real image file to read.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> r = new ArrayList<String>();
        r.add(f.getAbsolutePath());
        return r;
    }

    /** Asks a question at the stand-in as the logged-in user, returns its id. */
    private static String ask(String title) throws Exception {
        // Sex and age 40 set here make the list show the question with the male, 40 prefix that
        // the tests search for.
        return new JSONObject(http("/askquestion", "title=" + enc(title) + "&content=" + enc("描述") + "&sexV2=" + enc("男") + "&ageV2=40", token())).getString("obj");
    }

    private static JSONObject newest(int page) throws Exception {
        return new JSONObject(http("/newaskquestion", "currPage=" + page, ""));
    }

    private static JSONObject question(String id) throws Exception {
        return new JSONObject(http("/seldoctorwendabyid", "wendaId=" + id, "")).getJSONObject("obj");
    }

    /** The question's answers at the stand-in, oldest first (two pages). */
    private static org.json.JSONArray answersAt(String id) throws Exception {
        org.json.JSONArray all = new org.json.JSONArray();
        // Reads pages 1 and 2 only; the detail test reaches index 12, so it relies on those two
        // pages holding all 13 replies.
        for (int page = 1; page <= 2; page++) {
            org.json.JSONArray l = new JSONObject(http("/answerlist", "threadId=" + id + "&currPage=" + page, "")).getJSONArray("list");
            for (int i = 0; i < l.length(); i++) all.put(l.getJSONObject(i));
        }
        return all;
    }

    private static JSONObject article(String id) throws Exception {
        // Searches only the first article page and returns null when the id is not there.
        org.json.JSONArray l = new JSONObject(http("/selcmsarticlepagelist", "currPage=1", "")).getJSONArray("list");
        for (int i = 0; i < l.length(); i++) {
            if (l.getJSONObject(i).getString("cmsArticleId").equals(id)) {
                return l.getJSONObject(i);
            }
        }
        return null;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Posts a form to the stand-in's API, returns the reply's d. */
    private static String http(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendStandIn.HOST + "/api" + path).openConnection();
        c.setDoOutput(true);
        // The token is always appended as t, empty for the public calls.
        c.getOutputStream().write((form + "&t=" + token).getBytes(StandardCharsets.UTF_8));
        JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The reply must report m = 1; otherwise the assertion message shows the whole reply.
        assertEquals(r.toString(), 1, r.getInt("m"));
        // Returns d as a string, which callers parse again as a JSON object.
        return r.getString("d");
    }
}
