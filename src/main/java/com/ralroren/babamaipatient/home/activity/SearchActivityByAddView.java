/*
 * Searches doctors by keyword and narrows the results with area, hospital and department filters,
 * plus a type chosen from a pop-up menu. initView wires the views and starts the first requests.
 * Each reply arrives at one of two success callbacks, which tell replies apart by entity class or
 * request code and fill lists that the adapters share by reference. Doctor query state lives in
 * DoctorParamsKeeper and hospital query state in HospitalParamsKeeper, and each is turned into a
 * request map at call time. Each filter panel is inflated once and then added to or removed from
 * the content layout, with a flag tracking whether it is attached and an animator turning its
 * arrow.
 */
package com.ralroren.babamaipatient.home.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.cache.CacheUtils;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.entity.DepartmentEntity;
import com.ralroren.babamaipatient.entity.DepartmentInfo;
import com.ralroren.babamaipatient.entity.DistrictArea;
import com.ralroren.babamaipatient.entity.DistrictAreaEntity;
import com.ralroren.babamaipatient.entity.DoctorRankEntityInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.HospitalEntity;
import com.ralroren.babamaipatient.entity.HospitalInfo;
import com.ralroren.babamaipatient.entity.PulldownConditions;
import com.ralroren.babamaipatient.entity.PulldownConditionsEntity;
import com.ralroren.babamaipatient.entity.SearchBbmTagInfo;
import com.ralroren.babamaipatient.entity.SearchLabelInfo;
import com.ralroren.babamaipatient.entity.SearchLabelInfoEntity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivityByAddView extends BaseActivity<JSONBaseEntity> implements XListView.IXListViewListener{

    private EditText searchKey;
    private XListView listview;
	/**
	 * Request codes are passed with each request and handed back with its reply, and the callbacks
	 * branch on them, so every code in this class must stay distinct.
	 */
	private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOADMORE = 2;
	private DoctorAdapter adapter;
	/**
	 * DoctorAdapter holds this same list object, so the code only clears and refills it in place
	 * and never reassigns it.
	 */
	private List<DoctorRankInfo> list = new ArrayList<DoctorRankInfo>();
	/**
	 * parseIntent seeds this doctor query state; the filters, the search field, the tags and the
	 * type menu each overwrite one key before a refresh.
	 */
	private DoctorParamsKeeper mDoctorParams;
	
	private View rootView;
	private TextView switchTv;
	/**
	 * Stays null until a non-empty list of pull-down conditions arrives, which is why the
	 * switch_tv click checks it first.
	 */
	private PopupMenu popupMenu;
    private RelativeLayout content;    
	private LinearLayout area,department,hospital;
	private ImageView arrow1,arrow2,arrow3,arrow4;
	/**
	 * animator2, animator3 and animator4 turn the arrows of the area, hospital and department
	 * panels; each run adds 180 degrees through MyAnimatorUpdateListener.
	 */
	private ObjectAnimator animator1,animator2,animator3,animator4;
	/**
	 * The three filter panels are inflated once and reused: opening a panel adds it to content and
	 * closing it removes it.
	 */
	private View view4Area,view4Hospital,view4Department;
	private RelativeLayout.LayoutParams lp;
	private ListView areaLV;
	private AreaAdapter areaAdapter;
	
	/**
	 * Each list is filled with a synthetic "全部" entry first, ahead of the server rows, and the
	 * item handlers treat that entry as clearing their filter.
	 */
	private List<DistrictArea> areaList = new ArrayList<DistrictArea>();
	private List<HospitalInfo> hospitalList = new ArrayList<HospitalInfo>();
	private List<DepartmentInfo> departmentList = new ArrayList<DepartmentInfo>();
	/**
	 * Each flag is true exactly while its panel is attached to content; pressEvent relies on this
	 * so it never adds an already attached panel a second time.
	 */
	private boolean flag4Area,flag4Hospital,flag4Department;
	private XListView hospitalLV;
	private HospitalAdapter hospitalAdapter;
	private ListView departmentListLV;
	private DepartmentAdapter departmentAdapter;
	/**
	 * Holds the hospital query; areaCode and parentCode come from the chosen area, and realPage is
	 * the last page received.
	 */
	private HospitalParamsKeeper mHospitalParams;
	private static final int REQUEST_AREA = 3;
	private static final int REQUEST_HOSPITAL_REFRESH = 41;
	private static final int REQUEST_HOSPITAL_LOADMORE = 42;
	private static final int REQUEST_DEPARTMENT = 5;
    private LinearLayout backBtn;
    private static final int PULLDOWNCONDITIONS = 6;
    /**
     * Holds the type choices for the pop-up menu; menu item ids map back to indexes in this list.
     */
    private List<PulldownConditions> pulldownConditions = new ArrayList<PulldownConditions>();
    private RelativeLayout search_label_layout;
	private ListView search_label_listview;
	private SearchLabelListAdapter sAdapter;
	private static final int SEARCHTAG = 9;
	private static final int SEARCHTAGCOUNT = 10;
	private List<SearchLabelInfo> searchLabelList = new ArrayList<SearchLabelInfo>();
	/**
	 * One day in milliseconds, 24*60*60*1000 = 86,400,000, which is the largest age the stored tag
	 * list may reach before it is fetched again.
	 */
	private static final long SEARCH_TIME = 24*60*60*1000;
	private Button searchCancel;

	/**
	 * Builds the screen in a fixed order: the param keepers first, because parseIntent and init
	 * read them, then the views, the first requests from init, the list handlers and finally the
	 * tag list.
	 */
	@Override
	public void initView() {
		super.initView();
		mDoctorParams = new DoctorParamsKeeper();
		mHospitalParams = new HospitalParamsKeeper();

        rootView = getLayoutInflater().inflate(R.layout.activity_search, null);
        setContentView(rootView);
        arrow1 = (ImageView) findViewById(R.id.arrow1);
        arrow2 = (ImageView) findViewById(R.id.arrow2);
        arrow3 = (ImageView) findViewById(R.id.arrow3);
        arrow4 = (ImageView) findViewById(R.id.arrow4);
        // Each animator only produces values from 0 to 180 over 200 ms; the arrows turn because
        // MyAnimatorUpdateListener sets their rotation on every frame.
        animator1 = ObjectAnimator.ofFloat(arrow1, "bbm", 0.0F, 180.0F);
        animator2 = ObjectAnimator.ofFloat(arrow2, "bbm", 0.0F, 180.0F);
        animator3 = ObjectAnimator.ofFloat(arrow3, "bbm", 0.0F, 180.0F);
        animator4 = ObjectAnimator.ofFloat(arrow4, "bbm", 0.0F, 180.0F);
        animator1.addUpdateListener(new MyAnimatorUpdateListener(arrow1));
        animator1.setDuration(200L);
        animator2.addUpdateListener(new MyAnimatorUpdateListener(arrow2));
        animator2.setDuration(200L);
        animator3.addUpdateListener(new MyAnimatorUpdateListener(arrow3));
        animator3.setDuration(200L);
        animator4.addUpdateListener(new MyAnimatorUpdateListener(arrow4));
        animator4.setDuration(200L);
        searchKey = (EditText) rootView.findViewById(R.id.searchkey);
        searchKey.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch down the keyboard, the tag panel and the cancel button appear;
				// returning false lets the touch still reach the field's own handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Utils.showSoftkeyboard(v);
					searchKey.requestFocus();
					search_label_layout.setVisibility(View.VISIBLE);
					searchCancel.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
        searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
            @Override  
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {  
                // Only the keyboard's search action submits: the typed text becomes searchKey and
                // the list refreshes from page 1 with the progress dialog.
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                	mDoctorParams.searchKey = searchKey.getText().toString();
                	loadData(REQUEST_REFRESH,true);
                }
                return false;
            }
        });
        // Must come after the searchKey lookup, because parseIntent writes a passed key into that
        // field.
        this.parseIntent(getIntent());
        switchTv = (TextView) rootView.findViewById(R.id.switch_tv);
        switchTv.setOnClickListener(this);
        backBtn = (LinearLayout) findViewById(R.id.search_return);
        backBtn.setOnClickListener(this);
        content = (RelativeLayout)findViewById(R.id.content);    
        area = (LinearLayout)findViewById(R.id.area);
        department = (LinearLayout)findViewById(R.id.department);
        hospital = (LinearLayout)findViewById(R.id.hospital);
        this.search_label_layout = (RelativeLayout) findViewById(R.id.search_label_layout);
        this.search_label_listview = (ListView) findViewById(R.id.search_label_listview);
        
        search_label_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change on the tag list hides the keyboard.
				Utils.hideSoftKeyBoard(SearchActivityByAddView.this);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
        searchCancel = (Button) findViewById(R.id.search_cancel);
        sAdapter = new SearchLabelListAdapter();
        search_label_listview.setAdapter(sAdapter);
        searchCancel.setOnClickListener(this);
        listview = (XListView) findViewById(R.id.listview);
        // Load-more starts off, and stopLoad turns it on once a refresh returns a full page.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        adapter = new DoctorAdapter(this,list,R.drawable.no_doctor_label,"暂无医生信息");
        listview.setAdapter(adapter);      
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Position 0 is the list's header row, so data row n is list.get(n-1); while no
				// doctors are loaded, a tap does nothing.
				if (list.size()!=0){
				  if (arg2!=0){
					DoctorRankInfo doctorSearchInfo = list.get(arg2-1);
					Intent intent = new Intent(SearchActivityByAddView.this,DoctorPersonalActivity.class);
		            intent.putExtra("currentDid",doctorSearchInfo.getDid());
		            intent.putExtra("doctor",doctorSearchInfo);
		            startActivity(intent);
				 }
			   }				
		    }
		});
        area.setOnClickListener(this);
        department.setOnClickListener(this);
        hospital.setOnClickListener(this);
        view4Area = (View) getLayoutInflater().inflate(R.layout.alert_view_area,null);
        view4Area.findViewById(R.id.l).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The l view inside each panel closes that panel and turns its arrow back, but the
				// tap is ignored while the arrow is still turning.
				if (!animator2.isRunning()) {
					animator2.start();
					content.removeView(view4Area);
					flag4Area = false;
				}
			}
		});
        view4Department = (View) getLayoutInflater().inflate(R.layout.alert_view_department,null);
        view4Department.findViewById(R.id.l).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!animator4.isRunning()) {
					animator4.start();
					content.removeView(view4Department);
					flag4Department = false;
				}
			}
		});
        view4Hospital = (View) getLayoutInflater().inflate(R.layout.alert_view_hospital, null);
        view4Hospital.findViewById(R.id.l).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!animator3.isRunning()) {
					animator3.start();
					content.removeView(view4Hospital);
					flag4Hospital = false;
				}
			}
		});
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        areaLV = (ListView) view4Area.findViewById(R.id.area_listview);
        areaAdapter = new AreaAdapter(areaList);
        areaLV.setAdapter(areaAdapter); 
        // init() runs after areaAdapter exists: a cached area list fills it at once.
        init();
        areaLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Choosing an area always closes the panel and clears the hospital filter, because
				// the hospital list is reloaded below for the new area.
				animator2.start();
				content.removeView(view4Area);
				flag4Area = false;
				mDoctorParams.hospitalKey="";
				// Position 0 is the synthetic "全部" entry, so it clears both the area name and its
				// parent code.
				if (arg2==0){
					mDoctorParams.areaKey="";
					mDoctorParams.parentCode="";
					((TextView)area.getChildAt(0)).setText("城市");
				}else{
					mDoctorParams.areaKey=areaList.get(arg2).getDistrictAreaNameCn();
					mDoctorParams.parentCode=areaList.get(arg2).getParentCode();
					((TextView)area.getChildAt(0)).setText(areaList.get(arg2).getDistrictAreaNameCn());
				}
				loadData(REQUEST_REFRESH,true);
		        
				// Hospital paging restarts at page 1 and the hospital label returns to its
				// default, so the panel and label match the new area.
				mHospitalParams.currPage=1;
		        mHospitalParams.realPage=1;
		        mHospitalParams.areaCode = areaList.get(arg2).getDistrictAreaCode();
		        mHospitalParams.parentCode = areaList.get(arg2).getParentCode();
		        ((TextView)hospital.getChildAt(0)).setText("医院");
		        requestNoProcessBar(Common.HOSPITAL_LIST_PAGE,mHospitalParams.transToMap(), HospitalEntity.class, REQUEST_HOSPITAL_REFRESH);
		        
		        
			}
		});
        /*********医院********/
		hospitalLV = (XListView) view4Hospital.findViewById(R.id.hospital_listview);
		// Hospitals page separately from doctors: a refresh resets both counters to 1, and
		// load-more asks for the page after realPage.
		hospitalLV.setPullLoadEnable(false);
		hospitalLV.setPullRefreshEnable(true);
        hospitalAdapter = new HospitalAdapter(hospitalList);
        hospitalLV.setAdapter(hospitalAdapter); 
        hospitalLV.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				 mHospitalParams.currPage=1;
			     mHospitalParams.realPage=1;
			     //刷新
			     requestNoProcessBar(Common.HOSPITAL_LIST_PAGE,mHospitalParams.transToMap(), HospitalEntity.class, REQUEST_HOSPITAL_REFRESH);
			}
			@Override
			public void onLoadMore() {
			    // Example: after pages 1 and 2 have arrived, realPage is 2, so this sends currPage
			    // 3; realPage advances only when the reply comes back with its page number.
			    mHospitalParams.currPage=mHospitalParams.realPage+1;
			    //加载新
			    requestNoProcessBar(Common.HOSPITAL_LIST_PAGE,mHospitalParams.transToMap(), HospitalEntity.class, REQUEST_HOSPITAL_LOADMORE);
			}
		});
        hospitalLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (arg2 == 0) return;
				animator3.start();
                // Row 0 is the header row and is ignored above. Entry 0
                // of hospitalList is the synthetic "全部".
                mDoctorParams.hospitalKey = hospitalList.get(arg2-1).getName();
		        // Position 1 is "全部" and clears the hospital filter; any other row filters doctors
		        // by that hospital's name.
		        if (arg2 == 1){	
		        	((TextView)hospital.getChildAt(0)).setText("医院");
		        	mDoctorParams.hospitalKey = "";
		        }else{		        	
		        	((TextView)hospital.getChildAt(0)).setText(hospitalList.get(arg2-1).getName());
		        	mDoctorParams.hospitalKey = hospitalList.get(arg2-1).getName();
		        }
		        loadData(REQUEST_REFRESH,true);
		        content.removeView(view4Hospital);
		        flag4Hospital = false;
			}
		});
        
        /************科室********/
        departmentListLV = (ListView) view4Department.findViewById(R.id.department_listview);
        departmentAdapter = new DepartmentAdapter(departmentList);
        departmentListLV.setAdapter(departmentAdapter);
        departmentListLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				animator4.start();
				// This list has no header row, so positions index departmentList directly, and
				// position 0 is the "全部" entry that clears the department filter.
				mDoctorParams.departmentKey = departmentList.get(arg2).getDepartmentNameCn();
				if (arg2 == 0){		        	
				    ((TextView)department.getChildAt(0)).setText("科室");
				    mDoctorParams.departmentKey = "";
				}else{
		        	((TextView)department.getChildAt(0)).setText(departmentList.get(arg2).getDepartmentNameCn());
		        	mDoctorParams.departmentKey = departmentList.get(arg2).getDepartmentNameCn();			        	
				}
				loadData(REQUEST_REFRESH,true);
				content.removeView(view4Department);
	            flag4Department = false;
			}
		});
        
        // The stored time is a millisecond count saved as text when tags arrive; an empty value
        // reads as 0, which forces a fetch.
        long searchLabelTime = FileStorage.getInstance().getValue("searchlabelTime").equals("")?0:Long.parseLong(FileStorage.getInstance().getValue("searchlabelTime"));//上次查询标签的时间
		//本地获取标签 并判断是否存储超过一天，如果超过则重新加载
        if (searchLabelTime == 0 || System.currentTimeMillis()-searchLabelTime > SEARCH_TIME){
        	requestNoProcessBar(Common.SEARCHTAG, null, SearchLabelInfoEntity.class, SEARCHTAG);
        }else{
        	searchLabelList.clear();
        	// When nothing is stored, getSearchInfoList returns an empty list and starts a fetch,
        	// so this branch never leaves the list null.
        	searchLabelList.addAll(getSearchInfoList());
        	sAdapter.notifyDataSetChanged();
        }
        
	}

    /**
     * Copies search inputs from the launching intent into mDoctorParams; typeKey always ends up
     * "1" or "", never null, and initSearchPopupWindows compares keys against it.
     */
    private void parseIntent(Intent intent){
    	mDoctorParams.typeKey = intent.getBooleanExtra("isJiaHao",false)?"1":"";
    	if (intent.getStringExtra("searchKey")!=null){
    	    mDoctorParams.searchKey = intent.getStringExtra("searchKey");
    	    searchKey.setText(mDoctorParams.searchKey);
    	}
    	if (intent.getStringExtra("departmentKey")!=null){
    	    mDoctorParams.searchKey = intent.getStringExtra("departmentKey");
    	    searchKey.setText(mDoctorParams.searchKey);
    	}
    	if (intent.getStringExtra("hospitalKey")!=null){
    	    mDoctorParams.hospitalKey = intent.getStringExtra("hospitalKey");
    	}
    	if (intent.getStringExtra("areaKey")!=null){
    	    mDoctorParams.areaKey = intent.getStringExtra("areaKey");
    	}
    }
    
	/**
	 * Four requests are sent: the doctors with a progress dialog, then the areas (unless a cached
	 * copy is found), the departments and the pull-down conditions without one.
	 */
	private void init() {
        super.initLoadProgressDialog();
		request(Constants.SEARCH_DOCTORS,mDoctorParams.transToMap(), DoctorRankEntityInfo.class, REQUEST_REFRESH);
		// A cached area entity skips the network and goes straight to the success handler with the
		// same request code, as if it had just arrived.
		DistrictAreaEntity districtAreaEntity = (DistrictAreaEntity) CacheUtils.getOverdue("district_are_aentity", DistrictAreaEntity.class);
		if (districtAreaEntity == null){
			requestNoProcessBar(Common.AREA_LIST_FORLINE, PUtils.requestMapParam4Http(null), DistrictAreaEntity.class, REQUEST_AREA);
		}else{
			onSuccessResponseNoProcessBar(districtAreaEntity, REQUEST_AREA);
		}
		requestNoProcessBar(Common.SELDEPARTMENTLIST, PUtils.requestMapParam4Http(null), DepartmentEntity.class, REQUEST_DEPARTMENT);
		requestNoProcessBar(Common.SELSEARCHMENU, PUtils.requestMapParam4Http(null), PulldownConditionsEntity.class, PULLDOWNCONDITIONS);
	}


	/**
	 * Dispatches on a clicked view's id. Tapping any filter tab while a panel is open only closes
	 * the open panels, so moving from one filter to another takes two taps.
	 */
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		if (id == R.id.area||id==R.id.department||id==R.id.hospital){
			this.clearCondition();
			if (isAnyShow()){
			  this.removeAll();
			  return;
			}
		}
		switch (id) {
		case R.id.area:
			if (animator2.isRunning()){
				ULog.e("pressEvent", "true");
			    return;
			}
			// The checks above guarantee no panel is open at this point, so the panel is never
			// attached twice.
			content.addView(view4Area,lp);
			areaLV.requestFocus();
			animator2.start();
			flag4Area = true;
			break;
		case R.id.hospital:
			if (animator3.isRunning()) return;
			content.addView(view4Hospital,lp);
			hospitalLV.requestFocus();
			animator3.start();
			flag4Hospital = true;
			break;
		case R.id.department:
			if (animator4.isRunning()) return;
			content.addView(view4Department,lp);
			departmentListLV.requestFocusFromTouch();
			animator4.start();
			flag4Department = true;
			break;
		default:
			break;
		}
		
		// This second switch handles the ids that open no panel; the panel ids fall through to
		// default here.
		switch (id) {
		case R.id.search_return:
			this.finish();
			break;
		case R.id.switch_tv:
			if (popupMenu != null) {
				popupMenu.show();
			}
			break;
		case R.id.search_cancel:
			Utils.hideSoftKeyBoard(this);
			search_label_layout.setVisibility(View.GONE);
			searchCancel.setVisibility(View.INVISIBLE);
		// The cancel case hides the keyboard and the tag panel, then falls through to the empty
		// default, which changes nothing more.
		default:
			break;
		}
	}
	
	private void clearCondition(){
	}
	
	private boolean isAnyShow(){
		return flag4Area || flag4Department || flag4Hospital;
	}
	
	/**
	 * Closes the open panels in the order area, department, hospital, but returns at the first one
	 * whose arrow is still turning; any panel after it stays open until the next call.
	 */
	private void removeAll(){
		if (flag4Area) {
			if (animator2.isRunning()) return;
			content.removeView(view4Area);
			flag4Area = false;
			animator2.start();
		}
		if (flag4Department) {
			if (animator4.isRunning()) return;
			content.removeView(view4Department);
			flag4Department = false;
			animator4.start();
		}
		if (flag4Hospital) {
			if (animator3.isRunning()) return;
			content.removeView(view4Hospital);
			flag4Hospital = false;
			animator3.start();
		}
	}
    /**
     * Turns one arrow by 180 degrees on each run of its animator, starting from wherever the
     * previous run left it.
     */
    class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		ImageView imageView;
		private float startR = 0;
		MyAnimatorUpdateListener(ImageView imageView){
			this.imageView = imageView;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animator) {
			float cVal = (Float) animator.getAnimatedValue();
	        // A value of 0 marks the first frame of a run: the current rotation becomes the base,
	        // wrapped from 360 back to 0. Example: the runs go 0 to 180, then 180 to 360, then the
	        // third run resets 360 to 0 and goes to 180.
	        if (cVal == 0){
	        	if (imageView.getRotation()>=360){
	        		imageView.setRotation(0);
	        	}
		        startR = imageView.getRotation();
		    }
	        imageView.setRotation(startR+cVal);
		}
	    
    }
    
	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		// Only doctor replies are handled here, and only a refresh replaces the list; any doctor
		// reply also closes the tag panel and hides the cancel button.
		if (t instanceof DoctorRankEntityInfo) {
			if (type == REQUEST_REFRESH) {
				list.clear();
				list.addAll(((DoctorRankEntityInfo) t).getList());
				// The pageSize from the reply sets the full-page threshold that stopLoad compares
				// the list size with.
				mDoctorParams.pageSize = ((DoctorRankEntityInfo) t).getPage().getPageSize();
			}
			if (this.search_label_layout.getVisibility() == View.VISIBLE){
				this.search_label_layout.setVisibility(View.GONE);
			}
			if (this.searchCancel.getVisibility() == View.VISIBLE){
				this.searchCancel.setVisibility(View.INVISIBLE);
			}
			// realPage records the page the server answered with, and the next load-more adds one
			// to it.
			mDoctorParams.realPage = ((DoctorRankEntityInfo) t).getPage().getCurrPage();
			stopLoad(type);

		}	
	}
	
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);
		if (t instanceof PulldownConditionsEntity) {
			// The conditions are appended and the whole entity is saved, so onMInvalidate can
			// rebuild the menu from the stored copy.
			pulldownConditions.addAll(((PulldownConditionsEntity) t).getList());
			if (pulldownConditions.size() > 0) {
				initSearchPopupWindows();
			}
			FileStorage.getInstance().saveObjectValue("PulldownConditionsEntity", t);
		}
		if (t instanceof DoctorRankEntityInfo) {
			if (type == REQUEST_REFRESH) {
				list.clear();
				list.addAll(((DoctorRankEntityInfo) t).getList());
				mDoctorParams.pageSize = ((DoctorRankEntityInfo) t).getPage().getPageSize();
			}
			// Load-more appends the next page without reading its pageSize, so the threshold from
			// the last refresh still applies.
			if (type == REQUEST_LOADMORE){
				list.addAll(((DoctorRankEntityInfo) t).getList());
			}
			this.search_label_layout.setVisibility(View.GONE);
			this.searchCancel.setVisibility(View.INVISIBLE);
			mDoctorParams.realPage = ((DoctorRankEntityInfo) t).getPage().getCurrPage();
			stopLoad(type);

		}	
		if (type == REQUEST_AREA){
			// 服务器返回的（还没有时间戳）存入缓存，一天内直接用
			if (((DistrictAreaEntity)t).getTimeStamp() == 0) {
				((DistrictAreaEntity)t).setTimeStamp(System.currentTimeMillis());
				FileStorage.getInstance().saveObjectValue("district_are_aentity", t);
			}
			// The synthetic "全部" entry is added before the server rows, and the area item handler
			// reads it as having no area filter.
			DistrictArea area = new DistrictArea();
			area.setDistrictAreaNameCn("全部");
			areaList.add(area);
			areaList.addAll(((DistrictAreaEntity)t).getList());
			areaAdapter.notifyDataSetChanged();
			new HashMap<String, String>();
			areaList.get(0);
			// The first hospital request uses the "全部" entry, so it carries whatever codes that
			// entry holds; none are set on it here.
			mHospitalParams.areaCode= areaList.get(0).getDistrictAreaCode();
	        mHospitalParams.parentCode= areaList.get(0).getParentCode();
	        requestNoProcessBar(Common.HOSPITAL_LIST_PAGE,mHospitalParams.transToMap(), HospitalEntity.class, REQUEST_HOSPITAL_REFRESH);
	        
		}
        // A hospital refresh rebuilds the list as "全部" followed by the rows of the page just
        // received.
        if ( type == REQUEST_HOSPITAL_REFRESH ){      	
        	mHospitalParams.realPage = ((HospitalEntity)t).getPage().getCurrPage();
        	mHospitalParams.pageSize = ((HospitalEntity)t).getPage().getPageSize();
        	hospitalList.clear();
        	HospitalInfo hospitalInfo = new HospitalInfo();
        	hospitalInfo.setName("全部");
        	hospitalList.add(hospitalInfo);
        	hospitalList.addAll(((HospitalEntity) t).getList());
        	hospitalAdapter.notifyDataSetChanged();
        	// This size counts the synthetic entry too. With pageSize 10, nine server rows make 10
        	// and keep load-more on, while eight make 9 and turn it off.
        	if (hospitalList.size() < mHospitalParams.pageSize){
        		hospitalLV.setPullLoadEnable(false);
        	}else{
        		hospitalLV.setPullLoadEnable(true);
        	}
        	hospitalLV.stopRefresh();
        	hospitalLV.requestLayout();
        }
        // Load-more appends the rows and leaves the pull-load setting that the last refresh chose.
        if (type == REQUEST_HOSPITAL_LOADMORE){
        	mHospitalParams.realPage = ((HospitalEntity)t).getPage().getCurrPage();
        	hospitalList.addAll(((HospitalEntity) t).getList());
        	hospitalAdapter.notifyDataSetChanged();
        	hospitalLV.stopLoadMore();
        }
        // Departments arrive as one unpaged list, with "全部" placed first.
        if (type == REQUEST_DEPARTMENT){
        	departmentList.clear();
        	DepartmentInfo departmentInfo = new DepartmentInfo();
        	departmentInfo.setDepartmentNameCn("全部");
        	departmentList.add(departmentInfo);
        	departmentList.addAll(((DepartmentEntity)t).getList());
        }
        // Fresh tags replace the list and are saved, and searchlabelTime gets the current time,
        // which starts the one-day window that initView checks.
        if ( type == SEARCHTAG ){
        	searchLabelList.clear();
        	searchLabelList.addAll(((SearchLabelInfoEntity) t).getList());
        	saveSearchInfoList(searchLabelList);
        	FileStorage.getInstance().saveValue("searchlabelTime", ""+System.currentTimeMillis());
        	sAdapter.notifyDataSetChanged();
        }
		
	}

	@Override
	public void onRefresh() {
		loadData(REQUEST_REFRESH,false);
	}

	@Override
	public void onLoadMore() {
		loadData(REQUEST_LOADMORE,false);
	}
	
	/**
	 * Load-more asks for realPage + 1 and keeps the search key already sent. Any other type
	 * restarts at page 1 and rereads the search field, so typed text that was never submitted is
	 * used too. show chooses the request with the dialog over the one without.
	 */
	private void loadData(int type, boolean show) {
		if (type == REQUEST_LOADMORE) {
			mDoctorParams.currPage = mDoctorParams.realPage + 1;
		} else {
			mDoctorParams.realPage = 1;
			mDoctorParams.currPage = 1;
			mDoctorParams.searchKey = this.searchKey.getText().toString();
		}
		if (show){
			request( Constants.SEARCH_DOCTORS, mDoctorParams.transToMap(),
					DoctorRankEntityInfo.class, type);
		}else{
		   requestNoProcessBar(Constants.SEARCH_DOCTORS, mDoctorParams.transToMap(),
						DoctorRankEntityInfo.class, type);
		}
	}
	
	/**
	 * Load-more stays enabled after a refresh only when a full page (pageSize doctors) arrived.
	 */
	private void stopLoad(int type) {
		adapter.notifyDataSetChanged();
		if (type == REQUEST_REFRESH) {
			// Example: pageSize 20 with 20 doctors turns load-more on; 13 doctors turn it off.
			if (list.size() >= mDoctorParams.pageSize) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}	
		}
		// Both spinners are stopped for either type, so the list always leaves its loading state
		// after a reply.
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	
	/**
	 * currPage is the page to ask for, realPage the last page received and pageSize the page
	 * length from the last refresh; only currPage of these three is sent.
	 */
	class DoctorParamsKeeper {
		public String searchKey;
		public String areaKey;
		public String hospitalKey;
		public String departmentKey;
		public String parentCode;
		public String typeKey;
		public int currPage = 1;
		public int realPage = 1;
		public int pageSize = 1;
		
        /**
         * Builds the map from the current field values at call time, so a key set just before a
         * request is always included; fields never set go in as null.
         */
        public Map<String, String> transToMap(){
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("searchKey", searchKey);
        	map.put("parentCode", parentCode);
        	map.put("areaKey", areaKey);
        	map.put("departmentKey", departmentKey);
        	map.put("typeKey", typeKey);
        	map.put("currPage", ""+currPage);
        	map.put("hospitalKey", hospitalKey);
			return PUtils.requestMapParam4Http(map);
        }
		
	}
	
	

	/*********** 医院实体 ***********/
	class HospitalParamsKeeper {

		/**
		 * The area codes filter the hospitals, and the paging fields mean the same as in
		 * DoctorParamsKeeper.
		 */
		public String areaCode;
		public String parentCode;
		public int currPage=1;
		public int realPage=1;
		public int pageSize=1;
		
		public Map<String, String> transToMap(){
			Map<String, String> map = new HashMap<String, String>();
			map.put("areaCode", areaCode);
			map.put("parentCode", parentCode);
			map.put("currPage", currPage+"");
			return PUtils.requestMapParam4Http(map);
		}

	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		if(type == PULLDOWNCONDITIONS){
    	 	PulldownConditionsEntity pulldownConditionsEntity = FileStorage.getInstance().getObjectValue("PulldownConditionsEntity", PulldownConditionsEntity.class);
    	 	if (pulldownConditionsEntity != null) {	
    	 		if(pulldownConditionsEntity.getList().size()>0){
    	 			// This replaces the list object instead of appending to it; the menu built
    	 			// next reads the new list.
    	 			pulldownConditions = pulldownConditionsEntity.getList();
    	 			initSearchPopupWindows();
    	 		}
    	 	}
		}else{
			listview.stopLoadMore();
			listview.stopRefresh();
		}
	}
	
	/**
	 * Builds a new menu from pulldownConditions on every call and labels switch_tv with the entry
	 * whose key equals the current typeKey.
	 */
	private void initSearchPopupWindows(){
		popupMenu = new PopupMenu(this, switchTv);
		PulldownConditions pulldownCondition = null;
		if (pulldownConditions != null) {
			for (int i = 0; i < pulldownConditions.size(); i++) {
				pulldownCondition = pulldownConditions.get(i);
				if (mDoctorParams.typeKey.equals(pulldownCondition.getKey())){
					switchTv.setText(pulldownCondition.getName());
				}
				pulldownCondition.setId(1111 + i + 1);	// id从1112开始
				// Entry i is added to group 1111 with id 1112 + i, and i is also its order in the
				// menu.
				popupMenu.getMenu().add(1111, pulldownCondition.getId(), i, pulldownCondition.getName());
			}
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				int id = arg0.getItemId();
				// Subtracting 1112 recovers the index: the third entry, i = 2, has id 1114 and
				// maps back to 2. Choosing an entry sets typeKey and refreshes with the dialog.
				id -= 1112;
				PulldownConditions condition = pulldownConditions.get(id);
				switchTv.setText(condition.getName());
				mDoctorParams.typeKey = condition.getKey();
				loadData(REQUEST_REFRESH,true);
				return false;
			}
		});
	}
	
	/**
	 * Saves the tags, wrapped in an entity, under searchLabelInfoEntity, the same key that
	 * getSearchInfoList reads.
	 */
	public void saveSearchInfoList(List<SearchLabelInfo> list) {

		SearchLabelInfoEntity entity = new SearchLabelInfoEntity();
		entity.setList(list);
        FileStorage.getInstance().saveObjectValue("searchLabelInfoEntity", entity);
	}
	
	/**
	 * Returns the stored tags. When nothing usable is stored, it returns an empty list and starts
	 * a fetch whose SEARCHTAG reply fills the list later.
	 */
	public List<SearchLabelInfo> getSearchInfoList() {
		List<SearchLabelInfo> list = new ArrayList<SearchLabelInfo>();
		SearchLabelInfoEntity mEntity = FileStorage.getInstance().getObjectValue("searchLabelInfoEntity", SearchLabelInfoEntity.class);	
		if(mEntity != null && mEntity.getList() != null ){
			list = mEntity.getList();
		}else{
			requestNoProcessBar(Common.SEARCHTAG, null, SearchLabelInfoEntity.class, SEARCHTAG);
		}
		return list;
	}
	
	/***医生列表***/
	static class DoctorAdapter extends CustomAdapter{

		/**
		 * This is the same list object as the activity's doctor list, and every row id is 0.
		 */
		private List<DoctorRankInfo> list;
		private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);

		public DoctorAdapter(Context mContext,List<DoctorRankInfo> list,int imageResIdNoData, String textLabelNoData) {

			super(mContext,imageResIdNoData,textLabelNoData);
			this.list = list; 
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getCustomView(int arg0, View arg1, ViewGroup arg2) {

			ViewHolder viewHolder = null;
			// Recycled rows reuse the ViewHolder stored as the view's tag, so only new views are
			// inflated and searched for their children.
			if (arg1 == null) {
				arg1 = View.inflate(RalroRenApplication.getInstance(),R.layout.activity_doctor_rank_item_new, null);
				viewHolder = new ViewHolder();
				viewHolder.doctor_head = (ImageView) arg1.findViewById(R.id.doctor_head);
				viewHolder.doctor_name = (TextView) arg1.findViewById(R.id.doctor_name);
				viewHolder.doctor_title = (TextView) arg1.findViewById(R.id.doctor_title);
				viewHolder.doctor_hospital = (TextView) arg1.findViewById(R.id.doctor_hospital);
				viewHolder.doctor_department = (TextView) arg1.findViewById(R.id.doctor_department);
				viewHolder.grade = (TextView) arg1.findViewById(R.id.grade);
				viewHolder.good_at = (TextView) arg1.findViewById(R.id.good_at);
				viewHolder.label = (View) arg1.findViewById(R.id.label);
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) arg1.getTag();
			}

			DoctorRankInfo doctorRankInfo = list.get(arg0);
			viewHolder.doctor_department.setText(doctorRankInfo.getDepartmentName());

			viewHolder.good_at.setText(doctorRankInfo.getSpecialty());


			// The head image view is tagged with its URL, and an empty URL shows the boy90 image
			// instead of loading one.
			viewHolder.doctor_head.setTag(R.id.image_url, doctorRankInfo.getHeadPicUrl());
			if (!Utils.isEmpty(doctorRankInfo.getHeadPicUrl())){
				ImageLoaderUtils.LoadImage(option1,doctorRankInfo.getHeadPicUrl(),viewHolder.doctor_head);
			}else{
				viewHolder.doctor_head.setImageResource(R.drawable.boy90);
			}
			viewHolder.doctor_name.setText(doctorRankInfo.getName());

			// The label view is shown only when both the title and the department are present.
			if (Utils.isEmpty(doctorRankInfo.getDoctorTitleName())||Utils.isEmpty(doctorRankInfo.getDepartmentName())){
				viewHolder.label.setVisibility(View.GONE);
			}else {
				viewHolder.label.setVisibility(View.VISIBLE);
			}

			viewHolder.doctor_title.setText(doctorRankInfo.getDoctorTitleName());
			viewHolder.doctor_hospital.setText(doctorRankInfo.getHospitalName());
			viewHolder.doctor_department.setText(doctorRankInfo.getDepartmentName());
			// totalAssess is shown with a percent sign added; for example, 98 becomes "98%".
			viewHolder.grade.setText(doctorRankInfo.getTotalAssess() + "%");
			viewHolder.good_at.setText("擅长：" + doctorRankInfo.getSpecialty());
			
			return arg1;
		}

		@Override
		public int getCustomCount() {
			return list.size();
		}
		
		class ViewHolder {
			public ImageView doctor_head;
			public TextView doctor_name;
			public TextView doctor_title;
			public TextView doctor_hospital;
			public TextView doctor_department;
			public TextView grade;
			public TextView good_at;
			public View label;
		}
	}
	
	/************** 城市 ***************/
	static class AreaAdapter extends BaseAdapter {

		/**
		 * This is the same list object as the activity's areaList, so calling notifyDataSetChanged
		 * after changing that list is enough.
		 */
		private List<DistrictArea> areaList;

		public AreaAdapter(List<DistrictArea> areaList) {
		this.areaList = areaList;
		}

		@Override
		public int getCount() {
		return areaList.size();
		}

		@Override
		public Object getItem(int arg0) {
		return areaList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
		return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

		ViewHolder viewHolder = null;
		if (arg1 == null) {
			arg1 = View.inflate(RalroRenApplication.getInstance(),
					R.layout.alert_view_area_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cityName = (TextView) arg1.findViewById(R.id.city_name);
			arg1.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) arg1.getTag();
		}

		DistrictArea districtArea = areaList.get(arg0);
		viewHolder.cityName.setText(districtArea.getDistrictAreaNameCn());
		return arg1;
		}
		
		class ViewHolder {

		public TextView cityName;

		}

	}
	
	/************** 医院 实体***************/
    static class HospitalAdapter extends BaseAdapter {

		/**
		 * This is the same list object as the activity's hospitalList, which the refresh and
		 * load-more handlers change in place.
		 */
		private List<HospitalInfo> hospitalList;

		public HospitalAdapter(List<HospitalInfo> hospitalList) {
		this.hospitalList = hospitalList;
		}

		@Override
		public int getCount() {
		return hospitalList.size();
		}

		@Override
		public Object getItem(int arg0) {
		return hospitalList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
		return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

		ViewHolder viewHolder = null;
		if (arg1 == null) {
			arg1 = View.inflate(RalroRenApplication.getInstance(),
					R.layout.alert_view_hospital_item, null);
			viewHolder = new ViewHolder();
			viewHolder.hospitalName = (TextView) arg1.findViewById(R.id.city_name);
			arg1.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) arg1.getTag();
		}

		HospitalInfo hospitalInfo = hospitalList.get(arg0);
		viewHolder.hospitalName.setText(hospitalInfo.getName());
		return arg1;
		} 
		
		class ViewHolder {

		public TextView hospitalName;

		}

    }
	
	/***************科室******************/
	class DepartmentAdapter extends BaseAdapter {

		/**
		 * This is the same list object as the activity's departmentList, which is cleared and
		 * refilled in place.
		 */
		private List<DepartmentInfo> departmentList;

		public DepartmentAdapter(List<DepartmentInfo> departmentList) {
		this.departmentList = departmentList;
		}

		@Override
		public int getCount() {
			return departmentList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return departmentList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			ViewHolder viewHolder = null;
			if (arg1 == null) {
				arg1 = View.inflate(RalroRenApplication.getInstance(),
						R.layout.alert_view_department_item, null);
				viewHolder = new ViewHolder();
				viewHolder.department_name = (TextView) arg1.findViewById(R.id.department_name);
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) arg1.getTag();
			}

			DepartmentInfo departmentInfo = departmentList.get(arg0);
			viewHolder.department_name.setText(departmentInfo.getDepartmentNameCn());
			return arg1;
		}

		class ViewHolder {

			public TextView department_name;

		}

	 }
	
	/**
	 * Holds one tag group row; tagLayout and tagTxt point at the row and the tag currently being
	 * built by addTagtxt.
	 */
	class SearchViewHolder {
		TextView labelTxt;
		TextView tagTxt;
		LinearLayout tagLayout;
		LinearLayout labelLayout;
	}
	
	class SearchLabelListAdapter extends BaseAdapter {

		/**
		 * layoutWidth is the estimated width of the tag row being filled, and screenWidth,
		 * recomputed on every bind, is the limit at which a new row starts.
		 */
		private int layoutWidth = 0;
		private int tMargin = Utils.dip2px(RalroRenApplication.getInstance(), 5);
		private int ltbMargin = Utils.dip2px(RalroRenApplication.getInstance(), 5);
		private int llrMargin = Utils.dip2px(RalroRenApplication.getInstance(), 15);

		private int tPaddingTB = Utils.dip2px(RalroRenApplication.getInstance(), 3);
		private int tPaddingLR = Utils.dip2px(RalroRenApplication.getInstance(), 10);
		private int textSize = 14;
		private int screenWidth = 0;

		@Override
		public int getCount() {
			return searchLabelList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchLabelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			SearchViewHolder viewHolder = null;
			SearchLabelInfo sInfo = searchLabelList.get(position);
			List<SearchBbmTagInfo> list = sInfo.getTagList();
			// The limit is the screen width divided by 1.4; for example, 1080 px gives 771.
			screenWidth = (int)(ScreenUtils.getScreenWidth()/1.4f);
			if (convertView == null) {
				viewHolder = new SearchViewHolder();
				convertView = View.inflate(SearchActivityByAddView.this, R.layout.view_search_label_item, null);
				viewHolder.labelTxt = (TextView) convertView.findViewById(R.id.search_label_txt);
				viewHolder.labelLayout = (LinearLayout) convertView.findViewById(R.id.listview_label_item_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SearchViewHolder) convertView.getTag();
				// Tag rows are rebuilt on every bind. labelLayout holds only those rows, so a
				// recycled convertView drops the ones it showed for its earlier label.
				viewHolder.labelLayout.removeAllViews();
			}
			addTagtxt(viewHolder, list);
			viewHolder.labelTxt.setText(sInfo.getTagTypeName());
			return convertView;
		}

		/**
		 * Lays the tags out as wrapping rows. A new horizontal row starts before a tag when the
		 * row is empty or its estimate has reached the limit, so the tag that crosses the limit
		 * stays on the old row.
		 */
		private void addTagtxt(SearchViewHolder viewHolder, List<SearchBbmTagInfo> list) {
			layoutWidth = 0;
			for (final SearchBbmTagInfo sbInfo : list) {
				
				// layoutWidth is reset to 0 above, so the first tag always opens a row, and
				// tagLayout never points at a row from an earlier bind.
				if (layoutWidth == 0 || layoutWidth >= screenWidth) {
					layoutWidth = 0;
					// A new row starts from both outer margins. With llrMargin at 45 px and 258-px
					// tags, three tags bring the row from 90 to 864, past a 771 limit, so the
					// fourth tag opens a new row.
					layoutWidth += llrMargin * 2;
					viewHolder.tagLayout = new LinearLayout(SearchActivityByAddView.this);
					LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					l.setMargins(llrMargin, ltbMargin, llrMargin, ltbMargin);
					viewHolder.tagLayout.setLayoutParams(l);
					viewHolder.tagLayout.setOrientation(LinearLayout.HORIZONTAL);
					viewHolder.labelLayout.addView(viewHolder.tagLayout);
				}

				viewHolder.tagTxt = new TextView(SearchActivityByAddView.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(tMargin, 0, tMargin, 0);
		        viewHolder.tagTxt.setBackgroundResource(R.drawable.border_layout);
				viewHolder.tagTxt.setLayoutParams(lp);
				viewHolder.tagTxt.setPadding(tPaddingLR, tPaddingTB, tPaddingLR, tPaddingTB);
				viewHolder.tagTxt.setTextSize(textSize);
				viewHolder.tagTxt.setTextColor(getResources().getColor(R.color.black));
				viewHolder.tagTxt.setText(sbInfo.getTagName());
				// The estimate is the character count times the text size in px, plus both margins
				// and both paddings. Example with a 42 px text size, tMargin 15 and tPaddingLR 30:
				// a four-character tag adds 4*42 + 30 + 60 = 258.
				layoutWidth += sbInfo.getTagName().length() * viewHolder.tagTxt.getTextSize() + tMargin * 2 + tPaddingLR
						* 2;
				viewHolder.tagTxt.setClickable(true);
				viewHolder.tagTxt.setFocusable(true);
				// The tag info is stored on the view, and the click handler reads it back from v.
				viewHolder.tagTxt.setTag(sbInfo);
				viewHolder.tagTxt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SearchBbmTagInfo sbInfo = (SearchBbmTagInfo) v.getTag();
						// A tag click copies the tag key into the query and the field, searches
						// from page 1 with the dialog, then sends the tag id.
						mDoctorParams.searchKey = sbInfo.getTagKey();
					    searchKey.setText(sbInfo.getTagKey());
					    loadData(REQUEST_REFRESH,true);
					    //搜索一次将搜索栏标签次数+1
					    Map<String, String> map = new HashMap<String, String>();
						map.put("tagId", sbInfo.getTagId());
					    requestNoProcessBar(Common.SEARCHTAGCOUNT, PUtils.requestMapParam4Http(map), SEARCHTAGCOUNT);
					}
				});
				viewHolder.tagLayout.addView(viewHolder.tagTxt);
			}
		}

	}
	
	
}
