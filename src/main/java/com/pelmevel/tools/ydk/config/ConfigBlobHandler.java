package com.pelmevel.tools.ydk.config;

/**
 * Where the large values (blobs) of the records of a deployment are kept apart from the record
 * XML. No code in the tree reads or writes through it yet.
 */
public interface ConfigBlobHandler {
}
