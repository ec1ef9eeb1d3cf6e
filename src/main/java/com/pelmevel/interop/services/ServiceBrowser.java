/*
 * Reports only whether more messages remain to read.
 */
package com.pelmevel.interop.services;

public interface ServiceBrowser {
    public boolean hasMoreMessages();
}
