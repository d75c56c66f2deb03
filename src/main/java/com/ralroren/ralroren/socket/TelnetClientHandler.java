/*
 * Handles the client side of the long-lived socket. On connect it sends a "/reg" registration
 * frame carrying the stored token and device ID. For each decoded frame it unpacks the payload
 * with Read, parses it as JSON and branches on funId. Notification messages are checked against
 * the application's read and sent records, so a notifyId already marked read is neither confirmed
 * nor shown again. Any exception thrown while handling a frame reaches exceptionCaught, which
 * closes the channel.
 */
package com.ralroren.ralroren.socket;

import android.support.v4.content.LocalBroadcastManager;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.MainProtocol;
import com.ralroren.ralroren.entity.SocketEntity;
import com.ralroren.ralroren.service.SocketService;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.SocketUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.Utils;
import com.google.gson.Gson;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

/**
 * Sharable, because TelnetClientInitializer adds one instance to every pipeline it sets up.
 */
@ChannelHandler.Sharable
public class TelnetClientHandler extends
        SimpleChannelInboundHandler<byte[]> {
	
	/**
	 * The service stopped when the server reports a login from another device (funId "7").
	 */
	private SocketService context;
	protected LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());	

	public TelnetClientHandler(SocketService context) {
		this.context = context;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		
		ctx.fireChannelRegistered();
		
		Channel channel = ctx.channel();

		JSONObject json = new JSONObject();

		try {
			
			json.put("c", Utils.getClientType());
			json.put("t", FileStorage.getInstance().getValue("token"));
			JSONObject d = new JSONObject();
			d.put("token", FileStorage.getInstance().getValue("token"));
			d.put("deviceId", Utils.getCustomUUID());
			// The inner object is embedded as a JSON string, not as a nested object.
			json.put("d", d.toString());
			json.put("url", "/reg");
			json.put("rp", "");
			json.put("v", ParamsUtils.getVersion());
			json.put("p", "android");

		} catch (Exception e) {

			e.printStackTrace();

		}
		
		ULog.e("TelnetClientHandler", "channelActive----channel.id().asLongText() : " + channel.id().asLongText());
		
		// The frame is sent even if building the JSON failed part way; in that case it holds only
		// the keys put before the failure.
		Write.writeJson(channel, json.toString());

	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		// The superclass matches the message type and passes byte[] frames on to messageReceived.
		super.channelRead(ctx, msg);
	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx)
			throws Exception {
		super.channelReadComplete(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		cause.printStackTrace();
		ctx.close();
	}

	@Override
	protected void messageReceived(ChannelHandlerContext context, byte[] msg)
			throws Exception {
		
		MainProtocol mp = Read.ReadBtye(msg);
		
		String s = new String(mp.getData());
		
		JSONObject js = new JSONObject(s);
		// getString throws if funId is missing, so such a frame ends in exceptionCaught.
		String funIdStr = js.getString("funId");
		
		if(funIdStr.equals("8")){
			//长连接的反馈
			if(js.getString("d").equals("1")){
				ULog.e("Socket 长连接", "操作成功!");
			}			
		}else if(funIdStr.equals("7")){
			//该设备其他设备登录
			this.context.stopSelf();
			ULog.e("Socket 长连接", "在其他设备登录");
			
		}else{
			//如果是通知消息
			Gson gson = new Gson();
			SocketEntity socketEntity = gson.fromJson(s, SocketEntity.class);
			String notifyId = socketEntity.getNotifyId();
			
			// The read and sent lookups use the simplified id, while the server confirmation still
			// sends the full notifyId.
			String simplifNotifyId = Utils.simplifyNotifyId(notifyId);
			
			// 如果这个notifyid已经读过了，就不要再次确认了。
			if(RalroRenApplication.getInstance().isNotificationRead(simplifNotifyId)){
				
				// 如果这个通知已经读过了，确认过了，就什么也不干
				ULog.e(TelnetClientHandler.class.getSimpleName(), "Notification has been readed!");
				
			}else{
				
				// 发内部广播，并向服务器确认收到
				SocketUtils.sendInnerBroadcast(socketEntity);
				Utils.messageConfirm(notifyId, "" + socketEntity.getFunId());
				
				// 查看这个消息有没有收到,如果收到了就不发通知了
				if(RalroRenApplication.getInstance().isNotificationSended(simplifNotifyId)){
					
					// A notification already recorded as sent is broadcast and confirmed again but
					// not shown again.
					ULog.e(TelnetClientHandler.class.getSimpleName(), "Notification was received!");
					
				}else{
					
					String notifyBody = "notifyBody";
					RalroRenApplication.getInstance().saveNotification(simplifNotifyId, notifyBody);
					
					SocketUtils.generateNotifications(socketEntity, true);
					
				}
			}
		}
		
	}
}
