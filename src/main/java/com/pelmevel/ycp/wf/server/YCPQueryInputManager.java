/*
 * Subclass of YFSQueryInputManager whose getQueryInputXML passes the context and input map
 * straight to the base class and returns its document unchanged.
 */
package com.pelmevel.ycp.wf.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSQueryInputManager;

import java.util.Map;

/**
 * The Class YCPQueryInputManager.
 */
public class YCPQueryInputManager extends YFSQueryInputManager
{
	@Override
	public YFCDocument getQueryInputXML(YFSContext oEnv,Map inBuf) throws YFCException
	{
		return super.getQueryInputXML(oEnv,inBuf);		
	}
}
