/*
 * Sends a link share to one of five targets chosen by the platform code. QQ and Qzone go through
 * the Tencent SDK with a result listener, Weibo through its web share page in a browser, and
 * WeChat session or timeline through the WeChat SDK. Only the QQ paths report the share count
 * here, and only on success. For WeChat, the business id and type are saved in storage first for a
 * later handler to count. Unknown codes do nothing.
 */
package com.ralroren.babamaipatient.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.babamaipatient.application.PatientApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 分享链接：1 QQ好友，2 QQ空间，3 新浪微博，4 微信好友，5 微信朋友圈。
 * QQ分享成功后按 bbmBussId/bbmBussType 统计分享数；微信由 WXEntryActivity 统计，这里先存下 WXThreadId、WXtype
 */
public class ShareUtils {

	public static void share(final Activity ctx, int platform, String title, String desc, String imgUrl, String link,
			final String bbmBussId, final String bbmBussType) {
		switch (platform) {
		case 1:
		case 2: {
			Tencent tencent = PatientApplication.getTencent();
			// The Tencent instance comes from the application object; without it both QQ targets
			// stop with a toast.
			if (tencent == null) {
				Toast.makeText(ctx, "分享失败，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle params = new Bundle();
			// Both QQ targets use the same bundle; only the form of the image value differs below.
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary", desc);
			params.putString("targetUrl", link);
			IUiListener listener = new IUiListener() {
				@Override
				public void onComplete(Object response) {
					// Only success reports the count; error and cancel just show a toast.
					Toast.makeText(ctx, "分享成功", Toast.LENGTH_SHORT).show();
					shareCount(bbmBussId, bbmBussType);
				}

				@Override
				public void onError(UiError error) {
					Toast.makeText(ctx, "分享失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel() {
					Toast.makeText(ctx, "取消分享", Toast.LENGTH_SHORT).show();
				}
			};
			// QQ takes imageUrl as a single string, Qzone as a list under the same key.
			if (platform == 1) {
				params.putString("imageUrl", imgUrl);
				tencent.shareToQQ(ctx, params, listener);
			} else {
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(imgUrl);
				params.putStringArrayList("imageUrl", imageUrls);
				tencent.shareToQzone(ctx, params, listener);
			}
			break;
		}
		case 3:
			// 微博网页分享
			Uri uri = Uri.parse("http://service.weibo.com/share/share.php").buildUpon().appendQueryParameter("url", link)
					.appendQueryParameter("title", title + " " + desc).appendQueryParameter("pic", imgUrl).build();
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case 4:
		case 5: {
			IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
			// Saved before sending because the result is handled outside this method; a later
			// share overwrites these values.
			FileStorage.getInstance().saveValue("WXThreadId", bbmBussId);
			FileStorage.getInstance().saveValue("WXtype", bbmBussType);
			WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(link));
			msg.title = title;
			msg.description = desc;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The timestamp makes each request's transaction id distinct.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			// Code 4 goes to a chat session, 5 to the timeline.
			req.scene = platform == 4 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			// Only a refused send is reported here; the share's outcome itself is not seen by this
			// method.
			if (!api.sendReq(req)) {
				Toast.makeText(ctx, "分享失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 统计分享数，结果不处理
	 */
	private static void shareCount(String threadId, String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("threadId", threadId);
		params.put("type", type);
		// Both callback arguments are null, so no reply is handled.
		HttpUtils.plainPost(Constants.SHARECOUNT, PUtils.requestMapParam4Http(params), null, null);
	}
}
