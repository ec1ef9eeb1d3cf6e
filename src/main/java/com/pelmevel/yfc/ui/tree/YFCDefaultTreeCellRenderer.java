package com.pelmevel.yfc.ui.tree;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a tree cell from a YFCElement. Caller must provide a mapping between
 * element names and display names. Otherwise, this class simply uses the
 * element name as the display string.
 */
@SuppressWarnings("serial")
public class YFCDefaultTreeCellRenderer
extends DefaultTreeCellRenderer
implements YFCTreeFilter {

    /**
     * Each element type to potentially display must have an icon and an attribute
     * name mapped. A map is passed to this class
     */
    public static class NodeDescriptor {
        /**
         * Name of the attribute whose value becomes the cell text; ignored when useTagName is
         * true.
         */
        String attributeName = null;
        boolean useTagName = false;
        Icon icon = null;
        String toolTip = null;

        public NodeDescriptor(String anAttributeName, Icon anIcon) {
            // Shows the attribute value rather than the tag name, with no tooltip.
            this(anAttributeName, anIcon, false);
        }

        public NodeDescriptor(Icon anIcon) {
            // Always shows the element's tag name; no attribute is needed for the element to be
            // displayable.
            this(null, anIcon, true);
        }

        public NodeDescriptor(String anAttributeName,
                              Icon anIcon,
                              boolean anUseTag) {
            this (anAttributeName, anIcon, anUseTag, null);
        }

        public NodeDescriptor(String anAttributeName,
                              Icon anIcon,
                              boolean anUseTag,
                              String aToolTip) {
            attributeName = anAttributeName;
            icon = anIcon;
            useTagName=anUseTag;
            toolTip=aToolTip;
        }
    }

    public static final String DEFAULT_TAG = "DefaultTag";
    private Map nodeMap = null;

    /**
     * Constructor
     * @param aNodeMap key is node name, value is descriptor
     */
    public YFCDefaultTreeCellRenderer(Map aNodeMap) {
        // Descriptors must be NodeDescriptor instances, or rendering fails with a
        // ClassCastException. An entry under DEFAULT_TAG covers every tag that has no entry of its
        // own.
        nodeMap = aNodeMap;
    }

    /**
     * Constructor
     * @param aDisplayAttributeMap key is node name, value is attribute name
     * @param anIconMap key is node name, value in icon
     */
    public YFCDefaultTreeCellRenderer(Map aDisplayAttributeMap, Map anIconMap) {
        // Uses the union of both key sets, so a tag in only one map still gets a descriptor, with
        // null for the other part. Attribute values must be Strings and icon values Icons.
        Set keys = new HashSet();
        if (aDisplayAttributeMap != null) {
            keys.addAll(aDisplayAttributeMap.keySet());
        }
        if (anIconMap != null) {
            keys.addAll(anIconMap.keySet());
        }

        nodeMap = new HashMap();
        Iterator i = keys.iterator();
        while (i.hasNext()) {
            Object key = i.next();
            NodeDescriptor n = new NodeDescriptor
                               (aDisplayAttributeMap != null ? (String)aDisplayAttributeMap.get(key) : null,
                                anIconMap != null ? (Icon)anIconMap.get(key) : null);
            nodeMap.put(key, n);
        }
    }

    public boolean isDisplayable(YFCElement treeNode) {
        // Elements with no descriptor, and no DEFAULT_TAG entry, are hidden. Tag-name descriptors
        // are always shown. Attribute descriptors are shown only when the element carries that
        // attribute.
        NodeDescriptor n = getNode(treeNode.getTagName());
        if (n == null) {
            return false;
        }
        return (n.useTagName ? true : treeNode.hasAttribute(n.attributeName));
    }

    /**
     * Retrieves the correct icon from the map and returns the node display name
     * from the correct attribute
     */
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean isSel,
                                                  boolean isExpanded,
                                                  boolean isLeaf,
                                                  int row,
                                                  boolean hasFocus) {
        // The super call sets the default text, colours and leaf/open/closed icon first. The code
        // below then overrides them, and values that are not YFCElements keep that default look.
        super.getTreeCellRendererComponent(tree, value, isSel, isExpanded,
                                           isLeaf, row, hasFocus);
        setToolTipText(null);

        if (value instanceof YFCElement == false) {
            return this;
        }

        YFCElement element = (YFCElement)value;
        NodeDescriptor n = getNode(element.getTagName());
        String text = null;
        if (n == null) {
            text = element.getTagName();
        } else {
            if (n.useTagName || n.attributeName == null) {
                text = element.getTagName();
            } else if (n.attributeName != null) {
                text = element.getAttribute(n.attributeName);
                if (YFCCommon.isVoid(text)) {
                    // An empty display attribute falls back to the value of the attribute named by
                    // toolTip.
                    text = element.getAttribute(n.toolTip);
                }
            }
            // Without a toolTip name the tooltip stays cleared.
            if (n.toolTip != null) {
                if (element.getAttribute(n.toolTip) != null) {
                    setToolTipText(element.getAttribute(n.toolTip));
                } else {
                    setToolTipText(null);
                }
            }
            // A null icon keeps the default icon chosen by the super call.
            if (n.icon != null) setIcon(n.icon);
        }



        setText(text);
        return this;
    }

    /**
     * Returns NodeDescriptor from nodeMap . If not in the map, returns descriptor
     * associated with the DEFAULT_TAG. If that's not there, returns null
     * @param tagName
     * @return NodeDescriptor
     */
    private NodeDescriptor getNode(String tagName) {
        NodeDescriptor n = (NodeDescriptor)nodeMap.get(tagName);
        if (n == null) {
            // An exact tag match takes precedence over the DEFAULT_TAG descriptor.
            n = (NodeDescriptor)nodeMap.get(DEFAULT_TAG);
        }
        return n;
    }
}
