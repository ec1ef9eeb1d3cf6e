/*
 * Keeps a database pool's connection parameters as a stored XML string, a <jdbc> root with <param
 * name value> children, and exchanges them with callers as a ParamList of Param elements with Name
 * and Value attributes. readXML merges incoming Params into the stored set and getMyXML writes the
 * stored set back out, and both read it through getPool_ConfigXML. Deleting a pool is refused
 * while colony-pool rows still carry its pool id. After a delete goes through, a registered
 * extension flags the pool's JDBCService properties as disabled and deleted.
 */
package com.pelmevel.ycp.customdb;

import com.obbenor.woodstock.util.frame.jdbc.JDBCProps;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.shared.dbclasses.PLT_DbColonyPoolDBHome;
import com.pelmevel.shared.dbi.PLT_DbPool;
import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBException;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PLT_DbPoolImpl extends PLT_DbPool
{
	public YFCElement getPool_ConfigXML()
	{
		String config = getPool_Config();
		// A blank config gives an empty <jdbc> element rather than null, so callers can iterate
		// its children without a null check.
		if(YFCCommon.isVoid(config))
			return YFCDocument.createDocument("jdbc").getDocumentElement();

		try
		{
			return YFCDocument.getDocumentFor(config).getDocumentElement();
		}
		catch(YFCException e)
		{
			// add more context
			e.setAttribute("PoolId", getPool_Id());
			throw e;
		}
	}

	@Override
	public void setPool_ConfigXML(YFCElement elem)
	{
		setPool_Config(elem.getString());
	}
	
	@Override
	public PLT_DbPool readXML(YFCElement elem) 
	{
		// The stored params are read before super.readXML runs, so the merge below starts from the
		// config as it was before this element was applied.
		YFCElement eOldParams = getPool_ConfigXML();
		LinkedHashMap<String, String> existingParams = new LinkedHashMap<String, String>();
		Iterator eOldChildren = eOldParams.getChildren("param");
		while (eOldChildren.hasNext())
		{
			YFCElement eOldChild = (YFCElement) eOldChildren.next();
			existingParams.put(eOldChild.getAttribute("name"), eOldChild.getAttribute("value"));
		}
		
		PLT_DbPool retPool = super.readXML(elem);
		
		YFCElement eNewParamList = elem.getChildElement("ParamList");
		if(eNewParamList != null)
		{
			
			// Reset="true" discards every stored param, so the result holds only the Params listed
			// in this element.
			if(eNewParamList.getBooleanAttribute("Reset"))
				existingParams.clear();
			
			Iterator eNewParams = eNewParamList.getChildren("Param");
			while (eNewParams.hasNext())
			{
				YFCElement eNewParam = (YFCElement) eNewParams.next();
				String name = eNewParam.getAttribute("Name");
				String value = eNewParam.getAttribute("Value");
				// Action is read first, and Operation is used only when Action is absent.
				String action = eNewParam.getAttribute("Action",eNewParam.getAttribute("Operation"));
				
		    	boolean delete = YFCCommon.equals("Delete", action);
				// A blank Name skips the entry. A non-delete entry with a blank Value is also
				// skipped, so a param can't be set to empty this way. A put on an existing name
				// keeps its original position in the LinkedHashMap. For example, stored a=1,b=2
				// plus Params b=3, c=4 and a with Action Delete gives b=3,c=4.
				if(!YFCCommon.isVoid(name))
				{
					if(delete)
						existingParams.remove(name);
					else if(!YFCCommon.isVoid(value))
						existingParams.put(name, value);
				}
			}			
			// The whole config is rebuilt from the merged map. With no ParamList in the element,
			// the stored config is left as it was.
			YFCDocument newDoc = YFCDocument.createDocument("jdbc");
			YFCElement retParams = newDoc.getDocumentElement();
			createParams(retParams, existingParams);
			setPool_ConfigXML(retParams);			
		}
		return retPool;
	}
	
	protected void getMyXML (YFCElement retVal, YFCElement template)
	{
		super.getMyXML(retVal, template);
		// Without a template the raw PoolConfig string is dropped and a ParamList is always
		// emitted. With a template, a ParamList is emitted only when the template has
		// ParamList/Param.
		if (template == null)
		{
			retVal.removeAttribute("PoolConfig");
		}
		if (template == null || (template.getChildElement("ParamList") != null && 
			    template.getChildElement("ParamList").getChildElement("Param") != null))
		{
			YFCElement params = getPool_ConfigXML();
			
			YFCElement eParamList = retVal.createChild("ParamList");

			for(Iterator i = params.getChildren("param"); i.hasNext();)
			{
				YFCElement child = (YFCElement)i.next();
				YFCElement eParam = eParamList.createChild("Param");
				// Stored lowercase name/value are renamed to the capitalised Name/Value that
				// readXML accepts.
				eParam.setAttribute("Name", child.getAttribute("name"));
				eParam.setAttribute("Value", child.getAttribute("value"));
			}
		}
	}
	
	@Override
	public void validateDelete() throws YFCDBException 
	{
		// The reference check runs before super.validateDelete.
		validateColonyPoolForPoolId();
		super.validateDelete();
	}

	private void validateColonyPoolForPoolId()
	{
		String poolId = getPool_Id();
		PLTQueryBuilder pltQry = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQry.appendString("POOL_ID", "=", poolId);
		// Integer.MAX_VALUE lifts the row limit. A single matching row is enough to raise PLT0510.
		List dbColonyPoolList = PLT_DbColonyPoolDBHome.getInstance().listWithWhere(getDBContext(), pltQry, Integer.MAX_VALUE);
		
		if(dbColonyPoolList.size() > 0)
		{
			YFCException ex = new YFCException("PLT0510");
			ex.setAttribute("PoolId", this.pool_Id);
			ex.setAttribute("DbPoolKey", this.getDb_Pool_Key());
			
		    throw ex;
		}
	}
	
	private void createParams(YFCElement retParams, LinkedHashMap<String, String> existingParams)
	{
		// Entries are written in map order as <param name value/> children under the <jdbc> root.
		Iterator<Map.Entry<String, String>> i = existingParams.entrySet().iterator();
		while(i.hasNext())
		{
			Map.Entry<String, String> entry = i.next();
			YFCElement child = retParams.createChild("param");
			child.setAttribute("name", entry.getKey());
			child.setAttribute("value", entry.getValue());
		}
	}
	
	static 
	{
		 // Registered once, when the class loads. Contexts that aren't a PLT_DbPool, and pools
		 // with no JDBCService props, are ignored.
		 YCPExtensionPointRegistry.getInstance().
		 registerExtension("dbclasses.PLT_DbPoolDBHome.AFTER_DB_DELETE",
		 new YCPExtension()
		 {
			public void contribute(YFSContext env, String extensionPoint, Object context)
			{
				if(context instanceof PLT_DbPool)
				{
					PLT_DbPool pool = (PLT_DbPool)context;
					JDBCProps props = JDBCService.getProps(pool.getPool_Id());
					if(props != null)
					{
						props.isDisabled = true;
						props.isDeleted = true;
					}
				}
			}
		});
	}

	private static final YFCLogCategory cat = YFCLogCategory.instance(PLT_DbPoolImpl.class);

}
