package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.dblayer.dbi.IEntity;
import com.pelmevel.yfc.dblayer.dbi.IEntityRepository;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;
import com.pelmevel.yfc.util.YFCException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entity operations that need the entity's metadata: its entity definition, copying records with
 * new identifiers and pointing references at the copies, and deleting a record with its children.
 */
public class YFCEntityUtils {
	private static final YFCEntityUtils instance = new YFCEntityUtils();

	public static YFCEntityUtils getInstance() {
		return instance;
	}

	/** The definition of the entity in the loaded repository. */
	public IEntity getEntityMeta(YFCEntity entity) {
		IEntityRepository repository = YFCEntityRepositoryImpl.getInstance();
		IEntity meta = repository == null ? null : repository.getIEntity(entity.getEntityMetaName());
		if (meta == null) {
			YFCException ex = new YFCException("No entity definition loaded for the record");
			ex.setAttribute("EntityName", entity.getEntityMetaName());
			throw ex;
		}
		return meta;
	}

	/**
	 * A new record with the values of the entity, except the attributes named in identifierMap (XML
	 * name to value), which take the given values. copyContext gets original to copy, copyKeyMap
	 * the original primary key to the copy's.
	 */
	public YFCEntity copy(YFCEntity entity, HashMap identifierMap, HashMap copyContext, HashMap copyKeyMap)
			throws CloneNotSupportedException {
		YFCEntity copy = (YFCEntity) entity.clone();
		copy.setNewRecord(true);
		if (identifierMap != null) {
			for (Iterator i = identifierMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				copy.setAttrForXMLName((String) e.getKey(), e.getValue());
			}
		}
		if (copyContext != null) {
			copyContext.put(entity, copy);
		}
		String oldKey = entity.getPrimaryKey();
		if (copyKeyMap != null && oldKey != null && !oldKey.equals(copy.getPrimaryKey())) {
			copyKeyMap.put(oldKey, copy.getPrimaryKey());
		}
		return copy;
	}

	/** Points every attribute of the entity that holds the key of a copied record at the copy's key. */
	public void resetAllReferences(YFCEntity entity, HashMap copyContext, HashMap copyKeyMap) {
		if (copyKeyMap == null || copyKeyMap.isEmpty()) {
			return;
		}
		for (Object o : entity.getDBHomeInstance().getAttributes()) {
			YFCEntityDBHome.Attribute attr = (YFCEntityDBHome.Attribute) o;
			if (attr.isVirtual() || attr.isPrimaryKey()) {
				continue;
			}
			Object value = entity.getAttrForXMLName(attr.getName());
			if (value instanceof String && copyKeyMap.containsKey(value)) {
				entity.setAttrForXMLName(attr.getName(), copyKeyMap.get(value));
			}
		}
	}

	/** Deletes the record with its child records. */
	public void deepDelete(YFCEntity entity) {
		entity.deleteRecursive();
	}
}
