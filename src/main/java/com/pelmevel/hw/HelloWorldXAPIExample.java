package com.pelmevel.hw;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HelloWorldXAPIExample {
	
	private YIFApi api;
	private DocumentBuilder docBuilder;
	private YFSEnvironment env;

	protected void callHelloWorld(String filename) throws Exception {
		/**
		 * Example of using YIFApi class to call the helloWorld API
		 */
		// Call the API Factory to get an instance of Call API
		api = YIFClientFactory.getInstance().getLocalApi();

		/*
		 * Create Environment Object, which is sometimes called context. 
		 * This is required argument when using the YIFApi class to call into API framework
		 */
        DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		// Turns off external general and parameter entities so parsing the input file never pulls
		// in outside content; setFeature throws ParserConfigurationException if the parser lacks
		// either feature.
		fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		fac.setExpandEntityReferences(false);
		docBuilder = fac.newDocumentBuilder();
		Document environmentDoc = docBuilder.newDocument();
		Element envElement = environmentDoc.createElement("YFSEnvironment");
		envElement.setAttribute("userId", "createHelloWorldTest");
		envElement.setAttribute("progId", "createHelloWorldTest");
		environmentDoc.appendChild(envElement);
		// The environment has to exist before invoke, which takes it as its first argument.
		env = api.createEnvironment(environmentDoc);
		System.out.println("Creating Document using filename = " + filename);
		// Use the API to call helloWorld()
		Document sayHelloDoc = docBuilder.parse(new File(filename));
		Document helloWorldReturn = api.invoke(env, "helloWorld", sayHelloDoc);
		System.out.println("HelloWorldXAPIExample - The document that came back " + YFCDocument.getDocumentFor(helloWorldReturn));
	}

	public static void main(String[] args) {
		/**
		 * Simple main to call the HelloWorldExample and catch any exceptions and
		 * calls the API Execution with the filename for the Document created for the helloWorld() API
		 */
		try {
			HelloWorldXAPIExample h = new HelloWorldXAPIExample();
			// With no argument, args[0] throws ArrayIndexOutOfBoundsException, which the catch
			// below prints.
			h.callHelloWorld(args[0]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
