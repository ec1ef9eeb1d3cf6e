/*
 * Writes an ApiInterfaces XML document listing, for each module that declares an API interface,
 * its full class name and the simple name after the last dot. The output goes to the path given by
 * option O, or to standard output when that option is absent, followed by the elapsed time in
 * whole seconds.
 */
package com.pelmevel.interop.tools;

import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public class InteropYIFApiGenerator {

    public static void main(String args[]) throws Exception {
	long startTime = 0L;
	long endTime = 0L;

	startTime = System.currentTimeMillis();

	ArgumentParser parser = new ArgumentParser(args);
	Map options = parser.getOptions();
	String xmlFile = (String) options.get("O");

	YFCDocument aDoc = YFCDocument.createDocument("ApiInterfaces");
	YFCElement root = aDoc.getDocumentElement();

	//	Collecting the ApiInterface for all the Modules

	ModuleManager oMgr = ModuleManager.getInstance();
	for (Iterator i = oMgr.moduleIterator(); i.hasNext();) {
	    Module mod = (Module) i.next();
	    String fullName = mod.getApiInterface();
	    if (fullName != null) {
		// e.g. a.b.Foo gives Foo; a name without a dot is kept whole, since lastIndexOf returns
		// -1.
		String interfaceName = fullName.substring(fullName.lastIndexOf(".")+1);
		YFCElement aElm = root.createChild("ApiInterface");
		aElm.setAttribute("ClassName", fullName);
		aElm.setAttribute("InterfaceName", interfaceName);
	    }
	}

	if (xmlFile != null) {
	    PrintWriter xmlOut = new PrintWriter(new FileWriter(xmlFile));
	    aDoc.serialize(xmlOut);
	    xmlOut.close();
	} else {
	    System.out.println(aDoc.getString());
	}

	endTime = System.currentTimeMillis();
	System.out.println("[TIMING] InteropYIFApiGenerator completed in: "
		+ (endTime - startTime) / 1000 + " seconds.");
    }
}
