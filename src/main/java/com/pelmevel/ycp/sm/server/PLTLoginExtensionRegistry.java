/*
 * Maps an application id to an ordered list of login extensions in one shared instance and chains
 * a login document through them: each extension receives the document the previous one returned,
 * and invokeExtensions returns the last result, or the input unchanged when the id is null or has
 * no list.
 */
package com.pelmevel.ycp.sm.server;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Document;

/**
 * Login extensions by application id ("HUB" for the default): each may replace the login input
 * before it is authenticated; they run in the order registered.
 */
public class PLTLoginExtensionRegistry {
	public interface PLTLoginExtension {
		Document beforeLogin(YFSContext ctx, Document inDoc);
	}

	private static final PLTLoginExtensionRegistry instance = new PLTLoginExtensionRegistry();
	private final Map<String, List<PLTLoginExtension>> extensions = new ConcurrentHashMap<String, List<PLTLoginExtension>>();

	public static PLTLoginExtensionRegistry getInstance() {
		return instance;
	}

	public void register(String applicationId, PLTLoginExtension ext) {
		// The list is created on the first registration for an id; adding the same extension twice
		// makes it run twice.
		extensions.computeIfAbsent(applicationId, k -> new CopyOnWriteArrayList<PLTLoginExtension>()).add(ext);
	}

	public boolean isRegistered(String applicationId) {
		return applicationId != null && extensions.containsKey(applicationId);
	}

	public Document invokeExtensions(String applicationId, YFSContext ctx, Document inDoc) {
		List<PLTLoginExtension> list = applicationId == null ? null : extensions.get(applicationId);
		if (list != null)
			for (PLTLoginExtension ext : list)
				inDoc = ext.beforeLogin(ctx, inDoc);
		return inDoc;
	}
}
