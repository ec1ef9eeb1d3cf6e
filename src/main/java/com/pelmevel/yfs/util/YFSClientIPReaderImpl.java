package com.pelmevel.yfs.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.util.YFSClientIPReader;

import javax.servlet.http.HttpServletRequest;

/**
 * The configured header is tried first, then X-Forwarded-For if enabled, then the socket's remote
 * address.
 */
public class YFSClientIPReaderImpl implements YFSClientIPReader {
    public static YFCLogCategory cat = YFCLogCategory.instance(YFSClientIPReaderImpl.class);

    public String readClientIP(HttpServletRequest request) {
        String ipAddress;
        String ipHeaderAttribute = YFSSystem.getProperty("yfs.clientip.httprequest.ipHeaderAttribute");
        /**
         * If a header attribute has been configured, read from the specified
         * header attribute. This will take precedence over the
         * X-Forwarded-For attribute.
         */
        if (!YFCCommon.isVoid(ipHeaderAttribute)) {
            ipAddress = request.getHeader(ipHeaderAttribute);
            cat.debug("IP address read from configured header attribute [" + ipHeaderAttribute + "] is :" + ipAddress);
            // A header that is missing or void falls through to the next source instead of being
            // returned.
            if (!YFCCommon.isVoid(ipAddress)) {
                return ipAddress;
            }
        }

        /**
         * If we are told to use X-Forwarded-For attribute, read its value and
         * use it
         */
        if ("Y".equalsIgnoreCase(YFSSystem.getProperty("yfs.clientip.httprequest.useForwardedFor"))) {
            // The header value is returned unchanged, so a comma-separated chain of addresses
            // comes back as one string.
            ipAddress = request.getHeader("X-Forwarded-For");
            cat.debug("IP address String read from X-Forwarded-For is :" + ipAddress);
            if (!YFCCommon.isVoid(ipAddress)) {
                return ipAddress;
            }
        }

        /**
         * Eventually default to check from the client IP attribute.
         */
        cat.debug("reading the client IP address from remote Adress attribute as :" + request.getRemoteAddr());
        // The last fallback always yields an address, even if the property lookup finds nothing.
        return request.getRemoteAddr();
    }

}
