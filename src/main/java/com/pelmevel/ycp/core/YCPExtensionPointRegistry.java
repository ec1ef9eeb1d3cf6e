package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of extension points: extensions registered under a point's name are called, in the
 * order they were registered, each time the point is invoked. Loading this class makes it the
 * instance of YFCExtensionPointRegistry.
 */
public class YCPExtensionPointRegistry extends YFCExtensionPointRegistry
{
	private static final YCPExtensionPointRegistry registry = new YCPExtensionPointRegistry();

	static
	{
		setInstance(registry);
	}

	private final Map<String, List<YCPExtension>> extensions = new ConcurrentHashMap<String, List<YCPExtension>>();

	public static YCPExtensionPointRegistry getInstance()
	{
		return registry;
	}

	public void registerExtension(String extensionName, YCPExtension extension)
	{
		extensions.computeIfAbsent(extensionName, k -> new CopyOnWriteArrayList<YCPExtension>()).add(extension);
	}

	@Override
	public boolean isImplemented(String extensionName)
	{
		List<YCPExtension> list = extensions.get(extensionName);
		return list != null && !list.isEmpty();
	}

	/**
	 * A context that is no YFSContext (e.g. null at shutdown) reaches the extensions as null.
	 */
	@Override
	public void invokeExtensions(YFCDBContext dbContext, String extensionName, Object inputData)
	{
		List<YCPExtension> list = extensions.get(extensionName);
		if (list == null)
			return;
		YFSContext env = dbContext instanceof YFSContext ? (YFSContext) dbContext : null;
		for (YCPExtension extension : list)
			extension.contribute(env, extensionName, inputData);
	}
}
