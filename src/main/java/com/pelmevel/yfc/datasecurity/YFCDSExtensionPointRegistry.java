package com.pelmevel.yfc.datasecurity;

import com.pelmevel.yfc.dblayer.YFCDBContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Data security extension points of the DB layer. An extension registered for a point may narrow the
 * query about to run (a where clause in a StringBuffer or a PLTQueryBuilder) or check the entity
 * about to be written. A point with nothing registered leaves its target as it is.
 */
public class YFCDSExtensionPointRegistry {

	public static final String DS_EP_BEFORE_DELETE = "beforeDelete";
	public static final String DS_EP_BEFORE_UPDATE = "beforeUpdate";
	public static final String DS_EP_BEFORE_UPDATE_WITH_WHERE = "beforeUpdateWithWhere";
	public static final String DS_EP_BEFORE_DELETE_WITH_WHERE = "beforeDeleteWithWhere";

	/** One data security extension. */
	public interface Extension {
		/**
		 * @param target the YFCEntity, the StringBuffer where clause or the PLTQueryBuilder of the call
		 * @param tableName the table queried, null for an entity
		 */
		void invoke(YFCDBContext ctx, String extensionPoint, Object target, String tableName);
	}

	private static final YFCDSExtensionPointRegistry instance = new YFCDSExtensionPointRegistry();

	private final Map<String, List<Extension>> extensions = new ConcurrentHashMap<String, List<Extension>>();

	public static YFCDSExtensionPointRegistry getInstance() {
		return instance;
	}

	public void register(String extensionPoint, Extension extension) {
		extensions.computeIfAbsent(extensionPoint, k -> new CopyOnWriteArrayList<Extension>()).add(extension);
	}

	public boolean isImplemented(String extensionPoint) {
		List<Extension> list = extensions.get(extensionPoint);
		return list != null && !list.isEmpty();
	}

	/** Whether any point has an extension. */
	public boolean hasExtensions() {
		for (List<Extension> list : extensions.values()) {
			if (!list.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public void invokeExtensions(YFCDBContext ctx, String extensionPoint, Object entity) {
		invokeExtensions(ctx, extensionPoint, entity, null);
	}

	public void invokeExtensions(YFCDBContext ctx, String extensionPoint, Object target, String tableName) {
		List<Extension> list = extensions.get(extensionPoint);
		if (list == null) {
			return;
		}
		for (Extension extension : list) {
			extension.invoke(ctx, extensionPoint, target, tableName);
		}
	}
}
