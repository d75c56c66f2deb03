/*
 * Builds the about screen: a Weibo follow button set up with the token from AccessTokenKeeper, and
 * rows that open web pages or close the screen. The activity itself is the click listener for
 * every row, and pressEvent dispatches on the clicked view's id. Each web page is opened in
 * PulseHallWebViewActivity.
 */
package com.ralroren.babamaipatient.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaipatient.R;
import com.ralroren.babamaipatient.utils.AccessTokenKeeper;
import com.ralroren.babamaipatient.webview.PulseHallWebViewActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.component.view.AttentionComponentView;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity<JSONBaseEntity> {

	private static final String TAG = "AboutActivity";

	/*--------------------widget---------------------*/

	private RelativeLayout grade;
	private RelativeLayout help;
	private RelativeLayout about;
	private RelativeLayout potocal;
	private LinearLayout weixin;
	private LinearLayout back;
	private AttentionComponentView mAttentionView;

	/** 授权信息。*/
	private Oauth2AccessToken mAccessToken;

	/*--------------------variable---------------------*/

	private String account="示例公司";

	@Override
	public void initView() {
		super.initView();

		/*--------------------finding view---------------------*/

		setContentView(R.layout.activity_about);
		grade = (RelativeLayout) findViewById(R.id.about_grade);
		help = (RelativeLayout) findViewById(R.id.about_help);
		about = (RelativeLayout) findViewById(R.id.about_about);
		potocal = (RelativeLayout) findViewById(R.id.about_potocal);
		weixin = (LinearLayout) findViewById(R.id.about_weixin);
		back = (LinearLayout) findViewById(R.id.add_familymember_return);
		mAttentionView = (AttentionComponentView) findViewById(R.id.attentionView);

		/*--------------------Event monitoring---------------------*/

		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// The follow request reads the stored token once, when the view is set up. Of the three
		// callbacks, only onComplete gives feedback, a short toast.
		mAttentionView.setAttentionParam(AttentionComponentView.RequestParam.createRequestParam("YOUR_WEIBO_APP_KEY", mAccessToken.getToken(), "YOUR_WEIBO_UID", "", new WeiboAuthListener() {
			
			@Override
			public void onWeiboException(WeiboException arg0) {
			}

			@Override
			public void onComplete(Bundle arg0) {
				Toast.makeText(AboutActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		}));
		
		// Every row registers the activity as its listener. Ids with no case in pressEvent get
		// only the base class handling.
		back.setOnClickListener(this);
		grade.setOnClickListener(this);
		help.setOnClickListener(this);
		about.setOnClickListener(this);
		potocal.setOnClickListener(this);
		mAttentionView.setOnClickListener(this);
		weixin.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);

		switch (id) {

		case R.id.add_familymember_return:
			finish();
			break;
		// Both page rows start the same web view activity and pass the page address as the "url"
		// extra, built from Constants.URL_HEAD_2 plus a fixed path.
		case R.id.about_about:
			Intent intent = new Intent();
			intent.putExtra("url",Constants.URL_HEAD_2 + "/mobile/aboutus.html");
			intent.setClass(AboutActivity.this, PulseHallWebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.about_potocal:
			Intent in = new Intent();
			in.putExtra("url",Constants.URL_HEAD_2 + "/mobile/serviceitem.html");
			in.setClass(AboutActivity.this, PulseHallWebViewActivity.class);
			startActivity(in);
			break;
        default:
            break;
		}
	}
}
