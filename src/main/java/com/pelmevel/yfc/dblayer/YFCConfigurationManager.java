package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The product's configuration manager: the organizations whose configuration a calling organization
 * sees, as a list or as a where clause on the calling organization.
 */
public interface YFCConfigurationManager {
	YFCDocument getOrganizationList(YFCDBContext ctx, YFCDocument inDoc);
	String getCallingOrgWhereClause(YFCDBContext ctx, YFCDocument inDoc);
	String getCallingOrgWhereClause(YFCDBContext ctx, YFCElement inElem);
	PLTQueryBuilder getCallingOrgWhereClausePS(YFCDBContext ctx, YFCDocument inDoc);
	PLTQueryBuilder getCallingOrgWhereClausePS(YFCDBContext ctx, YFCElement inElem);
}
