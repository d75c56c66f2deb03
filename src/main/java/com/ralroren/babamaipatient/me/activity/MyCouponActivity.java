/*
 * Shows the signed-in user's coupons in a paged pull-to-refresh list and can also act as a picker
 * that hands one coupon back to the caller. The intent extra "type" picks the mode. With "1", a
 * single BILLCOUPON request fills the list and tapping a row returns it. With "2", COUPONS_LIST is
 * loaded page by page through ParamsKeeper. Server results land in the two success callbacks,
 * which fill the shared list that CouPonListAdapter draws from. A "loginagain" local broadcast
 * reloads the list-mode data with the stored token.
 */
package com.ralroren.babamaipatient.me.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.CouponEntity;
import com.ralroren.babamaipatient.entity.CouponsInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponActivity extends BaseActivity<CouponEntity> {

	private XListView couponListView;
	private TextView instructions;
	private TextView coupon_title;
	private LinearLayout back;

	private CouPonListAdapter adapter;

	/**
	 * Rows shared by the adapter and every response callback; refreshes and SELECT replace it,
	 * LOADMORE appends to it.
	 */
	private List<CouponsInfo> list = new ArrayList<CouponsInfo>();

	/**
	 * Request codes passed with each request and switched on in the callbacks; LOADMORE is handled
	 * only in onSuccessResponseNoProcessBar and SELECT only in onSuccessResponse.
	 */
	private final static int REFRESH = 1;
	private final static int LOADMORE = 2;
	private final static int SELECT = 3;

	/**
	 * Holds the list-mode query state; its token is set only in list mode and by the login
	 * receiver.
	 */
	private ParamsKeeper mParam;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_coupon);

		initLoadProgressDialog();

		Intent intent = getIntent();
		back = (LinearLayout) findViewById(R.id.coupon_return);
		mParam = new ParamsKeeper();
		couponListView = (XListView) findViewById(R.id.coupon_listview);
		instructions = (TextView) findViewById(R.id.coupon_instructions);
		coupon_title = (TextView) findViewById(R.id.coupon_title);

		// The image and text passed here are what the adapter's base class is given for the
		// no-data state.
		adapter = new CouPonListAdapter(this, R.drawable.my_coupon_no_data,
				"您还没有优惠券");
		couponListView.setAdapter(adapter);
		couponListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh restarts paging from page 1, so the next load-more asks for
				// page 2.
				mParam.currPage = 1;
				mParam.realPage = 1;
				requestNoProcessBar(Common.COUPONS_LIST, mParam.TransToMap(),
						CouponEntity.class, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// Paging advances from realPage, the last page the server confirmed, not from
				// currPage: after page 2 arrives realPage is 2 and this asks for 3. If that
				// request fails, realPage stays 2 and the next pull asks for 3 again.
				mParam.currPage = mParam.realPage + 1;
				requestNoProcessBar(Common.COUPONS_LIST, mParam.TransToMap(),
						CouponEntity.class, LOADMORE);
			}
		});

		if (intent != null) {
			String title = intent.getStringExtra("title");
			String type = intent.getStringExtra("type");

			coupon_title.setText(title);

			// Picker mode turns off both pull gestures, because it loads one fixed set of coupons
			// that fit the given did and goodsType.
			if ("1".equals(type)) {
				couponListView.setPullRefreshEnable(false);
				couponListView.setPullLoadEnable(false);
				couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (list.size() > 0) {
							// List positions are offset by one from indexes into list, so position
							// 0 is ignored and position n returns list entry n-1.
							if (position > 0) {
								Intent intent = new Intent();
								intent.putExtra("couponInfo",
										(Serializable) list.get(position - 1));
								// Result code 2 with the "couponInfo" extra is what the caller
								// reads back; the coupon is cast to Serializable to fit into the
								// intent.
								setResult(2, intent);
								finish();
							}
						}

					}
				});
				String did = intent.getStringExtra("did");
				String goodsType = intent.getStringExtra("goodsType");
				Map<String, String> param = new HashMap<String, String>();
				param.put("token",
						FileStorage.getInstance().getValue("token"));
				param.put("did", did);
				param.put("goodsType", goodsType);
				// Answered under SELECT, which only replaces the rows and does not touch paging or
				// the load-more switch.
				request(Common.BILLCOUPON, PUtils.requestMapParam4Http(param),
						CouponEntity.class, SELECT);

			} else if ("2".equals(type)) {
				// Load-more stays off until the first page shows whether a full page came back.
				couponListView.setPullRefreshEnable(true);
				couponListView.setPullLoadEnable(false);

				mParam.token = FileStorage.getInstance().getValue("token");
				request(Common.COUPONS_LIST, mParam.TransToMap(),
						CouponEntity.class, REFRESH);
			}
		}
		back.setOnClickListener(this);
		instructions.setOnClickListener(this);

		registerReceiver();
		// Opening the screen resets the stored unread-coupon marker to "0".
		FileStorage.getInstance().saveValue("voucherUnread", "0");
	}

	/**
	 * Listens on the local broadcast manager from the base class; onDestroy removes this receiver
	 * again.
	 */
	private void registerReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("loginagain");
		lbm.registerReceiver(loginAgainReceiver, filter);

	}

	/**
	 * Handles taps for the two views given this activity as click listener: back closes the
	 * screen, instructions opens the coupon rules page in the web view activity.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.coupon_return:
			finish();
			break;

		case R.id.coupon_instructions:

			Intent intent = new Intent();

			intent.putExtra("url", Common.COUPONINSTRUCTIONS);
			intent.setClass(MyCouponActivity.this, PulseHallWebViewActivity.class);

			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles the first list load and the picker load made through request().
	 */
	@Override
	public void onSuccessResponse(CouponEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case REFRESH:
			list.clear();
			list.addAll(t.getList());
			if (list != null && list.size() > 0) {
				couponListView.setVisibility(View.VISIBLE);
			}
			// Here currPage, not realPage, is taken from the server, so a load-more after the
			// first load still starts from realPage's initial value of 1.
			mParam.currPage = t.getPage().getCurrPage();
			mParam.pageSize = t.getPage().getPageSize();

			// A short page means no more data: with pageSize 10, 7 rows turn load-more off, while
			// 10 rows leave it on.
			if (list.size() < mParam.pageSize) {
				couponListView.setPullLoadEnable(false);
			} else {
				couponListView.setPullLoadEnable(true);
			}

			adapter.notifyDataSetChanged();
			break;
		case SELECT:
			list.clear();
			list.addAll(t.getList());
			if (list != null && list.size() > 0) {
				couponListView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Handles the pull gestures; each case must stop its XListView indicator, or the header or
	 * footer keeps spinning.
	 */
	@Override
	public void onSuccessResponseNoProcessBar(CouponEntity t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case LOADMORE:

			// The adapter is notified right after the new rows are added.
			list.addAll(t.getList());
			adapter.notifyDataSetChanged();
			// Recording the server's page here is what lets the next onLoadMore ask for the
			// following page.
			mParam.realPage = t.getPage().getCurrPage();

			couponListView.stopLoadMore();
			break;
		case REFRESH:
			list.clear();

			list.addAll(t.getList());
			mParam.realPage = t.getPage().getCurrPage();
			mParam.pageSize = t.getPage().getPageSize();

			// The list view is shown when the refreshed list is non-empty; the adapter is
			// notified either way.
			if (list != null && list.size() > 0) {
				couponListView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();

			if (list.size() < mParam.pageSize) {
				couponListView.setPullLoadEnable(false);
			} else {
				couponListView.setPullLoadEnable(true);
			}

			// The refresh indicator is stopped only after the list and the load-more switch are
			// updated.
			couponListView.stopRefresh();

			break;
		}
	}

	/**
	 * Draws each coupon row from the outer list; getCustomCount and getItem read that list
	 * directly, so it must be changed only on the UI thread before notifyDataSetChanged.
	 */
	class CouPonListAdapter extends CustomAdapter {

		// item views cached per position
		private Map<Integer, View> map = new HashMap<Integer, View>();

		public CouPonListAdapter(Activity mContext, int imageResIdNoData,
				String textLabelNoData) {
			super(mContext, imageResIdNoData, textLabelNoData);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			View view;
			ViewHolder holder;
			// Row views are kept per position for the adapter's life and convertView is ignored. A
			// refresh reuses the same view for a position, and the fields below rebind it each
			// time.
			if (map.get(position) == null) {
				holder = new ViewHolder();
				view = View.inflate(MyCouponActivity.this,
						R.layout.view_coupon_listview_item, null);
				holder.discountAmount = (TextView) view
						.findViewById(R.id.money);
				holder.couponName = (TextView) view
						.findViewById(R.id.coupon_name);
				holder.money_label_rl = (RelativeLayout) view
						.findViewById(R.id.rl1);
				holder.img_status = (ImageView) view
						.findViewById(R.id.img_status);
				holder.date = (TextView) view.findViewById(R.id.coupon_time);
				holder.doctor_name = (TextView) view
						.findViewById(R.id.doctor_name);
				holder.coupon_msg = (TextView) view.findViewById(R.id.coupon_msg);
				map.put(position, view);
				view.setTag(holder);
			} else {
				view = map.get(position);
				holder = (ViewHolder) view.getTag();
			}

			CouponsInfo info = list.get(position);
			// Status "3" gets the active styling; "4" and "5" get the used stamp and "6" the
			// overdue stamp, all three greyed; any other status keeps the invalid background with
			// no stamp.
			if ("3".equals(info.getStatus())) {
				holder.money_label_rl
						.setBackgroundResource(R.drawable.coupon_valid_bg);
				holder.img_status.setVisibility(View.GONE);
				// 右边的数字颜色
				holder.discountAmount.setTextColor(getResources().getColor(
						R.color.l_orange));
				// 优惠券名称
				holder.couponName.setTextColor(getResources().getColor(
						R.color.light_black));
				// 医生专用
				holder.doctor_name.setTextColor(getResources().getColor(
						R.color.l_orange));
			} else {
				holder.money_label_rl
						.setBackgroundResource(R.drawable.coupon_invalid_bg);
				// 已使用
				if ("5".equals(info.getStatus()) || "4".equals(info.getStatus())) {
					holder.img_status
							.setImageResource(R.drawable.coupon_used);
					holder.discountAmount.setTextColor(getResources().getColor(
							R.color.l_gray));
					holder.couponName.setTextColor(getResources().getColor(
							R.color.l_gray));
					holder.doctor_name.setTextColor(getResources().getColor(
							R.color.l_gray));
				} else if ("6".equals(info.getStatus())) { // 已过期
					holder.img_status
							.setImageResource(R.drawable.coupon_overdue);
					holder.discountAmount.setTextColor(getResources().getColor(
							R.color.l_gray));
					holder.couponName.setTextColor(getResources().getColor(
							R.color.l_gray));
					holder.doctor_name.setTextColor(getResources().getColor(
							R.color.l_gray));
				} else {
					holder.img_status.setVisibility(View.GONE);
				}
			}
			holder.couponName.setText(info.getCouponName());
			holder.coupon_msg.setText(info.getRemark());
			// The amount is converted with Double.valueOf before formatting, so a value it cannot
			// parse throws while the row is drawn.
			holder.discountAmount.setText(Utils.getMoney(Double.valueOf(info.getDiscountAmount()))+"");
			// With no doctor name the field is cleared, because a cached row view may still show a
			// name from earlier data.
			if (!Utils.isEmpty(info.getDoctorName())) {
				holder.doctor_name.setText(info.getDoctorName()+"医生专用");
			}else {
				holder.doctor_name.setText("");
			}
			
			// The row shows the validity period as start and end, each formatted yyyy.MM.dd and
			// joined by a hyphen.
			String s_start =Utils.getYTDTime(info.getStartTime(), "yyyy.MM.dd");
			String s_end = Utils.getYTDTime(info.getEndTime(), "yyyy.MM.dd");
			
			holder.date.setText(s_start+"-"+s_end);
			return view;
		}

		@Override
		public int getCustomCount() {

			return list.size();
		}

		class ViewHolder {
			// 金额
			public TextView discountAmount;
			public TextView couponName;
			// 状态 已使用，已过期
			public ImageView img_status;
			// 有效期
			public TextView date;
			// 金额背景
			public RelativeLayout money_label_rl;
			// 医生名称
			public TextView doctor_name;
			//详情
			public TextView coupon_msg;

		}
	}

	/**
	 * Query state for COUPONS_LIST; currPage is the page being requested, while realPage is the
	 * last page the server returned.
	 */
	class ParamsKeeper {
		public String token;
		public int currPage;
		public int pageSize;
		public String couponTemplateType;
		public String serviceType;
		public int realPage = 1;

		/**
		 * Only token, serviceType, couponTemplateType and currPage are sent; pageSize and realPage
		 * stay local. The map is then passed through PUtils.requestMapParam4Http.
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> param = new HashMap<String, String>();
			param.put("token", token);
			param.put("serviceType", serviceType);
			param.put("couponTemplateType", couponTemplateType);
			param.put("currPage", "" + currPage + "");
			return PUtils.requestMapParam4Http(param);
		}
	}

	/**
	 * Back closes the screen, and the key is still passed to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pairs with registerReceiver so the broadcast stops arriving once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(loginAgainReceiver);
	}

	private BroadcastReceiver loginAgainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the type the activity was started with, so after a new login only list mode
			// reloads, using the freshly stored token; picker mode ignores the broadcast.
			String type = getIntent().getStringExtra("type");
			if ("2".equals(type)) {
				couponListView.setPullRefreshEnable(true);
				couponListView.setPullLoadEnable(false);
				mParam.token = FileStorage.getInstance().getValue("token");
				request(Common.COUPONS_LIST, mParam.TransToMap(),
						CouponEntity.class, REFRESH);
			}
		}
	};

	/**
	 * For a REFRESH request, this stops the pull-refresh indicator so it does not stay spinning.
	 */
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		if (type == REFRESH) {
			couponListView.stopRefresh();
		}
	}

}
