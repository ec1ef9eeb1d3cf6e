/*
 * Immutable request value: every field is final, and each setter builds a fresh DefaultRequest
 * that carries the one changed value plus the current others, so callers must keep the returned
 * object. The header and parameter lists are stored by reference, so the derived copies share
 * them. toString gives a log line that omits the body and prints list entries in sanitized form,
 * while getFullXml renders the whole request through a static conversion chain shared by the
 * class.
 */
package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.component.RequestDocumentTransformer;
import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.remoteadapter.common.function.Function;
import com.ibm.sterling.afc.services.remoteadapter.common.function.chain.FunctionChain;
import com.ibm.sterling.afc.services.remoteadapter.common.function.impl.DocumentToStringConverter;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;

import java.net.URI;
import java.util.List;

public class DefaultRequest implements Request
{
	/**
	 * Converts a request object to an XML String
	 */
	private static final Function<Request, String, RuntimeException> requestStringTransformer;

	static
	{
		// Built once for the class and shared by all instances; it runs RequestDocumentTransformer
		// and appends DocumentToStringConverter to work on its output.
		requestStringTransformer = new FunctionChain<>(new RequestDocumentTransformer()).postpend(new DocumentToStringConverter());

	}

	private final String method;
	private final URI uri;
	private final List<KVPair<String, String>> headers;
	private final List<KVPair<String, String>> parameters;
	private final String body;
	private final String type;

	/**
	 * Instantiates a new Default request.
	 *
	 * @param method  the method
	 * @param uri     the uri
	 * @param headers the headers
	 * @param params  the params
	 * @param body    the body
	 */
	public DefaultRequest(final String method, final URI uri, final List<KVPair<String, String>> headers, final List<KVPair<String, String>> params, String body)
	{
		// Requests built without a type get the label "DefaultRequest", which differs from
		// Request.OAUTHREQ.
		this(method, uri, headers, params, body, "DefaultRequest");
	}

	/**
	 * Instantiates a new Default request.
	 *
	 * @param method  the method
	 * @param uri     the uri
	 * @param headers the headers
	 * @param params  the params
	 * @param body    the body
	 * @param type    the type
	 */
	public DefaultRequest(final String method, final URI uri, final List<KVPair<String, String>> headers, final List<KVPair<String, String>> params, String body, String type)
	{
		this.method = method;
		this.uri = uri;
		this.headers = headers;
		this.parameters = params;
		this.body = body;
		this.type = type;
	}

	@Override
	public String getMethod()
	{
		return this.method;
	}

	@Override
	public URI getURI()
	{
		return this.uri;
	}

	@Override
	public List<KVPair<String, String>> getHeaders()
	{
		return this.headers;
	}

	@Override
	public List<KVPair<String, String>> getParameters()
	{
		return this.parameters;
	}

	@Override
	public String getBody()
	{
		return this.body;
	}

	@Override
	public String getType()
	{
		return this.type;
	}

	@Override
	public DefaultRequest setMethod(String method)
	{
		// Returns a new object and leaves this one unchanged; the type is carried over because the
		// interface has no setter for it.
		return new DefaultRequest(method, this.getURI(), this.getHeaders(), this.getParameters(), this.getBody(), this.getType());
	}

	@Override
	public DefaultRequest setURI(URI uri)
	{
		return new DefaultRequest(this.getMethod(), uri, this.getHeaders(), this.getParameters(), this.getBody(), this.getType());
	}
	
	@Override
	public DefaultRequest setHeaders(List<KVPair<String, String>> headers)
	{
		return new DefaultRequest(this.getMethod(), this.getURI(), headers, this.getParameters(), this.getBody(), this.getType());
	}

	@Override
	public DefaultRequest setParameters(List<KVPair<String, String>> parameters)
	{
		return new DefaultRequest(this.getMethod(), this.getURI(), this.getHeaders(), parameters, this.getBody(), this.getType());
	}

	@Override
	public DefaultRequest setBody(String body)
	{
		return new DefaultRequest(this.getMethod(), this.getURI(), this.getHeaders(), this.getParameters(), body, this.getType());
	}

	@Override
	public String toString()
	{
		// The body is not printed, and a null list shows as "null" because getSanitizedListString
		// returns null for it.
		return "{type=" + this.type + "|method=" + this.method + "|uri=" + this.uri + "|params=" + getSanitizedListString(this.parameters) + "|headers="
				+ getSanitizedListString(this.headers) + "}";
	}

	private String getSanitizedListString(List<KVPair<String, String>> l)
	{
		if (l == null)
		{
			return null;
		}
		// An empty list is handled here because the loop below writes the closing bracket only
		// after its last element, so an empty list would otherwise produce just "[".
		if (l.size() == 0)
		{
			return "[]";
		}
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (int k = 0; k < l.size(); k++)
		{
			KVPair<String, String> kvPair = l.get(k);
			sb.append(kvPair.toSanitizedString());
			// For two pairs a and b this gives "[" + a + ", " + b + "]": the last index gets the
			// bracket and every earlier one gets a separator.
			if (k == l.size() - 1)
			{
				sb.append("]");
			}
			else
			{
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	/**
	 * Gets the whole request as an XML string.
	 *
	 * @return the full xml
	 */
	public String getFullXml()
	{
		// Unlike toString, this passes the whole object, body included, through the shared chain,
		// and any RuntimeException from the chain propagates to the caller.
		return requestStringTransformer.execute(this);
	}

}
