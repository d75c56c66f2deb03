/*
 * Shows one question-and-answer thread with its paged list of replies, lets the user post text or
 * picture replies, and offers sharing. loadData picks the thread from a serialized AskAnswerInfo
 * extra, a wendaId extra, or the static wendaId kept from an earlier launch; the last two fetch
 * the thread first and build the adapter in the LOADWENDA string callback. Requests carry a type
 * code, and BaseActivity routes results back by that code to the onSuccessResponse overloads,
 * onSuccessResponseNoProcessBar, or onMInvalidate on failure. A sent reply is appended locally
 * from the current user's stored profile instead of reloading the list. Two picture-path lists,
 * chosen by isRelpy, are filled by onActivityResult and pruned by a local broadcast.
 */
package com.ralroren.babamaipatient.home.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.InputDialog;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.AskanserDetailListAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.AaDetailEntity;
import com.ralroren.babamaipatient.entity.AaDetailInfo;
import com.ralroren.babamaipatient.entity.AnswerDetailEntity;
import com.ralroren.babamaipatient.entity.AskAnswerInfo;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;
import com.ralroren.babamaipatient.utils.ShareUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responses arrive typed as JSONBaseEntity and are cast to AaDetailEntity or AnswerDetailEntity
 * according to the request type code.
 */
public class AskAnswerDetailsActivity extends BaseActivity<JSONBaseEntity> {

	private static final String TAG = "AskAnswerDetailsActivity";
	/**
	 * Request type codes: LIST and LOADMORE load reply pages, LOADWENDA loads the thread itself,
	 * and ANSWER posts a reply.
	 */
	private static final int LIST = 2;
	public static final int LOADMORE = 5;
	public static final int LOADWENDA = 6;
	private XListView listView;
	private LinearLayout back;
	private ImageView share;

	private AskAnswerInfo asInfo;

	private AskanserDetailListAdapter adapter;
	/**
	 * True selects selectedPicture and clears replyEdt after a send; false selects
	 * selectedReplyPicture and clears the adapter's draft instead.
	 */
	public boolean isRelpy = false;
	private List<AaDetailInfo> list = new ArrayList<AaDetailInfo>();
	/**
	 * Copied into the locally appended reply item; set to empty for replies to the thread itself.
	 */
	public String toUserName;

	/**
	 * "1" for plain text, "6" for a JSON body holding text and picture URL; also set as a side
	 * effect of ReplyContentParams.TransToMap.
	 */
	public String contentType;
	public static final int ANSWER = 8888;

	private Button replyBtn;
	public TextView replyEdt;
	public String replyStr;

	private UserInfo userInfo;
	private ParamsKeeper param;
	public ReplyContentParams replyParams;

	private Dialog shareDialog;
	public ArrayList<String> selectedPicture = new ArrayList<String>();
	public ArrayList<String> selectedReplyPicture = new ArrayList<String>();
	/**
	 * Holds a reference to one of the two picture lists, not a copy.
	 */
	private ArrayList<String> temp = new ArrayList<String>();
	/**
	 * Filled from the input dialog after each picture selection and recycled before the next one.
	 */
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private InputDialog inputDialog;
	public static final int ZAN = 4;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_ask_answerdetail);
		initLoadProgressDialog();

		init();

		setListener();

		// Paired with the unregister call in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralroren.askanswerreply.itemdelete");
		lbm.registerReceiver(receiver, filter);
	}

	/**
	 *
	 * 私有变量初始化
	 */

	private void init() {
		replyParams = new ReplyContentParams();
		// The dialog must exist before loadData runs, because the adapter is constructed with it.
		inputDialog = new InputDialog(this);
		inputDialog.setShowComplete(false);
		inputDialog.setShowTitle(true);
		inputDialog.setShowImage(true);
		inputDialog.setNativeTxtStr("发送");
		// One third of the screen, e.g. 1920 px high gives 640 px.
		inputDialog.setHeight((ScreenUtils.getScreenHeight() / 3));
		back = (LinearLayout) findViewById(R.id.ask_question_back);
		share = (ImageView) findViewById(R.id.ask_question_share_btn);
		listView = (XListView) findViewById(R.id.ask_answerdetail_listview);
		// Both pulls stay off until a thread is known; loadData turns refresh on.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		loadData();

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh always restarts from page 1.
				param.realPage = 1;
				param.currPage = param.realPage;
				requestNoProcessBar(Common.ANSWERLIST, param.TransToMap(),
						AaDetailEntity.class, LIST);
			}

			@Override
			public void onLoadMore() {
				// realPage only advances when a response reports the server's currPage, so a
				// failed load-more requests the same page again.
				param.currPage = param.realPage + 1;
				requestNoProcessBar(Common.ANSWERLIST, param.TransToMap(),
						AaDetailEntity.class, LOADMORE);
			}
		});

		replyBtn = (Button) findViewById(R.id.askanswer_detail_reply_btn);
		replyEdt = (TextView) findViewById(R.id.askanswer_detail_reply_edt);

		replyEdt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down event opens the dialog; returning false leaves the event to the
				// TextView too.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isRelpy = true;
					inputDialog.creat();
					inputDialog.show();
					// An empty target name and tag 0 mark a reply to the thread itself.
					toUserName = "";
					inputDialog.setTag(0);
					String s = "";
					// The box may hold draft and picture markers, which getStr strips before the
					// text is put back into the dialog.
					if (!replyEdt.getText().toString().trim().equals("")) {
						s = getStr(replyEdt.getText().toString().trim());
					}
					inputDialog.setInputReStr(s);
					if (selectedPicture != null) {
						inputDialog.setSelectedPicture(selectedPicture);
					}

				}

				return false;
			}
		});

	}

	public void commitToServer(final String inputStr) {
		if (isRelpy) {
			// Upload and post use whichever list matches the current reply target.
			temp = selectedPicture;
		} else {
			temp = selectedReplyPicture;
		}
		Utils.uploadImage(temp, new Utils.ImageUploadCallBack() {
			@Override
			public void onSuccess(String result) {
				ULog.e("uploadImage", result);
				replyStr = inputStr;

				replyParams.inputStr = inputStr;
				// Type 6 makes TransToMap wrap the text and the uploaded URL in JSON, replacing
				// the replyStr set just above with that JSON string.
				replyParams.msgType = (byte) 6;
				replyParams.picUrl = result;

				request(Common.QUESTIONREPLY, replyParams.TransToMap(),
						AnswerDetailEntity.class, ANSWER);
			}

			@Override
			public void onStart() {
				showLoading();
			}
		});
	}

	/**
	 * Static, so it survives across instances in the same process and is the fallback when the
	 * intent has neither extra.
	 */
	private static String wendaId;

	private void loadData() {
		// The serialized thread is used directly; the other two cases must fetch it before the
		// reply list can load.
		if (getIntent().getSerializableExtra("askanswerInfo") != null) {

			listView.setPullRefreshEnable(true);

			asInfo = (AskAnswerInfo) getIntent().getSerializableExtra(
					"askanswerInfo");
			param = new ParamsKeeper();
			adapter = new AskanserDetailListAdapter(this, list, asInfo, this,
					inputDialog);
			request(Common.ANSWERLIST, param.TransToMap(), AaDetailEntity.class,
					LIST);
			listView.setAdapter(adapter);

		} else if (getIntent().getStringExtra("wendaId") != null) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("wendaId", getIntent().getStringExtra("wendaId"));
			// Remembered for later launches that arrive without extras.
			wendaId = getIntent().getStringExtra("wendaId");
			requestNoProcessBar(Common.SELDOCTORWENDABYID,
					PUtils.requestMapParam4Http(map), LOADWENDA);

		} else if (!Utils.isEmpty(wendaId)) {

			Map<String, String> map = new HashMap<String, String>();
			map.put("wendaId", wendaId);
			requestNoProcessBar(Common.SELDOCTORWENDABYID,
					PUtils.requestMapParam4Http(map), LOADWENDA);

		}

	}

	/**
	 * 事件监听
	 */

	private void setListener() {
		replyBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);

		switch (id) {
		case R.id.ask_question_back:
			finish();
			break;

		case R.id.ask_question_share_btn:

			shareDialog();

			break;
		case R.id.askanswer_detail_reply_btn:

			// Blocks double sends; re-enabled below on empty text, in onMInvalidate when the post
			// fails, and in onResume.
			replyBtn.setEnabled(false);
			replyStr = replyEdt.getText().toString().trim();
			if (replyStr.trim().equals("")) {
				Toast.makeText(this, "评论内容不可为空", Toast.LENGTH_SHORT).show();
				replyBtn.setEnabled(true);
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.clear();
			map.put("token", FileStorage.getInstance().getValue("token"));
			// Needs asInfo, so this only works once the thread has been loaded.
			map.put("threadId", asInfo.getWendaId());
			map.put("postContent", replyStr);
			map.put("postContentType", "1");
			// The local item and the draft to clear follow this send, not the last dialog reply.
			contentType = "1";
			isRelpy = true;
			toUserName = "";
			request(Common.QUESTIONREPLY, PUtils.requestMapParam4Http(map),
					AnswerDetailEntity.class, ANSWER);
			break;
		}

	}

	/**
	 * currPage is the page being requested, realPage the last page the server confirmed, and
	 * pageSize comes from the last LIST response.
	 */
	class ParamsKeeper {
		int currPage = 1;
		int realPage = 1;
		int pageSize = 1;

		/**
		 * Reads the outer asInfo, so it may only be called after the thread is known.
		 */
		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("currPage", currPage + "");
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("threadId", asInfo.getWendaId());
			return PUtils.requestMapParam4Http(map);
		}
	}

	public class ReplyContentParams {
		public String inputStr;
		public byte msgType;
		public String picUrl;
		public String postToUid;
		public String postToType;

		/**
		 * Besides building the map, sets the activity's contentType and, for non-text types,
		 * replyStr. On any exception the stack trace is printed and null is returned.
		 */
		public Map<String, String> TransToMap() {

			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", FileStorage.getInstance()
						.getValue("token"));
				map.put("threadId", asInfo.getWendaId());
				map.put("postContentType", msgType + "");

				// Type 1 sends the raw text; any other type sends {"textContent":…,"picUrl":…},
				// and the locally shown item carries the same string that was sent.
				if (msgType == 1) {
					map.put("postContent", inputStr);
					contentType = "1";
				} else {
					JSONObject json = new JSONObject();
					json.put("textContent", inputStr);
					json.put("picUrl", picUrl);
					replyStr = json.toString();
					contentType = "6";
					map.put("postContent", json.toString());
				}

				// Not set in this file, so these go out as whatever the fields hold, null by
				// default; HashMap accepts null values.
				map.put("postToUid", postToUid);
				map.put("postToType", postToType);
				return PUtils.requestMapParam4Http(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	private void shareDialog() {
		// Built once and reused; each click handler reads asInfo when clicked, so later thread
		// changes are reflected.
		if (shareDialog == null) {
			shareDialog = new Dialog(this, R.style.dialogstyle_width_full);
			View sview = View.inflate(this, R.layout.popuwindow_share, null);
			shareDialog.setContentView(sview);

			shareDialog.setCanceledOnTouchOutside(true);
			Window window = shareDialog.getWindow();
			// Full-width sheet anchored at the bottom of the screen.
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.dialogstyle); // 添加动画

			sview.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							shareDialog.dismiss();
						}
					});

			sview.findViewById(R.id.qq_friend).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The second argument selects the share channel inside ShareUtils; the
							// link is the thread page on the Constants.URL_HEAD_2 host.
							ShareUtils.share(AskAnswerDetailsActivity.this, 1,
									"把把脉 - " + asInfo.getTitle(),
									asInfo.getContent(),
									"http://chuantu.biz/t2/9/1433432448x-1376440163.jpg",
									Constants.URL_HEAD_2
											+ "/page_ask/tpl.html?wendaId="
											+ asInfo.getWendaId(),
									asInfo.getWendaId(),
									"7");
						}
					});
			sview.findViewById(R.id.sina_share).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ShareUtils.share(AskAnswerDetailsActivity.this, 3,
									"把把脉 - " + asInfo.getTitle(),
									asInfo.getContent(),
									"http://chuantu.biz/t2/9/1433432448x-1376440163.jpg",
									Constants.URL_HEAD_2
											+ "/page_ask/tpl.html?wendaId="
											+ asInfo.getWendaId(),
									asInfo.getWendaId(),
									"7");
						}
					});
			sview.findViewById(R.id.weixin).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ShareUtils.share(AskAnswerDetailsActivity.this, 4,
									"把把脉 - " + asInfo.getTitle(),
									asInfo.getContent(),
									"http://chuantu.biz/t2/9/1433432448x-1376440163.jpg",
									Constants.URL_HEAD_2
											+ "/page_ask/tpl.html?wendaId="
											+ asInfo.getWendaId(),
									asInfo.getWendaId(),
									"7");
						}
					});
			sview.findViewById(R.id.qq_zone).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ShareUtils.share(AskAnswerDetailsActivity.this, 2,
									"把把脉 - " + asInfo.getTitle(),
									asInfo.getContent(),
									"http://chuantu.biz/t2/9/1433432448x-1376440163.jpg",
									Constants.URL_HEAD_2
											+ "/page_ask/tpl.html?wendaId="
											+ asInfo.getWendaId(),
									asInfo.getWendaId(),
									"7");
						}
					});
			sview.findViewById(R.id.winxin_friend).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ShareUtils.share(AskAnswerDetailsActivity.this, 5,
									"把把脉 - " + asInfo.getTitle(),
									asInfo.getContent(),
									"http://chuantu.biz/t2/9/1433432448x-1376440163.jpg",
									Constants.URL_HEAD_2
											+ "/page_ask/tpl.html?wendaId="
											+ asInfo.getWendaId(),
									asInfo.getWendaId(),
									"7");
						}
					});
			sview.findViewById(R.id.browser).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Opens the same thread page in whatever app handles ACTION_VIEW for
							// the URL.
							Uri uri = Uri
									.parse(Constants.URL_HEAD_2
											+ "/page_ask/tpl.html?wendaId="
											+ asInfo.getWendaId());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});
		}
		shareDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only RESULT_OK results are handled.
		if (resultCode != RESULT_OK) {
			return;
		} else {

			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");

			if (isRelpy) {
				// New paths are appended and only the last three kept, e.g. 2 existing plus 3 new
				// gives 5, and subList(2, 5) keeps the newest three.
				selectedPicture.addAll(selectedPictureTemp);
				if (selectedPicture.size() > 3) {
					selectedPicture = new ArrayList<String>(selectedPicture
							.subList(selectedPicture.size() - 3,
									selectedPicture.size()));
				}

				// Frees the bitmaps taken after the previous selection before the dialog gets the
				// new list.
				bitmapRecycle();
				inputDialog.setSelectedPicture(selectedPicture);

			} else {
				selectedReplyPicture.addAll(selectedPictureTemp);
				if (selectedReplyPicture.size() > 3) {
					selectedReplyPicture = new ArrayList<String>(
							selectedReplyPicture.subList(
									selectedReplyPicture.size() - 3,
									selectedReplyPicture.size()));
				}
				bitmapRecycle();
				inputDialog.setSelectedPicture(selectedReplyPicture);
			}

		}

		// Picks up the dialog's current bitmaps so the next selection can recycle them.
		bitmapList = inputDialog.getBitmapList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(receiver);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the first path equal to the broadcast's path; the break is needed because
			// removing inside a for-each would throw ConcurrentModificationException on the next
			// step.
			if (isRelpy) {
				String path = intent.getStringExtra("path");
				for (String picturePath : selectedPicture) {
					if (picturePath.equals(path)) {
						selectedPicture.remove(picturePath);
						break;
					}
				}
				inputDialog.setSelectedPicture(selectedPicture);
			} else {

				String path = intent.getStringExtra("path");
				for (String picturePath : selectedReplyPicture) {
					if (picturePath.equals(path)) {
						selectedReplyPicture.remove(picturePath);
						break;
					}
				}
				inputDialog.setSelectedPicture(selectedReplyPicture);
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume because the ANSWER handler reads the nickname and icon from it.
		userInfo = (UserInfo) FileStorage.getInstance().getObjectValue(
				"current_userinfo", UserInfo.class);
		if (!replyBtn.isEnabled())
			replyBtn.setEnabled(true);

	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {

		switch (type) {

		// Replaces the list; an empty result becomes one placeholder item with the nodata flag.
		// Load-more turns on only when the count reaches pageSize, e.g. pageSize 10 with 7 items
		// disables it.
		case LIST:
			list.clear();
			list.addAll(((AaDetailEntity) t).getList());
			param.pageSize = ((AaDetailEntity) t).getPage().getPageSize();
			if (list.size() <= 0) {
				adapter.setNodata(true);
				list.add(new AaDetailInfo());
			} else {
				adapter.setNodata(false);
			}
			if (list.size() < param.pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}

			adapter.notifyDataSetChanged();
			break;
		// Builds the new item from the response's obj as answer id, plus the current user, target
		// name, sent text, content type and the current time.
		case ANSWER:

			Utils.hideSoftKeyBoard(this);

			AaDetailInfo aaDetailInfo = new AaDetailInfo();

			aaDetailInfo.setAnswerId(((AnswerDetailEntity) t).getObj());
			aaDetailInfo.setName(userInfo.getNickname());
			aaDetailInfo.setHeadPic(userInfo.getUserIcon());
			aaDetailInfo.setToName(toUserName);
			aaDetailInfo.setContent(replyStr);
			aaDetailInfo.setContentType(contentType);
			aaDetailInfo.setCreateTime(System.currentTimeMillis());

			// Drops the placeholder item so it does not stay beside the real reply.
			if (adapter.isNodata()) {
				list.clear();
			}
			list.add(aaDetailInfo);
			adapter.setNodata(false);
			// Clears only the draft that was sent, according to isRelpy.
			if (isRelpy) {
				replyEdt.setText("");
				selectedPicture.clear();
			} else {
				adapter.replyStr = "";
				adapter.selecPic.clear();
				selectedReplyPicture.clear();
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			break;
		case ZAN:
			ULog.d(TAG, "");
			break;

		default:
			break;

		}
	}

	@Override
	public void onSuccessResponse(String t, int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		// Parses the obj field into the thread, then repeats loadData's first branch; a
		// JSONException leaves the list unloaded.
		case LOADWENDA:
			try {
				listView.setPullRefreshEnable(true);
				JSONObject json = new JSONObject(t);
				Gson gson = new Gson();
				asInfo = gson.fromJson(json.getString("obj"),
						AskAnswerInfo.class);
				param = new ParamsKeeper();
				adapter = new AskanserDetailListAdapter(this, list, asInfo,
						this, inputDialog);
				request(Common.ANSWERLIST, param.TransToMap(),
						AaDetailEntity.class, LIST);
				listView.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int id) {
		super.onSuccessResponseNoProcessBar(t, id);
		switch (id) {
		// Unlike the progress-bar path, this path also stops the refresh header and records the
		// page the server returned.
		case LIST:
			list.clear();
			list.addAll(((AaDetailEntity) t).getList());
			param.pageSize = ((AaDetailEntity) t).getPage().getPageSize();
			if (list.size() <= 0) {
				adapter.setNodata(true);
				list.add(new AaDetailInfo());
			} else {
				adapter.setNodata(false);
			}
			if (list.size() < param.pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			listView.stopRefresh();
			param.realPage = ((AaDetailEntity) t).getPage().getCurrPage();

			adapter.notifyDataSetChanged();
			break;

		case LOADMORE:
			// Appends the next page after the current items.
			list.addAll(((AaDetailEntity) t).getList());
			param.realPage = ((AaDetailEntity) t).getPage().getCurrPage();
			listView.stopLoadMore();
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		super.onMInvalidate(m, type);
		if (type == LIST) {
			listView.stopRefresh();
		} else if (type == LOADMORE) {
			listView.stopLoadMore();
		} else if (type == ANSWER) {
			replyBtn.setEnabled(true);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		UserInfo u = (UserInfo) FileStorage.getInstance().getObjectValue(
				"current_userinfo", UserInfo.class);
		// Viewing one's own thread resets the stored unread counter to "0".
		if (asInfo != null && u != null && u.getUid().equals(asInfo.getUid())) {
			ULog.e("askanswerDetailactivity", "点击的是本人的问答");
			FileStorage.getInstance().saveValue("askAnswerUnread", "0");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes loadData read the new extras; a new adapter is built over the same list,
		// which is replaced when LIST returns.
		setIntent(intent);
		loadData();
	}

	private void bitmapRecycle() {
		for (Bitmap bitmap : bitmapList) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmapList.clear();
	}

	/**
	 * 去掉草稿和图片标记
	 */
	public String getStr(String content) {

		StringBuffer buffer = new StringBuffer(content);

		if (buffer.toString().contains("[草稿]")) {
			buffer.replace(buffer.indexOf("["), buffer.lastIndexOf("稿]") + 2,
					"");
		}

		if (buffer.toString().contains("+[图片]")) {
			buffer.replace(buffer.indexOf("+["),
					buffer.lastIndexOf("片]") + 2, "");
		}

		if (buffer.toString().contains("[图片]")) {
			buffer.replace(buffer.indexOf("[图"), buffer.lastIndexOf("片]") + 2,
					"");
		}
		return buffer.toString();
	}
}
