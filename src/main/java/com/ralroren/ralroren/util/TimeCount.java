/*
 * Runs a countdown on a resend button. While it runs, the button is greyed out and disabled and
 * shows the seconds left; when time is up, the text turns red and the button is enabled again.
 */
package com.ralroren.ralroren.util;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.ralroren.ralroren.R;

public class TimeCount extends CountDownTimer {
	// 包装Button的对象
	private Button btn;
	private Context mContext;

	public TimeCount(long millisInFuture, long countDownInterval, Button btn, Context mContext) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		this.mContext = mContext;
	}

	// 计时过程
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setTextColor(Color.LTGRAY);
		btn.setBackgroundColor(Color.WHITE);
		btn.setFocusable(false);
		btn.setEnabled(false);
		btn.setClickable(false);
		// Integer division drops the remainder, so 59,400 ms left shows "59秒后重发".
		btn.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	// 计时完毕的方法
	@Override
	public void onFinish() {
		btn.setTextColor(mContext.getResources().getColor(R.color.red));
		btn.setText("重新获取");
		btn.setClickable(true);
		btn.setFocusable(true);
		btn.setEnabled(true);
		btn.setBackgroundColor(Color.WHITE);
	}
	
	public Button getButton() {
		return this.btn;
	}
}
