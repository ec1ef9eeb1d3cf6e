/*
 * Looks up ship nodes by node code or by owning organization code, as static helpers over the ship
 * node factory and DB home. Lookup by node is strict and throws when the node is missing. Lookup
 * by organization is lenient and yields null or an empty string.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.util.YFCException;

public class YFS_Ship_NodeCustomDBHome extends YFCObject

{
	public static String getOrganizationFromNode(YFSContext oEnv, String sNode){
		
		YFS_Ship_Node oNode = YCPFactory.getInstance().getShipNode(oEnv, sNode);

		// A missing node is an error here, reported as YCP0098 with the requested node code
		// attached as the ShipNode attribute.
		if ( YFCObject.isVoid(oNode) )	{
			YFCException ex   = new YFCException("YCP0098");
        	ex.setAttribute("ShipNode", sNode);
			throw ex;
		}
		
		return 	oNode.getNode_Org_Code();
		
	}

	public static YFS_Ship_Node getNodeObjectFromOrganization(YFSContext oEnv, String sOrgCode)
	{
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		pltQryBuilder.appendString ("NODE_ORG_CODE", "=",sOrgCode);
		return YFS_Ship_NodeDBHome.getInstance().selectWithWhere(oEnv,pltQryBuilder);
	}

	public static String getNodeFromOrganization(YFSContext oEnv, String sOrgCode)
	{
		YFS_Ship_Node oShipNode= getNodeObjectFromOrganization(oEnv, sOrgCode);
		
		if (oShipNode!=null)
		{
			return oShipNode.getShip_Node();
		}
		else
		{
			return "";
		}
	}	


	
}
