/*
 * Uploads older log files to a server when the device joins Wi-Fi. The connectivity receiver
 * registered in onCreate checks the active network. On Wi-Fi with no upload pending, it creates a
 * fresh FileUpLoadAsyncTask and calls uploadFiles, which collects files from Constants.SD_PATH
 * through collectedFiles and runs the task on them. The task uploads and deletes each file on a
 * background thread. The isTrying flag is set by the receiver and cleared when the task ends, when
 * a file fails or when nothing is found; while it is set, connectivity broadcasts start nothing.
 */
package com.ralroren.ralroren.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class UpLoadFileServices extends Service {

	private FileUpLoadAsyncTask task; // 文件上传的异步任务
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	private boolean isTrying;
	private String preFix;

	/**
	 * One instance per run, because an AsyncTask can be executed only once; the receiver creates a
	 * new one before each uploadFiles call.
	 */
	class FileUpLoadAsyncTask extends AsyncTask<List<String>, Void, Integer> {

		@Override
		protected Integer doInBackground(List<String>... params) {
			for (String fileStr : params[0]) {
				try {
					String str = Utils.upFile("https://pic.logupload.example/log/upload", fileStr);
					// Parsing the reply as JSON throws on a non-JSON response, which skips the
					// delete and keeps the file for a later run.
					new JSONObject(str);
					ULog.e("UpLoadFileServices-FileUpLoadAsyncTask", "上传了一个文件"+fileStr);
					// Deleted only after the upload and the parse both succeed, so failed files
					// are collected again on the next Wi-Fi event.
					Utils.delete(fileStr);
				} catch (Exception e) {
					e.printStackTrace();
					// 上传失败时清除标志，等下一次网络变化时再重试
					isTrying = false;
				}
			}
			// Counts every path handed in, failed ones included; three files with one failure
			// still give 3.
			return params[0].size();
		}
		
		protected void onPostExecute(Integer result) {
			ULog.e("UpLoadFileServices-FileUpLoadAsyncTask", "log文件上传完毕，共上传了" + result + "个文件");
			super.onPostExecute(result);
			isTrying = false;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo returns null when no network is active, which the first
				// branch handles.
				info = connectivityManager.getActiveNetworkInfo();
				if (info == null || !info.isAvailable()) {
					ULog.e("UpLoadFileServices", "没有网络可以用");
				} else {
					String typeName = info.getTypeName();
					try {
						// Only a type name of exactly "WIFI" starts a run; other network types are
						// ignored.
						if ("WIFI".equals(typeName) && !isTrying) {
							//若wifi是连接上的
							isTrying = true;
							task = new FileUpLoadAsyncTask();
							ULog.e("UpLoadFileServices", "检测到wifi网络,准备上传log文件到服务器");
							uploadFiles();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/** 被扫描到的所有的log文件 **/
	private List<String> collectedFiles() {
		// Taken at each scan, so today's file, still being written, is never the one uploaded.
		preFix = formatter.format(new Date()).toString();
		List<String> totalZipFiles = new ArrayList<String>();
		File file = new File(Constants.SD_PATH);
		// listFiles returns null when SD_PATH is not a readable directory, and then the list stays
		// empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (File temp : files) {
				String fileName = temp.getName();
				// 非当天的log日志文件，上传成功后删除
				if (fileName.endsWith("log") && !fileName.contains(preFix)) {
					totalZipFiles.add(temp.getAbsolutePath());
				}
			}
		}
		ULog.e("UpLoadFileServices-collectedFiles", "共" + totalZipFiles.size() + "个log文件需要上传....");
		return totalZipFiles;
	}

	private void uploadFiles() {
		List<String> list = collectedFiles();
		// With no files, the flag is cleared here, because no task runs to clear it in
		// onPostExecute.
		if(list.size()>0){
			task.execute(list);
		}else {
			isTrying = false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

}
