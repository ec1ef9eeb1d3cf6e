/*
 * Answers HTTP health probes. GET / returns an empty JSON object with status 200, and GET
 * /connectivity/ tests the database by opening a connection and tests JMS by creating a browser,
 * replying 200 when both are up and 500 when either is down. Each connection gets its own handler,
 * which keeps the current request, body and status between channelRead0 and writeResponse. The
 * time of the last check and both results are static, so all connections inside the check interval
 * share one set of results under a class-wide lock.
 */
package com.pelmevel.integration.adapter.healthcheck;

import com.pelmevel.interop.services.ServiceBrowser;
import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.services.jms.JMSBrowser;
import com.pelmevel.interop.services.jms.JMSTransportProperties;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.log.YFCLogCategory;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.Cookie;
import io.netty.handler.codec.http.CookieDecoder;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.http.ServerCookieEncoder;
import io.netty.util.CharsetUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.json.JSONObject;

public class HealthCheckServerHandler extends SimpleChannelInboundHandler<Object> {

    private HttpRequest request;
    private final StringBuilder output = new StringBuilder();
    /**
     * Every path through channelRead0 sets this status for each request it reads.
     */
    private HttpResponseStatus respCode = HttpResponseStatus.BAD_REQUEST;
    private ServiceContext _sc = null;
    private List<TransportProperties> _tspList = null;
    private boolean _checkAll = false;
    /**
     * Static state shared by all connections: the time of the last real check in epoch
     * milliseconds, where 0 means no check yet, and the results of that check, which start as up.
     */
    private static long _lastaccessed = 0;
    private static boolean _cachedMQResult = true;
    private static boolean _cachedDBResult = true;
    /**
     * Per-connection flag, set under the lock on each /connectivity/ request and read by both
     * check methods to choose between cached and fresh results.
     */
    private boolean _returnCachedResult = false;
    private int _checkIntervalSec = 60;
	private static final YFCLogCategory cat = YFCLogCategory.instance(HealthCheckServerHandler.class);

    
	public HealthCheckServerHandler(ServiceContext sc, List<TransportProperties> tspList, boolean checkAll) {
		this._sc = sc;
		this._tspList = tspList;
		this._checkAll = checkAll;
		// AGENT_HC_CHECK_INTERVAL sets the cache window in seconds. When it is unset the window is
		// 60, and a non-numeric value such as "abc" also falls back to 60.
		String interval =  System.getenv("AGENT_HC_CHECK_INTERVAL");
		interval = interval == null ? "60":interval;
		try {
			_checkIntervalSec = Integer.parseInt(interval);    		
    	} catch (NumberFormatException e) {
    		_checkIntervalSec = 60;
    	}
	}

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        // Flushes the writes queued with ctx.write, including keep-alive responses and the 100
        // Continue reply.
        ctx.flush();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof HttpRequest) {
            HttpRequest request = this.request = (HttpRequest) msg;            
            if (HttpHeaders.is100ContinueExpected(request)) {
                send100Continue(ctx);
            }
            // The body buffer is reused across the requests of one connection, so it is emptied
            // for each new request; a non-GET request therefore gets 400 with an empty body.
            output.setLength(0);

            JSONObject respObj = new JSONObject();
            String reqUri = request.getUri();
            HttpMethod reqMethod = request.getMethod();
            if(reqMethod != HttpMethod.GET) {
            	respCode = HttpResponseStatus.BAD_REQUEST;
            } else {
            	//Normalize the trailing slash
            	reqUri = reqUri.endsWith("/") ? reqUri:reqUri + "/";            	
            	// After normalization, /connectivity and /connectivity/ reach the same case. A URI
            	// with a query string, such as /connectivity?x=1, becomes /connectivity?x=1/ and
            	// falls to the 400 default.
            	switch (reqUri) {
                case "/":
                    output.append(respObj);
                    respCode = HttpResponseStatus.OK;
                    break;
                case "/connectivity/":
                	// The status starts at 200 and drops to 500 when either check reports down. An
                	// exception inside the checks is logged and keeps the status and any keys
                	// already set.
                	respCode = HttpResponseStatus.OK;

                	//Reuse the shared results within the check interval to reduce DB/MQ connection load
                	synchronized (HealthCheckServerHandler.class) {
                	// Example with a 60 second interval: after a real check at time T, requests up
                	// to T+60000 ms reuse the stored results. The first request after that runs a
                	// new real check and moves _lastaccessed.
                	if (_lastaccessed != 0 && System.currentTimeMillis() <= _lastaccessed + _checkIntervalSec * 1000) {
                		_returnCachedResult = true;
                	} else {
                		_lastaccessed = System.currentTimeMillis();
                		_returnCachedResult = false;
                	}

                	try {                		
                		if (performDBcheck()) {
                    		respObj.put("db", "up");
                    	} else {
                    		respObj.put("db", "down");
                    		respCode = HttpResponseStatus.INTERNAL_SERVER_ERROR;
                    	}                		
                		if (performMQchecks()) {
                    		respObj.put("mq", "up");
                    	} else {
                    		respObj.put("mq", "down");
                    		respCode = HttpResponseStatus.INTERNAL_SERVER_ERROR;
                    	}
                		// checkedOn reports the time of the last real check, so a cached answer
                		// carries that earlier time rather than the time of the request.
                		ZonedDateTime dateTime = Instant.ofEpochMilli(_lastaccessed).atZone(ZoneId.of("UTC"));
                		respObj.put("checkedOn", dateTime.toString());
                	} catch (Exception e) {
                		cat.error("HealthCheck: error", e);
                	}
                	}
                	
                    output.append(respObj);
                    break;
                default:
                	respCode = HttpResponseStatus.BAD_REQUEST;            			
                    break;
            	}
            }
        }

        // The reply is written when the final content part arrives, using the status and body
        // prepared when the request was read.
        if (msg instanceof LastHttpContent) {
            writeResponse(ctx);
        }
    }

    private boolean performMQchecks() {
    	if (_returnCachedResult) {
    		cat.info("HealthCheck: MQ check returning cached results from:" + _lastaccessed);
    		return _cachedMQResult;
    	}
    	cat.info("HealthCheck: MQ Check started.");
    	
		//Check for MQ connectivity
		List<JMSTransportProperties> jmsProps = new ArrayList<JMSTransportProperties>();    	
		for (TransportProperties tp:_tspList) {
			if ("JMS".equals(tp.getType())) {
				jmsProps.add((JMSTransportProperties) tp);
			}	
		}    	    	    	   
        if (jmsProps.size() > 0) {
        	// With the check-all flag, every JMS transport is tried in list order, and the first
        	// failure stops the loop with a down result. Without the flag, only the first JMS
        	// transport is tried.
        	if (_checkAll) {
        		_cachedMQResult = true;        		
        		for(JMSTransportProperties jmsTsp:jmsProps) {
        			if (!performMQcheck(jmsTsp)) {
        				_cachedMQResult = false;
        				break;
        			}
        		}
        	} else {
        		//Just get the first one.
        		JMSTransportProperties jmsTsp =  jmsProps.get(0);
            	String qname = System.getenv("AGENT_HC_MQ_CHECK_QNAME");
            	if (qname != null && !qname.trim().isEmpty()) {
            		 // The queue override is set on the transport object taken from the shared
            		 // list, so it stays on that object for later checks.
            		 jmsTsp.setMainQueueName(qname);
            	}
            	_cachedMQResult = performMQcheck(jmsTsp);
        	}
        	if (_cachedMQResult) {
        		cat.info("HealthCheck: MQ Check succeeded.");        		
        	}
            return _cachedMQResult;
        } else {
        	cat.info("HealthCheck: MQ Check not done, no jms transports");
        	// With no JMS transport the check reports down, and the stored MQ result is left
        	// unchanged.
        	return false;
        }		    	
    }
    
    private boolean performMQcheck(JMSTransportProperties jmsTsp) {

    	ServiceBrowser browser = null;
        try {
            // The check succeeds when the browser can be created. A browser that was created is
            // stopped again in finally, through a cast to JMSBrowser.
            browser = _sc.createBrowser(jmsTsp);
            return true;
        } catch (Exception e) {
        	cat.error("HealthCheck:MQ connection failed. MQ connection error:" + e.getMessage());
            return false;
        } finally {
            if (browser != null) {
            	((JMSBrowser)browser).stopService();
            }
        }
    }

    private boolean performDBcheck() {
    	if (_returnCachedResult) {
    		cat.info("HealthCheck: DB check returning cached results from:" + _lastaccessed);    		
    		return _cachedDBResult;
    	}

    	cat.info("HealthCheck: DB Check started.");
    	// The stored result is reset to down first, so an exception from creating the context or
    	// getting the connection leaves it down.
    	_cachedDBResult = false;

       	YFSContext ctx = null;
       	//Check DB connectivity
        try {
        	ctx = new YCPContext("HealthCheckServerHandler", "HealthCheckServerHandler");
        	ctx.getDBConnection();
        	cat.info("HealthCheck: DB Check succeeded.");        	
        	_cachedDBResult = true;
        	return _cachedDBResult;
        } catch (Exception e) {
        	cat.error("HealthCheck: DB Check failed. DB could not be connected, DB error:" + e.getMessage());
        } finally {  
        	if (ctx != null) {
        		ctx.close();
        	}
        }
        return _cachedDBResult;
    }
    
    private void writeResponse(ChannelHandlerContext ctx) {
        boolean keepAlive = HttpHeaders.isKeepAlive(request);
        // Build the response object.
        FullHttpResponse response = new DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1, respCode, Unpooled.copiedBuffer(output.toString(), CharsetUtil.UTF_8));

        response.headers().set("Content-Type", "text/plain; charset=UTF-8");

        // Without keep-alive no body length is sent; closing the connection after the flush marks
        // the end of the body.
        if (keepAlive) {
            // Add 'Content-Length' header only for a keep-alive connection.
            response.headers().set("Content-Length", response.content().readableBytes());
            // Add keep alive header.
            response.headers().set("Connection", HttpHeaders.Values.KEEP_ALIVE);
        }
        //Do not cache result
        response.headers().set(HttpHeaders.Names.PRAGMA, HttpHeaders.Values.NO_CACHE);
        response.headers().set(HttpHeaders.Names.EXPIRES, "-1");
        response.headers().set(HttpHeaders.Names.CACHE_CONTROL, HttpHeaders.Values.NO_CACHE);
        // Encode the cookie.
        String cookieString = request.headers().get("Cookie");
        if (cookieString != null) {
            // Every cookie the client sent is echoed back as a Set-Cookie header.
            Set<Cookie> cookies = CookieDecoder.decode(cookieString);
            if (!cookies.isEmpty()) {
                // Reset the cookies if necessary.
                for (Cookie cookie : cookies) {
                    response.headers().add("Set-Cookie", ServerCookieEncoder.encode(cookie));
                }
            }
        }

        // Write the response.
        if (keepAlive) {
            // A keep-alive response is only queued here and goes out on the flush in
            // channelReadComplete. Otherwise the response is flushed and the connection is closed
            // once the write completes.
            ctx.write(response);
        } else {
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private static void send100Continue(ChannelHandlerContext ctx) {
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.CONTINUE);
        ctx.write(response);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
    	cat.error("HealthCheck", cause);
        // Any pipeline error is logged and the connection closed, so the client gets no response
        // for that request.
        ctx.close();
    }
}
