/*
 * Getter and setter pair for a raw HashMap of client properties.
 */
package com.pelmevel.interop.client;

import java.util.HashMap;

public interface ClientVersionSupport {

    HashMap getClientProperties();
    void setClientProperties(HashMap properties);
}
