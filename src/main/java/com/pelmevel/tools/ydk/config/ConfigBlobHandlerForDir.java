package com.pelmevel.tools.ydk.config;

import java.io.File;

/**
 * The blobs of an XML deployment folder, kept in that folder.
 */
public class ConfigBlobHandlerForDir implements ConfigBlobHandler {
    private final File dir;

    public ConfigBlobHandlerForDir(File dir) {
        this.dir = dir;
    }
}
