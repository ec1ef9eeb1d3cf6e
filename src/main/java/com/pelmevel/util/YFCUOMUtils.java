package com.pelmevel.util;

import com.pelmevel.shared.dbclasses.YFS_LocaleDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbclasses.YFS_UomDBHome;
import com.pelmevel.shared.dbi.YFS_Locale;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_Uom;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.common.YFSBaseRuleManager;
import com.pelmevel.yfs.core.YFSSystem;

import org.omg.CORBA.StringHolder;

/**
 * The YFCUOMUtils class implements the implementation for all the various APIs related
 * to Units and their measurements.
 *
 */
public class YFCUOMUtils implements PLTConstants, PLTErrorCodes, YFCConsts, PLTLiterals{

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCUOMUtils.class);


	/**
	 * Converts the input measurements units to a specified output measurements units. Input
	 * xml format is,<br>
	 * <pre>
	 * &lt;ConvertUOM EnterpriseCode="SERIOUS_SPORTS" FromUOM="LB" ToUOM="KG" InputValue="100"/>
	 * </pre>
	 * @param oEnv This is o the YFSContext object which holds the transaction details.
	 * @param inDoc This is the XML document, which has all the details of the measurement units to be converted.
	 * @return  Returns the converted measurement value, as an xml document.
	 */
  public YFCDocument convertUOM(YFSContext oEnv, YFCDocument inDoc){
		cat.beginTimer("convertUOM");
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(inDoc));

		// Input xml format,
		// <ConvertUOM EnterpriseCode="SERIOUS_SPORTS" FromUOM="LB" ToUOM="KG" InputValue="100"/>
    YFCElement root = inDoc.getDocumentElement();
		String sEnterpriseCode = root.getAttribute("EnterpriseCode");
		String sFromUOM = root.getAttribute("FromUOM");
		String sToUOM = root.getAttribute("ToUOM");
		// A void InputValue becomes 0.0 and is returned unchanged. Non-numeric text raises
		// NumberFormatException before any lookup.
		double dValue = YFCUtils.doublefromString(root.getAttribute("InputValue"));

		// Call function that actually does the conversion.
		double dConvertedUOM = convertUOM(oEnv, sFromUOM, sToUOM, dValue, sEnterpriseCode);

		YFCDocument outDoc = YFCDocument.createDocument("convertedUOM");
		// The output document formats values using the caller's locale.
		outDoc.setLocale(oEnv.getYFCLocale());
		YFCElement outRoot = outDoc.getDocumentElement();
		outRoot.setAttribute("OutputValue", dConvertedUOM);

		// Output xml format
		// <convertedUOM OutputValue="100"/>
		return outDoc;
	}
  
	/**
	 * Converts a passed value from the source units to target units.
	 * @param sEnterpriseCode Contains the enterprise code for which the measurement details are.
	 * @return Returns the converted measurement value.
	 */
  public double convertUOM(YFSContext oEnv, String sFromUOM, String sToUOM, double dValue, String sEnterpriseCode){
		cat.beginTimer("convertUOM");
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + sFromUOM + ":" + sToUOM + ":" + dValue + ":" + sEnterpriseCode);

		String sFunctionName = "convertUOM";
		double dConversionRate = 0, dConvertedUOM = 0;
		YFCDataBuf inBuff = new YFCDataBuf();

		// The two shortcuts return before any rule lookup. Equal codes return the value unchanged,
		// and a zero input stays zero whatever the units. Neither case needs an enterprise or a
		// rate.
		try {
			// Same UOM case
			if(YFCUtils.equals(sFromUOM,sToUOM))
				return dValue * 1;

			// Input value is zero case
			if(YFCDoubleUtils.equals(dValue,0))
				return dValue;

			// Get conversion rate from database
			inBuff.append("EnterpriseCode", sEnterpriseCode);
			// Rates are looked up by the org code resolved from the enterprise code, not by the
			// enterprise code itself.
			String sOrgCode = YFSBaseRuleManager.getOrgCode(oEnv,inBuff);
			dConversionRate = getConversionRate(oEnv, sFromUOM, sToUOM, sOrgCode );
		}
		catch(Exception ex) {
			// Any failure, including org code resolution, is rethrown as a YFCException tagged
			// with FROM_UOM and TO_UOM.
			YFCException yex = new YFCException(ex);
			yex.setAttribute("FROM_UOM", sFromUOM);
			yex.setAttribute("TO_UOM", sToUOM);
			yex.setAttribute("ErrorRelatedMoreInfo", YFSSystem.getString(oEnv.getYFCLocale(), "getConversionRate_Failed"));
			throw yex;
		}
		// A rate of exactly 0 is treated as no conversion defined and raises
		// getConvertedUOM_Failed. A zero rate therefore never zeroes out a non-zero value.
		if (dConversionRate != 0) {
			return getConvertedUOM(oEnv, dConversionRate, dValue);
		}
		else {
			YFCException yex = new YFCException(YFSSystem.getString(oEnv.getYFCLocale(), "getConvertedUOM_Failed"));
			yex.setAttribute("FROM_UOM", sFromUOM);
			yex.setAttribute("TO_UOM", sToUOM);
			throw yex;
		}
	}

	/**
	 * Gets the conversion rate between the source and target units. Hands over control to
	 * the YFSBaseRuleManager class.
	 * @param oEnv This is o the YFSContext object which holds the transaction details.
	 * @param sFromUOM Contains the original units of the measurement.
	 * @param sToUOM Contains the target of the measurement.
	 * @param sOrgCode Contains the organization code, for which this functionality is required.
	 * @return Will return the conversion rate, double value, between the from and to units.
	 */
	private double getConversionRate(YFSContext oEnv, String sFromUOM, String sToUOM, String sOrgCode ) {
		return YFSBaseRuleManager.getConversionRate( oEnv, sFromUOM, sToUOM, sOrgCode );
	}

	/** Gets the converted measurement units value by multiplying the input value
	 * with the conversion rate.
	 * @param oEnv This is o the YFSContext object which holds the transaction details.
	 * @param dConversionRate Contains the conversion rate between the source and target units.
	 * @param dValue Contains a double value, containing the current units.
	 * @return Will return the converted measurement, double value.
	 */
	private double getConvertedUOM(YFSContext oEnv, double dConversionRate, double dValue) {
		cat.beginTimer("getConvertedUOM");
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + dConversionRate + ":" + dValue);

			// This is a plain product with no rounding. A rate of 2.5 and a value of 4 give 10.
			return( dConversionRate * dValue );
	}

	/**
	 * Adds the volume held in the data buffer to the volume computed from its dimensions,
	 * in the ship node's volume units.
	 * @param oEnv This is o the YFSContext object which holds the transaction details.
	 * @param bufVolume This is the data buffer, which contains the volume details.
	 * @param sShipNodeVolumeUOM Holder that receives the ship node's volume units.
	 * @return Will return the added volume, double value.
	 */
	public double addVolume(YFSContext oEnv, YFCDataBuf bufVolume, StringHolder sShipNodeVolumeUOM){
		// Example: a stored 2.0 and a computed 0.5 give 2.5, both in the ship node's volume units.
		cat.beginTimer("addVolume");
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(bufVolume) + ":" + sShipNodeVolumeUOM);

		String sFunctionName = "addVolume";
		double dOriginalVolume;
		double dComputedVolume;

		// computeVolume must run first. It fills sShipNodeVolumeUOM.value, and the block below
		// uses that value as the target unit for the stored volume.
		try {
			// Compute the applicable volume
			dComputedVolume = computeVolume(oEnv, bufVolume, sShipNodeVolumeUOM);
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("Function", sFunctionName);
			throw yex;
		}

		try {
		  // With no VOLUMEUom, VOLUME is taken as already being in the ship node's volume units. A
		  // void VOLUME counts as 0.
		  if (!YFCUtils.isVoid(bufVolume.getValue("VOLUMEUom"))) {					// VolumeUOM
			  // Convert the Original Volume to limiting volumeUOM
			  if(!YFCUtils.equals(bufVolume.getValue("VOLUMEUom"), sShipNodeVolumeUOM.value))
				  dOriginalVolume = convertUOM(oEnv, bufVolume.getValue("VOLUMEUom"), sShipNodeVolumeUOM.value, YFCUtils.doublefromString(bufVolume.getValue("VOLUME")), bufVolume.getValue("EnterpriseCode"));		// VolumeUOM
			  else
				  dOriginalVolume = YFCUtils.doublefromString(bufVolume.getValue("VOLUME"));		// Volume
		  }
		  else
			  dOriginalVolume = YFCUtils.doublefromString(bufVolume.getValue("VOLUME"));		// Volume
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("FROM_UOM", bufVolume.getValue("VOLUMEUom"));
			yex.setAttribute("TO_UOM", sShipNodeVolumeUOM.value);
			throw yex;
		}
		// Compute the total volume
		return (dOriginalVolume + dComputedVolume);
	}

	/**
	 * Subtracts the volume computed from the dimensions in the data buffer from the volume held
	 * in the data buffer, converted to the ship node's volume units, to get the remaining volume.
	 * @param oEnv Contains the YFSContext object which holds the transaction details.
	 * @param bufVolume This is the data buffer, which contains the volume details.
	 * @param sShipNodeVolumeUOM Holder that receives the ship node's volume units.
	 * @return Will return the remaining volume, double value.
	 */
	public double substractVolume(YFSContext oEnv, YFCDataBuf bufVolume, StringHolder sShipNodeVolumeUOM){
		// The result is the stored volume minus the computed volume, with no floor. A stored 1.0
		// and a computed 1.5 give -0.5.
		cat.beginTimer("substractVolume");
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(bufVolume) + ":" +sShipNodeVolumeUOM);

		String sFunctionName = "substractVolume";
		double dOriginalVolume;
		double dComputedVolume;

		// The ordering matches addVolume. The holder is filled here, before the stored volume is
		// converted into its unit.
		try {
			// Compute the applicable volume
			dComputedVolume = computeVolume(oEnv, bufVolume, sShipNodeVolumeUOM);
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("Function", sFunctionName);
			throw yex;
		}

		try {
		  // As in addVolume, a missing VOLUMEUom means VOLUME is used as is, and a void VOLUME
		  // counts as 0.
		  if (!YFCUtils.isVoid(bufVolume.getValue("VOLUMEUom"))) {					// VolumeUOM
			  // Convert the Original Volume to limiting volumeUOM
			if(!YFCUtils.equals(bufVolume.getValue("VOLUMEUom"), sShipNodeVolumeUOM.value))
				dOriginalVolume = convertUOM(oEnv, bufVolume.getValue("VOLUMEUom"), sShipNodeVolumeUOM.value, YFCUtils.doublefromString(bufVolume.getValue("VOLUME")), bufVolume.getValue("EnterpriseCode"));		// VolumeUOM
			else
				dOriginalVolume = YFCUtils.doublefromString(bufVolume.getValue("VOLUME"));		// Volume
		   }
		  else
			 dOriginalVolume = YFCUtils.doublefromString(bufVolume.getValue("VOLUME"));		// Volume
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex, YFSSystem.getString(oEnv.getYFCLocale(), "getConvertedUOM_Failed"));
			yex.setAttribute("FROM_UOM", bufVolume.getValue("VOLUMEUom"));
			yex.setAttribute("TO_UOM", sShipNodeVolumeUOM.value);
			throw yex;
		}
		// Compute the remaining volume
		return (dOriginalVolume - dComputedVolume);
	}

	/**
	 * Computes the volume corresponding to the dimensions stored in the data buffer, and sets the required
	 * units based on this. The conversion to the units depends on the locale of the ship node, for which the
	 * conversion is being done.
	 * @param oEnv Contains the YFSContext object which holds the transaction details.
	 * @param bufVolume Contains the data buffer, which contains the measurement volume details.
	 * @param sShipNodeVolumeUOM Holder that receives the volume units of the ship node's locale.
	 * @return Will return the converted UOM units volumes, double value.
	 */
	public double computeVolume(YFSContext oEnv, YFCDataBuf bufVolume, StringHolder sShipNodeVolumeUOM){
		cat.beginTimer("computeVolume");
    if (cat.isVerboseEnabled())
      cat.verbose("Parameters:" + YFCLogUtil.toString(oEnv) + ":" + YFCLogUtil.toString(bufVolume) + ":" + sShipNodeVolumeUOM);

		double dBaseLength;			// to UOM of Locale
		double dBaseWidth;			// to UOM of Locale
		double dBaseHeight;			// to UOM of Locale
		double dBaseVolume;
		YFS_Ship_Node oShipNode = null;
		YFS_Locale oLocale = null;

		// The ship node key selects the node whose locale fixes both the target dimension unit and
		// the volume unit.
		try {
			// Get the volume UOM
      oShipNode = YFS_Ship_NodeDBHome.getInstance().selectWithPK(oEnv, bufVolume.getValue("ShipNodeKey"));
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("ShipNodeKey", bufVolume.getValue("ShipNodeKey"));
			throw yex;
		}
		if (oShipNode == null) {
			YFCException yex = new YFCException("Ship node not found");
			yex.setAttribute("ShipNodeKey", bufVolume.getValue("ShipNodeKey"));
			throw yex;
		}

		try {
			oLocale = YFS_LocaleDBHome.getInstance().selectWithLocaleCode(oEnv, oShipNode.getLocalecode());
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex, YFSSystem.getString(oEnv.getYFCLocale(), "Database_select_failed_for_Locale_information"));
			yex.setAttribute("LocaleCode", oShipNode.getLocalecode());
			throw yex;
		}

		// Each dimension is converted on its own, since the three may arrive in different units.
		// Multiplying mixed units would give a wrong volume. A void dimension counts as 0 and
		// makes the whole volume 0.
		try {
			// Convert Length,Width and Height to the limitingUOM
			if(!YFCUtils.equals(bufVolume.getValue("LengthUom"), oLocale.getDimension_Uom()))
				dBaseLength = convertUOM(oEnv, bufVolume.getValue("LengthUom"), oLocale.getDimension_Uom(), YFCUtils.doublefromString(bufVolume.getValue("Length")), bufVolume.getValue("EnterpriseCode"));
			else
				dBaseLength = YFCUtils.doublefromString(bufVolume.getValue("Length"));
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex, YFSSystem.getString(oEnv.getYFCLocale(), "getConvertedUOM_Failed"));
			yex.setAttribute("FROM_UOM",bufVolume.getValue("LengthUom"));
			yex.setAttribute("TO_UOM", oLocale.getDimension_Uom());
            throw yex;
		}

		try {
			if(!YFCUtils.equals(bufVolume.getValue("WidthUom"), oLocale.getDimension_Uom()))
				dBaseWidth = convertUOM(oEnv, bufVolume.getValue("WidthUom"), oLocale.getDimension_Uom(), YFCUtils.doublefromString(bufVolume.getValue("Width")), bufVolume.getValue("EnterpriseCode"));
			else
				dBaseWidth = YFCUtils.doublefromString(bufVolume.getValue("Width"));
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("FROM_UOM", bufVolume.getValue("WidthUom"));
			yex.setAttribute("TO_UOM", oLocale.getDimension_Uom());
            throw yex;
		}

		try {
			if(!YFCUtils.equals(bufVolume.getValue("HeightUom"), oLocale.getDimension_Uom()))
				dBaseHeight = convertUOM(oEnv, bufVolume.getValue("HeightUom"), oLocale.getDimension_Uom(), YFCUtils.doublefromString(bufVolume.getValue("Height")), bufVolume.getValue("EnterpriseCode"));
			else
				dBaseHeight = YFCUtils.doublefromString(bufVolume.getValue("Height"));
		}
		catch(Exception ex) {
			YFCException yex = new YFCException(ex);
			yex.setAttribute("FROM_UOM",bufVolume.getValue("HeightUom"));
			yex.setAttribute("TO_UOM", oLocale.getDimension_Uom());
            throw yex;
		}

		// The product is in cubed locale dimension units. It is reported under the locale's volume
		// UOM with no conversion, so the two units must agree. Example: 2 x 3 x 4 gives 24.
		dBaseVolume = (dBaseLength * dBaseWidth * dBaseHeight);
		// The holder is set only when all three dimensions converted. If any step throws, it keeps
		// its previous value.
		sShipNodeVolumeUOM.value = oLocale.getVolume_Uom();

		return dBaseVolume;
	}
	/**
	 * Checks whether the argument uom is valid.
	 * @param oEnv Contains the YFSContext object which holds the transaction details.
	 * @param uom Contains the UOM code to check.
	 * @return Will return the true/false flag stating valid or invalid UOM.
	 */
	public boolean isValidUOM(YFSContext oEnv, String uom) {
		YFS_Uom oUom = null;
		PLTQueryBuilder pltQueryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		// Only an exact match on the UOM code counts.
		pltQueryBuilder.appendString("UOM", "=", uom);
		oUom = YFS_UomDBHome.getInstance().selectWithWhere(oEnv, pltQueryBuilder);
		// Any row with this code makes the UOM valid, whatever its type.
		if ( oUom != null ) {
			oUom.getUom_Type();
			return true;
		}
		return false;
	}
}
