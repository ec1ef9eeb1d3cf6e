package com.pelmevel.yfc.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An exception that can contain number of exceptions in the list.
 */
public class YFCExceptionList extends YFCException {
	

	/**
	 * The list to hold the exceptions
	 */
	private List exceptionList = new ArrayList();
	
	/**
	 * Exception per thread
	 */
	private static ThreadLocal exceptionObj = new ThreadLocal();

	/**
	 * Adds the exception to the current thread's exception list, creating the list if needed.
	 * @param ex
	 */
	public static void addToList(YFCException ex) {
		// There is one list per thread, created on the first add. throwList clears it before throwing,
		// so it does not keep its entries after throwList.
		YFCExceptionList oException = (YFCExceptionList)exceptionObj.get();
		if(oException == null){
			oException = new YFCExceptionList();
			exceptionObj.set(oException);
		}
		oException.add(ex);
	}
	
	/**
	 * method to be used to throw the exception list
	 */
	public static void throwList(){
		// Throws only if addToList ran earlier on this thread.
		YFCExceptionList oException = (YFCExceptionList)exceptionObj.get();
		if(oException != null) {
			exceptionObj.set(null);
			throw oException;
		}
	}

	/**
	 * Adds the exception to this list.
	 * @param ex
	 */
	private void add(YFCException ex) {
		exceptionList.add(ex);
	}
	
	public YFCDocument getXML() {
        // The list's own entry has a null code and is dropped by super.getXML. The result holds
        // only the added exceptions' errors, in the order they were added.
        YFCDocument doc = super.getXML();      
        YFCElement root = doc.getDocumentElement();
        for (Iterator i = exceptionList.iterator(); i.hasNext();) {
			YFCException ex = (YFCException) i.next();
			YFCDocument exDoc = ex.getXML();
			addChildren(root, exDoc);
		}
        return doc;
	}

	private void addChildren(YFCElement root, YFCDocument exDoc) {
		Iterator i = exDoc.getDocumentElement().getChildren();
		while(i.hasNext()) {
			YFCElement  aElm = (YFCElement)i.next();
			if(aElm.getNodeName().equals("Error")) {
				root.importNode(aElm);
			}
		}
	}
 
}
