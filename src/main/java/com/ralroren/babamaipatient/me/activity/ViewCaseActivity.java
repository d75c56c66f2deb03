/*
 * Shows one medical-case record read-only, taken from the serialized "caseinfo" extra: a date line
 * with the optional doctor, the symptom text and up to three thumbnails. initView splits the
 * comma-separated picture string into the pics field once. The same list later goes to
 * AlertActivity, so a tapped thumbnail opens the full-size pager at its own index. Picture taps
 * and the back button both arrive in onClick, and the picture views are told apart by the Integer
 * tag given to them here.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.entity.MemberCaseInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 查看一条病历（只读）：日期、接诊医生、病情描述和最多三张图片，点图片看大图
 */
public class ViewCaseActivity extends BaseActivity<JSONBaseEntity> {

	/**
	 * Holds every picture URL of the case, including any beyond the third, so the full-size viewer
	 * can page through all of them.
	 */
	private ArrayList<String> pics = new ArrayList<String>();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_viewcase);
		MemberCaseInfo caseInfo = (MemberCaseInfo) getIntent().getSerializableExtra("caseinfo");
		findViewById(R.id.viewcase_title_return).setOnClickListener(this);
		// The doctor part is appended only when a name is present, so a case without one shows the
		// date alone.
		String doctorName = Utils.isEmpty(caseInfo.getDoctorName()) ? "" : "  接诊医生：" + caseInfo.getDoctorName();
		((TextView) findViewById(R.id.orders_inquiry_symptoms_text)).setText(Utils.getYTDTime(caseInfo.getCreateTime(), "yyyy-MM-dd") + doctorName);
		((TextView) findViewById(R.id.orders_inquiry_symptoms_des_txt)).setText(caseInfo.getSymptom());
		if (!Utils.isEmpty(caseInfo.getPics())) {
			// For example "a.jpg,b.jpg" yields two entries; slots 1 and 2 load them and slot 3 is
			// hidden.
			pics.addAll(Arrays.asList(caseInfo.getPics().split(",")));
		}
		int[] picIds = { R.id.orders_inquiry_pic_1, R.id.orders_inquiry_pic_2, R.id.orders_inquiry_pic_3 };
		for (int i = 0; i < picIds.length; i++) {
			ImageView pic = (ImageView) findViewById(picIds[i]);
			if (i < pics.size()) {
				ImageLoaderUtils.LoadImage(pics.get(i), pic, R.drawable.img_default, R.drawable.img_default);
				// The slot index becomes the tag that onClick passes on as the viewer's start
				// position.
				pic.setTag(i);
				pic.setOnClickListener(this);
			} else {
				pic.setVisibility(View.GONE);
			}
		}
		// The pictures caption is hidden together with all three slots when the case has no
		// pictures.
		findViewById(R.id.orders_inquiry_pic_txt).setVisibility(pics.size() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Integer) {
			// 大图浏览
			Intent intent = new Intent(this, AlertActivity.class);
			intent.putExtra("start", (Integer) v.getTag());
			intent.putStringArrayListExtra("urls", pics);
			startActivity(intent);
			return;
		}
		// Untagged views, such as the back button, fall through to the base class handling.
		super.onClick(v);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		if (id == R.id.viewcase_title_return) {
			finish();
		}
	}
}
