package com.ralroren.ralroren.socket;

import com.ralroren.ralroren.service.SocketService;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

/**
 * Pipeline order: frame splitting on "9527", then bytes to byte[], then the handler. The encoder
 * turns outbound byte[] into ByteBuf.
 */
public class TelnetClientInitializer extends ChannelInitializer<SocketChannel> {

    private static final ByteArrayDecoder DECODER = new ByteArrayDecoder() ;
    private static final ByteArrayEncoder ENCODER = new ByteArrayEncoder();
    private final TelnetClientHandler clientHandler;

    public TelnetClientInitializer(SocketService service) {
        // The handler stops the given service when the account signs in on another device.
        clientHandler = new TelnetClientHandler(service);
    }

    @Override
    public void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        
        // 通过9527分隔
        pipeline.addLast(new DelimiterBasedFrameDecoder(8192, Write.END));
        
        // the encoder and decoder are static as these are sharable
        pipeline.addLast(DECODER);
        pipeline.addLast(ENCODER);

        // and then business logic.
        pipeline.addLast(clientHandler);
    }

}
