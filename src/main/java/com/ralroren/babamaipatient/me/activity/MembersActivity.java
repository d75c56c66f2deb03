/*
 * Lists the signed-in user's family members and lets the user open, add or delete them. initView
 * wires the views, registers a receiver for newly added members and requests the member list.
 * onSuccessResponse then fills memberInfoList, which the adapter reads by position, and moves the
 * member whose relationship is "0" out of the list into the header row. Each delete is confirmed
 * in a dialog and tracked in pendingDeletes under its own request type, so each response removes
 * the member it was sent for. The receiver is registered in initView and unregistered in
 * onDestroy.
 */
package com.ralroren.babamaipatient.me.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 家庭成员界面
 * 
 */
public class MembersActivity extends BaseActivity<JSONBaseEntity> {
    private LinearLayout back;
    private ListView listView;
    public FamilymemberListAdapter adapter;
    private RoundImageView familymember_me_info_head;
    private TextView familymember_me_info_name;

    /**
     * Backing list that the adapter reads by position. It holds the fetched members minus the one
     * shown in the header, plus any member added by broadcast.
     */
    private List<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
    private LinearLayout familymember_me_info;
    /**
     * Request type for the member list. Its value 1 stays below every delete type, so
     * pendingDeletes never holds it.
     */
    private final static int GETMEMBERINFO = 0x01;
    private final static int DELETE = GETMEMBERINFO + 1;
    private LinearLayout familymember_add_layout;

    private AlertDialog alertDialog;
    /**
     * The member of each delete request in flight, keyed by the request's type, which counts up
     * from DELETE.
     */
    private Map<Integer, MemberInfo> pendingDeletes = new HashMap<Integer, MemberInfo>();
    /**
     * Last delete type handed out. The pre-increment at confirm time makes the first delete use
     * DELETE + 1, which is 3, then 4, and so on.
     */
    private int lastDeleteType = DELETE;
    /**
     * Member shown in the header row. It stays null until a member-list response contains one with
     * relationship "0", and until then a click on the header does nothing.
     */
    private MemberInfo currentMemberInfo;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_familymember);
        initLoadProgressDialog();
        back = (LinearLayout) findViewById(R.id.familymember_return);
        familymember_me_info_head = (RoundImageView) findViewById(R.id.familymember_me_info_head);
        familymember_me_info_name = (TextView) findViewById(R.id.familymember_me_info_name);
        familymember_me_info = (LinearLayout) findViewById(R.id.familymember_me_info);
        familymember_add_layout = (LinearLayout) findViewById(R.id.familymember_add_layout);
        familymember_me_info.setOnClickListener(this);
        familymember_add_layout.setOnClickListener(this);
        back.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.familymember_listview);
        adapter = new FamilymemberListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto memberInfoList because this list adds no header
                // view, so position 0 opens memberInfoList[0].
                Intent intent = new Intent(MembersActivity.this, MyCaseHostoryActivity.class);
                intent.putExtra("member", (Serializable) memberInfoList.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MembersActivity.this);
                builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The member is read from memberInfoList when the confirm button is
                        // pressed, using the position captured at long-click time.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("token", FileStorage.getInstance().getValue("token"));
                        map.put("patientId", memberInfoList.get(position).getPatientId());
                        // A fresh type per request lets several deletes run at once. For example,
                        // two confirms send types 3 and 4, and whichever answers first removes
                        // only its own member.
                        int deleteType = ++lastDeleteType;
                        pendingDeletes.put(deleteType, memberInfoList.get(position));
                        request(Common.DELPATIENT, PUtils.requestMapParam4Http(map), deleteType);
                    }
                });
                builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // alertDialog holds the most recently built dialog, which is the one this
                        // button belongs to.
                        alertDialog.dismiss();
                    }
                });
                builder.setMessage("删除" + memberInfoList.get(position).getPatientName() + "?");
                alertDialog = builder.create();
                alertDialog.show();
                // Returning true consumes the long press, so the item click that opens case
                // history does not also fire.
                return true;
            }
        });
        registerReceiver();
        // Runs after the adapter exists, since the response calls notifyDataSetChanged on it.
        getFamiliesInfo();
    }

    private void getFamiliesInfo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        request(Common.GETUSERMEMBER, ParamsUtils.requestMapParam4Http(map), GETMEMBERINFO);
    }

    /**
     * Shows the given member in the header row. A non-empty picture URL is loaded with the boy
     * image as placeholder and fallback. Otherwise the image follows the sex code: "1" gives the
     * boy image and any other value the girl image. An empty name shows a prompt text instead.
     */
    private void fillBasicInfo(MemberInfo member) {
        if (!Utils.isEmpty(member.getPatientHeadPic())) {
            ImageLoaderUtils.LoadImage(member.getPatientHeadPic(), familymember_me_info_head,
                    R.drawable.boy120, R.drawable.boy120);
        }
        else {
            if (member.getPatientSex().equals("1")) {
                familymember_me_info_head.setImageResource(R.drawable.boy120);
            }
            else {
                familymember_me_info_head.setImageResource(R.drawable.girl120);
            }
        }
        if (!Utils.isEmpty(member.getPatientName())) {
            familymember_me_info_name.setText(member.getPatientName());
        }
        else {
            familymember_me_info_name.setText("您的昵称");
        }
    }

    /**
     * Renders rows of memberInfoList with each member's picture and name. getItemId gives 0 for
     * every row, so ids cannot tell rows apart.
     */
    class FamilymemberListAdapter extends BaseAdapter {
        /** 头像加载控制器 */
        private DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(
                R.drawable.boy120, R.drawable.boy120);
        private DisplayImageOptions option2 = ImageLoaderUtils.customDisplayImageOptions(
                R.drawable.girl120, R.drawable.girl120);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when there is none to reuse. Its
            // ViewHolder is kept in the view tag, so later calls skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MembersActivity.this,
                        R.layout.view_familymember_listview_item, null);
                holder.headImg = (RoundImageView) convertView
                        .findViewById(R.id.familymember_info_head);
                holder.name = (TextView) convertView.findViewById(R.id.familymember_info_name);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            MemberInfo member = memberInfoList.get(position);
            // With an empty picture URL no image call is made for this row.
            if (!Utils.isEmpty(memberInfoList.get(position).getPatientHeadPic())) {
                if ("1".equals(member.getPatientSex())) {
                    ImageLoaderUtils.LoadImage(option1, member.getPatientHeadPic(),
                            holder.headImg);
                }
                else {
                    ImageLoaderUtils.LoadImage(option2, member.getPatientHeadPic(),
                            holder.headImg);
                }
            }
            holder.name.setText(member.getPatientName());
            return convertView;
        }

        class ViewHolder {
            RoundImageView headImg;
            TextView name;
        }

        @Override
        public int getCount() {
            return memberInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Appends the member sent with a "familyadd" broadcast and redraws the list; the header row is
     * not touched.
     */
    private BroadcastReceiver newFamilyAddedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MemberInfo member = (MemberInfo) intent.getSerializableExtra("member");
            memberInfoList.add(member);
            adapter.notifyDataSetChanged();
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("familyadd");
        // Listens only for the "familyadd" action; onDestroy unregisters the same receiver from
        // lbm.
        lbm.registerReceiver(newFamilyAddedReceiver, filter);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.familymember_return:
                finish();
                break;
            case R.id.familymember_me_info:
                if (currentMemberInfo != null) {
                    Intent intent = new Intent(MembersActivity.this, MyCaseHostoryActivity.class);
                    intent.putExtra("member", currentMemberInfo);
                    startActivity(intent);
                }
                break;
            case R.id.familymember_add_layout:
                Intent intent = new Intent(MembersActivity.this, AddMemberActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccessResponse(String jsonString, int type) {
        super.onSuccessResponse(jsonString, type);
        // Delete responses are recognised by their presence in pendingDeletes, not by the switch
        // below, because their types change per request. For GETMEMBERINFO this remove returns
        // null.
        MemberInfo deleted = pendingDeletes.remove(type);
        if (deleted != null) {
            // Removes the member that this request deleted, wherever the list now holds it.
            memberInfoList.remove(deleted);
            adapter.notifyDataSetChanged();
            Toast.makeText(MembersActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
        }
        switch (type) {
            case GETMEMBERINFO:
                Gson gson = new Gson();
                MemberEntity entity = gson.fromJson(jsonString, MemberEntity.class);
                // Clearing first makes a reload replace the list instead of appending duplicates.
                memberInfoList.clear();
                memberInfoList.addAll(entity.getList());
                // Moves the first member with relationship "0" into the header. For example,
                // fetched [A "2", B "0", C "1"] puts B in the header and leaves [A, C] in the
                // list.
                Iterator<MemberInfo> iterator = memberInfoList.iterator();
                while (iterator.hasNext()) {
                    MemberInfo member = iterator.next();
                    if ("0".equals(member.getRelationship())) {
                        fillBasicInfo(member);
                        currentMemberInfo = member;
                        memberInfoList.remove(member);
                        adapter.notifyDataSetChanged();
                        // The break right after removing through the list, rather than through the
                        // iterator, is needed: advancing this iterator afterwards would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // Refreshes the list even when no member has relationship "0"; in that case the
                // header stays unchanged.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消注册
        lbm.unregisterReceiver(newFamilyAddedReceiver);
    }
}
