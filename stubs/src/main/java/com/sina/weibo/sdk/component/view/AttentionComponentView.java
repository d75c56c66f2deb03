// Stand-in for the Weibo SDK's AttentionComponentView ("follow us on Weibo" button): a plain View; with Weibo
// not installed it follows nothing, and the host's own click listener decides what a click does.
package com.sina.weibo.sdk.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class AttentionComponentView extends View {

	public AttentionComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAttentionParam(RequestParam param) {
	}

	public static class RequestParam {
		public static RequestParam createRequestParam(String appKey, String accessToken, String attentionUid,
				String attentionScreenName, WeiboAuthListener listener) {
			return new RequestParam();
		}
	}
}
