/*
 * Wraps an entity as bucket data that can be serialized and matched by attribute values.
 * Serialization writes the entity as an XML export string tagged with its table name.
 * Deserialization rebuilds it through that table's database proxy, using the current context's
 * cached blob handler. matches and getData read attributes by their XML names and treat missing
 * values as empty strings.
 */
package com.pelmevel.tools.ydk.config.bucket;

import com.pelmevel.tools.ydk.config.ConfigBlobHandler;
import com.pelmevel.tools.ydk.config.ConfigCommonUtils;
import com.pelmevel.tools.ydk.config.ConfigContext;
import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class YFCEntityWrapper implements BucketData {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field is transient: writeObject and readObject carry the entity as XML instead.
	 */
	private transient YFCEntity entity;
	/**
	 * Taken from the current context when the object is built; the no-argument constructor needs
	 * it to fetch the cached blob handler.
	 */
	private transient ConfigContext ctx = (ConfigContext)ConfigCommonUtils.getContext();
	private transient ConfigBlobHandler blobHandler;

	public YFCEntityWrapper() {
		blobHandler = ctx.getRuntimeParameters().getCachedBlobHandler();
	}
	
	public YFCEntityWrapper(ConfigBlobHandler blobHandler) {
		this.blobHandler = blobHandler;
	}
	
	public YFCEntity getEntity() {
		return entity;
	}

	public void setEntity(YFCEntity e) {
		this.entity = e;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		String sTableName = entity.getTableName();
		
		YFCDocument doc= YFCDocument.createDocument();
		String op = "U";
		// The root element's tag is the operation code, which readObject reads back as op.
		YFCElement oRecEle = (YFCElement) doc.appendChild(doc.createElement(op));
		oRecEle.setAttribute("__TableName__", sTableName);
		ConfigDBUtils.getDBProxyForTable(sTableName).writeExport(blobHandler, oRecEle, op, sTableName, entity, Collections.emptySet());
		
		String xml = oRecEle.getString();
		
		out.writeObject(xml);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		String xml = (String) in.readObject();
		
		YFCDocument doc = YFCDocument.getDocumentFor(xml);
		YFCElement root = doc.getDocumentElement();
		String tableName = root.getAttribute("__TableName__");
		String op = root.getTagName();
		
		// Field initializers do not run during deserialization, so the context and blob handler
		// are restored here before readExport needs them.
		this.ctx = (ConfigContext) ConfigCommonUtils.getContext();
		this.blobHandler = ctx.getRuntimeParameters().getCachedBlobHandler();
		
		entity = ConfigDBUtils.getDBProxyForTable(tableName).readExport(ctx, blobHandler, root, op);
	}

	@Override
	public boolean matches(Map<String, Object> data) {
		boolean match = true;
		for (Entry<String, Object> entry : data.entrySet()) {
			Object xmlName = null;
			Object val = ConfigDBUtils.getAttrForXMLName(entity, entry.getKey());
			// A null attribute compares as an empty string, so an expected empty value matches a
			// missing attribute.
			if (val != null)
				xmlName = val;
			else
				xmlName = "";
			
			if (!YFCCommon.equals(xmlName, entry.getValue())) {
				match = false;
				break;
			}
		}
		
		return match;
	}
	
	@Override
	public Map<String, Object> getData(Set<String> attrs) {
		Map<String, Object> ret = new HashMap<String, Object>(attrs.size());	
		for (String attr : attrs) {
			Object val = ConfigDBUtils.getAttrForXMLName(entity, attr);
			// Void values become empty strings, the same form that matches compares against.
			if (YFCCommon.isVoid(val))
				val = "";
			
			ret.put(attr, val);
		}
		return ret;
	}
}
