/*
 * Collects a new question and posts it to Common.ASKQUESTION. The form keeps the chosen sex, the
 * preset reward and the picked picture paths in fields. release checks title, content and reward,
 * uploads any pictures through Utils.uploadImage, then calls commitToServer with the returned
 * string, or with an empty string when there are no pictures. The reward counts only while the
 * toggle is on, and a typed amount wins over a preset. A successful reply shows a toast, sends a
 * broadcast and closes the screen.
 */
package com.ralroren.babamaipatient.home.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.SelectPictureActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.BitmapUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.constant.Common;
import com.ralroren.babamaipatient.entity.UserInfo;
import com.ralroren.babamaipatient.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 提问：标题、描述、最多三张图片、性别年龄，可选悬赏（从余额支付）。发布成功后广播 question_release_success
 */
public class AskQuestionActivity extends BaseActivity<JSONBaseEntity> {

	/**
	 * Request type passed to request and checked in onSuccessResponse, so the reply to the publish
	 * call can be recognised.
	 */
	private static final int RELEASE = 1;
	/**
	 * The same cap sets the picker limit, bounds the add loop and decides whether the add button
	 * shows.
	 */
	private static final int MAX_PIC = 3;
	/**
	 * Matched by index with REWARD_BTNS: the button at index i selects REWARDS[i], so the second
	 * button sets "10".
	 */
	private static final String[] REWARDS = { "5", "10", "20", "50" };
	private static final int[] REWARD_BTNS = { R.id.ask_question_reward_money_btn_1, R.id.ask_question_reward_money_btn_2,
			R.id.ask_question_reward_money_btn_3, R.id.ask_question_reward_money_btn_4 };

	private EditText titleEt, contentEt, ageEt, otherMoneyEt;
	private ImageView man, woman, addImg;
	private LinearLayout imgLayout;
	private View rewardLayout;
	private CompoundButton toggle;
	/**
	 * Sent as sexV2, as the text 男 or 女.
	 */
	private String sex = "男";
	/** 选中的预设悬赏金额，null 表示没选 */
	private String reward;
	/**
	 * Local picture paths in display order; this class only appends to the list.
	 */
	private ArrayList<String> selectedPicture = new ArrayList<String>();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_ask_question);
		titleEt = (EditText) findViewById(R.id.ask_question_title_et);
		contentEt = (EditText) findViewById(R.id.ask_question_content_et);
		ageEt = (EditText) findViewById(R.id.ask_question_age);
		man = (ImageView) findViewById(R.id.ask_question_man);
		woman = (ImageView) findViewById(R.id.ask_question_woman);
		imgLayout = (LinearLayout) findViewById(R.id.ask_question_img_layout);
		addImg = (ImageView) findViewById(R.id.ask_question_img_3);
		rewardLayout = findViewById(R.id.ask_question_reward_money_layout);
		otherMoneyEt = (EditText) findViewById(R.id.ask_question_reward_money_other_et);
		toggle = (CompoundButton) findViewById(R.id.ask_question_togglebtn);
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rewardLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		// Starts hidden; only the toggle listener shows it again.
		rewardLayout.setVisibility(View.GONE);
		UserInfo userInfo = FileStorage.getInstance().getObjectValue("current_userinfo", UserInfo.class);
		// With no stored user, the balance label keeps its layout text.
		if (userInfo != null) {
			((TextView) findViewById(R.id.ask_question_reward_balance)).setText("余额：" + Utils.getMoney(userInfo.getRemainingSum()) + "元");
		}
		int[] clickIds = { R.id.ask_question_back, R.id.ask_question_release_btn, R.id.ask_question_man_layout,
				R.id.ask_question_woman_layout, R.id.ask_question_img_3 };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
		for (int id : REWARD_BTNS) {
			findViewById(id).setOnClickListener(this);
		}
		// Sets both icons so that the drawing matches the default value.
		selectSex("男");
		initLoadProgressDialog();
	}

	private void selectSex(String sex) {
		this.sex = sex;
		man.setImageResource("男".equals(sex) ? R.drawable.family_checked_yes : R.drawable.family_checked_no);
		woman.setImageResource("女".equals(sex) ? R.drawable.family_checked_yes : R.drawable.family_checked_no);
	}

	private void selectReward(int index) {
		// Also clears the typed amount, because rewardPrice prefers typed text over the preset.
		reward = REWARDS[index];
		for (int i = 0; i < REWARD_BTNS.length; i++) {
			((TextView) findViewById(REWARD_BTNS[i])).setTextColor(getResources().getColor(i == index ? R.color.red : R.color.deep_gray));
		}
		otherMoneyEt.setText("");
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.ask_question_back:
			finish();
			break;
		case R.id.ask_question_man_layout:
			selectSex("男");
			break;
		case R.id.ask_question_woman_layout:
			selectSex("女");
			break;
		case R.id.ask_question_img_3:
			Intent intent = new Intent(this, SelectPictureActivity.class);
			// With one picture already chosen, the picker is told it may add two more.
			intent.putExtra("intent_max_num", MAX_PIC - selectedPicture.size());
			startActivityForResult(intent, 1);
			break;
		case R.id.ask_question_release_btn:
			release();
			break;
		default:
			// Any other id is checked against the reward buttons; an id that matches none does
			// nothing.
			for (int i = 0; i < REWARD_BTNS.length; i++) {
				if (REWARD_BTNS[i] == id) {
					selectReward(i);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ArrayList<String> pics = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			for (String path : pics) {
				// Keeps the cap even if the picker returns more: with two pictures chosen and two
				// returned, only the first is added.
				if (selectedPicture.size() < MAX_PIC) {
					selectedPicture.add(path);
					View item = View.inflate(this, R.layout.activity_ask_question_img_item, null);
					((ImageView) item.findViewById(R.id.img)).setImageBitmap(BitmapUtils.getBitmap(path, 100));
					// 图片排在添加按钮前面
					imgLayout.addView(item, imgLayout.getChildCount() - 1);
				}
			}
			// The add button hides once three pictures are chosen.
			addImg.setVisibility(selectedPicture.size() < MAX_PIC ? View.VISIBLE : View.GONE);
		}
	}

	private String rewardPrice() {
		// Example: with the toggle off the result is "0". With it on and "8" typed, the result is
		// "8". With nothing typed and the 10 button picked, it is "10".
		if (!toggle.isChecked()) {
			return "0";
		}
		String other = otherMoneyEt.getText().toString().trim();
		return Utils.isEmpty(other) ? reward : other;
	}

	private void release() {
		if (Utils.isEmpty(titleEt.getText().toString().trim())) {
			Toast.makeText(this, "请输入问题标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.isEmpty(contentEt.getText().toString().trim())) {
			Toast.makeText(this, "请描述您的问题", Toast.LENGTH_SHORT).show();
			return;
		}
		String rewardPrice = rewardPrice();
		// Rejects text that is not a number, or a number of zero or less such as "0". The check is
		// skipped when the toggle is off, since the price is then "0".
		if (toggle.isChecked() && (!Utils.isNumber(rewardPrice) || Double.parseDouble(rewardPrice) <= 0)) {
			Toast.makeText(this, "请选择悬赏金额", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no pictures, the question is published at once with an empty pics value.
		if (selectedPicture.size() == 0) {
			commitToServer("");
			return;
		}
		// commitToServer runs from onSuccess with the upload result as the pics value, so the
		// publish request waits for the upload to finish.
		Utils.uploadImage(selectedPicture, new Utils.ImageUploadCallBack() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(String result) {
				commitToServer(result);
			}
		});
	}

	/**
	 * Reads the form again at send time, so edits made during an upload are included.
	 */
	private void commitToServer(String pics) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		map.put("title", titleEt.getText().toString().trim());
		map.put("content", contentEt.getText().toString().trim());
		map.put("sexV2", sex);
		map.put("ageV2", ageEt.getText().toString().trim());
		map.put("pics", pics);
		map.put("rewardPrice", rewardPrice());
		request(Common.ASKQUESTION, PUtils.requestMapParam4Http(map), RELEASE);
	}

	@Override
	public void onSuccessResponse(String result, int type) {
		if (type == RELEASE) {
			Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
			// The local broadcast goes out before finish, so receivers of question_release_success
			// hear of the new question.
			lbm.sendBroadcast(new Intent("question_release_success"));
			finish();
		}
	}
}
