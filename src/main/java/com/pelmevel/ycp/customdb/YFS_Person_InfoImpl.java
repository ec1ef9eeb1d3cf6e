/*
 * Extends the person-and-address record with rules for reading XML, for deciding whether the
 * record is blank, and for clearing derived location data when the address moves. readXML first
 * pads every platform attribute missing from the element with a single space, so fields the caller
 * omits are blanked. Audit fields, the key and the six geo-derived fields are not padded. It then
 * delegates to the superclass and may call resetFieldsOnAddressChange, which compares the changed
 * attributes. readXML records whether a non-blank PersonInfoKey arrived in bPersonInfoKeyPassed,
 * and isBlank reads and clears that flag, so calling isBlank after readXML makes such a record
 * count as non-blank. Other members export the contact fields, copy the record and find ship nodes
 * whose address key points at it.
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
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDataBuf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YFS_Person_InfoImpl extends YFS_Person_Info implements PLTLiterals, PLTErrorCodes, PLTConstants
{
    /**
     * Logger keyed on the superclass; isBlank uses it to log the first field that made a record
     * non-blank.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YFS_Person_Info.class);

    static String[] prevented = { "Createprogid", "Createts", "Createuserid", "Lockid", "Modifyprogid", "Modifyts", "Modifyuserid", "PersonInfoKey" };

    /**
     * Audit columns plus the primary key, each mapped to "Y"; isPrevented treats any key with
     * value "Y" as one readXML must never pad with a space.
     */
    static Map preventedFieldsMap = new HashMap();
    /**
     * Every attribute name readXML walks; only the keys matter, the "Y" values are not read
     * anywhere here.
     */
    static Map<String, String> platformFieldsMap;

    /**
     * Appends 29 contact and address fields under their XML names. The key, audit columns,
     * UseCount, PreferredShipAddress, the verification and geo-derived fields are left out.
     */
    public void getPersonInfoMap(YFCDataBuf bufPI)
    {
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

    public YFCDataBuf getPersonInfoMap()
    {
        YFCDataBuf bufInput = new YFCDataBuf();
        getPersonInfoMap(bufInput);
        return bufInput;
    }

    /**
     * Renders the full XML with no template, then strips the eight audit and key attributes listed
     * in dbfields; attributes absent from the output are simply not found by removeAttribute.
     */
    public YFCElement getXMLWithoutDBFields(YFCDocument outDoc, String elementName)
    {
        YFCElement out = outDoc.createElement(elementName);
        getMyXML(out, null);

        for (int i = 0; i < dbfields.length; i++)
        {
            out.removeAttribute(dbfields[i]);
        }
        return out;
    }

    /**
     * Set by readXML when a non-blank key is passed, cleared by isBlank when it returns false.
     */
    private boolean bPersonInfoKeyPassed = false;

    static
    {
        preventedFieldsMap.put("Createprogid", "Y");
        preventedFieldsMap.put("Createts", "Y");
        preventedFieldsMap.put("Createuserid", "Y");
        preventedFieldsMap.put("Lockid", "Y");
        preventedFieldsMap.put("Modifyprogid", "Y");
        preventedFieldsMap.put("Modifyts", "Y");
        preventedFieldsMap.put("Modifyuserid", "Y");
        preventedFieldsMap.put("PersonInfoKey", "Y");

        platformFieldsMap = new HashMap<String, String>();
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
        platformFieldsMap.put("VerificationStatus", "Y");
        platformFieldsMap.put("IsAddressVerified", "Y");
        platformFieldsMap.put("Latitude", "Y");
        platformFieldsMap.put("Longitude", "Y");
        platformFieldsMap.put("TaxGeoCode", "Y");
        platformFieldsMap.put("ErrorTxt", "Y");
        platformFieldsMap.put("IsCommercialAddress", "Y");
        platformFieldsMap.put("TimeZone", "Y");
        platformFieldsMap.put("Lockid", "Y");
        platformFieldsMap.put("Createts", "Y");
        platformFieldsMap.put("Modifyts", "Y");
        platformFieldsMap.put("Createuserid", "Y");
        platformFieldsMap.put("Modifyuserid", "Y");
        platformFieldsMap.put("Createprogid", "Y");
        platformFieldsMap.put("Modifyprogid", "Y");
    }

    /**
     * Pads, then reads, then conditionally resets; the padding must happen before super.readXML so
     * that omitted fields are overwritten with a space rather than kept from the stored row.
     */
    public YFS_Person_Info readXML(YFCElement element)
    {
        YFS_Person_Info o = null;
        boolean geoFieldsPassed = false;
        boolean otherFieldsPassed = false;
        // A present but void key leaves the flag as it was; nothing in readXML sets it back to
        // false.
        if (element.hasAttribute("PersonInfoKey"))
        {
            String sPIKey = element.getAttribute("PersonInfoKey");
            if (!YFCUtils.isVoid(sPIKey))
                bPersonInfoKeyPassed = true;
        }
        for (String name : getPlatformAttributeNames())
        {
            if (!element.hasAttribute(name))
            {
                // For an element carrying only FirstName="Al", LastName and City get " " and
                // overwrite stored values, while an absent Latitude or TaxGeoCode is left
                // untouched so verified coordinates survive a partial update.
                if (!YFCCommon.equals(name, "TaxGeoCode") && !YFCCommon.equals(name, "IsAddressVerified") && !YFCCommon.equals(name, "IsCommercialAddress")
                        && !(YFCCommon.equals("Latitude", name) || YFCCommon.equals("Longitude", name) || YFCCommon.equals("TimeZone", name)))
                    if (!isPrevented(name))
                    {
                        element.setAttribute(name, " ");
                    }
            }
            else
            {
                // Tracks which groups the caller actually sent: any of the four address fields
                // marks geoFieldsPassed, any of the six derived fields marks otherFieldsPassed.
                if ("City".equals(name) || "Country".equals(name) || "State".equals(name) || "ZipCode".equals(name))
                    geoFieldsPassed = true;
                else if ("Latitude".equals(name) || "Longitude".equals(name) || "TimeZone".equals(name) || "TaxGeoCode".equals(name)
                        || "IsAddressVerified".equals(name) || "IsCommercialAddress".equals(name))
                    otherFieldsPassed = true;
            }
        }
        o = super.readXML(element);
        // The reset runs only if the configuration flag is on, an address field was sent, and no
        // derived field was sent. For example, City plus Latitude keeps the supplied Latitude,
        // while City alone may clear it.
        if (resetFieldsOnAddressChange && geoFieldsPassed && !otherFieldsPassed)
            resetFieldsOnAddressChange();
        return o;
    }

    private boolean isPrevented(String sXMLAttrName)
    {
        String val = (String) preventedFieldsMap.get(sXMLAttrName);
        if (YFCUtils.equals(val, "Y"))
            return true;

        return false;
    }

    /**
     * Builds a fresh instance in the same context, copies this record's values into it, and calls
     * setFlags(true) on the copy before returning it.
     */
    public YFS_Person_Info copyObject()
    {
        YFS_Person_Info obj = YFS_Person_Info.newInstance((YFSContext) getDBContext());
        obj.copyFrom(this);
        obj.setFlags(true);
        return obj;
    }

    /**
     * Walks the superclass's attribute names and returns false at the first one that carries
     * content; only when none does is the record blank.
     */
    public boolean isBlank()
    {
        Set attrList = getXMLAttributeNames();
        Iterator i = attrList.iterator();

        String name;

        while (i.hasNext())
        {
            name = (String) i.next();
            // Audit and counter fields do not count as content
            if (YFCUtils.equals(name, "UseCount") || YFCUtils.equals(name, "Lockid") ||
                    YFCUtils.equals(name, "Createts") || YFCUtils.equals(name, "Modifyts") || YFCUtils.equals(name, "Createuserid")
                    || YFCUtils.equals(name, "Modifyuserid") || YFCUtils.equals(name, "Createprogid") || YFCUtils.equals(name, "Modifyprogid"))

                continue;

            // The key's own value is never inspected; it counts as content only if readXML saw it
            // passed, and that flag is consumed here.
            if (YFCUtils.equals("PersonInfoKey", name))
            {
                if (bPersonInfoKeyPassed)
                {
                    bPersonInfoKeyPassed = false;
                    return false;
                }
            }
            else
            {
                // Any value whose string form is non-void, including a number, makes the record
                // non-blank. A single space is not treated that way only if isVoid ignores
                // whitespace.
                Object value = getValue(name);

                if (!YFCUtils.isVoid(YFCUtils.getStringValue(value)))
                {
                    cat.debug(" name = " + name + "   value = " + YFCUtils.getStringValue(value) + "$");
                    bPersonInfoKeyPassed = false;
                    return false;
                }
            }
        }
        return true;
    }

    static String[] dbfields = { "Createprogid", "Createts", "Createuserid", "Lockid", "Modifyprogid", "Modifyts", "Modifyuserid", "PersonInfoKey" };

    /**
     * An explicit "Y" or "N" wins. Otherwise a non-blank Company implies "Y", and anything else
     * gives "", so null or "X" with Company "Acme" returns "Y".
     */
    public String getIsCommercialAddress()
    {
        String sIsCommercial = getIs_Commercial_Address();
        if (YFCObject.equals(sIsCommercial, "Y") || YFCObject.equals(sIsCommercial, "N"))
            return sIsCommercial;
        else if (!YFCObject.isVoid(getCompany()))
            return "Y";
        else
            return "";
    }

    /**
     * Lists ship nodes whose SHIP_NODE_ADDRESS_KEY equals this record's key, with
     * Integer.MAX_VALUE as the row limit so every match is returned.
     */
    public List getShipNodes()
    {
        PLTQueryBuilder pltQryBuilder;
        pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.appendString("SHIP_NODE_ADDRESS_KEY", "=", getPerson_Info_Key());
        return YFS_Ship_NodeDBHome.getInstance().listWithWhere((YFSContext) getDBContext(), pltQryBuilder, Integer.MAX_VALUE);
    }

    private static Set<String> getPlatformAttributeNames()
    {
        return platformFieldsMap.keySet();
    }

    /**
     * Read once when the class loads from yfs.reset.personinfo.fields, defaulting to true; a later
     * configuration change has no effect until reload.
     */
    private static final boolean resetFieldsOnAddressChange = YFCConfigurator.getInstance().getBooleanProperty("yfs.reset.personinfo.fields", true);

    /**
     * Relies on the changed-attribute list from the preceding super.readXML. Passing an unchanged
     * City therefore clears nothing, and the loop stops at the first changed address field.
     */
    private void resetFieldsOnAddressChange()
    {
        boolean geoFieldsChanged = false;
        String[] changedAttributes = (getChangedAttributes());
        for (int i = 0, length = changedAttributes.length; i < length; i++)
        {
            Object oattr = changedAttributes[i];
            String attr = (String) oattr;
            if ("City".equals(attr) || "State".equals(attr) || "ZipCode".equals(attr) || "Country".equals(attr))
            {
                geoFieldsChanged = true;
                break;
            }
        }
        if (geoFieldsChanged)
        {
            // These six are the same fields readXML excludes from padding, so they become null
            // here instead of " ".
            setLatitude(null);
            setLongitude(null);
            setTime_Zone(null);
            setIs_Address_Verified(null);
            setIs_Commercial_Address(null);
            setTax_Geo_Code(null);
        }
    }

    /**
     * Set only through setVerifiedInDatabase; nothing in this class sets it to true on its own.
     */
    private boolean bIsVerifiedInDatabase = false;

    public void setVerifiedInDatabase(boolean b)
    {
        bIsVerifiedInDatabase = b;
    }

    /**
     * A record edited since the flag was set reports false until hasChanged turns false again.
     */
    public boolean isVerifiedInDatabase()
    {
        return (!hasChanged() && bIsVerifiedInDatabase);
    }

}
