package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.process;

import java.net.URI;

/**
 * Immutable record of one HTTP call, handed to StatisticsHandler. HttpClientWrapper sets the
 * status to -1 when no status line was received.
 */
public class DefaultTimedResponse implements TimedResponse
{
	private final int statusCode;
	private final long timeTaken;
	private final URI origRequestUri;
	private final String origReqMethod;

	/**
	 * Instantiates a new Default timed response.
	 *
	 * @param timeTaken       the time taken
	 * @param originalReqUri  the original req uri
	 * @param origReqMethod   the orig req method
	 * @param statusCode the status code
	 */
	public DefaultTimedResponse(long timeTaken, URI originalReqUri, String origReqMethod, final int statusCode)
	{
		this.statusCode = statusCode;
		this.timeTaken = timeTaken;
		this.origRequestUri = originalReqUri;
		this.origReqMethod = origReqMethod;
	}

	@Override
	public long invocationTimeMilliSec()
	{
		return this.timeTaken;
	}

	@Override
	public URI getOriginalRequestUri()
	{
		return this.origRequestUri;
	}

	@Override
	public String getOriginalRequestMethod()
	{
		return this.origReqMethod;
	}

	@Override
	public int getStatus()
	{
		return this.statusCode;
	}

	@Override
	public String toString()
	{
		return "Time taken:" + this.timeTaken + "|uri:" + this.origReqMethod + "@" + this.origRequestUri + "|statuscode:" + this.statusCode;
	}

}
