/*
 * Executes APIs and flows inside this JVM. invoke resolves the API name through the repository
 * service and runs it. A caller's YFSContext is used as is, so commit and close stay with the
 * caller. Any other environment is authenticated first when it is a stub, except for login, and
 * copied into a new YCPContext; that context is committed on success, rolled back otherwise, and
 * always closed. A failing API raises an alert through ExceptionHelper before its exception
 * propagates.
 */
package com.pelmevel.interop.client;

import com.ibm.sterling.afc.fwk.api.IXapi;
import com.ibm.sterling.afc.fwk.api.IXapiRepository;
import com.ibm.sterling.afc.fwk.service.util.PLTServiceRegistry;
import com.pelmevel.integration.adapter.FlowExecutor;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.services.reprocess.ExceptionHelper;
import com.pelmevel.interop.services.security.YIFAuthenticationHook;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Runs APIs in this JVM. The API name is resolved through the API repository service to the
 * implementation method. An environment that is already a context runs the API inside the
 * caller's transaction; a stub gets its own context, committed on success and rolled back on
 * failure.
 */
public class InteropLocalClient {

    private static final YFCLogCategory cat = YFCLogCategory.instance(InteropLocalClient.class);

    /**
     * Set from outside; used only as a fallback user for environment documents that give none.
     */
    private String containerUserId;

    public InteropLocalClient() throws YIFClientCreationException {
    }

    public void setContainerUserId(String a_containerUserId) {
        containerUserId = a_containerUserId;
    }

    /**
     * When the document leaves the user id void and a container user is set, the stub is rebuilt
     * with that user. The program id, token, adapter and system names and the rollback-only flag
     * are copied across.
     */
    public YFSEnvironment createEnvironment(Document inDoc) throws YFSException, RemoteException {
        InteropEnvStub stub = new InteropEnvStub(inDoc);
        if (YFCCommon.isVoid(stub.getUserId()) && !YFCCommon.isVoid(containerUserId)) {
            InteropEnvStub withUser = new InteropEnvStub(containerUserId, stub.getProgId(), stub.getTokenID());
            withUser.setAdapterName(stub.getAdapterName());
            withUser.setSystemName(stub.getSystemName());
            withUser.setRollbackOnly(stub.isRollbackOnly());
            stub = withUser;
        }
        return stub;
    }

    /**
     * A stub holds no connection between calls, so there is nothing to give back.
     */
    public void releaseEnvironment(YFSEnvironment env) throws YFSException {
    }

    /**
     * Runs through invoke, which skips stub authentication for the API named login.
     */
    public Document login(YFSEnvironment env, Document inDoc) throws YFSException, RemoteException {
        return invoke(env, "login", inDoc);
    }

    public Document invoke(YFSEnvironment env, String apiName, Document inDoc) throws YFSException, RemoteException {
        // Resolved before any context is made, so an unknown or invalid API fails without opening
        // a transaction.
        IXapi xapi = getXapi(apiName);
        // A context passed in belongs to the caller: no commit, rollback or close happens here.
        if (env instanceof YFSContext) {
            return invoke(xapi, (YFSContext) env, apiName, inDoc);
        }
        if (env instanceof InteropEnvStub && !"login".equals(apiName)) {
            YIFAuthenticationHook.authenticateEnvironment((InteropEnvStub) env);
        }
        YCPContext ctx = newContext(env);
        // Set only after commit returns. The finally block rolls back whenever it is still false,
        // which covers exceptions from the API and from commit itself.
        boolean committed = false;
        try {
            Document out = invoke(xapi, ctx, apiName, inDoc);
            ctx.commit();
            committed = true;
            // A token the context holds after the call is copied back onto the caller's
            // environment, but only when it is non-void.
            if (!YFCCommon.isVoid(ctx.getTokenID())) {
                env.setTokenID(ctx.getTokenID());
            }
            return out;
        } catch (java.sql.SQLException e) {
            // Checked SQL errors are rethrown unchecked; the finally still rolls back because
            // committed stays false.
            throw new YFCException(e);
        } finally {
            if (!committed) {
                try {
                    ctx.rollback();
                } catch (Exception e) {
                    cat.error("Rollback after a failed " + apiName + " call failed", e);
                }
            }
            // Closed on every path, after any rollback.
            ctx.close();
        }
    }

    /**
     * An API that fails raises an alert through ExceptionHelper (unless yfs.onerror.raisealert is
     * N) before its error goes back to the caller; an alert that cannot be raised is only logged.
     */
    private Document invoke(IXapi xapi, YFSContext ctx, String apiName, Document inDoc) throws YFSException, RemoteException {
        // Only runtime exceptions reach the alert path; a RemoteException passes straight through.
        try {
            return xapi.invoke(ctx, apiName, inDoc);
        } catch (RuntimeException e) {
            // A YFSException's message already is error XML, a YFCException supplies its buffer,
            // and anything else is wrapped into a YFCException first.
            String errorXML = e instanceof YFSException ? e.getMessage()
                    : e instanceof YFCException ? ((YFCException) e).getXMLErrorBuf() : new YFCException(e).getXMLErrorBuf();
            try {
                // An alert failure is only logged, so it never hides the API's own exception,
                // which is rethrown unchanged.
                new ExceptionHelper().handleError(ctx, apiName, YFCDocument.getDocumentFor(errorXML));
            } catch (RuntimeException ae) {
                cat.error("Could not raise an alert for the failed " + apiName + " call", ae);
            }
            throw e;
        }
    }

    /**
     * Runs the service (flow) of that name, in the caller's context like invoke.
     */
    public Document executeFlow(YFSEnvironment env, String flowName, Document inDoc) throws YFSException, RemoteException {
        // Same context ownership as invoke, but every stub is authenticated, whatever the name,
        // and no token is copied back afterwards.
        if (env instanceof YFSContext) {
            return runFlow((YFSContext) env, flowName, inDoc);
        }
        if (env instanceof InteropEnvStub) {
            YIFAuthenticationHook.authenticateEnvironment((InteropEnvStub) env);
        }
        YCPContext ctx = newContext(env);
        boolean committed = false;
        try {
            Document out = runFlow(ctx, flowName, inDoc);
            ctx.commit();
            committed = true;
            return out;
        } catch (java.sql.SQLException e) {
            throw new YFCException(e);
        } finally {
            if (!committed) {
                try {
                    ctx.rollback();
                } catch (Exception e) {
                    cat.error("Rollback after a failed " + flowName + " service failed", e);
                }
            }
            ctx.close();
        }
    }

    /**
     * YFSException and YFCException pass through as they are; any other exception becomes a
     * YFSException carrying error XML.
     */
    private Document runFlow(YFSContext ctx, String flowName, Document inDoc) throws YFSException {
        try {
            return FlowExecutor.executeFlow(ctx, flowName, inDoc);
        } catch (YFSException | YFCException e) {
            throw e;
        } catch (Exception e) {
            throw new YFSException(new YFCException(e).getXMLErrorBuf());
        }
    }

    /**
     * The repository is borrowed from the service registry and returned in the finally, even when
     * the lookup or the validity check throws.
     */
    private IXapi getXapi(String apiName) throws YFSException {
        IXapiRepository repo = PLTServiceRegistry.getInstance().getService(IXapiRepository.class);
        try {
            IXapi xapi = repo.getXapi(apiName, true);
            // Missing or invalid metadata means the name does not resolve to a usable API; the
            // error carries code YCP0229 with the API name.
            if (xapi.getMetadata() == null || !xapi.getMetadata().isValid()) {
                throw new YFSException(new YFCException("YCP0229", apiName).getXMLErrorBuf());
            }
            return xapi;
        } finally {
            PLTServiceRegistry.getInstance().returnService(repo);
        }
    }

    /**
     * Copies the environment's identity and settings into a new context; a failure while
     * constructing it is rethrown as an unchecked YFCException.
     */
    private YCPContext newContext(YFSEnvironment env) {
        YCPContext ctx;
        try {
            ctx = new YCPContext(env.getUserId(), env.getProgId());
        } catch (Exception e) {
            throw new YFCException(e);
        }
        ctx.setTokenID(env.getTokenID());
        ctx.setAdapterName(env.getAdapterName());
        ctx.setSystemName(env.getSystemName());
        ctx.setResourceId(env.getResourceId());
        ctx.setRollbackOnly(env.isRollbackOnly());
        ctx.setDataAccessFilter(env.getDataAccessFilter());
        // The version is set only when the environment has one.
        if (env.getVersion() != null) {
            ctx.setVersion(env.getVersion());
        }
        // These settings exist only on stubs: system-call and ignored-token flags, client
        // properties and per-API output templates.
        if (env instanceof InteropEnvStub) {
            InteropEnvStub stub = (InteropEnvStub) env;
            ctx.setSystemCall(stub.isSystemCall());
            ctx.setUserTokenIgnored(stub.isUserTokenIgnored());
            ctx.setClientProperties(stub.getClientProperties());
            for (Iterator<Map.Entry<String, Object>> i = stub.getApiTemplates().entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, Object> t = i.next();
                // A template value is either a parsed Document or otherwise taken as a String; a
                // value of any other type fails the String cast with ClassCastException.
                if (t.getValue() instanceof Document) {
                    ctx.setApiTemplate(t.getKey(), (Document) t.getValue());
                } else {
                    ctx.setApiTemplate(t.getKey(), (String) t.getValue());
                }
            }
        }
        // The context also keeps a reference to the original environment.
        ctx.setEnvironment(env);
        return ctx;
    }
}
