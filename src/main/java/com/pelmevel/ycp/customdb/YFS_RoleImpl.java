/*
 * Extends role XML output with an OrgRoleList child that lists the organizations holding this
 * role. getXML builds the base element, then calls appendOrgRoleListXML when there is no template
 * or when the template asks for OrgRoleList. appendOrgRoleListXML decides from the OrgRole
 * template which keys to write. It gets the organizations from getOrgsWithRoleKey, which maps the
 * role key to an organization flag column through YFS_OrganizationImpl's role map and queries the
 * organizations whose column is Y.
 */
package com.pelmevel.ycp.customdb;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Role;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * class will override the getXML for setting the Org & Role reference data to the element for generating the XML
 */
public class YFS_RoleImpl extends YFS_Role
{ 
  public YFCElement getXML(YFCDocument oDoc, YFCElement template, String sElementName)
  { 
    YFCElement retval = super.getXML(oDoc, template, sElementName);
    
    {
      // With no template, the list is always added with both keys and the record count.
      if(template == null)
      {    
        appendOrgRoleListXML(retval, null);
      }
      else
      {
        YFCElement eOrgRoleListTemplate = template.getChildElement("OrgRoleList");
        if(eOrgRoleListTemplate != null)
          appendOrgRoleListXML(retval, eOrgRoleListTemplate);
      }
    }
    return retval;
  }
    

  private void appendOrgRoleListXML(YFCElement retVal, YFCElement template)
  {
    // The list element is appended even when no organizations are found, so callers see an
    // OrgRoleList whenever this method runs.
    YFCElement listChild = retVal.getOwnerDocument().createElement("OrgRoleList");
    retVal.appendChild(listChild);
    
    {
      YFCElement eOrgRoleTemplate = null;
      if (template != null) {
      	eOrgRoleTemplate = template.getChildElement("OrgRole", true);
      }

      boolean includeAll = false;
      
      // When the OrgRole template is absent or has no attributes, both keys are written; for
      // example, a template of OrgRole with only RoleKey writes only RoleKey.
      Map amap = eOrgRoleTemplate == null ? null : eOrgRoleTemplate.getAttributes();
      if(amap == null || amap.size() == 0)
      {
        includeAll = true;
      }
    
      boolean bSetOrgKey = false;
      boolean bSetRoleKey = false;
      
      if(includeAll || eOrgRoleTemplate.hasAttribute("OrganizationKey"))
        bSetOrgKey = true;

      if(includeAll || eOrgRoleTemplate.hasAttribute("RoleKey"))
        bSetRoleKey = true;
    
      List colOrgList = null;
      
      // The query runs only if at least one key is wanted, so TotalNumberOfRecords is 0 when the
      // template asks for neither key.
      if(bSetOrgKey || bSetRoleKey)
      {
        colOrgList = this.getOrgsWithRoleKey();
        
        if(colOrgList != null)
        {
          for (Iterator oIter = colOrgList.iterator(); oIter.hasNext();)
          {
            YFS_Organization oOrg = (YFS_Organization)oIter.next();
            
            YFCElement eOrgRoleElem = listChild.getOwnerDocument().createElement("OrgRole");
    
            if(bSetOrgKey)
              eOrgRoleElem.setAttribute("OrganizationKey", oOrg.getOrganization_Key());
              
            if(bSetRoleKey)
              eOrgRoleElem.setAttribute("RoleKey", this.getRole_Key());
            
            listChild.appendChild(eOrgRoleElem);
          }
        }
      }
    
      // The count is the size of the fetched list, which the query caps at 1000 rows.
      if(template == null || template.hasAttribute("TotalNumberOfRecords"))
      {
        if(colOrgList != null)
          listChild.setAttribute("TotalNumberOfRecords", colOrgList.size());
        else
          listChild.setAttribute("TotalNumberOfRecords", 0L);
      }
    }
  }

 
  // to find the combination of Organization keys which are responsible for particular role key.
  private List getOrgsWithRoleKey()
  {
    List colRetList = null;
    
    String sRole = this.getRole_Key();
                 
    PLTQueryBuilder builder = null;
   
    // A role with no entry in the map, or one whose mapped name is not an organization attribute,
    // yields null rather than an empty list.
    String orgColumnAttr = (String)YFS_OrganizationImpl.getOrgRoleMap().get(sRole);
                        
      if(orgColumnAttr != null)
      {
        YFCEntityDBHome.Attribute attr = YFS_OrganizationDBHome.getInstance().getAttribute(orgColumnAttr);
      
        if(attr != null)
        {
          builder = PLTQueryBuilderHelper.createPLTQueryBuilder();
          builder.appendString(attr.getColumnName(), "=", "Y");
          colRetList = YFS_OrganizationDBHome.getInstance().listWithWhere((YFSContext)this.getDBContext(), builder, 1000); 
        }
      }
                        
    return colRetList;
      
  }    
}
