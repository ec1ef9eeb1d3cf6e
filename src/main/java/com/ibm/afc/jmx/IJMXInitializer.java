package com.ibm.afc.jmx;

/**
 * A service, registered in PLTServiceRegistry under this interface's name, that registers its
 * MBeans when the server starts (PLTJMXUtils.initJmxMBeans).
 */
public interface IJMXInitializer {

	void registerMBeans() throws Exception;
}
