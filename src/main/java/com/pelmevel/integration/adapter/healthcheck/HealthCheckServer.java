/*
 * Runs a small HTTP health-check listener on Netty. run binds the configured port and gives each
 * accepted connection a pipeline that decodes HTTP requests, encodes responses and passes requests
 * to a new HealthCheckServerHandler built from the service context, transport list and check-all
 * flag held here. It then blocks until the server channel closes and shuts both event loop groups
 * down. main starts one from the environment without a service context.
 */
package com.pelmevel.integration.adapter.healthcheck;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.log.YFCLogCategory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.util.ArrayList;
import java.util.List;

public class HealthCheckServer extends Thread {
    private int _port = 8001;
    private ServiceContext _sc = null;
    private List<TransportProperties> _tspList =  null;
    private boolean _checkAll = false;
    private static final YFCLogCategory cat = YFCLogCategory.instance(HealthCheckServer.class);
    
    public HealthCheckServer(int port, ServiceContext sc, List<TransportProperties> tspList, boolean checkAll) {
        this._port = port;
        this._sc = sc;
        this._tspList = tspList;
        this._checkAll = checkAll;
    }

    public static void main(String[] args) {
        // a server of its own has no transports: the MQ check answers down, as for a server without JMS
        String port = System.getenv("AGENT_HC_PORT");
        // AGENT_HC_PORT picks the port, with 8001 when it is unset; a non-numeric value makes
        // Integer.parseInt throw before any server is built.
        HealthCheckServer hcs = new HealthCheckServer(port == null ? 8001 : Integer.parseInt(port), null,
                new ArrayList<TransportProperties>(), false);
        // run is called directly rather than through start, so main blocks here until the server
        // channel closes.
        hcs.run();
        System.out.println("HealthCheck Server started at: http://127.0.0.1:" + hcs._port + "/");
    }

	@Override
	public void run() {
		// One thread accepts connections, and the worker group, at its default size, serves the
		// accepted channels.
		EventLoopGroup bossGroup = new NioEventLoopGroup(1);
		EventLoopGroup workerGroup = new NioEventLoopGroup();
		try {
			ServerBootstrap b = new ServerBootstrap();
			b.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
					.handler(new LoggingHandler(LogLevel.DEBUG)).childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						public void initChannel(SocketChannel ch) throws Exception {
							ChannelPipeline p = ch.pipeline();
							p.addLast("decoder", new HttpRequestDecoder());
							p.addLast("encoder", new HttpResponseEncoder());
							p.addLast("handler", new HealthCheckServerHandler(_sc, _tspList, _checkAll));
						}
					});

			Channel ch = b.bind(_port).sync().channel();
			cat.info("HealthCheckServer started at port:" + _port);
			// Waiting on the close future keeps run, and the thread running it, alive for as long
			// as the server runs. A bind failure lands in the catch, and the finally still
			// releases both groups.
			ch.closeFuture().sync();
		} catch (Exception e) {
			cat.error("HealthCheckServer: Exception Occurred:", e);
		} finally {
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
			cat.info("HealthCheckServer shutdown");

		}
	}
}
