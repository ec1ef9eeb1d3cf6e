/*
 * Wraps a user exit call. It holds the target instance, or a flow name when useFlow is set, plus
 * helpers that render arguments as text. Other pieces run flows, save and restore transaction
 * state around the call, and throttle through YCPLockManager. It also turns exceptions into
 * YFCException. preserveStatePreUE saves the transaction id and audit flag that restoreStatePostUE
 * puts back. handleLimitedInvocation takes a Lock when count is above 0, and releaseLock gives it
 * back. Both skip throttling when the IsYantraAgentServer property is "Y".
 */
package com.pelmevel.ycp.core.ue;

import com.pelmevel.interop.japi.ServiceSuspendException;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.lock.Lockable;
import com.pelmevel.ycp.core.lock.YCPLockManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;
import com.pelmevel.yfs.japi.YFSUserExitException;

import java.lang.reflect.Field;
import java.util.Map;

import org.w3c.dom.Document;

public  class    YCPUEDefaultImpl {
	
	private static  YFCLogCategory cat = YFCLogCategory.instance(YCPUEDefaultImpl.class);

	protected Object actualInstance = null;
	protected boolean useFlow = false;	
	protected boolean handleException = true;
	private long count;
	private String ueImplKey;
	private String ueName;
	private String defaultErrorCode = "YCP0053";

	public  YCPUEDefaultImpl() {}	
	
	public  YCPUEDefaultImpl(Object instance, boolean useFlow){
		this.actualInstance = instance;
		this.useFlow = useFlow;
	}

	public void setActualInstance(Object obj){
		this.actualInstance = obj;
	}
	
	public final Object getActualInstance(){
		return this.actualInstance;
	}

	public void setUseFlow(boolean useFlow) {
		this.useFlow = useFlow;
	}
	
	public void setHandleException(boolean handleException) {
		this.handleException = handleException;
	}

	public void setDefaultErrorCode(String errorCode) {
		this.defaultErrorCode = errorCode;
	}

	/**
	 * ptypes must be at least as long as args; each output line pairs a type label with the
	 * rendered argument.
	 */
	protected String getString(String ueName, String[] ptypes, Object[] args){

		StringBuffer sbuf = new StringBuffer();

		sbuf.append(ueName+" Parameters------------- "+'\n');

		for (int i = 0; i < args.length; i++) {
			sbuf.append(ptypes[i] + " is " + getString(args[i]) + '\n');
		}	
					
		return sbuf.toString();
	}
	
	/**
	 * Map goes through YFCDataBuf and a DOM Document through YFCDocument. Any other unlisted
	 * object becomes its public fields as &name=value pairs, with non-primitive field values
	 * rendered by recursing through getFieldValue.
	 */
	protected String getString(Object out){

		if(out == null)
			return "null";
		if (out instanceof String)
			return out.toString();

		else if (out instanceof YFCDataBuf)
			return out.toString();

		else if (out instanceof YFSEnvironment)
			return out.toString();

		else if (out instanceof Map) {
			YFCDataBuf obuf = new YFCDataBuf();
			obuf.append((Map) out);			
			return obuf.toString();
		}
		else if (out instanceof Document) {
			YFCDocument oDoc = YFCDocument.getDocumentFor((Document)out);
			 return oDoc.getString();
		}
		else if (out instanceof YFCDate) 
			return out.toString();
		
		else
		{
			StringBuffer outstr = new StringBuffer();
			Field flds[] = out.getClass().getFields();
			for(int i=0; i<flds.length; i++)
				outstr.append("&"+flds[i].getName()+"="+getFieldValue(out, flds[i]));

			return outstr.toString();
		}
	}

	/**
	 * Primitive fields print with String.valueOf; reflection failures are wrapped in YFCException.
	 */
	protected String getFieldValue(Object param, Field f) {
        try {
            if(f.getType().isPrimitive())
                return String.valueOf(f.get(param));
            else
                return getString(f.get(param));
        }
        catch(Exception ex) {
            throw new YFCException(ex);
        }
    }

	protected Document invokeFlow(YFSEnvironment ctx, Document inDoc){
        try{
			// In flow mode actualInstance holds the flow name; a non-String instance fails this
			// cast and the catch below wraps it.
			String flowName = (String)this.actualInstance;
			YIFApi api = YIFClientFactory.getInstance().getLocalApi();
			return api.executeFlow(ctx, flowName, inDoc);
        }
        catch(YFSException ex) {
            // Keeps the error code and description of a YFSException instead of a generic wrap.
            YFCException yfcex = new YFCException(ex, ex.getErrorCode(), ex.getErrorDescription());
            throw yfcex;
        }
        catch(Exception ex) {
            throw new YFCException(ex);
        }
	}
	
	private boolean isCalledFromAgentServer() {
		String isAgentServerCall = YFCConfigurator.getInstance().getProperty("IsYantraAgentServer");
		if(YFCCommon.equals("Y", isAgentServerCall)) {
			return true;
		}
		return false;
	}
	
	protected Object preserveStatePreUE(YFSEnvironment oEnv, String ueName) {
		return preserveStatePreUE(oEnv);
	}
	
	protected Object preserveStatePreUE(YFSEnvironment oEnv) {
		if(oEnv instanceof YFSContext) {
			YFSContext ctx = (YFSContext) oEnv;
			// Gives the exit its own transaction id; the old id and audit flag go into YCPUEState
			// for restoreStatePostUE.
			String oOldTxnID = ctx.getTxnID();
			ctx.setTxnID(ctx.getNextTxnID());
			boolean flg = ctx.isTranAuditRequired();
			return new YCPUEState(oOldTxnID, flg);
		}
		return null;
	}
	
	static private class YCPUEState {
		private String state;
		private boolean auditReqd;
		YCPUEState(String aState, boolean aFlag) { state = aState; auditReqd = aFlag;}
		boolean getTranAuditRequired() {
			return auditReqd;
		}
		String getState() {
			return state;
		}
	}
	protected void releaseLock(YFSEnvironment oEnv)
	{
		if(isCalledFromAgentServer()) {
			return;
		}
		// Reads the Lock that handleLimitedInvocation(YFSEnvironment, String) stored; oEnv must be
		// a YCPContext.
		Lockable oLock = ((YCPContext)oEnv).getLock();
		if(oLock != null)
		{
			oLock.release();
			oLock = null;
		}
	}

	protected void restoreStatePostUE(YFSEnvironment oEnv, Object state)
	{
		if(oEnv instanceof YFSContext) {
			// state must be the YCPUEState that preserveStatePreUE returned for this context.
			YCPUEState x = (YCPUEState) state;
			YFSContext ctx = (YFSContext) oEnv;
			ctx.setTxnID(x.getState());
			ctx.setTranAuditRequired(x.getTranAuditRequired());
			// Clearing is skipped only when com.sci.clearueparams equals N.
			if(!YFCCommon.equals(YFCConfigurator.getInstance().getProperty("com.sci.clearueparams"), "N"))
				ctx.clearUEParams();
		}
		
	}


	protected void handleLimitedInvocation(YFSEnvironment oEnv, String ueName) {
		if(isCalledFromAgentServer()) {
			return;
		}
		YFSContext oCtx = (YFSContext) oEnv;
		// A count of 0 or less means no throttling. Otherwise the Lock is stored on the context
		// before lock(), so releaseLock(YFSEnvironment) can still find it if lock() throws.
		if(this.getCount() > 0) {
			Lockable oLock = YCPLockManager.getInstance().getLockable("UserExit", this.getUeImplKey());
			((YCPContext) oCtx).setLock(oLock);
			oLock.lock();
		}
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public String getUeImplKey() {
		return ueImplKey;
	}

	public void setUeImplKey(String ueImplKey){
		this.ueImplKey = ueImplKey;
	}

	public void setUeName(String ueName) {
		this.ueName = ueName;
	}
	
	/**
	 * An incoming YFCException is returned as is and ServiceSuspendException is rethrown
	 * unchanged. Any other type that is not a YFSUserExitException gets defaultErrorCode.
	 */
	protected final YFCException getUserExitException(Exception e) {
		if ( cat.isDebugEnabled() )
			cat.debug("Caught " + e.getClass().getName() + " from " + ueName);
		YFCException ret;
		if (e instanceof YFCException) {
			ret = (YFCException) e;
		} else {
			if (e instanceof ServiceSuspendException) {
				throw (ServiceSuspendException) e;
			}
			else if (e instanceof YFSUserExitException) {
				YFSUserExitException ex = (YFSUserExitException) e;
				String errorCode = ex.getErrorCode();
				String message = null;
				// Example: no code and message "E123" gives errorCode E123; no code with message
				// "User Exit Failed!" or a void message gives defaultErrorCode, YCP0053 unless
				// changed.
				if (YFCCommon.isVoid(errorCode)) {
					if ("User Exit Failed!".equals(ex.getMessage()) || YFCCommon.isVoid(ex.getMessage())) {
						errorCode = defaultErrorCode;
					} else {
						errorCode = ex.getMessage();
					}
				} else {
					message = ex.getMessage();
				}
				String errorDesc = ex.getErrorDescription();
				YFCException yex = new YFCException(e, errorCode, errorDesc);
				// message is only set when the exception carried its own code; it is attached only
				// when it adds text beyond that code and the generic failure message.
				if (!YFCCommon.isVoid(message) && !YFCCommon.equals(message, errorCode) && !"User Exit Failed!".equals(message)) {
					yex.setAttribute("ErrorMessage", message);
				}
				ret = yex;
			} else
				ret = new YFCException(e, defaultErrorCode);
		}
		// Every returned exception is tagged with ueName as set through setUeName.
		ret.setAttribute("UserExit", ueName);
		return ret;
	}
	
	/**
	 * The caller keeps the returned Lockable and passes it to releaseLock(Lockable); null means no
	 * Lock was taken.
	 */
	protected Lockable handleLimitedInvocation(String ueName) {
		if(isCalledFromAgentServer()) {
			return null;
		}
		if(this.getCount() > 0) {
			Lockable oLock = YCPLockManager.getInstance().getLockable("UserExit", this.getUeImplKey());
			oLock.lock();
			return oLock;
		}
		return null;
	}

	protected void releaseLock(Lockable oLock)
	{
		if(isCalledFromAgentServer()) {
			return;
		}
		if(oLock != null)
		{
			oLock.release();
			oLock = null;
		}
	}

}
