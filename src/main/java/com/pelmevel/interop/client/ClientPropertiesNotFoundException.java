/*
 * Checked, message-only exception; EndpointConfig.asClientProperties rethrows it wrapped in a
 * RuntimeException.
 */
package com.pelmevel.interop.client;

public class ClientPropertiesNotFoundException extends Exception {
    public ClientPropertiesNotFoundException(String e) {
        super(e);
    }

}
