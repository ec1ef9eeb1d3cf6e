/*
 * Renders DOM element and attribute nodes in a JTree. Nodes whose value is the deleted mark show
 * just their name with a deleted icon. Other nodes show their name, an element's render attribute,
 * or name="value", as chosen by the RenderingOptions, and the tooltip shows the node value.
 */
package com.pelmevel.ycp.sharedui.domeditor;

import com.pelmevel.yfc.core.YFCObject;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class YCPDOMTreeCellRenderer  extends DefaultTreeCellRenderer
{
	
	/**
	 * Mutable settings read on each render call; there is no setter, so change the instance from
	 * getRenderingOptions in place.
	 */
	public class RenderingOptions {
		public boolean showAttrValue = true;
		public boolean showElementValue = false;
		public boolean markDeleted = false;
		public Icon elementIcon = null; 
		public Icon attrIcon = null;
		public Icon deletedAttrIcon = null;
		public Icon deletedEleIcon = null;
		public String elementRenderAttr = null;
	}
	
	private RenderingOptions opts = new RenderingOptions();
	
	public RenderingOptions getRenderingOptions() {return opts;}
	
	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		Node node = (Node)value;
		String val = null;
		if("$DELETED$".equals(YCPDOMEditorUtils.getNodeValue(node)))  {
			setText(node.getNodeName());
			if(node.getNodeType() == Node.ELEMENT_NODE)
				this.setIcon(opts.deletedEleIcon);
			else
				this.setIcon(opts.deletedAttrIcon);
		} else {
			// Name-only text applies when markDeleted is on or when value display is off for the
			// node's kind; with the defaults an element shows its name and an attribute id with
			// value 7 shows id="7".
			if(opts.markDeleted || ((node.getNodeType() == Node.ELEMENT_NODE && opts.showElementValue == false) ||
				(node.getNodeType() == Node.ATTRIBUTE_NODE && opts.showAttrValue == false)))	{
				if(null != opts.elementRenderAttr) {
					if(node.getNodeType() == Node.ELEMENT_NODE) {
						 val = ((Element) node).getAttribute(opts.elementRenderAttr);
						 if(false == YFCObject.isVoid(val)) {
						 setText(val);
						 } else {
							setText(node.getNodeName()); 
						 }
					} else {
						setText(node.getNodeName());
					}
				} else {
					setText(node.getNodeName());
				}
			} else 	{
				setText(node.getNodeName() + "=\"" + YCPDOMEditorUtils.getNodeValue(node) + "\"");
			}
			
			if(node.getNodeType() == Node.ELEMENT_NODE)
				this.setIcon(opts.elementIcon);
			else
				this.setIcon(opts.attrIcon);
			
		}
		// A marked node still gets "$DELETED$" as its tooltip unless markDeleted is set.
		if(YFCObject.isVoid(YCPDOMEditorUtils.getNodeValue(node)) || opts.markDeleted)
			setToolTipText(null);
		else
			setToolTipText(YCPDOMEditorUtils.getNodeValue(node));
		return this;
	}

}
