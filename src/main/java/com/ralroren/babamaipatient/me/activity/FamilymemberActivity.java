/*
 * Shows the current user's avatar and nickname above a swipeable list of family members read from
 * the local HomePatient table, and fetches the member list from the server when that table holds
 * no member besides the relationship "0" entry. hpList is the shared backing list: the local
 * loader and the server sync fill it on background threads, the adapter reads it by position, and
 * the delete and add flows change it. Tapping a row opens that member's case history, and swiping
 * a row left reveals a delete icon. Each delete request is matched back to its member through
 * pendingDeletes. Adding a member opens another screen and closes this one.
 */
package com.ralroren.babamaipatient.me.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.db.entity.HomePatient;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭成员
 */

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FamilymemberActivity extends BaseActivity<JSONBaseEntity> {
    private LinearLayout back;//返回按钮
    private final String TAG = "FamilymemberActivity";
    private Intent intent;
    private RoundImageView meHead;//我的头像
    private TextView meName;//我的昵称
    private UserInfo userInfo;
    /**
     * Local table access; it reads members on load, stores server members during the sync and
     * drops rows whose delete succeeded.
     */
    private DbHelper<HomePatient> db;//数据库操作
    /**
     * Row source for the adapter; positions in the ListView index straight into this list, so any
     * change must be followed by notifyDataSetChanged.
     */
    public List<HomePatient> hpList;
    private ListView listView;
    public FamilymemberListAdapter adapter;
    /**
     * Holds only the token for the member-list request made when the local table is empty.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * Request type passed to request() and switched on in onSuccessResponse(JSONBaseEntity, int).
     */
    private static final int GETMEMBERINFO=1;//获取成员信息
    /**
     * Seed for lastDeleteType; delete requests use types counted up from here, so they never equal
     * GETMEMBERINFO.
     */
    private static final int DELETE=2;//删除成员
    List<MemberInfo> memberInfoList;
    private LinearLayout addMember;//添加家庭成员

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_familymember);
        initLoadProgressDialog();
        db=new DbHelper<HomePatient>();
        // Screen width in pixels; each row is made this wide plus the delete icon, so the icon
        // starts off screen.
        width=getWindowManager().getDefaultDisplay().getWidth();
        // May be null, in which case the avatar and nickname are left as the layout defines them.
        userInfo = (UserInfo) FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
        back = (LinearLayout) findViewById(R.id.familymember_return);
        meHead=(RoundImageView)findViewById(R.id.familymember_me_info_head);
        meName=(TextView)findViewById(R.id.familymember_me_info_name);
        addMember=(LinearLayout)findViewById(R.id.familymember_add_layout);
        listView=(ListView)findViewById(R.id.familymember_listview);
        //点击事件初始化
        addMember.setOnClickListener(this);
        back.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ULog.d("RalroRen_Base", " familymember onItemClick position:" + position);
                Intent intent=new Intent(FamilymemberActivity.this,MyCaseHostoryActivity.class);
                // The position indexes hpList directly, so the adapter must show hpList in the
                // same order.
                intent.putExtra("pid",hpList.get(position).getPatientId());
                intent.putExtra("title","家庭成员病历");
                startActivity(intent);
            }
        });
        //初始化头像昵称
        if(userInfo!=null){
            if(!Utils.isEmpty(userInfo.getUserIcon())){
                ImageLoaderUtils.LoadImage(userInfo.getUserIcon(),meHead, R.drawable.boy120, R.drawable.boy120);
            }else{
                // A sex of "1" gets the boy avatar; any other value gets the girl avatar.
                if(userInfo.getSex().equals("1")){
                    meHead.setImageResource(R.drawable.boy120);
                }else{
                    meHead.setImageResource(R.drawable.girl120);
                }
            }
            if(!Utils.isEmpty(userInfo.getNickname())){
                meName.setText(userInfo.getNickname());
            }else{
                meName.setText("您的昵称");
            }
        }
        loadLisView();

    }
    /**
     * Loads members from the local table on a background thread, then either shows them or falls
     * back to the server.
     */
    private void loadLisView(){
        new AsyncTask<Void,String,String>(){
            @Override
            protected String doInBackground(Void... params) {
                // With no values, this only triggers onProgressUpdate on the UI thread so the
                // loading indicator appears before the query.
                this.publishProgress();
                hpList =db.queryForAll(HomePatient.class);
                // Removes only the first entry whose relationship is "0". The break is required
                // because removing during a for-each would throw ConcurrentModificationException
                // on the next step.
                for(HomePatient hp:hpList){
                    if(hp.getRelationship().equals("0")){
                        hpList.remove(hp);
                        break;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String pidList) {
                super.onPostExecute(pidList);
                hideLoading();
                // An empty or null list means nothing local to show, so the member list is
                // requested with the stored token and handled under GETMEMBERINFO.
                if (hpList == null || hpList.size() <= 0) {
                    map.put("token", FileStorage.getInstance().getValue("token"));
                    request(Common.CHECKMEMBERLIST, PUtils.requestMapParam4Http(map), MemberEntity.class, GETMEMBERINFO);
                } else {
                    adapter = new FamilymemberListAdapter();
                    listView.setAdapter(adapter);
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                showLoading();
            }
        }.execute();
    }
    private void back() {
        finish();

    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.familymember_return:
                back();
                break;
            case R.id.familymember_add_layout:
                intent=new Intent(this,AddFaimilyMemberActivity.class);
                // Passes one less than the list size; for example, three listed members give 2.
                intent.putExtra("count",hpList.size()-1);
                intent.putExtra("type","f");
                startActivity(intent);
                // This screen is closed, so returning from the add screen rebuilds it through
                // initView rather than onResume.
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the rows when returning here, which picks up a member appended in
        // onActivityResult.
        if(adapter!=null&&hpList.size()>0){
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onSuccessResponse(JSONBaseEntity t, int type) {
        super.onSuccessResponse(t, type);
        switch(type){
            case GETMEMBERINFO:
                // Kept in a field so the background task below can read the server result.
                memberInfoList= ((MemberEntity)t).getList();
                new AsyncTask<Void,String,String>(){

                    @Override
                    protected String doInBackground(Void... params) {
                        // One map is reused as the lookup key for createIfNotExists; its patientId
                        // entry is overwritten for each member.
                        Map<String,Object> map=new HashMap<String,Object>();
                        for(MemberInfo info:memberInfoList){
                            map.put("patientId",info.getPatientId());
                            HomePatient hp=new HomePatient(info.getPatientId(),info.getUid(),info.getPatientName(),info.getPatientHeadPic(),info.getPatientSex(),
                                    info.getPatientBirthday(),info.getAllergicHistory(),info.getRelationship(),info.getDiseaseHistory(),info.getPatientMobile(),info.getIdCard(),
                                    info.getStatus(),info.getAge());
                            int result=db.createIfNotExists(hp,map);
                            // A result of -1 is treated as not stored. Relationship "0" entries
                            // are left out of hpList, matching the filter in loadLisView.
                            if(result!=-1&&!hp.getRelationship().equals("0")){
                                hpList.add(hp);
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // The adapter already exists only if one was built earlier; otherwise the
                        // first successful sync creates it.
                        if(adapter!=null){

                            adapter.notifyDataSetChanged();
                        }else {
                            adapter = new FamilymemberListAdapter();
                            listView.setAdapter(adapter);
                        }
                    }
                }.execute();
                break;

        }
    }
    @Override
    public void onSuccessResponse(String t, int type) {
        super.onSuccessResponse(t, type);
        // Deletes are recognised only by a type found in pendingDeletes; removing it also stops a
        // repeated response from deleting again.
        HomePatient deleted = pendingDeletes.remove(type);
        if (deleted != null) {
                if (hpList != null && hpList.size() > 0) {
                    // The member saved for this request by the delete button is removed from the
                    // database and then from the list, which shifts later rows up.
                    db.remove(deleted);
                    hpList.remove(deleted);
                }
                adapter.notifyDataSetChanged();
                Toast.makeText(FamilymemberActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the member returned under the "hp" extra; the visible refresh happens in
        // onResume, which runs after this callback.
        HomePatient h=(HomePatient)data.getSerializableExtra("hp");
        if(h!=null){
            hpList.add(h);
        }
    }
    /**
     * Renders hpList rows whose content is wider than the screen, so that a left swipe can reveal
     * the delete icon.
     */
    class FamilymemberListAdapter extends BaseAdapter{
        private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);//默认显示男性头像
        private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.girl120, R.drawable.girl120);//默认显示女性头像
        private ImageLoaderUtils.AnimateFirstDisplayListener animateFirstDisplayListener=new ImageLoaderUtils.AnimateFirstDisplayListener();
        /**
         * Caches one inflated row per position; convertView is never reused, so each position
         * keeps its own view and holder.
         */
        private Map<Integer, View> map = new HashMap<Integer, View>();
        @Override
        public int getCount() {
            return hpList.size();
        }

        @Override
        public Object getItem(int position) {
            return hpList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            if (map.get(position) == null) {
                holder = new ViewHolder();
                view = View.inflate(FamilymemberActivity.this,R.layout.view_familymember_listview_item,null);
                holder.scrollView=(HorizontalScrollView)view.findViewById(R.id.familymember_info_layout_scroll);
                holder.infoLayout=(RelativeLayout)view.findViewById(R.id.familymember_info_layout);
                holder.del=(ImageView)view.findViewById(R.id.familymember_info_del);
                holder.headImg=(RoundImageView)view.findViewById(R.id.familymember_info_head);
                holder.name=(TextView)view.findViewById(R.id.familymember_info_name);
                // The row width is the screen width plus the delete icon width; for example, 720
                // plus 120 gives 840.
                holder.infoLayout.setLayoutParams(new LinearLayout.LayoutParams(width+getResources().getDrawable(R.drawable.u_familymenber_del_img).getIntrinsicWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                // Stored for the touch handler, which scrolls a swiped row by this amount.
                vwidth=width+getResources().getDrawable(R.drawable.u_familymenber_del_img).getIntrinsicWidth();
                map.put(position, view);
                view.setTag(holder);
            } else {
                view = map.get(position);
                holder = (ViewHolder) view.getTag();
            }
            if (!Utils.isEmpty(hpList.get(position).getPatientHeadPic())) {
                if (hpList.get(position).getPatientSex().equals("1")) {
                    ImageLoaderUtils.LoadImage(option1, hpList.get(position).getPatientHeadPic(), holder.headImg);
                } else {
                    ImageLoaderUtils.LoadImage(option2, hpList.get(position).getPatientHeadPic(), holder.headImg);
                }
            } else {
                if (hpList.get(position).getPatientSex().equals("1")) {
                    holder.headImg.setImageResource(R.drawable.boy120);
                } else {
                    holder.headImg.setImageResource(R.drawable.girl120);
                }
            }
            if(!Utils.isEmpty(hpList.get(position).getPatientName())){
                holder.name.setText(hpList.get(position).getPatientName());
            }
            // Returning true consumes every touch on the row, so swipe and tap are handled here.
            // The x1, isIntent and isMove state is shared by all rows.
            holder.scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x= (int) event.getX();
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        isIntent=true;
                        x1= (int) event.getX();
                        v.setScrollX(0);
                    }else if(event.getAction()==MotionEvent.ACTION_MOVE){
                        isIntent=false;
                        isMove=true;
                        // A leftward drag of 11 to 199 pixels reveals the delete icon; for
                        // example, going down at 500 and moving to 400 gives 100.
                        if(x1 - x >10&&x1-x<200){
                            v.setScrollX(vwidth);
                        }else if(Math.abs(x1-x)<10&&Math.abs(x1-x)>100){

                        }
                    }else if(event.getAction()==MotionEvent.ACTION_UP){
                        // Only a touch with no ACTION_MOVE between down and up counts as a tap
                        // that opens the case history.
                        if(isIntent&&!isMove){
                            Intent intent=new Intent(FamilymemberActivity.this,MyCaseHostoryActivity.class);
                            intent.putExtra("pid",hpList.get(position).getPatientId());
                            intent.putExtra("title","家庭成员病历");
                            startActivity(intent);
                        }
                        isIntent=false;
                        isMove=false;
                    }
                    return true;
                }
            });
            // The delete icon carries its row's scroll view so the click handler can slide the row
            // back.
            holder.del.setTag(holder.scrollView);
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,String> map=new HashMap<String, String>();
                    map.put("token",FileStorage.getInstance().getValue("token"));
                    map.put("patientId",hpList.get(position).getPatientId());
                    // Each delete gets a new request type: the first is 3, the next 4. The member
                    // is saved under that type before the request is sent.
                    int deleteType = ++lastDeleteType;
                    pendingDeletes.put(deleteType, hpList.get(position));
                    request(Common.DELPATIENT,PUtils.requestMapParam4Http(map),deleteType);
                    ((HorizontalScrollView)v.getTag()).setScrollX(0);
                }
            });
            return view;
        }
         class ViewHolder{
            RoundImageView headImg;
            TextView name;
            HorizontalScrollView scrollView;
            RelativeLayout infoLayout;
            ImageView del;
        }
    }
    /**
     * width is set in initView, vwidth in getView, and x1 holds the x position where the current
     * touch went down.
     */
    private int width,vwidth=0,x1;
    private boolean isIntent=false;
    private boolean isMove=false;
    /**
     * Maps each delete request type to the member it deletes, so that a response removes the right
     * member even if rows have shifted.
     */
    private Map<Integer, HomePatient> pendingDeletes = new HashMap<Integer, HomePatient>();
    private int lastDeleteType = DELETE;
}
