/*
 * Builds a GetProperty document holding one property's PropertyValue and, on request, its metadata
 * attributes without the create, modify and lock stamps. The row is found through the
 * PLTPropertyHelper supplied by PLTPropertyFactoryImpl. The caller's context is reused when given;
 * otherwise one is created and closed here. Callers share the single instance returned by
 * getPropertyHelper.
 */
package com.pelmevel.ycp.propmgmt.helper;

import com.pelmevel.shared.dbi.YFS_Property;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

public class YCPPropertyHelper
{	
	/*** Static Constants */
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPPropertyHelper.class);
	public static final YCPPropertyHelper instance = new YCPPropertyHelper();

	/*** Common Methods ***/
	public static YCPPropertyHelper getPropertyHelper()
	{
		return YCPPropertyHelper.instance;
	}

	private String getPropValue(YFCElement propElem)
	{ 
		String propValue = "";
		if(propElem!=null)
		{
			propValue = propElem.getAttribute("PropertyValue");
		}
		return propValue;
	}

	private YCPContext createContext()
	{
		YCPContext dbCtx = null;
		try
		{
			dbCtx = new YCPContext("admin", "DbProperty");
			return dbCtx;
		}
		catch (Exception ex)
		{
			throw new YFCException("Error creating database connection.");
		}
	}

	private void closeConnection(YCPContext dbCtx)
	{
		if (dbCtx != null)
		{
			dbCtx.close();
			dbCtx = null;
		}
	}

	/*** Metadata Methods ***/
	public YFCDocument getPropertyMetaDataForAPI(YFSContext env, String category, String basePropertyName, boolean showMetadata)
	{
		boolean closeContext = false;
		YFCDocument outDoc = null;
		YCPContext dbCtx = null;
		try
		{
			if (env != null)
			{
				// A context that is not a YCPContext fails here with a ClassCastException.
				dbCtx = (YCPContext) env;
			}
			else
			{
				dbCtx = createContext();
				closeContext = true;
			}
			YFCElement propElem = null;
			PLTPropertyHelper helper = PLTPropertyFactoryImpl.getImplInstance().getPropertyImpl();
			// Null when no row resolves or when the same key is already being fetched, and then
			// the method returns null.
			YFS_Property prop = helper.getPropertyRecordFromDB(dbCtx,category, basePropertyName);
			if(prop != null){
				YFCDocument propDoc = YFCDocument.createDocument("Property");
				YFCDocument tmplDoc = YFCDocument.createDocument("Property");
				YFCElement tmplElem = tmplDoc.getDocumentElement();
				// The template names the PropertyValue attribute and a PropertyMetadata child,
				// which are the two parts read from the element that getXML returns.
				tmplElem.setAttribute("PropertyValue", "");
				YFCElement metaDataElem = tmplDoc.getDocumentElement().createChild("PropertyMetadata");
				propElem = prop.getXML(propDoc,tmplDoc.getDocumentElement());
			}
			if(propElem != null)
			{
				outDoc = YFCDocument.createDocument("GetProperty");

				YFCElement root = outDoc.getDocumentElement();
				root.setAttribute("PropertyValue", getPropValue(propElem));
				// Without showMetadata the document carries only PropertyValue on the root.
				if (showMetadata)
				{
					YFCElement metaElem = propElem.getChildElement("PropertyMetadata");
					if (metaElem != null)
					{
						// Remove extra attributes from metadata
						metaElem.removeAttribute("Createprogid");
						metaElem.removeAttribute("Createts");
						metaElem.removeAttribute("Createuserid");
						metaElem.removeAttribute("Lockid");
						metaElem.removeAttribute("Modifyprogid");
						metaElem.removeAttribute("Modifyts");
						metaElem.removeAttribute("Modifyuserid");

						// Import remaining attributes
						root.importNode(metaElem);
					}
				}
			}
		}
		finally
		{
			// Closes only a context created by this method; a context supplied by the caller stays
			// open.
			if (closeContext)
			{
				closeConnection(dbCtx);
			}
		}
		return outDoc;
	}
}
