/*
 * Builds a home screen from four separate server responses: a looping image banner with position
 * dots, up to five hot-disease shortcuts plus a "more" popup, an auto-scrolling vertical carousel
 * of questions, and one ranked doctor list per response group appended to the content column.
 * loadData sends all four requests, each tagged with a type code, and onSuccessResponse routes
 * every reply by that code to the matching make* method. Pull-to-refresh repeats the requests
 * under a second set of codes, whose replies also end the refresh indicator. Each make* method
 * clears what it built on the previous load before rebuilding, so a refresh replaces the sections
 * rather than appending to them. Taps on banner pages, shortcuts, carousel pages and doctor rows
 * open web, search, question or doctor screens and record a statistics click.
 */
package com.ralroren.babamaipatient.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseFragment;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.statistics.Statistics;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.FragmentTabActivity;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.customview.MoreWindow;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.entity.DoctorRankEntity4AllInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfoTitle;
import com.ralroren.babamaipatient.entity.HVPImageEntity;
import com.ralroren.babamaipatient.entity.HomeWenDaList;
import com.ralroren.babamaipatient.entity.SearchBbmTagInfo;
import com.ralroren.babamaipatient.entity.SearchLabelInfoEntity;
import com.ralroren.babamaipatient.entity.SearchLabelInfo;
import com.ralroren.babamaipatient.home.activity.AskAnswerActivity;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.home.activity.SearchActivityByAddView;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.WebViewActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the banner's page-change listener and as click listener of the shortcut
 * views wired in onCreateView.
 */
public class HomeFragment extends BaseFragment<JSONBaseEntity> implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * Root of the inflated layout; it is also the anchor passed to the more-diseases popup.
	 */
	private View view;
	
	private ChildViewPager viewPager;
	
	private ChildVerticalViewPager wenda_viewpager; 
	
	
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private LinearLayout content,plusLayout,questionLayout;
	
	private ImageView plusImg,questionImg;
	
	private TextView plusTxt,questionTxt,hostest_ask_txt_label;
	
	private RelativeLayout disease1,disease2,disease3,disease4,disease5,disease_more,hotest_ask;
	
	private ImageView disease1_imglabel,disease2_imglabel,disease3_imglabel,disease4_imglabel,disease5_imglabel;
	
	private TextView disease1_txtlabel,disease2_txtlabel,disease3_txtlabel,disease4_txtlabel,disease5_txtlabel;
	
	/**
	 * Banner start position; makeBanner resets it to 0 on every rebuild, so the first dot is
	 * highlighted.
	 */
	private int currentItem = 0;
	
	/**
	 * Banner pages; each ImageView's tag holds the link opened on tap. It can hold twice as many
	 * pages as there are banner entries (see makeBanner).
	 */
	private List<ImageView> imgList;
	
	/**
	 * One position dot per banner entry and never duplicated, so its size can be smaller than
	 * imgList.
	 */
	private List<ImageView> pointImgList;
	
	private ChildViewPager.HomePicAdapter homePicAdapter;
	
	private ChildVerticalViewPager.HomeWenDaAdapter homeWenDaAdapter;
	
	private LinearLayout pointImgLayout;
	
	/**
	 * Request type codes: initial loads use 1 to 4, and pull-to-refresh uses the same digit with a
	 * 1 appended (11, 21, 31, 41). This lets onSuccessResponse and onMInvalidate tell a refresh
	 * reply apart and end the pull indicator.
	 */
	private static final int LOADIMG = 1;
	private static final int LOADTAG = 2;
	private static final int LOADWENDA = 3;
	private static final int LOADTOPDOCTORS = 4;
	private static final int REFRESH_LOADIMG = 11;
	private static final int REFRESH_LOADTAG = 21;
	private static final int REFRESH_LOADWENDA = 31;
	private static final int REFRESH_LOADTOPDOCTORS = 41;
	
	
	/**
	 * Every label group from the last tag response. Only the first group feeds the five shortcut
	 * slots, while the whole list goes to the more popup.
	 */
	private List<SearchLabelInfo> tagList = new ArrayList<SearchLabelInfo>();
	/**
	 * Question data behind the vertical carousel, index-aligned with hotestWendaList.
	 */
	private List<AskAnswerInfo> wenDaList = new ArrayList<AskAnswerInfo>();
	/**
	 * Doctor sections currently attached to content, keyed by data type, so makeDoctors can detach
	 * them before adding the new ones.
	 */
	private  HashMap<String, LinearLayout> doctorTitleCache = new HashMap<String, LinearLayout>();

	/**
	 * Page views of the question carousel. The adapter is built over this exact list instance, so
	 * makeWenDa clears and refills it instead of replacing it.
	 */
	private  List<RelativeLayout> hotestWendaList;
	/**
	 * Binds every view and wires the listeners, then starts the first load. The three lists are
	 * created here, before any load is requested, because every make* method begins by clearing
	 * them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initLoadProgressDialog();
		imgList = new ArrayList<ImageView>();
		pointImgList = new ArrayList<ImageView>();
		hotestWendaList = new ArrayList<RelativeLayout>();
		
		view = inflater.inflate(R.layout.fragment_home, null);
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// Only a pull down from the top triggers a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		content = (LinearLayout)view.findViewById(R.id.content);
		pointImgLayout = (LinearLayout)view.findViewById(R.id.scroll_img_point_layout);
		pointImgLayout.setGravity(Gravity.RIGHT);
		plusLayout = (LinearLayout)view.findViewById(R.id.home_add_plus);
		questionLayout = (LinearLayout)view.findViewById(R.id.home_question);
		plusImg = (ImageView)view.findViewById(R.id.home_add_plus_img);
		questionImg = (ImageView)view.findViewById(R.id.home_question_img);
		plusTxt = (TextView)view.findViewById(R.id.home_add_plus_text);
		questionTxt = (TextView)view.findViewById(R.id.home_question_txt);
		hostest_ask_txt_label = (TextView)view.findViewById(R.id.hostest_ask_txt_label);
		
		disease1 = (RelativeLayout)view.findViewById(R.id.disease1);
		disease2 = (RelativeLayout)view.findViewById(R.id.disease2);
		disease3 = (RelativeLayout)view.findViewById(R.id.disease3);
		disease4 = (RelativeLayout)view.findViewById(R.id.disease4);
		disease5 = (RelativeLayout)view.findViewById(R.id.disease5);
		disease1_imglabel = (ImageView)view.findViewById(R.id.disease1_imglabel);
		disease2_imglabel = (ImageView)view.findViewById(R.id.disease2_imglabel);
		disease3_imglabel = (ImageView)view.findViewById(R.id.disease3_imglabel);
		disease4_imglabel = (ImageView)view.findViewById(R.id.disease4_imglabel);
		disease5_imglabel = (ImageView)view.findViewById(R.id.disease5_imglabel);
		disease1_txtlabel = (TextView)view.findViewById(R.id.disease1_txtlabel);
		disease2_txtlabel = (TextView)view.findViewById(R.id.disease2_txtlabel);
		disease3_txtlabel = (TextView)view.findViewById(R.id.disease3_txtlabel);
		disease4_txtlabel = (TextView)view.findViewById(R.id.disease4_txtlabel);
		disease5_txtlabel = (TextView)view.findViewById(R.id.disease5_txtlabel);
		disease_more = (RelativeLayout)view.findViewById(R.id.disease_more);
		
		disease1.setOnClickListener(this);
		disease2.setOnClickListener(this);
		disease3.setOnClickListener(this);
		disease4.setOnClickListener(this);
		disease5.setOnClickListener(this);
		disease_more.setOnClickListener(this);
		
		viewPager = (ChildViewPager)view.findViewById(R.id.home_viewpager);
		wenda_viewpager = (ChildVerticalViewPager)view.findViewById(R.id.wenda_viewpager);
		hotest_ask = (RelativeLayout)view.findViewById(R.id.hotest_ask);
		hotest_ask.setOnClickListener(this);
		
		plusLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		
		// A pull reloads all four sections through the refresh path of loadData.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData(false);
			}
		});
	        
	        viewPager.setOnPageChangeListener(this);
	        // A single tap opens the current banner page's link in a web view and records the
	        // page's 1-based position.
	        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					// The code reduces the pager position modulo imgList.size(); for example,
					// position 5 with 4 pages opens page 1 and reports "2".
					int cIndex = viewPager.getCurrentItem();
					// Pages whose tag is empty open nothing, and the size check keeps an empty
					// banner from being indexed.
					if (imgList.size()>0 && imgList.get(cIndex%imgList.size())!=null && !imgList.get(cIndex%imgList.size()).getTag().equals("")) {
						Intent intent = new Intent();
						intent.setClass(FragmentTabActivity.getInstance(), WebViewActivity.class);
						intent.putExtra("url",imgList.get(cIndex%imgList.size()).getTag().toString());
						startActivity(intent);
						Statistics.click("1001", ""+(cIndex%imgList.size()+1));
					}
				}
			});
		// The first load uses the progress-bar path.
		loadData(true);
		return view;
	}
	
	/**
	 * needProgressBar selects request with the initial codes or requestNoProcessBar with the
	 * refresh codes. Both paths hit the same four endpoints, and only the doctor request carries
	 * parameters, built by PUtils from null.
	 */
	private void loadData(boolean needProgressBar){
		if(needProgressBar){
			request(Common.SELHOMETOPPICLIST, null, LOADIMG);
			request(Common.SEARCHTAG, null, LOADTAG);
			request(Common.SELHOMEWENDALIST, null, LOADWENDA);
			request(Common.PATIENT_DOCTOR_TOP_BASE_ALL, PUtils.requestMapParam4Http(null), LOADTOPDOCTORS);
		}else{
			requestNoProcessBar(Common.SELHOMETOPPICLIST, null, REFRESH_LOADIMG);
			requestNoProcessBar(Common.SEARCHTAG, null, REFRESH_LOADTAG);
			requestNoProcessBar(Common.SELHOMEWENDALIST, null, REFRESH_LOADWENDA);
			requestNoProcessBar(Common.PATIENT_DOCTOR_TOP_BASE_ALL, PUtils.requestMapParam4Http(null), REFRESH_LOADTOPDOCTORS);
		}
	}
	
	/**
	 * Routes each reply by its type code to the builder for that section. Every refresh reply
	 * calls onRefreshComplete first, so one pull calls it once for each section that answers, up
	 * to four times.
	 */
	@Override
	public void onSuccessResponse(String response, int type) {
		super.onSuccessResponse(response, type);
		switch (type) {


		case LOADIMG:
			 makeBanner(response);
			 break;
		case LOADTAG:
			 makeTag(response);
			 break;
		case LOADWENDA:
			 makeWenDa(response);
			 break;
		case LOADTOPDOCTORS:
			 makeDoctors(response);
			 break;
		//下拉刷新
		case REFRESH_LOADIMG:
			mPullRefreshScrollView.onRefreshComplete();
			makeBanner(response);
			 break;
		case REFRESH_LOADTAG:
			mPullRefreshScrollView.onRefreshComplete();
			makeTag(response);
			 break;
		case REFRESH_LOADWENDA:
			mPullRefreshScrollView.onRefreshComplete();
			makeWenDa(response);
			 break;
		case REFRESH_LOADTOPDOCTORS:
			mPullRefreshScrollView.onRefreshComplete();
			makeDoctors(response);
			 break;
 		default:
			break;
		}
	
	}
	

	
	/**
	 * Only the refresh codes are handled here. For them the pull indicator is ended without
	 * rebuilding anything, so it still closes when a refresh request reports here instead of
	 * through onSuccessResponse.
	 */
	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		switch (type) {
		case REFRESH_LOADIMG:
		case REFRESH_LOADTAG:
		case REFRESH_LOADWENDA:
		case REFRESH_LOADTOPDOCTORS:
			mPullRefreshScrollView.onRefreshComplete();
			break;
		}
	}
  //----------------------------图片服务-------
	  private void makeBanner(String response){
		  // Rebuilds the banner from scratch: both lists, the dot row and currentItem are reset
		  // before the new entries are added, so a refresh never mixes old and new pages.
		  ULog.e("makeBanner","start");
		  long start = System.currentTimeMillis();
		  Gson gson = new Gson();
		  HVPImageEntity hie = gson.fromJson(response,HVPImageEntity.class);
		  pointImgList.clear();
		  imgList.clear();
		  pointImgLayout.removeAllViews();
		  currentItem = 0;
		  // Each entry yields one dot and one page. The page's tag carries the tap link, and its
		  // picture is loaded with u_img_1 passed as both fallback images.
		  for (int i = 0; i < hie.getList().size(); i++) {
				View view = View.inflate(FragmentTabActivity.getInstance(), R.layout.view_viewpager_ponit_layout, null);
				LinearLayout l = (LinearLayout) view.findViewById(R.id.point_layout);
				ImageView pointImg = (ImageView) view.findViewById(R.id.viewpager_point);
				pointImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pointImg.setImageResource(R.drawable.doc_1);
				pointImgList.add(pointImg);

				final ImageView img = new ImageView(FragmentTabActivity.getInstance());
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setTag(hie.getList().get(i).getUrl());
				ImageLoaderUtils.LoadImage(hie.getList().get(i).getPicUrl(), img,R.drawable.u_img_1,R.drawable.u_img_1);
				imgList.add(img);
				// The inflated point_layout is added to the dot row, not the dot ImageView on its
				// own.
				pointImgLayout.addView(l);
			}
		    // 只有两张图时再复制一份，保证轮播可循环
		    if (imgList.size()==2) {
		    	// With two entries, this adds the same two pages again, giving four pages but
		    	// still two dots. Page 3 then maps to dot 3 % 2 = 1 and opens the second entry's
		    	// link.
		    	for (int i = 0; i < hie.getList().size(); i++) {
		    		ImageView img = new ImageView(FragmentTabActivity.getInstance());
		    		img.setScaleType(ImageView.ScaleType.FIT_XY);
		    		img.setTag(hie.getList().get(i).getUrl());
		    		ImageLoaderUtils.LoadImage(hie.getList().get(i).getPicUrl(), img,R.drawable.u_img_1,R.drawable.u_img_1);
		    		imgList.add(img);
				}
		  	}
		  	// With no images, the previous adapter is detached and auto-scroll is stopped.
		  	if (imgList.size()>0) {
		        // A new adapter is built on every rebuild; page changes then update the dots
		        // through onPageSelected.
		        homePicAdapter = new ChildViewPager.HomePicAdapter(imgList);
				viewPager.setAdapter(homePicAdapter);
				viewPager.autoScroll(true);
				viewPager.setTimeDelay(6000);
				// currentItem is 0 at this point, so the first dot is selected.
				setImageBackground(currentItem%hie.getList().size());
			} else {
				viewPager.autoScroll(false);
				viewPager.setAdapter(null);
				homePicAdapter = null;
			}
		    ULog.e("makeBanner","end : " + (System.currentTimeMillis() - start));
		}

	  private void makeTag(String response){
		  // Refills tagList from the response, then shows at most the first five tags of the first
		  // group in the fixed disease slots.
		  ULog.e("makeTag","start");
		  long start = System.currentTimeMillis();
		  tagList.clear();
		  List<SearchBbmTagInfo> list;
		  Gson gson = new Gson();
		  SearchLabelInfoEntity lableTag =  gson.fromJson(response,SearchLabelInfoEntity.class);
		  // A null group list leaves tagList empty and the slots untouched.
		  if (lableTag.getList()!=null) {
			  tagList.addAll(lableTag.getList());
		  }
		  if (lableTag.getList()!=null && lableTag.getList().size()>0) {
			  list = lableTag.getList().get(0).getTagList();
			  // Each index from 0 to 4 fills its own slot, and entries past the fifth are ignored.
			  // Slots are only ever made visible here, so with fewer than five tags the remaining
			  // slots keep whatever visibility they already had.
			  for (int i = 0; i < list.size(); i++) {
				
				 if (i==0) {
					 disease1.setVisibility(View.VISIBLE);
					 ImageLoaderUtils.LoadImage(list.get(0).getPicUrl(), disease1_imglabel,R.drawable.home_hot_dease,R.drawable.home_hot_dease);
					 disease1_txtlabel.setText(list.get(0).getTagName());
				 }
				 if (i==1) {
					 disease2.setVisibility(View.VISIBLE);
					 ImageLoaderUtils.LoadImage(list.get(1).getPicUrl(), disease2_imglabel,R.drawable.home_hot_dease,R.drawable.home_hot_dease);
					 disease2_txtlabel.setText(list.get(1).getTagName());
				 }
				 if (i==2) {
					 disease3.setVisibility(View.VISIBLE);
					 ImageLoaderUtils.LoadImage(list.get(2).getPicUrl(), disease3_imglabel,R.drawable.home_hot_dease,R.drawable.home_hot_dease);
					 disease3_txtlabel.setText(list.get(2).getTagName());
				 }
				 if (i==3) {
					 disease4.setVisibility(View.VISIBLE);
					 ImageLoaderUtils.LoadImage(list.get(3).getPicUrl(), disease4_imglabel,R.drawable.home_hot_dease,R.drawable.home_hot_dease);
					 disease4_txtlabel.setText(list.get(3).getTagName());
				 }
				 if (i==4) {
					 disease5.setVisibility(View.VISIBLE);
					 ImageLoaderUtils.LoadImage(list.get(4).getPicUrl(), disease5_imglabel,R.drawable.home_hot_dease,R.drawable.home_hot_dease);
					 disease5_txtlabel.setText(list.get(4).getTagName());
				 }
			  }
		 }
		 ULog.e("makeTag","end : " + (System.currentTimeMillis() - start));
	  }
	  
	  /**
	   * Rebuilds both question lists in step, one carousel page per question. It then either sets
	   * up the carousel or tells the existing adapter to re-read the refilled list.
	   */
	  private void makeWenDa(String wendaListEntity){
			wenDaList.clear();
			hotestWendaList.clear();
			Gson gson = new Gson();
			HomeWenDaList homeWenDaList = gson.fromJson(wendaListEntity, HomeWenDaList.class);
			
			hostest_ask_txt_label.setText(homeWenDaList.getTitle());
			wenDaList.addAll(homeWenDaList.getList());

			for (final AskAnswerInfo homeWenDa : homeWenDaList.getList()) {
				RelativeLayout hotestWenDa = (RelativeLayout) View.inflate(RalroRenApplication.getInstance(), R.layout.fragment_home_hotest_wenda, null);
				TextView title = (TextView)hotestWenDa.findViewById(R.id.title);
				TextView content = (TextView)hotestWenDa.findViewById(R.id.content);
				TextView money = (TextView)hotestWenDa.findViewById(R.id.money);
				
				title.setText(homeWenDa.getTitle());
				content.setText(homeWenDa.getContent());
				
				// Only a positive reward shows the "悬赏…元" label; any other price clears the text,
				// which matters for a page that is being rebuilt.
				Double rewardPrice =homeWenDa.getRewardPrice();
				if(rewardPrice>0){
					money.setText("悬赏" + Utils.getMoney(homeWenDa.getRewardPrice()) + "元");
				}else{
					money.setText("");
				}

				hotestWendaList.add(hotestWenDa);
			}
			
			// The adapter, tap listener and auto-scroll are set up only once. Later calls just
			// notify the adapter, which works because the adapter holds hotestWendaList, the same
			// list that was just refilled.
			if(wenda_viewpager.getAdapter()== null){
				homeWenDaAdapter = new ChildVerticalViewPager.HomeWenDaAdapter(hotestWendaList);
				wenda_viewpager.setAdapter(homeWenDaAdapter);
				wenda_viewpager.setOnSingleTouchListener(new ChildVerticalViewPager.OnSingleTouchListener() {
					@Override
					public void onSingleTouch() {
						// The modulo and the lookup run at tap time against wenDaList, so a tap
						// always resolves against the latest refreshed data.
						int currentItem = wenda_viewpager.getCurrentItem()%wenDaList.size();
						Intent intent = new Intent(getActivity(), AskAnswerDetailsActivity.class);
						intent.putExtra("askanswerInfo", (Serializable) wenDaList.get(currentItem));
						startActivity(intent);
						Statistics.click("1006", "热门问答轮播");
					}
				});
				wenda_viewpager.autoScroll(true);
				wenda_viewpager.setTimeDelay(5000);
			}else{
				wenda_viewpager.getAdapter().notifyDataSetChanged();
			}
			
		}
	  
	  /**
	   * List adapter for one group's ranked doctors. CustomAdapter receives a no-data image and
	   * label, and this class supplies the rows through getCustomCount and getCustomView.
	   */
	  class DoctorAdapter extends CustomAdapter{
		  
		  private List<DoctorRankInfo> topitemList;
		  
		  /**
		   * Display options that use boy90 as both fallback images for doctor heads.
		   */
		  private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);
		  
		public DoctorAdapter(Activity mContext, int imageResIdNoData,
				String textLabelNoData, List<DoctorRankInfo> topitemList) {
			super(mContext, imageResIdNoData, textLabelNoData);
			this.topitemList = topitemList;
		}

		@Override
		public Object getItem(int position) {
			return topitemList.get(position);
		}

		/**
		 * Every row reports id 0; the click listener resolves the doctor by position instead.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Child views are looked up once per newly inflated row and cached in a ViewHolder on the
		 * row's tag, so recycled rows skip the lookups.
		 */
		@Override
		public View getCustomView(int position, View convertView,ViewGroup parent) {
			ViewHolder viewHolder =  null;
			if(null == convertView){
				convertView = View.inflate(RalroRenApplication.getInstance(), R.layout.activity_doctor_rank_item_4home, null);
				viewHolder = new ViewHolder();
				viewHolder.doctor_head = (ImageView)convertView
						.findViewById(R.id.doctor_head);
				viewHolder.doctor_name = (TextView)convertView
						.findViewById(R.id.doctor_name);
				viewHolder.doctor_title = (TextView)convertView
						.findViewById(R.id.doctor_title);
				viewHolder.doctor_hospital = (TextView)convertView
						.findViewById(R.id.doctor_hospital);
				viewHolder.doctor_department = (TextView)convertView
						.findViewById(R.id.doctor_department);
				viewHolder.good_at = (TextView)convertView
						.findViewById(R.id.good_at);
				viewHolder.level = (TextView)convertView
						.findViewById(R.id.level);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			DoctorRankInfo doctorRankInfo = topitemList.get(position);
			
			viewHolder.doctor_department.setText(doctorRankInfo.getDepartmentName());
			viewHolder.good_at.setText(doctorRankInfo.getSpecialty());
			viewHolder.doctor_head.setTag(R.id.image_url, doctorRankInfo.getHeadPicUrl());
			
			// An empty URL sets the placeholder directly, so a recycled row does not keep the
			// previous doctor's photo.
			if(Utils.isEmpty(doctorRankInfo.getHeadPicUrl())){
				viewHolder.doctor_head.setImageResource(R.drawable.boy90);
			}else{
				ImageLoaderUtils.LoadImage(option1, doctorRankInfo.getHeadPicUrl(), viewHolder.doctor_head);
			}
	    	
			viewHolder.doctor_name.setText(doctorRankInfo.getName());
			viewHolder.doctor_title.setText(doctorRankInfo.getDoctorTitleName());
			viewHolder.doctor_hospital.setText(doctorRankInfo.getHospitalName());
			viewHolder.doctor_department.setText(doctorRankInfo.getDepartmentName());
			// The specialty ends up shown with the "擅长：" prefix, replacing the unprefixed text set
			// above.
			viewHolder.good_at.setText("擅长：" + doctorRankInfo.getSpecialty());
			// An empty rank name clears the text, so a recycled row does not show the previous
			// doctor's level.
			if(!Utils.isEmpty(doctorRankInfo.getLevelRankName())){
				viewHolder.level.setText(doctorRankInfo.getLevelRankName());
			}else{
				viewHolder.level.setText("");
			}
			return convertView;
		}

		@Override
		public int getCustomCount() {
			return topitemList.size();
		}
		
		 /**
		  * Holds one row's child views.
		  */
		 class ViewHolder{
			 public ImageView doctor_head;
			 public TextView doctor_name;
			 public TextView doctor_title;
			 public TextView doctor_hospital;
			 public TextView doctor_department;
			 public TextView good_at,level;
		  }
		
	}
	  
	  /**
	   * 按分类生成医生排行列表，并替换掉上次生成的列表
	   */
	  private void makeDoctors(String doctorsListEntity){
		  
		  
		  // Replaces all doctor sections: the old ones are detached first, and the new ones are
		  // appended to content in response order.
		  ULog.e("makeDoctors","start");
		  long start = System.currentTimeMillis();
		  
		  
		  // Each cached section is removed from its current parent before the map is cleared. A
		  // section that is no longer in the map cannot be found on a later call.
		  for(Iterator<String> iterator = doctorTitleCache.keySet().iterator();iterator.hasNext();){
			  String datatype = iterator.next();
			  ((ViewGroup)doctorTitleCache.get(datatype).getParent()).removeView(doctorTitleCache.get(datatype));
		  }
		  doctorTitleCache.clear();
		  Gson gson = new Gson();
		  DoctorRankEntity4AllInfo doctorRankEntityInfo = gson.fromJson(doctorsListEntity, DoctorRankEntity4AllInfo.class);
		  
		  // One section per group, each with its own ListView and a DoctorAdapter over that
		  // group's topitemList, plus a title and an image label.
		  for(final DoctorRankInfoTitle doctorRankInfoTitle : doctorRankEntityInfo.getList()){
			  
			  LinearLayout doctorTitleList = (LinearLayout) View.inflate(FragmentTabActivity.getInstance(), R.layout.fragment_home_doctor_listview, null);
			  
			  DoctorAdapter doctorAdapter = new DoctorAdapter(FragmentTabActivity.getInstance(),R.drawable.no_doctor_label,"暂无医生信息",doctorRankInfoTitle.getTopitemList());
			  
			  ListView doctor_list = (ListView)doctorTitleList.findViewById(R.id.doctor_list);
			  doctor_list.setFocusable(false);
			  doctor_list.setAdapter(doctorAdapter);
			  doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  @Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					  // The row position indexes the same topitemList the adapter shows. The
					  // chosen doctor is passed both as its did and as the whole object.
					  DoctorRankInfo doctorSearchInfo = doctorRankInfoTitle.getTopitemList().get(position);
					  Intent intent = new Intent(FragmentTabActivity.getInstance(), DoctorPersonalActivity.class);
					  intent.putExtra("currentDid", doctorSearchInfo.getDid());
					  intent.putExtra("doctor", doctorSearchInfo);
					  startActivity(intent);
					  Statistics.click("1007", doctorRankInfoTitle.getTitle());
				  }
			  });
			  
			  TextView hostest_doctor_txt_label = (TextView)doctorTitleList.findViewById(R.id.hostest_doctor_txt_label);
			  hostest_doctor_txt_label.setText(doctorRankInfoTitle.getTitle());
			  ImageView hostest_doctor_image_label = (ImageView)doctorTitleList.findViewById(R.id.hostest_doctor_image_label);
			  ImageLoaderUtils.LoadImage(doctorRankInfoTitle.getTopTypePic(), hostest_doctor_image_label,R.drawable.doctor_top_img_label,R.drawable.doctor_top_img_label);
			  
			  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			  // A 10 dp top margin, converted to pixels for the current screen, separates each
			  // section from the view above it.
			  lp.setMargins(0, Utils.dip2px(RalroRenApplication.getInstance(), 10), 0, 0);
			  doctorTitleList.setLayoutParams(lp);
			  
			  content.addView(doctorTitleList);
			  
			  // Keyed by data type so the next makeDoctors call can find and detach this section.
			  doctorTitleCache.put(doctorRankInfoTitle.getDataTopType(), doctorTitleList);

		  }
		  
		  ULog.e("makeDoctors","end : " + (System.currentTimeMillis() - start));
	  }
  
	  /**
	   * Runs after the pressed-look delay: it restores the normal plus icon and text colour, then
	   * opens search with isJiaHao true.
	   */
	  private Runnable plusTask = new Runnable() {  
          @Override  
          public void run() {  
        	  plusImg.setImageResource(R.drawable.u_plus_nor);
        	  plusTxt.setTextColor(getResources().getColor(R.color.light_black));
        	  Intent intent = new Intent(FragmentTabActivity.getInstance(), SearchActivityByAddView.class);
        	  intent.putExtra("isJiaHao", true);
        	  startActivity(intent);
        	  Statistics.click("1002", "约医生");
          }  
    }; 
    
    /**
     * Same pattern for the question entry: it restores the normal look, then opens the question
     * screen.
     */
    private Runnable questionTask = new Runnable() {  
        @Override  
        public void run() {  
      	  questionImg.setImageResource(R.drawable.u_question_nor);
      	  questionTxt.setTextColor(getResources().getColor(R.color.light_black));
      	  Intent intent = new Intent(FragmentTabActivity.getInstance(), AskAnswerActivity.class);
      	  startActivity(intent);
      	  Statistics.click("1003", "问一问");
        }  
  }; 
	  
	  /**
	   * Posts the delayed tasks. It is created as a field initialiser, so it is bound to the
	   * looper of the thread that constructs the fragment.
	   */
	  private Handler handler = new Handler();

	/**
	 * Branches on the ids of the views that onCreateView registered with this fragment as click
	 * listener.
	 */
	@Override
	public void pressEvent(int id) {
		switch (id) {
		case R.id.home_add_plus:
			// The pressed icon and grey text are shown first, and the navigation is posted 100 ms
			// later so the pressed state stays visible briefly; the task itself resets that state.
			plusImg.setImageResource(R.drawable.u_plus_sel);
      	  	plusTxt.setTextColor(getResources().getColor(R.color.l_gray));
      	  	handler.postDelayed(plusTask, 100);
      	  	break;
		case R.id.home_question:
			 questionImg.setImageResource(R.drawable.u_question_sel);
    	  	 questionTxt.setTextColor(getResources().getColor(R.color.l_gray));
    	  	 handler.postDelayed(questionTask, 100);
			 break;
		case R.id.disease1:
			 // Each disease slot searches by whatever text its label currently holds, with
			 // isJiaHao false, and records that same text.
			 Intent intent = new Intent();
	    	 intent.putExtra("isJiaHao", false);
	    	 intent.putExtra("searchKey", disease1_txtlabel.getText());
	    	 intent.setClass(FragmentTabActivity.getInstance(), SearchActivityByAddView.class);
	    	 startActivity(intent);
	    	 Statistics.click("1004", disease1_txtlabel.getText().toString());
	    	break;
		case R.id.disease2:
			Intent intent1 = new Intent();
	    	intent1.putExtra("isJiaHao", false);
	    	intent1.putExtra("searchKey", disease2_txtlabel.getText());
	    	intent1.setClass(FragmentTabActivity.getInstance(), SearchActivityByAddView.class);
	    	startActivity(intent1);
	    	Statistics.click("1004", disease2_txtlabel.getText().toString());
	    	break;
		case R.id.disease3:
			Intent intent2 = new Intent();
	    	intent2.putExtra("isJiaHao", false);
	    	intent2.putExtra("searchKey", disease3_txtlabel.getText());
	    	intent2.setClass(FragmentTabActivity.getInstance(), SearchActivityByAddView.class);
	    	startActivity(intent2);
	    	Statistics.click("1004", disease3_txtlabel.getText().toString());
	    	break;
		case R.id.disease4:
			Intent intent3 = new Intent();
	    	intent3.putExtra("isJiaHao", false);
	    	intent3.putExtra("searchKey", disease4_txtlabel.getText());
	    	intent3.setClass(FragmentTabActivity.getInstance(), SearchActivityByAddView.class);
	    	startActivity(intent3);
	    	Statistics.click("1004", disease4_txtlabel.getText().toString());
	    	break;
		case R.id.disease5:
			Intent intent4 = new Intent();
	    	intent4.putExtra("isJiaHao", false);
	    	intent4.putExtra("searchKey", disease5_txtlabel.getText());
	    	intent4.setClass(FragmentTabActivity.getInstance(), SearchActivityByAddView.class);
	    	startActivity(intent4);
	    	Statistics.click("1004", disease5_txtlabel.getText().toString());
	    	break;
		case R.id.disease_more:
			// Passes every tag group, not only the first group used by the slots.
			showMoreDisease(tagList);
			Statistics.click("1004", "更多");
			break;
		case R.id.hotest_ask:
			Intent intent5 = new Intent(FragmentTabActivity.getInstance(),AskAnswerActivity.class);
			FragmentTabActivity.getInstance().startActivity(intent5);
			Statistics.click("1005", "热门问答箭头");
			break;
		default:
			break;
		}
	}
	/**
	 * Created on first use and reused afterwards; it is released in onDestroy.
	 */
	private MoreWindow mMoreWindow;
	/**
	 * init runs only once, right after construction. Every call then shows the window anchored to
	 * the fragment's root view.
	 */
	private void showMoreDisease(List<SearchLabelInfo> tagList){
			if(mMoreWindow==null){
				mMoreWindow = new MoreWindow(FragmentTabActivity.getInstance());
				mMoreWindow.init();
			}
			mMoreWindow.showMoreWindow(view, 100, tagList);
	}
	
	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	    
	}

	@Override
	public void onPageSelected(int index) {
		// Maps the pager position onto the dot count rather than the page count, so a duplicated
		// page lights its original dot: with 4 pages over 2 dots, position 2 selects dot 0.
		setImageBackground(index%pointImgList.size());
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItems 选中的位置
	 */
	private void setImageBackground(int selectItems) {
		// Selects exactly the dot at selectItems and resets all the others; an index outside the
		// range leaves every dot unselected.
		for (int i = 0; i < pointImgList.size(); i++) {
			if (i == selectItems) {
				pointImgList.get(i).setImageResource(R.drawable.doc);
			} else {
				pointImgList.get(i).setImageResource(R.drawable.doc_1);
			}
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a window that was actually created needs releasing.
		if(mMoreWindow!=null){
			mMoreWindow.destroy();
		}
	}

}
