package com.pelmevel.yfs.japi.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the address of the client that sent a request.
 */
public interface YFSClientIPReader {
    String readClientIP(HttpServletRequest request);
}
