/*
 * Acts as a custom API that sends an XML request document to a REST service and returns the reply
 * as a Document. Each instance assembles, at construction, an Endpoint chain: a request handler
 * parses the input document, an HttpClientWrapper makes the call and reports statistics, and a
 * response handler validates the status before writing the output. All instances share one lazily
 * created static HTTP client, so whichever trust flag is seen first decides the client for the
 * whole JVM. invoke wraps the endpoint call with timing and logging, turns RuntimeExceptions into
 * adapter exceptions, and records a completion statistic whether or not the call succeeded.
 */
package com.ibm.sterling.afc.services.utils;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.RestEndpointBuilder;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.DefaultRestErrorReader;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.ResponseHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.ResponseDocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.RequestHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component.DocumentRequestTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.component.DocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.HttpClientWrapper;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process.StatisticsHandler;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.statistics.StatisticsReceiver;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.property.impl.DynamicProperty;
import com.ibm.sterling.afc.services.remoteadapter.conn.man.RestClientManager;
import com.ibm.sterling.afc.services.remoteadapter.exception.DefaultExceptionCreator;
import com.ibm.sterling.afc.services.remoteadapter.exception.ExceptionCreator;
import com.ibm.sterling.afc.services.remoteadapter.exception.RemoteAdapterException;
import com.ibm.sterling.afc.services.remoteadapter.properties.GlobalAdapterProperties;
import com.pelmevel.interop.japi.YIFCustomApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.apache.http.impl.client.CloseableHttpClient;
import org.w3c.dom.Document;

public class RemoteAPI implements YIFCustomApi {

	public static final String RETRY_SAFE = "RetrySafe";

	/*
	 * Logger for this class
	 */
	private static final YFCLogCategory _cat = YFCLogCategory.instance(RemoteAPI.class);

	/*
	 * Endpoint of the REST adapter Needs the same generic specifications as in
	 * the RestEndpointBuilder
	 */
	private final Endpoint<Document, Document, RuntimeException> restEndpoint;

	/**
	 * Holds the statistics receiver in a mutable property shared with the endpoint's
	 * StatisticsHandler, so changing its value changes what the running endpoint reports to.
	 */
	private final DynamicProperty<StatisticsReceiver<Document>> statisticsReceiverProp;

	private final ExceptionCreator<RemoteAdapterException> exceptionCreator = new DefaultExceptionCreator();

	/**
	 * Volatile so the unsynchronized null check in getHttpClient sees a client fully published by
	 * initializeHttpClient.
	 */
	private static volatile CloseableHttpClient _client;

	private static CloseableHttpClient getHttpClient(boolean implicitlyTrust) {

		// Fast path without locking; only the first callers reach the synchronized initializer.
		if (_client == null) {

			initializeHttpClient(implicitlyTrust);

		}
		return _client;
	}

	private static synchronized void initializeHttpClient(boolean implicitlyTrust) {

		// Second check under the lock: a later call's implicitlyTrust value is ignored once a
		// client exists, even if it differs from the one used first.
		if (_client != null) {

			return;

		}

		_client = implicitlyTrust ? RestClientManager.TRUSTING.getClient() : RestClientManager.DEFAULT.getClient();
	}
	/* Zero arg constructor for use by API factory */

	public RemoteAPI() {

		// The trust choice comes from the global adapter properties rather than from the caller.
		this(GlobalAdapterProperties.implicitlyTrustConnection());

	}

	/* Explicitly trust flag */
	public RemoteAPI(boolean implicitlyTrust, boolean supressErrorLogging) {
		this(getHttpClient(implicitlyTrust), supressErrorLogging);
	}

	/* Explicitly trust flag */
	public RemoteAPI(boolean implicitlyTrust) {

		this(getHttpClient(implicitlyTrust));

	}

	/* Client constructor (less one arg ctor) */
	public RemoteAPI(CloseableHttpClient client) {

		// Passes no statistics receiver, so completion statistics go to a null receiver unless a
		// subclass supplies one.
		this(null, client);

	}
	public RemoteAPI(CloseableHttpClient client, boolean supressErrorLogging) {

		this(null, client, supressErrorLogging);

	}	
	
	/* Full custom constructor with error logging flag */
	public RemoteAPI(StatisticsReceiver<Document> statisticsReceiver, CloseableHttpClient client, boolean supressErrorLogging) {

		statisticsReceiverProp = new DynamicProperty<StatisticsReceiver<Document>>(statisticsReceiver);
		restEndpoint = assembleRestEndpoint(statisticsReceiverProp, client, supressErrorLogging);
	}	
	/* Full custom constructor */

	public RemoteAPI(StatisticsReceiver<Document> statisticsReceiver, CloseableHttpClient client) {

		statisticsReceiverProp = new DynamicProperty<StatisticsReceiver<Document>>(statisticsReceiver);

		restEndpoint = assembleRestEndpoint(statisticsReceiverProp, client, false);

	}

	protected String getName() {

		return "RemoteAPI";

	}

	protected ExceptionCreator<? extends Exception> getExceptionCreator() {

		return this.exceptionCreator;

	}

	protected StatisticsReceiver<Document> getStatisticsReceiver() {

		return statisticsReceiverProp.getValue();

	}

	/**
	 * Re-reads the receiver through the overridable getter before each call; by default this sets
	 * the property to its own value, but a subclass overriding getStatisticsReceiver can supply a
	 * receiver per invocation.
	 */
	private void updateStatisticsReceiver() {

		statisticsReceiverProp.setValue(getStatisticsReceiver());

	}

	public Document invoke(YFSEnvironment env, Document document) {

		String name = getName();
		_cat.beginTimer(name);

		if (_cat.isVerboseEnabled()) {

			// The input is sanitized before it is logged and is only built when verbose logging is
			// on.
			_cat.verbose("input doc:"
					+ YFCDocument
							.getDocumentFor(DocumentTransformer.DocumentInfo.getSanitizedDocument(document, new DocumentTransformer.Sanitizer())));

		}

		boolean isSuccess = false;
		long startTime = System.currentTimeMillis();
		updateStatisticsReceiver();

		try {

			Function<Document, Document, RuntimeException> func = getRestEndpoint();

			if (_cat.isDebugEnabled()) {

				_cat.debug("Calling endpoint:" + func);

			}

			Document outDoc = func.execute(document);
			// Set only after execute returns, so any exception leaves the completion statistic
			// marked as a failure.
			isSuccess = true;

			if (_cat.isVerboseEnabled()) {

				_cat.verbose("returning output:" + YFCDocument.getDocumentFor(outDoc));

			}

			return outDoc;

		} catch (RuntimeException ex) {

			// The adapter exception wraps the cause with a message such as "Failed to invoke
			// RemoteAPI : timeout" for a cause whose message is "timeout".
			throw getExceptionCreator().createNew(formErrorMessage(name, ex), ex);

		} finally {

			// The duration is measured from just before the statistics receiver update to the end
			// of the call, including failed calls.
			StatisticsHandler.callOnCompletionStat(statisticsReceiverProp, document,
					System.currentTimeMillis() - startTime, isSuccess);

			_cat.endTimer(name);

		}
	}

	private String formErrorMessage(String name, RuntimeException ex) {

		return new StringBuffer().append("Failed to invoke ").append(name).append(" : ").append(ex.getMessage())
				.toString();
	}

	private String formErrorLogMessage(String name, RuntimeException ex, Document input) {

		StringBuffer buffer = new StringBuffer().append(formErrorMessage(name, ex)).append(" : ")
				.append("for endpoint: ").append(getRestEndpoint());

		// The sanitized input is appended only when the configuration property is set to true; it
		// defaults to false.
		if (YFCConfigurator.getInstance().getBooleanProperty("remoteadapter.log.input.onerror", false)) {

			buffer.append(":").append("for input:")
					.append(YFCDocument.getDocumentFor(DocumentTransformer.DocumentInfo.getSanitizedDocument(input, new DocumentTransformer.Sanitizer())));

		}

		return buffer.toString();
	}

	/**
	 * Properties are ignored; the endpoint is fixed when the object is constructed.
	 */
	@Override
	public void setProperties(Properties properties) {

	}

	protected Endpoint<Document, Document, RuntimeException> getRestEndpoint() {

		return this.restEndpoint;
	}

	protected static Endpoint<Document, Document, RuntimeException> assembleRestEndpoint(
			Property<? extends StatisticsReceiver<Document>, RuntimeException> statisticsReceiverProp,
			CloseableHttpClient client, boolean supressErrorLogging) {

		/*
		 * Parses/transforms the input Document for the HTTP call.
		 */
		DocumentRequestTransformer inputDocumentParser = new DocumentRequestTransformer();

		/*
		 * Work to be run before making the REST call to the remote service.
		 */
		RequestHandler<Document, RuntimeException> requestHandler = new RequestHandler<Document, RuntimeException>(inputDocumentParser);

		/*
		 * Writes the call output back into the returned Document.
		 */
		ResponseDocumentTransformer outputDocumentWriter = new ResponseDocumentTransformer(inputDocumentParser);

		/* Check response status */
		SuccessfulRestStatusValidator responseValidator = new SuccessfulRestStatusValidator(new DefaultRestErrorReader(), supressErrorLogging);

		// The status validator is prepended to the writer, so the status is checked before the
		// output is written.
		ResponseHandler<Document, RuntimeException> responseHandler = new ResponseHandler<Document, RuntimeException>(outputDocumentWriter).prepend(responseValidator);

		// The same inputDocumentParser instance feeds both the request handler and the response
		// writer, and the HTTP wrapper reports to the same statistics property that invoke
		// updates.
		Endpoint<Document, Document, RuntimeException> endpoint = RestEndpointBuilder
				.getCoreEndpointBuilder(new HttpClientWrapper(client, new StatisticsHandler(statisticsReceiverProp)))
				.prepend(requestHandler, inputDocumentParser).postpend(responseHandler).build();

		return endpoint;

	}

}
