/*
 * Shows the hottest questions as a paged list with pull-to-refresh and load-more, and opens a
 * detail screen for a tapped item. onCreateView sends the first request and builds the list, and
 * the XListView callbacks send refresh or load-more requests. Each request is tagged REFRESH or
 * MORE, and the matching response callback uses that tag to replace or extend the shared list.
 * ParamKeeper holds the page to request and the last page the server confirmed. onMInvalidate
 * stops the matching indicator when a request fails.
 */
package com.ralroren.babamaipatient.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.AskAnswerAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.AskAnswerEntity;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.listener.TitleChangedListener;
import com.ralroren.babamaipatient.utils.PUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提问，最热提问
 */

public class AskAnswerHotestFragment extends BaseFragment4Support<AskAnswerEntity> {
    public static final String TAG = "AskAnswerHotestFragment";

    private ParamKeeper param;
    private XListView listView;
    private View view;
    private AskAnswerAdapter adapter;
    private List<AskAnswerInfo> list = new ArrayList<AskAnswerInfo>();
    /**
     * Request type codes that are passed with each request and returned to the callbacks to pick
     * the merge rule.
     */
    private final static int REFRESH = 1;
    private final static int MORE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initLoadProgressDialog();
        initHandler();
        param = new ParamKeeper();
        // The request is sent on every onCreateView call, even when the cached view is reused
        // below.
        request(Common.HOTESTANSWER,param.TransToMap(),AskAnswerEntity.class ,REFRESH);

        // The inflated view is kept across calls. When it is reused, it is first detached from its
        // old parent, because Android refuses to add a view that already has a parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_newest, null);
            listView = (XListView) view.findViewById(R.id.listview);
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the list header, so data items start at position 1 and map to
                    // list index position - 1.
                    if (position == 0 || list.isEmpty()) return;

                    Intent intent = new Intent(getActivity(), AskAnswerDetailsActivity.class);
                    intent.putExtra("askanswerInfo", (Serializable) list.get(position - 1));
                    startActivity(intent);
                }
            });
            listView.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    // A refresh resets both counters to page 1 and sends the request without a
                    // progress bar.
                    param.realPage = 1;
                    param.currPage = param.realPage;
                    requestNoProcessBar(Common.HOTESTANSWER,param.TransToMap(),AskAnswerEntity.class ,REFRESH);
                }

                @Override
                public void onLoadMore() {
                    // Asks for the page after the last confirmed one, for example realPage 2
                    // requests currPage 3. realPage changes only when the response arrives, so a
                    // failed load retries the same page.
                    param.currPage = param.realPage + 1;
                    requestNoProcessBar(Common.HOTESTANSWER,param.TransToMap(),AskAnswerEntity.class ,MORE);
                }
            });
            listView.setOnTouchListener(new TitleChangedListener("ask_answer_title_state_changed"));
            adapter = new AskAnswerAdapter(getActivity(), list, R.drawable.u_my_answer_icon, "没有最热提问");
            listView.setAdapter(adapter);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onSuccessResponse(AskAnswerEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(t.getList());
                param.pageSize = t.getPage().getPageSize();
                if (list.size() > 0) {
                    if (list.size() < param.pageSize) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                    adapter.notifyDataSetChanged();
                }
                param.realPage = t.getPage().getCurrPage();
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(AskAnswerEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(t.getList());
                param.pageSize = t.getPage().getPageSize();
                if (list.size() > 0) {
                    if (list.size() < param.pageSize) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                } else {
                    listView.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
                param.realPage = t.getPage().getCurrPage();
                listView.stopRefresh();
                break;
            case MORE:
                if (list.size() > 0) {
                    list.addAll(t.getList());
                    adapter.notifyDataSetChanged();
                }
                param.realPage = t.getPage().getCurrPage();
                listView.stopLoadMore();
                break;
        }
    }

    @Override
    public void onMInvalidate(int m, int type) {
        super.onMInvalidate(m, type);
        switch (type) {
            case REFRESH:
                listView.stopRefresh();
                break;
            case MORE:
                listView.stopLoadMore();
                break;
        }
    }

    /**请求数据 类*/
    class ParamKeeper {
        /**
         * The page number sent with the next request.
         */
        int currPage = 1;
        /**
         * The last page number confirmed by a server response, used as the base for load-more.
         */
        int realPage = 1;
        /**
         * The page size reported by the server, compared with the row count to decide whether
         * load-more is offered.
         */
        int pageSize = 1;

        /**
         * Only currPage is sent, so realPage and pageSize stay on the client side.
         */
        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("currPage", "" + currPage);
            return PUtils.requestMapParam4Http(map);
        }
    }

}
