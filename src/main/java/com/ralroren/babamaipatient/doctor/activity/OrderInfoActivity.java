/*
 * Builds and submits a consultation or appointment request for one doctor, using intent extras to
 * decide the doctor shown, the screen title, the checks and the endpoint. On start it shows the
 * doctor and loads the user's family members. It auto-selects the first member and then loads that
 * member's past case records. Two reusable dialogs let the user pick another member or a previous
 * case, and up to three picked photos appear as thumbnails. Three local broadcast receivers keep
 * the member list and the thumbnails in step with other screens. On "next" the form is checked and
 * the photos are uploaded; only the upload callback posts the form, and a successful reply hands
 * every field to OrderCommitActivity.
 */
package com.ralroren.babamaipatient.doctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity4Local;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.adapter.MemberCaseListAdapter;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.customview.BlurDialog;
import com.ralroren.babamaipatient.entity.DoctorRankInfo;
import com.ralroren.babamaipatient.entity.MemberCaseInfo;
import com.ralroren.babamaipatient.entity.MemberCaseInfoEntity;
import com.ralroren.babamaipatient.entity.MemberEntity;
import com.ralroren.babamaipatient.entity.MemberInfo;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.me.activity.AddMemberActivity;
import com.ralroren.babamaipatient.me.activity.UpdateMemberActivity;
import com.ralroren.babamaipatient.utils.PUtils;
import com.ralroren.babamaipatient.utils.ScreenUtils;
import com.ralroren.babamaipatient.webview.WebViewActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "type" extra drives this screen: 9 is a follow-up visit, 3 a first visit, 2 a pre-visit
 * consult, and 5 is also accepted when submitting. Views given setOnClickListener(this) in
 * initView are handled by their id in pressEvent.
 */
public class OrderInfoActivity extends BaseActivity<JSONBaseEntity> {
	// 预约页面，对已就诊的用户
	private TextView title;// 是复诊预约还是初诊预约
	private TextView instructions;// 就医指南
	private TextView line;
	private RoundImageView doctor_info_head;
	private TextView doctor_info_name;
	private TextView doctor_info_desc;
	private TextView doctor_info_hospital;
	private TextView doctor_info_department;
	private ImageView disease_desc_img;
	private EditText tel_value, disease_desc_content_et;// 初复诊预约的输入框
	private TextView tips;// 就医提示
	private TextView patient_name_value, lastcase_value;// 就诊人名称，上次病历
	private RelativeLayout patient_name, lastcase;
	/**
	 * The case chosen in the case dialog. It is reset to null whenever a case list arrives, and it
	 * is sent as lastMedicalId only while it is set.
	 */
	private MemberCaseInfo currentMemberDiseaInfo;
	/**
	 * Each dialog is built on its first tap and reused after that; onDestroy recycles their
	 * bitmaps only if they were created.
	 */
	private BlurDialog familyDialog, caseDialog;
	private LinearLayout back;
	private TextView next;
	private LinearLayout container; // 放图片的

	/**
	 * Tags passed with each request and switched on in the response callbacks to tell the replies
	 * apart.
	 */
	private static final int GETDOCTORINFO = 1;
	private static final int GETMEDICALLIST = 2;
	private static final int COMPLETE = 3;
	private static final int GETUSERMEMBER = 4;
	/**
	 * Backing list of FamilyItemAdapter. Each member response replaces its contents, and the
	 * family broadcasts sync or append entries.
	 */
	private List<MemberInfo> familyList = new ArrayList<MemberInfo>();
	/**
	 * memberCaseListAdapter is built over this list, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	private List<MemberCaseInfo> memberCaseInfoList = new ArrayList<MemberCaseInfo>();
	private FamilyItemAdapter familyItemAdapter;
	private MemberCaseListAdapter memberCaseListAdapter;

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.activity_order_info);

		line = (TextView) findViewById(R.id.doctor_info_line);
		back = (LinearLayout) findViewById(R.id.back);
		next = (TextView) findViewById(R.id.next);

		doctor_info_head = (RoundImageView) findViewById(R.id.doctor_info_head);
		title = (TextView) findViewById(R.id.title);
		instructions = (TextView) findViewById(R.id.instructions);

		doctor_info_name = (TextView) findViewById(R.id.doctor_info_name);
		doctor_info_desc = (TextView) findViewById(R.id.doctor_info_desc);
		doctor_info_hospital = (TextView) findViewById(R.id.doctor_info_hospital);
		doctor_info_department = (TextView) findViewById(R.id.doctor_info_department);
		disease_desc_img = (ImageView) findViewById(R.id.disease_desc_img);

		tel_value = (EditText) findViewById(R.id.tel_value);
		disease_desc_content_et = (EditText) findViewById(R.id.disease_desc_content_et);// 初复诊预约的输入框
		tips = (TextView) findViewById(R.id.tips);
		patient_name_value = (TextView) findViewById(R.id.patient_name_value);
		lastcase_value = (TextView) findViewById(R.id.lastcase_value);

		patient_name = (RelativeLayout) findViewById(R.id.patient_name);
		lastcase = (RelativeLayout) findViewById(R.id.lastcase);
		container = (LinearLayout) findViewById(R.id.disease_desc_img_layout);

		// A DoctorRankInfo passed in is shown at once. Without one, the doctor is fetched by "did"
		// and filled in later by the GETDOCTORINFO response.
		String did = getIntent().getStringExtra("did");
		DoctorRankInfo dri = (DoctorRankInfo) getIntent().getSerializableExtra("doctor");
		if (dri != null) {
			fillDoctorInfo(dri);
		} else {
			getDoctorInfo(did);
		}

		instructions.setOnClickListener(this);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		lastcase.setOnClickListener(this);
		patient_name.setOnClickListener(this);
		disease_desc_img.setOnClickListener(this);

		// getFamiliesInfo creates both list adapters, which the dialogs in pressEvent depend on.
		// The receivers registered here are unregistered in onDestroy.
		handleDifference();
		getFamiliesInfo();
		fillExtraInfo();
		registerReceiver();
	}

	/**
	 * Only type 9 shows the previous-case row. Any type other than 9, 3 or 2, including 5, leaves
	 * the title and the row as the layout defines them.
	 */
	private void handleDifference() {
		String type = getIntent().getStringExtra("type");
		if ("9".equals(type)) {
			lastcase.setVisibility(View.VISIBLE);
			title.setText("复诊预约");
		} else if ("3".equals(type)) {
			lastcase.setVisibility(View.GONE);
			title.setText("首诊预约");
		} else if ("2".equals(type)) {
			lastcase.setVisibility(View.GONE);
			title.setText("诊前咨询");
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Intent intent = null;
		switch (id) {
		case R.id.next:
			// Validation must pass before the upload starts, and the form itself is posted only
			// from the upload's success callback.
			if (paramsValidate()) {
				commitImgs();
			}
			break;
		case R.id.instructions:
			intent = new Intent();
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", Common.INSTRUCTIONS);
			startActivity(intent);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.patient_name:
			if (familyDialog == null) {
				familyDialog = new BlurDialog(this);
				View view = getLayoutInflater().inflate(R.layout.select_family_dialog, null);
				ListView listview = (ListView) view.findViewById(R.id.listview);
				listview.setAdapter(familyItemAdapter);
				RelativeLayout add = (RelativeLayout) view.findViewById(R.id.add);
				RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.cancel);
				// listview
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Single selection: every flag is cleared, then the tapped member is
						// marked. getCaseInfo loads that patient's history, and its response also
						// drops any case chosen for the previous patient.
						for (MemberInfo info : familyList) {
							info.setCheck(false);
						}
						currentMemberInfo = familyList.get(position);
						currentMemberInfo.setCheck(true);
						fillPatientName(currentMemberInfo);
						familyItemAdapter.notifyDataSetChanged();
						getCaseInfo(currentMemberInfo.getPatientId());
						familyDialog.dismiss();
					}
				});
				// add
				add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(OrderInfoActivity.this, AddMemberActivity.class);
						startActivity(intent);
					}
				});
				// cancel
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						familyDialog.dismiss();
					}
				});
				familyDialog.setContentView(view);
			}
			familyDialog.show();
			break;
		case R.id.lastcase:
			if (caseDialog == null) {
				caseDialog = new BlurDialog(this);
				View view = getLayoutInflater().inflate(R.layout.select_case_dialog, null);
				ListView listview = (ListView) view.findViewById(R.id.listview);
				listview.setAdapter(memberCaseListAdapter);
				RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.cancel);
				// listview
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Same single-select pattern as the member list; the chosen case is then
						// shown in the last-case row.
						for (MemberCaseInfo info : memberCaseInfoList) {
							info.setCheck(false);
						}
						currentMemberDiseaInfo = memberCaseInfoList.get(position);
						currentMemberDiseaInfo.setCheck(true);
						fillLastCase(currentMemberDiseaInfo);
						memberCaseListAdapter.notifyDataSetChanged();
						caseDialog.dismiss();
					}
				});
				// cancel
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						caseDialog.dismiss();
					}
				});
				caseDialog.setContentView(view);
			}
			caseDialog.show();
			break;
		case R.id.disease_desc_img:
			// Request code 1; onActivityResult checks only RESULT_OK, not the request code.
			startActivityForResult(new Intent(this, SelectPictureActivity.class), 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows "name  (sex, age)", where sex "1" means male and any other value female, with the age
	 * worked out from the birthday. It then fills the phone field from the member, or else from
	 * the stored current user.
	 */
	private void fillPatientName(MemberInfo memberInfo) {
		patient_name_value.setText(memberInfo.getPatientName() + "  " + "（" + ("1".equals(memberInfo.getPatientSex()) ? "男" : "女") + "，"
				+ Utils.getAge(memberInfo.getPatientBirthday()) + "岁" + "）");
		// tel
		tel_value.setText("");
		if (!Utils.isEmpty(memberInfo.getPatientMobile())) {
			tel_value.setText(memberInfo.getPatientMobile());
			// Moves the cursor to the end of the filled number so the user can edit it straight
			// away.
			tel_value.setSelection(tel_value.getText().toString().length());
		} else {
			UserInfo userInfo = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
			if (!Utils.isEmpty(userInfo.getMobile())) {
				tel_value.setText(userInfo.getMobile());
				tel_value.setSelection(tel_value.getText().toString().length());
			}
		}
	}

	private void fillLastCase(MemberCaseInfo memberDiseaInfo) {
		// Joins the formatted creation date and the doctor name with no separator between them.
		lastcase_value.setText(Utils.getYTDTime(memberDiseaInfo.getCreateTime()) + memberDiseaInfo.getDoctorName());
	}

	private void fillExtraInfo() {
		String cycleDesc = getIntent().getStringExtra("cycleDesc");

		// The label "就医提示:" occupies indices 0 to 4 and is colored red by the span over 0 to 5.
		// The space at index 5 is skipped, and the description is colored gray starting at index
		// 6.
		if (!Utils.isEmpty(cycleDesc)) {
			cycleDesc = "就医提示: " + cycleDesc;
			SpannableStringBuilder style = new SpannableStringBuilder(cycleDesc);
			style.setSpan(new ForegroundColorSpan(Color.rgb(218, 45, 47)), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 6, cycleDesc.length() - 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tips.setText(style);
		}
	}

	private void fillDoctorInfo(DoctorRankInfo dri) {
		// Without a head-image URL the default drawable is set directly instead of going through
		// the loader.
		if (dri.getHeadPicUrl() != null) {
			ImageLoaderUtils.LoadImage(dri.getHeadPicUrl(), doctor_info_head, R.drawable.boy120, R.drawable.boy120);
		} else {
			doctor_info_head.setImageResource(R.drawable.boy120);
		}
		doctor_info_name.setText(dri.getName());
		// The "|" between title and department is shown only when both of them are non-empty.
		if (!Utils.isEmpty(dri.getDoctorTitleName()) && !Utils.isEmpty(dri.getDepartmentName())) {
			line.setText("|");
		} else {
			line.setText("");
		}
		doctor_info_desc.setText(dri.getDoctorTitleName());
		doctor_info_hospital.setText(dri.getHospitalName());
		doctor_info_department.setText(dri.getDepartmentName());
	}

	private void getDoctorInfo(String did) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("doctorId", did);
		requestNoProcessBar(Common.GETDOCTORINFOBYID, PUtils.requestMapParam4Http(map), GETDOCTORINFO);
	}

	private void getFamiliesInfo() {
		// Creates both adapters over the shared lists, then asks the server for the user's members
		// with the stored token.
		familyItemAdapter = new FamilyItemAdapter();
		memberCaseListAdapter = new MemberCaseListAdapter(this, memberCaseInfoList);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		requestNoProcessBar(Common.GETUSERMEMBER, PUtils.requestMapParam4Http(map), GETUSERMEMBER);
	}

	private void getCaseInfo(String patientId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		map.put("patientId", patientId);
		// The MemberCaseInfoEntity class is passed here because the GETMEDICALLIST branch of
		// onSuccessResponseNoProcessBar casts its entity to that type.
		requestNoProcessBar(Common.MEMBERDISEAHISTORYLIST, PUtils.requestMapParam4Http(map), MemberCaseInfoEntity.class,
				GETMEDICALLIST);
	}

	// 注册广播
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("loginagain");
		lbm.registerReceiver(loginAgainReceiver, intentFilter);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.ralroren.inquirydesc.itemdelete");
		lbm.registerReceiver(mOnitemDelete, intentFilter1);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("familyadd");
		intentFilter2.addAction("familyupdate");
		lbm.registerReceiver(newFamilyAddedReceiver, intentFilter2);
	}

	// 添加广播
	private BroadcastReceiver newFamilyAddedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches on patientId. A known member is synced in place, and its name line is
			// refreshed if it is the selected one; any other member is appended. For example, an
			// update for an existing id changes that row only, while a new id adds a row at the
			// end.
			MemberInfo memberInfo = (MemberInfo) intent.getSerializableExtra("member");
			for (int i = 0; i < familyList.size(); i++) {
				if (familyList.get(i).getPatientId().equals(memberInfo.getPatientId())) {
					familyList.get(i).sync(memberInfo);
					if (familyList.get(i).isCheck()) {
						fillPatientName(memberInfo);
					}
					familyItemAdapter.notifyDataSetChanged();
					return;
				}

			}
			familyList.add(memberInfo);
			familyItemAdapter.notifyDataSetChanged();
		}
	};

	// 重新登录的广播
	private BroadcastReceiver loginAgainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches the member list, which rebuilds the adapters and auto-selects the first
			// member again.
			getFamiliesInfo();
		}
	};

	// 图片的广播
	private BroadcastReceiver mOnitemDelete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra("path");
			// The break stops the for-each right after the removal, so the iterator is never
			// advanced on the changed list.
			for (String selected : selectedPicture) {
				if (selected.equals(path)) {
					selectedPicture.remove(selected);
					break;
				}
			}
			// The loop stops one short of the last child, which addItem never creates. Each
			// thumbnail carries its path as its tag, set in addItem.
			for (int i = 0; i < container.getChildCount() - 1; i++) {
				View view = container.getChildAt(i);
				if (view.getTag().toString().equals(path)) {
					container.removeView(view);
				}
			}
		}
	};

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		try {
			switch (type) {
			case GETDOCTORINFO:
				JSONObject jsonObject = new JSONObject(jsonString);
				// The doctor's JSON is nested in the "obj" field of the reply.
				DoctorRankInfo doctor = new Gson().fromJson(jsonObject.getString("obj"), DoctorRankInfo.class);
				fillDoctorInfo(doctor);
				break;
			case GETUSERMEMBER:
				// The list is replaced and its first member auto-selected. With an empty list,
				// currentMemberInfo keeps its earlier value, which is null on first load, and then
				// paramsValidate blocks the submit.
				familyList.clear();
				Gson gson = new Gson();
				MemberEntity entity = gson.fromJson(jsonString, MemberEntity.class);
				familyList.addAll(entity.getList());
				if (familyList.size() > 0) {
					currentMemberInfo = familyList.get(0);
					currentMemberInfo.setCheck(true);
					fillPatientName(currentMemberInfo);
					getCaseInfo(currentMemberInfo.getPatientId());
				}
				familyItemAdapter.notifyDataSetChanged();
				break;
			case COMPLETE:
				// "obj" holds the new record's id. The launching intent is reused, so its type,
				// did, doctor and cycleDesc extras carry over to OrderCommitActivity.
				String medicalId = new JSONObject(jsonString).getString("obj");
				Intent intent = getIntent();
				intent.setClass(this, OrderCommitActivity.class);
				intent.putExtra("medicalId", medicalId);
				if (currentMemberInfo != null) {
					intent.putExtra("patientId", currentMemberInfo.getPatientId());
				}
				if (currentMemberDiseaInfo != null) {
					intent.putExtra("lastMedicalId", currentMemberDiseaInfo.getMedicalId());
				}
				intent.putExtra("mobile", tel_value.getText().toString().trim());
				startActivity(intent);
				// Finishing here means that going back from the next screen does not return to
				// this filled-in form.
				finish();
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int type) {
		super.onSuccessResponseNoProcessBar(t, type);
		switch (type) {
		case GETMEDICALLIST:
			// A null list is treated as empty, so the dialog never keeps the previous patient's
			// cases.
			if (((MemberCaseInfoEntity) t).getList() != null) {
				memberCaseInfoList.clear();
				memberCaseInfoList.addAll(((MemberCaseInfoEntity) t).getList());
				memberCaseListAdapter.notifyDataSetChanged();
			} else {
				memberCaseInfoList.clear();
				memberCaseListAdapter.notifyDataSetChanged();
			}
			// Any chosen case belonged to the earlier list, so the selection and its text are
			// cleared.
			currentMemberDiseaInfo = null;
			lastcase_value.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onMInvalidate(int m, int type) {
		switch (type) {
		case COMPLETE:
			hideLoading();
			// The loading view shown in commitImgs is hidden on any COMPLETE failure, but only
			// code -9 gets a toast.
			if (m == -9) {
				Toast.makeText(this, "资料填写不全", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Lists familyList with a check mark for the selected member and a modify button for each row.
	 * It reuses rows through the ViewHolder stored in the row's tag.
	 */
	class FamilyItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return familyList.size();
		}

		@Override
		public Object getItem(int position) {
			return familyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.family_item, null);
				viewHolder = new ViewHolder();
				viewHolder.check_img = (ImageView) convertView.findViewById(R.id.check_img);
				viewHolder.info = (TextView) convertView.findViewById(R.id.info);
				viewHolder.modify = (TextView) convertView.findViewById(R.id.modify);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MemberInfo memberInfo = familyList.get(position);
			viewHolder.check_img.setImageResource(memberInfo.isCheck() ? R.drawable.family_checked_yes
					: R.drawable.family_checked_no);
			viewHolder.info.setText(memberInfo.getPatientName() + "  " + "（"
					+ ("1".equals(memberInfo.getPatientSex()) ? "男" : "女") + "，"
					+ Utils.getAge(memberInfo.getPatientBirthday()) + "岁" + "）");
			// The member is stored on the button itself so the click reads the row's current
			// member, even after the row view has been recycled.
			viewHolder.modify.setTag(memberInfo);
			viewHolder.modify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MemberInfo memberInfo = (MemberInfo) v.getTag();
					Intent intent = new Intent();
					intent.setClass(OrderInfoActivity.this, UpdateMemberActivity.class);
					intent.putExtra("member", memberInfo);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView check_img;
			TextView info;
			TextView modify;
		}
	}

	/**
	 * Paths of the picked photos, in pick order. onActivityResult trims the list to at most three
	 * entries.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	/**
	 * The selected patient, set by the first member response or by the member dialog.
	 * paramsValidate requires it before commitToServer reads its id.
	 */
	private MemberInfo currentMemberInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 添加原先处理
			ArrayList<String> selectedPictureTemp = (ArrayList<String>) data
					.getSerializableExtra("intent_selected_picture");
			selectedPicture.addAll(selectedPictureTemp);

			// Removes every thumbnail and keeps only the final child, which is never a thumbnail.
			while (container.getChildCount() > 1) {
				container.removeViewAt(0);
			}
			// Keeps only the newest three paths. For example, two earlier plus two new gives four
			// paths, and subList(1, 4) drops the oldest one.
			if (selectedPicture.size() > 3) {
				selectedPicture = new ArrayList<String>(selectedPicture.subList(selectedPicture.size() - 3,
						selectedPicture.size()));
			}
			// The old thumbnails' bitmaps are freed before new ones are decoded for the kept
			// paths.
			bitmapRecycle();
			// Each thumbnail is inserted at index 0, so the last path ends up leftmost.
			for (int i = 0; i < selectedPicture.size(); i++) {
				String path = selectedPicture.get(i);
				Bitmap mColorBitmap = BitmapUtils.getBitmap(path, 100);
				addItem(mColorBitmap, path, i);
			}
		}
	}

	/**
	 * Every thumbnail bitmap decoded so far, kept so bitmapRecycle can free them.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();// 所要展示的图片集合

	/**
	 * Opens the full-size viewer over all picked paths. A delete there comes back through
	 * mOnitemDelete.
	 */
	private View.OnClickListener mListenerShow = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 启动看大图的界面
			Intent intent = new Intent();
			intent.setClass(OrderInfoActivity.this, AlertActivity4Local.class);
			// The viewer starts at the tapped thumbnail's path (its parent's tag) in selectedPicture,
			// and is given the delete action that mOnitemDelete listens for.
			intent.putExtra("start", selectedPicture.indexOf(((View) v.getParent()).getTag()));
			intent.putStringArrayListExtra("urls", selectedPicture);
			intent.putExtra("action", "com.ralroren.inquirydesc.itemdelete");
			startActivity(intent);
		}
	};

	/**
	 * Inflates one thumbnail, records its bitmap for later recycling, and inserts it at index 0 of
	 * the container.
	 */
	private void addItem(final Bitmap mColorBitmap, String realPath, int index) {
		RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_inquiry_diseasedesc_item,
				null);
		bitmapList.add(mColorBitmap);
		ImageView img = (ImageView) rl.findViewById(R.id.img);
		img.setImageBitmap(mColorBitmap);
		// The image's index tag is not read by mListenerShow, which uses the parent row's path tag
		// instead.
		img.setTag(index);
		img.setOnClickListener(mListenerShow);

		// Thumbnails are 113 by 58 dp; screens 640 pixels wide or less also get a 25 dp left and 5
		// dp right margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dip2px(this, 113), Utils.dip2px(this, 58));

		if (ScreenUtils.getScreenWidth() <= 640) {
			int marginleft = Utils.dip2px(this, 25);
			int marginright = Utils.dip2px(this, 5);
			lp.setMargins(marginleft, 0, marginright, 0);
		}
		container.addView(rl, 0, lp);
		// The path tag links this row to selectedPicture for both the viewer and the delete
		// receiver.
		rl.setTag(realPath);
	}

	/**
	 * Uploads the picked photos, shows loading when the upload starts, and passes the server's
	 * result string to commitToServer as "pics".
	 */
	private void commitImgs() {
		Utils.uploadImage(selectedPicture, new Utils.ImageUploadCallBack() {

			@Override
			public void onSuccess(String result) {
				ULog.e("uploadImage", result);
				// 上传成功，取url拼接字符串
				commitToServer(result);

			}

			@Override
			public void onStart() {
				// 此时有progressdialog
				showLoading();
			}
		});
	}

	/**
	 * Posts symptom, patient, pictures, phone and the doctor id. The endpoint depends on type: 3,
	 * 9, 2 and 5 each have their own, and any other type makes no request. The reply arrives under
	 * the COMPLETE tag.
	 */
	private void commitToServer(String result) {
		String type = getIntent().getStringExtra("type");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		map.put("symptom", disease_desc_content_et.getText().toString().trim());
		map.put("patientId", currentMemberInfo.getPatientId());
		map.put("pics", result);
		map.put("mobile", tel_value.getText().toString().trim());
		map.put("did", getIntent().getStringExtra("did"));// 传过来的did
		if ("3".equals(type)) {
			request(Common.PLUSNURL, PUtils.requestMapParam4Http(map), COMPLETE);
		} else if ("9".equals(type)) {
			request(Common.FUZHENPLUSNURL, PUtils.requestMapParam4Http(map), COMPLETE);
		} else if ("2".equals(type)) {
			request(Common.INQUIRYURL, PUtils.requestMapParam4Http(map), COMPLETE);
		} else if ("5".equals(type)) {
			request(Common.SUBURL, PUtils.requestMapParam4Http(map), COMPLETE);
		}
	}

	/**
	 * Every type needs a selected member and a valid phone number. Types 2 and 9 also need a
	 * symptom text, and type 9 needs at least one photo. Each failure shows a toast and returns
	 * false at once.
	 */
	private boolean paramsValidate() {
		boolean result = false;
		String type = getIntent().getStringExtra("type");
		if (currentMemberInfo == null) {
			Toast.makeText(this, "请选择就诊人信息", Toast.LENGTH_SHORT).show();
			return result;
		}
		// 3 首诊预约 9 复诊预约 2 诊前咨询
		if (!Utils.isPhoneNumberValid(tel_value.getText().toString().trim())) {
			Toast.makeText(this, "请正确的填写手机号", Toast.LENGTH_SHORT).show();
			tel_value.requestFocus();
			return result;
		}
		if ("2".equals(type)) {
			if (Utils.isEmpty(disease_desc_content_et.getText().toString().trim())) {
				Toast.makeText(this, "请填写症状描述", Toast.LENGTH_SHORT).show();
				return result;
			}
		}
		if ("9".equals(type)) {
			if (Utils.isEmpty(disease_desc_content_et.getText().toString().trim())) {
				Toast.makeText(this, "请填写症状描述", Toast.LENGTH_SHORT).show();
				return result;
			}
			if (selectedPicture.size() == 0) {
				Toast.makeText(this, "请将您上次就诊时病历本上的病历拍照上传", Toast.LENGTH_LONG).show();
				return result;
			}
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Receivers are removed so they cannot act on this activity after it is gone, and all
		// thumbnail and dialog bitmaps are recycled.
		super.onDestroy();
		lbm.unregisterReceiver(loginAgainReceiver);
		lbm.unregisterReceiver(mOnitemDelete);
		lbm.unregisterReceiver(newFamilyAddedReceiver);
		bitmapRecycle();
		if (familyDialog != null) {
			familyDialog.recycleBitmaps();
		}
		if (caseDialog != null) {
			caseDialog.recycleBitmaps();
		}
	}

	/**
	 * Skips null or already recycled bitmaps and then empties the list, so a second call does
	 * nothing.
	 */
	private void bitmapRecycle() {
		for (Bitmap bitmap : bitmapList) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmapList.clear();
	}
}
