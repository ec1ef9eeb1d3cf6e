package com.pelmevel.tools.ydk.config.custom;

/**
 * A GUID value the deployment context keeps by key for the run. No code in the tree reads from it
 * yet.
 */
public class Guid {
}
