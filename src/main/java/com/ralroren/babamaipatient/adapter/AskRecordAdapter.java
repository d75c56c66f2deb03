/*
 * Binds a list of AskInfo records to plain BaseAdapter rows, using the same fragment_newest_item
 * layout. The stored user info is read once in the constructor, and its icon is drawn as the head
 * picture on every row. getView inflates or reuses a row through a ViewHolder. It then fills name,
 * reward, title, content, reply count and up to three comma-separated thumbnails, with images
 * loaded through ImageLoaderUtils.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ImageLoaderUtils.AnimateFirstDisplayListener;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.AskInfo;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AskRecordAdapter extends BaseAdapter {
	private static final String TAG = "AskAnswerAdapter";

	private Context mContext;
	private UserInfo info;
	private List<AskInfo> list;
	private DisplayImageOptions option1;
	private DisplayImageOptions option2;
	private AnimateFirstDisplayListener animateFirstDisplayListener;

	public AskRecordAdapter(Context context, List<AskInfo> list) {
		this.mContext = context;
		this.list = list;
		// Read once here from FileStorage under "current_userinfo"; later changes to the stored
		// user are not seen by this adapter.
		info = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
		// option1 uses the smaller boy60 drawable for head pictures; option2 matches the thumbnail
		// options in AskAnswerAdapter.
		option1 = ImageLoaderUtils
				.customDisplayImageOptions(R.drawable.boy60, R.drawable.boy60);
		option2 = ImageLoaderUtils
				.customDisplayImageOptions(R.drawable.img_default_full, R.drawable.img_default);
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
	}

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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Fresh rows inflate the layout with this adapter's context and cache the children in a
		// ViewHolder tag; recycled rows read the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.fragment_newest_item, null);
			// scrollLayout is the img_desc container that holds the three thumbnails.
			holder.scrollLayout = (LinearLayout) convertView.findViewById(R.id.img_desc);
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
			holder.descImg1 = (ImageView) convertView.findViewById(R.id.img_desc_1);
			holder.descImg2 = (ImageView) convertView.findViewById(R.id.img_desc_2);
			holder.descImg3 = (ImageView) convertView.findViewById(R.id.img_desc_3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every row loads the same user icon, with no empty check and no URL tag on the view.
		ImageLoaderUtils.LoadImage(option1, info.getUserIcon(), holder.headImg, animateFirstDisplayListener);
		holder.name.setText(list.get(position).getName());
		// Unlike AskAnswerAdapter, the price always shows: whatever getMoney returns for the
		// amount, zero included, with 元 appended.
		holder.price.setText(Utils.getMoney(Double.valueOf(list.get(position).getRewardPrice())) + "元");
		holder.title.setText(list.get(position).getTitle());
		// Content is set even when empty, and the view stays visible.
		holder.content.setText(list.get(position).getContent());
		// Empty-string concatenation makes the count text rather than a resource id.
		holder.commentNum.setText("" + list.get(position).getPostCount());

		if (!Utils.isEmpty(list.get(position).getPics())) {
			holder.scrollLayout.setVisibility(View.VISIBLE);
			// Split on commas: "a,b,c" gives three URLs shown in order, while more than three
			// match no branch and leave every thumbnail hidden.
			String[] imgPath = list.get(position).getPics().split(",");
			// Resetting all three first keeps recycled rows from showing the previous item's
			// images.
			holder.descImg1.setVisibility(View.GONE);
			holder.descImg2.setVisibility(View.GONE);
			holder.descImg3.setVisibility(View.GONE);
			if (imgPath.length == 1) {
				holder.descImg1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.descImg1, animateFirstDisplayListener);
			} else if (imgPath.length == 2) {
				holder.descImg1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.descImg1, animateFirstDisplayListener);
				holder.descImg2.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[1], holder.descImg2, animateFirstDisplayListener);
			} else if (imgPath.length == 3) {
				holder.descImg1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.descImg1, animateFirstDisplayListener);
				holder.descImg2.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[1], holder.descImg2, animateFirstDisplayListener);
				holder.descImg3.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[2], holder.descImg3, animateFirstDisplayListener);
			}
		} else {
			// With no pictures, the container is hidden and each thumbnail is hidden explicitly
			// too.
			holder.scrollLayout.setVisibility(View.GONE);
			holder.descImg1.setVisibility(View.GONE);
			holder.descImg2.setVisibility(View.GONE);
			holder.descImg3.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the row's child views, so lookups happen once per inflated row.
	 */
	class ViewHolder {
		TextView name, price, title, content, commentNum;
		ImageView descImg1, descImg2, descImg3;
		CircleImageView headImg;
		LinearLayout scrollLayout;
	}

}
