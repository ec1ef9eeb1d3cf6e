/*
 * Serializable carrier for an API name, its arguments and extra parameters. setArguments turns
 * each Document into its XML string and each YFSEnvironment into the XML of its interop stub,
 * tagged in a WrappedObject; getArguments reverses this, parsing new Documents and rebuilding
 * environments as InteropEnvStub objects. Other arguments are stored as they are, so they must be
 * serializable themselves for the bean to serialize.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class HttpApiInvokeBean implements Serializable {

   private static final long serialVersionUID = 1L;

   private String apiName;

   /**
    * The type tag tells fromSerializedForm how to parse the stored string: ENVSTUB rebuilds a
    * stub, DOCUMENT a Document.
    */
   private static class WrappedObject implements Serializable {
      private static final long serialVersionUID = 1L;
      public static final int ENVSTUB = 1;
      public static final int DOCUMENT = 2;
      private int type;
      private Serializable obj;
      protected WrappedObject() {}

      public WrappedObject(int type, Serializable obj) {
         this.type = type;
         this.obj = obj;
      }

      public int getType() {
         return type;
      }

      public Serializable getObject() {
         return obj;
      }
   }

   private HashMap<String,Object> params = new HashMap();
   private Object[] args;

   public String getApiName() {
      return apiName;
   }

   public void setApiName(String apiName) {
      this.apiName = apiName;
   }

   /**
    * Needs setArguments to have run first; each call parses new objects, so separate calls never
    * share a Document.
    */
   public Object[] getArguments() {
      Object[] ret = new Object[args.length];
      for (int i=0; i<ret.length; i++) {
         ret[i] = fromSerializedForm(args[i]);
      }
      return ret;
   }

   public void setArguments(Object[] orig) throws IOException {
      args = new Object[orig.length];
      for (int i=0; i<args.length; i++) {
         args[i] = toSerializedForm(orig[i]);
      }
   }

   private Object toSerializedForm(Object obj) throws IOException {
      if (obj instanceof Document) {
         String data = YFCDocument.getDocumentFor((Document) obj).serializeToString();
         return new WrappedObject(WrappedObject.DOCUMENT, data);
      }
      else if (obj instanceof YFSEnvironment) {
         InteropEnvStub stub = InteropEnvHelper.getInstance().getStubFromEnvironment((YFSEnvironment) obj);
         String data = stub.getXML().getString();
         return new WrappedObject(WrappedObject.ENVSTUB, data);
      }
      return obj;
   }

   private Object fromSerializedForm(Object obj) {
      if (obj instanceof WrappedObject) {
         WrappedObject w = (WrappedObject)obj;
         if (w.type == WrappedObject.DOCUMENT) {
            return YFCDocument.getDocumentFor((String)(w.obj)).getDocument();
         }
         else if (w.type == WrappedObject.ENVSTUB) {
            YFCDocument envDoc = YFCDocument.getDocumentFor((String)w.obj);
            return new InteropEnvStub(envDoc.getDocument());
         }
         // Any other tag is rejected rather than handed back as a raw string.
         throw new IllegalArgumentException("Type: " + w.type);
      }
      return obj;
   }

   public void addParam(String key, Object val) {
      params.put(key,val);
   }

   /**
    * Returns the live map, so changes made through it change the bean.
    */
   public Map<String,Object> getParams() {
      return params;
   }

}
