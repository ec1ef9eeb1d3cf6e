/*
 * Abstract YCPContext for configuration deployment. Besides its inherited connection handling, it
 * keeps per-context lookup tables: GUID objects by key, GUID values mapped to primary keys,
 * allocation keys, and records marked as processed. Subclasses decide whether the source is XML
 * and whether CDV is supported; ConfigCommonUtils creates one such subclass as its shared context.
 * Runtime parameters, a passphrase and an EntityAttributes instance are stored alongside for
 * callers to share.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.tools.ydk.config.bucket.EntityAttributes;
import com.pelmevel.tools.ydk.config.custom.Guid;
import com.pelmevel.ycp.core.YCPContext;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public abstract class
ConfigContext
    extends
        YCPContext
{

    public
    ConfigContext(String user, String password)
        throws
            Exception
    {
        super(user,password);
    }

    public
    ConfigContext(Connection aConn, String userID,int dbType, String schema)
        throws
            Exception
    {
        // Wraps an existing connection and passes the fixed name YDKConfigDeploy to YCPContext.
        super(aConn, userID, "YDKConfigDeploy", dbType, schema);
    }
	
    /**
     * Plain HashMaps owned by each context; nothing here synchronises access to them.
     */
    private Map<String,Guid> guidMap = new HashMap<String,Guid>();
    private Map<String,String> guidValToPk = new HashMap<String,String>();
    private Map<String,String> allocholder = new HashMap<String,String>();

    private Map<String,String> processedRecordHolder = new HashMap<String,String>();

    public void
    addGuid(String key,Guid value) {
        guidMap.put(key, value);
    }

    public boolean
    containsGuid(String key) {
        return guidMap.containsKey(key);
    }

    public Guid
    getGUIDObj(String key){
        return guidMap.get(key);
    }

    public void
    addPk(String guidVal, String pk) {
    	// The first mapping wins: addPk(g, "1") followed by addPk(g, "2") leaves getPk(g)
    	// returning "1".
    	if(!guidValToPk.containsKey(guidVal)) {
    		guidValToPk.put(guidVal, pk);
    	}
    }

    public boolean
    containsPk(String key) {
        return guidValToPk.containsKey(key);
    }

    public String
    getPk(String key){
        return guidValToPk.get(key);
    }

    public abstract boolean isXMLSource();

    public abstract boolean supportsCDV();

    private ConfigRuntimeParameters
        runtimeParams;

    public ConfigRuntimeParameters 
    getRuntimeParameters() {
        return runtimeParams;
    }

    public void 
    setRuntimeParameters(ConfigRuntimeParameters params) {
        runtimeParams = params;
    }
    
    private String
        passphrase;
    public void
    setPassphrase(String pass)
    {
        passphrase = pass;
    }
    public String
    getPassphrase(){
        return passphrase;
    }

	public void
	setAlloc(String key,String value){
		// Only the presence of a key is queried later; the stored values are never read back in
		// this class.
		allocholder.put(key, value);
	}
	public boolean
	containsAlloc(String key){
		return allocholder.containsKey(key);
	}

    public void setRecordProcessed(String key, String value){
        processedRecordHolder.put(key, value);
    }
    public boolean isRecordInserted(String key){
        // True only when the last status stored for key is exactly Insert. A later
        // setRecordProcessed with another value replaces it and makes this false.
        if( processedRecordHolder.containsKey(key) && "Insert".equals(processedRecordHolder.get(key)) ){
            return true;
        }
        return false;
    }
    
    private EntityAttributes entityAttributes = new EntityAttributes();
    
    public EntityAttributes
    getEntityAttributes() {
    	return entityAttributes;
    }
    
    /**
     * Hook for creating the export done file; does nothing here
     */
    public void 
    createExportDoneFile()
    {
    }
    
    /**
     * Hook for deleting the export done file; does nothing here
     */
    public void 
    deleteExportDoneFile()
    {
    }
}
