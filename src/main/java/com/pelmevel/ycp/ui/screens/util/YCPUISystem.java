package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.ycp.common.YCPEnv;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCException;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

public class YCPUISystem extends YCPEnv {


	/**
	 * One frame shared by the whole UI. Classes such as YCPIconWithText read resource strings
	 * through it, so it must be set before they paint.
	 */
	private static YFCFrame aFrame;


	/**
	 * Used internally for development mode trace.
	 */
    private static boolean  traceOn = false;
	/**
	 * Used internally to get formatted trace timestamp
	 */
	private static YTimestamp traceDt = YTimestamp.newTimestamp();


	/*
	 * The protected constructor not allowing the creation of objects outside subclasses
	 */
	protected YCPUISystem() {

		super();

	}

	/**
	 * return the static frame object;
	 * @return
	 */
	public static YFCFrame getFrame()	{
		return aFrame;
	}

	/**
	 * set the static frame
	 * @param oFrame frame
	 */
	public static void setFrame( YFCFrame oFrame ) {
		aFrame = oFrame;
	}


	/**
	 * Writes a trace of the object to System.out with the trace identifier "NullId",
	 * if trace is on.
	 * @param obj the object to be traced
	 */
	public static void trace(Object obj) {
		// traceOn is checked before the message is built, so disabled tracing never formats
		// documents or maps.
		if (traceOn)
			trace("NullId", obj2String(obj));
	}


	/**
	 * Writes a trace of the map to System.out with the trace identifier "NullId",
	 * if trace is on.
	 * @param map the map to be traced
	 */
	public static void trace(Map map) {
	    if (traceOn)
	        trace("NullId", mapToString(map));
	}


	/**
	 * Writes a trace from a behavior to System.out if trace is on.
	 * @param bhvr the behavior to be traced
	 * @param obj the object reference to be traced
	 */
	public static void trace(YFCBehavior bhvr, Object obj) {
		if (traceOn)
			trace(  getTraceId(bhvr), obj2String(obj));
	}

	/**
	 * Writes a trace from a behavior to System.out if trace is on.
	 * @param bhvr the behavior to be traced
	 * @param map the map to be traced
	 */
	public static void trace(YFCBehavior bhvr, Map map) {
		if (traceOn)
		    trace(getTraceId(bhvr), mapToString(map));
	}
	
	private static String obj2String(Object obj) {
		String objString = "null";
		if (obj != null) {
			// Documents and elements trace as their XML string, maps in key=value form, and
			// anything else through toString.
			if (obj instanceof YFCDocument) {
				objString = ((YFCDocument)obj).getString();
			}
			else if (obj instanceof YFCElement) {
				objString = ((YFCElement)obj).getString();
			}
			else if (obj instanceof Map) {
			    objString = mapToString( (Map) obj);
			}
			else {
				objString = obj.toString();
			}
		}
		return objString;
	}

	private static String getTraceId( YFCBehavior bhvr ) {
		String traceId = "NullId";
		if (bhvr != null) {
			// The behavior must have a form. The form's TRACEID client property tags its traces,
			// and "NullId" is used when it is absent.
			String id = (String)bhvr.getForm().getClientProperty("TRACEID");
			if (id != null)
				traceId = id;
		}
		return traceId;
	}

	private static void trace(String traceId, String msg) {
		if (traceId == null)
			traceId = "null";
		// traceDt is a single static timestamp that is reset on each call and formatted straight
		// away.
		String stamp;
		synchronized (traceDt) {
			traceDt.setTime(System.currentTimeMillis());
			stamp = traceDt.getString();
		}
		// The line format is timestamp : user id : trace id : message.
		String traceMsg = stamp + " : " + getUserId() + " : " + traceId + " : " + msg;
		System.out.println(traceMsg);
	}

	/**
	 * Turns the trace function on (true) and off (false).
	 * @param on
	 */
	public static void setTrace(boolean on) {
		// Tracing is off by default, so every trace call does nothing until this is called with
		// true.
		traceOn = on;
	}

	public static boolean isTraceOn(){
		return traceOn;
	}

	private static String mapToString(Map map) {
	    if (map != null) {
            StringBuffer buf = new StringBuffer();
            // Pairs are joined with "&" in the map's iteration order. For example, {a=1, b=2}
            // gives "a=1&b=2".
            Iterator keysItr = map.keySet().iterator();
            int i=0;
            while (keysItr.hasNext()) {
                Object key = keysItr.next();
                if (i == 0)
                    buf.append(key.toString() + "=" + String.valueOf(map.get(key)));
                else
                    buf.append("&" + key.toString() + "=" + String.valueOf(map.get(key)));
                i++;
            }
            return buf.toString();
	    } else {
	        return "null";
	    }
	}
	
	
	
	/*
	 * Any YFCException from the behavior is rethrown as is.  If the exception is an
	 * InvocationTargetException with a YFCException as the target then that target is thrown;
	 * any other Exception target is wrapped in a newly constructed YFCException, and for a
	 * non-Exception target the InvocationTargetException itself is wrapped.  Otherwise the
	 * exception itself is wrapped in a newly constructed YFCException.
	 */
    public static void throwBehaviorInitYFCException(Exception ex) {
        // This method always throws and never returns normally. Reflection wrappers are unwrapped
        // so callers see the behavior's own YFCException.
        if (ex instanceof YFCException)
            throw (YFCException)ex;
        else if (ex instanceof InvocationTargetException) {
            Throwable e = ((InvocationTargetException)ex).getTargetException();
            if (e instanceof YFCException)
                throw (YFCException)e;
            else
                throw new YFCException(e instanceof Exception ? (Exception)e : ex);
        }
        throw new YFCException(ex);
     }
}
