/*
 * Base activity on BaseActivity4Support that links a page to SocketService. Its four broadcast
 * receivers are built as field initializers, initView creates the service connection and registers
 * the receivers, bindToSocketService binds, and onDestroy tears all of it down. On connect the
 * connection adds itself to the service's connection list, and it is removed from that list before
 * each unbind. Broadcasts reach the empty hooks onReceiveMessage, onLine and offLine, which
 * subclasses override. isBound is shared by the callbacks, the unbind receiver and onDestroy, and
 * both unbind paths run only while it is true.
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
public class SocketActivity4Support<T extends JSONBaseEntity> extends BaseActivity4Support<T>
		implements SocketInterface {

	/**
	 * Becomes true only once ss is non-null, so both unbind paths can call
	 * ss.removeServiceConnections.
	 */
	private boolean isBound;
	private SocketService ss;
	private Channel mChannel;

	private ServiceConnection mSc;

	/**
	 * Built when the activity is constructed, so the null checks in onDestroy always pass and it
	 * unregisters these receivers unconditionally; that requires initView to have registered them.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ralroren.im")) {
				onReceiveMessage();
			}
		}
	};

	private BroadcastReceiver onLineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ralroren.socketonline")) {
				onLine();
			}
		}
	};

	private BroadcastReceiver offLineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ralroren.socketoffline")) {
				offLine();
			}
		}
	};

	private BroadcastReceiver unboundsocketReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ralroren.unboundsocket")) {
				if (mSc != null && isBound) {
					// Removes the connection from the service's list first, undoing the add in
					// onServiceConnected, then unbinds; clearing isBound keeps onDestroy from
					// repeating both steps.
					ss.removeServiceConnections(mSc);
					unbindService(mSc);
					isBound = false;
				}
			}
		}
	};

	@Override
	public void initView() {
		super.initView();
		mSc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ULog.d("onServiceConnected", "service connected");
				ss = ((SocketService.MyBinder) service).getBinderService();
				// If the binder yields no service, isBound stays false, so neither unbind path
				// runs for this connection.
				if (ss != null) {
					// Here this is the anonymous ServiceConnection itself, the same object as mSc,
					// so the later removeServiceConnections(mSc) calls remove exactly what was
					// added.
					ss.addServiceConnections(this);
					isBound = true;
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				ULog.d("onServiceDisconnected", "service disconnected");
				isBound = false;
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
		// Registered through lbm, so it only hears broadcasts sent through lbm and is unregistered
		// through lbm in onDestroy.
		lbm.registerReceiver(unboundsocketReceiver, unboundsocketFilter);
	}

	/**
	 * Needs onServiceConnected to have run first, since ss stays null until then.
	 */
	public Channel getChannel() {
		return this.ss.getChannel();
	}

	public void onLine() {

	}

	public void offLine() {

	}

	/**
	 * Does nothing here; subclasses that send over the socket override it.
	 */
	public void sendMessage(Map<String, String> params, String rp, String url) {
		return;
	}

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
		// Runs only while bound, because the unbind receiver or a disconnect may already have
		// cleared isBound.
		if (mSc != null && isBound) {
			ss.removeServiceConnections(mSc);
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
		// mSc is null until initView runs, so an earlier call binds nothing.
		if (mSc != null) {
			Intent service = new Intent(RalroRenApplication.getInstance(), SocketService.class);
			bindService(service, mSc, BIND_AUTO_CREATE);
		}
	}

}
