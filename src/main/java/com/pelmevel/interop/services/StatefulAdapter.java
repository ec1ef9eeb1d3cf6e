/*
 * An Adapter that can also commit, roll back and release a YFSEnvironment, each able to fail with
 * YFSException.
 */
package com.pelmevel.interop.services;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

public interface StatefulAdapter extends Adapter {
    public void commit(YFSEnvironment env) throws YFSException;

    public void rollback(YFSEnvironment env) throws YFSException;

    public void releaseEnvironment(YFSEnvironment env) throws YFSException;
}
