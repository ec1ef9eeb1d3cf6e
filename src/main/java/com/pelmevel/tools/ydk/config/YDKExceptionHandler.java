package com.pelmevel.tools.ydk.config;

import com.pelmevel.tools.ydk.util.YDKFormattedException;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.YFCFrame;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Handler of the exceptions no code of the tool catches: logs them and, in a tool with a frame,
 * shows the message in an error dialog.
 */
public class YDKExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final YFCLogCategory cat = YFCLogCategory.instance(YDKExceptionHandler.class);

	/** Makes this the handler of every thread that has none of its own, the event thread included. */
	public static void init() {
		Thread.setDefaultUncaughtExceptionHandler(new YDKExceptionHandler());
	}

	public void uncaughtException(Thread t, Throwable e) {
		cat.error("Uncaught exception in thread " + t.getName(), e);
		YFCFrame frame = YFCFrame.getInstance();
		if (frame == null || GraphicsEnvironment.isHeadless()) {
			return;
		}
		String msg = e instanceof YDKFormattedException ? ((YDKFormattedException) e).getMessageForDisplay() : e.toString();
		JOptionPane.showMessageDialog(frame, msg, YFCFrame.getString("Error_Title"), JOptionPane.ERROR_MESSAGE);
	}
}
