/*
 * Holds the caller's identity, session and call flags for an API call. It also keeps per-call API
 * templates, transaction objects and client properties, which live only in memory. getXML writes
 * the identity and flag fields as attributes of a YFSEnvironment element, and the Document
 * constructor reads that element back, so both must change together when a field is added.
 * dataAccessFilter, authenticated, loginDoc, templates, client properties and transaction objects
 * are not written by getXML, so they are lost in a round trip through XML.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Client-side environment: holds who calls and how, and travels as an XML element
 * (YFSEnvironment with userId, progId, userToken, ...); the API runs in a context built from it.
 */
public class InteropEnvStub implements YFSEnvironment, SystemEnv, VersionSupport, ClientVersionSupport {

    private String userId;
    private String progId;
    private String tokenId;
    private String password;
    private String resourceId;
    private String adapterName;
    private String systemName;
    private String version;
    private boolean dataAccessFilter;
    private boolean rollbackOnly;
    private boolean systemCall;
    private boolean userTokenIgnored;
    private boolean authenticated;
    private YFCDocument loginDoc;
    /**
     * setClientProperties stores the given map itself, so the caller and the stub share one map.
     */
    private HashMap clientProperties = new HashMap();
    /**
     * Templates are keyed by API name and may be a Document or a String; setting the same name
     * again replaces the earlier template, and getApiTemplates returns this live map.
     */
    private final Map<String, Object> apiTemplates = new HashMap<String, Object>();
    /**
     * Transaction objects stay under their string keys for the life of the stub; getTxnObjectMap
     * exposes the live map.
     */
    private Map txnObjects = new HashMap();

    public InteropEnvStub(String userId, String progId) {
        this(userId, progId, null);
    }

    /**
     * tokenId may be null, as the two-argument constructor passes it; getXML then writes no
     * userToken attribute.
     */
    public InteropEnvStub(String userId, String progId, String tokenId) {
        this.userId = userId;
        this.progId = progId;
        this.tokenId = tokenId;
    }

    /**
     * Reads the form written by getXML().
     */
    public InteropEnvStub(Document envDoc) {
        YFCElement e = YFCDocument.getDocumentFor(envDoc).getDocumentElement();
        userId = e.getAttribute("userId");
        progId = e.getAttribute("progId");
        // Token, password and version are mapped to null when void, so getXML omits them again;
        // adapterName, systemName and resourceId are stored as getAttribute returns them, with no
        // such mapping.
        tokenId = YFCCommon.isVoid(e.getAttribute("userToken")) ? null : e.getAttribute("userToken");
        password = YFCCommon.isVoid(e.getAttribute("password")) ? null : e.getAttribute("password");
        adapterName = e.getAttribute("adapterName");
        systemName = e.getAttribute("systemName");
        resourceId = e.getAttribute("resourceId");
        version = YFCCommon.isVoid(e.getAttribute("version")) ? null : e.getAttribute("version");
        // The three flags are read back with getBooleanAttribute from the Y or N values that
        // getXML writes.
        rollbackOnly = e.getBooleanAttribute("rollbackOnly");
        systemCall = e.getBooleanAttribute("systemCall");
        userTokenIgnored = e.getBooleanAttribute("userTokenIgnored");
    }

    public YFCDocument getXML() {
        YFCDocument doc = YFCDocument.createDocument("YFSEnvironment");
        YFCElement e = doc.getDocumentElement();
        // userId and progId are set even when null, while the other strings are written only when
        // non-null; the three flags are always written, as Y or N.
        e.setAttribute("userId", userId);
        e.setAttribute("progId", progId);
        if (tokenId != null) e.setAttribute("userToken", tokenId);
        if (password != null) e.setAttribute("password", password);
        if (adapterName != null) e.setAttribute("adapterName", adapterName);
        if (systemName != null) e.setAttribute("systemName", systemName);
        if (resourceId != null) e.setAttribute("resourceId", resourceId);
        if (version != null) e.setAttribute("version", version);
        e.setAttribute("rollbackOnly", rollbackOnly ? "Y" : "N");
        e.setAttribute("systemCall", systemCall ? "Y" : "N");
        e.setAttribute("userTokenIgnored", userTokenIgnored ? "Y" : "N");
        return doc;
    }

    public String getUserId() { return userId; }
    public String getProgId() { return progId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getResourceId() { return resourceId; }
    public void setResourceId(String resourceId) { this.resourceId = resourceId; }
    public void setAdapterName(String adapterName) { this.adapterName = adapterName; }
    public String getAdapterName() { return adapterName; }
    public void setSystemName(String systemName) { this.systemName = systemName; }
    public String getSystemName() { return systemName; }
    public void setDataAccessFilter(boolean isAccessFilter) { dataAccessFilter = isAccessFilter; }
    public boolean getDataAccessFilter() { return dataAccessFilter; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public void setRollbackOnly(boolean isRollbackOnly) { rollbackOnly = isRollbackOnly; }
    public boolean isRollbackOnly() { return rollbackOnly; }
    public void setTokenID(String id) { tokenId = id; }
    public String getTokenID() { return tokenId; }
    public void setSystemCall(boolean value) { systemCall = value; }
    public boolean isSystemCall() { return systemCall; }
    public boolean isUserTokenIgnored() { return userTokenIgnored; }
    public void setUserTokenIgnored(boolean value) { userTokenIgnored = value; }
    public boolean getAuthenticated() { return authenticated; }
    public void setAuthenticated(boolean value) { authenticated = value; }
    public YFCDocument getLoginDoc() { return loginDoc; }
    public void setLoginDoc(YFCDocument doc) { loginDoc = doc; }
    public HashMap getClientProperties() { return clientProperties; }
    public void setClientProperties(HashMap properties) { clientProperties = properties; }

    public void setApiTemplate(String apiName, Document apiTemplate) { apiTemplates.put(apiName, apiTemplate); }
    public void setApiTemplate(String apiName, String apiTemplate) { apiTemplates.put(apiName, apiTemplate); }
    public void clearApiTemplate(String apiName) { apiTemplates.remove(apiName); }
    public void clearApiTemplates() { apiTemplates.clear(); }
    public Object getApiTemplate(String apiName) { return apiTemplates.get(apiName); }
    public Map<String, Object> getApiTemplates() { return apiTemplates; }

    public Map getTxnObjectMap() { return txnObjects; }
    public void setTxnObject(String key, Object txnObject) { txnObjects.put(key, txnObject); }
    public Object getTxnObject(String key) { return txnObjects.get(key); }

    /**
     * A stub keeps no token timeout of its own, so there is nothing to copy.
     */
    public void copyAbsoluteTokenTimeoutInto(YFSEnvironment inputYfsEnv) {
    }
}
