/*
 * Opens a TCP connection with Netty on a background thread. The returned FutureTask yields the
 * milliseconds from the start of the connect until the channel closed, or "-1" if any step threw.
 * The pipeline handler sends a short greeting once the channel is active, logs what the server
 * sends back and closes the channel after the first completed read, which lets the waiting thread
 * finish. Each connect call has its own event loop group, which is shut down when that call ends.
 */
package com.lantalio.atom.nbmphome;

import com.lantalio.tools.log.QLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class NettyClient {

    /**
     * The caller gets the task at once; its get() blocks until the channel has closed or the
     * connect has failed.
     */
    public FutureTask<String> connect(final String host, final int port) {
        Callable<String> connect = new Callable<String>() {

            @Override
            public String call() throws Exception {
                String retVal = "-1";
                // A fresh NioEventLoopGroup for each call; the finally block shuts it down whether
                // the connect succeeded or threw.
                EventLoopGroup group = new NioEventLoopGroup();
                try {
                    Bootstrap b = new Bootstrap();
                    b.group(group)
                            .channel(NioSocketChannel.class)
                            .option(ChannelOption.SO_KEEPALIVE, true)
                            .handler(new ChannelInitializer<SocketChannel>() {

                                @Override
                                protected void initChannel(SocketChannel socketChannel) throws Exception {
                                    ChannelPipeline p = socketChannel.pipeline();
                                    // A new handler instance for each channel; Netty refuses to
                                    // add a handler instance that is not @Sharable to more than
                                    // one pipeline.
                                    p.addLast(new MyInboundChannelHandler());
                                }
                            });
                    // The channel and the times are kept per call, so calls running at once on one
                    // client don't mix their timings.
                    long startTimestamp = System.currentTimeMillis();
                    ChannelFuture f = b.connect(host, port).sync();
                    Channel channel = f.channel();
                    // Blocks this worker thread until the channel closes, either from the server
                    // side or through the handler's close after a read; until then the task's
                    // get() keeps waiting.
                    channel.closeFuture().sync();

                    long endTimestamp = System.currentTimeMillis();
                    // For a connect that starts at 1000 ms and a close at 1250 ms, the result is
                    // "250".
                    retVal = String.valueOf(endTimestamp -startTimestamp);
                } catch (Throwable er) {
                    er.printStackTrace();
                } finally {
                    group.shutdownGracefully();
                }
                return retVal;
            }

        };
        FutureTask<String> task = new FutureTask<String>(connect);
        Thread t = new Thread(task);
        t.start();
        return task;
    }

    /**
     * Handler that keeps no state and logs each channel event under the TestNetty tag; the
     * overrides that call super keep Netty's default propagation to later handlers.
     */
    private static class MyInboundChannelHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            QLog.d("TestNetty","channelActive");
            String sendMsg = "Are you ok?";
            // Four bytes per char is room enough for these characters in any common encoding;
            // getBytes uses the platform default charset.
            ByteBuf encoded=ctx.alloc().buffer(sendMsg.length()*4);
            encoded.writeBytes(sendMsg.getBytes());

            // write only queues the buffer in the outbound pipeline, and flush actually sends it.
            ctx.write(encoded);
            ctx.flush();
        }

        @Override
        public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
            super.channelRegistered(ctx);
            QLog.d("TestNetty","channelRegistered");
        }

        @Override
        public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
            super.channelUnregistered(ctx);
            QLog.d("TestNetty","channelUnregistered");
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            QLog.d("TestNetty","channelInactive");
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            QLog.d("TestNetty","channelRead");
            ByteBuf b = (ByteBuf) msg;
            byte[] arr = new byte[b.readableBytes()];
            b.readBytes(arr);
            QLog.d("TestNetty","Server said:"+new String(arr));
            // The handler consumes the message instead of passing it on, so it must release the
            // ByteBuf itself or the buffer is never freed.
            b.release();
        }

        @Override
        public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
            super.channelReadComplete(ctx);
            QLog.d("TestNetty","channelReadComplete");
            // Closing after the first read batch completes the closeFuture that the connect call
            // waits on, which ends the timing.
            ctx.close();
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
            QLog.d("TestNetty","userEventTriggered");
        }

        @Override
        public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
            super.channelWritabilityChanged(ctx);
            QLog.d("TestNetty","channelWritabilityChanged");
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);
            QLog.d("TestNetty","exceptionCaught");
        }
    }
}
