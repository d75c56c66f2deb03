/*
 * Binds a list of AskAnswerInfo question posts to list rows through CustomAdapter, which is also
 * given the empty-state image and text. For each row, getCustomView inflates or reuses a
 * fragment_newest_item layout through a ViewHolder. It then fills the asker's head picture, name,
 * title with an optional sex and age prefix, reward, content, reply count, time and up to three
 * comma-separated thumbnails. Images load through ImageLoaderUtils with two display option sets,
 * built once in the constructor and shared by every row.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ImageLoaderUtils.AnimateFirstDisplayListener;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class AskAnswerAdapter extends CustomAdapter {
	/**
	 * The caller's list, kept by reference; the count and each row read it directly, so it must
	 * hold an item for every position being drawn.
	 */
	private List<AskAnswerInfo> list;
	/**
	 * option1 serves head pictures with boy120 for both drawables; option2 serves the description
	 * thumbnails.
	 */
	private DisplayImageOptions option1;
	private DisplayImageOptions option2;
	/**
	 * One listener instance is shared by every thumbnail load.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener;

	public AskAnswerAdapter(Context mContext, List<AskAnswerInfo> list, int nodata, String nodataText) {
		// Hands the empty-state image resource and text to CustomAdapter.
		super(mContext, nodata, nodataText);
		this.list = list;
		option1 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy120, R.drawable.boy120);
		option2 = ImageLoaderUtils.customDisplayImageOptions(R.drawable.img_default_full, R.drawable.img_default);
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row inflates the layout once and caches its child views in a ViewHolder stored
		// as the view's tag; recycled rows get the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflates with the application instance rather than the adapter's context, and with
			// no parent.
			convertView = View.inflate(RalroRenApplication.getInstance(), R.layout.fragment_newest_item, null);
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
			holder.descImg1 = (ImageView) convertView.findViewById(R.id.img_desc_1);
			holder.descImg2 = (ImageView) convertView.findViewById(R.id.img_desc_2);
			holder.descImg3 = (ImageView) convertView.findViewById(R.id.img_desc_3);
			holder.img_desc = (LinearLayout) convertView.findViewById(R.id.img_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置标记图片
		holder.headImg.setTag(R.id.image_url, list.get(position).getPatientHeadPic());
		// 加载图片
		if (!Utils.isEmpty(list.get(position).getPatientHeadPic())) {
			ImageLoaderUtils.LoadImage(option1, list.get(position).getPatientHeadPic(), holder.headImg);
		} else {
			holder.headImg.setImageResource(R.drawable.boy120);
		}

		holder.name.setText(list.get(position).getName());
		// The prefix appears only when sex and age are both non-null and non-empty; for example,
		// sex S and age 30 give "(S，30岁)" followed by the title.
		if (list.get(position).getSexV2() != null && !list.get(position).getSexV2().equals("") && list.get(position).getAgeV2() != null && !list.get(position).getAgeV2().equals("")) {
			holder.title.setText("(" + list.get(position).getSexV2() + "，" + list.get(position).getAgeV2() + "岁)" + list.get(position).getTitle());
		} else {
			holder.title.setText(list.get(position).getTitle());
		}
		// The reward label shows only for a positive amount whose formatted text is non-empty; a
		// reward of 0 clears the text, so a recycled row keeps no old value.
		if (!Utils.isEmpty(Utils.getMoney(Double.valueOf(list.get(position).getRewardPrice()))) && list.get(position).getRewardPrice() > 0) {
			holder.price.setText("悬赏" + Utils.getMoney(Double.valueOf(list.get(position).getRewardPrice())) + "元");
		} else {
			holder.price.setText("");
		}
		// Empty content hides the text view entirely instead of leaving a blank line.
		if (!Utils.isEmpty(list.get(position).getContent())) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(list.get(position).getContent());
		} else {
			holder.content.setVisibility(View.GONE);
		}
		// Concatenating with an empty string turns the count into text, so setText is not handed
		// an int that it would treat as a resource id.
		holder.commentNum.setText("" + list.get(position).getPostCount());
		holder.time.setText(Utils.getShowTime(list.get(position).getAskTime()));
		if (!Utils.isEmpty(list.get(position).getPics())) {
			// Picture URLs are comma-separated; split drops trailing empty strings, so "a,b,"
			// yields two URLs.
			String[] imgPath = list.get(position).getPics().split(",");
			holder.img_desc.setVisibility(View.VISIBLE);
			// All three thumbnails are hidden first, so a recycled row does not keep its previous
			// item's images; only as many as there are URLs are shown again.
			holder.descImg1.setVisibility(View.GONE);
			holder.descImg2.setVisibility(View.GONE);
			holder.descImg3.setVisibility(View.GONE);
			// Only counts of one to three are handled; four or more URLs leave the container
			// visible with every thumbnail hidden.
			if (imgPath.length == 1) {
				holder.descImg1.setTag(R.id.image_url, imgPath[0]);
				holder.descImg1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.descImg1, animateFirstDisplayListener);
			} else if (imgPath.length == 2) {
				holder.descImg1.setTag(R.id.image_url, imgPath[0]);
				holder.descImg1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.descImg1, animateFirstDisplayListener);
				holder.descImg2.setTag(R.id.image_url, imgPath[1]);
				holder.descImg2.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[1], holder.descImg2, animateFirstDisplayListener);
			} else if (imgPath.length == 3) {
				holder.descImg1.setTag(R.id.image_url, imgPath[0]);
				holder.descImg1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.descImg1, animateFirstDisplayListener);
				holder.descImg2.setTag(R.id.image_url, imgPath[1]);
				holder.descImg2.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[1], holder.descImg2, animateFirstDisplayListener);
				holder.descImg3.setTag(R.id.image_url, imgPath[2]);
				holder.descImg3.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[2], holder.descImg3, animateFirstDisplayListener);
			}
		} else {
			// With no pictures, the whole container is hidden, which also hides the three
			// thumbnails inside it.
			holder.img_desc.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCustomCount() {
		// The number of question rows, read live from the shared list.
		return list.size();
	}

	/**
	 * Caches the row's child views, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView name, price, title, content, time, commentNum;
		ImageView descImg1, descImg2, descImg3;
		CircleImageView headImg;
		LinearLayout img_desc;
	}
}
