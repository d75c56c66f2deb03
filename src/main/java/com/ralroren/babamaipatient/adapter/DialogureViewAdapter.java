/*
 * Binds a list of chat records to chat rows: whether the user sent the record picks the right-hand
 * or left-hand layout, and the message type picks a text/voice layout (types 1 and 3) or an image
 * layout (type 2). Text and voice rows are filled by setMessage, where a tap either resends a
 * failed message through the InquiryActivity or plays the voice clip. Image rows open
 * AlertActivity with every image URL gathered so far. One MediaPlayer and the lastAnim,
 * lastTextView and lastSendMe fields are shared by all rows, so starting a clip stops the one
 * already playing. imgList and map start from the records present at construction and grow as new
 * image rows are drawn.
 */
package com.ralroren.babamaipatient.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.BubbleImageView;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.db.entity.IMRecord;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.ralroren.babamaipatient.doctor.activity.InquiryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogureViewAdapter extends BaseAdapter {

	/**
	 * View type values returned by getItemViewType: 0 for received records, 1 for records the user
	 * sent; both must stay below the 2 from getViewTypeCount.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private List<IMRecord> list;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Used only after a remote voice clip is downloaded, to write the download result into that
	 * record's msg column.
	 */
	private DbHelper<IMRecord> db;

	/**
	 * Image options for chat pictures; option2 holds the ones for the doctor head, and both carry
	 * placeholder drawables.
	 */
	private DisplayImageOptions option1;

	private DisplayImageOptions option2;

	private ImageLoaderUtils.AnimateFirstDisplayListener animateFirstDisplayListener;
	private AnimationDrawable frameAnim;
	/**
	 * Read once in the constructor from the "doctorhead" key; received text and voice rows load
	 * it, or show boy120 when it is empty.
	 */
	private String doctorHeadUrl;
	private InquiryActivity activity;
	/**
	 * A single player for every row; playMusic resets it for each clip and stop() halts it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Next free index into imgList. map sends each image URL to its position there, e.g. the third
	 * URL added maps to 2, and showImage passes that as the viewer's start.
	 */
	private int currentImgIndex = 0;
	private Map<String, Integer> map;
	ArrayList<String> imgList;
	AnimationDrawable anim;
	/**
	 * Together with lastTextView and lastAnim, remembers which side the playing clip's bubble is
	 * on, so its icon can be reset to the still rr3 or r3 drawable when another clip starts.
	 */
	private boolean lastSendMe;
	private TextView lastTextView;
	/**
	 * Set at the start of every getView call and read only within that call.
	 */
	private boolean isShowTime;
	private AnimationDrawable lastAnim;

	public DialogureViewAdapter(Context context, List<IMRecord> list,
			InquiryActivity activity) {
		this.activity = activity;
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		db = new DbHelper<>();
		this.doctorHeadUrl = FileStorage.getInstance().getValue("doctorhead");
		this.list = list;
		imgList = new ArrayList<>();
		map = new HashMap<>();
		for (IMRecord entity : list) {
			if (entity.getMsgType() == 2 && !Utils.isEmpty(entity.getMsg()) && entity.getMsg().contains("http://")) {
				map.put(entity.getMsg(), currentImgIndex);
				imgList.add(entity.getMsg());
				currentImgIndex++;
			}
		}

		option1 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.img_default_full, R.drawable.img_default);
		option2 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.boy120, R.drawable.boy120);
		animateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();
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
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final IMRecord entity = list.get(position);
		// A new Holder and a newly inflated row are made on every call; convertView is returned as
		// it came only when no case matches.
		Holder holder = new Holder();
		View view = convertView;
		// A time header shows on the first row and on any row whose time is more than 5*60*1000 =
		// 300000 after the row above. For example, times 0 and 300001 show a header, and 0 and
		// 300000 do not.
		if (position == 0) {
			//showTime
			isShowTime = true;
		} else {
			if (list.get(position).getTime() - list.get(position - 1).getTime() > 5 * 60 * 1000) {
				isShowTime = true;
			} else {
				isShowTime = false;
			}
		}
		// Sent rows use the right-hand layouts; types 1 and 3 share one layout, and type 2 uses
		// the image layout.
		if (entity.isSendByMe()) {
			switch (entity.getMsgType()) {
				case 1:
				case 3:
					view = inflater
							.inflate(R.layout.view_dialogure_listview_item_right, null);
					holder.bar = (ProgressBar) view.findViewById(R.id.tv_progressbar);
					holder.tvContent = (TextView) view
							.findViewById(R.id.tv_chatcontent);
					holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
					holder.tvSendTime = (TextView) view
							.findViewById(R.id.tv_sendtime);
					holder.tvSendFail = (ImageView) view.findViewById(R.id.tv_fail);
					if(isShowTime){
						holder.tvSendTime.setVisibility(View.VISIBLE);
						holder.tvSendTime.setText(Utils.getYMDTime(entity.getTime()));
					} else {
						holder.tvSendTime.setVisibility(View.GONE);
					}

					// While a send is in flight the spinner shows; once it ends, the fail icon
					// appears only when the send did not succeed.
					if (entity.isSendJust()) {
						holder.bar.setVisibility(View.VISIBLE);
					} else {
						holder.bar.setVisibility(View.GONE);
						if (entity.isSendSuccess()) {
							holder.tvSendFail.setVisibility(View.GONE);
						} else {
							holder.tvSendFail.setVisibility(View.VISIBLE);
						}
					}
					setMessage(holder, entity, position);
					break;
				case 2:
					view = inflater
							.inflate(R.layout.view_dialogure_listview_item_img_right, null);
					holder.tvDialogure = (BubbleImageView) view.findViewById(R.id.iv_img);
					holder.bar = (ProgressBar) view.findViewById(R.id.tv_progressbar);
					holder.tvSendTime = (TextView) view
							.findViewById(R.id.tv_sendtime);
					holder.tvSendFail = (ImageView) view.findViewById(R.id.tv_fail);
					if(isShowTime){
						holder.tvSendTime.setVisibility(View.VISIBLE);
						holder.tvSendTime.setText(Utils.getYMDTime(entity.getTime()));
					} else {
						holder.tvSendTime.setVisibility(View.GONE);
					}
					// showImage reads the record from this tag when the picture is tapped.
					holder.tvDialogure.setTag(list.get(position));
					try {
						ULog.d("dIALOG", "MSG:" + entity.getMsg());
						// A bitmap held on the record is shown in preference to loading msg
						// through the image loader.
						if (entity.getBitmap() != null) {
							holder.tvDialogure.setImageBitmap(entity.getBitmap());
						} else if (!Utils.isEmpty(entity.getMsg())) {
							ImageLoaderUtils.LoadImage(option1,
									entity.getMsg(),
									holder.tvDialogure,
									animateFirstDisplayListener);
						}
						if (entity.isSendJust()) {
							holder.bar.setVisibility(View.VISIBLE);
						} else {
							holder.bar.setVisibility(View.GONE);
							if (entity.isSendSuccess()) {
								holder.tvSendFail.setVisibility(View.GONE);
							} else {
								holder.tvSendFail.setVisibility(View.VISIBLE);
							}
						}
						// Adds URLs first seen while drawing, so images that arrive after
						// construction can also be paged in the viewer; the containsKey check
						// keeps one index for each URL.
						if (!Utils.isEmpty(entity.getMsg()) && entity.getMsg().contains("http://")
								&& !map.containsKey(entity.getMsg())) {
							map.put(entity.getMsg(), currentImgIndex++);
							imgList.add(entity.getMsg());
						}
						holder.tvDialogure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// An own image that failed and is not already resending is marked
								// sendJust and passed to sendDataImage again; any other tap opens
								// the viewer.
								if (list.get(position).isSendByMe() && (!list.get(position).isSendSuccess()) && !list.get(position).isSendJust()) {
									list.get(position).setSendJust(true);
									if (list.get(position).getMsgType() == 2) {
										activity.sendDataImage(list.get(position).getMsg());
									}
								} else {
									showImage((IMRecord) v.getTag());
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		} else {
			switch (entity.getMsgType()) {
				case 1:
				case 3:
					view = inflater.inflate(R.layout.view_dialogure_listview_item_left, null);
					holder.bar = (ProgressBar) view.findViewById(R.id.tv_progressbar);
					holder.tvContent = (TextView) view
							.findViewById(R.id.tv_chatcontent);
					holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
					holder.tvSendTime = (TextView) view
							.findViewById(R.id.tv_sendtime);
					holder.tvSendFail = (ImageView) view.findViewById(R.id.tv_fail);
					holder.tvUserHead = (CircleImageView) view
							.findViewById(R.id.iv_userhead);
					if(isShowTime){
						holder.tvSendTime.setVisibility(View.VISIBLE);
						holder.tvSendTime.setText(Utils.getYMDTime(entity.getTime()));
					} else {
						holder.tvSendTime.setVisibility(View.GONE);
					}

					// Received rows never show send progress or a failure icon.
					holder.bar.setVisibility(View.GONE);
					holder.tvSendFail.setVisibility(View.GONE);
					setMessage(holder, entity, position);
					if (!Utils.isEmpty(doctorHeadUrl)) {
						ImageLoaderUtils.LoadImage(option2,
								doctorHeadUrl,
								holder.tvUserHead,
								animateFirstDisplayListener);
					} else {
						holder.tvUserHead.setImageResource(R.drawable.boy120);
					}
					break;
				case 2:
					view = inflater.inflate(R.layout.view_dialogure_listview_item_img_left, null);
					holder.tvDialogure = (BubbleImageView) view.findViewById(R.id.iv_img);
					holder.tvSendTime = (TextView) view
							.findViewById(R.id.tv_sendtime);
					if(isShowTime){
						holder.tvSendTime.setVisibility(View.VISIBLE);
						holder.tvSendTime.setText(Utils.getYMDTime(entity.getTime()));
					} else {
						holder.tvSendTime.setVisibility(View.GONE);
					}
					holder.tvDialogure.setTag(entity);
					if (!Utils.isEmpty(entity.getMsg())) {
						ImageLoaderUtils.LoadImage(option1,
								entity.getMsg(),
								holder.tvDialogure,
								animateFirstDisplayListener);
						if (entity.getMsg().contains("http://") && !map.containsKey(entity.getMsg())) {
							map.put(entity.getMsg(), currentImgIndex++);
							imgList.add(entity.getMsg());
						}
					}
					// Received pictures always open the viewer; they have no resend path.
					holder.tvDialogure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showImage((IMRecord) v.getTag());
						}
					});
					break;
				default:
					break;
			}
		}
		// For a message type outside 1 to 3, this is the convertView that was passed in,
		// unchanged.
		return view;
	}

	/**
	 * Opens the image viewer on an image row's picture. Any voice clip still playing is stopped
	 * first. "start" is sent only when the URL is in the map; otherwise the viewer gets the URL
	 * list without a start index.
	 */
	private void showImage(IMRecord entity) {
		if (lastAnim != null && lastAnim.isRunning()) {
			lastAnim.stop();
			stop();
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("urls", imgList);
		if (map.containsKey(entity.getMsg())) {
			intent.putExtra("start", (Serializable) map.get(entity.getMsg()));
		}
		intent.setClass(mContext, AlertActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Only calls BaseAdapter; imgList and map are not rebuilt here, so new URLs enter them as
	 * their rows are drawn.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Fills a text (type 1) or voice (type 3) row and sets its tap handler. A fresh
	 * AnimationDrawable is loaded on each call, placed on the right for sent rows and on the left
	 * for received ones, and stored on tvContent's tag so the click handler plays that same
	 * animation.
	 */
	private void setMessage(Holder holder, IMRecord entity, final int position) {
		if (entity.isSendByMe()) {
			frameAnim = (AnimationDrawable) mContext.getResources()
					.getDrawable(R.anim.dialogure_right_re);
		} else {
			frameAnim = (AnimationDrawable) mContext.getResources()
					.getDrawable(R.anim.dialogure_left_re);
		}

		if (entity.getMsgType() == 3) {
			// Voice rows show only spaces as text beside the animation, and tvTime shows the clip
			// length followed by a double quote, e.g. 12 becomes 12".
			holder.tvContent.setText("                ");
			if (entity.isSendByMe()) {
				holder.tvContent
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								frameAnim, null);
			} else {
				holder.tvContent
						.setCompoundDrawablesWithIntrinsicBounds(frameAnim,
								null, null, null);
			}

			holder.tvTime.setText(entity.getVoiceLength() + "\"");
		} else if (entity.getMsgType() == 1) {
			holder.tvContent.setText(entity.getMsg());
			holder.tvContent
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.tvTime.setText("");
		}
		holder.tvContent.setTag(frameAnim);
		holder.tvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Tapping an own message that failed and is not already resending records its
				// index on the activity, marks it sendJust and resends it by type; a voice resend
				// appends .mp3 to the stored name.
				if (list.get(position).isSendByMe() && (!list.get(position).isSendSuccess()) && !list.get(position).isSendJust()) {
					activity.currentMsgIndex = position;
					list.get(position).setSendJust(true);
					if (list.get(position).getMsgType() == 1) {
						activity.sendDataText(list.get(position).getMsg());
					} else if (list.get(position).getMsgType() == 3) {
						activity.sendDataVoice(list.get(position).getMsg() + ".mp3");
					}
				} else {
					// Otherwise only voice rows react: any clip already playing is stopped and its
					// bubble reset to the still icon, and then this bubble becomes the tracked
					// one.
					if (list.get(position).getMsgType() == 3) {
						anim = (AnimationDrawable) v.getTag();
						if (lastAnim != null && lastAnim.isRunning()) {
							lastAnim.stop();
							if (lastSendMe) {
								lastTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.rr3), null);
							} else {
								lastTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.r3), null, null, null);
							}
							stop();
						}
						lastAnim = anim;
						lastTextView = (TextView) v;
						if (entity.isSendByMe()) {
							lastSendMe = true;
							((TextView) v).setCompoundDrawablesWithIntrinsicBounds(null, null
									, anim, null);
						} else {
							lastSendMe = false;
							((TextView) v).setCompoundDrawablesWithIntrinsicBounds(anim, null
									, null, null);
						}
						if (list.get(position).getMsg().contains("http://")) {
							playMusic(list.get(position).getMsg(), anim, (TextView) v, list.get(position).isSendByMe());
							new AsyncTask<String, String, String>() {
								@Override
								protected String doInBackground(String... params) {
									String result = Utils.downLoadVoiceFile(params[0]);
									return result;
								}

								@Override
								protected void onPostExecute(String result) {
									super.onPostExecute(result);
									if (!Utils.isEmpty(result)) {
										ContentValues values = new ContentValues();
										values.put("msg", result);
										db.update(IMRecord.class, values, "recordId", list.get(position).getRecordId());
										list.get(position).setMsg(result);
									}
								}
							}.execute(list.get(position).getMsg());
						} else {
							// Local clips are read from Constants.voicePath, with .mp3 appended to
							// the stored name.
							playMusic(Constants.voicePath + "/" + list.get(position).getMsg() + ".mp3", anim, (TextView) v, list.get(position).isSendByMe());
						}
					}
				}
			}
		});
	}

	/**
	 * Only the sender decides the type here, while getView also varies the layout by message type;
	 * getView never reads convertView's layout and inflates a new one each time.
	 */
	@Override
	public int getItemViewType(int position) {
		IMRecord entity = list.get(position);
		return (entity.isSendByMe() ? IMsgViewType.IMVT_TO_MSG
				: IMsgViewType.IMVT_COM_MSG);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Holds the views found in one inflated row. Fields that the layout lacks stay null; for
	 * example, tvUserHead is set only for received text and voice rows.
	 */
	static class Holder {
		public TextView tvUserName;
		public TextView tvContent;
		public TextView tvTime;
		public ImageView tvSendFail;
		public TextView tvSendTime;
		public CircleImageView tvUserHead;
		public BubbleImageView tvDialogure;
		public boolean isComMsg = true;
		public ProgressBar bar;
	}

	/**
	 * Plays name, a URL or a file path, on the shared player. The player is stopped if it is
	 * playing and then reset to the idle state that setDataSource requires. prepareAsync returns
	 * at once, and the prepared listener starts playback and the animation together. On completion
	 * the animation stops and the bubble gets the still rr3 (sent) or r3 (received) icon.
	 */
	private void playMusic(String name, final AnimationDrawable anim, final TextView v, final boolean isByMe) {
		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepareAsync();

			mMediaPlayer
					.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mediaPlayer,
													  int i) {

						}
					});
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
					anim.start();
				}

			});
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							anim.stop();
							if (isByMe) {
								v.setCompoundDrawablesWithIntrinsicBounds(null, null,
										mContext.getResources()
												.getDrawable(R.drawable.rr3), null);
							} else {
								v.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources()
												.getDrawable(R.drawable.r3), null, null,
										null);
							}
						}
					});
		} catch (Exception e) {
			// A failure such as a bad source is printed, and nothing plays.
			e.printStackTrace();
		}

	}

	/**
	 * Halts playback only if it is running; the animation and bubble icon are left to the caller,
	 * as showImage and the voice click handle them.
	 */
	public void stop() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

}
