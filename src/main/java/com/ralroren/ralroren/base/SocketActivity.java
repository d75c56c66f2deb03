/*
 * Base activity that links a page to SocketService. initView builds the service connection and
 * four broadcast receivers and registers them, bindToSocketService binds to the service, and
 * onDestroy unregisters the receivers and unbinds. Broadcasts are routed to the hooks
 * onReceiveMessage, onLine and offLine, which are empty here for subclasses to override. The
 * service reference ss, set when the connection comes up, backs getChannel. isBound is shared by
 * the connection callbacks, the unbind receiver and onDestroy, and both unbind paths run only
 * while it is true.
 */
package com.ralroren.ralroren.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.util.ULog;

import io.netty.channel.Channel;

import java.util.Map;

/**
 * 与socket连接的activity
 * 
 * <pre>
 * 与push服务使用的activity
 * 所有与socket连接交互的activity都要继承此类，并实现对应方法
 * </pre>
 */
public class SocketActivity<T extends JSONBaseEntity> extends
		BaseActivity<T> implements SocketInterface {

	/**
	 * True only between onServiceConnected and a disconnect or an unbind; it guards both places
	 * that call unbindService.
	 */
	private boolean isBound;
	/**
	 * Set only in onServiceConnected and kept after a disconnect, so it is null until the first
	 * connection.
	 */
	private SocketService ss;
	private Channel mChannel;

	/**
	 * Created in initView, so calling bindToSocketService before initView finds it null and binds
	 * nothing.
	 */
	private ServiceConnection mSc;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver onLineReceiver;
	private BroadcastReceiver offLineReceiver;
	private BroadcastReceiver unboundsocketReceiver;

	@Override
	public void initView() {
		super.initView();
		mSc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ULog.d("onServiceConnected", "service connected");
				ss = ((SocketService.MyBinder) service).getBinderService();
				isBound = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				ULog.d("onServiceDisconnected", "service disconnected");
				isBound = false;
			}
		};

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.ralroren.im")) {
					onReceiveMessage();
				}
			}
		};

		onLineReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.ralroren.socketonline")) {
					onLine();
				}
			}
		};

		offLineReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.ralroren.socketoffline")) {
					offLine();
				}
			}
		};

		unboundsocketReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.ralroren.unboundsocket")) {
					// Clearing isBound after unbinding here stops onDestroy from unbinding the
					// same connection again.
					if (mSc != null && isBound) {
						unbindService(mSc);
						isBound = false;
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.ralroren.im");
		mFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(mReceiver, mFilter);

		IntentFilter onLineFilter = new IntentFilter();
		onLineFilter.addAction("com.ralroren.socketonline");
		onLineFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(onLineReceiver, onLineFilter);

		IntentFilter offLineFilter = new IntentFilter();
		offLineFilter.addAction("com.ralroren.socketoffline");
		offLineFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(offLineReceiver, offLineFilter);

		IntentFilter unboundsocketFilter = new IntentFilter();
		unboundsocketFilter.addAction("com.ralroren.unboundsocket");
		// Registered through lbm, not the activity's registerReceiver, so it only hears broadcasts
		// sent through lbm and has to be unregistered through lbm as well.
		lbm.registerReceiver(unboundsocketReceiver, unboundsocketFilter);
	}

	/**
	 * Needs onServiceConnected to have run first, since ss stays null until then.
	 */
	public Channel getChannel() {
		return this.ss.getChannel();
	}

	/**
	 * Called when the online broadcast arrives; empty here.
	 */
	public void onLine() {

	}

	/**
	 * Called when the offline broadcast arrives; empty here.
	 */
	public void offLine() {

	}

	/**
	 * Does nothing here; subclasses that send over the socket override it.
	 */
	public void sendMessage(Map<String, String> params, String rp, String url) {
		return;
	}

	/**
	 * Called for each broadcast with the message action; empty here.
	 */
	public void onReceiveMessage() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (onLineReceiver != null) {
			unregisterReceiver(onLineReceiver);
		}
		if (offLineReceiver != null) {
			unregisterReceiver(offLineReceiver);
		}
		if (unboundsocketReceiver != null) {
			lbm.unregisterReceiver(unboundsocketReceiver);
		}
		// Unbinds only while bound, because the unbind receiver or a disconnect may already have
		// cleared isBound.
		if (mSc != null && isBound) {
			unbindService(mSc);
			isBound = false;
		}
	}

	/**
	 * 连接service
	 * 
	 * <pre>
	 * 在需要和服务端socket交互的页面需要先调用此方法
	 * 在前台页面退出的时候就会销毁此连接
	 * </pre>
	 */
	public void bindToSocketService() {
		if (mSc != null) {
			Intent service = new Intent(RalroRenApplication.getInstance(),
					SocketService.class);
			// BIND_AUTO_CREATE starts the service if it is not running; the connection arrives
			// later in onServiceConnected, not when this call returns.
			bindService(service, mSc, BIND_AUTO_CREATE);
		}
	}

}
