/*
 * Opens a TCP connection to the server address and port held in MesClient, and sends one message
 * once the connection succeeds. On failure it retries every 10 seconds. Inbound data is decoded by
 * XDecoder and reaches NettyClientHandler, while outbound strings go through StringEncoder.
 * Connection state is published through MesClient's static flags and its status display.
 */
package com.lorvetro.netty;

import com.lorvetro.ui.MesClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringEncoder;

import java.util.concurrent.TimeUnit;

public class NettyClient {

	/**
	 * Static, so it holds the most recent connect attempt across all instances. Each call to run
	 * overwrites it, including retries.
	 */
	public static ChannelFuture future = null;
	/**
	 * Assigned right after connect starts, so it may refer to a channel that is not yet connected.
	 */
	public SocketChannel socketChannel;
	// 客户端的事件处理线程池，重连时沿用
	public final EventLoopGroup group = new NioEventLoopGroup();

	/**
	 * @Description 功能描述：连接服务端，客户端向服务端发起消息
	 */
	public void run(final Object msg) {

		Bootstrap bootstrap = new Bootstrap();
		// 指定线程池
		bootstrap.group(group)
				// 指定客户端通道类型
				.channel(NioSocketChannel.class)
				// 关闭Nagle算法，小块数据立即发送
				.option(ChannelOption.TCP_NODELAY, true)
				// 指定客户端的事件处理类
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel socketChannel) throws Exception {
						// Handler order matters: inbound bytes pass XDecoder before reaching
						// NettyClientHandler, and outbound writes are encoded by StringEncoder.
						socketChannel.pipeline().addLast(new XDecoder())
								.addLast(new StringEncoder()).addLast(new NettyClientHandler());

					}
				})// 指定服务端启动地址及Port
				.remoteAddress(MesClient.mes_server_ip, MesClient.mes_tcp_port);

		// 连接服务端
		future = bootstrap.connect();
		System.out.println("客户端正在连接服务端...");
		// 给connect设置一个监听器，可以监听connect操作成功还是失败
		future.addListener((ChannelFutureListener) future1 -> {
			// 监听方法内部是被channel的I/O线程所执行的，因此不要在这里执行耗时操作
			if (future1.isSuccess()) {
				// Marks the link as up and clears the reconnect request before the message is
				// written.
				MesClient.tcp_connect_flag = true;
				MesClient.connect_request_flag = false;
				System.out.println("连接Netty服务端成功");
				// 向服务器发送消息

				future.channel().writeAndFlush(msg);

			} else {
				MesClient.tcp_connect_flag = false;
				MesClient.connect_request_flag = true;
				System.out.println("连接失败，进行断线重连");
				// The retry reuses the same event loop group and the same message. Each failure
				// schedules another attempt after 10 seconds, and no limit on attempts is applied.
				future1.channel().eventLoop().schedule(() -> run(msg), 10, TimeUnit.SECONDS);
			}
			// Runs after both outcomes, so the displayed status follows the flags just set.
			MesClient.setTcpStatus();
		});
		socketChannel = (SocketChannel) future.channel();
	}

}
