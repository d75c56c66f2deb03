/*
 * Full-screen popup that lists disease tag groups over a blurred picture of the current screen.
 * The caller builds it with an Activity, calls init once to set size and focus, and then calls
 * showMoreWindow with the groups. The list adapter builds each row with makeGroup, which lays tags
 * out four to a row and sends a tap to SearchActivityByAddView. The blurred background is computed
 * on the first show and cached. destroy dismisses the popup and recycles both bitmaps.
 */
package com.ralroren.babamaipatient.customview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.statistics.Statistics;
import com.ralroren.ralroren.util.FastBlur;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.SearchBbmTagInfo;
import com.ralroren.babamaipatient.entity.SearchLabelInfo;
import com.ralroren.babamaipatient.home.activity.SearchActivityByAddView;

import java.util.List;

/**
 * 首页"更多"疾病标签：模糊背景的全屏弹窗，按标签分类列出所有标签，点标签去搜索
 */
public class MoreWindow extends PopupWindow {

	/** 每行放几个标签 */
	private static final int LINE_COUNT = 4;

	/**
	 * An Activity rather than a plain Context, because blur reads its window's decor view and
	 * clicks start activities from it.
	 */
	private Activity mContext;
	/**
	 * Full-size screenshot. It is kept only so destroy can recycle it.
	 */
	private Bitmap mBitmap;
	/**
	 * Cached blurred background. Once it is set, blur returns it without taking a new screenshot,
	 * so later shows reuse the first capture.
	 */
	private Bitmap overlay;

	public MoreWindow(Activity context) {
		mContext = context;
	}

	public void init() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * 截当前界面缩小后模糊，作为弹窗背景
	 */
	private Bitmap blur() {
		if (overlay == null) {
			mBitmap = Utils.convertViewToBitmap(mContext.getWindow().getDecorView());
			// A scale of 8 turns a 1080x1920 screenshot into a 135x240 bitmap, which makes the
			// blur much cheaper. The int casts truncate, so a width of 1081 also gives 135.
			float scaleFactor = 8;
			overlay = Bitmap.createBitmap((int) (mBitmap.getWidth() / scaleFactor), (int) (mBitmap.getHeight() / scaleFactor),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay);
			// Scaling the canvas by 1/8 draws the whole screenshot into the small bitmap, and
			// FILTER_BITMAP_FLAG smooths the downsampling.
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(mBitmap, 0, 0, paint);
			overlay = FastBlur.doBlur(overlay, 15, true);
		}
		return overlay;
	}

	/**
	 * @param bottomMargin 关闭按钮离底部的距离
	 */
	public void showMoreWindow(View anchor, int bottomMargin, final List<SearchLabelInfo> tagList) {
		RelativeLayout layout = (RelativeLayout) View.inflate(mContext, R.layout.home_more_diseases, null);
		setContentView(layout);
		View close = layout.findViewById(R.id.close);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) close.getLayoutParams();
		// Margins in LayoutParams are in pixels, so the caller must pass bottomMargin in pixels.
		params.bottomMargin = bottomMargin;
		close.setLayoutParams(params);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView listView = (ListView) layout.findViewById(R.id.diseases_listview);
		// The anonymous adapter ignores convertView, so each row makeGroup returns is built fresh
		// and its tag images are requested again.
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return tagList.size();
			}

			@Override
			public Object getItem(int position) {
				return tagList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return makeGroup(tagList.get(position));
			}
		});
		// The background is set before showing. The first call here is what takes the screenshot.
		setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
		// The popup is already full-screen from init, so BOTTOM gravity with zero offsets places
		// it over the whole window.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 一个分类：名称加上每行 LINE_COUNT 个标签，超出三行的再加行
	 */
	private View makeGroup(SearchLabelInfo labelInfo) {
		LinearLayout group = (LinearLayout) View.inflate(mContext, R.layout.view_more_diseases_listview_item, null);
		((TextView) group.findViewById(R.id.disea_label_txt)).setText(labelInfo.getTagTypeName());
		LinearLayout[] lines = { (LinearLayout) group.findViewById(R.id.disea_label_line1),
				(LinearLayout) group.findViewById(R.id.disea_label_line2), (LinearLayout) group.findViewById(R.id.disea_label_line3) };
		LinearLayout line = null;
		List<SearchBbmTagInfo> tags = labelInfo.getTagList();
		for (int i = 0; i < tags.size(); i++) {
			// A new row starts every four tags. Tags 0–3 go into line1, 4–7 into line2, 8–11 into
			// line3, and from tag 12 on new LinearLayouts are appended to the group. For example,
			// 10 tags fill line1 and line2 and put 2 tags in line3.
			if (i % LINE_COUNT == 0) {
				if (i / LINE_COUNT < lines.length) {
					line = lines[i / LINE_COUNT];
				} else {
					line = new LinearLayout(mContext);
					group.addView(line);
				}
				// A weightSum of 4 with each cell at width 0 and weight 1 makes every cell a
				// quarter wide. A short last row keeps that width and leaves empty space on the
				// right.
				line.setWeightSum(LINE_COUNT);
			}
			// Final so the click listener captures this tag, not the loop variable.
			final SearchBbmTagInfo tag = tags.get(i);
			View cell = View.inflate(mContext, R.layout.more_disease_item, null);
			ImageLoaderUtils.LoadImage(tag.getPicUrl(), (ImageView) cell.findViewById(R.id.imageView), R.drawable.home_hot_dease,
					R.drawable.home_hot_dease);
			((TextView) cell.findViewById(R.id.text)).setText(tag.getTagName());
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SearchActivityByAddView.class);
					intent.putExtra("isJiaHao", false);
					intent.putExtra("searchKey", tag.getTagName());
					mContext.startActivity(intent);
					// Records click event "1004" with the tag name. The popup is dismissed after
					// the search screen starts.
					Statistics.click("1004", tag.getTagName());
					dismiss();
				}
			});
			line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return group;
	}

	/**
	 * 回收背景位图
	 */
	public void destroy() {
		dismiss();
		// The isRecycled checks let destroy run more than once without recycling a bitmap twice.
		if (overlay != null && !overlay.isRecycled()) {
			overlay.recycle();
		}
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
}
