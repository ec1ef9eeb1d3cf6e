/*
 * Gets and sets a version string on an implementing object.
 */
package com.pelmevel.interop.client;

public interface VersionSupport {
    public String getVersion();

    public void setVersion(String version);
}
