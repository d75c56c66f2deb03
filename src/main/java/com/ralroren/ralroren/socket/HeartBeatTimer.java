/*
 * Sends a "/ping" JSON frame over a Netty channel every 30 seconds while started, as a keep-alive.
 * start and stop toggle one java.util.Timer, guarded by the isStart flag. The inner task reads the
 * current channel field on each tick, so setChannel redirects later pings.
 */
package com.ralroren.ralroren.socket;

import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.Utils;

import io.netty.channel.Channel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HeartBeatTimer {

	private boolean isStart = false;
	private Timer timer;
	
	private Channel channel;
	
	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public HeartBeatTimer(Channel channel) {
		this.channel = channel;
	}

	public void start() {
		if (!isStart) {
			timer = new Timer();
			// The first ping comes after 30 s, then one every 30 s. A cancelled Timer cannot be
			// rescheduled, so start builds a new one each time.
			timer.schedule(new HeartBeatTask(), 30 * 1000L, 30 * 1000L);
			isStart = true;
		}
	}

	public void stop() {
		if (isStart) {
			timer.cancel();
			isStart = false;
		}
	}

	class HeartBeatTask extends TimerTask {

		@Override
		public void run() {
			// An inactive or null channel just skips that tick.
			if (channel != null && channel.isActive()) {
				JSONObject json = new JSONObject();
				
				try {

					json.put("url", "/ping");
					json.put("rp", "");
					json.put("v", ParamsUtils.getVersion());
					json.put("p", "android");

					ULog.e("---------------heart beat----------------", "ticker,dida");
					
					Write.writeJson(channel, json.toString());

				} catch (Exception e) {

					e.printStackTrace();

				}
							
			}

		}
	}

}
