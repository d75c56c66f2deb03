/*
 * Runs one chat session with a doctor. It shows the session's stored messages, fetches any that
 * are missing from the server, and lets the user send text, one picked picture or a recorded MP3
 * voice note. initView wires the views, reads the session id and subject type from the Intent,
 * then binds imRecordList to the list adapter. Each send appends a row at once and points
 * currentMsgIndex at it; the SEND response (type IM) later marks that row sent and stores it, or
 * marks it failed. History loads in three steps: a page of message ids, GetIMMsgID to find the ids
 * not yet stored, then MSGINFO and GetIMmsg to save those messages and reload the list. Voice
 * recording is driven by touches in onTouchEvent, plus Handler runnables for the per-second timer
 * and the volume poll.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.InputDialog;
import com.ralroren.ralroren.view.xlistview.XListView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.activity.EvaluateActivity;
import com.ralroren.babamaipatient.adapter.DialogureViewAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.db.entity.IMRecord;
import com.ralroren.babamaipatient.db.entity.SubjectIndex;
import com.ralroren.babamaipatient.db.entity.SubjectInquiry;
import com.ralroren.babamaipatient.db.entity.SubjectRevisit;
import com.ralroren.babamaipatient.db.util.DbHelper;
import com.ralroren.babamaipatient.entity.CacheMsgInfo;
import com.ralroren.babamaipatient.entity.CacheMsgInfoEntity;
import com.ralroren.babamaipatient.entity.IMDoctorInfo;
import com.ralroren.babamaipatient.entity.IMDoctorInfoEntity;
import com.ralroren.babamaipatient.entity.IMDoctorInfoSubEntity;
import com.ralroren.babamaipatient.entity.IMDoctorSubInfo;
import com.ralroren.babamaipatient.entity.IMStatusInfo;
import com.ralroren.babamaipatient.entity.IMStatusInfoEntity;
import com.ralroren.babamaipatient.entity.MessageIdCacheEntity;
import com.ralroren.babamaipatient.find.activity.DoctorIMActivity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;
import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InquiryActivity extends BaseActivity<JSONBaseEntity> {

	/**
	 * Handler message codes: 400 shows the next countdown digit during the last ten seconds of a
	 * recording, and 500 resets the record button and clears that text.
	 */
	private static final int HANDLER_400 = 400;
	private static final int HANDLER_500 = 500;

	/**
	 * The byte and int codes below, except POLL_INTERVAL, are passed with each request and come
	 * back to the response callbacks, where they select the switch branch, so each must stay
	 * distinct.
	 */
	private static final byte REFRESHMSG = 6;
	private static final byte MSGINFO = 5;
	private static final byte LOADMSG = 4;
	private static final int URL_IMSTATUS = 3;
	private static final int IM = 1; // 发消息
	/**
	 * Milliseconds between amplitude polls while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	private static final int INQUIRY = 7;// 获取医生信息
	private static final int SUB = 8;// 复诊获取医生信息
	private static final String TAG = "InquiryActivity";

	/**
	 * Last record delivered by imReceiver.
	 */
	private IMRecord imRecord;
	/**
	 * One parameter holder reused by every SEND request; each send overwrites msg, msgType,
	 * subjectType and sessionId before calling TransToMap.
	 */
	private ParamsKeeper params = new ParamsKeeper();
	private ParamsKeeperByLoad paramsLoad;
	/**
	 * Full paths of recorded voice files: sendVoice adds each path to voiceMap, UpLoadVoice adds
	 * it to voiceList, and after an upload a path must be in both to be sent.
	 */
	private Map<String, String> voiceMap = new HashMap<String, String>();
	private List<String> voiceList = new ArrayList<String>();

	private List<IMRecord> imRecordList = new ArrayList<IMRecord>();
	private XListView listView;

	private DialogureViewAdapter adapter;
	private Button sendbtn;
	private Button sendVoiceText;
	private LinearLayout mBtnBack;
	private EditText messageet;
	private EditText messagewr;
	private DbHelper<IMRecord> db;
	private DbHelper<SubjectIndex> dbSubjectIndex = new DbHelper<SubjectIndex>();
	private LinearLayout mlbottom;
	private RelativeLayout mvoice;
	private ImageView chatting_mode_btn;
	private TextView title;
	/**
	 * True while the too-short hint shows, about 500 ms; it stops the delayed loading-to-recording
	 * hint swap from overriding that hint.
	 */
	private boolean isShosrt = false;
	/**
	 * True while the voice panel replaces the text bar; the toggles and panels use it to decide
	 * which bar to restore.
	 */
	private boolean btn_vocie = false;
	/**
	 * Chooses which field the InputDialog result is written back into: true for messageet, false
	 * for messagewr.
	 */
	private boolean isShowWrite = false;
	/**
	 * Recording state: 1 idle, 2 recording; ACTION_DOWN only starts when it is 1 and ACTION_UP
	 * only finishes when it is 2.
	 */
	private byte flag = 1;
	/**
	 * Screen width, the right bound of the slide-up cancel area.
	 */
	private int canleWidth = 0;
	/**
	 * Value shown during the last ten seconds; it is reset to 10 whenever a recording ends.
	 */
	private int countdown = 10;
	/**
	 * Whole seconds elapsed in the current recording, counted by timeStop.
	 */
	private int countDownTime = 0;
	/**
	 * Index of the row whose send result is awaited. Responses are matched by this index, not by
	 * id, so each response applies to the most recently appended row: with 5 rows, a new send
	 * appends a sixth and sets it to 5.
	 */
	public int currentMsgIndex = -1;
	/**
	 * Draft text kept between InputDialog openings; cleared once it is sent.
	 */
	private String inputStr;
	private InputDialog inputDialog;

	private ImageView writeOrVice;
	private ImageView addData_btn;
	private ImageView voiceAddata_btn;
	private LinearLayout wordExtraLayout;
	private LinearLayout voiceExtraLayout;
	private LinearLayout wordImgCase;
	private LinearLayout voiceImgCase;
	private ImageView voiceRcd;
	private ImageView volume;
	private View rcChat_popup;
	private TextView cancelTxt;
	private ImageView cancelImg;
	private TextView stopVoice;
	private LinearLayout recordLayout;
	private View wordLineView;
	private View voiceLineView;
	private LinearLayout voice_rcd_hint_loading;
	private LinearLayout voice_rcd_hint_rcding;
	private LinearLayout voice_rcd_hint_tooshort;
	/**
	 * Toggles the extras panel open or closed on each press of either plus button.
	 */
	private boolean isShowGridView;
	/**
	 * Time of the last finger release, for the 500 ms guard against immediate re-recording.
	 */
	private long lastTime;
	/**
	 * Length of the last recording in whole seconds, used as voiceLength, as the upload duration
	 * and as msgLen.
	 */
	private int time;
	private MP3Recorder recorder;
	/**
	 * "<start millis>.mp3", the name of the current recording under Constants.voicePath.
	 */
	private String voiceName;
	private long startVoiceT;
	private long endVoiceT;
	/**
	 * Sent as toUserId with every message and as doctorId to evaluation, and compared with each
	 * fetched message's sender to tell the two sides apart.
	 */
	private String oid = "";
	private String orderId = "";
	private String commentStatus = "";
	private Button gotoEvaluate;
	private RelativeLayout endLayout;

	/**
	 * Filled from the IMSTATUS response; "0" shows the evaluation bar.
	 */
	private String imStatus = "";
	/**
	 * 回复方的服务type
	 */
	private String serviceId = "";
	DbHelper<SubjectInquiry> dbSubjectInquiry = new DbHelper<SubjectInquiry>();
	DbHelper<SubjectRevisit> dbSubjectRevisit = new DbHelper<SubjectRevisit>();
	/**
	 * "2" uses the SubjectInquiry cache and "5" the SubjectRevisit cache; the value is also sent
	 * with each message.
	 */
	private String subjectType;
	/**
	 * Also the subjectId key for every database query and the threadId for paging.
	 */
	public String sessionId;// 会话ID

	private String titleStr;
	AlertDialog alertDialog;

	/**
	 * init() must run before initData(), which already changes endLayout, gotoEvaluate and
	 * wordExtraLayout. setData() comes after initData() so the title and message list are ready.
	 */
	@Override
	public void initView() {
		super.initView();
		// The keyboard starts hidden because typing goes through the InputDialog.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.view_dialogue);
		db = new DbHelper<IMRecord>();
		paramsLoad = new ParamsKeeperByLoad();
		imRecordList = new ArrayList<IMRecord>();
		recorder = new MP3Recorder();
		// The recorder writes into Constants.voicePath; start() sets the file name for each
		// recording.
		recorder.setFilePath(Constants.voicePath + "/");

		inputDialog = new InputDialog(this);
		inputDialog.setNativeTxtStr("发送");
		inputDialog.setShowTitle(false);
		inputDialog.setShowComplete(false);
		// The dialog takes a third of the screen height, e.g. 1920 px gives 640 px.
		inputDialog.setHeight(ScreenUtils.getScreenHeight() / 3);

		canleWidth = ScreenUtils.getScreenWidth();
		initHandler();
		initLoadProgressDialog();
		init();
		initData(); // 获取从前一个页面穿过来数据
		setData();
		setListener();
		registerReceiver();

	}

	/**
	 * Reads the session from the Intent, loads the doctor's info from the local cache or requests
	 * it, decides whether the session has ended, loads stored messages and, if there are none,
	 * creates the index row and requests the first page of message ids.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			sessionId = intent.getStringExtra("sessionId");
			subjectType = intent.getStringExtra("subjectType");
			// For "2", serviceId is "1" and the inquiry cache is used; for "5", serviceId is "2"
			// and the revisit cache is used. Any other value leaves serviceId empty and loads no
			// doctor info.
			if (subjectType.equals("2")) {
				serviceId = "1";
				List<SubjectInquiry> subjectInquiryList = new ArrayList<SubjectInquiry>();
				subjectInquiryList = dbSubjectInquiry.queryForEq(SubjectInquiry.class,
						"subjectId", sessionId);
				// A cached row supplies the doctor picture, oid, orderId and title right away;
				// otherwise the INQUIRY response fills them in later.
				if (subjectInquiryList.size() > 0) {
					FileStorage.getInstance().saveValue("doctorhead",
							subjectInquiryList.get(0).getDoctorHeadPic());
					oid = subjectInquiryList.get(0).getOid();
					orderId = subjectInquiryList.get(0).getOrderId();
					titleStr = subjectInquiryList.get(0).getName();
				} else {
					Map<String, String> inquriyMap = new HashMap<String, String>();
					inquriyMap.clear();
					inquriyMap.put("token",
							FileStorage.getInstance().getValue("token"));
					inquriyMap.put("subjectId", sessionId);
					requestNoProcessBar(Common.GETINQUIRYINFOLIST, PUtils
							.requestMapParam4Http(inquriyMap),
							IMDoctorInfoEntity.class, INQUIRY);
				}
			} else if (subjectType.equals("5")) {
				serviceId = "2";
				List<SubjectRevisit> subjectRevisitList = new ArrayList<SubjectRevisit>();
				subjectRevisitList = dbSubjectRevisit.queryForEq(
						SubjectRevisit.class, "subjectId", sessionId);
				if (subjectRevisitList.size() > 0) {
					FileStorage.getInstance().saveValue("doctorhead",
							subjectRevisitList.get(0).getDoctorHeadPic());
					oid = subjectRevisitList.get(0).getOid();
					orderId = subjectRevisitList.get(0).getOrderId();
					titleStr = subjectRevisitList.get(0).getName();
				} else {
					Map<String, String> subMap = new HashMap<String, String>();
					subMap.clear();
					subMap.put("token",
							FileStorage.getInstance().getValue("token"));
					subMap.put("subjectId", sessionId);
					requestNoProcessBar(Common.GETSUBINFOLIST, PUtils
							.requestMapParam4Http(subMap),
							IMDoctorInfoSubEntity.class,
							SUB);
				}
			}

			// "1" means already evaluated: the end bar shows with a disabled button. Any other
			// non-empty value asks IMSTATUS for the current state; null or empty skips the check.
			commentStatus = intent.getStringExtra("commentStatus");

			// 判断是否已评价
			if (commentStatus != null && !Utils.isEmpty(commentStatus)) {
				if (commentStatus.equals("1")) {
					endLayout.setVisibility(View.VISIBLE);
					gotoEvaluate.setText("已评价");
					gotoEvaluate.setEnabled(false);
					wordExtraLayout.setVisibility(View.GONE);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("subjectId", sessionId);
					map.put("subjectType", subjectType);
					request(Common.IMSTATUS, PUtils.requestMapParam4Http(map),
							IMStatusInfoEntity.class, URL_IMSTATUS);
				}
			}

		}

		// Stored messages for this session, sorted by time ascending.
		imRecordList = db.queryForAll(IMRecord.class, "time", true,
				"subjectId", sessionId);
		// The first open of a session with no messages creates its index row with one unread,
		// keyed on subjectId so an existing row is kept.
		if (imRecordList.size() <= 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("subjectId", sessionId);
			SubjectIndex subIndex = new SubjectIndex();
			subIndex.setId(Utils.getUUID());
			subIndex.setActivityText("");
			subIndex.setSubjectId(sessionId);
			subIndex.setNumCount(1);
			subIndex.setActivityTime(System.currentTimeMillis());
			subIndex.setServiceId(serviceId);
			subIndex.setCommentStatus("0");
			dbSubjectIndex.createIfNotExists(subIndex, map);
		}

		// With no local history, page 1 of message ids is fetched as LOADMSG, which, unlike a
		// refresh, has no indicator to stop.
		if (imRecordList.size() <= 0) {
			paramsLoad.realPage = 1;
			paramsLoad.token = FileStorage.getInstance().getValue("token");
			paramsLoad.threadId = sessionId;
			paramsLoad.currPage = paramsLoad.realPage;
			requestNoProcessBar(Common.CACHEMSGLISTURL, paramsLoad.TransToMap(),
					MessageIdCacheEntity.class, LOADMSG);
		}
	}

	private void init() {
		endLayout = (RelativeLayout) findViewById(R.id.dialogue_end_layout);
		gotoEvaluate = (Button) findViewById(R.id.dialogure_grade);
		mBtnBack = (LinearLayout) findViewById(R.id.view_dialogure_return);
		listView = (XListView) findViewById(R.id.dialogue_listview);
		title = (TextView) findViewById(R.id.view_dialogure_title);
		mlbottom = (LinearLayout) findViewById(R.id.rl_bottom);
		mvoice = (RelativeLayout) findViewById(R.id.dialogure_voice);
		sendbtn = (Button) findViewById(R.id.view_dialogure_btn_send);
		sendVoiceText = (Button) findViewById(R.id.dialogure_img_send_btn);
		wordExtraLayout = (LinearLayout) findViewById(R.id.dialogure_addtools_layout);
		voiceExtraLayout = (LinearLayout) findViewById(R.id.dialogure_addtools_voice_layout);
		wordLineView = (View) findViewById(R.id.view_dialogure_line);
		voiceLineView = (View) findViewById(R.id.view_dialogure_voice_line);
		writeOrVice = (ImageView) findViewById(R.id.dialogure_img_writewords);
		chatting_mode_btn = (ImageView) findViewById(R.id.imgSwitch);
		messageet = (EditText) findViewById(R.id.et_sendmessage);

		messagewr = (EditText) findViewById(R.id.dialogure_edit_message);

		addData_btn = (ImageView) findViewById(R.id.addData);
		voiceAddata_btn = (ImageView) findViewById(R.id.dialogure_img_extar);
		wordImgCase = (LinearLayout) findViewById(R.id.dialogure_send_img);
		voiceImgCase = (LinearLayout) findViewById(R.id.dialogure_voice_send_img);
		voiceRcd = (ImageView) findViewById(R.id.dialogure_img_voice_btn);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = (View) findViewById(R.id.rcChat_popup);
		cancelTxt = (TextView) findViewById(R.id.voice_cancel_txt);
		cancelImg = (ImageView) findViewById(R.id.voice_cancel_img);
		stopVoice = (TextView) findViewById(R.id.voice_time_stop);
		recordLayout = (LinearLayout) findViewById(R.id.voice_record_layout);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
	}

	/**
	 * Creates the adapter on the first call and only notifies it on later calls. It then scrolls
	 * to the last row and sets ALWAYS_SCROLL so new rows stay in view.
	 */
	public void setData() {
		listView.setPullRefreshEnable(true);
		// Only pull-to-refresh is used; onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		title.setText(titleStr == null ? "" : titleStr);
		if (adapter == null) {
			adapter = new DialogureViewAdapter(InquiryActivity.this,
					imRecordList, this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		listView.setSelection(listView.getCount() - 1);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

	}

	private void setListener() {
		// 下拉刷新时重新获取消息id列表
		listView.setXListViewListener(new XListView.IXListViewListener() {

			// Restarts from page 1 and reloads the id list; the REFRESHMSG response stops the
			// refresh indicator, then follows the LOADMSG path.
			@Override
			public void onRefresh() {
				paramsLoad.realPage = 1;
				paramsLoad.token = FileStorage.getInstance().getValue("token");
				paramsLoad.threadId = sessionId;
				paramsLoad.currPage = paramsLoad.realPage;
				requestNoProcessBar(Common.CACHEMSGLISTURL,
						paramsLoad.TransToMap(), MessageIdCacheEntity.class,
						REFRESHMSG);
			}

			@Override
			public void onLoadMore() {
			}
		});
		// 点击列表时收起键盘和其他功能面板
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press on the list leaves voice mode for the text bar and closes both extras
				// panels. Returning false lets the list still scroll and refresh.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Utils.hideSoftKeyBoard(InquiryActivity.this);
					if (mvoice.getVisibility() == View.VISIBLE) {
						mvoice.setVisibility(View.GONE);
						mlbottom.setVisibility(View.VISIBLE);
						chatting_mode_btn
								.setImageResource(R.drawable.chatting_setmode_voice_btn);
						btn_vocie = false;
					}
					if (wordExtraLayout.getVisibility() == View.VISIBLE) {
						wordExtraLayout.setVisibility(View.GONE);
					}
					if (voiceExtraLayout.getVisibility() == View.VISIBLE) {
						voiceExtraLayout.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		voiceRcd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Never consumes the touch.
				return false;
			}
		});

		// 切换到输入框输入文字
		messageet.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field opens the InputDialog prefilled with the draft instead of
				// typing in place. isShowWrite = true sends the result back into messageet.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isShowWrite = true;
					btn_vocie = false;
					// 弹出键盘
					inputDialog.creat();
					inputDialog.show();
					inputDialog.setInputReStr(inputStr);
					mvoice.setVisibility(View.GONE);
					mlbottom.setVisibility(View.VISIBLE);
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_voice_btn);
					voiceExtraLayout.setVisibility(View.GONE);
					wordExtraLayout.setVisibility(View.GONE);
					Utils.showSoftkeyboard(mlbottom);
				}
				return false;
			}
		});
		messagewr.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same as for messageet, but isShowWrite = false routes the result into messagewr.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isShowWrite = false;
					btn_vocie = false;
					// 弹出键盘
					inputDialog.creat();
					inputDialog.show();
					inputDialog.setInputReStr(inputStr);
					mvoice.setVisibility(View.GONE);
					mlbottom.setVisibility(View.VISIBLE);
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_voice_btn);
					voiceExtraLayout.setVisibility(View.GONE);
					wordExtraLayout.setVisibility(View.GONE);
					Utils.showSoftkeyboard(mlbottom);
				}
				return false;
			}
		});

		inputDialog.setListener(new InputDialog.OnInputDialogListener() {

			@Override
			public void onInputDialogListener(String inputStr) {
				InquiryActivity.this.inputStr = inputStr;
				if (!isShowWrite) {
					messagewr.setText(inputStr);
					messagewr.setSelection(messagewr.getText().length());
				} else {
					messageet.setText(inputStr);
					messageet.setSelection(messageet.getText().length());
				}
				if (!inputDialog.isCancel()) {
					if (!Utils.isEmpty((isShowWrite ? messageet : messagewr).getText().toString().trim())) {
						params.msg = (isShowWrite ? messageet : messagewr).getText().toString().trim();
						params.subjectType = subjectType;
						params.sessionId = sessionId;
						params.msgType = 1;
						// The draft is cleared so the next dialog opens empty.
						InquiryActivity.this.inputStr = "";
						requestNoProcessBar(Common.SEND, params.TransToMap(),
								IM);
						// Reads the field just filled, appends the local row and points
						// currentMsgIndex at it for the IM response.
						send();
					}
					inputDialog.dismiss();
				}
			}
		});

		// 其他功能
		gotoEvaluate.setOnClickListener(this);
		chatting_mode_btn.setOnClickListener(this);
		writeOrVice.setOnClickListener(this);
		addData_btn.setOnClickListener(this);
		voiceAddata_btn.setOnClickListener(this);
		sendVoiceText.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		wordImgCase.setOnClickListener(this);
		voiceImgCase.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {

		// 返回按钮
		case R.id.view_dialogure_return:
			back();
			finish();
			break;

		// 文字语音切换
		case R.id.imgSwitch:
		case R.id.dialogure_img_writewords:
			// When in voice mode, returns to the text bar.
			if (btn_vocie) {
				mvoice.setVisibility(View.GONE);
				mlbottom.setVisibility(View.VISIBLE);
				btn_vocie = false;
				chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_voice_btn);
				break;
			}
			// When in text mode, hides the keyboard and shows the voice panel.
			Utils.hideSoftKeyBoard(this);
			mvoice.setVisibility(View.VISIBLE);
			mlbottom.setVisibility(View.GONE);
			chatting_mode_btn
					.setImageResource(R.drawable.chatting_setmode_msg_btn_normal);
			btn_vocie = true;
			break;

		// 发送文字
		case R.id.view_dialogure_btn_send:
			// Blank input is ignored.
			if (!Utils.isEmpty(messageet.getText().toString().trim())) {
				params.msg = messageet.getText().toString().trim();
				params.subjectType = subjectType;
				params.sessionId = sessionId;
				params.msgType = 1;
				requestNoProcessBar(Common.SEND, params.TransToMap(), IM);
				send();
			}
			break;

		// 其他内容
		case R.id.addData:// bottom的加号
		case R.id.dialogure_img_extar:// 录音的加号
			// The first press opens the extras panel of the current mode, text or voice; the next
			// press collapses it through hideView.
			if (!isShowGridView) {
				isShowGridView = true;

				Utils.hideSoftKeyBoard(InquiryActivity.this);
				if (!btn_vocie) {
					mvoice.setVisibility(View.GONE);
					voiceLineView.setVisibility(View.GONE);
					mlbottom.setVisibility(View.VISIBLE);
					wordExtraLayout.setVisibility(View.VISIBLE);
					wordLineView.setVisibility(View.VISIBLE);
				} else {
					mvoice.setVisibility(View.VISIBLE);
					voiceExtraLayout.setVisibility(View.VISIBLE);
					mlbottom.setVisibility(View.GONE);
					voiceLineView.setVisibility(View.VISIBLE);
					wordLineView.setVisibility(View.GONE);
				}
			} else {// 收缩其他功能的gridview和图片
				isShowGridView = false;
				hideView();
			}
			break;

		// 发送图片
		case R.id.dialogure_send_img:
		case R.id.dialogure_voice_send_img:
			 // The picker allows one image; the result returns to onActivityResult with request
			 // code 1.
			 Intent i = new Intent(this, SelectPictureActivity.class);
			 i.putExtra("intent_max_num", 1);
			 startActivityForResult(i, 1);
			break;
		case R.id.dialogure_grade:
			// oid and orderId stay empty until doctor info has loaded from cache or server.
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("doctorId", oid);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回事件
	 * 
	 */
	private void back() {
		// 返回
		ContentValues values = new ContentValues();
		// Leaving the chat zeroes the session's unread count and hides its dot.
		values.put("numCount", 0);
		values.put("isShowPoint", false);
		dbSubjectIndex.update(SubjectIndex.class, values, "subjectId", sessionId);
		if (adapter != null) {
			adapter.stop();// 停止播放声音
		}
		sendIMmsgshowBroadcast();
	}

	/**
	 * Tells other screens the session's unread state changed; the extra identifies the session.
	 */
	private void sendIMmsgshowBroadcast() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.ralroren.im.num.show");
		broadcastIntent.putExtra("subjectId", sessionId);
		lbm.sendBroadcast(broadcastIntent);
	}

	/**
	 * Handles touches not consumed by child views, and only in voice mode. A press below and right
	 * of the record button's top-left corner with flag 1 starts recording. A release with flag 2
	 * cancels if the finger is above the button, discards recordings under one second and sends
	 * the rest. ACTION_CANCEL discards. After every event the cancel hint is updated. Always
	 * returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Without external storage only a toast is shown.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
		} else {
			// 语音录制
			Utils.hideSoftKeyBoard(this);
			if (btn_vocie) {
				System.out.println("1");
				int[] location = new int[2];
				// location receives [x, y] of the button's top-left corner.
				voiceRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& flag == 1) {

					// 限制500ms内不能重复录音
					if (System.currentTimeMillis() - lastTime < 500) {
						return false;
					}
					// SdCard检测
					if (!Environment.getExternalStorageDirectory().exists()) {
						Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG)
								.show();
						return false;
					}
					System.out.println("2");
					// E.g. with the button top at y = 1700, a press at y = 1650 starts nothing.
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
						System.out.println("3");
						// 初始界面
						voiceRcd.setImageResource(R.drawable.voice_rcd_btn_pressed);
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_loading.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.GONE);
						// After 300 ms the loading hint gives way to the recording hint, unless
						// the too-short hint took over.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								if (!isShosrt) {
									voice_rcd_hint_loading.setVisibility(View.GONE);
									voice_rcd_hint_rcding
											.setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						recordLayout.setVisibility(View.VISIBLE);
						cancelImg.setVisibility(View.GONE);
						cancelTxt.setText("手指上滑，取消发送");
						cancelTxt.setBackgroundColor(getResources().getColor(
								R.color.transparent));
						// timeStop's first tick comes one second after the start.
						mHandler.postDelayed(timeStop, 1000);
						startVoiceT = System.currentTimeMillis();
						voiceName = startVoiceT + ".mp3";
						start(voiceName);
						// flag 2 lets the later ACTION_UP finish the recording and blocks another
						// ACTION_DOWN from starting a second one.
						flag = 2;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& flag == 2) {// 松开手势时执行录制完成
					lastTime = System.currentTimeMillis();
					System.out.println("4");
					voiceRcd.setImageResource(R.drawable.voice_rcd_btn_nor);
					// A release above the button top and within the screen width cancels:
					// recording stops, counters reset and nothing is sent.
					if (event.getY() <= btn_rc_Y && event.getY() >= 0
							&& event.getX() >= 0 && event.getX() <= canleWidth) {
						// 手指上滑，取消发送
						rcChat_popup.setVisibility(View.GONE);
						stop();
						flag = 1;
						countDownTime = 0;
						countdown = 10;
					} else {
						rcChat_popup.setVisibility(View.VISIBLE);
						recordLayout.setVisibility(View.VISIBLE);
						cancelImg.setVisibility(View.GONE);
						cancelTxt.setText("手指上滑，取消发送");
						cancelTxt.setBackgroundColor(getResources().getColor(
								R.color.transparent));
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						stop();
						endVoiceT = System.currentTimeMillis();
						flag = 1;
						// 判断录制时间小于1s则取消发送
						time = (int) ((endVoiceT - startVoiceT) / 1000);
						if (time < 1) {
							// Shows the too-short hint for 500 ms; the recorded file is not sent.
							isShosrt = true;
							voice_rcd_hint_loading.setVisibility(View.GONE);
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									voice_rcd_hint_tooshort
											.setVisibility(View.GONE);
									rcChat_popup.setVisibility(View.GONE);
									isShosrt = false;
								}
							}, 500);
							return false;
						}
						// 录制完成，进行发送
						sendVoice();
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A canceled gesture discards the recording the same way as sliding up.
					stop();
					flag = 1;
					countDownTime = 0;
					countdown = 10;
					rcChat_popup.setVisibility(View.GONE);
				}
				// Runs for every event in voice mode, moves included. Above the button top the red
				// "release to cancel" hint shows, and cancelImg takes recordLayout's last measured
				// size so it fills the same place.
				if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
					System.out.println("5");
					cancelTxt.setText("松开手指，取消发送");
					cancelTxt
							.setBackgroundColor(getResources().getColor(R.color.red1));
					recordLayout.setVisibility(View.GONE);
					cancelImg.setLayoutParams(new LinearLayout.LayoutParams(recordLayout.getWidth(),recordLayout.getHeight()));
					cancelImg.setVisibility(View.VISIBLE);
				} else {
					recordLayout.setVisibility(View.VISIBLE);
					cancelImg.setVisibility(View.GONE);
					cancelTxt.setText("手指上滑，取消发送");
					cancelTxt.setBackgroundColor(getResources().getColor(
							R.color.transparent));
				}
			}
		}

		return false;
	}

	/**
	 * 录音计时，50秒后开始倒计时，60秒后自动停止并发送
	 */
	public Runnable timeStop = new Runnable() {
		public void run() {
			countDownTime++;
			if (countDownTime >= 50) {
				mHandler.sendEmptyMessage(HANDLER_400);
			}
			if (countDownTime >= 60) {
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				stop();
				flag = 1;
				endVoiceT = System.currentTimeMillis();
				time = (int) ((endVoiceT - startVoiceT) / 1000);
				mHandler.sendEmptyMessage(HANDLER_500);
				// 录制完成，进行发送
				sendVoice();
			} else {
				mHandler.postDelayed(timeStop, 1000);
			}
		}
	};
	/**
	 * 停止录音
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	/**
	 * 轮询录音大小区间
	 */
	private Runnable mPollTask = new Runnable() {
		// Reads the recorder amplitude, updates the volume icon and reposts itself every 300 ms
		// until stop() removes it.
		public void run() {
			double amp = recorder.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * The file name must be set before start(); on IOException the amplitude poll is not
	 * scheduled.
	 */
	private void start(String name) {
		try {
			recorder.setFileName(name);
			recorder.start();

			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all three runnables first so no tick or poll runs after stopping. Exceptions from
	 * recorder.stop() are printed, and the volume icon reset is then skipped.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(timeStop);
		try {
			recorder.stop();
			volume.setImageResource(R.drawable.amp1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏语音或键盘发送状态或出现其他功能gridview
	 * 
	 */
	private void hideView() {
		if (!btn_vocie) {
			mvoice.setVisibility(View.GONE);
			voiceLineView.setVisibility(View.GONE);
			mlbottom.setVisibility(View.VISIBLE);
			wordExtraLayout.setVisibility(View.GONE);
			wordLineView.setVisibility(View.GONE);
		} else {
			mvoice.setVisibility(View.VISIBLE);
			voiceExtraLayout.setVisibility(View.GONE);
			mlbottom.setVisibility(View.GONE);
			voiceLineView.setVisibility(View.VISIBLE);
			wordLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Appends the text of whichever field is non-empty, messageet first, clears that field and
	 * scrolls to the new row.
	 */
	private void send() {
		// 输入框为空时
		String contString = messageet.getText().toString();
		String messgeStr = messagewr.getText().toString();
		if (contString.length() > 0) {
			setData(contString, true);
			messageet.setText("");
			listView.setSelection(listView.getCount() - 1);
		} else if (messgeStr.length() > 0) {
			setData(messgeStr, true);
			messagewr.setText("");
			listView.setSelection(listView.getCount() - 1);
		}
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	/**
	 * Builds a local text row (msgType 1) marked pending with sendJust. Its recordId is temporary
	 * until the IM response replaces it with the server msgId. currentMsgIndex is moved to this
	 * row.
	 */
	private void setData(String contString, boolean isSendByMe) {
		IMRecord entity = new IMRecord();
		entity.setId(Utils.getUUID());
		entity.setTime(System.currentTimeMillis());
		entity.setMsg(contString);
		entity.setSendByMe(isSendByMe);
		entity.setMsgType((byte) 1);
		entity.setSubjectId(sessionId);
		entity.setRecordId(Utils.getUUID());
		entity.setSendJust(true);
		imRecordList.add(entity);
		currentMsgIndex = imRecordList.size() - 1;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets the countdown state, appends a voice row (msgType 3) marked pending, registers the
	 * file path in voiceMap and starts the upload; the SEND request follows only after the upload
	 * succeeds.
	 */
	private void sendVoice() {
		// 当前界面显示
		countDownTime = 0;
		countdown = 10;
		IMRecord entity = new IMRecord();
		entity.setTime(System.currentTimeMillis());
		entity.setId(Utils.getUUID());
		entity.setVoiceLength(time);
		// The text before the first dot, e.g. "1234567.mp3" gives "1234567".
		entity.setMsg(voiceName.substring(0, voiceName.indexOf(".")));
		entity.setMsgType((byte) 3);
		entity.setSendByMe(true);
		entity.setSubjectId(sessionId);
		entity.setSendJust(true);
		imRecordList.add(entity);
		currentMsgIndex = imRecordList.size() - 1;
		adapter.notifyDataSetChanged();
		rcChat_popup.setVisibility(View.GONE);
		voiceMap.put(Constants.voicePath + "/" + voiceName, Constants.voicePath
				+ "/" + voiceName);
		// 音频上传
		new UpLoadVoice().execute(Constants.voicePath + "/" + voiceName);
	}

	/**
	 * The amplitude is truncated to int and mapped in pairs: 0–1 amp1, 2–3 amp2 and so on up to
	 * 12–14 amp7. E.g. 5.8 becomes 5 and shows amp3; values above 14 or below 0 leave the icon
	 * unchanged.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		case 12:
		case 13:
		case 14:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			List<String> selectPic = new ArrayList<String>();
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			selectPic.addAll(selectedPictureTemp);

			IMRecord entity = new IMRecord();
			entity.setMsg(selectPic.get(0));
			entity.setBitmap(BitmapUtils.getBitmap(selectPic.get(0), 300.0F));
			entity.setRecordId(Utils.getUUID());
			entity.setSendJust(true);
			entity.setMsgType((byte) 2);
			entity.setSendByMe(true);
			entity.setTime(System.currentTimeMillis());
			entity.setVoiceLength(0L);
			imRecordList.add(entity);
			currentMsgIndex = imRecordList.size() - 1;
			adapter.notifyDataSetChanged();
			sendDataImage(selectPic.get(0));
			System.gc();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case IM:
			try {
				JSONObject obj = new JSONObject(jsonString).getJSONObject("obj");
				int number = obj.getInt("number");
				IMRecord entity = imRecordList.get(currentMsgIndex);
				entity.setRecordId(obj.getString("msgId"));
				ContentValues values = new ContentValues();
				// The chat list preview text is "[图片]", "[语音]" or the text itself. It is set only
				// when a DoctorIMActivity instance exists; otherwise only activityTime is updated.
				if (entity.getMsgType() == 2
						&& DoctorIMActivity.getInstance() != null) {
					DoctorIMActivity.getInstance().addMsg(sessionId, "[图片]");
					values.put("activityText", "[图片]");
				} else if (entity.getMsgType() == 3
						&& DoctorIMActivity.getInstance() != null) {
					DoctorIMActivity.getInstance().addMsg(sessionId, "[语音]");
					values.put("activityText", "[语音]");
				} else if (entity.getMsgType() == 1
						&& DoctorIMActivity.getInstance() != null) {
					DoctorIMActivity.getInstance().addMsg(sessionId, entity.getMsg());
					values.put("activityText", entity.getMsg());
				}
				entity.setSendSuccess(true);
				entity.setSendJust(false);
				// A message is stored in the database only after the server confirms it.
				db.create(entity);

				values.put("activityTime", System.currentTimeMillis());
				dbSubjectIndex.update(SubjectIndex.class, values, "subjectId",
						sessionId);
				listView.setSelection(listView.getCount() - 1);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

				adapter.notifyDataSetChanged();

				// 询后数量提醒
				if (number == 4) {
					String alert = obj.getString("alert");
					alertDialog = new AlertDialog.Builder(this).create();
					View v = View.inflate(this, R.layout.view_prompt_dialog, null);
					TextView msg = (TextView) v
							.findViewById(R.id.dialog_prompt_message);
					msg.setText(alert);
					Button sure = (Button) v.findViewById(R.id.dialog_prompt_btn);
					sure.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					alertDialog.setView(v);
					alertDialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccessResponse(JSONBaseEntity t, final int type) {
		super.onSuccessResponse(t, type);
		switch (type) {
		case URL_IMSTATUS:
			IMStatusInfo statusInfo = ((IMStatusInfoEntity) t).getObj();
			ContentValues values = new ContentValues();
			values.put("commentStatus", statusInfo.getCommentStatus());
			values.put("imStatus", statusInfo.getImStatus());
			commentStatus = statusInfo.getCommentStatus();
			imStatus = statusInfo.getImStatus();
			dbSubjectIndex
					.update(SubjectIndex.class, values, "subjectId", sessionId);
			FileStorage.getInstance().saveValue("commentStatus",
					statusInfo.getCommentStatus());
			// "1" shows the disabled "已评价" button. "0", or imStatus "0", shows an enabled
			// evaluation button. Any other combination leaves the bar unchanged.
			if (!Utils.isEmpty(commentStatus)) {
				if (commentStatus.equals("1")) {
					endLayout.setVisibility(View.VISIBLE);
					gotoEvaluate.setText("已评价");
					gotoEvaluate.setEnabled(false);
					wordExtraLayout.setVisibility(View.GONE);
				} else if (commentStatus.equals("0") || imStatus.equals("0")) {
					endLayout.setVisibility(View.VISIBLE);
					gotoEvaluate.setText("给医生评价");
					gotoEvaluate.setEnabled(true);
					wordExtraLayout.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, final int type) {
		super.onSuccessResponseNoProcessBar(t, type);

		switch (type) {
		// No break here: a refresh stops its indicator, then takes the LOADMSG path.
		case REFRESHMSG:
			listView.stopRefresh();
		case LOADMSG:
			List<String> list = ((MessageIdCacheEntity) t).getList();
			// The check for missing ids runs in the background; see GetIMMsgID.
			new GetIMMsgID().execute(list);
			break;
		case MSGINFO:
			List<CacheMsgInfo> mList = ((CacheMsgInfoEntity) t).getList();
			new GetIMmsg().execute(mList);
			break;
		// For INQUIRY, the doctor info is cached under the server's subject id, unless a row with
		// it exists, and oid, orderId and title are filled; SUB does the same for a revisit.
		case INQUIRY:
			IMDoctorInfo obj = ((IMDoctorInfoEntity) t).getObj();
			SubjectInquiry inquiry = new SubjectInquiry();
			inquiry.setDid(obj.getDid());
			inquiry.setServiceId("1");
			inquiry.setOid(obj.getOid());
			inquiry.setDoctorHeadPic(obj.getDoctorHeadPic());
			inquiry.setMedicalId(obj.getMedicalId());
			inquiry.setName(obj.getDoctorName());
			inquiry.setOrderCreateTime(obj.getOrderCreateTime());
			inquiry.setOrderId(obj.getOrderId());
			inquiry.setSubjectId(obj.getWenzhenId());
			inquiry.setSeckillTime(System.currentTimeMillis());
			Map<String, Object> where = new HashMap<String, Object>();
			where.put("subjectId", obj.getWenzhenId());
			dbSubjectInquiry.createIfNotExists(inquiry, where);
			oid = obj.getOid();
			orderId = obj.getOrderId();
			titleStr = obj.getDoctorName();
			title.setText(titleStr == null ? "" : titleStr);
			break;
		case SUB:
			IMDoctorSubInfo objSub = ((IMDoctorInfoSubEntity) t).getObj();
			SubjectRevisit revisit = new SubjectRevisit();
			revisit.setDid(objSub.getDid());
			revisit.setServiceId("2");
			revisit.setOid(objSub.getOid());
			revisit.setDoctorHeadPic(objSub.getDoctorHeadPic());
			revisit.setMedicalId(objSub.getMedicalId());
			revisit.setName(objSub.getDoctorName());
			revisit.setOrderCreateTime(objSub.getOrderCreateTime());
			revisit.setOrderId(objSub.getOrderId());
			revisit.setSubjectId(objSub.getFuzhenId());
			revisit.setSeckillTime(System.currentTimeMillis());
			Map<String, Object> w = new HashMap<String, Object>();
			w.put("subjectId", objSub.getFuzhenId());
			dbSubjectRevisit.createIfNotExists(revisit, w);
			oid = objSub.getOid();
			orderId = objSub.getOrderId();
			titleStr = objSub.getDoctorName();
			title.setText(titleStr == null ? "" : titleStr);
			break;
		default:
			break;
		}

	}

	@Override
	public void onMInvalidate(int m, int type) {
		switch (type) {
		case IM:
			if (m == -18) {// 问答次数达到上限了，不能继续回复了。。。
				imRecordList.remove(imRecordList.size() - 1);
				adapter.notifyDataSetChanged();
				alertDialog = new AlertDialog.Builder(this).create();
				View v = View.inflate(this, R.layout.view_prompt_dialog, null);
				((TextView) v.findViewById(R.id.dialog_prompt_title)).setText("提示");
				((TextView) v.findViewById(R.id.dialog_prompt_message)).setText("已达到问答次数上限，不能继续回复了");
				Button sure = (Button) v.findViewById(R.id.dialog_prompt_btn);
				sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						endLayout.setVisibility(View.VISIBLE);
						wordExtraLayout.setVisibility(View.GONE);
					}
				});
				alertDialog.setView(v);
				alertDialog.show();

			} else {
				Toast.makeText(this, "发送失败，请重新发送", Toast.LENGTH_SHORT).show();
				IMRecord entity = imRecordList.get(currentMsgIndex);
				entity.setSendSuccess(false);
				entity.setSendJust(false);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Listens for new messages; onDestroy removes the receiver.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralroren.im.sec");
		lbm.registerReceiver(imReceiver, intentFilter);
	}

	/**
	 * Adds a received record only when it belongs to the open session; other sessions' records are
	 * ignored here.
	 */
	private BroadcastReceiver imReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			imRecord = (IMRecord) intent.getSerializableExtra("imRecord");
			if (imRecord.getSubjectId().equals(sessionId)) {
				imRecordList.add(imRecord);
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		ULog.d(TAG, "onResume :");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ULog.e(TAG, "onNewIntent()  ......");
		setIntent(intent);
		String subjectId = intent.getStringExtra("sessionId");
		back();
		if (!subjectId.equals(sessionId)) {
			if (adapter != null) {
				adapter = null;
			}
			initData();
			setData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lbm.unregisterReceiver(imReceiver);
	}

	/**
	 * In the background, stores each fetched message unless its recordId is already stored,
	 * marking it from the other side when its sender is not oid, then re-reads the session sorted
	 * by time. onPostExecute swaps the contents into the same list object the adapter holds, and
	 * NORMAL transcript mode avoids forcing a scroll to the bottom.
	 */
	class GetIMmsg extends
			AsyncTask<List<CacheMsgInfo>, String, List<IMRecord>> {

		@Override
		protected List<IMRecord> doInBackground(List<CacheMsgInfo>... params) {
			Map<String, Object> where = new HashMap<String, Object>();
			for (CacheMsgInfo info : params[0]) {
				where.put("recordId", info.getMsgId());
				boolean isOtherSide = info.getFromUserId().equals(oid) ? false
						: true;
				IMRecord record = new IMRecord(info, sessionId, isOtherSide);
				db.createIfNotExists(record, where);
			}
			return db.queryForAll(IMRecord.class, "time", true, "subjectId",
					sessionId);
		}

		@Override
		protected void onPostExecute(List<IMRecord> result) {
			super.onPostExecute(result);
			imRecordList.clear();
			imRecordList.addAll(result);
			currentMsgIndex = imRecordList.size() - 1;
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Comma-separated ids still to fetch, e.g. "a1,b2,".
	 */
	String cacheMsgId = "";

	/**
	 * In the background, appends every id with no stored record to cacheMsgId; onPostExecute
	 * requests those messages as MSGINFO, or only refreshes the list when none are missing.
	 */
	class GetIMMsgID extends AsyncTask<List<String>, String, String> {
		@Override
		protected String doInBackground(List<String>... params) {
			List<IMRecord> records = new ArrayList<IMRecord>();
			for (String msgId : params[0]) {
				ULog.d(TAG, "cache msgId:" + msgId);
				records = db.queryForEq(IMRecord.class, "recordId", msgId);
				if (records.size() <= 0) {
					cacheMsgId += msgId + ",";
				}
			}
			return cacheMsgId;
		}

		@Override
		protected void onPostExecute(String reString) {
			super.onPostExecute(reString);
			if (!cacheMsgId.equals("")) {
				Map<String, String> imMap = new HashMap<String, String>();
				imMap.clear();
				imMap.put("token", FileStorage.getInstance().getValue("token"));
				imMap.put("postIds", cacheMsgId);
				requestNoProcessBar(Common.CACHEMSGINFOTURL,
						PUtils.requestMapParam4Http(imMap),
						CacheMsgInfoEntity.class, MSGINFO);
			} else {
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case HANDLER_400:
			stopVoice.setText(countdown-- + "");
			break;
		case HANDLER_500:
			voiceRcd.setImageResource(R.drawable.voice_rcd_btn_nor);

			stopVoice.setText("");
			break;
		default:
			break;
		}
	}

	// 发送文字
	public void sendDataText(String txt) {
		params.msg = txt;
		params.subjectType = subjectType;
		params.sessionId = sessionId;
		params.msgType = 1;
		requestNoProcessBar(Common.SEND, params.TransToMap(), IM);
	}

	// 发送图片
	public void sendDataImage(String path) {
		List<String> list = new ArrayList<String>();
		list.add(path);
		Utils.uploadImage(path, new Utils.ImageUploadCallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				if(!Utils.isEmpty(result)){
					upLoadImageParams(result);
				}else{
					Toast.makeText(InquiryActivity.this,"好像断网了",
							Toast.LENGTH_SHORT).show();
					IMRecord entity = imRecordList.get(currentMsgIndex);
					entity.setSendSuccess(false);
					entity.setSendJust(false);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void sendDataVoice(String path) {
		// The upload only sends the message when this path is already a voiceMap key, as sendVoice
		// adds; otherwise onPostExecute finds no match.
		new UpLoadVoice().execute(Constants.voicePath + "/" + path);
	}

	/**
	 * The pending row takes the remote path, a new id and the session id before the SEND request
	 * with msgType 2.
	 */
	private void upLoadImageParams(String path) {
		params.msg = path;
		params.subjectType = subjectType;
		params.sessionId = sessionId;
		params.msgType = 2;
		imRecordList.get(currentMsgIndex).setMsg(path);
		imRecordList.get(currentMsgIndex).setId(Utils.getUUID());
		imRecordList.get(currentMsgIndex).setSubjectId(sessionId);
		requestNoProcessBar(Common.SEND, params.TransToMap(), IM);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same as for pictures, with msgType 3 and msgLen set to the recording length in seconds.
	 */
	private void upLoadVoiceParams(String path) {
		params.msg = path;
		params.subjectType = subjectType;
		params.sessionId = sessionId;
		params.msgType = 3;
		params.msgLen = String.valueOf(time);
		requestNoProcessBar(Common.SEND, params.TransToMap(), IM);
	}

	// 语音请求类
	class UpLoadVoice extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				voiceList.add(params[0]);
				result = Utils.uploadVoiceFile(
						"http://voice.upload.example/voice/upload", params[0],
						String.valueOf(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (!Utils.isEmpty(result)) {
					String path = new JSONObject(result).getString("d");
					// The first voiceList entry that is also a voiceMap key triggers the copy and
					// send; the method then returns.
					for (String voicePath : voiceList) {
						if (voiceMap.containsKey(voicePath)) {
							File from = new File(Constants.voicePath + "/"
									+ voiceName);
							File to = new File(Constants.voicePath + "/"
									+ Utils.MD5(path) + ".mp3");
							FileOutputStream os = new FileOutputStream(to);
							FileInputStream is = new FileInputStream(from);
							byte[] buffer = new byte[1024];
							int temp;
							while ((temp = is.read(buffer)) != -1) {
								os.write(buffer, 0, temp);
							}
							os.flush();
							os.close();
							is.close();
							imRecordList.get(currentMsgIndex).setMsg(
									Utils.MD5(path));
							Utils.delete(voicePath);
							upLoadVoiceParams(path);
							return;
						}
					}
				}else{
					Toast.makeText(InquiryActivity.this,"好像断网了",
							Toast.LENGTH_SHORT).show();
					IMRecord en = imRecordList.get(currentMsgIndex);
					en.setSendSuccess(false);
					en.setSendJust(false);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 获取更新的分页参数
	 */
	class ParamsKeeperByLoad {
		private int currPage;
		private String token;
		private int realPage;
		private String threadId;
		private int pageSize;

		public ParamsKeeperByLoad() {
			currPage = 1;
			realPage = 1;
			pageSize = 1;
		}

		public Map<String, String> TransToMap() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("currPage", currPage + "");
			map.put("token", token);
			map.put("threadId", threadId);
			return PUtils.requestMapParam4Http(map);
		}
	}

	/**
	 * 请求的参数
	 */
	class ParamsKeeper {
		public String token;
		private String msg;
		public String formUserType;
		private String funId;
		public String toUserId;
		private String subjectType;
		public int msgType;
		public String msgLen;
		public String sessionId;

		public ParamsKeeper() {
			token = FileStorage.getInstance().getValue("token");
			formUserType = "2";
			funId = "6";
			subjectType = "2";
			msgType = 1;
		}

		public Map<String, String> TransToMap() {
			// 构造发送信息
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("funId", funId);
			map.put("subjectType", subjectType);
			map.put("msg", msg);
			map.put("msgType", msgType + "");
			map.put("toUserId", oid);
			map.put("msgLen", msgLen);
			map.put("sessionId", sessionId);
			return PUtils.requestMapParam4Http(map);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key leaves the chat as the back button does: clears the unread count and
		// broadcasts the session-show event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

}
