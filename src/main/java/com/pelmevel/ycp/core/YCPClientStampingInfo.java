package com.pelmevel.ycp.core;

/**
 * Client accounting information stamped on a database connection:
 * UserId&ProgId&HostIPAddress of the context, each void part shown as "--".
 */
public class YCPClientStampingInfo
{
	private String clientAccountingInformation;

	public void stampClientAccountingInfoFromContext(YCPContext context)
	{
		if (context == null)
		{
			clientAccountingInformation = null;
			return;
		}
		clientAccountingInformation = YCPDbStampingInfo.formatData(context.getUserId()) + "&"
				+ YCPDbStampingInfo.formatData(context.getProgId()) + "&"
				+ YCPDbStampingInfo.formatData(context.getHostIPAddress());
	}

	public String getClientAccountingInformation()
	{
		return clientAccountingInformation;
	}
}
