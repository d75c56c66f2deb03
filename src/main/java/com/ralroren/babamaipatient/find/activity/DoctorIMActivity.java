/*
 * Shows the patient's chat sessions with doctors as a list and opens a session's conversation when
 * a row is tapped. initView reads the locally stored SubjectIndex rows and shows them at once. At
 * most every ten minutes it also asks the server for the cached session index. Each list response
 * is stored in cacheSubjectList; GetLoadSubject then writes it into the local tables in the
 * background, reads every SubjectIndex back, and swaps the result into subjectIndexList, the
 * single list that the adapter draws. Broadcasts and addMsg change that same list in place, and a
 * broadcast moves the affected session to the top.
 */
package com.ralroren.babamaipatient.find.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.db.entity.SubjectIndex;
import com.ralroren.babamaipatient.db.entity.SubjectInquiry;
import com.ralroren.babamaipatient.db.entity.SubjectRevisit;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.ralroren.babamaipatient.entity.CacheSubjectEntity;
import com.ralroren.babamaipatient.entity.CacheSubjectInfo;
import com.ralroren.babamaipatient.entity.IMDoctorInfo;
import com.ralroren.babamaipatient.entity.IMDoctorInfoEntity;
import com.ralroren.babamaipatient.entity.IMDoctorInfoSubEntity;
import com.ralroren.babamaipatient.entity.IMDoctorSubInfo;
import com.ralroren.babamaipatient.entity.IMStatusInfo;
import com.ralroren.babamaipatient.entity.IMStatusInfoEntity;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorIMActivity extends BaseActivity<JSONBaseEntity>{

	/**
	 * Set to the most recently initialised activity so that getInstance can reach it from outside;
	 * it is static, so it outlives the activity.
	 */
	private static DoctorIMActivity instance;
	private LinearLayout backBtn;
	private Intent in;

	private XListView listview;
	private DoctorIMAdapter adapter;

	/**
	 * Request codes: each response comes back with the code it was sent with, and that code
	 * selects a branch in onSuccessResponse, onSuccessResponseNoProcessBar or onMInvalidate.
	 */
	private final static int URL_INQUIRY = 1;//特效单页医生基本信息
	private final static int URL_SUB = 2;//订阅详细信息
	private final static int URL_IMSTATUS = 3;//订阅的评价和IM状态
	private final static int REFRESH = 4;
	private final static int LOADMORE = 5;
	private final static int LOADSUBJECT = 6;
	private ParamsKeeper params;

	/**
	 * The adapter's backing list. It is cleared and refilled rather than replaced, so the adapter
	 * always reads the current contents.
	 */
	private List<SubjectIndex> subjectIndexList = new ArrayList<SubjectIndex>();
	private List<SubjectInquiry> subjectInquiryList = new ArrayList<SubjectInquiry>();
	private List<SubjectRevisit> subjectRevisitList = new ArrayList<SubjectRevisit>();
	private List<CacheSubjectInfo> cacheSubjectList = new ArrayList<CacheSubjectInfo>();

	private DbHelper<SubjectIndex> dbSubjectIndex = new DbHelper<>();
	private DbHelper<SubjectInquiry> dbSubjectInquiry = new DbHelper<>();
	private DbHelper<SubjectRevisit> dbSubjectRevisit = new DbHelper<>();

	/**
	 * Maps a session's serviceId to the type sent to InquiryActivity: serviceId "1" gives "2", and
	 * any other value gives "5".
	 */
	private String subjectType = "";

	int num = 0;

	/**
	 * True while subjectIndexList holds only the blank placeholder row added by setListViewData;
	 * clicks are then ignored and the adapter shows the empty layout.
	 */
	private boolean isNodata;

	/**
	 * Index of the last tapped row; it stays -1 until a row is clicked, and the URL_IMSTATUS
	 * branch reads it.
	 */
	int currentIndex = -1;

	/**
	 * Static, so the throttle holds across new instances in the same process. With
	 * LOAD_SUBJECT_TIME at 600000 ms, reopening after 5 minutes skips the server request, while
	 * reopening after 11 minutes sends it.
	 */
	private static long lastLoadSubject = 0;
	private long LOAD_SUBJECT_TIME = 600000;

	@Override
	public void initView() {
		super.initView();
		instance = this;
		params = new ParamsKeeper();
		in = getIntent();
		// setContentView must run before init, because init looks up views in the layout.
		// setListener must come after init, because it attaches listeners to the views that init
		// found.
		initLoadProgressDialog();
		setContentView(R.layout.activity_doctor_im);
		registerReceiver();
		init();
		setListener();
		//获取订阅列表
		subjectIndexList = dbSubjectIndex.queryForAll(SubjectIndex.class, "activityTime", false);

		//刷新医生列表数据
		setListViewData();

		// The timestamp is updated before the request is sent, so a failed request still blocks
		// another automatic load for ten minutes.
		if(System.currentTimeMillis()-lastLoadSubject>LOAD_SUBJECT_TIME){
			//加载订阅列表
			lastLoadSubject = System.currentTimeMillis();
			params.realPage = 1;
			params.currPage = params.realPage;
			request(Common.CACHEMSGINDEX, params.TransToMap(), CacheSubjectEntity.class, LOADSUBJECT);
		}
	}

	private void setListener() {
		listview .setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is not a session row. Each later position maps to index position - 1,
				// so tapping position 3 opens subjectIndexList.get(2).
				if(arg2 == 0){
					return;
				}
				if(isNodata){
					return;
				}
				SubjectIndex subjectIndex;
				subjectIndex =subjectIndexList.get(arg2-1);
				subjectIndex.setNumCount(0);
				// The unread count is reset and saved to the database before leaving, so the badge
				// stays cleared when the list is rebuilt from the database.
				dbSubjectIndex.update(subjectIndex);
				if("1".equals(subjectIndexList.get(arg2-1).getServiceId())){
					subjectType = "2";
				}else{
					subjectType = "5";
				}
				currentIndex = arg2-1;
				subjectIndexList.get(arg2-1).setShowPoint(false);
				subjectIndexList.get(arg2-1).setNumCount(0);
				in = new Intent(DoctorIMActivity.this, InquiryActivity.class);
				in.putExtra("commentStatus", subjectIndexList.get(arg2-1).getCommentStatus());
				in.putExtra("subjectType", subjectType);
				in.putExtra("sessionId", subjectIndexList.get(currentIndex).getSubjectId());
				DoctorIMActivity.this.startActivity(in);
			}

		});

		//监听下拉刷新和加载更多事件
		listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-to-refresh always asks for page 1 again.
				params.realPage = 1;
				params.currPage = params.realPage;
				requestNoProcessBar(Common.CACHEMSGINDEX, params.TransToMap(), CacheSubjectEntity.class, REFRESH);
			}

			@Override
			public void onLoadMore() {
				// Asks for the page after realPage, for example page 2 when realPage is 1.
				// Load-more is switched off in init, so the list only triggers this once it is
				// re-enabled.
				params.currPage = params.realPage + 1;
				requestNoProcessBar(Common.CACHEMSGINDEX, params.TransToMap(), CacheSubjectEntity.class, LOADMORE);
			}
		});
		backBtn.setOnClickListener(this);
	}

	private void init() {
		backBtn = (LinearLayout) findViewById(R.id.doctor_im_return);
		listview = (XListView) findViewById(R.id.listview);
		listview.setPullRefreshEnable (true);
		listview.setPullLoadEnable(false);
	}
	/**
	 * An empty or null list gets one blank SubjectIndex, so the adapter has a single row in which
	 * to show the empty layout. The divider is hidden in that case.
	 */
	private void setListViewData(){

		if(subjectIndexList != null && subjectIndexList.size() > 0){
			isNodata = false;
			listview.setDividerHeight(2);
		}else{
			isNodata = true;
			subjectIndexList.add(new SubjectIndex());
			listview.setDividerHeight((int)(0));
		}
		// The adapter is created only once; later calls only notify it, because the list object it
		// reads stays the same.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}else{
			adapter = new DoctorIMAdapter();
			listview.setAdapter(adapter);
		}

	}
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
			case R.id.doctor_im_return:
				finish();
				break;

			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Returns true for every key, so no key event reaches the default handling; the back key
		// finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return true;
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		// The initial load is sent with a progress bar, so its response arrives here instead of in
		// onSuccessResponseNoProcessBar.
		if(type==LOADSUBJECT){
			cacheSubjectList = ((CacheSubjectEntity)t).getList();
			params.pageSize = ((CacheSubjectEntity)t).getPage().getPageSize();
			new GetLoadSubject().execute("");
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
			case URL_SUB:
				IMDoctorSubInfo subinfo = ((IMDoctorInfoSubEntity)t).getObj();

				// Builds a revisit record whose subjectId is the server's fuzhenId. The subjectId
				// is also passed as the where map to createIfNotExists.
				SubjectRevisit subjectRevisit = new SubjectRevisit();
				//开通复诊的话，服务Id必然为2
				subjectRevisit.setDid(subinfo.getDid());
				subjectRevisit.setServiceId("2");
				subjectRevisit.setOid(subinfo.getOid());
				subjectRevisit.setDoctorHeadPic(subinfo.getDoctorHeadPic());
				subjectRevisit.setMedicalId(subinfo.getMedicalId());
				subjectRevisit.setName(subinfo.getDoctorName());
				subjectRevisit.setOrderCreateTime(subinfo.getOrderCreateTime());
				subjectRevisit.setOrderId(subinfo.getOrderId());
				subjectRevisit.setSubjectId(subinfo.getFuzhenId());
				subjectRevisit.setSeckillTime(System.currentTimeMillis());

				Map<String, Object> wMap = new HashMap<String, Object>();
				wMap.put("subjectId", subinfo.getFuzhenId());
				dbSubjectRevisit.createIfNotExists(subjectRevisit,wMap);

				// getView reassigns subjectRevisitList and subjectInquiryList on every row it
				// binds, so entries appended here are replaced on the next redraw.
				subjectRevisitList.add(subjectRevisit);
				adapter.notifyDataSetChanged();
				break;
			case URL_INQUIRY:
				IMDoctorInfo doctorInfo = ((IMDoctorInfoEntity)t).getObj();

				SubjectInquiry subjectInquiry = new SubjectInquiry();
				subjectInquiry.setDid(doctorInfo.getDid());
				subjectInquiry.setServiceId("1");
				subjectInquiry.setOid(doctorInfo.getOid());
				subjectInquiry.setDoctorHeadPic(doctorInfo.getDoctorHeadPic());
				subjectInquiry.setMedicalId(doctorInfo.getMedicalId());
				subjectInquiry.setName(doctorInfo.getDoctorName());
				subjectInquiry.setOrderCreateTime(doctorInfo.getOrderCreateTime());
				subjectInquiry.setOrderId(doctorInfo.getOrderId());
				subjectInquiry.setSubjectId(doctorInfo.getWenzhenId());
				subjectInquiry.setSeckillTime(System.currentTimeMillis());
				Map<String, Object> wherwMap = new HashMap<String, Object>();
				wherwMap.put("subjectId", doctorInfo.getWenzhenId());

				dbSubjectInquiry.createIfNotExists(subjectInquiry, wherwMap);
				subjectInquiryList.add(subjectInquiry);

				adapter.notifyDataSetChanged();
				break;

			case URL_IMSTATUS:
				IMStatusInfo imStatusInfo = ((IMStatusInfoEntity)t).getObj();
				ContentValues cValue= new ContentValues();
				cValue.put("commentStatus", imStatusInfo.getCommentStatus());
				cValue.put("imStatus", imStatusInfo.getImStatus());

				// Uses currentIndex, so it needs a row to have been tapped first. The new statuses
				// are written to the database and also to the in-memory row.
				dbSubjectIndex.update(SubjectIndex.class, cValue, "subjectId", subjectIndexList.get(currentIndex).getSubjectId());
				subjectIndexList.get(currentIndex).setCommentStatus(imStatusInfo.getCommentStatus());
				subjectIndexList.get(currentIndex).setImStatus(imStatusInfo.getImStatus());
				if("1".equals(subjectIndexList.get(currentIndex).getServiceId())){
					subjectType = "2";
				}else{
					subjectType = "5";
				}

				// The comment status is also saved in FileStorage under "commentStatus", apart
				// from the intent extra.
				FileStorage.getInstance().saveValue("commentStatus",imStatusInfo.getCommentStatus());
				in = new Intent(this, InquiryActivity.class);
				in.putExtra("commentStatus", imStatusInfo.getCommentStatus());
				in.putExtra("subjectType", subjectType);
				in.putExtra("sessionId", subjectIndexList.get(currentIndex).getSubjectId());
				this.startActivity(in);
				break;
			case REFRESH:
				// The spinner is stopped before parsing, so it stops even if handling the body
				// fails afterwards.
				listview.stopRefresh();
				params.pageSize = ((CacheSubjectEntity)t).getPage().getPageSize();
				cacheSubjectList = ((CacheSubjectEntity)t).getList();
				new GetLoadSubject().execute("");
				break;
			case LOADMORE:
				listview.stopLoadMore();
				cacheSubjectList = ((CacheSubjectEntity)t).getList();
				new GetLoadSubject().execute("");
				break;
			default:
				break;
		}
	}
	/**
	 * Runs on the GetLoadSubject background thread. A single where map is reused, and each pass
	 * overwrites its subjectId, so every insert is keyed to the current item. Type "2" also adds
	 * an inquiry row, type "5" also adds a revisit row, and every item adds an index row.
	 */
	private void getCacheInfoData(List<CacheSubjectInfo> cacheSubjectList){
		Map<String, Object> wherwMap = new HashMap<String, Object>();
		for(CacheSubjectInfo caInfo : cacheSubjectList){
			SubjectIndex subIndex = new SubjectIndex(caInfo);

			wherwMap.put("subjectId", caInfo.getSubjectId());
			if("2".equals(caInfo.getSubjectType())){
				SubjectInquiry subInquiry = new SubjectInquiry(caInfo);
				dbSubjectInquiry.createIfNotExists(subInquiry, wherwMap);
			}else if("5".equals(caInfo.getSubjectType())){
				SubjectRevisit subRevisit = new SubjectRevisit(caInfo);
				dbSubjectRevisit.createIfNotExists(subRevisit, wherwMap);
			}

			dbSubjectIndex.createIfNotExists(subIndex, wherwMap);
		}
	}
	class DoctorIMAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subjectIndexList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return subjectIndexList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Rebinds a recycled or new row. The doctor's name and picture come from a database query
		 * by subjectId each time the row is bound: serviceId "1" reads the inquiry table and
		 * serviceId "2" reads the revisit table.
		 */
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder;

			if(arg1 == null){
				viewHolder = new ViewHolder();
				arg1 = LayoutInflater.from(DoctorIMActivity.this).inflate(R.layout.doctor_im_item, null);
				viewHolder.doctor_head = (ImageView)arg1.findViewById(R.id.doctor_head);
				viewHolder.doctor_name = (TextView)arg1.findViewById(R.id.doctor_name);
				viewHolder.type = (TextView)arg1.findViewById(R.id.type);
				viewHolder.time = (TextView)arg1.findViewById(R.id.time);
				viewHolder.messages = (TextView) arg1.findViewById(R.id.messages);
				viewHolder.unread = (TextView) arg1.findViewById(R.id.unread);
				viewHolder.evaluate_status = (TextView) arg1.findViewById(R.id.evaluate_status);
				viewHolder.evaluate_status_ll = (LinearLayout) arg1.findViewById(R.id.evaluate_status_ll);
				viewHolder.info_point_ll = (LinearLayout)arg1.findViewById(R.id.info_point_ll);
				viewHolder.info_point_num = (TextView)arg1.findViewById(R.id.info_point_num);
				viewHolder.doctorDefault = (LinearLayout)arg1.findViewById(R.id.doctor_im_default);
				viewHolder.im_item_layout = (RelativeLayout) arg1.findViewById(R.id.im_item_layout);
				arg1.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)arg1.getTag();
			}
			if(isNodata){
				//显示无数据内容
				viewHolder.doctorDefault.setVisibility(View.VISIBLE);
				viewHolder.im_item_layout.setVisibility(View.GONE);
			}else{
				viewHolder.doctorDefault.setVisibility(View.GONE);
				viewHolder.im_item_layout.setVisibility(View.VISIBLE);

				SubjectIndex subjectIndex = subjectIndexList.get(arg0);
				if(!Utils.isEmpty(subjectIndex.getActivityText())){
					viewHolder.messages.setText(subjectIndex.getActivityText());
				}else viewHolder.messages.setText("");
				// Each row formats its own activityTime through Utils.getYMDTime.
				String timeStr = Utils.getYMDTime(subjectIndex.getActivityTime()) ;
				viewHolder.time.setText(timeStr);

				// The unread badge appears only when showPoint is set, and it shows numCount as
				// text.
				if(subjectIndex.isShowPoint()){
					viewHolder.info_point_ll.setVisibility(View.VISIBLE);
					viewHolder.info_point_num.setText(subjectIndex.getNumCount() + "");
				}else{
					viewHolder.info_point_ll.setVisibility(View.GONE);
				}

				if(subjectIndex.getServiceId() != null && "1".equals(subjectIndex.getServiceId())){
					subjectInquiryList = dbSubjectInquiry.queryForEq(SubjectInquiry.class, "subjectId", subjectIndex.getSubjectId());
					viewHolder.type.setText("诊前咨询");
					// If no detail row is found, the name and picture views keep whatever the
					// recycled view held before.
					if(subjectInquiryList.size()>0){
						//设置医生信息-诊前
						if(!Utils.isEmpty(subjectInquiryList.get(0).getName())){
							viewHolder.doctor_name.setText(subjectInquiryList.get(0).getName());
						}else{
							viewHolder.doctor_name.setText("医生姓名");
						}
						if(!Utils.isEmpty(subjectInquiryList.get(0).getDoctorHeadPic())){
							ImageLoaderUtils.LoadImage(subjectInquiryList.get(0).getDoctorHeadPic() , viewHolder.doctor_head, R.drawable.boy120, R.drawable.boy120);
						}else{
							viewHolder.doctor_head.setImageResource(R.drawable.boy120);
						}
					}
				}else if(subjectIndex.getServiceId() != null && "2".equals(subjectIndex.getServiceId())){
					subjectRevisitList = dbSubjectRevisit.queryForEq(SubjectRevisit.class, "subjectId", subjectIndex.getSubjectId());
					viewHolder.type.setText("复诊");
					if(subjectRevisitList.size()>0){
						//设置医生信息-复诊
						if(!Utils.isEmpty(subjectRevisitList.get(0).getName())){
							viewHolder.doctor_name.setText(subjectRevisitList.get(0).getName());
						}else{viewHolder.doctor_name.setText("医生姓名");}
						if(!Utils.isEmpty(subjectRevisitList.get(0).getDoctorHeadPic())){
							ImageLoaderUtils.LoadImage(subjectRevisitList.get(0).getDoctorHeadPic(), viewHolder.doctor_head, R.drawable.boy120, R.drawable.boy120);
						}else{
							viewHolder.doctor_head.setImageResource(R.drawable.boy120);
						}
					}
				}
			}
			return arg1;
		}



		/**
		 * Caches the row's child views on the row itself through setTag, so each view is looked up
		 * only once per inflated row.
		 */
		class ViewHolder{
			public ImageView doctor_head;
			public TextView doctor_name;
			public TextView type;
			public TextView time;
			public TextView messages;
			public TextView unread;
			public TextView evaluate_status;
			public LinearLayout evaluate_status_ll;
			public LinearLayout info_point_ll;
			public TextView info_point_num;
			private LinearLayout doctorDefault;
			private RelativeLayout im_item_layout;
		}
	}
	public static void setViewPoint(Intent intent){
	}


	private BroadcastReceiver imReceiver=new BroadcastReceiver(){

		private SubjectIndex si;
		@Override
		public void onReceive(Context context, Intent intent) {
			// For "com.ralroren.im.num.show", the subject is reloaded from the database by
			// subjectId. For the other registered action, the intent carries the SubjectIndex
			// itself. If the database lookup finds nothing, si keeps its previous value.
			if(intent.getAction().equals("com.ralroren.im.num.show")){
				String subjectId = intent.getStringExtra("subjectId");
				List<SubjectIndex> subjectInfoList = dbSubjectIndex.queryForEq(SubjectIndex.class, "subjectId", subjectId);
				if(subjectInfoList != null && subjectInfoList.size() > 0){
					si = subjectInfoList.get(0);
				}
			}else{
				si = (SubjectIndex) intent.getSerializableExtra("subjectIndex");
			}
			if(subjectIndexList == null){
			}else {
				// The first real session replaces the placeholder row, so the placeholder is
				// cleared before the search.
				if(isNodata){
					subjectIndexList.clear();
					isNodata = false;
					listview.setDividerHeight(2);
				}
				int i = 0;
				// Moves a known session to the front. For list [A,B,C] with si B, the result is
				// [B,A,C], and the break leaves i below the size.
				for(i = 0; i < subjectIndexList.size();i++){
					SubjectIndex subIndex = subjectIndexList.get(i);
					if(subIndex.getSubjectId().equals(si.getSubjectId())){
						subjectIndexList.remove(i);
						subjectIndexList.add(0, si);
						break;
					}
				}
				// The loop ran to the end without a match, so the session is new. With si D, the
				// list becomes [D,A,B,C].
				if(i>=subjectIndexList.size()){
					subjectIndexList.add(0, si);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	/**
	 * Listens on lbm for the two actions that onReceive handles; onDestroy unregisters the same
	 * receiver.
	 */
	private void registerReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.ralroren.im.sec");
		intentFilter.addAction("com.ralroren.im.num.show");
		lbm.registerReceiver(imReceiver, intentFilter);
	}
	public void setRefreshMessage(String subjectId){
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			// A message with what 200 only redraws the rows from the current list.
			case 200:
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(imReceiver);
	}

	public static DoctorIMActivity getInstance() {
		return instance;
	}
	/**
	 * Updates only the in-memory text and time of the first row whose subjectId matches. Nothing
	 * is written to the database, the row is not moved, and the change shows at the next adapter
	 * notify, such as message 200.
	 */
	public void addMsg(String subjectId,String msg){
		if(subjectIndexList==null)return;
		for(SubjectIndex subIndex:subjectIndexList){
			if(subjectId.equals(subIndex.getSubjectId())){
				subIndex.setActivityText(msg);
				subIndex.setActivityTime(System.currentTimeMillis());
				return;
			}
		}
	}

	/**
	 * Does the database inserts and the full re-query off the UI thread, then replaces the list
	 * contents on the UI thread in onPostExecute.
	 */
	class GetLoadSubject extends AsyncTask<String, String, List<SubjectIndex>> {

		@Override
		protected List<SubjectIndex> doInBackground(String... params) {
			getCacheInfoData(cacheSubjectList);
			return dbSubjectIndex.queryForAll(SubjectIndex.class, "activityTime", false);
		}

		@Override
		protected void onPostExecute(List<SubjectIndex> result) {
			super.onPostExecute(result);
			// The list object is kept and only its contents change, because the adapter reads this
			// field. If the result is empty, setListViewData adds the placeholder row again.
			subjectIndexList.clear();
			subjectIndexList.addAll(result);
			setListViewData();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	@Override
	public void onMInvalidate(int what, int type) {
		super.onMInvalidate(what, type);
		switch(type){
			case REFRESH:
				listview.stopRefresh();
				break;
			case LOADMORE:
				listview.stopLoadMore();
				break;
		}
	}
	/**
	 * Paging state for the session index requests. realPage is the page last treated as loaded and
	 * currPage is the page to request. TransToMap sends only currPage as text, for example "2",
	 * through PUtils.requestMapParam4Http.
	 */
	class ParamsKeeper{
		private int currPage = 1;
		private int realPage = 1;
		private int pageSize = 1;
		public Map<String,String> TransToMap(){
			Map<String, String> map = new HashMap<String, String>();
			map.put("currPage", currPage + "");
			return PUtils.requestMapParam4Http(map);
		}
	}
}
