/*
 * Wraps an APIClient and retries a call once after logging in again when the session token has
 * expired. A successful login records the token on the environment and, with relogin enabled,
 * stores a copy of the login input on the InteropEnvStub and marks it authenticated. Later, a
 * TokenTimeoutException or an error with code YCP0427 makes relogin replay that stored input,
 * after which invokeNoRetry repeats the original call. Relogin is off unless yfs.relogin is set,
 * and yfs.relogin.debug controls logging of the outcome.
 */
package com.pelmevel.interop.client;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClientAPICallHandler implements InvocationHandler {

   private static final YFCLogCategory cat = YFCLogCategory.instance(ClientAPICallHandler.class);

   /**
    * Thrown by the delegate to signal a token timeout; the wrapped YFSException is what callers
    * receive when no relogin happens.
    */
   public static class TokenTimeoutException extends Exception{
      private static final long serialVersionUID = 1L;
      public TokenTimeoutException(YFSException cause) {
         super(cause);
      }
   }


   /**
    * getProperty supplies the yfs.relogin settings read once in the constructor.
    */
   public static interface APIClient extends InvocationHandler {
      public String getProperty(String property);
   }

   private final APIClient delegate;
   private final boolean supportsRelogin;
   private final boolean extraDebug;

   public ClientAPICallHandler(APIClient client) {
      this.delegate = client;
      this.supportsRelogin = getProperty(client, "yfs.relogin", false);
      this.extraDebug = getProperty(client, "yfs.relogin.debug", true);
   }

   /**
    * Void values give the default; otherwise only "true" or "y" in any case count as true, so
    * "yes" reads as false.
    */
   private static boolean getProperty(APIClient client, String property, boolean defaultVal) {
      String val = client.getProperty(property);
      if (YFCCommon.isVoid(val)) {
         return defaultVal;
      }
      else {
         return "true".equalsIgnoreCase(val) || "y".equalsIgnoreCase(val);
      }
   }

   public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

      InteropEnvStub  stub = null;
      // Only an InteropEnvStub in the first position can be logged in again; with any other first
      // argument stub stays null and relogin returns false.
      if (args.length>1 && args[0] instanceof InteropEnvStub) {
         stub = (InteropEnvStub)args[0];
      }

      Object ret = null;
      try {
         ret = delegate.invoke(proxy, method, args);
      }
      catch (TokenTimeoutException e) {
         // When relogin is off or fails, the caller gets the original YFSException rather than the
         // wrapper.
         if (!supportsRelogin || !relogin(stub, proxy)) {
            throw e.getCause();
         }
         ret = invokeNoRetry(proxy,method,args);
      }
      catch (YFSException e) {
         // An un-decorated YFSException was returned,
         // we should check if this is the LOGOUT exception
         // and retry if appropriate.
         if (supportsRelogin) {
            // Only code YCP0427 is retried; any other YFSException is rethrown unchanged.
            if (!"YCP0427".equals(e.getErrorCode()) || !relogin(stub, proxy)) {
               throw e;
            }
         }
         else {
            throw e;
         }
         ret = invokeNoRetry(proxy,method,args);
      }
      catch (YFCException e) {
         // A YFCException was returned,
         // we should check if this is the LOGOUT exception
         // and retry if appropriate.
         if (supportsRelogin) {
            if (!"YCP0427".equals(e.getLastErrorCode()) || !relogin(stub, proxy)) {
               throw e;
            }
         }
         else {
            throw e;
         }
         ret = invokeNoRetry(proxy,method,args);
      }

      // Also runs after a retry, so a login call's token is recorded whichever path produced the
      // result.
      postProcessReturn(method.getName(), args, ret);

      return ret;
   }

   /**
    * A second timeout is not retried; its cause is thrown and any other failure propagates as is,
    * so one call causes at most one relogin.
    */
   private Object invokeNoRetry(Object proxy, Method method, Object[] args) throws Throwable {
      try {
         return delegate.invoke(proxy, method, args);
      }catch (TokenTimeoutException ex) {
         throw ex.getCause();
      }
   }

   private boolean relogin(InteropEnvStub stub, Object proxy) throws Throwable {
      // No stub, a stub never marked authenticated, or no saved login input leaves nothing to
      // replay.
      if (stub == null || !stub.getAuthenticated() || stub.getLoginDoc() == null) {
         return false;
      }
      YFCDocument loginDoc = stub.getLoginDoc();
      boolean ret;
      try {
         Method m = YIFApi.class.getMethod("login", new Class[]{YFSEnvironment.class, Document.class});
         Object[] args = new Object[]{stub,loginDoc.getDocument()};
         // Goes straight to the delegate rather than through invoke, so a failing login cannot
         // start another relogin.
         Object loginOutput = delegate.invoke(proxy, m, args);
         postProcessReturn("login", args, loginOutput);
         ret = true;
      }
      catch (Exception e) {
         e.printStackTrace();
         ret = false;
      }

      if (extraDebug) {
         if (ret)
            cat.info("User Token timed out, recovered by logging in again");
         else
            cat.warn("User Token timed out, and unable to log in again");
      }

      return ret;
   }

   private void postProcessReturn(String apiName, Object[] args, Object ret) {
      // invoke(env, name, doc) is unfolded into name with (env, doc), so a login made through the
      // generic form is handled like a direct login call.
      if("invoke".equals(apiName) && args.length==3 && args[0] instanceof YFSEnvironment
          && args[1] instanceof String) {
         postProcessReturn((String)args[1], new Object[]{args[0], args[2]}, ret);
      }
      else if ("login".equals(apiName) && args.length==2
              && args[0] instanceof YFSEnvironment
              && ret != null && ret instanceof Document) {
         Element root = ((Document) ret).getDocumentElement();
         String userToken = root.getAttribute("UserToken");
         if (!YFCCommon.isVoid(userToken))
            ((YFSEnvironment)args[0]).setTokenID(userToken);
         if (supportsRelogin && args[0] instanceof InteropEnvStub && args[1] instanceof Document) {
            InteropEnvStub stub = (InteropEnvStub) args[0];
            YFCDocument doc = YFCDocument.createDocument();
            Element oldInput = ((Document)args[1]).getDocumentElement();
            // importNode with deep set to true copies the whole input tree into the new document,
            // so the stored login input shares no nodes with the caller's document.
            Node newRoot = doc.getDocument().importNode(oldInput, true);
            doc.getDocument().appendChild(newRoot);
            stub.setLoginDoc(doc);
            stub.setAuthenticated(true);
         }
      }
   }

}
