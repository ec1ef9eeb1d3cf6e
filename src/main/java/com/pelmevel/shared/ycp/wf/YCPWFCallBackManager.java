/*
 * Keeps one shared registry of workflow callbacks keyed by module name and answers each usage
 * query by asking every registered callback in turn. A query returns true as soon as one callback
 * reports the item in use, and false when none does, including when nothing is registered, so
 * modules call register before the queries run.
 */
package com.pelmevel.shared.ycp.wf;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Call back manager for registering the callbacks. This will internally maintain a map of
 * <module name, implementation>. 
 * 
 */
public class YCPWFCallBackManager implements YCPWFCallBack
{
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static YCPWFCallBackManager _instance = new YCPWFCallBackManager();
 
    private Map oMap = new HashMap();
    
    protected YCPWFCallBackManager()
    {
    }
    
    public static YCPWFCallBackManager getInstance()
    {
        return _instance;
    }

    public void register(String module, YCPWFCallBack oImpl)
    {
        // Registering under an existing module name replaces the earlier callback, since the map
        // keeps one value per key.
        oMap.put(module,oImpl);
    }
    
    public boolean isDocumentTypeUsed(YFSContext oEnv, String sDocType, String strCallername)
    {
        // Visits callbacks in HashMap order, not registration order, and stops at the first true,
        // so later callbacks may not be called.
        for(Iterator i = oMap.keySet().iterator();i.hasNext();)
        {
            String mod = (String)i.next();
            YCPWFCallBack oCb = (YCPWFCallBack)oMap.get(mod);
            if ( oCb.isDocumentTypeUsed(oEnv,sDocType,strCallername) == true) return true;
        }
        return false;
    }

    public boolean isStatusUsed(YFSContext oEnv, String sStatus, String sProcessType)
    {
        for(Iterator i = oMap.keySet().iterator();i.hasNext();)
        {
            String mod = (String)i.next();
            YCPWFCallBack oCb = (YCPWFCallBack)oMap.get(mod);
            if ( oCb.isStatusUsed(oEnv,sStatus, sProcessType) == true ) return true;
        }
        return false;
    }

    public boolean isPipelineUsed(YFSContext oEnv, String sPipeline)
    {
        for(Iterator i = oMap.keySet().iterator();i.hasNext();)
        {
            String mod = (String)i.next();
            YCPWFCallBack oCb = (YCPWFCallBack)oMap.get(mod);
            if ( oCb.isPipelineUsed(oEnv,sPipeline) == true ) return true;
        }
        return false;
    }
    
}
