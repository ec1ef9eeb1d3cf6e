/*
 * Extends the ship node entity with a currency lookup through its locale code, XML reading that
 * fills in derived fields and checks references, XML writing, and lazy loading of the node and
 * contact person records. A static list of ShipNodeExtender hooks is shared by every instance.
 * readXML runs each hook's beforeReadXML before parsing. validate runs each hook's validate after
 * the native checks pass. getXML runs afterGetXML once the base element is built. readXML calls
 * validate only when doValidation returns true, which it always does here.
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

public class YFS_Ship_NodeImpl extends YFS_Ship_Node implements PLTLiterals,
		PLTErrorCodes, PLTConstants {

	public String getShipNodeCurrency() {

		YFCLocale oLocale = YFCLocale.getYFCLocale(getLocalecode());

		// An unknown locale code leaves the node with no currency, so the method throws YFS10336
		// naming the ship node rather than returning null.
		if (oLocale == null) {
			YFCDataBuf errBuf = new YFCDataBuf();
			errBuf.append("ShipNode", getShip_Node());
			YFCErrorDetails oError = new YFCErrorDetails("YFS10336",
					errBuf.toString());
			YFCException ex = new YFCException();
			throw ex.addError(oError);
		}

		return oLocale.getCurrency();
	}
	@Override
	public YFS_Ship_Node readXML(YFCElement element) {

		// Hooks get the raw element before the base class parses it, so edits they make to the
		// element reach the parsed fields.
		Iterator i = extenders.iterator();
		while (i.hasNext()) {
			ShipNodeExtender ex = (ShipNodeExtender) i.next();
			ex.beforeReadXML(this, element);
		}

		// The returned entity is what validate compares against, so a reference key is looked up
		// again only when it differs from it.
		YFS_Ship_Node oOldEntity = super.readXML(element);
		// Set after parsing, so the key follows whatever Ship_Node value the XML supplied.
		setShipnode_Key(getShip_Node()); // currently key is same as shipnode
											// name

		if (YFCObject.isVoid(getIdentified_By_Parent_As())) {
			// An empty value defaults to the node name; for example, node DC1 with no value
			// becomes DC1.
			setIdentified_By_Parent_As(getShip_Node());
		}

		if (doValidation()) {
			validate(oOldEntity);
		}
		return oOldEntity;

	}

	/**
	 * Registration is static and only appends, so a hook affects every instance from then on, and
	 * a hook added twice runs twice.
	 */
	public static void addExtender(ShipNodeExtender ex) {
		extenders.add(ex);
	}

	/**
	 * A subclass can override this to make readXML skip validate.
	 */
	public boolean doValidation() {
		return true;
	}

	/**
	 * Raw list of ShipNodeExtender entries, cast to that type on each iteration.
	 */
	public static final List extenders = new ArrayList();

	/**
	 * readXML, validate and getXML ignore the elements returned by beforeReadXML and afterGetXML.
	 */
	public static interface ShipNodeExtender {
		void validate(YFS_Ship_Node oOldEntity, YFS_Ship_Node shipNode);

		YFCElement afterGetXML(YFS_Ship_Node shipNode, YFCDocument doc,
				YFCElement root, YFCElement template);

		YFCElement beforeReadXML(YFS_Ship_Node shipNode, YFCElement element);
	}

	/**
	 * The first failing check throws. Ship_Node is required. A set owner key must resolve to an
	 * organization. Each address key, the locale code and the node type are queried only when set
	 * and changed from the old entity.
	 */
	public void validate(YFS_Ship_Node oOldEntity) {
		// Perform Native Validation.

		if (YFCUtils.isVoid(getShip_Node())) {
			YFCErrorDetails oError = new YFCErrorDetails(
					"YFS10364",
					"ShipNode:ShipNode");
			throw new YFCException(oError);
		}

		if (!YFCUtils.isVoid(getOwner_Key())
				&& getOrganization() == null) {
			YFCErrorDetails oError = new YFCErrorDetails(
					"YFS10376",
					"ShipNode:OwnerKey="
							+ getOwner_Key());
			throw new YFCException(oError);
		}

		// For example, an old key A and a new key B trigger a PERSON_INFO_KEY = B lookup, while B
		// and B skip it.
		if (!YFCUtils.isVoid(getShip_Node_Address_Key())
				&& !getShip_Node_Address_Key().equals(
						oOldEntity.getShip_Node_Address_Key())) {

			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();
			pltQryBuilder.appendString(
					"PERSON_INFO_KEY",
					"=", getShip_Node_Address_Key());

			YFS_Person_Info oEntity = YCPGetPersonInfo.selectWithWhere(
					getDBContext(), this, pltQryBuilder);

			if (oEntity == null) {
				YFCErrorDetails oError = new YFCErrorDetails(
						"YFS10376",
						"ShipNode:ShipNodeAddressKey="
								+ getShip_Node_Address_Key());
				throw new YFCException(oError);
			}

		}

		if (!YFCUtils.isVoid(getContact_Address_Key())
				&& !getContact_Address_Key().equals(
						oOldEntity.getContact_Address_Key())) {

			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();
			pltQryBuilder.appendString(
					"PERSON_INFO_KEY",
					"=", getContact_Address_Key());

			YFS_Person_Info oEntity = YCPGetPersonInfo.selectWithWhere(
					getDBContext(), this, pltQryBuilder);

			if (oEntity == null) {
				YFCErrorDetails oError = new YFCErrorDetails(
						"YFS10376",
						"ShipNode:ContactAddressKey="
								+ getContact_Address_Key());
				throw new YFCException(oError);
			}

		}

		if (!YFCUtils.isVoid(getLocalecode())
				&& !getLocalecode().equals(oOldEntity.getLocalecode())) {
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();
			pltQryBuilder.appendString(
					"LOCALECODE",
					"=", getLocalecode());
			YFS_Locale oEntity = YFS_LocaleDBHome
					.getInstance()
					.selectWithWhere(getDBContext(), pltQryBuilder);
			if (oEntity == null) {
				YFCErrorDetails oError = new YFCErrorDetails(
						"YFS10376",
						"ShipNode:Localecode=" + getLocalecode());
				throw new YFCException(oError);
			}
		}

		if (!YFCUtils.isVoid(getNode_Type())
				&& !getNode_Type().equals(oOldEntity.getNode_Type())) {
			PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper
					.createPLTQueryBuilder();
			pltQryBuilder.appendString(
					"NODE_TYPE_ID",
					"=", getNode_Type());
			YFS_Node_Type oEntity = YFS_Node_TypeDBHome.getInstance()
					.selectWithWhere(getDBContext(), pltQryBuilder);
			if (oEntity == null) {
				YFCErrorDetails oError = new YFCErrorDetails(
						"YCP75_00005", "NodeType"
								+ getNode_Type());
				throw new YFCException(oError);
			}
		}

		// Hooks run only after every native check has passed.
		Iterator i = extenders.iterator();
		while (i.hasNext()) {
			ShipNodeExtender ex = (ShipNodeExtender) i.next();
			ex.validate(oOldEntity, this);
		}
		return;
	}

	public YFCElement getXML(YFCDocument doc, YFCElement template,
			String elementName) {

		// Hooks add to the same root the base class built, and that root is returned.
		YFCElement root = super.getXML(doc, template, elementName);

		Iterator i = extenders.iterator();
		while (i.hasNext()) {
			ShipNodeExtender ex = (ShipNodeExtender) i.next();
			ex.afterGetXML(this, doc, root, template);
		}

		return root;

	}

	// override method to support getPersonInfo method in YCPFactory
	public YFS_Person_Info getShipNodePersonInfo() {

		// The first call fetches the record through YCPFactory using the stored address key. The
		// base getter then returns the cached value, and later calls skip the fetch while the
		// loaded flag stays set.
		if (!isShipNodePersonInfoLoaded()) {
			YFSContext oEnv = (YFSContext) getDBContext();
			YFS_Person_Info oObj = YCPFactory.getInstance().getPersonInfo(
					oEnv, this, getShip_Node_Address_Key());
			setShipNodePersonInfo(oObj);
		}

		return (super.getShipNodePersonInfo());
	}

	// override method to support getPersonInfo method in YCPFactory
	public YFS_Person_Info getContactPersonInfo() {

		// Same lazy pattern as above, keyed on the contact address key.
		if (!isContactPersonInfoLoaded()) {
			YFSContext oEnv = (YFSContext) getDBContext();
			YFS_Person_Info oObj = YCPFactory.getInstance().getPersonInfo(
					oEnv, this, getContact_Address_Key());
			setContactPersonInfo(oObj);
		}

		return (super.getContactPersonInfo());
	}
}
