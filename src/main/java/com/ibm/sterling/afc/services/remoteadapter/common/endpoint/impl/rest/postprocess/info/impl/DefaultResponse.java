package com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.impl;

import com.ibm.sterling.afc.services.remoteadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.remoteadapter.common.struct.pair.KVPair;

import java.util.List;

/**
 * Immutable value of a completed call. The header list is stored as passed in.
 */
public class DefaultResponse implements Response
{
	private final int status;
	private final List<KVPair<String, String>> headers;
	private final String body;

	public DefaultResponse(final int status, final List<KVPair<String, String>> headers, final String body)
	{
		this.status = status;
		this.headers = headers;
		this.body = body;
	}

	@Override
	public int getStatus()
	{
		return this.status;
	}

	@Override
	public List<KVPair<String, String>> getHeaders()
	{
		return this.headers;
	}

	@Override
	public String getBody()
	{
		return this.body;
	}

	/**
	 * The body is left out (callers log it separately, and not for OAuth replies); headers are
	 * printed through each pair's toSanitizedString.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("{status=").append(this.status).append("|headers=");
		if (this.headers == null)
		{
			sb.append("null");
		}
		else
		{
			sb.append('[');
			for (int k = 0; k < this.headers.size(); k++)
			{
				if (k > 0)
				{
					sb.append(", ");
				}
				sb.append(this.headers.get(k).toSanitizedString());
			}
			sb.append(']');
		}
		return sb.append('}').toString();
	}
}
