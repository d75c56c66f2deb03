/*
 * Keeps one Netty TCP connection to the configured server on port 8992 open for the app and sends
 * register or unregister JSON messages over it. Starting the service launches a thread that runs
 * connect(), which blocks until the channel closes. When it closes, connect() sends a local
 * offline broadcast, and that receiver starts another thread that waits a growing delay and calls
 * connect() again, for up to 40 attempts. A connectivity receiver starts a fresh connection when a
 * network is available and nothing is running, and isTrying is shared by these paths so a second
 * connect thread is not started.
 */
package com.ralroren.ralroren.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.socket.HeartBeatTimer;
import com.ralroren.ralroren.socket.TelnetClientHandler;
import com.ralroren.ralroren.socket.Write;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.NetWorkUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.Utils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通信长连接的服务
 */
public class SocketService extends Service {
	/**已尝试重连次数*/
	private  int attempTimes = 0;
	/**当前是否正在重新连接*/
	private boolean isTrying = false;
	/**是否是本方关闭*/
	private boolean isInitiative = false;

	/**
	 * Created anew by each connect() call and shut down in its finally block.
	 */
	private EventLoopGroup group;
	/**
	 * Set only after a successful connect and set back to null when connect() ends, so null or
	 * inactive means a new connection is needed.
	 */
	private Channel channel;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private Thread connectThread;
	private Thread whenCloseThread;
	
	/**
	 * Registered client connections, kept without duplicates, as judged by the list's equals
	 * check.
	 */
	private List<ServiceConnection> serviceConnections;

	private LocalBroadcastManager lbm = LocalBroadcastManager
			.getInstance(RalroRenApplication.getInstance());
	/**
	 * channel is still null when this field is built, so connect() passes the live channel through
	 * setChannel before calling start().
	 */
	private HeartBeatTimer heartBeatTimer=new HeartBeatTimer(channel);
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ULog.e("SocketService", "onStartCommand");
		// Intents that arrive while an attempt is running are ignored. On a live channel the
		// "isReg" extra, which defaults to true, picks register or unregister; otherwise a first
		// connection starts with the attempt counter reset. START_REDELIVER_INTENT asks the system
		// to restart the service and resend the last intent if the process is killed.
		if (!isTrying) {
			if (channel != null && channel.isActive()) {
				boolean isReg=intent.getBooleanExtra("isReg", true);
				ULog.e("socket 长连接", "当前进行的操作为: "+(isReg?"注册":"注销"));
				if(isReg){
					socketReg();
				}else{
					socketUnReg();
				}
			} else {
				ULog.e("socket 长连接", "当前进行的操作为: 建立首次连接");
				isTrying = true;
				connectThread = new Thread(nettyTask);
				connectThread.start();
				attempTimes=0;
			}
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ULog.e("socketService", "onCreate");

		// 加入网络监听
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);

		// 加入连接断开广播监听
		IntentFilter mFilter1 = new IntentFilter();
		mFilter1.addAction("com.ralroren.socketoffline");
		mFilter1.addCategory(Intent.CATEGORY_DEFAULT);
		lbm.registerReceiver(mOffLineReceiver, mFilter1);
	}

	/**
	 * Runs connect() off the main thread, because connect() blocks for the whole life of the
	 * connection.
	 */
	private Runnable nettyTask = new Runnable() {
		@Override
		public void run() {
			try {
				ULog.e("SocketService", "~~~~~~~~~~~~~~~~~~~~~~~~~socket连接~~~~~~~~~~~~~~~~~~~~~~~~");
				connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void connect() {
		isTrying = true;
		try {
			group = new NioEventLoopGroup();
		} catch (Exception e1) {
			e1.printStackTrace();
			if (group != null) {
				group.shutdownGracefully();
			}
		}

		try {
			Bootstrap b = new Bootstrap();
			b.group(group).channel(NioSocketChannel.class);

			b.remoteAddress(new InetSocketAddress(Constants.SOCKETIP,8992));

			b.handler(new ChannelInitializer<SocketChannel>() {
				@Override
				public void initChannel(SocketChannel ch) throws Exception {
					ChannelPipeline pipeline = ch.pipeline();
					// Splits incoming bytes into frames at Write.END, with frames of at most 8192
					// bytes, and passes each frame on as a byte array. The encoder lets the
					// handler and Write send raw byte arrays.
					pipeline.addLast(new DelimiterBasedFrameDecoder(8192,
							Write.END));
					pipeline.addLast(new ByteArrayDecoder());
					pipeline.addLast(new ByteArrayEncoder());
					pipeline.addLast(new TelnetClientHandler(SocketService.this));
				}
			});
			// sync() throws if the connect fails, which jumps to finally. On success the listener
			// is added to an already-finished future, so it runs at once.
			final ChannelFuture f = b.connect().sync();
			f.addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(final ChannelFuture future)
						throws Exception {
					if (future.isSuccess()) {
						ULog.e("connect", "client connected");
						channel = future.channel();
						ULog.e("SocketService", "connect----channel.id().asLongText() : " + channel.id().asLongText());
						heartBeatTimer.setChannel(channel);
                        heartBeatTimer.start();
						isTrying = false;
					} else {
						ULog.e("connect", "server attemp failed");
						future.cause().printStackTrace();
					}
				}
			});

			// Blocks this thread until the connection closes; only then does the finally block
			// run.
			f.channel().closeFuture().sync();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    // Runs after both a failed connect and a closed connection. It stops the heartbeat,
		    // releases the loop and clears channel. The offline broadcast then drives a reconnect.
		    // isTrying stays true here, so the receivers keep off while retries continue.
		    heartBeatTimer.stop();
			group.shutdownGracefully();
			try {
				group.close();
				if (channel != null) {
					channel.close();
					channel = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 发送连接断开的广播
			Intent intent = new Intent();
			intent.setAction("com.ralroren.socketoffline");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			lbm.sendBroadcast(intent);

			ULog.e("connect", "connect shutdown");
		}
	}

	/**
	 * The wait is min(4 s × attempTimes, 120 s), taken before the counter grows. Attempt 0 waits 0
	 * s, attempt 1 waits 4 s, and from attempt 30 on every wait is 120 s, up to 40 attempts. Each
	 * failed connect() broadcasts offline again, which continues the chain. Running out of
	 * attempts or of network clears isTrying so that a new start can happen.
	 */
	private void whenConnectionClosed() {
		if (isInitiative) {
			return;
		}
		if (NetWorkUtils.isNetworkConnected(getApplicationContext())) {
			if (attempTimes < 40) {
				long times = 4 * 1000;
				try {
					Thread.sleep(times * attempTimes > 120 * 1000 ? 120 * 1000
							: times * attempTimes);
					attempTimes++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The counter was just incremented, so this shows the delay that the next call
				// would wait, not the one just waited.
				ULog.e("connect",
						"下一次尝试在"+(times * attempTimes > 120 * 1000 ? 120 : times
								* attempTimes / 1000)+"s后,剩余"+(40 - attempTimes)+"次");
				connect();
			} else {
				isTrying = false;
			}
		} else {
			isTrying = false;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (mIntent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ULog.e("mark", "网络状态已经改变");
				// 检查网络状态
				connectivityManager = (ConnectivityManager) SocketService.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					ULog.e("mark", "当前网络名称：" + name);
					try {
						// Starts a connection only when no attempt is running and there is no live
						// channel, and resets the retry count for the new chain.
						if (!isTrying && (channel == null || !channel.isActive())) {
							isTrying = true;
							connectThread = new Thread(nettyTask);
							connectThread.start();
							attempTimes = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ULog.e("mark", "没有可用网络");
				}
			}
		}
	};

	private BroadcastReceiver mOffLineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Local broadcasts are delivered on the main thread, and whenConnectionClosed sleeps
			// for up to 120 s, so it runs on its own thread.
			whenCloseThread = new Thread(new Runnable() {
				@Override
				public void run() {
					whenConnectionClosed();
				}
			});
			whenCloseThread.start();
		}
	};

	@Override
	public void onDestroy() {
		Log.e("socketService", "onDestroy");
		super.onDestroy();
		unregisterReceiver(mReceiver);
		lbm.unregisterReceiver(mOffLineReceiver);

		if (channel != null) {
			channel.close();
		}
		if (group != null) {
			group.shutdownGracefully();
		}
		// Makes whenConnectionClosed return at once instead of scheduling another attempt.
		isInitiative = true;
	}

	/**
	 * Bound clients get the service itself from this binder, and through it getChannel().
	 */
	MyBinder myBinder = new MyBinder();

	public class MyBinder extends Binder {
		public SocketService getBinderService() {
			return SocketService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	public Channel getChannel() {
		return channel;
	}

	/**
	 * Uses the group from the latest connect(); before any connect() it is null.
	 */
	public void shutdown() {
		group.shutdownGracefully();
	}
	
	public void addServiceConnections(ServiceConnection serviceConnection){
		if(serviceConnections==null){
			serviceConnections=new ArrayList<ServiceConnection>();
		}
		// Adds each connection only once, so repeated calls with the same connection do nothing.
		if(!serviceConnections.contains(serviceConnection)){
			serviceConnections.add(serviceConnection);
		}
	}
	
	public void removeServiceConnections(ServiceConnection serviceConnection){
		if(serviceConnections!=null){
			serviceConnections.remove(serviceConnection);
		}
	}
	
	public void clearAllServiceConnections(){
		if(serviceConnections!=null){
			// A connection can only be unbound through the context that bound it, so each bound
			// screen unbinds its own on this broadcast and leaves the list.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralroren.unboundsocket"));
		}
	}
	
	/**
	 * 注册socket长连接
	 */
	private void socketReg(){
		// Fields are c for client type, t for the stored token, d, url "/reg", rp empty, v for the
		// version and p for the platform. Building and sending are in separate try blocks, so a
		// failure partway through building still sends the fields put so far.
		JSONObject json=new JSONObject();
		try {
			json.put("c", Utils.getClientType());
			json.put("t", FileStorage.getInstance().getValue("token"));
			JSONObject d=new JSONObject();
			d.put("token", FileStorage.getInstance().getValue("token"));
			d.put("deviceId", Utils.getCustomUUID());
			// d is stored as serialized text, not as a nested JSON object.
			json.put("d", d.toString());
			json.put("url", "/reg");
			json.put("rp", "");
			json.put("v", ParamsUtils.getVersion());
			json.put("p", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ULog.e("socketService", "socketReg--------channel.id().asLongText() : " + channel.id().asLongText());
			Write.writeJson(channel, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void socketUnReg(){
		// Same shape as socketReg but without the token, with only deviceId in d, and with url
		// "/unreg".
		JSONObject json=new JSONObject();
		try {
			json.put("c", Utils.getClientType());
			JSONObject d=new JSONObject();
			d.put("deviceId", Utils.getCustomUUID());
			json.put("d", d.toString());
			json.put("url", "/unreg");
			json.put("rp", "");
			json.put("v", ParamsUtils.getVersion());
			json.put("p", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ULog.e("socketService", "socketUnReg--------channel.id().asLongText() : " + channel.id().asLongText());
			Write.writeJson(channel, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
