// Stand-in for the Umeng update SDK's UmengUpdateAgent: update() asks the update service of the host that
// assets/app.config names (fileHost, where the backend stand-in publishes releases) for the published release
// and answers UPDATE_YES with it when it is newer than the installed versionName, else UPDATE_NO; the download
// fetches UpdateResponse.path into the cache directory and the install opens the package installer on it.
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
import java.util.Properties;
import java.util.Scanner;

import org.json.JSONObject;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(final Context context) {
		final UmengUpdateListener l = listener;
		// Without a listener this stub checks nothing, while the Umeng SDK shows its own update
		// dialog.
		if (l == null) {
			return;
		}
		new Thread(() -> {
			final UpdateResponse response = newerRelease(context);
			new Handler(Looper.getMainLooper()).post(() -> l.onUpdateReturned(
					response != null ? UmengUpdateListener.UPDATE_YES : UmengUpdateListener.UPDATE_NO, response));
		}).start();
	}

	/** The published release if it is newer than the installed version; null when none is, or the service fails. */
	private static UpdateResponse newerRelease(Context context) {
		try {
			Properties config = new Properties();
			try (InputStream in = context.getAssets().open("app.config")) {
				config.load(in);
			}
			JSONObject release;
			try (Scanner in = new Scanner(new URL(config.getProperty("fileHost") + "/umeng/update").openStream(), "UTF-8")) {
				release = new JSONObject(in.useDelimiter("\\A").next());
			}
			String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (!release.has("version") || !newer(release.getString("version"), installed)) {
				return null;
			}
			UpdateResponse response = new UpdateResponse();
			response.version = release.getString("version");
			response.updateLog = release.optString("updateLog", null);
			response.path = release.getString("path");
			return response;
		} catch (Exception e) {
			// Every failure answers UPDATE_NO here; the Umeng SDK reports a timeout with a status
			// of its own.
			return null;
		}
	}

	/** Dotted versions compared number by number ("1.10" is newer than "1.9"). */
	private static boolean newer(String version, String installed) {
		String[] a = version.split("\\."), b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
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
