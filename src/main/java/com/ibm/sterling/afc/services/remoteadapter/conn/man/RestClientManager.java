package com.ibm.sterling.afc.services.remoteadapter.conn.man;

import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.services.remoteadapter.conn.man.builder.PooledConnectionManagerBuilder;
import com.ibm.sterling.afc.services.remoteadapter.process.ConcurrentPeriodicProcess;
import com.ibm.sterling.afc.services.remoteadapter.process.DelayedPeriodicProcess;
import com.ibm.sterling.afc.services.remoteadapter.properties.GlobalAdapterProperties;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

public enum RestClientManager {
	
	/** A Normal Managed Client and SSL Socket in the default JVM */
	DEFAULT(PooledConnectionManagerBuilder.getDefaultRegistry()) ,
	
	/** A Trusting, Managed and SSL Socket in the default JVM */
	TRUSTING(PooledConnectionManagerBuilder.getTrustingRegistry());
	
	/**
	 * Default Header Attribute to control Retry Behaviour
	 */
	public static final String RETRY_SAFE = "RetrySafe";

	/** max times to retry failed requests. */
	private static final int RETRY_UNSENT_REQ;
	private static final String RETRY_LOG_INFO_MESSAGE = "remoteadapter.request.retry.log";
	
	static {
		RETRY_UNSENT_REQ = YFCConfigurator.getInstance().getIntProperty("remoteadapter.request.retry.limit", 3);
	}
	
	/** Logger. */
	private static final YFCLogCategory _cat = YFCLogCategory.instance(RestClientManager.class);
	
	/**
	 * The HTTP Connection Manager be used by all clients and will be managed (e.g., pool clean up and maintenance).
	 * Request Config is also included for clients to reference as desired.
	 * 
	 */
	private final HttpClientConnectionManager sharedClientManager;
	
	/**
	 * Common Request Config used by Clients for This Manager
	 */
	private final RequestConfig commonRequestConfig;
	/**
	 * Used for Bookkeeping of Active Clients
	 */
	private final Collection<WeakReference<CloseableHttpClient>> activeClients;
	/**
	 * The Upkeep Process
	 */
	private final ConcurrentPeriodicProcess upkeepProcess;
	
	RestClientManager(Registry<ConnectionSocketFactory> registry) {
		
		// Create Client Connection Manager
		sharedClientManager = new PooledConnectionManagerBuilder(
				registry, 
				GlobalAdapterProperties.maxConnectionsPerPool(),
				GlobalAdapterProperties.maxConnectionsPerRoute(),
				
				GlobalAdapterProperties.unusedConnectionValidationPeriod(), TimeUnit.SECONDS,
				
				// Invalidate Connection each ConnectionInvalidationPeriod
				GlobalAdapterProperties.connectionInvalidationPeriod(), TimeUnit.SECONDS
			).build();
			
		//Request Config, these are defaults, but can be overriden on a per request basis... or manually supplied
		commonRequestConfig = RequestConfig.custom()
			.setConnectionRequestTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionRetrievalTimeout()))
			.setConnectTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionEstablishmentTimeout()))
			.setSocketTimeout(getSecondsToMilliseconds(GlobalAdapterProperties.connectionSocketTimout())).build(); 

		// Set up Active Clients
		activeClients = Collections.synchronizedCollection(new ArrayList<WeakReference<CloseableHttpClient>>());

		// Create the Upkeep Process
		upkeepProcess = new ConcurrentPeriodicProcess(
			new DelayedPeriodicProcess(
				new PurgeStaleConnections(sharedClientManager, 
						GlobalAdapterProperties.unusedConnectionTimeoutPeriod(), TimeUnit.SECONDS), 
						false,
						GlobalAdapterProperties.unusedConnectionPurgePeriod(), TimeUnit.SECONDS),
			"Purging Stale Connections",
			true); // This is a Daemon Process
		
		// Start the Upkeep Process
		upkeepProcess.start();
		
	}

	/**
	 * Gets a Client for a Client Manager
	 * @return The Client
	 */
	public CloseableHttpClient getClient() {
		CloseableHttpClient client = HttpClients.custom()
			.setDefaultRequestConfig(commonRequestConfig)
			.setConnectionManager(getUnderlyingManager())
			.setConnectionManagerShared(true)
			.setRetryHandler(
				new DefaultHttpRequestRetryHandler(RETRY_UNSENT_REQ, false){
					@Override
					public boolean retryRequest(final IOException exception,final int attempt,final HttpContext httpContext){
						if(_cat.isDebugEnabled()) {
							_cat.debug("http req failed with:"+exception.getClass().getName()+":"+exception.getMessage()+". Evaluating if retry required. attempt:"+attempt);
						}
						boolean ret=false;
						
						if(NoHttpResponseException.class.equals(exception.getClass())){
							if(_cat.isDebugEnabled()) {
								_cat.debug("evaluating retry due to NoHttpResponseException");
							}
							final Object origHttpReq = httpContext.getAttribute("http.request");
							if(origHttpReq != null && origHttpReq instanceof HttpRequest){
								final Header header = ((HttpRequest)origHttpReq).getFirstHeader(RETRY_SAFE);
								ret = (header != null) && (Utils.isTrue(header.getValue())) && attempt <= RETRY_UNSENT_REQ;
								if(_cat.isDebugEnabled()) {
									_cat.debug("Header RetrySafe found "+ret);
								}
							}
							if(ret && YFCConfigurator.getInstance().getBooleanProperty(RETRY_LOG_INFO_MESSAGE, false)) {
								_cat.info(G11N.getString("resources/afc", "Request failed with NoHttpResponseException. Retrying."));
							}
						}
						ret = (ret) ? ret : super.retryRequest(exception, attempt, httpContext);
						if(ret && _cat.isDebugEnabled()) {
							_cat.debug("Will retry http request. attempt:"+attempt);
						}
						return ret;
					}
				}
			)
		.build();
		
		// Add the Client to the Active Client Base
		synchronized (getActiveClients()) {
			for (Iterator<WeakReference<CloseableHttpClient>> it = getActiveClients().iterator(); it.hasNext();) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
			getActiveClients().add(new WeakReference<CloseableHttpClient>(client));
		}
		
		// Return
		return client;
		
	}
	
	/**
	 * Gets the Underlying Connection Manager
	 * @return The Connection Manager
	 */
	protected HttpClientConnectionManager getUnderlyingManager() {
		return sharedClientManager;
	}
	
	/**
	 * Gets the active Clients
	 * @return The Active Clients
	 */
	protected Collection<WeakReference<CloseableHttpClient>> getActiveClients() {
		return activeClients;
	}
	
	/**
	 * @return The Upkeep Process
	 */
	protected ConcurrentPeriodicProcess getUpkeepProcess() {
		return upkeepProcess;
	}
	
	private int getSecondsToMilliseconds(int seconds) {
		long millis = TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS);
		return millis < Integer.MAX_VALUE ? (int) millis : Integer.MAX_VALUE;
		
	}
	
	/**
	 * Description: Cleans up stale/expired connections from a pool
	 */
	protected static class PurgeStaleConnections implements Runnable {
	
		/**
		 * The Connection Pool to Clean Up
		 */
		private final HttpClientConnectionManager connectionManager;
		/**
		 * Idle Time Out
		 */
		private final long idleTimeout;
		/**
		 * Time Unit
		 */
		private final TimeUnit timeUnit;
		
		/**
		 * Creates a new PurgeStaleConnections
		 * @param connectionManager The Connection Manager
		 * @param idleTimeout The Idle Time Out
		 * @param timeUnit The Time Unit
		 */
		public PurgeStaleConnections(HttpClientConnectionManager connectionManager, long idleTimeout, TimeUnit timeUnit) {
			this.connectionManager = connectionManager;
			this.idleTimeout = idleTimeout;
			this.timeUnit = timeUnit;
		}
		
		@Override
		public void run() {
			getConnectionManager().closeExpiredConnections();
			getConnectionManager().closeIdleConnections(getIdleTimeout(), getTimeUnit());					
		}
		
		/**
		 * @return The Connection Manager
		 */
		protected HttpClientConnectionManager getConnectionManager() {
			return connectionManager;
		}
		
		protected long getIdleTimeout() {
			return idleTimeout;
		}
		
		protected TimeUnit getTimeUnit() {
			return timeUnit;
		}
		
	}
	
	/**
	 * Description: A Wrapping Exception for Exceptions that may happen while
	 * shutting down REST Clients
	 */
	protected static class RestClientShutdownException extends RuntimeException {
		
		private static final long serialVersionUID = 1L;
		/**
		 * The Underlying Exceptions
		 */
		private final Collection<Exception> causes;
		
		/**
		 * Creates a new RestClientShutdownException
		 * @param causes The Underlying Exceptions
		 */
		public RestClientShutdownException(Collection<Exception> causes) {
			this.causes = causes;
		}
		
		@Override
		public String getMessage() {
			int index = 0;
			StringBuilder builder = new StringBuilder();
			builder.append("Rest Client Shutdown Failed With: ").append(getCauses().size()).append(" Exceptions");
			for(Exception cause : getCauses()) {
				builder.append(++index).append(") ").append(cause.getMessage()).append("\n");
			}
			return builder.toString();
		}
		
		@Override
		public void printStackTrace(PrintStream s) {
			for(Exception cause : getCauses()) {
				cause.printStackTrace(s);
			}
		}
		
		/**
		 * @return The Underlying Exceptions
		 */
		protected Collection<Exception> getCauses() {
			return causes;
		}
		
	}
	static {
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

			@Override
			public void run() {

				Collection<Exception> clientClosureExceptions = new ArrayList<Exception>();
				for(RestClientManager restClientManager : RestClientManager.values()) {
					
					// Shutting down
					restClientManager.getUpkeepProcess().stop();
					
					// Shut down Active Clients
					Collection<WeakReference<CloseableHttpClient>> activeClients = restClientManager.getActiveClients();
					
					long clientsForcedClosed = 0;
					for(WeakReference<CloseableHttpClient> clientRef : activeClients) {
						
						try {
							
							// Force Close Open Clients
							if(clientRef != null) {
								CloseableHttpClient client = clientRef.get();
								if(client != null) {
									clientsForcedClosed++;
									client.close();
								}
							}
							
						} catch (IOException ex) {
							
							// Push onto Failed Closures
							clientClosureExceptions.add(ex);
							
						}
						
					}
					
					_cat.info(G11N.getString("resources/afc", "Closed {1}/{2} active http clients for {3} manager", new String[] {"" + clientsForcedClosed, "" + activeClients.size(), restClientManager.name()}));
	
					// Shutdown shared connection manager
					restClientManager.getUnderlyingManager().shutdown();
					
				}
				
				if(clientClosureExceptions.size() > 0) {
					throw new RestClientShutdownException(clientClosureExceptions);
				}
				
			}
			
		}, "Rest Client Shutdown Handler"));
	}
	
	
}
