/*
 * Shows the post-evaluation screen: the back-home button opens FragmentTabActivity and closes this
 * one, and the get button switches once to a claimed text and background, with the isGet flag
 * keeping it from repeating.
 */
package com.ralroren.babamaipatient.activity;

import android.content.Intent;
import android.widget.Button;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaipatient.R;

public class EvaluateSuccessActivity extends BaseActivity<JSONBaseEntity> {

	private Intent intent;
	private Button backHome,getBtn,serviceBtn;
	/**
	 * Starts false and is set after the first tap on the get button, so later taps leave the
	 * button unchanged.
	 */
	private boolean isGet;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_evaluatesuccess);
		backHome = (Button) findViewById(R.id.evaluatesuccess_back_home);
		getBtn = (Button) findViewById(R.id.evaluatesuccess_get_btn);
		serviceBtn = (Button) findViewById(R.id.evaluatesuccess_service);
		//设设置点击监听
		backHome.setOnClickListener(this);
		getBtn.setOnClickListener(this);
		serviceBtn.setOnClickListener(this);
		
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.evaluatesuccess_back_home:
			// finish() follows the start so this screen is not left behind FragmentTabActivity.
			intent = new Intent(this,FragmentTabActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.evaluatesuccess_get_btn:
			if (!isGet) {
				getBtn.setText("已领取");
				getBtn.setBackgroundResource(R.drawable.u_evaluate_success_noget_bg);
				isGet = true;
			}
			break;
		default:
			break;
		}
	}
}
