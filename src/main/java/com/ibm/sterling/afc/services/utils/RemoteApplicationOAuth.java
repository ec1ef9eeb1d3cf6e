/*
 * Gets an OAuth application access token and stamps it onto an incoming XML document, as a custom
 * API invoked once per document. Construction wires two layers. A REST endpoint formats the token
 * request, stamps the client credentials onto it, sends it through one HTTP client shared by all
 * instances, checks the status and parses the token. A function chain then turns the document into
 * a request, applies the token stamper backed by that endpoint, and turns the result back into a
 * document. Configuration lives in DynamicProperty objects shared with that chain, so
 * setProperties can change credentials, path, refresh cutoff and encoding after construction
 * without rebuilding anything. invoke runs the chain under a log timer and reports elapsed time
 * and success to the statistics receiver.
 */
package com.ibm.sterling.afc.services.utils;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.RestEndpointBuilder;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.DefaultRestErrorReader;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.ResponseHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.RequestDocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.RequestHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component.DocumentRequestTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component.DocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.HttpClientWrapper;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.StatisticsHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.function.chain.FunctionChain;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.impl.DynamicProperty;
import com.ibm.sterling.afc.services.remoteadapter.common.time.DateResolver;
import com.ibm.sterling.afc.services.remoteadapter.common.time.impl.SystemDateResolver;
import com.ibm.sterling.afc.services.remoteadapter.conn.man.RestClientManager;
import com.ibm.sterling.afc.services.remoteadapter.exception.DefaultExceptionCreator;
import com.ibm.sterling.afc.services.remoteadapter.exception.ExceptionCreator;
import com.ibm.sterling.afc.services.remoteadapter.exception.RemoteAdapterException;
import com.ibm.sterling.afc.services.remoteadapter.oauth.OAuthTokenStamper;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.OAuthResponseParser;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.postprocess.impl.DefaultOAuthResponseParser;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.preprocess.OAuthRequestStamper;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.preprocess.impl.ApplicationOAuthRequestStamper;
import com.ibm.sterling.afc.services.remoteadapter.oauth.component.preprocess.impl.OAuthRequestFormatter;
import com.ibm.sterling.afc.services.remoteadapter.properties.GlobalAdapterProperties;
import com.pelmevel.interop.japi.YIFCustomApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.CloseableHttpClient;
import org.w3c.dom.Document;

/**
 * A custom API implementation for OAuth application authentication.
 * The input document is passed through a function chain that retrieves an
 * application access token from the configured OAuth endpoint and stamps it
 * onto the document.
 * 
 * Configurable through the properties IV_CLIENT_ID, IV_SECRET, OAUTH_ENDPOINT,
 * OAUTH_REFRESH_TIME_CUTOFF_MINUTES and OAUTH_ENCODE_CREDENTIALS.
 */
public class RemoteApplicationOAuth implements YIFCustomApi {
	
	/**
	 * Relative token path used when no OAUTH_ENDPOINT property is given; it has no scheme or host.
	 */
	private static final URI DEFAULT_OAUTH_PARTIAL_PATH;
	static{
		URI partialPath;
		try {
			partialPath = new URI( "oauth2/token" );
		} catch (URISyntaxException ex) {
			// If the literal failed to parse, the default path would be null rather than stopping
			// class loading.
			partialPath = null;
		}
		DEFAULT_OAUTH_PARTIAL_PATH = partialPath;
	}
	
	private static final YFCLogCategory _cat = YFCLogCategory.instance( RemoteApplicationOAuth.class );
	
	
	/**
	 * Built once in the constructor from the property objects below, so later changes to their
	 * values need no rebuild.
	 */
	private final Function<Document, Document, RuntimeException> oauthStampingFunction;
	
	private final DynamicProperty<String> clientId;
	private final DynamicProperty<String> clientSecret;
	private final DynamicProperty<URI> oauthEndpointPartialPath;
	private final DynamicProperty<Long> oauthTokenRefreshCutoffMillis;
	
	private final DynamicProperty<Boolean> oauthEncodeCredentials;
	
	
	private final DynamicProperty<StatisticsReceiver<Document>> statisticsReceiverProp;
	private final ExceptionCreator<RemoteAdapterException> exceptionCreator 
		= new DefaultExceptionCreator();
	
	/**
	 * One client for the whole class, created lazily; volatile lets the unsynchronized null check
	 * in getHttpClient see a client published by initializeHttpClient.
	 */
	private static volatile CloseableHttpClient _client = null;
	private static CloseableHttpClient getHttpClient(boolean implicitlyTrust){
		// Fast path skips locking once the client exists.
		if (_client == null){ initializeHttpClient(implicitlyTrust); }
		return _client;
	}
	/**
	 * Second null check under the lock keeps two racing callers from creating two clients. The
	 * first caller's implicitlyTrust choice is kept for every later instance; a different flag
	 * passed afterwards is ignored.
	 */
	private static synchronized void initializeHttpClient(boolean implicitlyTrust){
		if (_client != null){ return; }
		_client = implicitlyTrust ? RestClientManager.TRUSTING.getClient() : RestClientManager.DEFAULT.getClient();
	}
	
	/**
	 * Default constructor - uses the default values, which may be changed afterwards via setProperties.
	 */
	public RemoteApplicationOAuth(){
		// Trust mode comes from the global adapter settings.
		this(GlobalAdapterProperties.implicitlyTrustConnection());
	}
	public RemoteApplicationOAuth( boolean implicitlyTrust ){
		// Client id and secret start as null and must come from setProperties. The 15-minute
		// refresh cutoff becomes 900000 ms.
		this( getHttpClient(implicitlyTrust), null, null,
				DEFAULT_OAUTH_PARTIAL_PATH,
				TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES),
				false );
	}
	
	public RemoteApplicationOAuth( 
			CloseableHttpClient client,
			String clientId,
			String clientSecret,
			URI oauthPartialPath,
			long oauthTokenRefreshCutoffMillis,
			boolean encodeCredentials ){
		
		// Plain values are wrapped in DynamicProperty so setProperties can later replace them in
		// the objects the chain holds.
		this( client,
			new DynamicProperty<String>( clientId ),
			new DynamicProperty<String>( clientSecret ),
			new DynamicProperty<URI>( oauthPartialPath ),
			new DynamicProperty<Long>( new Long( oauthTokenRefreshCutoffMillis ) ),
			new DynamicProperty<Boolean>( new Boolean( encodeCredentials ) ),
			new SystemDateResolver() );
		
	}
	
	public RemoteApplicationOAuth( 
			CloseableHttpClient client,
			DynamicProperty<String> clientId,
			DynamicProperty<String> clientSecret,
			DynamicProperty<URI> oauthEndpointPartialPath,
			DynamicProperty<Long> oauthTokenRefreshCutoffMillis,
			DynamicProperty<Boolean> oauthEncodeCredentials,
			DateResolver dateResolver ){
		// No statistics receiver is supplied here; invoke refreshes it from getStatisticsReceiver
		// on each call.
		this( null, client, clientId, clientSecret, 
				oauthEndpointPartialPath, oauthTokenRefreshCutoffMillis, 
				oauthEncodeCredentials, dateResolver );
	}
	
	public RemoteApplicationOAuth( 
			StatisticsReceiver<Document> statisticsReceiver,
			CloseableHttpClient client,
			DynamicProperty<String> clientId,
			DynamicProperty<String> clientSecret,
			DynamicProperty<URI> oauthEndpointPartialPath,
			DynamicProperty<Long> oauthTokenRefreshCutoffMillis,
			DynamicProperty<Boolean> oauthEncodeCredentials,
			DateResolver dateResolver ){
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.oauthEndpointPartialPath = oauthEndpointPartialPath;
		this.oauthTokenRefreshCutoffMillis = oauthTokenRefreshCutoffMillis;
		this.oauthEncodeCredentials = oauthEncodeCredentials;
		
		// The receiver is held in a property because the HTTP layer and the completion statistics
		// both read it through this same object.
		this.statisticsReceiverProp = new DynamicProperty<StatisticsReceiver<Document>>( statisticsReceiver );
		
		// The endpoint is built first and handed to the stamping chain; both share the same
		// dateResolver and the refresh cutoff property.
		this.oauthStampingFunction = assembleOauthStampingFunction(
				assembleOauthRequestEndpoint(
						statisticsReceiverProp, client,
						clientId, clientSecret, oauthEndpointPartialPath,
						oauthEncodeCredentials, dateResolver ),
				dateResolver, oauthTokenRefreshCutoffMillis );
	}
	
	/**
	 * Overridable name used for the log timer and in error messages.
	 */
	protected String getName(){
		return "RemoteApplicationOAuth";
	}
	protected ExceptionCreator<? extends Exception> getExceptionCreator(){
		return this.exceptionCreator;
	}
	/**
	 * Subclasses may override this; invoke copies its result into statisticsReceiverProp before
	 * each call.
	 */
	protected StatisticsReceiver<Document> getStatisticsReceiver(){
		return statisticsReceiverProp.getValue();
	}
	
	public Document invoke(YFSEnvironment env, Document document) 
	{	
		// Wrap entire TX in a timer
		
		final String name = getName();
		_cat.beginTimer( name );
		
		if (_cat.isVerboseEnabled()) { _cat.verbose("input doc:" + YFCDocument.getDocumentFor(document)); }
		
		// Stays false unless execute returns normally, so the finally block reports failure for
		// any thrown exception.
		boolean isSuccess = false;
		final long startMillis = System.currentTimeMillis();
		
		// Done before the chain runs so the HTTP statistics handler and the completion stat see
		// the current receiver.
		updateStatisticsReceiver();
		try {
			Function<Document,Document,RuntimeException> func = getStampingFunction();
			if( _cat.isDebugEnabled() ){ 
				_cat.debug( "Calling function:"+func );
			}
			// Executes document-to-request conversion, token stamping and request-to-document
			// conversion in that order.
			final Document outDoc = func.execute( document );
			
			isSuccess = true;
			if (_cat.isVerboseEnabled()) { 
				// The output is passed through the sanitizer before it reaches the verbose log.
				_cat.verbose(
						"returning output:"
							+ YFCDocument.getDocumentFor(
								DocumentTransformer.DocumentInfo.getSanitizedDocument( outDoc
								, new DocumentTransformer.Sanitizer() )));
			}
			
			return outDoc;
		}catch(RuntimeException ex) {
			// Logged with the full error message before the wrapped exception leaves, because the
			// caller only sees the wrapper.
			_cat.error(formErrorLogMessage(name, ex, document),ex);
			throw getExceptionCreator().createNew(formErrorMessage(name, ex), ex);
		} finally {
			// Runs on success and failure alike; for example a start of 1000 ms and an end of 1250
			// ms reports 250 ms with the isSuccess flag.
			StatisticsHandler.callOnCompletionStat( 
					statisticsReceiverProp, document, 
					System.currentTimeMillis()-startMillis, isSuccess );
			_cat.endTimer(name);
		}
	}
	
	// keeps the statistics receiver property in sync with the (overridable) getStatisticsReceiver()
	private void updateStatisticsReceiver(){
		statisticsReceiverProp.setValue( getStatisticsReceiver() );
	}
	
	/**
	 * Produces "Failed to invoke RemoteApplicationOAuth:" followed by the exception message, or by
	 * "null" when the message is null.
	 */
	private String formErrorMessage(final String name, final RuntimeException ex) {
		return new StringBuffer()
			.append("Failed to invoke ").append(name).append(":")
			.append(ex.getMessage()).toString();
	}
	/**
	 * Adds the function's toString to the message; the input document is added only when
	 * remoteadapter.log.input.onerror is true, which defaults to false.
	 */
	private String formErrorLogMessage(final String name, final RuntimeException ex, final Document input) {
		final StringBuffer buffer = new StringBuffer()
		.append(formErrorMessage(name, ex)).append(":")
		.append("for function: ").append(getStampingFunction());
		
		// configurable logging of the inputs
		final boolean logInputs = YFCConfigurator.getInstance().getBooleanProperty( "remoteadapter.log.input.onerror", false );
		
		if( logInputs ){
			buffer.append(":").append("for input:")
					.append(YFCDocument.getDocumentFor( input ));
		}
		return buffer.toString();
	}
	
	@Override
	public void setProperties(Properties properties) 
			throws URISyntaxException 
	{	
		// Each missing key yields null, and only present keys overwrite their property, so missing
		// keys keep their current values.
		final String IV_CLIENT_ID = properties.getProperty("IV_CLIENT_ID", null);
		final String IV_SECRET = properties.getProperty("IV_SECRET", null);
		final String OAUTH_ENDPOINT = properties.getProperty("OAUTH_ENDPOINT", null);
		final String OAUTH_REFRESH_TIME_CUTOFF_MINUTES = 
			properties.getProperty("OAUTH_REFRESH_TIME_CUTOFF_MINUTES", null);
		final String OAUTH_ENCODE_CREDENTIALS = 
			properties.getProperty("OAUTH_ENCODE_CREDENTIALS", null);
		
		if(IV_CLIENT_ID != null){ getClientId().setValue(IV_CLIENT_ID); }
		
		if(IV_SECRET != null){ getClientSecret().setValue(IV_SECRET); }
		
		// A malformed OAUTH_ENDPOINT throws URISyntaxException here, after the client id and
		// secret have already been updated.
		if(OAUTH_ENDPOINT != null){ getRelativeOAuthEndpoint().setValue( new URI( OAUTH_ENDPOINT ) ); }
		
		if(OAUTH_REFRESH_TIME_CUTOFF_MINUTES != null){ 
			// Minutes become milliseconds, for example "30" gives 1800000; a non-numeric value
			// throws NumberFormatException from Long.parseLong.
			getOauthTokenRefreshCutoff().setValue( new Long( 
					TimeUnit.MILLISECONDS.convert(
							Long.parseLong( OAUTH_REFRESH_TIME_CUTOFF_MINUTES ), 
							TimeUnit.MINUTES ) ) );
		}
		
		if(OAUTH_ENCODE_CREDENTIALS != null){ 
			// new Boolean(String) yields true only for "true" in any letter case; any other text
			// sets false.
			getOauthEncodeCredentials().setValue( new Boolean( OAUTH_ENCODE_CREDENTIALS ) );
		}
				
	}
	
	/**
	 * These accessors return the live property objects, so setValue on them changes what the chain
	 * uses.
	 */
	protected Function<Document,Document,RuntimeException> getStampingFunction(){ 
		return this.oauthStampingFunction; 
	}
	protected DynamicProperty<String> getClientId(){ return this.clientId; }
	protected DynamicProperty<String> getClientSecret(){ return this.clientSecret; }
	protected DynamicProperty<URI> getRelativeOAuthEndpoint(){ return this.oauthEndpointPartialPath; }
	protected DynamicProperty<Long> getOauthTokenRefreshCutoff(){ return this.oauthTokenRefreshCutoffMillis; }
	protected DynamicProperty<Boolean> getOauthEncodeCredentials(){ return this.oauthEncodeCredentials; }
	
	protected static Function<Document,Document,RuntimeException> assembleOauthStampingFunction( 
			final Endpoint<Request,OAuthResponse,RuntimeException> oauthEndpoint,
			final DateResolver dateResolver,
			final DynamicProperty<Long> refreshCutoffMillis ){
		
		// One transformer instance is used at both ends of the chain; RequestDocumentTransformer
		// receives it to turn the request back into a document.
		final DocumentRequestTransformer docReqTrans = new DocumentRequestTransformer();
		
		// Order matters: the document becomes a Request, the token stamper works on that Request,
		// then the Request becomes a Document again.
		return new FunctionChain<Document,Request,RuntimeException>( docReqTrans )
				.postpend( new OAuthTokenStamper( oauthEndpoint, dateResolver, refreshCutoffMillis ) )
				.postpend( new RequestDocumentTransformer( docReqTrans ) );
	}
	
	/**
	 * assembles the oauth access token retrieval endpoint.
	 */
	protected static Endpoint<Request,OAuthResponse,RuntimeException> assembleOauthRequestEndpoint(
			final DynamicProperty<StatisticsReceiver<Document>> statisticsReceiverProp,
			final CloseableHttpClient client,
			final Property<String, ? extends RuntimeException> clientId,
			final Property<String, ? extends RuntimeException> clientSecret,
			final Property<URI, ? extends RuntimeException> oauthURI,
			final Property<Boolean, ? extends RuntimeException> encodeCredentials,
			final DateResolver dateResolver ){
		
		// The formatter reads the URI property when it formats a request; it is passed both as the
		// first request step and to prepend below.
		final OAuthRequestFormatter requestFormatter 
			= new OAuthRequestFormatter( oauthURI );
		
		final OAuthRequestStamper<Request, ? extends RuntimeException> requestStamper =
				new ApplicationOAuthRequestStamper( clientId, clientSecret, encodeCredentials );
		
		// Formatting runs before credential stamping, so the stamper works on an already formatted
		// request.
		final RequestHandler<Request,RuntimeException> requestHandler =
				new RequestHandler<Request,RuntimeException>( requestFormatter )
					.postpend( requestStamper );
		
		final OAuthResponseParser<Response, OAuthResponse, ? extends RuntimeException> oAuthResponseParser =
				new DefaultOAuthResponseParser( dateResolver );
		// DefaultRestErrorReader is handed to the validator for reading errors from unsuccessful
		// responses.
		final SuccessfulRestStatusValidator responseValidator =
				new SuccessfulRestStatusValidator( new DefaultRestErrorReader() );
		// The validator is prepended so the status is checked before the parser reads the body.
		final ResponseHandler<OAuthResponse, RuntimeException> responseHandler =
				new ResponseHandler<OAuthResponse, RuntimeException>( oAuthResponseParser )
					.prepend( responseValidator );
		
		// The HTTP wrapper records call statistics through the same receiver property used by
		// invoke.
		final Endpoint<Request, OAuthResponse, RuntimeException> endpoint =
				RestEndpointBuilder.getCoreEndpointBuilder(
						new HttpClientWrapper(
								client, new StatisticsHandler( statisticsReceiverProp ) ) )
							.prepend( requestHandler, requestFormatter )
							.postpend( responseHandler ).build();
		
		return endpoint;
	}
	
}
