/*
 * Drives the patient app's home tab, doctor tab, doctor search screens, doctor page and
 * followed-doctor list under Robolectric, checking what each screen shows and which activity or
 * intent a tap starts. Each test begins from a fresh process, usually signs in a new account, and
 * may seed the backend first through api, askHotQuestion or SERVER before opening screens. Started
 * activities are read one at a time from the application's shadow queue, so drain discards what
 * earlier steps started and started() consumes exactly one intent per call. List helpers count
 * positions differently: rows and names skip header rows, while performItemClick positions include
 * them.
 */
package com.ralroren.babamaipatient;

import static com.ralroren.babamaipatient.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorFocusListActivity;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.doctor.activity.DoctorSearchListActivity;
import com.ralroren.babamaipatient.doctor.activity.OrderInfoActivity;
import com.ralroren.babamaipatient.doctor.activity.PlusFuzhenReservaActivity;
import com.ralroren.babamaipatient.doctor.activity.PlusReservaActivity;
import com.ralroren.babamaipatient.doctor.fragment.DoctorFragment;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.entity.DistrictAreaEntity;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.DoctorSearchInfo;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.home.activity.SearchActivity;
import com.ralroren.babamaipatient.home.activity.SearchActivityByAddView;
import com.ralroren.babamaipatient.webview.WebViewActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Home tab, doctor tab, doctor search, a doctor's page (follow, share, services), followed doctors. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {

    /**
     * Shared password for every account created by signIn.
     */
    private static final String PW = "pw123456";

    @Before
    public void startAsNewProcess() {
        // Resets the app process so state left by one test is not seen by the next.
        AppDriver.freshProcess();
    }


    @Test
    public void homeTabShowsBannersTagsQuestionsAndTopDoctorsAndOpensEach() {
        signIn();
        // The question is posted and answered before the home tab opens, so the first load of the
        // hot-question ticker can already include it.
        askHotQuestion("晚上总是失眠怎么办", 6);
        final FragmentTabActivity tabs = tabs();
        // The condition holds only once the doctor ranking, a disease tag and at least one ticker
        // text are all on screen.
        waitUntil(() -> shows(tabs, "名医推荐") && shows(tabs, "小儿咳嗽") && texts(tabs.findViewById(R.id.wenda_viewpager)).size() > 0);
        assertTrue(shows(tabs, "好评医生") && shows(tabs, "赵德明") && shows(tabs, "失眠") && shows(tabs, "颈椎病"));

        ViewPager banner = (ViewPager) tabs.findViewById(R.id.home_viewpager);
        banner.setCurrentItem(0); // the first banner, whatever the auto-scroll did meanwhile
        // A tap at (10, 10) inside the pager, which the banner handles as a click rather than a
        // swipe.
        tap(banner);
        // started() consumes one intent, so the next started() sees only what the following step
        // launches.
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(BackendStandIn.HOST + "/h5/instructions.html", web.getStringExtra("url"));

        // The third disease tag opens the search screen keyed on its label.
        click(tabs, R.id.disease3);
        assertSearch(started(), "颈椎病");
        click(tabs, R.id.disease_more);
        // The "more" tags button shows a popup window rather than an activity, so it is fetched
        // from the application shadow.
        PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        ListView groups = (ListView) more.getContentView().findViewById(R.id.diseases_listview);
        // Group 1 of the popup's list is expected to be the chronic-disease group.
        View chronic = groups.getAdapter().getView(1, null, groups);
        assertEquals("慢性病", ((TextView) chronic.findViewById(R.id.disea_label_txt)).getText().toString());
        // withText climbs from the tag's TextView to the view holding the click listener, so the
        // click reaches the tag handler.
        withText(chronic, "高血压").performClick();
        assertSearch(started(), "高血压");
        // Choosing a tag must also close the popup.
        assertFalse(more.isShowing());

        tap(tabs.findViewById(R.id.wenda_viewpager));
        Intent ask = started();
        assertEquals(AskAnswerDetailsActivity.class.getName(), ask.getComponent().getClassName());
        // The intent carries the whole AskAnswerInfo, and its title must be one of the ticker's
        // texts.
        String title = ((AskAnswerInfo) ask.getSerializableExtra("askanswerInfo")).getTitle();
        assertTrue(texts(tabs.findViewById(R.id.wenda_viewpager)).contains(title));

        // 每位医生都排出一行：点名医推荐的第二位
        ListView top = (ListView) tabs.findViewById(R.id.doctor_list);
        // One child view per ranked doctor; the home list is expected to show three.
        assertEquals(3, top.getChildCount());
        // Taps 10 px into the second child, which opens the doctor with did 101.
        tap(top, top.getChildAt(1).getTop() + 10);
        Activity page = next(tabs);
        assertTrue(page instanceof DoctorPersonalActivity);
        assertEquals("101", page.getIntent().getStringExtra("currentDid"));
        assertTrue(shows(page, "王建国"));

        // 下拉刷新：重新取回各栏（新的热门问答出现），不重复添加医生排行
        askHotQuestion("孩子夜里咳嗽要紧吗", 8);
        final View ticker = tabs.findViewById(R.id.wenda_viewpager);
        assertFalse(texts(ticker).contains("孩子夜里咳嗽要紧吗"));
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) tabs.findViewById(R.id.pull_refresh_scrollview);
        // Starts the drag on the add button, below the banner, inside the pull-to-refresh scroll
        // view.
        pullDown(pull, tabs.findViewById(R.id.home_add_plus));
        // Waits for the new question to reach the ticker and for the refresh indicator to end.
        waitUntil(() -> texts(ticker).contains("孩子夜里咳嗽要紧吗") && !pull.isRefreshing());
        // Counts across the whole window, so a second copy of the ranking section after refresh
        // would make the count 2.
        assertEquals(1, Collections.frequency(texts(tabs.getWindow().getDecorView()), "名医推荐"));
    }


    @Test
    public void doctorTabListsRankingsMoreOpensPagedListAndADoctorOpensHisPage() {
        final FragmentTabActivity tabs = tabs();
        // Switches to the doctor tab.
        click(tabs, R.id.fragment_tab_contacts);
        waitUntil(() -> shows(tabs, "好评医生") && shows(tabs, "陈小华"));
        ViewGroup sections = (ViewGroup) tabs.findViewById(R.id.container);
        // The container holds two ranking sections, the top list and the good-review list.
        assertEquals(2, sections.getChildCount());

        // The "more" control of the second section opens the paged list for that ranking.
        sections.getChildAt(1).findViewById(R.id.ranking_r).performClick();
        final Activity more = next(tabs);
        assertTrue(more instanceof DoctorSearchListActivity);
        DoctorSearchInfo dsi = (DoctorSearchInfo) more.getIntent().getSerializableExtra("params");
        // The search parameters carry the endpoint, so the paged list fetches the same ranking as
        // the section.
        assertEquals(Common.SELDOCTORTOPLISTLIST, dsi.getUrl());
        final ListView list = (ListView) more.findViewById(R.id.listview);
        waitUntil(() -> rows(list).size() == 2);
        assertTrue(shows(more, "好评医生"));
        assertEquals(Arrays.asList("陈小华", "张明"), names(list));
        // Two rows are less than a full page, so load-more stays off.
        assertFalse(loadMoreOn(list));
        // Position 2 counts the list's header row, so it is the second doctor, 张明, whose did is
        // 103.
        list.performItemClick(null, 2, 0);
        Activity page = next(more);
        assertEquals("103", page.getIntent().getStringExtra("currentDid"));
        assertTrue(shows(page, "上海浦东中医医院"));

        AdapterView<?> top = (AdapterView<?>) sections.getChildAt(0).findViewById(R.id.listview);
        // In this section list position 0 is expected to be 赵德明 (did 105).
        top.performItemClick(null, 0, 0);
        page = next(tabs);
        assertEquals("105", page.getIntent().getStringExtra("currentDid"));
        // The doctor object itself is passed along with the did.
        assertEquals("赵德明", ((DoctorRankInfo) page.getIntent().getSerializableExtra("doctor")).getName());
        assertTrue(shows(page, "赵德明"));
    }


    @Test
    public void searchByMenuAreaHospitalAndLabelListsMatchingDoctors() {
        final FragmentTabActivity tabs = tabs();
        waitUntil(() -> shows(tabs, "名医推荐"));
        click(tabs, R.id.home_add_plus);
        // Advances scheduler time by 150 ms before reading the next started activity.
        advance(150);
        final SearchActivityByAddView search = next(tabs);
        final ListView list = (ListView) search.findViewById(R.id.listview);
        // The search starts filtered to bookable doctors (switch shows 可预约) and lists three of
        // them.
        waitUntil(() -> names(list).size() == 3 && "可预约".contentEquals(((TextView) search.findViewById(R.id.switch_tv)).getText()));
        assertEquals(Arrays.asList("王建国", "李淑芬", "陈小华"), names(list));

        click(search, R.id.switch_tv);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem all = menu.getMenu().getItem(0);
        assertEquals("全部", all.getTitle().toString());
        // Calls the popup's item listener directly with the 全部 item, as a menu choice would; the
        // unfiltered first page has ten doctors.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(all);
        waitUntil(() -> names(list).size() == 10);

        click(search, R.id.area);
        ListView areas = (ListView) search.findViewById(R.id.area_listview);
        assertEquals(Arrays.asList("全部", "北京市", "上海市", "杭州市"), rows(areas));
        // Position 1 of the area list is 北京市, which narrows the result to three doctors.
        areas.performItemClick(null, 1, 0);
        waitUntil(() -> names(list).equals(Arrays.asList("王建国", "李淑芬", "赵德明")));

        click(search, R.id.hospital);
        final ListView hospitals = (ListView) search.findViewById(R.id.hospital_listview);
        // The hospital list is filled only after the area choice, so it is waited for.
        waitUntil(() -> rows(hospitals).equals(Arrays.asList("全部", "北京市中医院", "北京东城中西医结合医院")));
        // Position 3 here selects the hospital whose only listed doctor is 李淑芬.
        hospitals.performItemClick(null, 3, 0);
        waitUntil(() -> names(list).equals(Arrays.asList("李淑芬")));

        final ListView labels = (ListView) search.findViewById(R.id.search_label_listview);
        waitUntil(() -> labels.getAdapter().getCount() == 2);
        // Tapping a label writes it into the search box and searches with it.
        withText(labels.getAdapter().getView(0, null, labels), "月经不调").performClick();
        waitUntil(() -> "月经不调".contentEquals(((EditText) search.findViewById(R.id.searchkey)).getText()));
        waitUntil(() -> names(list).equals(Arrays.asList("李淑芬")));

        // Position 1, after the header, is the first result, 李淑芬 (did 102).
        list.performItemClick(null, 1, 0);
        Activity page = next(search);
        assertEquals("102", page.getIntent().getStringExtra("currentDid"));
        assertTrue(shows(page, "李淑芬"));

        // 旧的搜索页：每行有医生的名字、职称、医院和好评
        Activity older = open(new Intent(app(), SearchActivity.class));
        final ListView doctors = (ListView) older.findViewById(R.id.listview);
        waitUntil(() -> doctors.getAdapter().getCount() > 2);
        // Row 1 of its adapter is expected to hold 王建国 with title, hospital and rating.
        assertTrue(texts(doctors.getAdapter().getView(1, null, doctors)).containsAll(Arrays.asList("王建国", "主任医师", "北京市中医院", "98%")));
    }


    @Test
    public void doctorPageShowsServicesAndLabelsFollowsSharesAndOpensServices() {
        String phone = signIn();
        // Registered before the follow click so the follow broadcast is collected.
        List<Intent> focus = focusBroadcasts();
        final FragmentTabActivity tabs = tabs();
        click(tabs, R.id.fragment_tab_contacts);
        waitUntil(() -> shows(tabs, "王建国"));
        ((AdapterView<?>) ((ViewGroup) tabs.findViewById(R.id.container)).getChildAt(0).findViewById(R.id.listview)).performItemClick(null, 1, 0);
        final Activity page = next(tabs);
        // Waits for labels, services and the follow state, all loaded after the page opens.
        waitUntil(() -> shows(page, "胃痛") && shows(page, "复诊预约") && shows(page, "未关注"));
        assertTrue(shows(page, "北京市中医院") && shows(page, "98%") && shows(page, "从事中医内科临床三十年，擅长调理脾胃。"));

        click(page, R.id.doctorpersonal_follow_layout);
        waitUntil(() -> shows(page, "已关注"));
        // The follow reaches the backend: the account now follows only did 101.
        assertEquals(Arrays.asList("101"), SERVER.followedDids(phone));
        assertEquals(1, focus.size());
        // Flag 0 marks a follow in the broadcast; the unfollow test expects flag 1.
        assertEquals(0, focus.get(0).getIntExtra("flag", -1));
        assertEquals("101", focus.get(0).getStringExtra("doctor"));

        click(page, R.id.doctorpersonal_share_layout);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.qq_friend).performClick();
        // The QQ share path is expected to end in the 分享失败 toast here.
        waitUntil(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // The browser option starts ACTION_VIEW on the doctor's web page, keyed by did.
        share.findViewById(R.id.browser).performClick();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BackendStandIn.HOST + "/h5/mobile/doctorinfo.html?doctorId=101", browser.getDataString());

        ViewGroup services = (ViewGroup) page.findViewById(R.id.doctor_service);
        // Each row holds the service label, the activity it must start and the expected type
        // extra; null means the intent has no type extra, since getStringExtra returns null when
        // the key is absent.
        String[][] rows = {{"首诊预约", PlusReservaActivity.class.getName(), null}, {"复诊预约", PlusFuzhenReservaActivity.class.getName(), null},
                {"诊前咨询", OrderInfoActivity.class.getName(), "2"}, {"在线复诊", OrderInfoActivity.class.getName(), "5"}};
        for (String[] row : rows) {
            // withText finds the label and climbs to its clickable service cell.
            withText(services, row[0]).performClick();
            Intent next = started();
            assertEquals(row[1], next.getComponent().getClassName());
            // Every service intent carries the same did, 101.
            assertEquals("101", next.getStringExtra("did"));
            assertEquals(row[2], next.getStringExtra("type"));
        }
    }


    @Test
    public void followedDoctorsListFromMeTabFollowsChangesAndOpensADoctor() {
        String phone = signIn();
        // Follows did 105 through the backend before the list opens, so the list starts with 赵德明.
        api("/followadd", "followToUid", "105", "followToType", "1");
        final FragmentTabActivity tabs = tabs();
        click(tabs, R.id.fragment_tab_me);
        click(tabs, R.id.me_item_doctors);
        final Activity focusList = next(tabs);
        assertTrue(focusList instanceof DoctorFocusListActivity);
        final ListView list = (ListView) focusList.findViewById(R.id.listview);
        // The focus list has only the pre-followed doctor.
        waitUntil(() -> names(list).equals(Arrays.asList("赵德明")));

        // 在别处（医生主页）关注，列表随之加上
        click(tabs, R.id.fragment_tab_contacts);
        waitUntil(() -> shows(tabs, "张明"));
        ((AdapterView<?>) ((ViewGroup) tabs.findViewById(R.id.container)).getChildAt(1).findViewById(R.id.listview)).performItemClick(null, 1, 0);
        final Activity page = next(tabs);
        waitUntil(() -> shows(page, "未关注"));
        click(page, R.id.doctorpersonal_follow_layout);
        // The already open focus list picks up the follow made on the doctor page without being
        // reopened.
        waitUntil(() -> names(list).equals(Arrays.asList("赵德明", "张明")));

        // Position 2 counts the header: 赵德明 is at 1, so this opens 张明.
        list.performItemClick(null, 2, 0);
        final Activity opened = next(focusList);
        assertEquals("103", opened.getIntent().getStringExtra("currentDid"));
        // The newly opened page reads the followed state back.
        waitUntil(() -> shows(opened, "张明") && shows(opened, "已关注"));
        click(opened, R.id.doctorpersonal_follow_layout);
        waitUntil(() -> names(list).equals(Arrays.asList("赵德明")));
        // After the unfollow the backend still holds only the follow made through api.
        assertEquals(Arrays.asList("105"), SERVER.followedDids(phone));
    }

    // ---------------------------------------------------------------- rules

    /** Paging: a full page turns load-more on and the footer loads the next page; a short page or no result turns it off. */
    @Test
    public void searchPagingSwitchesLoadMoreAndAnEmptyResultShowsNoDoctors() {
        // isJiaHao false and the key 推拿 start a keyword search without the bookable filter.
        final SearchActivityByAddView search = open(new Intent(app(), SearchActivityByAddView.class).putExtra("isJiaHao", false).putExtra("searchKey", "推拿"));
        final ListView list = (ListView) search.findViewById(R.id.listview);
        // Ten names fill a page, which turns load-more on.
        waitUntil(() -> names(list).size() == 10);
        assertTrue(loadMoreOn(list));
        // The footer row is the last adapter position; clicking it fetches page two, adding two
        // doctors.
        footer(list).performClick();
        waitUntil(() -> names(list).size() == 12);
        assertTrue(names(list).containsAll(Arrays.asList("孙立", "杨帆")));

        click(search, R.id.department);
        ListView departments = (ListView) search.findViewById(R.id.department_listview);
        waitUntil(() -> departments.getAdapter().getCount() == 5);
        // Department position 2 leaves eight doctors, a short page, so load-more goes off.
        departments.performItemClick(null, 2, 0);
        waitUntil(() -> names(list).size() == 8);
        assertFalse(loadMoreOn(list));

        EditText key = (EditText) search.findViewById(R.id.searchkey);
        key.setText("没有这种病");
        // The IME search action submits the new key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> names(list).isEmpty());
        assertFalse(loadMoreOn(list));
        rows(list); // CustomAdapter gives a bare placeholder the first time, the no-data row after
        assertEquals(Arrays.asList("暂无医生信息"), rows(list));
    }

    /** The area list is kept for a day: within it the cached copy is shown, after it the list is fetched again. */
    @Test
    public void areaListComesFromTheCacheForADay() {
        Activity first = open(new Intent(app(), SearchActivityByAddView.class));
        // Waits until the area list has been written to the file cache under its key.
        waitUntil(() -> FileStorage.getInstance().getValue("district_are_aentity").length() > 0);
        DistrictAreaEntity cached = FileStorage.getInstance().getObjectValue("district_are_aentity", DistrictAreaEntity.class);
        assertEquals(3, cached.getList().size());
        first.finish();

        // Index 2 is removed before index 1 so the second removal still hits the intended entry;
        // only the first area remains.
        cached.getList().remove(2);
        cached.getList().remove(1);
        // The trimmed copy keeps its fresh timestamp, so the next screen must use it.
        FileStorage.getInstance().saveObjectValue("district_are_aentity", cached);
        Activity second = open(new Intent(app(), SearchActivityByAddView.class));
        click(second, R.id.area);
        // Read with no wait: the cached copy gives 全部 plus the one remaining area.
        assertEquals(Arrays.asList("全部", "北京市"), rows((ListView) second.findViewById(R.id.area_listview)));

        // 25 hours ago, 90,000,000 ms, is older than the one-day limit, so the next screen
        // refetches and shows all three areas plus 全部.
        cached.setTimeStamp(System.currentTimeMillis() - 25 * 3600 * 1000L);
        FileStorage.getInstance().saveObjectValue("district_are_aentity", cached);
        final Activity third = open(new Intent(app(), SearchActivityByAddView.class));
        click(third, R.id.area);
        waitUntil(() -> rows((ListView) third.findViewById(R.id.area_listview)).size() == 4);
    }

    /** Follow needs a login; follow then unfollow change the server, the button and the broadcast, and a new visit reads the state back. */
    @Test
    public void followNeedsLoginThenFollowAndUnfollowRoundTrip() {
        // No account is signed in here.
        final Activity guest = open(new Intent(app(), DoctorPersonalActivity.class).putExtra("currentDid", "102"));
        waitUntil(() -> shows(guest, "李淑芬"));
        click(guest, R.id.doctorpersonal_follow_layout);
        // Following as a guest starts the login action instead.
        assertEquals("com.ralroren.babamaipatient.login", started().getAction());

        String phone = signIn();
        List<Intent> focus = focusBroadcasts();
        // A new page for the same did, now signed in.
        final Activity page = open(new Intent(app(), DoctorPersonalActivity.class).putExtra("currentDid", "102"));
        waitUntil(() -> shows(page, "未关注"));
        click(page, R.id.doctorpersonal_follow_layout);
        waitUntil(() -> shows(page, "已关注"));
        // A second page reads the followed state from the backend rather than from the first page.
        final Activity again = open(new Intent(app(), DoctorPersonalActivity.class).putExtra("currentDid", "102"));
        waitUntil(() -> shows(again, "已关注"));
        click(again, R.id.doctorpersonal_follow_layout);
        waitUntil(() -> shows(again, "未关注"));
        assertTrue(SERVER.followedDids(phone).isEmpty());
        // One broadcast for the follow and one for the unfollow, in order.
        assertEquals(2, focus.size());
        assertEquals(1, focus.get(1).getIntExtra("flag", -1));
    }

    /** The banner turns every 6 s; a banner without a link opens nothing. */
    @Test
    public void bannerAutoScrollsAndABannerWithoutLinkOpensNothing() {
        final FragmentTabActivity tabs = tabs();
        final ViewPager banner = (ViewPager) tabs.findViewById(R.id.home_viewpager);
        // The adapter is set only after the banners load.
        waitUntil(() -> banner.getAdapter() != null);
        // 6000 ms of scheduler time is one auto-scroll step, from item 0 to item 1.
        advance(6000);
        assertEquals(1, banner.getCurrentItem());
        // Clears intents started so far, so only the tap can produce one.
        drain();
        tap(banner);
        // Banner 1 has no link, so nothing starts.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Without network the doctor tab shows the retry layout; retry loads the rankings. */
    @Test
    public void doctorTabWithoutNetworkOffersRetry() throws Exception {
        final FragmentTabActivity tabs = tabs();
        click(tabs, R.id.fragment_tab_contacts);
        waitUntil(() -> shows(tabs, "好评医生"));
        // the network layer's report when the host can't be resolved (no network); loopback never fails that way
        for (Fragment tab : tabs.getFragmentManager().getFragments()) {
            if (tab instanceof DoctorFragment) {
                ((DoctorFragment) tab).dispatchFailureError(new UnknownHostException("no network"), 1);
            }
        }
        final View noConnection = tabs.findViewById(R.id.no_connection);
        // The failure swaps in the no-connection layout.
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        noConnection.findViewById(R.id.retry).performClick();
        // Retry hides that layout again and reloads the ranking.
        waitUntil(() -> noConnection.getVisibility() == View.GONE && shows(tabs, "好评医生"));
    }

    // ---------------------------------------------------------------- helpers

    /** A new account, logged in through the login screen. */
    private static String signIn() {
        // newAccount creates the account with the shared password; logIn goes through the login
        // screen.
        String phone = newAccount(PW);
        logIn(phone, PW);
        // Discards the intents the login flow started so later started() calls see only new ones.
        drain();
        return phone;
    }

    /** The tab screen, opened through the manifest as the splash and login screens open it. */
    private static FragmentTabActivity tabs() {
        FragmentTabActivity tabs = open(new Intent().setClassName(app(), FragmentTabActivity.class.getName()));
        // Discards intents the tab screen starts while opening.
        drain();
        return tabs;
    }

    private static void drain() {
        // Each call pops one intent from the application's started-activity queue, so the empty
        // body still empties it.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    /** The next intent the app started, waiting for it. */
    private static Intent started() {
        // A one-element array because the lambda cannot assign a local variable.
        final Intent[] out = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait; each call
        // consumes one intent.
        waitUntil(() -> (out[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return out[0];
    }

    private static void assertSearch(Intent intent, String key) {
        assertEquals(SearchActivityByAddView.class.getName(), intent.getComponent().getClassName());
        // The key is read as a CharSequence extra, so a plain String extra put as CharSequence
        // also passes.
        assertEquals(key, intent.getCharSequenceExtra("searchKey").toString());
        // The default true makes a missing isJiaHao extra fail the check.
        assertFalse(intent.getBooleanExtra("isJiaHao", true));
    }

    /** A finger tap: down and up at one point. */
    private static void tap(View view) {
        // Taps at y = 10, near the top edge of the view.
        tap(view, 10);
    }

    private static void tap(View view, int y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart, so the view sees a click, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Lets the posted click handling run before the caller checks its result.
        idle();
    }

    /** The view that handles a tap on the text: the TextView showing it, or its nearest ancestor with a listener. */
    /** A finger pulling the view down by 500 px, starting on the given child (the banner would keep the pull to itself). */
    private static void pullDown(View view, View from) {
        // a holds the scroll view's window position, b the child's.
        int[] a = new int[2], b = new int[2];
        view.getLocationInWindow(a);
        from.getLocationInWindow(b);
        // Converts the child's centre to the scroll view's own coordinates; e.g. child top 300,
        // view top 100, child height 80 gives y = 240.
        int y = b[1] - a[1] + from.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // Down, two small moves, a 500 px drag, then release at the same depth, each 20 ms apart.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}};
        for (int[] m : moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, m[0], 20, y + m[1], 0));
        }
        idle();
    }

    private static View withText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        // Stops at root or when no View parent remains, so a text without any clickable ancestor
        // returns the top view reached.
        while (!view.hasOnClickListeners() && view != root && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View root, String text) {
        // contentEquals compares the text as a CharSequence, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first search in child order; the first match wins, so duplicate texts resolve to
        // the earliest one.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of each data row of a list (without the pull-to-refresh header and footer), joined. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        // With one header, two data rows and one footer, getCount is 4 and the loop covers
        // positions 1 and 2.
        int from = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getHeadersCount() : 0;
        int to = a.getCount() - (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getFootersCount() : 0);
        for (int i = from; i < to; i++) {
            // Each row becomes its texts joined by single spaces.
            out.add(String.join(" ", texts(a.getView(i, null, list))));
        }
        return out;
    }

    /** The doctor names of a doctor list, in order. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        // Reads the wrapped CustomAdapter, so positions start at 0 with no header offset.
        CustomAdapter a = (CustomAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Result discarded; it is called before getCustomCount is read.
        a.getCount();
        for (int i = 0; i < a.getCustomCount(); i++) {
            // Only the doctor_name view of each row is read.
            out.add(((TextView) a.getView(i, null, list).findViewById(R.id.doctor_name)).getText().toString());
        }
        return out;
    }

    private static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        // The last adapter position is the footer row.
        return a.getView(a.getCount() - 1, null, list);
    }

    private static boolean loadMoreOn(ListView list) {
        // Load-more counts as on when the footer's content view is visible.
        return footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
    }

    /** Collects the focus_changed_action broadcasts from now on. */
    private static List<Intent> focusBroadcasts() {
        final List<Intent> out = new ArrayList<Intent>();
        // The receiver only appends, so the returned list grows as broadcasts arrive after this
        // call.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                out.add(intent);
            }
        }, new IntentFilter("focus_changed_action"));
        return out;
    }

    /** A question asked at the stand-in by the logged-in user, answered by a doctor so that it is among the hottest. */
    private static void askHotQuestion(String title, int answers) {
        // The content is the title plus a full-width question mark; obj of the reply is the new
        // question's id.
        String id = api("/askquestion", "title", title, "content", title + "？").get("obj").getAsString();
        for (int i = 0; i < answers; i++) {
            // Each call adds one answer, so more answers rank the question higher.
            SERVER.answerQuestion(id, "调畅情志，规律作息 " + i);
        }
    }

    /** Posts to the stand-in with the logged-in user's token, as the app does. */
    private static JsonObject api(String path, String... kv) {
        JsonObject d = new JsonObject();
        // The token stored by logIn; without a sign-in the request goes out with whatever is
        // stored.
        String token = FileStorage.getInstance().getValue("token");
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
            // Fails with the whole reply as message unless the status field m is 1.
            assertEquals(r.toString(), 1, r.get("m").getAsInt());
            return r.getAsJsonObject("d");
        } catch (java.io.IOException e) {
            // Turns network failures into test failures without a throws clause.
            throw new AssertionError(e);
        }
    }
}
