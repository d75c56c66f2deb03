/*
 * Drives a list on a question-and-answer detail screen: row 0 shows the question held in the
 * AskAnswerInfo, and every later row shows one reply from the list, shifted by one index. getView
 * reuses rows through a ViewHolder, fills them with setQuestionDetailData or setCommentData, and
 * then wires like and reply clicks in setListener. Reply drafts are shared with the hosting
 * AskAnswerDetailsActivity through its public fields (isRelpy, replyParams, replyStr, the selected
 * picture lists) and through one InputDialog. Unsent text and picture paths for each answer live
 * in replyContentMap until commitToServer hands the reply to the activity.
 */
package com.ralroren.babamaipatient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.AnimUtils;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.CircleImageView;
import com.ralroren.ralroren.view.InputDialog;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.doctor.activity.DoctorPersonalActivity;
import com.ralroren.babamaipatient.entity.AaDetailEntity;
import com.ralroren.babamaipatient.entity.AaDetailInfo;
import com.ralroren.babamaipatient.entity.AnswerDetailEntity;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.home.activity.AskAnswerDetailsActivity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The question occupies row 0, so reply data for row n is always read from list index n - 1.
 */
public class AskanserDetailListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<AaDetailInfo> list;
	private AskAnswerInfo info;
	private AskAnswerDetailsActivity activity;
	/**
	 * Draft text most recently restored into or saved from the dialog for a reply to a specific
	 * answer.
	 */
	public String replyStr = "";
	/**
	 * Picture paths restored from replyContentMap and passed to the dialog when it reopens for an
	 * answer.
	 */
	public ArrayList<String> selecPic;
	private InputDialog dialog;
	/**
	 * When true, reply rows show the no-data layout instead of reply content, and the last row
	 * hides its padding line.
	 */
	private boolean isNodata;

	/**
	 * Sets up the shared reply dialog and three image option sets: option1 for the patient's large
	 * head, option2 for question and reply pictures, option3 for reply authors' heads.
	 */
	public AskanserDetailListAdapter(Activity mContext,
			List<AaDetailInfo> list, AskAnswerInfo info,
			AskAnswerDetailsActivity activity, InputDialog dialog) {
		this.mContext = mContext;
		this.list = list;
		this.info = info;
		this.activity = activity;
		replyContentMap = new HashMap<String, String>();
		selecPic = new ArrayList<String>();
		this.dialog = dialog;
		this.dialog.setShowTitle(true);
		this.dialog.setShowComplete(false);
		option1 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.boy120, R.drawable.boy120);
		option2 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.img_default_full, R.drawable.img_default);
		option3 = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.boy90, R.drawable.boy90);
		animateFirstDisplayListener = new ImageLoaderUtils.AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		// One extra row for the question, so an empty reply list still yields a count of 1.
		return list.size() + 1;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.view_askanswer_detail_listview_item, null);
			// Views are looked up once per inflated row and reached later through the holder
			// stored as the view's tag.
			inint(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows may still show the pressed like icon from another row; setCommentData sets
		// the correct icon again for reply rows.
		holder.zanImg.setImageResource(R.drawable.bmt_zan);
		if (position == 0) {
			setQuestionDetailData(holder);
		} else {
			setCommentData(position, holder);
		}
		setListener(position, holder);

		// The last row drops its divider, and shows the padding line only when there is reply
		// data.
		if (position == getCount() - 1) {
			holder.detailLine.setVisibility(View.GONE);
			if (!isNodata) {
				holder.paddingLine.setVisibility(View.VISIBLE);
			} else {
				holder.paddingLine.setVisibility(View.GONE);
			}
		} else {
			holder.detailLine.setVisibility(View.VISIBLE);
			holder.paddingLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Positions are stored as view tags so that each click handler reads the row it was most
	 * recently bound to, not a stale captured value.
	 */
	private void setListener(final int position, final ViewHolder holder) {
		holder.zanLayout.setTag(position);
		holder.zanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tagIndex = (Integer) v.getTag();
				// Row 0 is the question, which cannot be liked.
				if (tagIndex == 0) {
					return;
				}
				// A reply can be liked only once; later clicks on a liked reply do nothing.
				if (!list.get(tagIndex - 1).isZaned()) {

					Map<String, String> map = new HashMap<String, String>();
					map.put("token", FileStorage.getInstance()
							.getValue("token"));
					map.put("threadId", info.getWendaId());
					map.put("postId", list.get(tagIndex - 1).getAnswerId());
					// Sends the like without a progress bar, identified by request code 4, and
					// updates the UI straight away instead of waiting for the response, e.g. a
					// count of 3 becomes 4 on screen and in the entry.
					activity.requestNoProcessBar(Common.CLICKSUPPORT,
							PUtils.requestMapParam4Http(map),
							AaDetailEntity.class, 4);
					holder.ding.setText((list.get(tagIndex - 1).getZanCount() + 1)
							+ "");
					list.get(tagIndex - 1).setZanCount(
							list.get(tagIndex - 1).getZanCount() + 1);
					list.get(tagIndex - 1).setZaned(true);
					AnimUtils.thumbUp(holder.zanImg);
					AskanserDetailListAdapter.this.notifyDataSetChanged();
				}

			}
		});
		holder.replyImg.setTag(position);
		holder.replyImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The question row has no reply target, so clicks on row 0 are ignored.
				int position = (Integer) v.getTag();
				if (position == 0) {
					return;
				}
				// False means the dialog is replying to one answer, not to the question through
				// the bottom reply box.
				activity.isRelpy = false;
				dialog.creat();
				dialog.show();
				// The dialog's tag carries the list index (row minus one), which the dialog
				// callbacks below use to find the target answer.
				dialog.setTag(position - 1);
				if (list.get(position - 1).getName() != null
						&& !list.get(position - 1).getName().equals("")) { // 回复...
					activity.toUserName = list.get(position - 1).getName();
					dialog.setHintReStr("回复" + list.get(position - 1).getName());
					// Saved text is keyed by answer id plus "txt", while saved picture paths use
					// the bare answer id.
					if (replyContentMap.get(list.get(position - 1)
							.getAnswerId() + "txt") != null) {
						String str = replyContentMap.get(list
								.get(position - 1).getAnswerId() + "txt");
						replyStr = str;
					} else {
						replyStr = "";
					}
					dialog.setInputReStr(replyStr);
					if (replyContentMap
							.get(list.get(position - 1).getAnswerId()) != null) {
						selecPic.clear();
						// Stored paths end with a comma; String.split drops trailing empty
						// strings, so "a.jpg,b.jpg," gives two paths.
						String[] picPaths = replyContentMap.get(
								(list.get(position - 1).getAnswerId()))
								.split(",");
						for (int i = 0; i < picPaths.length; i++) {
							selecPic.add(picPaths[i]);
						}
					} else {
						selecPic.clear();
					}
					dialog.setSelectedPicture(selecPic);
				}
			}

		});
		// Installed again on every bind; it takes the target index from the dialog tag rather than
		// from the row that installed it.
		dialog.setListener(new InputDialog.OnInputDialogListener() {

			@Override
			public void onInputDialogListener(String inputStr) {
				int position = (Integer) dialog.getTag();
				// A dialog that was not cancelled is a send; a cancelled one saves its input as a
				// draft.
				if (!dialog.isCancel()) {
					// Whitespace-only input counts as empty: a toast is shown and the dialog is
					// reopened so the user can keep typing.
					if (inputStr.trim().equals("")) {
						Toast.makeText(mContext, "评论内容不可为空",
								Toast.LENGTH_SHORT).show();
						dialog.show();
					} else {
						// For a reply to an answer, its author becomes the reply target and that
						// answer's saved draft text and pictures are removed before sending.
						if (!activity.isRelpy) {
							activity.replyParams.postToType = list
									.get(position).getUserType();
							activity.replyParams.postToUid = list.get(position)
									.getUserId();
							if (replyContentMap.containsKey(list.get(position)
									.getAnswerId())) {
								replyContentMap.remove(list.get(position)
										.getAnswerId());
							}
							if (replyContentMap.containsKey(list.get(position)
									.getAnswerId() + "txt")) {
								replyContentMap.remove(list.get(position)
										.getAnswerId() + "txt");
							}
						} else {
							// Replies from the bottom box have no target user.
							activity.replyParams.postToType = "";
							activity.replyParams.postToUid = "";
						}
						commitToServer(inputStr);
						dialog.dismiss();
					}
				} else {
					if (activity.isRelpy) {
						if (inputStr.equals("")) {
							activity.replyEdt.setHint("输入您的回复");
							activity.replyEdt.setText("");
						} else {
							// The bottom box shows the saved draft after a red draft marker, and
							// an empty draft restores the hint.
							SpannableStringBuilder style = new SpannableStringBuilder(
									"[草稿] " + inputStr);
							style.setSpan(new ForegroundColorSpan(mContext
									.getResources().getColor(R.color.red)), 0,
									"[草稿] ".length(),
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							activity.replyEdt.setText(style);
						}
						activity.replyStr = inputStr;
					} else {
						// Drafts for an answer are kept per answer id, so switching between
						// answers restores each one's own text.
						replyStr = inputStr;
						replyContentMap.put(
								list.get(position).getAnswerId() + "txt",
								inputStr);
						ULog.e("AskanswerDetailListAdapter",
								list.get(position).getAnswerId()
										+ " inputStr:" + inputStr);
					}

				}
			}
		});
		dialog.setImgListener(new InputDialog.OnInputDialogImageListener() {

			@Override
			public void onInputDialogImageListener(ArrayList<String> pic) {
				// Index of the answer the dialog was opened for; only used on the per-answer path.
				int position = (Integer) dialog.getTag();
				if (activity.isRelpy) { // 底部回复
					activity.selectedPicture = pic;
					String picStr = "";
					// When pictures are chosen, the visible draft gets a picture marker: alone
					// when the box is empty, otherwise appended as "+[图片]", which commitToServer
					// strips before sending.
					if (pic.size() > 0) {
						if (activity.replyEdt.getText().toString().equals("")) {
							picStr = "[草稿] [图片]";
						} else {
							picStr = activity.replyEdt.getText().toString()
									+ "+[图片]";
						}
					} else {
						picStr = activity.replyEdt.getText().toString();
					}
					if (!picStr.equals("")) {
						// The red span always covers the first five characters, the length of the
						// draft marker plus its space.
						SpannableStringBuilder style = new SpannableStringBuilder(
								picStr);
						style.setSpan(new ForegroundColorSpan(mContext
								.getResources().getColor(R.color.red)), 0,
								"[草稿] ".length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						activity.replyEdt.setText(style);
						activity.replyStr = activity.replyEdt.getText()
								.toString();
					}
				} else {
					// Paths are joined with a trailing comma, e.g. ["a.jpg","b.jpg"] becomes
					// "a.jpg,b.jpg,", the form split again when the dialog reopens.
					String picUrlStr = "";
					for (String picStr : pic) {
						picUrlStr += picStr + ",";
					}
					activity.selectedReplyPicture = pic;
					replyContentMap.put(list.get(position).getAnswerId(),
							picUrlStr);
					ULog.e("AskanswerDetailListAdapter",
							list.get(position).getAnswerId() + " pic:" + pic);
				}
			}
		});
	}

	/**
	 * Picks the send path: with pictures selected, the activity's commitToServer takes over;
	 * text-only replies go straight out as message type 1 under request code 8888.
	 */
	private void commitToServer(String inputStr) {
		if (activity.isRelpy) {
			// Removes the picture marker that the image listener appended to the bottom-box draft.
			inputStr = inputStr.replace("+[图片]", "");
			if (activity.selectedPicture.size() > 0) {
				activity.commitToServer(inputStr);
			} else {
				activity.replyStr = inputStr;
				activity.replyParams.inputStr = inputStr;
				activity.replyParams.msgType = 1;
				activity.request(Common.QUESTIONREPLY,
						activity.replyParams.TransToMap(),
						AnswerDetailEntity.class, 8888);
			}
		} else {
			// Per-answer replies check their own picture list, separate from the bottom box's
			// list.
			if (activity.selectedReplyPicture.size() > 0) {
				activity.commitToServer(inputStr);
			} else {
				activity.replyStr = inputStr;
				activity.replyParams.inputStr = inputStr;
				activity.replyParams.msgType = 1;
				activity.request(Common.QUESTIONREPLY,
						activity.replyParams.TransToMap(),
						AnswerDetailEntity.class, 8888);

			}
		}
	}

	/**
	 * Every row layout holds both the question views and the reply views; visibility decides which
	 * part shows.
	 */
	private void inint(View convertView, ViewHolder holder) {
		holder.questionDesLayout = (RelativeLayout) convertView
				.findViewById(R.id.rl1);
		holder.detailLine = convertView.findViewById(R.id.askanswer_detail_line);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		// Web addresses in question and reply text become links, and the movement method makes
		// those links respond to taps.
		holder.content.setAutoLinkMask(Linkify.WEB_URLS);
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		holder.pay = (TextView) convertView
				.findViewById(R.id.askanswer_detail_quesiton_money);
		holder.imgs = (LinearLayout) convertView.findViewById(R.id.imgs);
		holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
		holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
		holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
		holder.head = (CircleImageView) convertView
				.findViewById(R.id.askanswer_detail_listview_item_head);
		holder.mainhead = (CircleImageView) convertView.findViewById(R.id.head);
		holder.name = (TextView) convertView
				.findViewById(R.id.askanswer_detail_listview_item_name);
		holder.mainname = (TextView) convertView.findViewById(R.id.name);
		holder.ding = (TextView) convertView
				.findViewById(R.id.askanswer_detail_listview_item_zan);
		holder.ccontent = (TextView) convertView
				.findViewById(R.id.askanswer_detail_listview_item_ccontent);
		holder.ccontent.setAutoLinkMask(Linkify.WEB_URLS);
		holder.ccontent.setMovementMethod(LinkMovementMethod.getInstance());
		holder.replyLayout = (LinearLayout) convertView
				.findViewById(R.id.askanswer_detail_re_desc_layout);
		holder.zanLayout = (LinearLayout) convertView
				.findViewById(R.id.askanswer_detail_listview_item_zan_layout);
		holder.zanImg = (ImageView) convertView
				.findViewById(R.id.askanswer_detail_listview_item_zan_img);
		holder.doctor_label = (ImageView) convertView
				.findViewById(R.id.doctor_label);
		holder.ask_date = (TextView) convertView.findViewById(R.id.ask_date);
		holder.answer_date = (TextView) convertView
				.findViewById(R.id.answer_date);
		holder.comment_layout = (LinearLayout) convertView
				.findViewById(R.id.comment_layout);
		holder.paddingLine = convertView.findViewById(R.id.askanswer_padding_line);
		holder.no_data = (LinearLayout) convertView.findViewById(R.id.no_data_layout);
		holder.data_layout = (LinearLayout) convertView.findViewById(R.id.data_layout);
		holder.replyImg = (ImageView) convertView.findViewById(R.id.askanswer_detail_listview_item_reply);
		holder.reply_img_layout = (LinearLayout) convertView.findViewById(R.id.reply_img_layout);
	}

	/**
	 * Fills a reply row from list entry position - 1 and hides the question section.
	 */
	private void setCommentData(int position, ViewHolder holder) {
		holder.questionDesLayout.setVisibility(View.GONE);
		holder.replyLayout.setVisibility(View.VISIBLE);
		// The comment section block shows only above the first reply.
		if(position==1){
			holder.comment_layout.setVisibility(View.VISIBLE);
		}else{
			holder.comment_layout.setVisibility(View.GONE);
		}
		
		if(isNodata){
			holder.no_data.setVisibility(View.VISIBLE);
			holder.data_layout.setVisibility(View.GONE);
		}else{
			holder.no_data.setVisibility(View.GONE);
			holder.data_layout.setVisibility(View.VISIBLE);
			if (list.size() > 0) {
				if (list.get(position - 1).isZaned()) {
					holder.ding.setTextColor(mContext.getResources().getColor(
							R.color.zan_red));
				} else {
					holder.ding.setTextColor(mContext.getResources().getColor(
							R.color.lig_gray));
				}
				// A count of zero shows the word label instead of the number 0.
				if (list.get(position - 1).getZanCount() == 0) {
					holder.ding.setText("赞");
				} else {
					holder.ding.setText(list.get(position - 1).getZanCount() + "");
				}

				// Picture views added to a recycled row would pile up, so they are cleared before
				// each bind.
				holder.reply_img_layout.removeAllViews();
				// Content type "6" stores JSON whose textContent is the text and whose picUrl is a
				// comma-separated list of picture paths.
				if (list.get(position - 1).getContentType().equals("6")) {
					try {
						JSONObject json = new JSONObject(list.get(position - 1).getContent());
						content = json.getString("textContent");
						path = json.getString("picUrl");
						imgPath = path.split(",");
						// Empty segments are skipped, but index i still follows the full split, so
						// the viewer that AlertListener opens on the same string starts at the
						// tapped picture.
						for (int i = 0; i < imgPath.length; i++) {
							if (!Utils.isEmpty(imgPath[i])) {
								ImageView img = new ImageView(mContext);
								// Each picture is a 60dp square with a 10dp right margin.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 60), Utils.dip2px(mContext, 60));
								params.setMargins(0, 0, Utils.dip2px(mContext, 10), 0);
								ImageLoaderUtils.LoadImage(option2, imgPath[i], img);
								img.setTag(i);
								img.setOnClickListener(new AlertListener(path, i));
								holder.reply_img_layout.addView(img, params);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					content = list.get(position - 1).getContent();
				}

				if (list.get(position - 1).getToName() != null
					&& !list.get(position - 1).getToName().equals("")) {
					// For a reply to someone, the text reads reply-to, name, colon, content; with
					// toName "abc", start is 2 and end is 2 + 3 + 1 = 6, so the red span covers
					// "abc:".
					SpannableStringBuilder style = new SpannableStringBuilder("回复"
							+ list.get(position - 1).getToName() + ":" + content);
					int start = "回复".length();
					int end = start
							+ list.get(position - 1).getToName().length() + ":".length();
					style.setSpan(new ForegroundColorSpan(mContext.getResources()
							.getColor(R.color.red)), start, end,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.ccontent.setText(style);
				} else {
					holder.ccontent.setText(content);
				}

				// A missing head picture falls back to the default drawable.
				if (list.get(position - 1).getHeadPic() != null) {
					ImageLoaderUtils.LoadImage(option3, list.get(position - 1).getHeadPic(), holder.head);
				} else {
					holder.head.setImageResource(R.drawable.boy90);
				}
				holder.name.setText(list.get(position - 1).getName());
			}

			// The click handler reads the entry back from this tag instead of capturing the
			// position.
			holder.head.setTag(list.get(position - 1));
			holder.zanImg.setImageResource(list.get(position - 1)
					.isZaned() ? R.drawable.bmt_zan_pressed
					: R.drawable.bmt_zan);
			holder.answer_date.setText(Utils.getShowTime(list.get(position - 1).getCreateTime()));
			// User type "1" marks a doctor: the label shows and tapping the head opens that
			// doctor's page with their user id as currentDid.
			if (!Utils.isEmpty(list.get(position - 1).getUserType())
					&& list.get(position - 1).getUserType().equals("1")) {
				holder.doctor_label.setVisibility(View.VISIBLE);
				holder.head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AaDetailInfo aaDetailInfo = (AaDetailInfo) v.getTag();
						Intent intent = new Intent();
						intent.setClass(mContext, DoctorPersonalActivity.class);
						intent.putExtra("currentDid", aaDetailInfo.getUserId());
						mContext.startActivity(intent);
					}
				});
			} else {
				holder.doctor_label.setVisibility(View.GONE);
				// Cleared so a recycled head does not keep a doctor's click handler.
				holder.head.setOnClickListener(null);
			}
		}

	}
	

	
	/**
	 * Fades images in the first time they are shown in the question's thumbnails.
	 */
	private ImageLoaderUtils.AnimateFirstDisplayListener animateFirstDisplayListener;

	/**
	 * Fills row 0 from the AskAnswerInfo and hides the reply section.
	 */
	private void setQuestionDetailData(ViewHolder holder) {
		holder.questionDesLayout.setVisibility(View.VISIBLE);
		holder.replyLayout.setVisibility(View.GONE);
		if (!Utils.isEmpty(info.getTitle())) {
			// Sex and age are prefixed to the title only when both are present, e.g.
			// "(sex,30岁)title".
			if (info.getSexV2() != null && !info.getSexV2().equals("")
					&& info.getAgeV2() != null && !info.getAgeV2().equals("")) {
				holder.title.setText("(" + info.getSexV2() + ","
								+ info.getAgeV2() + "岁)" + info.getTitle());
			} else {
				holder.title.setText(info.getTitle());
			}
		}
		if (!PUtils.isEmpty(info.getPatientHeadPic())) {
			ImageLoaderUtils.LoadImage(option1, info.getPatientHeadPic(), holder.mainhead);
		} else {
			holder.mainhead.setImageResource(R.drawable.boy120);
		}
		holder.mainname.setText(info.getName());
		// The reward line is written only for a positive price, formatted through Utils.getMoney.
		if (info.getRewardPrice() > 0) {
			holder.pay.setText("悬赏"
					+ Utils.getMoney(info.getRewardPrice()) + "元");
		}
		if (!Utils.isEmpty(info.getContent())) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(info.getContent());
		} else {
			holder.content.setVisibility(View.GONE);
		}
		if (!Utils.isEmpty(info.getPics())) {
			String[] imgPath = info.getPics().split(",");
			// Each thumbnail starts invisible but keeps its space, with a viewer listener opening
			// at its own index; the number of paths, from one to three, decides how many are
			// revealed.
			holder.img1.setVisibility(View.INVISIBLE);
			holder.img1.setOnClickListener(new AlertListener(info.getPics(), 0));
			holder.img2.setVisibility(View.INVISIBLE);
			holder.img2.setOnClickListener(new AlertListener(info.getPics(), 1));
			holder.img3.setVisibility(View.INVISIBLE);
			holder.img3.setOnClickListener(new AlertListener(info.getPics(), 2));
			if (imgPath.length == 1) {
				holder.img1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.img1,
								animateFirstDisplayListener);
			} else if (imgPath.length == 2) {
				holder.img1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.img1,
								animateFirstDisplayListener);
				holder.img2.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[1], holder.img2,
								animateFirstDisplayListener);
			} else if (imgPath.length == 3) {
				holder.img1.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[0], holder.img1, animateFirstDisplayListener);
				holder.img2.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[1], holder.img2, animateFirstDisplayListener);
				holder.img3.setVisibility(View.VISIBLE);
				ImageLoaderUtils.LoadImage(option2, imgPath[2], holder.img3, animateFirstDisplayListener);
			}

		} else {
			// With no pictures, the whole thumbnail strip is removed from the layout.
			holder.imgs.setVisibility(View.GONE);
		}
		holder.ask_date.setText(Utils.getShowTime(info.getAskTime()));
	}

	/**
	 * Opens the full-screen picture viewer with every path from a comma-separated string and the
	 * index to start at.
	 */
	class AlertListener implements View.OnClickListener {

		private ArrayList<String> list = new ArrayList<String>();
		private int start;

		public AlertListener(String urls, int start) {
			// Splits the same string the row used, so indices match the thumbnails that were
			// built.
			for (String url : urls.split(",")) {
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

	/**
	 * Holds the views of one inflated row; question and reply views coexist and visibility selects
	 * between them.
	 */
	class ViewHolder {
		CircleImageView head, mainhead;
		ImageView img1, img2, img3,zanImg,replyImg,doctor_label;
		LinearLayout imgs,replyLayout,zanLayout,comment_layout,reply_img_layout,no_data,data_layout;
		TextView title, content, pay, name, ding, ccontent,mainname,ask_date, answer_date;
		View detailLine,paddingLine;
		RelativeLayout questionDesLayout;
	}

	private DisplayImageOptions option1, option2, option3;

	/**
	 * Per-answer drafts: the answer id maps to its joined picture paths, and the answer id plus
	 * "txt" maps to its draft text.
	 */
	public Map<String, String> replyContentMap;

	/**
	 * Scratch values shared by all rows, overwritten on each reply bind.
	 */
	String[] imgPath;
	String content = "", path = "";

	public boolean isNodata() {
		return isNodata;
	}

	/**
	 * Read by getView and setCommentData when rows are next bound.
	 */
	public void setNodata(boolean isNodata) {
		this.isNodata = isNodata;
	}

}
