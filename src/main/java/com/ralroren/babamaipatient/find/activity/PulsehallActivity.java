/*
 * Shows a pull-to-refresh, paged list of PulseHallInfo articles and opens the detail screen for a
 * tapped one. ParamsKeeper holds the paging state: the first load and every pull gesture send its
 * currPage through TransToMap, and the success callbacks write back the page number the server
 * reports. Tapping a row stores the article in the static currentPulseHallInfo before starting
 * PulsehallDetailsActivity, which reads it from there, so it must be set first. Refresh replaces
 * the shared list, load-more appends to it, and the adapter is then notified.
 */
package com.ralroren.babamaipatient.find.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.PulseHallListAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.PluseHallEntity;
import com.ralroren.babamaipatient.entity.PulseHallInfo;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PulsehallActivity extends BaseActivity<PluseHallEntity> {
    private LinearLayout back;
    private XListView listView;
    private PulseHallListAdapter adapter;
    private List<PulseHallInfo> list = new ArrayList<PulseHallInfo>();
    /**
     * Paging state for requests: currPage is the page being asked for, realPage is the last page a
     * success response reported, and pageSize is the page length the server last gave.
     */
    class ParamsKeeper {
        private int currPage = 1;
        private int realPage = 1; // 这里由于涉及到下拉刷新，故重写一个变量
        private int pageSize = 1;

        /**
         * Only currPage is put in the map before PUtils.requestMapParam4Http wraps it; pageSize
         * and realPage are never sent.
         */
        public Map<String, String> TransToMap() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("currPage", "" + currPage);
            return PUtils.requestMapParam4Http(params);
        }
    }

    private ParamsKeeper params;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    public static PulseHallInfo currentPulseHallInfo;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_pulsehall);
        params = new ParamsKeeper();
        back = (LinearLayout) findViewById(R.id.pulsehall_return);
        listView = (XListView) findViewById(R.id.pulsehall_listview);
        // Load-more stays off until the first REFRESH response shows whether a full page came
        // back.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        adapter = new PulseHallListAdapter(this, list);
        listView.setAdapter(adapter);
        // 脉象圈未读置0
        FileStorage.getInstance().saveValue("pulsehallUnread", "0");
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh resets both counters to page 1, so the next load-more asks for page 2.
                params.realPage = 1;
                params.currPage = params.realPage;
                requestNoProcessBar(Common.SELCMSARTICLEPAGELIST, params.TransToMap(), PluseHallEntity.class, REFRESH);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last confirmed one without touching realPage, which
                // changes only in success callbacks; a load-more that gets no success therefore
                // asks for the same page again on the next try, e.g. realPage 2 sends currPage 3
                // each time.
                params.currPage = params.realPage + 1;
                requestNoProcessBar(Common.SELCMSARTICLEPAGELIST, params.TransToMap(), PluseHallEntity.class, LOADMORE);
            }
        });
        // 点条目看文章详情：详情页从 currentPulseHallInfo 取这篇文章
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items that are not PulseHallInfo are ignored and open nothing.
                if (parent.getItemAtPosition(position) instanceof PulseHallInfo) {
                    currentPulseHallInfo = (PulseHallInfo) parent.getItemAtPosition(position);
                    startActivity(new Intent(PulsehallActivity.this, PulsehallDetailsActivity.class));
                }
            }
        });
        back.setOnClickListener(this);
        initLoadProgressDialog();
        // The first page is fetched with request, after the load dialog is set up, and tagged
        // REFRESH, so its result goes through the same list replacement as a pull refresh.
        request(Common.SELCMSARTICLEPAGELIST, params.TransToMap(), PluseHallEntity.class, REFRESH);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
        case R.id.pulsehall_return:
            finish();
            break;
        }
    }

    @Override
    public void onSuccessResponse(PluseHallEntity entity, int action) {
        super.onSuccessResponse(entity, action);
        PluseHallEntity p = entity;
        switch (action) {
        case REFRESH:
            list.clear();
            list.addAll(p.getList());
            params.pageSize = p.getPage().getPageSize();
            // A short page means there is nothing more to load: with pageSize 10, 7 items turn
            // load-more off and 10 turn it on.
            if (list.size() < params.pageSize)
                listView.setPullLoadEnable(false);
            else
                listView.setPullLoadEnable(true);
            params.realPage = entity.getPage().getCurrPage();
            adapter.notifyDataSetChanged();
            listView.stopRefresh();
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int action) {
        super.onSuccessResponse(jsonString, action);
        if (action == 1) {
            // For action 1, the row at the adapter's static currentIndex is marked zaned and its
            // dingCount goes up by one, e.g. 5 to 6, without reloading the list.
            list.get(PulseHallListAdapter.currentIndex).setZaned(true);
            list.get(PulseHallListAdapter.currentIndex).setDingCount(list.get(PulseHallListAdapter.currentIndex).getDingCount() + 1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(PluseHallEntity entity, int action) {
        super.onSuccessResponseNoProcessBar(entity, action);
        switch (action) {
        case REFRESH:
            list.clear();
            list.addAll(entity.getList());
            params.pageSize = entity.getPage().getPageSize();
            if (list.size() < params.pageSize)
                listView.setPullLoadEnable(false);
            else
                listView.setPullLoadEnable(true);
            params.realPage = entity.getPage().getCurrPage();
            adapter.notifyDataSetChanged();
            listView.stopRefresh();
            break;

        case LOADMORE:
            // Appends the next page; the adapter is redrawn only if the page brought items, but
            // the footer spinner is stopped either way.
            list.addAll(entity.getList());
            if (entity.getList().size() > 0)
                adapter.notifyDataSetChanged();
            listView.stopLoadMore();
            params.realPage = entity.getPage().getCurrPage();
            break;
        }
    }

    @Override
    public void onMInvalidate(int action, int arg1) {
        super.onMInvalidate(action, arg1);
        // Both refresh and load-more indicators are stopped whatever the action, leaving the list
        // and the paging counters as they were.
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
