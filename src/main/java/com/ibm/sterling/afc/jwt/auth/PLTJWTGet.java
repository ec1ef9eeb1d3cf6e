/*
 * Fetches the body of an HTTP(S) URL for jose4j's key-resolution code through the SimpleGet
 * interface, and can rewrite that body into a JSON Web Key Set. The constructor copies the request
 * headers, reads an optional HTTP proxy, and applies timeout, size and retry limits from
 * properties through the setters. get calls callGet, which loops over the lambda from
 * getRetryableGet. Each attempt opens a connection, sends the headers, requires status 200 and
 * reads a bounded body in the charset named by Content-Type. Non-200 replies and I/O errors are
 * retried after a doubling, clamped wait, while SSL errors end the call at once.
 */
package com.ibm.sterling.afc.jwt.auth;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.jose4j.http.Response;
import org.jose4j.http.SimpleGet;
import org.jose4j.http.SimpleResponse;
import org.jose4j.jwk.JsonWebKeySet;

public class PLTJWTGet implements SimpleGet {

	  private static final YFCLogCategory _cat = YFCLogCategory.instance(PLTJWT.class);
	    
	    private static final String CHARSET = "charset=";
	    /**
	     * Property values are in seconds. init multiplies them by 1000 because URLConnection
	     * timeouts are in milliseconds, so the default 20 becomes 20000 ms.
	     */
	    private static final int DEFAULT_CONN_TIMEOUT = PLTJWTUtil.readIntProperty("yfs.jwt.verify.key.uri.connect.timeout.secs",20);
		private static final int DEFAULT_READ_TIMEOUT = PLTJWTUtil.readIntProperty("yfs.jwt.verify.key.uri.read.timeout.secs",20);
		/**
		 * Retry waits are in milliseconds and bound getWaitTimeMillis. The retry count is the
		 * number of attempts after the first, so the default 3 allows 4 requests.
		 */
		private static final int DEFAULT_MIN_RETRY_INTERVAL = PLTJWTUtil.readIntProperty("yfs.jwt.verify.key.uri.min.retry.interval",500);
		private static final int DEFAULT_MAX_RETRY_INTERVAL = PLTJWTUtil.readIntProperty("yfs.jwt.verify.key.uri.max.retry.interval",5000);
		private static final int DEFAULT_NUM_OF_RETRIES = PLTJWTUtil.readIntProperty("yfs.jwt.verify.key.uri.retry.count",3);
		/**
		 * The limit counts characters, not bytes, so 512 * 1024 gives 524288 chars. A value of
		 * zero or less turns off the check in readResponseBody.
		 */
		private static final int DEFAULT_RESPONSE_LIMIT = PLTJWTUtil.readIntProperty("yfs.jwt.verify.key.uri.response.maxchars",512 * 1024);
	    
	    /**
	     * A proxy is used only when both host and port are set.
	     */
	    private final static String proxyHost = PLTJWTUtil.readProperty("yfs.jwt.verify.key.uri.proxyHost");
	    private final static String proxyPortStr = PLTJWTUtil.readProperty("yfs.jwt.verify.key.uri.proxyPort");
	    
	    private ResponseBodyFormatter formatter;
	    /**
	     * Null means a direct connection.
	     */
	    private Proxy proxy = null;

		private int connectTimeout;
		private int readTimeout;
		private int responseMaxSize;
		private long minRetryInterval;
		private long maxRetryInterval;
		private int maxRetries;
		/**
		 * The entries are copied at construction, so later changes to the caller's map do not
		 * reach requests. Void keys are skipped when sending.
		 */
		private final Map<String, String> requestHeaders = new HashMap<>();
	    
	    public PLTJWTGet(ResponseBodyFormatter formatter) {
	    	this(null, formatter);
		}
	    
	    public PLTJWTGet(Map<String, String> requestHeaders, ResponseBodyFormatter formatter) {
	    	this.formatter = formatter;
	    	if(!YFCCommon.isVoid(requestHeaders)) {
	    		this.requestHeaders.putAll(requestHeaders);
	    	}
			init();
		}
	    
	    public PLTJWTGet() {
			this(null, null);
		}
	    
	    public PLTJWTGet(Map<String, String> requestHeaders) {
	    	this(requestHeaders, null);
		}

		private void init() {
			setCustomHttpProxyIfNeeded();
			setConnectTimeout(DEFAULT_CONN_TIMEOUT * 1000);
			setReadTimeout(DEFAULT_READ_TIMEOUT * 1000);
			setResponseMaxSize(DEFAULT_RESPONSE_LIMIT);
			setMaxRetriesOnFailure(DEFAULT_NUM_OF_RETRIES);
			// The maximum must be set before the minimum because each setter accepts a value only
			// if it stays on its side of the other bound, and both start at 0. With the defaults,
			// 5000 passes as 5000 > 0, then 500 passes as 500 < 5000. In the reverse order, 500
			// would be rejected against a maximum of 0.
			setMaximumRetryIntervalOnFailure(DEFAULT_MAX_RETRY_INTERVAL);
			setMinimumRetryIntervalOnFailure(DEFAULT_MIN_RETRY_INTERVAL);
		}
		
		private void setCustomHttpProxyIfNeeded() {
			if(!YFCCommon.isVoid(proxyHost) && !YFCCommon.isVoid(proxyPortStr)) {
				// Integer.parseInt throws NumberFormatException for a non-numeric port, and that
				// exception propagates out of the constructor.
				this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost,Integer.parseInt(proxyPortStr)));
				if (_cat.isDebugEnabled()) {
					_cat.debug("configured custom http proxy:" + proxyHost + ":" + proxyPortStr + " for public key uri resolver");
				}
			}
		}

		public void setResponseMaxSize(int responseMaxSize) {
			this.responseMaxSize = responseMaxSize;
		}
		
		/**
		 * Ignored unless 0 < value < current maximum, so a rejected call keeps the previous
		 * minimum.
		 */
		public void setMinimumRetryIntervalOnFailure(int minRetryInterval) {
			if(minRetryInterval < this.maxRetryInterval && minRetryInterval > 0) {
				this.minRetryInterval = minRetryInterval;
			}
		}
		
		/**
		 * Ignored unless the value is positive and above the current minimum. Raising both bounds
		 * past the current maximum therefore needs this setter first.
		 */
		public void setMaximumRetryIntervalOnFailure(int maxRetryInterval) {
			if(maxRetryInterval > this.minRetryInterval && maxRetryInterval > 0) {
				this.maxRetryInterval = maxRetryInterval;
			}
		}
		
		/**
		 * Zero means one request and no retry. A negative value behaves the same, since the first
		 * failure already makes attempt exceed it.
		 */
		public void setMaxRetriesOnFailure(int retries) {
			this.maxRetries = retries;
		}
		
		public void setConnectTimeout(int connectTimeout) {
			this.connectTimeout = connectTimeout;
		}
		
		public void setReadTimeout(int readTimeout) {
			this.readTimeout = readTimeout;
		}
	    
	    @Override
	    public SimpleResponse get(String location) throws MalformedURLException {
	    	SimpleResponse originalResp = callGet(location);
	    	// When a formatter is present, JwksResponse replaces the body but keeps the fetched
	    	// status and headers. Without a formatter, the raw response is returned.
	    	if(!YFCCommon.isVoid(this.formatter)) {
	    		if (_cat.isDebugEnabled()) {
	    			_cat.debug("formatting the response obtained from location:" + location);
	    		}
	    		originalResp = (SimpleResponse)new PLTJWTGet.JwksResponse(originalResp, this.formatter.format(originalResp.getBody()));
	    	}
	    	return originalResp;
		}
	    
	    private SimpleResponse callGet(String location) throws MalformedURLException {
	        JWTURLRetryCallback<SimpleResponse> retryableGet = getRetryableGet();
	        // A bad location throws MalformedURLException here, before any attempt is made.
	        URL url = new URL(location);
	        // attempt counts failures, and the failure whose count exceeds maxRetries ends the
	        // loop. With the defaults, failures 1 to 3 wait 500, 1000 and 2000 ms, and the fourth
	        // failure throws.
	        int attempt = 0;
	        long lastWait = 0;
	        while (true) {
	            try {
	                return retryableGet.retry(url);
	            } catch (JWTURLRetryCallback.RetryableException re) {
	                if(++attempt > maxRetries) {
	                	Exception cause = re.getLinkedException();
	                	// When retries run out, a PLTJWTException cause (the non-200 case) is
	                	// rethrown unchanged so its status message is kept. Any other cause, such
	                	// as an IOException, is wrapped.
	                	if(cause instanceof PLTJWTException) {
	                		throw (PLTJWTException)cause;
	                	}
	                    throw new PLTJWTException("", cause);
	                }
	                lastWait = getWaitTimeMillis(lastWait);
	                if (_cat.isDebugEnabled()) {
	    				_cat.debug("will wait for " + lastWait + " ms before retrying..");
	    			}
	                try {
	                	Thread.sleep(lastWait);
	                } catch (InterruptedException ie) {
	                	// Restoring the interrupt flag lets callers further up see the
	                	// interruption behind the wrapped exception.
	                	Thread.currentThread().interrupt();
	                	throw new PLTJWTException("", ie);
	                }
	            }
	        }
	    }
	    
	    /**
	     * Doubles the previous wait and clamps it to the range from minRetryInterval to
	     * maxRetryInterval. Starting from 0, the defaults give 500, 1000, 2000, 4000, then 5000
	     * instead of 8000.
	     */
	    private long getWaitTimeMillis(long lastRetryInterval) {
	    	long ret = lastRetryInterval * 2;
	    	if(ret < this.minRetryInterval) {
	    		return this.minRetryInterval;
	    	} else if(ret > this.maxRetryInterval) {
	    		return this.maxRetryInterval;
	    	}
	    	return ret;
	    }

	    /**
	     * Reads 1024 chars at a time and checks the running total after each chunk, so the size
	     * error fires once the total passes the limit. Try-with-resources closes the stream and
	     * reader on both the normal and the error path.
	     */
	    private String readResponseBody(URLConnection urlConnection) throws IOException {
	        StringWriter writer = new StringWriter();
			try (InputStream is = urlConnection.getInputStream();
					Reader reader = new InputStreamReader(is, getCharsetFromResponse(urlConnection))) {
				int charactersRead = 0;
				int n;
				char[] cBuf = new char[1024];
				while ((n = reader.read(cBuf)) != -1) {
					writer.write(cBuf, 0, n);
					charactersRead += n;
					if (this.responseMaxSize > 0 && charactersRead > this.responseMaxSize) {
						throw new PLTJWTException(
								"response body size larger than permitted no. of chars:" + this.responseMaxSize);
					}
				}
				if (_cat.isDebugEnabled()) {
					_cat.debug("read " + charactersRead + " chars from response body");
				}
			}
	        return writer.toString();
	    }
	    
	    private JWTURLRetryCallback<SimpleResponse> getRetryableGet() throws JWTURLRetryCallback.RetryableException {
	        // Each run of the lambda is one full attempt, with a new connection and the proxy,
	        // timeouts and headers applied again.
	        return (URL url) -> {
	            SimpleResponse response;
	            try {
	            	if (_cat.isDebugEnabled()) {
						_cat.debug("calling URL:" + url + " with proxy:" + proxy
								+ ", connect timeout:" + connectTimeout + ", read timeout:"
								+ readTimeout);
					}
	            	
	            	URLConnection urlConnection = this.proxy == null ? url.openConnection() : url.openConnection(this.proxy);
	                urlConnection.setConnectTimeout(connectTimeout);
	                urlConnection.setReadTimeout(readTimeout);
	                for(String header : requestHeaders.keySet()) {
	                	if(!YFCCommon.isVoid(header)) {
	                		String val = requestHeaders.get(header);
	                		urlConnection.setRequestProperty(header, val);
		                	// Authorization values are masked in the debug log, while other header
		                	// values are logged in full.
		                	if("Authorization".equalsIgnoreCase(header)) {
		                		if (_cat.isDebugEnabled()) {
									_cat.debug("added request header:" + header + ", with value: *****");
								}
		                	} else {
		                		if (_cat.isDebugEnabled()) {
		    						_cat.debug("added request header:" + header + ", with value:" + val);
		    					}
		                	}
	                	}
	                }
	                // The cast requires an http or https location. getResponseCode sends the
	                // request if it has not been sent yet.
	                HttpURLConnection httpUrlConnection = (HttpURLConnection)urlConnection;
	                int code = httpUrlConnection.getResponseCode();
	                String msg = httpUrlConnection.getResponseMessage();
	                // Only 200 counts as success, and any other code, including other 2xx codes,
	                // becomes a retryable failure. The connection is released before throwing.
	                if (code != 200) {
	                    httpUrlConnection.disconnect();
	                    throw new JWTURLRetryCallback.RetryableException(new PLTJWTException("Received status code (" + code + " " + msg + ") from " + url));
	                }
	                String body = readResponseBody(httpUrlConnection);
	                Map<String, List<String>> headers = httpUrlConnection.getHeaderFields();
	                Response response1 = new Response(code, msg, headers, body);
	                if (_cat.isDebugEnabled()) {
						_cat.debug("received response:" + response1 + ", from url:" + url);
					}
	                response = response1;
	            } catch (SSLException e) {
	                throw new PLTJWTException("", e); // do not retry // SSLHandshakeException is a subclass of SSLException.
	            } catch (IOException ioException) {
	                // Other I/O failures, including connect and read timeouts, are marked
	                // retryable.
	                throw new JWTURLRetryCallback.RetryableException(ioException);
	            }
	            return response;
	        };
	    }

	    /**
	     * Takes the value after "charset=" in Content-Type. For example, "application/json;
	     * charset=ISO-8859-1" yields ISO-8859-1, normalized to its canonical name by
	     * Charset.forName. The match is case-sensitive, and a missing header, a missing parameter
	     * or an unsupported name falls back to UTF-8.
	     */
	    private String getCharsetFromResponse(URLConnection urlConnection) {
	        String contentType = urlConnection.getHeaderField("Content-Type");
	        String charset = "UTF-8";
	        if (contentType != null) {
	            String[] params = contentType.split(";");
	            for (String param : params) {
	                param = param.trim();
					if (param.startsWith(CHARSET)) {
						charset = param.substring(CHARSET.length());
						break;
					}
				}
				if (_cat.isDebugEnabled()) {
					_cat.debug("found charset:" + charset + " in the response header");
				}
				try {
					return Charset.forName(charset).name();
				} catch (Exception e) {
					if (_cat.isDebugEnabled()) {
						_cat.debug("charset obtained from response may not be a valid one. will use UTF-8::"
								+ charset);
					}
					charset = "UTF-8";
				}
			}

			if (_cat.isDebugEnabled()) {
				_cat.debug("using charset to read the response:" + charset);
			}
	        return charset;
	    }

	    /**
	     * Keeps the fetched response for status and headers and holds its own body. The body is
	     * the formatter's key set as JSON when one is returned, otherwise the original body.
	     */
	    public static class JwksResponse implements SimpleResponse {

	        SimpleResponse sr = null;
	        
	        String body = null;

	        /**
	         * Private, so instances come only from get.
	         */
	        private JwksResponse(SimpleResponse sr, JsonWebKeySet jwks) {
	            this.sr = sr;
	            this.body = sr.getBody();
	            if(!YFCCommon.isVoid(jwks)) {
	            	this.body = jwks.toJson();
	            }
	        }

	        @Override
	        public int getStatusCode() {
	            return sr.getStatusCode();
	        }

	        @Override
	        public String getStatusMessage() {
	            return sr.getStatusMessage();
	        }

	        @Override
	        public Collection<String> getHeaderNames() {
	            return sr.getHeaderNames();
	        }

	        @Override
	        public List<String> getHeaderValues(String name) {
	            return sr.getHeaderValues(name);
	        }

	        @Override
	        public String getBody() {
	            return this.body;
	        }
	    }
	    
	    /**
	     * One attempt against a URL. Throwing RetryableException asks callGet to wait and try
	     * again, while any other exception ends the call.
	     */
	    interface JWTURLRetryCallback<T> {
	        T retry(URL url) throws PLTJWTGet.JWTURLRetryCallback.RetryableException;

	        /**
	         * Extends PLTJWTException so it can be thrown from the lambda next to the
	         * non-retryable errors. getLinkedException exposes the cause as an Exception for
	         * callGet to rethrow or wrap.
	         */
	        class RetryableException extends PLTJWTException {

				private static final long serialVersionUID = 1L;

				RetryableException(Exception th) {
	                super("", th);
	            }

	            public Exception getLinkedException() {
	                return (Exception)super.getCause();
	            }

	        }
	    }
	    
	    /**
	     * Converts a raw response body into a key set. A void result keeps the raw body.
	     */
	    public static interface ResponseBodyFormatter {
		    JsonWebKeySet format(String originalResponse);
		}

}
