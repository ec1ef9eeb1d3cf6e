package com.pelmevel.ycp.pm.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.common.YCPConfigurationManager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.customdb.YFS_OrganizationImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * Lists organizations for the getOrganizationList api.
 */
public class YCPGetOrganizationListManager
{
  private static final YCPGetOrganizationListManager instance = new YCPGetOrganizationListManager();

  /** The context's template of one organization of the list, taken from the API's output template. */
  private static final String ORGANIZATION_TEMPLATE = "getOrganizationList.Organization";

  public static YCPGetOrganizationListManager getInstance()
  {
    return instance;
  }

  /**
   * Organizations matching the input attributes, OrganizationType and OrgRoleList roles: at most
   * MaximumRecords of them, 5000 when the input gives none (as the entity list APIs); each as the
   * Organization element of the output template of getOrganizationList names, else the standard
   * organization template (all its attributes when there is none).
   */
  public YFCDocument getOrganizationList(YFSContext ctx, YFCDocument inDoc)
  {
    if (!inDoc.getDocumentElement().hasAttribute("MaximumRecords"))
      inDoc.getDocumentElement().setAttribute("MaximumRecords", "5000");
    YFCDocument tpl = YCPTemplateManager.getInstance().getTemplateDocument(ctx, "getOrganizationList", inDoc);
    YFCElement org = tpl == null ? null : tpl.getDocumentElement().getChildElement("Organization");
    if (org != null)
      ctx.setApiTemplate(ORGANIZATION_TEMPLATE, YFCDocument.getDocumentFor(org.getString()).getDocument());
    return YCPConfigurationManager.getInstance().getOrganizationListForOrgType((YCPContext) ctx, inDoc,
        org == null ? null : ORGANIZATION_TEMPLATE);
  }

  /**
   * Turns each OrgRoleList/OrgRole RoleKey of the element into the Y flag attribute that marks the
   * role on an organization, so the role takes part in the where clause. Roles with no flag
   * column add no condition.
   */
  public void setOrgRoleToAttibute(YFCElement elem)
  {
    YFCElement roleList = elem.getChildElement("OrgRoleList");
    if (roleList == null)
      return;
    for (YFCElement role : roleList.getChildren("OrgRole")) {
      String attr = YFS_OrganizationImpl.getOrgRoleMap().get(role.getAttribute("RoleKey"));
      if (attr != null)
        elem.setAttribute(attr.replace("_", ""), "Y");
    }
  }
}
