package com.pelmevel.tools.devtools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import com.pelmevel.yfc.util.YFCException;

/** The merger's file loading: a file that cannot be loaded ends the run with the toolkit's error, not a null document. */
class XMLToolKitTest {

	@Test
	void fileThatDoesNotLoadEndsInTheToolkitsError() throws Exception {
		Method load = XMLToolKit.class.getDeclaredMethod("getXMLFiles", String.class);
		load.setAccessible(true);
		String missing = System.getProperty("java.io.tmpdir") + File.separator + "no-such-xmltoolkit-file.xml";
		InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> load.invoke(new XMLToolKit(), missing));
		assertEquals(YFCException.class, e.getCause().getClass());
	}
}
