package com.pelmevel.interop.api;

import com.pelmevel.interop.services.xref.YIFXrefEngine;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

/**
 * Stateless facade over YIFXrefEngine. Each call builds a new engine and returns its result
 * unchanged, so no engine state carries over between calls.
 */
public class YIFInteropApiImpl {

	/**
	 * Executes x reference operation
	 * 
	 * @param env
	 *            Environment object
	 * @param doc
	 *            Input Document
	 * @throws YFCException
	 * @return Document
	 * 
	 */
	public org.w3c.dom.Document executeXReferenceTransform(
			com.pelmevel.yfs.japi.YFSEnvironment env, org.w3c.dom.Document doc)
			throws YFCException {

		YIFXrefEngine xref = new YIFXrefEngine();

		return xref.executeXReferenceTransform(env, doc);

	}

	/**
	 * Modifies cross reference values.
	 * 
	 * @param env
	 *            Environment object
	 * @param inputDoc
	 *            Input Document encompassing input parameters.
	 * @throws YFCException
	 * @return Document
	 * 
	 */
	public Document modifyXReferenceValue(YFSEnvironment env, Document inputDoc)
			throws YFCException

	{
		YIFXrefEngine xref = new YIFXrefEngine();

		return xref.modifyXReferenceValue(env, inputDoc);

	}

	/**
	 * Modifies cross reference mappings.
	 * 
	 * @param env
	 *            Environment object
	 * @param inputDoc
	 *            Input Document
	 * @throws YFCException
	 * @return Document
	 * 
	 */
	public Document modifyXReferenceMapping(YFSEnvironment env, Document inputDoc)
			throws YFCException {

		YIFXrefEngine xref = new YIFXrefEngine();

		return xref.modifyXReferenceMapping(env, inputDoc);

	}
}
