/*
 * Receives the container user ID through its single setter method.
 */
package com.pelmevel.interop.client;

public interface ContainerUserIdHolder {
    void setContainerUserId(String a_containerUserId);
}
