/*
 * Getter and setter for a client's host IP address string.
 */
package com.pelmevel.interop.client;

public interface ClientInfo {
    String getHostIPAddress();
    void setHostIPAddress(String hostIPAddress);
}
