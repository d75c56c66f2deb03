/*
 * Shows the article picked on the list screen, read from PulsehallActivity.currentPulseHallInfo,
 * as the first row of a list that answer entries can be added to. PulseHallDetailListAdapter
 * renders the shared list, and for an article row builds a PicsAdapter from the comma-separated
 * picture URLs, showing up to three square thumbnails that open AlertActivity with the full URL
 * list. Responses are routed by action code: LIST inserts fetched answers after the article,
 * ANSWER adds the posted reply and asks for the answer list again, and RELIST confirms with a
 * toast.
 */
package com.ralroren.babamaipatient.find.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.NoScrollGridView;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.AaDetailEntity;
import com.ralroren.babamaipatient.entity.AaDetailInfo;
import com.ralroren.babamaipatient.entity.AnswerDetailEntity;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.entity.PulseHallInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PulsehallDetailsActivity extends BaseActivity<JSONBaseEntity> {
    public static final int ZAN = 4;
    private static final int ANSWER = 1;
    private static final String TAG = "AskAnswerDetailsActivity";
    private LinearLayout back;
    private ImageView share;
    private XListView listView;
    private PulseHallDetailListAdapter adapter;
    private EditText replyEdt; // 回专家
    private Button replyBtn; // 回专家
    private AskAnswerInfo asInfo;
    private static final int LIST = 2;
    private static final int RELIST = 3;
    /**
     * Rows of mixed types: the first is the PulseHallInfo from the list screen, and the rest are
     * answer entries; getView tells them apart with instanceof.
     */
    private List<Object> list = new ArrayList<Object>();
    private String replyStr;
    private AbsListView.LayoutParams lp;

    @Override
    public void initView() {
        super.initView();
        // One 102dp by 102dp size, converted to pixels once and shared by every picture cell.
        lp = new AbsListView.LayoutParams(Utils.dip2px(this, 102), Utils.dip2px(this, 102));
        setContentView(R.layout.activity_pulsehall_detail);
        initLoadProgressDialog();
        share = (ImageView) findViewById(R.id.ask_question_share_btn);
        // PulsehallActivity.currentPulseHallInfo has to be set before this screen starts; it
        // becomes row 0.
        list.add(PulsehallActivity.currentPulseHallInfo);
        adapter = new PulseHallDetailListAdapter();
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        replyBtn = (Button) findViewById(R.id.askanswer_detail_reply_btn);
        replyEdt = (EditText) findViewById(R.id.askanswer_detail_reply_edt);
        // init assigns back, so it has to run before the back click listener is set just below.
        init();
        replyBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        Map<String, String> p = new HashMap<String, String>();
        p.put("id", PulsehallActivity.currentPulseHallInfo.getCmsArticleId());
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.plusehall_back);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
        case R.id.plusehall_back:
            finish();
            break;
        }
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity entity, int action) {
        switch (action) {
        case LIST:
            // Fetched answers go in from index 1, so the article keeps row 0.
            list.addAll(1, ((AaDetailEntity) entity).getList());
            break;
        case ANSWER:
            // Clears the input and hides the keyboard, then asks for page 1 of the answer list for
            // asInfo's thread, tagged RELIST, whose success only shows a toast.
            replyEdt.setText("");
            Utils.hideSoftKeyBoard(this);
            // 重新刷新详情列表
            Map<String, String> p = new HashMap<String, String>();
            p.put("token", FileStorage.getInstance().getValue("token"));
            p.put("currPage", "1");
            p.put("threadId", asInfo.getWendaId());
            requestNoProcessBar(Common.ANSWERLIST, PUtils.requestMapParam4Http(p), AaDetailEntity.class, RELIST);
            // While that request runs, the reply is shown at once: a local AaDetailInfo built from
            // the answer id in the response, the sent replyStr, content type "1" and a zan count
            // of 0 is put at position 0.
            AaDetailInfo aa = new AaDetailInfo();
            aa.setAnswerId(((AnswerDetailEntity) entity).getObj());
            aa.setContent(replyStr);
            aa.setContentType("1");
            aa.setZanCount(0);
            list.add(0, aa);
            adapter.notifyDataSetChanged();
            ULog.d(TAG, "" + ((AnswerDetailEntity) entity).getObj());
            break;
        case RELIST:
            Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
            break;
        case ZAN:
            ULog.d(TAG, "");
            break;
        default:
            break;
        }
    }

    /**
     * 脉象圈列表适配器
     */
    class PulseHallDetailListAdapter extends BaseAdapter {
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
            ViewHolder holder;
            // Rows are recycled: a new row is inflated only when convertView is null, and the
            // holder saved in its tag keeps the two looked-up views.
            if (convertView == null) {
                convertView = View.inflate(PulsehallDetailsActivity.this, R.layout.pulsehall_detail_item, null);
                holder = new ViewHolder();
                holder.first_item = (LinearLayout) convertView.findViewById(R.id.first_item);
                holder.user_info_zan = (RelativeLayout) convertView.findViewById(R.id.user_info_zan);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (list.get(position) instanceof PulseHallInfo) {
                // Article rows hide the user_info_zan block and fill first_item with the summary
                // and a fresh picture grid built on each bind.
                holder.user_info_zan.setVisibility(View.GONE);
                PulseHallInfo pulseHallInfo = (PulseHallInfo) list.get(position);
                TextView content = (TextView) holder.first_item.findViewById(R.id.content);
                content.setText(pulseHallInfo.getSummary());
                NoScrollGridView pics = (NoScrollGridView) holder.first_item.findViewById(R.id.pics);
                // Example: pics "a.jpg,b.jpg,c.jpg,d.jpg" gives four URLs, of which the grid shows
                // three.
                PicsAdapter adapter = new PicsAdapter(pulseHallInfo.getPics().split(","));
                pics.setAdapter(adapter);
            }
            return convertView;
        }

        class ViewHolder {
            public LinearLayout first_item;
            public RelativeLayout user_info_zan;
        }
    }

    class PicsAdapter extends BaseAdapter {
        DisplayImageOptions option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy60, R.drawable.boy60);
        ImageLoaderUtils.AnimateFirstDisplayListener animateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();

        private String[] urls;

        public PicsAdapter(String[] urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // Caps the grid at three cells even when more URLs exist.
            return urls.length <= 3 ? urls.length : 3;
        }

        @Override
        public Object getItem(int position) {
            return urls[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is made on each call, so convertView is not reused.
            ImageView imageview = new ImageView(PulsehallDetailsActivity.this);
            imageview.setBackgroundResource(R.drawable.corner_10_border_layout_nostroke_transparency);
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PulsehallDetailsActivity.this, AlertActivity.class);
                    ArrayList<String> us = new ArrayList<String>();
                    for (int i = 0; i < urls.length; i++) {
                        us.add(urls[i]);
                    }
                    intent.putStringArrayListExtra("urls", us);
                    startActivity(intent);
                }
            });
            imageview.setLayoutParams(lp);
            // Empty entries, such as the middle one from "a,,b", keep their cell and background
            // but load no image.
            if (!urls[position].equals(""))
                ImageLoaderUtils.LoadImage(option1, urls[position], imageview, animateFirstDisplayListener);
            return imageview;
        }
    }

}
