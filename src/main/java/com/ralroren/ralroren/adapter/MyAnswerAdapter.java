/*
 * Shows a user's answers as list rows and reuses each inflated row through a ViewHolder stored in
 * its tag. For content type "6" the content is JSON: its text fills the answer field and its
 * comma-separated picture URLs become a row of thumbnails. Tapping a thumbnail starts
 * AlertActivity with the rewritten URL list and the tapped index. The item count and the items
 * come from the list passed in.
 */
package com.ralroren.ralroren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.entity.AnswerInfo;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAnswerAdapter extends CustomAdapter {

	private List<AnswerInfo> list;
	private DisplayImageOptions option;
	private Context mContext;

	public MyAnswerAdapter(Context context, List<AnswerInfo> list) {
		super(context, R.drawable.u_my_answer_icon, "您还没有回答过问题，快去回答吧");
		this.mContext = context;
		this.list = list;
		option = ImageLoaderUtils.customDisplayImageOptions(R.drawable.img_default_full, R.drawable.img_default);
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
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only inflated rows carry a ViewHolder tag, so a TextView convert view is treated like
		// null and replaced by a newly inflated row.
		if (convertView == null || convertView instanceof TextView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.fragment_my_answer_item, null);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			holder.zan_count = (TextView) convertView.findViewById(R.id.zan_count);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.zan_img = (ImageView) convertView.findViewById(R.id.zan_img);
			holder.reply_img_layout = (LinearLayout) convertView.findViewById(R.id.reply_img_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AnswerInfo answerInfo = list.get(position);
		// A recycled row still holds the previous item's thumbnails, so they are cleared before
		// new ones are added.
		holder.reply_img_layout.removeAllViews();
		String content = "";
		// A null content type would throw here, because equals is called on it.
		if (answerInfo.getContentType().equals("6")) {
			try {
				JSONObject object = new JSONObject(answerInfo.getContent());
				content = object.getString("textContent");
				final String path = object.getString("picUrl");
				// For example, "a.jpg,b.jpg" gives two 50dp thumbnails, each with a 10dp right
				// margin.
				String[] imgPath = path.split(",");
				for (int i = 0; i < imgPath.length; i++) {
					ImageView img = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 50), Utils.dip2px(mContext, 50));
					params.setMargins(0, 0, Utils.dip2px(mContext, 10), 0);
					ImageLoaderUtils.LoadImage(option, imgPath[i], img);
					img.setTag(i);
					// Each thumbnail gets its own listener holding the full path string and its
					// own index.
					img.setOnClickListener(new AlertListener(path, i));
					holder.reply_img_layout.addView(img, params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			content = answerInfo.getContent();
		}
		holder.answer.setText(content);
		holder.date.setText(Utils.getYTDTime(answerInfo.getCreateTime(), "yyyy-MM-dd"));
		// A null like count shows as empty text rather than "null".
		holder.zan_count.setText(answerInfo.getZanCount() == null ? "" : answerInfo.getZanCount() + "");
		return convertView;
	}

	class ViewHolder {
		TextView answer, zan_count, date;
		ImageView zan_img;
		LinearLayout zan, reply_img_layout;
	}

	class AlertListener implements View.OnClickListener {

		private ArrayList<String> list = new ArrayList<String>();
		private int start;

		public AlertListener(String urls, int start) {
			// URLs are kept in split order, so start points at the entry for the tapped thumbnail.
			// An empty segment makes the substring call throw.
			for (String url : urls.split(",")) {
				// swap the last character of each URL for "o"
				url = url.substring(0, url.length() - 1) + "o";
				list.add(url);
			}
			this.start = start;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(mContext, AlertActivity.class);
			intent.putStringArrayListExtra("urls", list);
			intent.putExtra("start", start);
			mContext.startActivity(intent);
		}

	}

	@Override
	public int getCustomCount() {
		return list.size();
	}
}
