/*
 * Two-digit string codes that name which calendar applies to a date: none, buyer, seller,
 * enterprise, ship node, receiving node, return nodes or dynamic.
 */
package com.pelmevel.ycp.monitor;

public interface YCPMonitorCalendarConsts
{
    /**
     * The codes are strings, not numbers, so compare them with equals; "00" means no calendar.
     */
    public static final String YCP_NO_CALENDAR = "00";
    public static final String YCP_BUYER_CALENDAR = "01";
    public static final String YCP_SELLER_CALENDAR = "02";
    public static final String YCP_ENTERPRISE_CALENDAR = "03";
    public static final String YCP_SHIP_NODE_SHIPPING_CALENDAR = "04";
    public static final String YCP_SHIP_NODE_SERVICE_CALENDAR = "05";
    public static final String YCP_RECEIVING_NODE_RECEIVING_CALENDAR = "06";
    public static final String YCP_RETURN_FROM_NODE_SHIPPING_CALENDAR = "07";
    public static final String YCP_RETURN_TO_NODE_RECEIVING_CALENDAR = "08";
    public static final String YCP_DYNAMIC_CALENDAR = "09";
}
