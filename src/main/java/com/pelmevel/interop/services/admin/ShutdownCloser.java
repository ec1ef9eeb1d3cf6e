/*
 * Closes a Closeable when the runtime shuts down: closeAtShutdown wraps it in an extension and
 * registers that under the RuntimeShutdownEP extension point. The shutdown callback, contribute,
 * then closes it and logs any IOException instead of throwing it.
 */
package com.pelmevel.interop.services.admin;

import com.pelmevel.shared.ycp.YCPExtension;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPExtensionPointRegistry;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.Closeable;
import java.io.IOException;

/**
* Helper class to close a Closable in the sterling server shutdown hook.
*/
public class ShutdownCloser implements YCPExtension {

	public static YFCLogCategory cat = YFCLogCategory.instance(ShutdownCloser.class);

	private Closeable closeable;

	private ShutdownCloser(Closeable closeable) {
		this.closeable = closeable;
	}

	public static void closeAtShutdown(Closeable closeable) {
		addShutdownHook(new ShutdownCloser(closeable));
	}

	@Override
	public void contribute(YFSContext oEnv, String extensionPoint, Object context) {
		try {
			// A null closeable can be registered and is simply skipped at shutdown.
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			cat.error("Error closing " + closeable.getClass().getSimpleName() + " during shutdown.", e);
		}		
	}

	private static void addShutdownHook(ShutdownCloser closer) {
		YCPExtensionPointRegistry.getInstance().registerExtension("RuntimeShutdownEP", closer);
	}

}
