package com.obbenor.woodstock.util.frame.colony.xapi;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.EntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.util.YFSInitializer;

import org.w3c.dom.Document;

/**
 * Colony APIs.
 */
public class ColonyApiImpl {

	/**
	 * The table types the entities of the repository are kept in: TableTypeList with one
	 * TableType element (attribute TableType) per type.
	 */
	public Document getSupportedTableTypeList(YFSContext ctx, Document inDoc) {
		YFSInitializer.initializeEntityRepository();
		YFCDocument outDoc = YFCDocument.createDocument("TableTypeList");
		EntityRepository er = (EntityRepository) YFCEntityRepositoryImpl.getInstance();
		for (String tableType : er.getAllSupportedTableTypes()) {
			YFCElement e = outDoc.getDocumentElement().createChild("TableType");
			e.setAttribute("TableType", tableType);
		}
		return outDoc.getDocument();
	}
}
