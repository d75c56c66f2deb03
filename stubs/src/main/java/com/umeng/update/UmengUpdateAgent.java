// Stand-in for the Umeng update SDK's UmengUpdateAgent (no update service behind it): update() answers
// "no update" unless a test has called setTestAnswer; the download fetches UpdateResponse.path into the
// cache directory and the install opens the package installer on it.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UmengUpdateAgent {

	private static UpdateResponse testAnswer;
	private static UmengUpdateListener listener;

	/** Test hook: the newer version that later update() calls report (null: none). */
	public static void setTestAnswer(UpdateResponse response) {
		testAnswer = response;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		final UpdateResponse response = testAnswer;
		final UmengUpdateListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onUpdateReturned(
					response != null ? UmengUpdateListener.UPDATE_YES : UmengUpdateListener.UPDATE_NO, response));
		}
	}

	private static File apkFile(Context context, UpdateResponse response) {
		return new File(context.getCacheDir(), "update_" + response.version + ".apk");
	}

	/** The APK of this version if it is downloaded, else null. */
	public static File downloadedFile(Context context, UpdateResponse response) {
		if (response == null) {
			return null;
		}
		File file = apkFile(context, response);
		return file.exists() ? file : null;
	}

	public static void startDownload(Context context, final UpdateResponse response) {
		if (response == null || response.path == null) {
			return;
		}
		final File file = apkFile(context, response);
		new Thread(() -> {
			File part = new File(file.getPath() + ".part");
			try (InputStream in = new URL(response.path).openStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
			} catch (Exception e) {
				part.delete();
				return;
			}
			part.renameTo(file);
		}).start();
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
