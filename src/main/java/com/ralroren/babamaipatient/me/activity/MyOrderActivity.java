/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list. Each row gets an action
 * button chosen from its comment status, order status and goods type, and a tap opens a detail
 * screen picked by goods type. The first page loads with a progress dialog when the view is built,
 * and later pages load without it. Both paths go through ParamsKeeper and end in onSuccessResponse
 * or onSuccessResponseNoProcessBar, which fill the shared list and redraw the adapter. Two
 * receivers keep the list current: one patches a single changed order in place, and the other
 * reloads everything.
 */
package com.ralroren.babamaipatient.me.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.BillsActivity;
import com.ralroren.babamaipatient.activity.EvaluateActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.entity.OrderEntity;
import com.ralroren.babamaipatient.entity.OrderInfo4show;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.ActivitiesWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderActivity extends BaseActivity<OrderEntity> {

    private final static int REFRESH = 1;
    private final static int LOADMORE = 2;
    /**
     * Backing data for the adapter: row i of the list is drawn at adapter position i, and the
     * receivers and response handlers edit it in place before calling notifyDataSetChanged.
     */
    private List<OrderInfo4show> list = new ArrayList<OrderInfo4show>();
    private XListView listview;
    private OrderAdapter adapter;
    private LinearLayout backBtn;
    private ParamsKeeper params = new ParamsKeeper();
    /**
     * Looks up the order whose id matches the broadcast "orderInfo" extra and copies over its
     * status and comment status. It stops at the first match, and an id that is not in the list
     * changes nothing.
     */
    private BroadcastReceiver orderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OrderInfo4show orderInfo = (OrderInfo4show) intent.getSerializableExtra("orderInfo");
            for (OrderInfo4show item : list) {
                if (item.getOrderId().equals(orderInfo.getOrderId())) {
                    // An empty status in the broadcast leaves the current status and label alone,
                    // so a broadcast can update only the comment status.
                    if (!Utils.isEmpty(orderInfo.getOrderStatus())) {
                        item.setOrderStatus(orderInfo.getOrderStatus());
                        // Only statuses "72", "7" and "3" get a new label; any other status keeps
                        // the label the server sent. For "72" the prefix depends on goods type, so
                        // type "2" gives "问诊已取消", and a type not listed gives just "已取消".
                        if ("72".equals(item.getOrderStatus())) {
                            String cancelStrPre = "";
                            if ("3".equals(item.getGoodsType()) || "9".equals(item.getGoodsType())) {
                                cancelStrPre = "预约";
                            } else if ("2".equals(item.getGoodsType())) {
                                cancelStrPre = "问诊";
                            } else if ("5".equals(item.getGoodsType())) {
                                cancelStrPre = "复诊";
                            }
                            item.setOrderStatusLable(cancelStrPre + "已取消");
                        } else if ("7".equals(item.getOrderStatus())) {
                            item.setOrderStatusLable("订单已确认");
                        } else if ("3".equals(item.getOrderStatus())) {
                            item.setOrderStatusLable("等待医生确认");
                        }
                    }
                    if (!Utils.isEmpty(orderInfo.getCommentStatus())) {
                        item.setCommentStatus(orderInfo.getCommentStatus());
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };
    /**
     * A "loginagain" broadcast reloads from page 1, so the list follows the token that is now
     * stored.
     */
    private BroadcastReceiver loginAgainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getOrderList();
        }
    };

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_my_order);
        adapter = new OrderAdapter(this, R.drawable.my_order_no_data, "您还没有订单");
        listview = (XListView) findViewById(R.id.listview);
        // Load-more stays off until a refresh response shows that a full page came back.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh resets both counters to page 1 before the request; the REFRESH type
                // makes the response replace the list instead of appending to it.
                params.currPage = 1;
                params.realPage = params.currPage;
                requestNoProcessBar(Common.LIST110, params.TransToMap(), OrderEntity.class, REFRESH);
            }

            @Override
            public void onLoadMore() {
                // currPage is the page asked for and realPage the last page the server confirmed.
                // With realPage 2 this asks for page 3, and realPage moves only when a response
                // arrives, so a failed load leaves realPage at 2 and the next pull asks for page 3
                // again.
                params.currPage = params.realPage + 1;
                requestNoProcessBar(Common.LIST110, params.TransToMap(), OrderEntity.class, LOADMORE);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter position 0 is skipped and list index is position minus one, so row i of
                // the list is taken to sit at position i+1. An empty list opens nothing.
                if (position != 0 && list.size() != 0 && position > 0) {
                    Intent intent = new Intent();
                    OrderInfo4show orderInfo = list.get(position - 1);
                    String type = orderInfo.getGoodsType();
                    intent.putExtra("totalMoney", orderInfo.getCashPrice());
                    intent.putExtra("orderId", orderInfo.getOrderId());
                    intent.putExtra("status", orderInfo.getOrderStatus());
                    intent.putExtra("type", orderInfo.getGoodsType());
                    intent.putExtra("did", orderInfo.getSellerId());
                    // Types "2", "5", "3" and "9" open native status screens with the related id
                    // under a type-specific extra key. Any other type opens the order's H5 URL in
                    // a web view.
                    if ("2".equals(type) || "5".equals(type) || "3".equals(type) || "9".equals(type)) {
                        if ("2".equals(type)) {
                            intent.putExtra("wenzhenId", orderInfo.getGoodsRelId());
                        } else if ("5".equals(type)) {
                            intent.putExtra("fuzhenId", orderInfo.getGoodsRelId());
                        } else if ("3".equals(type) || "9".equals(type)) {
                            intent.putExtra("jiahaoId", orderInfo.getGoodsRelId());
                        }
                        intent.putExtra("from", "MyOrderActivity");
                        // Types "3" and "9" share the plus-order screen; "2" and "5" share the
                        // inquiry sub-order screen.
                        if ("3".equals(type) || "9".equals(type)) {
                            intent.setClass(MyOrderActivity.this, PlusOrderStatusActivity.class);
                        } else {
                            intent.setClass(MyOrderActivity.this, InquirySubOrderStatusActivity.class);
                        }
                    } else {
                        intent.setClass(MyOrderActivity.this, ActivitiesWebViewActivity.class);
                        intent.putExtra("url", orderInfo.getH5Url());
                    }
                    startActivity(intent);
                }
            }
        });
        // The adapter must exist and the click and refresh listeners must be set before the first
        // load is requested below, because its response calls into the adapter and listview.
        listview.setAdapter(adapter);

        backBtn = (LinearLayout) findViewById(R.id.my_order_return);
        backBtn.setOnClickListener(this);

        initLoadProgressDialog();

        // The first load uses the progress-dialog request, so initLoadProgressDialog has to run
        // first.
        getOrderList();

        registerReceiver();

        // Stores "0" under "orderUnread" each time this screen is built.
        FileStorage.getInstance().saveValue("orderUnread", "0");
    }

    /**
     * Reloads page 1 with the progress-dialog request path; its REFRESH result is handled in
     * onSuccessResponse.
     */
    private void getOrderList() {
        params.realPage = 1;
        params.currPage = params.realPage;
        request(Common.LIST110, params.TransToMap(), OrderEntity.class, REFRESH);
    }

    /**
     * Holds paging state between requests. TransToMap sends only the stored token and currPage;
     * pageSize is filled from the server's reply and is read locally, never sent.
     */
    class ParamsKeeper {
        public String token;
        public int currPage = 1;
        public int realPage = 1;
        public int pageSize = 1;

        public Map<String, String> TransToMap() {
            Map<String, String> map = new HashMap<String, String>();
            // The token is read from storage on every call instead of from the token field, so a
            // new login is picked up at the next request.
            map.put("token", FileStorage.getInstance().getValue("token"));
            map.put("currPage", "" + this.currPage);
            // The raw map is passed through PUtils.requestMapParam4Http, and that result is what
            // the request uses.
            return PUtils.requestMapParam4Http(map);
        }
    }

    /**
     * Draws rows from the enclosing activity's list. The image and text given to the constructor
     * go to CustomAdapter for the empty-list display.
     */
    class OrderAdapter extends CustomAdapter {

        /**
         * One LayoutParams object is shared by every label TextView that gets created; it carries
         * a 10dp bottom margin, set in the constructor.
         */
        private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        private com.nostra13.universalimageloader.core.DisplayImageOptions option1 =
                ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);

        public OrderAdapter(Activity mContext, int imageResIdNoData, String textLabelNoData) {
            super(mContext, imageResIdNoData, textLabelNoData);
            lp.bottomMargin = Utils.dip2px(MyOrderActivity.this, 10);
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one order to a recycled or new row. Every view is set on each call, including
         * button visibility, colours and listener, so a reused row never keeps the previous
         * order's state.
         */
        @Override
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(MyOrderActivity.this, R.layout.activity_order_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.btn = (TextView) convertView.findViewById(R.id.btn);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.labels = (LinearLayout) convertView.findViewById(R.id.labels);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // orderInfo is final so the click listeners below capture this row's order, not
            // whichever order the view shows later.
            final OrderInfo4show orderInfo = list.get(position);

            viewHolder.title.setText(orderInfo.getGoodsTypeLable());
            ImageLoaderUtils.LoadImage(option1, orderInfo.getPicUrl(), viewHolder.img);
            viewHolder.status.setText(orderInfo.getOrderStatusLable());
            viewHolder.price.setText(orderInfo.getCashPrice() + "元 ");

            // Checks run in order and the first match wins. An unrated order whose goods type is
            // not "1" shows the rate button even if its status is "1" or "2". After that, status
            // "1" shows pay, status "2" shows consult, and anything else hides the button.
            if (orderInfo.getCommentStatus().equals("0") && !"1".equals(orderInfo.getGoodsType())) {
                viewHolder.btn.setVisibility(View.VISIBLE);
                viewHolder.btn.setBackgroundResource(R.drawable.corner_border_layout_light_yellow);
                viewHolder.btn.setTextColor(Color.rgb(192, 153, 74));
                viewHolder.btn.setText("去评价");
                // A new listener is set on each bind because the row view is reused across
                // positions.
                viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MyOrderActivity.this, EvaluateActivity.class);
                        intent.putExtra("doctorId", orderInfo.getSellerId());
                        intent.putExtra("orderId", orderInfo.getOrderId());
                        startActivity(intent);
                    }
                });
            } else if (orderInfo.getOrderStatus().equals("1")) {
                viewHolder.btn.setVisibility(View.VISIBLE);
                viewHolder.btn.setBackgroundResource(R.drawable.corner_border_layout_red);
                viewHolder.btn.setTextColor(Color.rgb(218, 45, 47));
                viewHolder.btn.setText("去支付");
                viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MyOrderActivity.this, BillsActivity.class);
                        intent.putExtra("totalMoney", orderInfo.getCashPrice());
                        intent.putExtra("orderId", orderInfo.getOrderId());
                        intent.putExtra("type", orderInfo.getGoodsType());
                        intent.putExtra("did", orderInfo.getSellerId());
                        String type = orderInfo.getGoodsType();
                        // The related id goes under the same type-specific keys as in the
                        // item-click handler, so the bills screen gets the same extras as the
                        // status screens.
                        if ("2".equals(type)) {
                            intent.putExtra("wenzhenId", orderInfo.getGoodsRelId());
                        } else if ("5".equals(type)) {
                            intent.putExtra("fuzhenId", orderInfo.getGoodsRelId());
                        } else if ("3".equals(type) || "9".equals(type)) {
                            intent.putExtra("jiahaoId", orderInfo.getGoodsRelId());
                        }
                        startActivity(intent);
                    }
                });
            } else if (orderInfo.getOrderStatus().equals("2")) {
                viewHolder.btn.setVisibility(View.VISIBLE);
                viewHolder.btn.setBackgroundResource(R.drawable.corner_border_layout_light_yellow);
                viewHolder.btn.setTextColor(Color.rgb(192, 153, 74));
                viewHolder.btn.setText("去咨询");
                viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(MyOrderActivity.this, InquiryActivity.class);
                        // Passes commentStatus "2" together with the related id as sessionId and
                        // the goods type as subjectType.
                        intent.putExtra("commentStatus", "2");
                        intent.putExtra("sessionId", orderInfo.getGoodsRelId());
                        intent.putExtra("subjectType", orderInfo.getGoodsType());
                        startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE rather than GONE, so the row keeps the button's space and rows stay
                // the same height.
                viewHolder.btn.setVisibility(View.INVISIBLE);
            }

            // Label TextViews are only ever added, never removed, so a recycled row holds as many
            // as the longest label list it has shown. For example, if the row has 3 and the order
            // has 5 labels, 2 are added; if the order has 1, the other 2 are hidden.
            int size = viewHolder.labels.getChildCount();
            if (size < orderInfo.getLableList().size()) {
                for (int i = 0; i < orderInfo.getLableList().size() - size; i++) {
                    TextView textView = new TextView(MyOrderActivity.this);
                    textView.setTextColor(Color.rgb(102, 102, 102));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    textView.setLayoutParams(lp);
                    viewHolder.labels.addView(textView);
                    ULog.e("getCustomView", "添加了一个TextView");
                }
            }
            ULog.e("getCustomView", "viewHolder.labels.getChildCount()" + viewHolder.labels.getChildCount());
            // Children past the order's label count are set GONE so they take no space; the ones
            // in range are made visible again, because an earlier bind may have hidden them.
            for (int i = 0; i < viewHolder.labels.getChildCount(); i++) {
                TextView tv = (TextView) viewHolder.labels.getChildAt(i);
                if (i < orderInfo.getLableList().size()) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(orderInfo.getLableList().get(i));
                } else {
                    tv.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public int getCustomCount() {
            return list.size();
        }

        class ViewHolder {
            TextView title;
            TextView status;
            TextView price;
            TextView btn;
            ImageView img;
            LinearLayout labels;
        }
    }

    @Override
    public void pressEvent(int id) {
        switch (id) {
            case R.id.my_order_return:
                finish();
                break;
        }
    }

    /**
     * Handles the progress-dialog path, which getOrderList uses only with REFRESH, so no other
     * type is handled here.
     */
    @Override
    public void onSuccessResponse(OrderEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(t.getList());
                params.pageSize = t.getPage().getPageSize();
                // A page shorter than the server's page size is taken as the last page. With
                // pageSize 10 and 7 rows back, load-more is turned off; with exactly 10 it stays
                // on, so the next pull may return nothing.
                if (list.size() < params.pageSize) {
                    listview.setPullLoadEnable(false);
                } else {
                    listview.setPullLoadEnable(true);
                }
                adapter.notifyDataSetChanged();
                listview.stopRefresh();
                // realPage comes from the server's reported page, not from currPage, so the next
                // load-more builds on what was actually returned.
                params.realPage = t.getPage().getCurrPage();
                break;
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(OrderEntity t, int type) {
        super.onSuccessResponseNoProcessBar(t, type);
        switch (type) {
            case REFRESH:
                list.clear();
                list.addAll(t.getList());
                params.pageSize = t.getPage().getPageSize();
                if (list.size() < params.pageSize) {
                    listview.setPullLoadEnable(false);
                } else {
                    listview.setPullLoadEnable(true);
                }
                adapter.notifyDataSetChanged();
                listview.stopRefresh();
                params.realPage = t.getPage().getCurrPage();
                break;
            case LOADMORE:
                list.addAll(t.getList());
                adapter.notifyDataSetChanged();
                listview.stopLoadMore();
                params.realPage = t.getPage().getCurrPage();
                break;
        }
    }

    @Override
    public void onMInvalidate(int what, int type) {
        super.onMInvalidate(what, type);
        switch (type) {
            case REFRESH:
                listview.stopRefresh();
                break;
            case LOADMORE:
                listview.stopLoadMore();
                break;
        }
    }

    /**
     * Both receivers go through the inherited lbm and are unregistered in onDestroy. They react to
     * "order_changed_action" and "loginagain".
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("order_changed_action");
        lbm.registerReceiver(orderChangedReceiver, intentFilter);

        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("loginagain");
        lbm.registerReceiver(loginAgainReceiver, loginFilter);
    }

    /**
     * Unregistering here pairs with registerReceiver in initView, so no broadcast reaches the
     * adapter after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        lbm.unregisterReceiver(orderChangedReceiver);
        lbm.unregisterReceiver(loginAgainReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
