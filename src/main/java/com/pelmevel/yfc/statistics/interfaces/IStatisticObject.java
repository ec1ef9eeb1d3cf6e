package com.pelmevel.yfc.statistics.interfaces;

/**
 * One named statistic value with the server and context it was taken on, as handed to a
 * PLTStatisticsConsumer.
 */
public interface IStatisticObject {

	public String getHostName();

	public String getServerName();

	public String getServerId();

	public String getServiceName();

	public String getServiceType();

	public String getContextName();

	public String getStatName();

	public double getStatValue();
}
