/*
 * Supports editing XML by marking and then stripping. mergeXMLForEditing copies a full document
 * and marks with DELETED_MARK each attribute and child element that the current document lacks;
 * extractEditedXML copies an edited document and removes whatever still carries the mark.
 * getNodeValue and setNodeValue read and write the text of an attribute or of an element's first
 * text child, and the constants name internal marks and dialog option keys.
 */
package com.pelmevel.ycp.sharedui.domeditor;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class YCPDOMEditorUtils {
	
	// Transient XML tag/attribute values used internally
	
	public static final String DELETED_MARK 	= "$DELETED$";
	public static final String REQUIRED_MARK	= "REQUIRED";
	public final static String EDITOR_ID	= "EditorId";
	public final static String XML_ROOT		= "XMLRoot";


    /**
     * Dialog Options
     * 
     * MarkDeleted : means DELETE attributes should not be deleted from Document
     * ElementEditAllowed : allow modification of element names
     * ShowAttributeValue : show attribute name/values in tree node
     * ElementSelectUnselectAllowed : allows element selection
     * FileChooserDisabled : do not use file chooser to select the root file
     * CheckMandatoryNodes : cannot delete or rename mandatory node 
     * LastDirectory : LastDirectory
     * Title : Title of the Dialog
     * EditListener: Listener for tree changes
     */
    
    public final static String OPT_MARK_DELETED 		= "MarkDeleted";
    public final static String OPT_ELEMENT_EDIT_ALLOWED 	= "ElementEditAllowed";
    public final static String OPT_SHOW_ATTRIBUTE_VALUE 	= "ShowAttributeValue";
    public final static String OPT_ELEMENT_SELECT_UNSELECT_ALLOWED 	= "ElementSelectUnselectAllowed";
    public final static String OPT_FILE_CHOOSER_DISABLED 	= "FileChooserDisabled";
    public final static String OPT_CHECK_MANDATORY_NODES 	= "CheckMandatoryNodes";
    public final static String OPT_LAST_DIRECTORY 		= "LastDirectory";
    public final static String OPT_RENDER_ATTRIBUTE 		= "RenderNodeAttribute";
    public final static String OPT_TITLE 				= "Title";
    public final static String OPT_ICON_NAME 			= "IconName";
    public final static String OPT_TRIM_NODE_VALUES 	= "TrimNodeValues";
    public final static String OPT_EDIT_LISTENER		= "EditListener";
    public final static String OPT_EDIT_LISTENERS		= "EditListenerArray";
    

	/** Method to compare two elements and replace existing attribute/node values stored as marked fields
	 *  to reflect the difference between the two.
	 */
	
	public static YFCDocument mergeXMLForEditing(YFCElement fullDoc, YFCElement currentDoc) {
		// A null fullDoc gives null, and a null currentDoc gives the copy with no marks at all.
		if(null == fullDoc)
			return null;
		YFCDocument mergedDoc = YFCDocument.createDocument();
		
		YFCElement mergedRoot = mergedDoc.importNode(fullDoc, true);
		mergedDoc.appendChild(mergedRoot);
		
		if(null != currentDoc) {
	        // compare attributes
			compareAttributes(mergedRoot, currentDoc);

			// The root is matched to currentDoc as it is, without checking its name; only the
			// levels below are matched by name in mergeElement.
			Iterator i = mergedRoot.getChildren();
			while(i.hasNext()) {
				YFCElement singleElem = (YFCElement) i.next();
				mergeElement(singleElem, currentDoc);
}			
		}
     return mergedDoc;
	}

	/**
	 * Looks up the child of currentElem with the same name; when there is none, fullElem gets
	 * DELETED_MARK as its value and its subtree is not visited, otherwise its attributes are
	 * compared and each child recurses against the matched child. Example: full <R><A/><B/></R>
	 * against current <R><A/></R> marks only B.
	 */
	private static void mergeElement(YFCElement fullElem, YFCElement currentElem) {
		String fullNodeName = fullElem.getNodeName();

		YFCElement currentElemChild = currentElem.getChildElement(fullNodeName);
		if(null == currentElemChild) {
			fullElem.setNodeValue(DELETED_MARK);
			return;
		}
		
        compareAttributes(fullElem, currentElemChild);
			
		Iterator i = fullElem.getChildren();
		while(i.hasNext()) {
			YFCElement singleElem = (YFCElement) i.next();
			mergeElement(singleElem, currentElemChild);
		}		
	}

	/**
	 * Only marks attributes that currentElem lacks; shared attributes keep fullElem's value and
	 * attributes found only in currentElem are not added. Example: full <A x="1" y="2"/> against
	 * current <A x="5"/> gives x="1" y="$DELETED$".
	 */
	private static void compareAttributes(YFCElement fullElem, YFCElement currentElem) {
	   Map attributes = fullElem.getAttributes();
		Iterator i = attributes.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry singleAttribute = (Map.Entry) i.next();
			if(!currentElem.hasAttribute((String) singleAttribute.getKey()))
				fullElem.setAttribute((String) singleAttribute.getKey(),DELETED_MARK);
		}
	}
	
	/**
	 * Returns null for null input, otherwise a copy with the marked attributes and elements
	 * removed.
	 */
	public static YFCDocument extractEditedXML(YFCElement editedDoc) {
		YFCDocument finalDoc = null;
		if(null != editedDoc) {
			finalDoc = YFCDocument.createDocument();
			YFCElement finalRoot = finalDoc.importNode(editedDoc, true);
			finalDoc.appendChild(finalRoot);
			removeDeletedAttributesAndElements(finalRoot);
		}
		return finalDoc;
	}

	
	private static void removeDeletedAttributesAndElements(YFCElement inElem) {
		if(YFCObject.equals(DELETED_MARK, inElem.getNodeValue())) {
			// A marked document root is not detached, and the return still skips cleaning its
			// attributes and children.
			if(inElem !=  inElem.getOwnerDocument().getDocumentElement())
				inElem.getParentElement().removeChild(inElem);
			return;
		}

		Map attributes = inElem.getAttributes();
		Iterator i = attributes.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry singleAttribute = (Map.Entry) i.next();
			if(YFCObject.equals(inElem.getAttribute((String) singleAttribute.getKey()), DELETED_MARK)){
				inElem.removeAttribute((String) singleAttribute.getKey());
			}
		}
		Iterator childIterator = inElem.getChildren();
		while(childIterator.hasNext()) {
			YFCElement singleElem = (YFCElement) childIterator.next();
			removeDeletedAttributesAndElements(singleElem);
		}
	}
	


	/**
	 * Attributes return their raw value; elements return their first text child passed through
	 * fixNodeValue, or "" when there is none; any other node type gives null. Only the first text
	 * node counts.
	 */
	public static String getNodeValue(Node node) {
		String val = null;
		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			return node.getNodeValue();
		else if (node.getNodeType() == Node.ELEMENT_NODE) {
			for (Node child = ((Element) node).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE) {
					val = fixNodeValue(child.getNodeValue());
					break;
				}
			}
			if(YFCObject.isVoid(val)) {
				val = "";
			}
			return val;
		}
		return val;
	}

	/**
	 * Overwrites an element's first text child or appends a new text node when there is none;
	 * attributes are set directly and other node types are left unchanged.
	 */
	public static void setNodeValue(Node node, String val) {
		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			node.setNodeValue(val);
		else if (node.getNodeType() == Node.ELEMENT_NODE) {
			boolean found = false;
			for (Node child = ((Element) node).getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE) {
					child.setNodeValue(val);
					found = true;
					break;
				}
			}
			if (!found) {
				node.appendChild(node.getOwnerDocument().createTextNode(val));
			}
		}

	}

	
/**
 * Maps void or all-whitespace text, such as indentation between elements, to ""; other text is
 * returned untrimmed, so " a " stays " a ".
 */
private static String fixNodeValue(String val)
{
	if(YFCObject.isVoid(val)) {
		return "";
	}
	boolean allspaces = true;
	for(int i = 0; i < val.length(); i++) {
		if(Character.isWhitespace(val.charAt(i)) == false) {
			allspaces = false;
			break;
		}
	}
	if(allspaces)
		return "";
	
	return val;
}	
	
	
}
