/*
 * Binds a list of PulseHallInfo posts to list rows showing the author avatar, name, relative time,
 * titles, summary, a count, up to three thumbnails, a like button and a link area. Rows are
 * recycled through a ViewHolder stored as the view tag, so every bind resets each widget from the
 * current item. Tapping a thumbnail opens AlertActivity with the row's grid URLs and the tapped
 * index. Tapping like on a post that is not yet liked stores the row position in the static
 * currentIndex, then sends a request through the hosting activity tagged with ZAN. Tapping the
 * link area opens PulseHallWebViewActivity with the post's url, title and summary.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.ralroren.view.NoScrollGridView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.PulseHallInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PulseHallListAdapter extends BaseAdapter {

	// context
	private BaseActivity<JSONBaseEntity> context;
	/**
	 * Held by reference, so getCount and getItem always read the caller's current list.
	 */
	private List<PulseHallInfo> list;
	/**
	 * One option set for avatars, link pictures and grid thumbnails: placeholder drawables while
	 * loading, for an empty URI and on failure, with memory and disk caching.
	 */
	private DisplayImageOptions options;
	/**
	 * Passed to every displayImage call in this adapter and in PicsAdapter.
	 */
	private ImageLoadingListener animateFirstListener = new ImageLoaderUtils.AnimateFirstDisplayListener();
	/**
	 * Static, so it is shared by every instance of this adapter; it is overwritten with the row
	 * position just before each like request, so only the most recent click is kept.
	 */
	public static int currentIndex ;
	/**
	 * Request code handed to requestNoProcessBar so the like response can be told apart from other
	 * requests.
	 */
	private static final int ZAN = 1;

	// 结构函数
	public PulseHallListAdapter(BaseActivity context, List<PulseHallInfo> list) {
		this.context = context;
		this.list = list;
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_default_full)
				.showImageForEmptyUri(R.drawable.img_default_full)
				.showImageOnFail(R.drawable.img_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and view lookups happen only when no recycled row is supplied; the holder is
		// then kept as the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.view_pulsehall_listview_item, null);
			holder.head = (CircleImageView) convertView
					.findViewById(R.id.pulsehall_listview_item_user_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.pulsehall_listview_item_user_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.pulsehall_listview_item_user_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.pulsehall_listview_item_content);
			holder.seeNum =(TextView) convertView
					.findViewById(R.id.pulsehall_listview_item_see_num);
			holder.commentNum =(TextView) convertView
					.findViewById(R.id.pulsehall_listview_item_comment_num);
			holder.pics = (NoScrollGridView) convertView
					.findViewById(R.id.pulsehall_listview_item_pics);
			holder.zan_layout = (LinearLayout) convertView.findViewById(R.id.zan_layout);
			holder.zan = (ImageView) convertView.findViewById(R.id.zan);
			holder.comment = (ImageView) convertView.findViewById(R.id.comment);
			holder.mainTitle = (TextView) convertView.findViewById(R.id.main_title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.sub_title);
			holder.urlpic = (ImageView) convertView.findViewById(R.id.urlpic);
			holder.pulsehall_listview_item_link = (LinearLayout) convertView.findViewById(R.id.pulsehall_listview_item_link);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound here because a recycled row still shows the previous item's data.
		PulseHallInfo pulseHallInfo = list.get(position);
		ImageLoader.getInstance().displayImage(pulseHallInfo.getHeadUrl(),
				holder.head, options, animateFirstListener);
		holder.name.setText(pulseHallInfo.getAuthorName());
		holder.time.setText(Utils.getEstimateTime(pulseHallInfo
				.getCreateTime()));
		holder.mainTitle.setText(pulseHallInfo.getMainTitle());
		holder.subTitle.setText(pulseHallInfo.getSubTitle());
		holder.content.setText(pulseHallInfo.getSummary());
		// Appending "" turns the count into a String, so setText does not treat a number as a
		// string resource id.
		holder.commentNum.setText(pulseHallInfo.getDingCount() + "");
		
		PicsAdapter picAdapter = null;
		// The pics field is a comma-separated URL list, e.g. "a.jpg,b.jpg" gives two thumbnails;
		// when it is empty, an empty adapter still replaces the grid's old adapter so a recycled
		// row drops the previous pictures.
		if(!Utils.isEmpty(pulseHallInfo.getPics())){
			picAdapter = new PicsAdapter(pulseHallInfo.getPics().split(","), context);
			holder.pics.setAdapter(picAdapter);
		}else{
			picAdapter = new PicsAdapter(new String[]{}, context);
			holder.pics.setAdapter(picAdapter);
		}
		
		// Here position is the tapped thumbnail's index, not the row's; the URL list is rebuilt
		// from the grid adapter, so it holds at most three entries.
		holder.pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入大图显示页面
				Intent intent = new Intent();
				intent.setClass(context, AlertActivity.class);
				ArrayList<String> list = new ArrayList<String>();
				for (int index = 0; index < ((NoScrollGridView) parent)
						.getAdapter().getCount(); index++) {
					list.add(((NoScrollGridView) parent)
							.getAdapter().getItem(index).toString());
				}
				intent.putExtra("start", position);
				intent.putStringArrayListExtra("urls", list);
				context.startActivity(intent);
			}
		});
		
		// The tag carries the item bound at this moment, so the click reads the post the row
		// currently shows.
		holder.zan_layout.setTag(pulseHallInfo);
		holder.zan_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PulseHallInfo pulseHallInfo = (PulseHallInfo) v.getTag();
				// An already liked post only gets a toast and no request is sent.
				if(pulseHallInfo.isZaned()){
					Toast.makeText(context, "您已赞过", Toast.LENGTH_SHORT).show();
				}else{
					currentIndex = position;
					Map<String,String> map = new HashMap<String,String>();
					map.put("threadId",pulseHallInfo.getCmsArticleId());
					// The stored login token goes along with the article id as the request
					// parameters.
					map.put("token", FileStorage.getInstance().getValue("token"));
					context.requestNoProcessBar(Common.ZANARTICLE,PUtils.requestMapParam4Http(map),ZAN);
				}
			}
		});
		
		// The like icon is set on every bind so a recycled row never keeps another post's state.
		if(pulseHallInfo.isZaned()){
			holder.zan.setImageResource(R.drawable.bmt_zan_pressed);
		}else{
			holder.zan.setImageResource(R.drawable.bmt_zan);
		}
		

		holder.urlpic.setTag(R.id.image_url, pulseHallInfo.getUrlPic());
		// With no link picture, the default drawable is set explicitly so a recycled row does not
		// keep an older image.
		if(!Utils.isEmpty(pulseHallInfo.getUrlPic())){
			ImageLoader.getInstance().displayImage(pulseHallInfo.getUrlPic(),
					holder.urlpic, options, animateFirstListener);
		}else{
			holder.urlpic.setImageResource(R.drawable.img_default);
		}
		
		holder.pulsehall_listview_item_link.setTag(pulseHallInfo);
		holder.pulsehall_listview_item_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PulseHallInfo info = (PulseHallInfo) arg0.getTag();
				Intent intent = new Intent();
				intent.putExtra("url", info.getUrl());
				intent.putExtra("title", info.getMainTitle());
				intent.putExtra("content", info.getSummary());
				// Passes "1" under the "share" extra along with the url, title and summary.
				intent.putExtra("share", "1");
				intent.setClass(context, PulseHallWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircleImageView head;
		TextView mainTitle;
		TextView subTitle;
		TextView name;
		TextView time;
		TextView content;
		TextView seeNum;
		TextView commentNum;
		NoScrollGridView pics;
		LinearLayout zan_layout;
		ImageView zan;
		ImageView comment;
		ImageView urlpic;
		LinearLayout layout;
		LinearLayout pulsehall_listview_item_link;
	}

	/**
	 * Feeds the row's thumbnail grid from the split URL array and caps the count at three.
	 */
	class PicsAdapter extends BaseAdapter {
		private String[] urls;

		private Context mContext;

		public PicsAdapter(String[] urls, Context context) {
			this.urls = urls;
			mContext = context;
		}

		@Override
		public int getCount() {
			// With five URLs getCount returns 3, so the grid only asks for positions 0 to 2.
			if (urls.length <= 3) {
				return urls.length;
			}
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return urls[position];
		}

		@Override
		public long getItemId(int position) {
			// Every thumbnail reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.activity_pulsehall_gridview_item, null);

				viewholder = new ViewHolder();

				viewholder.imageview = (ImageView) convertView
						.findViewById(R.id.imageview);

				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			// An empty entry, such as the middle one from splitting "a,,b", starts no image load.
			if (!urls[position].equals("")) {
				ImageLoader.getInstance().displayImage(urls[position],
						viewholder.imageview, options, animateFirstListener);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageview;
		}
	}
	// 委托处理完毕事件
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every instance shares one record of URIs that have already
		 * faded in.
		 */
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; later loads of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
