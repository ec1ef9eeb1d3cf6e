package com.pelmevel.hw;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * The helloWorld API that HelloWorldXAPIExample calls: HelloWorld Name="..." is answered with a
 * HelloWorld element that greets the name; an input without a Name is refused (YFS10364).
 */
public class HelloWorldApiImpl {

	public Document helloWorld(YFSEnvironment env, Document inDoc) {
		YFCElement in = YFCDocument.getDocumentFor(inDoc).getDocumentElement();
		if (YFCCommon.isVoid(in.getAttribute("Name")))
			throw new YFCException("YFS10364", in.getTagName() + ":Name");
		YFCDocument outDoc = YFCDocument.createDocument("HelloWorld");
		outDoc.getDocumentElement().setAttribute("Name", in.getAttribute("Name"));
		outDoc.getDocumentElement().setAttribute("Message", "Hello World, " + in.getAttribute("Name") + "!");
		return outDoc.getDocument();
	}
}
