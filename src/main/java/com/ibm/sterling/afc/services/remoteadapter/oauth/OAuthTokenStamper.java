package com.ibm.sterling.afc.services.remoteadapter.oauth;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.strategy.Strategy;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.remoteadapter.common.time.DateResolver;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponse;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Resolves the OAuth Token (via the provided auth {@link Endpoint}), and stamps the token into a provided {@link Request} request.
 * <p>
 * All tokens are stored in a static token cache, so the token is cached across invocations of the adapter.
 * <p>
 * If the resolved token is expired, or does not exist, a fresh token is retrieved from the remote OAuth service; and stored for future use.
 * <p>
 * Tokens are identified in the cache by the URI path of the request.
 *
 */
public class OAuthTokenStamper implements Strategy<Request, OAuthTokenStamper.UnsetAccessTokenException> {
	
	/**
	 * The logger for this class.
	 */
	private static final YFCLogCategory _cat = YFCLogCategory.instance(OAuthTokenStamper.class);
	
	/**
	 * The shared (across all instances) OAuth token cache.
	 * <p>
	 * Tokens are keyed in the cache by request URI path, so that multiple Stamper instances can share tokens.
	 */
	private static final ConcurrentMap<String, OAuthResponse> TOKEN_CACHE = new ConcurrentHashMap<>();
	
	/**
	 * Group of locks to control access to client requests/cache reads.
	 * <p>
	 * Keyed the same way as {@link #TOKEN_CACHE}.
	 */
	private static final ConcurrentMap<String, Lock> TOKEN_LOCKS = new ConcurrentHashMap<>();
	
	/**
	 * The Endpoint used for token retrieval/resolution.
	 */
	private final Endpoint<? super Request, ? extends OAuthResponse, ? extends RuntimeException> authEndpoint;
	
	/**
	 * The {@link DateResolver} for {@link OAuthTokenStamper}.
	 * Used to determine whether a token has expired.
	 */
	private final DateResolver dateResolver;
	
	/**
	 * The cutoff time for token refresh.
	 * If a token has less than this many milliseconds to live, on load (of the resolved token), a refresh is attempted.
	 * If a token has less than 0 remaining milliseconds to live, a blocking refresh is performed.
	 */
	private final Property<Long, ? extends RuntimeException> millisecondCutoff;
	
	public OAuthTokenStamper(final Endpoint<? super Request, ? extends OAuthResponse, ? extends RuntimeException> authEndpoint,
			                 final DateResolver dateResolver, final Property<Long, ? extends RuntimeException> millisecondCutoff) {
	    this.authEndpoint = authEndpoint;
	    this.dateResolver = dateResolver;
	    this.millisecondCutoff = millisecondCutoff;
	}
	
	/**
	 * Stamps into a provided request the resolved OAuth token.
	 * @param input the request object to be stamped
	 */
	@Override
	public void perform(final Request input) {
		_cat.beginTimer("performTokenStamping");
	    try {
    		final OAuthResponse oauthResponse = resolveToken(input);
    		if(oauthResponse.getAccessToken() == null) {
    			_cat.error("No access token found in oauth response:" + oauthResponse);
    			throw new UnsetAccessTokenException("No access token found");
    		}
    		
			input.getHeaders().add(new KVPair("Authorization", "Bearer " + oauthResponse.getAccessToken()));
	    } finally {
	    	_cat.endTimer("performTokenStamping");
	    }
	}

	/**
	 * Resolve function name.
	 */
	@Override
	public String toString() {
		return "OAuth Token Resolution and Stamping";
	}
	
	/**
	 * Attempts to resolve, from cache or the token endpoint, an oauth token.
	 * Access to the token cache is controlled using {@link #TOKEN_LOCKS}.
	 * <p>
	 * If no token is present or the present token has expired, a blocking request to the token endpoint is made while holding the token's lock.
	 * If the present token is close to expiration, a refresh is attempted only if the lock can be acquired without waiting.
	 * @param input the request that would be made without stamping
	 * @return the OAuth response to use
	 */
	protected OAuthResponse resolveToken(final Request input) {
		final String tokenCacheKey = input.getURI().getPath();
		final Lock tokenLock = getLock(tokenCacheKey);
		final OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);
		
		if(isUnloaded(storedResponse) || isBlockingRefresh(storedResponse)) {
			return handleReload(input, tokenCacheKey, tokenLock);
		} else if(shouldRefreshResponse(storedResponse)) {
			return handleRefresh(storedResponse, input, tokenCacheKey, tokenLock);
		} else {
			return storedResponse;
		}
	}
	
	/**
	 * Handles a blocking reload of the token cache, unless a usable response was stored while waiting for the lock.
	 * @param input the request to be resolved with
	 * @param tokenCacheKey the cache key for the request
	 * @param tokenLock the lock to access when handling request tracking
	 * @return the cached or newly retrieved response
	 */
	protected OAuthResponse handleReload(final Request input, final String tokenCacheKey, final Lock tokenLock) {
		tokenLock.lock();
		try {	//From this point, no modifications without lock
			final OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);
			if(isUnloaded(storedResponse) || isBlockingRefresh(storedResponse)) {
				final OAuthResponse newResponse = authEndpoint.execute(input);
				TOKEN_CACHE.put(tokenCacheKey, newResponse);
				return newResponse;
			} else {
				//Tokens were acquired while waiting to get the lock, return the newly acquired token
				return storedResponse;
			}
		} finally {
			tokenLock.unlock();
		}
	}
	
	/**
	 * Handles a refresh of the token cache, with best-effort token replacement.
	 * @param originalResponse the cached response that resided here before any refresh/locking of operation resolution.
	 * @param input the request to be resolved with
	 * @param tokenCacheKey the cache key for the request
	 * @param tokenLock the lock to access when handling request tracking
	 * @return the refreshed response, or the original response if the lock was not available
	 */
	protected OAuthResponse handleRefresh(final OAuthResponse originalResponse, final Request input, final String tokenCacheKey, final Lock tokenLock) {
		if(tokenLock.tryLock()) {
			try {	//From this point, no modifications without lock
				final OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);
				if(!shouldRefreshResponse(storedResponse)) {
					return storedResponse;
				}
				
				final OAuthResponse newResponse = authEndpoint.execute(input);
				TOKEN_CACHE.put(tokenCacheKey, newResponse);
				return newResponse;
			} finally {
				tokenLock.unlock();
			}
		}
		//Best effort, if could not acquire, another thread may be refreshing currently.
		return originalResponse;
	}
	
	/**
	 * Checks whether the input response is missing or has no expiry date.
	 * @param response the cached response to check
	 * @return whether the response is not loaded
	 */
	protected boolean isUnloaded(final OAuthResponse response) {
		return response == null || response.getExpiryDate() == null;
	}
	
	/**
	 * Checks whether the input response has expired, requiring a blocking refresh.
	 * @param response the cached response to check for serviceability
	 * @return whether the response is not servicable
	 */
	protected boolean isBlockingRefresh(final OAuthResponse response) {
		return response.getExpiryDate().getTime() - dateResolver.getNow().getTime() < 0;
	}
	
	/**
	 * Checks whether the input response expires within {@link #millisecondCutoff}.
	 * 
	 * @param response the cached response to check
	 * @return whether the response should be refreshed
	 */
	protected boolean shouldRefreshResponse(final OAuthResponse response) {
		return response.getExpiryDate().getTime() - dateResolver.getNow().getTime() < millisecondCutoff.getValue();
	}
	
	/**
	 * Retrieves-or-creates the Lock instance for the provided key.
	 * <p>
	 * The -or-create step may create an instance that is discarded if another thread registers one first.
	 * @param key the key to retrieve a lock for
	 * @return the acquired lock
	 */
	protected Lock getLock(final String key) {
		Lock fetchLock = TOKEN_LOCKS.get(key);
		if(fetchLock == null) {
			TOKEN_LOCKS.putIfAbsent(key, new ReentrantLock());
			fetchLock = TOKEN_LOCKS.get(key);
		}
		return fetchLock;
	}
	
	/**
	 * A simple runtime exception for unset access tokens.
	 *
	 */
	public static class UnsetAccessTokenException extends RuntimeException {
		
		/**
		 * The version identifier for this Serializable class. 
		 * Increment only if the <i>serialized</i> form of the class changes.
		 */
		private static final long serialVersionUID = 1L;

		public UnsetAccessTokenException(final String message) {
			super(message);
		}
		
	}
}
