/*
 * Person and address entity that pads incoming XML, judges whether a record is blank, and exports
 * its fields. Static tables built at class load list the platform attributes and the audit and key
 * fields. readXML uses them to give each missing platform field a one-space value before the base
 * reader runs. getXMLWithoutDBFields strips the audit and key fields from output. readXML and
 * isBlank share an instance flag that marks a non-empty incoming PersonInfoKey.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.plt.PLTConstants;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YFS_Person_InfoImpl extends YFS_Person_Info
  implements PLTLiterals, PLTErrorCodes, PLTConstants
{
	/**
	 * Logs under the base entity class name, not this subclass.
	 */
	private static YFCLogCategory cat = YFCLogCategory.instance(YFS_Person_Info.class);

	static String prevented[] = {
    	  "Createprogid",
      	  "Createts",
          "Createuserid",
          "Lockid",
          "Modifyprogid",
          "Modifyts",
          "Modifyuserid",
          "PersonInfoKey"
    };

  	/**
  	 * Maps the eight audit and key names to Y. isPrevented consults it so readXML never pads these
  	 * fields.
  	 */
  	static Map preventedFieldsMap = new HashMap();
  	/**
  	 * Maps each platform attribute name to Y. Only its key set is used, as the list readXML walks.
  	 */
  	static Map<String, String> platformFieldsMap = new HashMap<String, String>();

    // Audit and key fields skipped by getXMLWithoutDBFields()
    static String dbfields[] = null;

    /**
	 * Appends the person info fields to the given buffer by calling the getters directly.
	 */
	public void getPersonInfoMap(YFCDataBuf bufPI) {
		// Writes 29 pairs in a fixed order. It leaves out the key, audit, PreferredShipAddress,
		// UseCount and address-verification fields that platformFieldsMap does list.
		bufPI.append("PersonID", getPerson_Id());
		bufPI.append("Title", getTitle());
		bufPI.append("FirstName", getFirst_Name());
		bufPI.append("MiddleName", getMiddle_Name());
		bufPI.append("LastName", getLast_Name());
		bufPI.append("Suffix", getSuffix());
		bufPI.append("Department", getDepartment());
		bufPI.append("Company", getCompany());
		bufPI.append("JobTitle", getJob_Title());
		bufPI.append("AddressLine1", getAddress_Line1());
		bufPI.append("AddressLine2", getAddress_Line2());
		bufPI.append("AddressLine3", getAddress_Line3());
        bufPI.append("AddressLine4", getAddress_Line4());
		bufPI.append("AddressLine5", getAddress_Line5());
		bufPI.append("AddressLine6", getAddress_Line6());
		bufPI.append("City", getCity());
		bufPI.append("State", getState());
		bufPI.append("ZipCode", getZip_Code());
		bufPI.append("Country", getCountry());
		bufPI.append("DayPhone", getDay_Phone());
		bufPI.append("EveningPhone", getEvening_Phone());
		bufPI.append("MobilePhone", getMobile_Phone());
		bufPI.append("Beeper", getBeeper());
		bufPI.append("OtherPhone", getOther_Phone());
		bufPI.append("DayFaxNo", getDay_Fax_No());
		bufPI.append("EveningFaxNo", getEvening_Fax_No());
		bufPI.append("EMailID", getEmailid());
		bufPI.append("AlternateEmailID", getAlternate_Emailid());
		bufPI.append("HttpUrl", getHttp_Url());
	}

	public YFCDataBuf getPersonInfoMap() {
		// Each call fills a new buffer, so callers never share one.
		YFCDataBuf bufInput = new YFCDataBuf();
		getPersonInfoMap(bufInput);
		return bufInput;
	}

	public YFCElement getXMLWithoutDBFields(YFCDocument outDoc, String elementName) {
		YFCElement out = outDoc.createElement(elementName);
		// getMyXML writes all attributes first; the loop then removes the eight names in dbfields,
		// which the static block sets at class load.
		getMyXML(out, null);
		for(int i=0; i< dbfields.length; i++){
			out.removeAttribute(dbfields[i]);
		}
		return out;
	}


    // Set when readXML receives a non-empty PersonInfoKey; makes the next isBlank() return false.
	private boolean bPersonInfoKeyPassed = false;

    static {
	// Only the keys of both maps matter; the Y values just let isPrevented test membership.
	preventedFieldsMap.put("Createprogid","Y");
	preventedFieldsMap.put("Createts","Y");
	preventedFieldsMap.put("Createuserid","Y");
	preventedFieldsMap.put("Lockid","Y");
	preventedFieldsMap.put("Modifyprogid","Y");
	preventedFieldsMap.put("Modifyts","Y");
	preventedFieldsMap.put("Modifyuserid","Y");
	preventedFieldsMap.put("PersonInfoKey", "Y");

	platformFieldsMap.put("PersonInfoKey", "Y");
	platformFieldsMap.put("PersonID", "Y");
	platformFieldsMap.put("Title", "Y");
	platformFieldsMap.put("FirstName", "Y");
	platformFieldsMap.put("MiddleName", "Y");
	platformFieldsMap.put("LastName", "Y");
	platformFieldsMap.put("Suffix", "Y");
	platformFieldsMap.put("Department", "Y");
	platformFieldsMap.put("Company", "Y");
	platformFieldsMap.put("JobTitle", "Y");
	platformFieldsMap.put("AddressLine1", "Y");
	platformFieldsMap.put("AddressLine2", "Y");
	platformFieldsMap.put("AddressLine3", "Y");
        platformFieldsMap.put("AddressLine4", "Y");
	platformFieldsMap.put("AddressLine5", "Y");
	platformFieldsMap.put("AddressLine6", "Y");
	platformFieldsMap.put("City", "Y");
	platformFieldsMap.put("State", "Y");
	platformFieldsMap.put("ZipCode", "Y");
	platformFieldsMap.put("Country", "Y");
	platformFieldsMap.put("DayPhone", "Y");
	platformFieldsMap.put("EveningPhone", "Y");
	platformFieldsMap.put("MobilePhone", "Y");
	platformFieldsMap.put("Beeper", "Y");
	platformFieldsMap.put("OtherPhone", "Y");
	platformFieldsMap.put("DayFaxNo", "Y");
	platformFieldsMap.put("EveningFaxNo", "Y");
	platformFieldsMap.put("EMailID", "Y");
	platformFieldsMap.put("AlternateEmailID", "Y");
	platformFieldsMap.put("PreferredShipAddress", "Y");
	platformFieldsMap.put("HttpUrl", "Y");
	platformFieldsMap.put("UseCount", "Y");

	// For address verification
	platformFieldsMap.put("VerificationStatus", "Y");
	platformFieldsMap.put("IsAddressVerified", "Y");
	platformFieldsMap.put("Latitude", "Y");

	platformFieldsMap.put("Longitude", "Y");

	platformFieldsMap.put("TaxGeoCode", "Y");

	platformFieldsMap.put("ErrorTxt", "Y");

	platformFieldsMap.put("IsCommercialAddress", "Y");
	platformFieldsMap.put("TimeZone", "Y");

	// These should come only from DB
	platformFieldsMap.put("Lockid", "Y");
	platformFieldsMap.put("Createts", "Y");
	platformFieldsMap.put("Modifyts", "Y");
	platformFieldsMap.put("Createuserid", "Y");
	platformFieldsMap.put("Modifyuserid", "Y");
	platformFieldsMap.put("Createprogid", "Y");
	platformFieldsMap.put("Modifyprogid", "Y");

    // Holds the same eight names as preventedFieldsMap, so XML output drops exactly the fields
    // that readXML leaves unpadded.
    dbfields = new String[]{
    	  "Createprogid",
      	  "Createts",
          "Createuserid",
          "Lockid",
          "Modifyprogid",
          "Modifyts",
          "Modifyuserid",
          "PersonInfoKey"
    };
    }

	public YFS_Person_Info readXML(YFCElement element)
  	{
		// Remember whether a non-empty PersonInfoKey was passed
		if (element.hasAttribute("PersonInfoKey")) {
		   String sPIKey = element.getAttribute("PersonInfoKey");
		   if (!YFCUtils.isVoid(sPIKey)){
			// The flag is never cleared here; only isBlank resets it.
			bPersonInfoKeyPassed = true;
		    }
		}
		Set attrList = getPlatformAttributeNames();
		Iterator i = attrList.iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			// Padding skips fields already present, plus TaxGeoCode, IsAddressVerified and
			// IsCommercialAddress. Example: an element with only FirstName="Ann" gains LastName="
			// ", City=" " and so on.
			if (!element.hasAttribute(name)
					&& !(YFCCommon.equals(name, "TaxGeoCode")
							|| YFCCommon.equals(name, "IsAddressVerified") || YFCCommon.equals(
							name, "IsCommercialAddress"))) {
				/*
				 * Make sure the XML document has all platform fields,
				 * except the excluded and the DB-only ones.
				 */
				if ( !(YFCCommon.equals("Latitude", name) || YFCCommon.equals("Longitude", name)
						|| YFCCommon.equals("TimeZone", name)) && !isPrevented(name) ) {
					// The caller's element is changed in place, so the added attributes remain on
					// it after this method returns.
					element.setAttribute(name, " ");
				}
			}
		}
	
		YFS_Person_Info o = super.readXML(element);
		return o;
	} // ReadXML(...)

	/**
	 * Returns true only for names mapped to Y in preventedFieldsMap; unknown names give false.
	 */
	private boolean isPrevented(String sXMLAttrName) {
    	String val = (String)preventedFieldsMap.get(sXMLAttrName);
    	if (YFCUtils.equals(val, "Y"))
    		return true;
    	return false;
    }

	public YFS_Person_Info copyObject() {
		// Creates the copy in this record's own context, copies every value into it, then calls
		// setFlags(true) on it.
		YFS_Person_Info obj = YFS_Person_Info.newInstance((YFSContext)getDBContext());
		obj.copyFrom(this);
		obj.setFlags(true);
		return obj;
	}

	/**
	 * Walks the XML attribute names, ignoring UseCount and the audit fields. Any other non-void
	 * value, or a PersonInfoKey flagged by readXML, makes the record non-blank. Returning false
	 * clears the flag, but reaching true leaves it as it was.
	 */
	public boolean isBlank() {
		Set attrList = getXMLAttributeNames();
		Iterator i = attrList.iterator();
		while (i.hasNext()) {
			String name = (String) i.next();
			if (!YFCUtils.equals(name, "UseCount")
					&& !YFCUtils.equals(name, "Lockid")
					&& !YFCUtils.equals(name, "Createts")
					&& !YFCUtils.equals(name, "Modifyts")
					&& !YFCUtils.equals(name, "Createuserid")
					&& !YFCUtils.equals(name, "Modifyuserid")
					&& !YFCUtils.equals(name, "Createprogid")
					&& !YFCUtils.equals(name, "Modifyprogid")) {
				// The key's own value is not checked here. It counts only through the flag, so a
				// stored key by itself does not make the record non-blank.
				if (YFCUtils.equals("PersonInfoKey", name)) {
					if (bPersonInfoKeyPassed) {
						bPersonInfoKeyPassed = false;// Reset the flag
						return false;
					}
				}
				else {
					Object value = getValue(name);
					// Values are turned into strings before the void check, so non-string fields
					// are judged by their text.
					if (!YFCUtils.isVoid(YFCUtils.getStringValue(value))) {
						cat.debug(" name = " + name + "   value = "
								+ YFCUtils.getStringValue(value) + "$");
						bPersonInfoKeyPassed = false;// Reset the flag
						return false;
					}
				}
			}
		}
		return true;
	}
	
	public String getIsCommercialAddress() {
		String sIsCommercial = getIs_Commercial_Address();
		// A stored Y or N is returned as is. Otherwise a non-void Company gives Y (for example,
		// null stored with Company set gives Y), and with neither the result is an empty string.
		if (YFCObject.equals(sIsCommercial, "Y") || YFCObject.equals(sIsCommercial, "N")) {
			return sIsCommercial;
		} else if(!YFCObject.isVoid(getCompany())) {
			return "Y";
		}
		
		return "";
	}

	// Ship nodes whose address is this person info record
	public List getShipNodes() {
		PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
		// Finds ship nodes whose address key equals this record's key, with Integer.MAX_VALUE as
		// the row limit.
		pltQryBuilder.appendString("SHIP_NODE_ADDRESS_KEY", "=", getPerson_Info_Key());
			return YFS_Ship_NodeDBHome.getInstance().listWithWhere((YFSContext)getDBContext(), pltQryBuilder, Integer.MAX_VALUE);
	}

	private static Set getPlatformAttributeNames() {
		// Returns the live key-set view of the static map, not a copy.
		return platformFieldsMap.keySet();
	}
}
