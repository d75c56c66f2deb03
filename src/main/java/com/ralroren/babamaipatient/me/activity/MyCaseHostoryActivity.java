/*
 * Shows one patient's details and case-history list, with pull-to-refresh and paged load-more.
 * When started with a "member" extra it loads that member at once. Otherwise it fetches the family
 * member list and uses the member with relationship "0", and a "loginagain" broadcast repeats that
 * fetch. The first load goes through request and lands in onSuccessResponse(JSONBaseEntity, int),
 * which fills caseInfoList, builds the adapter and chooses between the list and the empty layout.
 * Refresh and load-more go through requestNoProcessBar and land in onSuccessResponseNoProcessBar,
 * which update the same list and share currentPage and patientId.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.CaseHostoryListAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.CaseHostoryInfoEntity;
import com.ralroren.babamaipatient.entity.MemberCaseInfo;
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *病例界面
 * 
 */
public class MyCaseHostoryActivity extends BaseActivity<JSONBaseEntity> implements
        XListView.IXListViewListener {

    private LinearLayout back;
    private XListView listView;
    private LinearLayout noCaseHostoryLayout;
    private LinearLayout listViewLayout;
    private Button addBtn;
    private CaseHostoryListAdapter adapter;
    /**
     * Request types that route each response to its branch: REFRESH for the first load and for
     * pull-to-refresh, MORE for load-more, and GETUSERMEMBER for the member list.
     */
    private static final int REFRESH = 0x01;
    private static final int MORE = REFRESH + 1;
    private static final int GETUSERMEMBER = MORE + 1;
    private RoundImageView head;
    private TextView personal_name;
    private TextView personal_sex;
    private TextView personal_age;
    /**
     * Patient whose cases are requested. Refresh and load-more both send it, so pull-to-refresh is
     * enabled only once it is set.
     */
    private String patientId;
    /**
     * Starts at -1. The first load or a refresh sets it before any load-more, because only their
     * responses enable load-more.
     */
    private int currentPage = -1;
    /**
     * Shared by the adapter and all response paths. The first load and refresh replace its
     * contents; load-more appends to it.
     */
    private List<MemberCaseInfo> caseInfoList = new ArrayList<MemberCaseInfo>();

    @Override
    public void initView() {
        super.initView();
        initLoadProgressDialog();
        setContentView(R.layout.activity_mypatientpersonal);// 设置布局
        back = (LinearLayout) findViewById(R.id.addbank_return);
        listViewLayout = (LinearLayout) findViewById(R.id.patient_personal_layout);
        noCaseHostoryLayout = (LinearLayout) findViewById(R.id.patient_personal_no_layout);
        addBtn = (Button) findViewById(R.id.patient_personal_btn);

        listView = (XListView) findViewById(R.id.patient_personal_listview);
        // Load-more starts off. Only a first load or refresh that returns a full page turns it on.
        listView.setPullLoadEnable(false);
        head = (RoundImageView) findViewById(R.id.personal_head);
        personal_name = (TextView) findViewById(R.id.personal_name);
        personal_sex = (TextView) findViewById(R.id.personal_sex);
        personal_age = (TextView) findViewById(R.id.personal_age);

        back.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list treats position 0 as a header and the last position as a footer, so a
                // case row at position p shows caseInfoList[p - 1]. For example, position 1 opens
                // the first case.
                if (position >= listView.getCount() - 1) {
                    // footer
                }
                else {
                    if (position == 0) {
                        // header
                    }
                    else {
                        Intent intent = new Intent(MyCaseHostoryActivity.this,
                                ViewCaseActivity.class);
                        intent.putExtra("caseinfo", (Serializable) caseInfoList.get(position - 1));
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setXListViewListener(this);

        MemberInfo member = (MemberInfo) getIntent().getSerializableExtra("member");
        // Without a member the patient is unknown, so pull-to-refresh stays off until the
        // member-list response finds one.
        if (member == null) {
            getFamiliesInfo();
            listView.setPullRefreshEnable(false);
        }
        else {
            patientId = member.getPatientId();
            listView.setPullRefreshEnable(true);
            getCaseInfo(member.getPatientId());
            fillInfo(member);
        }

        registerReceiver();
    }

    /**
     * Fills the header. The picture loads with the boy image as placeholder and fallback, and an
     * empty name shows a prompt text. Only sex "1" shows "男"; any other or empty code shows "女".
     * The age is computed from the birthday.
     */
    private void fillInfo(MemberInfo member) {
        ImageLoaderUtils.LoadImage(member.getPatientHeadPic(), head, R.drawable.boy120,
                R.drawable.boy120);
        if (!Utils.isEmpty(member.getPatientName())) {
            personal_name.setText(member.getPatientName());
        }
        else {
            personal_name.setText("您的姓名");
        }
        if (!Utils.isEmpty(member.getPatientSex()) && member.getPatientSex().equals("1")) {
            personal_sex.setText("男");
        }
        else {
            personal_sex.setText("女");
        }
        personal_age.setText(Utils.getAge(member.getPatientBirthday()) + "");
    }

    private void getFamiliesInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        // Sent without a progress dialog. The GETUSERMEMBER response is parsed from its string
        // form in onSuccessResponse(String, int).
        requestNoProcessBar(Common.GETUSERMEMBER, PUtils.requestMapParam4Http(map), GETUSERMEMBER);
    }

    /**
     * Asks for the patient's cases without a page number, as type REFRESH, with the progress
     * dialog shown.
     */
    private void getCaseInfo(String patientId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("patientId", patientId);
        request(Common.MEMBERDISEAHISTORYLIST, PUtils.requestMapParam4Http(map),
                CaseHostoryInfoEntity.class, REFRESH);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.addbank_return:
                finish();
                break;

            default:
                break;
        }
    }

    // 注册广播接收相关信息
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginagain");
        lbm.registerReceiver(loginAgainReceiver, filter);
    }

    /**
     * Refetches the member list after a "loginagain" broadcast, which chooses the patient again
     * and reloads its cases.
     */
    private BroadcastReceiver loginAgainReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            getFamiliesInfo();
        }
    };

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                // Clearing first makes a repeat load replace the cases rather than add to them.
                caseInfoList.clear();
                if (((CaseHostoryInfoEntity) t).getList() != null) {
                    caseInfoList.addAll(((CaseHostoryInfoEntity) t).getList());
                    // A full first page turns load-more on; load-more then asks for the page after this one.
                    listView.setPullLoadEnable(caseInfoList.size() >= ((CaseHostoryInfoEntity) t).getPage().getPageSize());
                    // Keeps the server's page number, so the next load-more asks for the page
                    // after it.
                    currentPage = ((CaseHostoryInfoEntity) t).getPage().getCurrPage();
                    if (caseInfoList != null) {
                        if (caseInfoList.size() > 0) {
                            // 隐藏没有病例的提示布局
                            noCaseHostoryLayout.setVisibility(View.GONE);
                            listViewLayout.setVisibility(View.VISIBLE);

                            // A new adapter is made on each first load that has content; the
                            // no-progress-bar paths reuse it through notifyDataSetChanged.
                            adapter = new CaseHostoryListAdapter(this, caseInfoList);
                            listView.setAdapter(adapter);
                        }
                        else {
                            // An empty list hides the list layout and shows the no-cases layout.
                            noCaseHostoryLayout.setVisibility(View.VISIBLE);
                            listViewLayout.setVisibility(View.GONE);
                        }
                    }
                    else {
                        // 显示没有病例的提示布局
                        noCaseHostoryLayout.setVisibility(View.VISIBLE);
                        listViewLayout.setVisibility(View.GONE);
                    }
                }
                else {
                    // 显示没有病例的提示布局
                    noCaseHostoryLayout.setVisibility(View.VISIBLE);
                    listViewLayout.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                caseInfoList.clear();
                if (((CaseHostoryInfoEntity) t).getList() != null) {
                    caseInfoList.addAll(((CaseHostoryInfoEntity) t).getList());
                    // Example with a page size of 10: receiving 7 cases turns load-more off, while
                    // receiving 10 turns it on.
                    if (caseInfoList.size() < ((CaseHostoryInfoEntity) t).getPage().getPageSize()) {
                        listView.setPullLoadEnable(false);
                    }
                    else {
                        listView.setPullLoadEnable(true);
                    }
                    // adapter is still null when the first load came back empty, so there is
                    // nothing to notify.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Also runs when the list is null, so the pull ends in either case.
                listView.stopRefresh();
                break;
            case MORE:
                if (((CaseHostoryInfoEntity) t).getList() != null) {
                    caseInfoList.addAll(((CaseHostoryInfoEntity) t).getList());
                    // Reached only after load-more was enabled by a full first load or refresh,
                    // which means an adapter already exists.
                    adapter.notifyDataSetChanged();
                    // Example: after page 1, load-more sends 2. The response's page 2 is stored
                    // here, and the next load-more sends 3.
                    currentPage = ((CaseHostoryInfoEntity) t).getPage().getCurrPage();
                }
                listView.stopLoadMore();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        switch (type) {
            case GETUSERMEMBER:
                Gson gson = new Gson();
                MemberEntity entity = gson.fromJson(jsonString, MemberEntity.class);
                // Uses the first member with relationship "0". If there is none, no cases load and
                // pull-to-refresh stays as initView set it.
                if (entity.getList().size() > 0) {
                    Iterator<MemberInfo> iterator = entity.getList().iterator();
                    while (iterator.hasNext()) {
                        MemberInfo member = iterator.next();
                        if ("0".equals(member.getRelationship())) {
                            patientId = member.getPatientId();
                            listView.setPullRefreshEnable(true);
                            getCaseInfo(member.getPatientId());
                            fillInfo(member);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        Map<String, String> map = new HashMap<String, String>();
        currentPage = 1;
        map.put("currPage", currentPage + "");
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("patientId", patientId);
        requestNoProcessBar(Common.MEMBERDISEAHISTORYLIST, PUtils.requestMapParam4Http(map),
                CaseHostoryInfoEntity.class, REFRESH);
    }

    @Override
    public void onLoadMore() {
        Map<String, String> map = new HashMap<String, String>();
        // The page is advanced before sending; a successful response then overwrites it with the
        // server's page number.
        currentPage++;
        map.put("currPage", currentPage + "");
        map.put("token", FileStorage.getInstance().getValue("token"));
        map.put("patientId", patientId);
        requestNoProcessBar(Common.MEMBERDISEAHISTORYLIST, PUtils.requestMapParam4Http(map),
                CaseHostoryInfoEntity.class, MORE);
    }

    @Override
    protected void onDestroy() {
        // Removes the "loginagain" receiver that registerReceiver added in initView.
        super.onDestroy();
        // 取消注册
        lbm.unregisterReceiver(loginAgainReceiver);
    }

    @Override
    public void onMInvalidate(int m, int type) {
        super.onMInvalidate(m, type);
        if (type == REFRESH) {
            listView.stopRefresh();
        }
    }

}
