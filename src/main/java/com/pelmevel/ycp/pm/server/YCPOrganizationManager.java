package com.pelmevel.ycp.pm.server;

import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Person_InfoDBHome;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Person_Info;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.util.Iterator;
import java.util.List;

/**
 * An organization with its child organizations (PARENT_ORGANIZATION_CODE), in and out as
 * Organization elements whose children sit under SubOrganization.
 */
public class YCPOrganizationManager {

	/** The organization of the input with depth levels of children (-1: all), shaped by the template. */
	public static YFCDocument getOrganizationHierarchy(YFSContext ctx, YFCDocument inDoc, int depth, YFCElement template) {
		YFS_Organization org = find(ctx, inDoc.getDocumentElement());
		if (org == null)
			throw notFound(inDoc.getDocumentElement());
		YFCDocument outDoc = YFCDocument.createDocument("Organization");
		fill(ctx, outDoc, outDoc.getDocumentElement(), org, depth, template);
		return outDoc;
	}

	private static void fill(YFSContext ctx, YFCDocument doc, YFCElement elem, YFS_Organization org, int depth, YFCElement template) {
		elem.setAttributes(org.getXML(doc, template).getAttributes());
		if (depth == 0)
			return;
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("PARENT_ORGANIZATION_CODE", "=", org.getOrganization_Code());
		List children = YFS_OrganizationDBHome.getInstance().listWithWhere(ctx, qb, 5000);
		if (children.isEmpty())
			return;
		YFCElement sub = elem.createChild("SubOrganization");
		for (Iterator i = children.iterator(); i.hasNext();)
			fill(ctx, doc, sub.createChild("Organization"), (YFS_Organization) i.next(), depth - 1, template);
	}

	/**
	 * Creates, modifies or deletes the organization of the input (action "Manage": the Action
	 * attribute, else Modify when it exists and Create when not), then its SubOrganization children
	 * the same way, each under its parent.
	 */
	public static void manageOrganizationHierarchy(YFSContext ctx, YFCDocument inDoc, String action) {
		manage(ctx, inDoc.getDocumentElement(), action, null);
	}

	private static void manage(YFSContext ctx, YFCElement in, String action, String parentCode) {
		YFS_OrganizationDBHome home = YFS_OrganizationDBHome.getInstance();
		if (parentCode != null)
			in.setAttribute("ParentOrganizationCode", parentCode);
		YFS_Organization org = find(ctx, in);
		String act = action;
		if ("Manage".equals(act))
			act = !YFCCommon.isVoid(in.getAttribute("Action")) ? in.getAttribute("Action") : (org == null ? "Create" : "Modify");
		if ("Create".equals(act)) {
			if (org != null) {
				YFCException ex = new YFCException("YCP0040");
				ex.setAttribute("OrganizationCode", in.getAttribute("OrganizationCode"));
				throw ex;
			}
			org = (YFS_Organization) home.newEntityInstance(ctx);
			// The key of an organization is its code (users and their callers store the code as OrganizationKey).
			if (YFCCommon.isVoid(in.getAttribute("OrganizationKey")))
				in.setAttribute("OrganizationKey", in.getAttribute("OrganizationCode"));
			storeCorporateAddress(ctx, in);
			org.setAttributes(in);
			home.insert(ctx, org);
		} else {
			if (org == null)
				throw notFound(in);
			if ("Delete".equals(act)) {
				home.delete(ctx, org);
				return;
			}
			storeCorporateAddress(ctx, in);
			org.setAttributes(in);
			home.update(ctx, org);
		}
		YFCElement sub = in.getChildElement("SubOrganization");
		if (sub != null)
			for (Iterator i = sub.getChildren("Organization").iterator(); i.hasNext();)
				manage(ctx, (YFCElement) i.next(), "Create".equals(action) ? "Create" : "Manage", org.getOrganization_Code());
	}

	/** A CorporatePersonInfo child is stored as a new person info that becomes the CorporateAddressKey. */
	private static void storeCorporateAddress(YFSContext ctx, YFCElement in) {
		YFCElement info = in.getChildElement("CorporatePersonInfo");
		if (info == null)
			return;
		YFS_Person_Info person = (YFS_Person_Info) YFS_Person_InfoDBHome.getInstance().newEntityInstance(ctx);
		person.setAttributes(info);
		YFS_Person_InfoDBHome.getInstance().insert(ctx, person);
		in.setAttribute("CorporateAddressKey", person.getPerson_Info_Key());
	}

	private static YFS_Organization find(YFSContext ctx, YFCElement in) {
		String code = in.getAttribute("OrganizationCode");
		if (YFCCommon.isVoid(code))
			return YFCCommon.isVoid(in.getAttribute("OrganizationKey")) ? null : YFS_OrganizationDBHome.getInstance().selectWithKey(ctx, in);
		PLTQueryBuilder qb = new PLTQueryBuilder();
		qb.appendString("ORGANIZATION_CODE", "=", code);
		return YFS_OrganizationDBHome.getInstance().selectWithWhere(ctx, qb);
	}

	private static YFCException notFound(YFCElement in) {
		YFCException ex = new YFCException("YCP0045");
		ex.setAttribute("OrganizationCode", in == null ? null : in.getAttribute("OrganizationCode"));
		return ex;
	}
}
