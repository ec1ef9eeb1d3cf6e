package com.ibm.sterling.afc.services.remoteadapter.conn.man.builder;

import com.ibm.sterling.afc.services.remoteadapter.common.creation.Builder;

import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Builds a {@link PoolingHttpClientConnectionManager HttpClient Connection Manager}.
 * This builds a new manager on each call to {@link #build()}.
 * 
 * @see Builder
 *
 */
public class PooledConnectionManagerBuilder implements Builder<PoolingHttpClientConnectionManager, RuntimeException> {
	
	/**
	 * The default registry.
	 * This configures connections handlers for http/https requests, using the default behavior.
	 */
	private static final Registry<ConnectionSocketFactory> DEFAULT_REGISTRY;
	
    /**
     * The trusting registry.
     * This configures connection handlers for http/https requests, handling SSL certs in a trusting way.
     */
    private static final Registry<ConnectionSocketFactory> TRUSTING_REGISTRY;
    
    static {
        SSLConnectionSocketFactory trustStoreBypassingSSLFactory;
        try {
            SSLContext sslContext = new SSLContextBuilder()
                    .loadTrustMaterial(null, new TrustStrategy() {
                        @Override
                        public boolean isTrusted(X509Certificate[] arg0, String arg1) {
                            return true;
                        }
                    })
                    .build();

            HostnameVerifier allowAllHosts = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
            
            trustStoreBypassingSSLFactory = new SSLConnectionSocketFactory(sslContext, allowAllHosts);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        
        DEFAULT_REGISTRY = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http",  PlainConnectionSocketFactory.getSocketFactory())
                .register("https", SSLConnectionSocketFactory.getSocketFactory())
                .build();
        
        TRUSTING_REGISTRY = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http",  PlainConnectionSocketFactory.getSocketFactory())
                .register("https", trustStoreBypassingSSLFactory)
                .build();
    }
	
	/**
	 * The socket handler registry, used to handle client requests.
	 */
	private final Registry<ConnectionSocketFactory> socketFactoryRegistry;
	
	/**
	 * {@link #getMaxConnections()} @ creation.
	 */
	private final int maxConnections;
	
	/**
	 * {@link #getMaxConnectionsPerRoute()} @ creation.
	 */
	private final int maxConnectionsPerRoute;
	
	/**
	 * {@link #getInactiveValidationPeriodMs()} @ creation.
	 */
	private final int inactiveValidationPeriod;
	
	/**
	 * {@link #getConnectionTTL()} @ creation.
	 */
	private final long timeToLive;
	
	/**
	 * Create a builder with the given registry, pool limits, validation period and connection time to live.
	 * The validation period is capped at {@link Integer#MAX_VALUE} milliseconds.
	 */
	public PooledConnectionManagerBuilder(final Registry<ConnectionSocketFactory> socketFactoryRegistry,
	        final int maxConnections,
			final int maxConnectionsPerRoute,
			final long inactiveValidationPeriod,
			final TimeUnit validationTimeUnit,
            final long timeToLive,
            final TimeUnit timeToLiveTimeUnit) {
	    final long validationMillisecondTime = TimeUnit.MILLISECONDS.convert(inactiveValidationPeriod, validationTimeUnit);
	    this.timeToLive = TimeUnit.MILLISECONDS.convert(timeToLive, timeToLiveTimeUnit);
	    
		this.socketFactoryRegistry = socketFactoryRegistry;
		this.inactiveValidationPeriod = validationMillisecondTime < Integer.MAX_VALUE ? (int)validationMillisecondTime : Integer.MAX_VALUE;
		this.maxConnections = maxConnections;
		this.maxConnectionsPerRoute = maxConnectionsPerRoute;
	}

	/**
	 * Resolve {@link PoolingHttpClientConnectionManager} from the set configuration
	 */
	@Override
	public PoolingHttpClientConnectionManager build() {
	    PoolingHttpClientConnectionManager rValue = new PoolingHttpClientConnectionManager(socketFactoryRegistry, null, null, null, getConnectionTTL(), TimeUnit.MILLISECONDS);
	    rValue.setMaxTotal(getMaxConnections());
	    rValue.setDefaultMaxPerRoute(getMaxConnectionsPerRoute());
	    rValue.setValidateAfterInactivity(getInactiveValidationPeriodMs());
	    return rValue;
	}
	
    /**
     * @return {@link #socketFactoryRegistry}
     */
	protected Registry<ConnectionSocketFactory> getRegistry() {
		return socketFactoryRegistry;
	}
	
	/**
     * @return {@link #maxConnections}
     */
    protected int getMaxConnections() {
        return maxConnections;
    }
    
    /**
     * @return {@link #maxConnectionsPerRoute}
     */
    protected int getMaxConnectionsPerRoute() {
        return maxConnectionsPerRoute;
    }
    
    /**
     * @return {@link #inactiveValidationPeriod}
     */
    protected int getInactiveValidationPeriodMs() {
        return inactiveValidationPeriod;
    }
    
    /**
     * @return {@link #timeToLive}
     */
    protected long getConnectionTTL() {
        return timeToLive;
    }
    
    public static Registry<ConnectionSocketFactory> getDefaultRegistry() {
        return DEFAULT_REGISTRY;
    }

    public static Registry<ConnectionSocketFactory> getTrustingRegistry() {
        return TRUSTING_REGISTRY;
    }

}
