package com.pelmevel.tools.ydk.config.synch;

/**
 * Header the synchronization attaches once to a reference of an entity (YFCEntityRef). No code in
 * the tree reads from it yet.
 */
public class EntityHeader {
}
