/*
 * Ship node entity that normalizes and validates itself when read from XML and lets pluggable
 * extenders join in. Extenders are kept in one static list shared by all instances and are called
 * in registration order at three points: before the XML is parsed, after the built-in checks in
 * validate, and after getXML builds the output element. readXML parses, copies Ship_Node into the
 * key and into the parent identifier default, then validates. The address person info is fetched
 * lazily on first access.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Node_TypeDBHome;
import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.shared.dbi.YFS_Node_Type;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.business.YCPGetPersonInfo;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCErrorDetails;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YFS_Ship_NodeImpl
	extends YFS_Ship_Node
	implements
		PLTLiterals,
		PLTErrorCodes,
		PLTConstants
{
	/**
	 * Hook points a module can register to alter reading, checking and writing of ship nodes; the
	 * callers here ignore the YFCElement results returned by the two XML hooks.
	 */
	public static interface ShipNodeExtender
	{
		public void validate(YFS_Ship_Node oOldEntity, YFS_Ship_Node oShipNode);
		public YFCElement afterGetXML(YFS_Ship_Node oShipNode, YFCDocument oDoc, YFCElement oRoot, YFCElement oTemplate);
		public YFCElement beforeReadXML(YFS_Ship_Node oShipNode, YFCElement oElement);
	}
	public static List extenders = new ArrayList();
	public static void addExtender(ShipNodeExtender ex){
		extenders.add(ex);
	}
	
	// The currency of the ship node depends on its locale.
	public String getShipNodeCurrency()
	{
		// The currency comes from the locale named by Localecode; an unknown code fails with
		// YFS10336 naming the ship node.
		YFCLocale oLocale = YFCLocale.getYFCLocale(getLocalecode());
		if(null == oLocale)
		{
			YFCDataBuf errBuf = new YFCDataBuf();
			errBuf.append("ShipNode", getShip_Node());
			YFCErrorDetails oError = new YFCErrorDetails("YFS10336", errBuf.toString());
			YFCException ex = new YFCException();
			throw ex.addError(oError);
			
		}
		return oLocale.getCurrency();
	}
	public YFS_Ship_Node readXML(YFCElement element)
	{
		for(Iterator i = extenders.iterator(); i.hasNext();)
		{
			ShipNodeExtender ex = (ShipNodeExtender)i.next();
			ex.beforeReadXML(this, element);
		}
		YFS_Ship_Node oOldEntity = super.readXML(element);
		// The node code doubles as the key, so after readXML Shipnode_Key equals Ship_Node.
		setShipnode_Key(getShip_Node());
		
		// Identified_By_Parent_As defaults to the node code only when the input left it blank.
		if (YFCObject.isVoid(getIdentified_By_Parent_As()))
		{
			setIdentified_By_Parent_As(getShip_Node());
		}	
				
		if(doValidation())
			{
				validate(oOldEntity);
			}
		
		return oOldEntity;
	}
	/**
	 * Returns true here, so every readXML validates; a subclass can override it to skip
	 * validation.
	 */
	public boolean doValidation()
	{
		return true;
	}

	public void validate(YFS_Ship_Node oOldEntity)
	{
		if ( YFCUtils.isVoid(getShip_Node()) )
		{
			YFCErrorDetails oError = new YFCErrorDetails("YFS10364", "ShipNode:ShipNode");
			throw new YFCException(oError);
		}

		if ( !YFCUtils.isVoid(getOwner_Key()) )
		{
			// get organization information
			if(getOrganization()==null)
			{
				// A set Owner_Key must resolve to an organization, else YFS10376 is raised with
				// the key.
				YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "ShipNode:OwnerKey="+getOwner_Key());
				throw new YFCException(oError);
			}
		}

		// Each of the four lookups below runs only when its reference is set and differs from
		// oOldEntity's value, so unchanged keys are not re-queried. oOldEntity must be non-null
		// whenever any of these fields is set.
		if ((!YFCUtils.isVoid(getShip_Node_Address_Key()))&&(!getShip_Node_Address_Key().equals(oOldEntity.getShip_Node_Address_Key())))
		{
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString ("PERSON_INFO_KEY", "=",getShip_Node_Address_Key());
			YFS_Person_Info oEntity = YCPGetPersonInfo.selectWithWhere(getDBContext(),this ,pltQryBuilder);

			if ( oEntity == null )
			{
				YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "ShipNode:ShipNodeAddressKey=" + getShip_Node_Address_Key());
				throw new YFCException(oError);
			}
		}

		if ((!YFCUtils.isVoid(getContact_Address_Key()))&&(!getContact_Address_Key().equals(oOldEntity.getContact_Address_Key())))
		{
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString ("PERSON_INFO_KEY", "=",getContact_Address_Key());
			YFS_Person_Info oEntity = YCPGetPersonInfo.selectWithWhere(getDBContext(),this, pltQryBuilder);

			if ( oEntity == null )
			{
				YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "ShipNode:ContactAddressKey=" + getContact_Address_Key());
				throw new YFCException(oError);
			}
		}

		if ((!YFCUtils.isVoid(getLocalecode()))&&(!getLocalecode().equals(oOldEntity.getLocalecode())))
		{
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString ("LOCALECODE", "=",getLocalecode());
			YFS_Locale oEntity = YFS_LocaleDBHome.getInstance().selectWithWhere(getDBContext(), pltQryBuilder);

			if ( oEntity == null )
			{
				YFCErrorDetails oError = new YFCErrorDetails("YFS10376", "ShipNode:Localecode=" + getLocalecode());
				throw new YFCException(oError);
			}

		}

		if ((!YFCUtils.isVoid(getNode_Type()))&&(!getNode_Type().equals(oOldEntity.getNode_Type())))
		{
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
			pltQryBuilder.appendString ("NODE_TYPE_ID", "=",getNode_Type());
			YFS_Node_Type oEntity = YFS_Node_TypeDBHome.getInstance().selectWithWhere(getDBContext(), pltQryBuilder);
			if ( oEntity == null )
			{
				YFCErrorDetails oError = new YFCErrorDetails("YCP75_00005", "NodeType"+getNode_Type());
				throw new YFCException(oError);
			}

		}
		// Extenders validate last, and only if every built-in check passed, since each failure
		// throws before this loop.
		for(Iterator i = extenders.iterator(); i.hasNext();)
			{
				ShipNodeExtender ex = (ShipNodeExtender)i.next();
				ex.validate(oOldEntity, this);
			}
			
	}
	public YFCElement getXML(YFCDocument doc, YFCElement template, String elementName)
	{
		YFCElement root = super.getXML(doc, template, elementName);
		// Each extender may add to or change root in place; root is returned whatever the
		// extenders return.
		for(Iterator i = extenders.iterator(); i.hasNext();)
		{
			ShipNodeExtender ex = (ShipNodeExtender)i.next();
			ex.afterGetXML(this, doc, root, template);
		}
		
		return root;
	}
	
	
	/**
	 * To load the PersonInfo object associated with the ShipNode.
	 */
	public YFS_Person_Info getShipNodePersonInfo()
	{
		// The person info is loaded once through the factory by Ship_Node_Address_Key and stored,
		// so later calls read the stored value.
		if (!isShipNodePersonInfoLoaded())
		{
			YFSContext oEnv= (YFSContext)getDBContext();
			YFS_Person_Info oObj=YCPFactory.getInstance().getPersonInfo(oEnv, this,getShip_Node_Address_Key());
			setShipNodePersonInfo(oObj);
		}
		return super.getShipNodePersonInfo();
	}	
}
