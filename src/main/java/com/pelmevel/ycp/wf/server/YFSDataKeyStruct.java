package com.pelmevel.ycp.wf.server;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCStruct;

/**
 * The Class YFSDataKeyStruct.
 */
public class YFSDataKeyStruct extends YFCStruct
{
	/** s key type. */
	public String sKeyType;

	/** s key data. */
	public String sKeyData;


	/**
	 * Instantiates a new yFS data key struct.
	 */
	public YFSDataKeyStruct(){
		// Maps the fields to the KeyData and KeyType XML names, and the class itself to the
		// DataKey element.
		registerTag("sKeyData", "KeyData");
		registerTag("sKeyType", "KeyType");
		registerTag("com.pelmevel.ycp.wf.server.YFSDataKeyStruct", "DataKey");
	}

	/**
	 * Gets the instance.
	 * 
	 * @param inDoc the in doc
	 * 
	 * @return the instance
	 */
	public YFSDataKeyStruct getInstance(YFCDocument inDoc){
		return (YFSDataKeyStruct)getInstance(YFSDataKeyStruct.class, inDoc);
	}

	/**
	 * Gets the instance.
	 * 
	 * @param inElem the in elem
	 * 
	 * @return the instance
	 */
	public YFSDataKeyStruct getInstance(YFCElement inElem){
		return (YFSDataKeyStruct)getInstance(YFSDataKeyStruct.class, inElem);
	}


}
