/*
 * Shows an update prompt built from an UpdateResponse passed in the intent, displaying the release
 * log or a fixed fallback text. When the "isForce" extra is set, the second button and the back
 * key both close the prompt and exit the whole application, so the user cannot go on without
 * updating; otherwise they only close the prompt. The update button installs an APK that
 * UmengUpdateAgent already downloaded for this response, or starts the download if there is none,
 * then closes the prompt.
 */
package com.ralroren.ralroren.util;

import android.view.View;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UpdateActivity extends BaseActivity<JSONBaseEntity>{

	private TextView next_time;
	private TextView update;
	private TextView update_content;
	private boolean isForce;
	private UpdateResponse updateInfo;
	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.update_layout);
		isForce = getIntent().getBooleanExtra("isForce", false);
		next_time = (TextView) findViewById(R.id.next_time);
		update = (TextView) findViewById(R.id.update);
		update_content = (TextView) findViewById(R.id.update_content);
		updateInfo = (UpdateResponse) getIntent().getSerializableExtra("updateInfo");
		if(updateInfo == null){
			// A missing response and a response without a log both show the same fallback text.
			update_content.setText("修复了一些bug,提高系统稳定性");
		}else{
			update_content.setText(updateInfo.updateLog == null ? "修复了一些bug,提高系统稳定性" : updateInfo.updateLog);
		}
		if (isForce) {
			next_time.setText("退出");
			next_time.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpdateActivity.this.finish();
					RalroRenApplication.getInstance().exit();
				}
			});
		} else {
			next_time.setText("下次再说");
			next_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UpdateActivity.this.finish();
				}
			});
			
		}
		
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File downLoadApk = UmengUpdateAgent.downloadedFile(RalroRenApplication.getInstance(), updateInfo);
				if(downLoadApk == null){
					UmengUpdateAgent.startDownload(RalroRenApplication.getInstance(), updateInfo);
				}else{
					UmengUpdateAgent.startInstall(RalroRenApplication.getInstance(), downLoadApk);
				}
				UpdateActivity.this.finish();
			}
		});
		
		// Touching outside the window does not dismiss it, so forced mode can only be left through
		// the buttons or the back key.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onBackPressed() {
		if (isForce) {
			// In forced mode the back key exits the application, like the exit button.
			UpdateActivity.this.finish();
			RalroRenApplication.getInstance().exit();
		} else {
			super.onBackPressed();
		}
	}

}
