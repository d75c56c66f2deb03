/*
 * Shows a searchable list of doctors with pull-to-refresh and paged load-more, plus three
 * drop-down filter popups anchored under a condition bar. initView builds the list and calls init,
 * which sends the first search; responses land in onSuccessResponse or
 * onSuccessResponseNoProcessBar, which fill the shared list and call stopLoad to redraw and set
 * the paging state. loadType records whether the pending request should replace or extend the
 * list, and page keeps the last page info so load-more can ask for the next one. The area,
 * department and hospital popups are built on first use and reused, and only one of them is open
 * at a time.
 */
package com.ralroren.babamaipatient.home.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.entity.PageInfo;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.DoctorRankEntityInfo;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends BaseActivity<JSONBaseEntity> implements XListView.IXListViewListener{

    private XListView listview;
    private DoctorAdapter adapter;

    private LinearLayout area,department,hospital,condionColumn;
    private ListView departmentListLV, areaLV, hospitalLV;
    private List<DoctorRankInfo> list = new ArrayList<DoctorRankInfo>();
    private View rootView;
    private PopupWindow pw, pw4Area, pw4Department, pw4Hospital;
    private AreaAdapter areaAdapter;
    private List<String> areaList;
    private PageInfo page;
    /**加载类型*/
    private int loadType = 1;
    /**
     * Row-count threshold used by stopLoad after a refresh to decide whether load-more is offered.
     */
    private final static int COUNT = 5;

    @Override
    public void initView() {
        super.initView();
        // The root view is kept so the content view and later lookups come from the same inflated
        // layout.
        rootView = getLayoutInflater().inflate(R.layout.activity_search, null);
        setContentView(rootView);
        area = (LinearLayout) findViewById(R.id.area);
        department = (LinearLayout) findViewById(R.id.department);
        hospital = (LinearLayout) findViewById(R.id.hospital);
        condionColumn = (LinearLayout) findViewById(R.id.column_condition);
        listview = (XListView) findViewById(R.id.listview);
        // Load-more starts off and is only turned on by stopLoad once a refresh has returned
        // enough rows.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);
        adapter = new DoctorAdapter();
        listview.setAdapter(adapter);
        area.setOnClickListener(this);
        department.setOnClickListener(this);
        hospital.setOnClickListener(this);
        // Runs last so the adapter and list exist before the first response arrives.
        init();
    }

    /**
     * The area list must be built before any area popup is shown, because AreaAdapter reads it in
     * getCount. The first search uses searchKey "*" with no currPage, and its answer goes to
     * onSuccessResponse with loadType still 1.
     */
    private void init(){
        initLoadProgressDialog();
        initAreaList();
        Map<String, String> map = new HashMap<String, String>();
        map.put("searchKey", "*");

        request(Constants.SEARCH_DOCTORS, PUtils.requestMapParam4Http(map), DoctorRankEntityInfo.class, 0);
    }

    private void initAreaList(){
        areaList = new ArrayList<String>();
        areaList.add("北京");
        areaList.add("上海");
        areaList.add("广州");
        areaList.add("深圳");
        areaList.add("全部");
    }

    /**
     * Each filter header works as a toggle: if any popup is open, the tap only closes all of them
     * and returns, so tapping a second header while the first is open needs a second tap to open
     * it.
     */
    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id){
            case R.id.area:
                if(isAnyPopShowing()){
                    closeAllPop();
                    return;
                }
                // The popup is built once and reused; later taps just show it again under the
                // condition bar.
                if(pw4Area == null) {
                    View pView = getLayoutInflater().inflate(R.layout.alert_view_area, null);
                    areaLV = (ListView) pView.findViewById(R.id.area_listview);
                    areaAdapter = new AreaAdapter();
                    areaLV.setAdapter(areaAdapter);
                    pView.findViewById(R.id.l).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw4Area.dismiss();
                        }
                    });
                    // Tapping a city only closes the popup.
                    areaLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            pw4Area.dismiss();
                        }
                    });
                    int[] location = new int[2];
                    condionColumn.getLocationOnScreen(location);
                    // Unlike the other two popups, this one is focusable and uses the full 1920
                    // height. A focusable PopupWindow with outside-touchable set closes when the
                    // user touches outside it.
                    pw4Area = new PopupWindow(pView, 1080, 1920);
                    pw4Area.setFocusable(true);
                    pw4Area.setOutsideTouchable(true);
                    pw4Area.showAsDropDown(condionColumn, 0, 0);
                }else{
                    pw4Area.showAsDropDown(condionColumn, 0, 0);
                }
                break;
            case R.id.hospital:
                if(isAnyPopShowing()){
                    closeAllPop();
                    return;
                }
                if(pw4Hospital == null) {
                    // Reuses the area layout but attaches no adapter to its list, so only the
                    // close view R.id.l is wired.
                    View pView = getLayoutInflater().inflate(R.layout.alert_view_area, null);
                    pView.findViewById(R.id.l).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw4Hospital.dismiss();
                        }
                    });
                    int[] location = new int[2];
                    condionColumn.getLocationOnScreen(location);
                    // The height runs from the top of the condition bar to the bottom of a
                    // 1920-pixel screen. For example, a bar at y=300 gives a 1620-pixel popup.
                    pw4Hospital = new PopupWindow(pView, 1080, 1920 - location[1]);
                    pw4Hospital.setOutsideTouchable(true);
                    pw4Hospital.showAsDropDown(condionColumn, 0, 0);
                }else{
                    pw4Hospital.showAsDropDown(condionColumn, 0, 0);
                }
                break;
            case R.id.department:
                if(isAnyPopShowing()){
                    closeAllPop();
                    return;
                }
                if(pw4Department == null) {
                    View pView = getLayoutInflater().inflate(R.layout.alert_view_area, null);
                    pView.findViewById(R.id.l).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pw4Department.dismiss();
                        }
                    });
                    int[] location = new int[2];
                    condionColumn.getLocationOnScreen(location);
                    // Sized the same way as the hospital popup: 1920 minus the bar's on-screen y.
                    pw4Department = new PopupWindow(pView, 1080, 1920 - location[1]);
                    pw4Department.setOutsideTouchable(true);
                    pw4Department.showAsDropDown(condionColumn, 0, 0);
                }else{
                    pw4Department.showAsDropDown(condionColumn, 0, 0);
                }
                break;
        }
    }

    /**
     * Null checks cover popups that have not been created yet, because each one is built lazily on
     * its first tap.
     */
    private boolean isAnyPopShowing(){
        if((pw4Area != null && pw4Area.isShowing()) || (pw4Department != null && pw4Department.isShowing()) ||
                (pw4Hospital != null && pw4Hospital.isShowing())){
            return true;
        }
        return false;
    }

    private void closeAllPop(){
        if(pw4Area != null) {
            pw4Area.dismiss();
        }
        if(pw4Department != null) {
            pw4Department.dismiss();
        }
        if(pw4Hospital != null) {
            pw4Hospital.dismiss();
        }
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        if(t instanceof DoctorRankEntityInfo){
            if(loadType == 1){
                list.clear();
                list.addAll(((DoctorRankEntityInfo) t).getList());
            }
            page = ((DoctorRankEntityInfo) t).getPage();
            stopLoad();
        }
    }

    @Override
    public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        if(t instanceof DoctorRankEntityInfo){
            if(loadType == 1){
                list.clear();
                list.addAll(((DoctorRankEntityInfo) t).getList());
            }
            if(loadType == 2){
                list.addAll(((DoctorRankEntityInfo) t).getList());
            }
            page = ((DoctorRankEntityInfo) t).getPage();
            stopLoad();
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    /**
     * Refresh sends no currPage. Load-more asks for the page after the last one returned, for
     * example currPage 2 gives "3". It therefore needs page to have been set by an earlier
     * response.
     */
    private void loadData(int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("searchKey", "*");
        if (type == 1){
            loadType = 1;
        }
        if (type == 2){
            loadType = 2;
            map.put("currPage", "" + (page.getCurrPage() + 1));
        }
        requestNoProcessBar(Constants.SEARCH_DOCTORS, PUtils.requestMapParam4Http(map), DoctorRankEntityInfo.class, 0);
    }

    /**
     * The adapter is notified first so that listview.getCount reflects the new rows. After a
     * refresh, fewer than 5 rows (for example 3) turn load-more off, while 8 turn it on. After a
     * load-more the setting is left as it was. Both header and footer indicators are stopped every
     * time.
     */
    private void stopLoad(){
        adapter.notifyDataSetChanged();
        if (loadType == 1) {
            if(listview.getCount() < COUNT){
                listview.setPullLoadEnable(false);
            }else {
                listview.setPullLoadEnable(true);
            }
        }
        if (loadType == 2) {

        }
        listview.stopLoadMore();
        listview.stopRefresh();
    }

    @Override
    public void onMInvalidate(int m, int type) {
        if(m == -3){
            listview.stopLoadMore();
        }
    }

    /**
     * Renders the shared doctor list. It reads list directly, so callers must notify it after
     * changing that list.
     */
    class DoctorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Uses the view-holder pattern: the row views are looked up once per inflated row and
            // cached in its tag for recycled rows.
            if(convertView == null){
                convertView = View.inflate(getApplicationContext(), R.layout.activity_doctor_rank_item, null);
                viewHolder = new ViewHolder();
                viewHolder.doctor_head = (ImageView) convertView.findViewById(R.id.doctor_head);
                viewHolder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
                viewHolder.doctor_title = (TextView)convertView.findViewById(R.id.doctor_title);
                viewHolder.doctor_hospital = (TextView) convertView.findViewById(R.id.doctor_hospital);
                viewHolder.doctor_department = (TextView) convertView.findViewById(R.id.doctor_department);
                viewHolder.grade = (TextView) convertView.findViewById(R.id.grade);
                viewHolder.good_at = (TextView) convertView.findViewById(R.id.good_at);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DoctorRankInfo doctorRankInfo = list.get(position);
            // boy90 is passed for all three fallback images of the head picture.
            ImageLoaderUtils.LoadImage(doctorRankInfo.getHeadPicUrl(), viewHolder.doctor_head, R.drawable.boy90, R.drawable.boy90, R.drawable.boy90);
            viewHolder.doctor_name.setText(doctorRankInfo.getName());
            viewHolder.doctor_title.setText(doctorRankInfo.getDoctorTitleName());
            viewHolder.doctor_hospital.setText(doctorRankInfo.getHospitalName());
            // The assessment value is shown with a percent sign, for example 95 becomes "95%".
            viewHolder.grade.setText(doctorRankInfo.getTotalAssess() + "%");
            viewHolder.doctor_department.setText(doctorRankInfo.getDepartmentName());
            viewHolder.good_at.setText(doctorRankInfo.getSpecialty());
            return convertView;
        }

        class ViewHolder{
            public ImageView doctor_head;
            public TextView doctor_name, doctor_title, doctor_hospital, doctor_department, grade, good_at;
        }
    }

    /**
     * Feeds the fixed city names from areaList into the area popup's list.
     */
    class AreaAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return areaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                // Inflates with the activity as context, whereas DoctorAdapter uses the
                // application context.
                convertView = View.inflate(SearchActivity.this, R.layout.alert_view_area_item, null);
                viewHolder = new ViewHolder();
                viewHolder.cityName = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String cityName = areaList.get(position);
            viewHolder.cityName.setText(cityName);
            return convertView;
        }

        class ViewHolder{
            public TextView cityName;
        }
    }
}
