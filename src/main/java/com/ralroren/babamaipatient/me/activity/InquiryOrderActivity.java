/*
 * Shows the pre-consultation list in a pull-to-refresh XListView with its adapter given null data,
 * and opens a status screen when an item is tapped.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.MyOrderInquirySubListAdapter;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class InquiryOrderActivity extends BaseActivity<JSONBaseEntity> {
    private Intent intent;

    private TextView title;

    private LinearLayout back;

    /**
     * 诊前咨询列表
     */
    private XListView listView;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_inquiry_sub_order);
        back = (LinearLayout) findViewById(R.id.subinquiry_order_return);
        title = (TextView) findViewById(R.id.subinquiry_order_title);
        listView = (XListView) findViewById(R.id.inquiry_sub_order_listview);
        // Load-more is switched off, so only pull-to-refresh is offered.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(new MyOrderInquirySubListAdapter(this, null));
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh fetches nothing and only stops the refresh indicator.
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                listView.stopLoadMore();
            }
        });
        //listView条目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Random r = new Random();
                // nextInt(12) gives 0 to 11, and % 2 + 1 turns that into "1" or "2"; for example,
                // 7 gives "2".
                intent.putExtra("type", "" + ((r.nextInt(12) % 2) + 1));
                // The status screen is started with only the "type" extra and no order data.
                intent.setClass(InquiryOrderActivity.this, InquirySubOrderStatusActivity.class);
                startActivity(intent);
            }
        });
        title.setText("诊前咨询");
        back.setOnClickListener(this);
    }

    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.subinquiry_order_return:
                // The back button closes the screen without setting a result.
                finish();
                break;
            default:
                break;
        }
    }

    class ParamsKeeper {
        /**
         * Sends an empty map through PUtils.requestMapParam4Http and returns whatever that
         * produces.
         */
        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<>();
            return PUtils.requestMapParam4Http(map);
        }
    }
}
