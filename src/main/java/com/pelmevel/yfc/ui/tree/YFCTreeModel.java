/*
 * Shows a YFC element and its descendants in a Swing JTree, listing only the element children that
 * pass the current filter. By default the filter is the model itself, which accepts every element.
 * getChild, getChildCount, getIndexOfChild and isLeaf all walk the same sibling list with the same
 * test, so their indexes agree as long as the filter gives the same answer between calls. The
 * model listens for DOMSubtreeModified events on the root and builds a path from the root down to
 * the changed node. It cuts that path at the first node no longer in the document and sends a
 * treeStructureChanged event to every registered listener on the Swing event thread. After
 * cleanup, rootElement is null.
 */
package com.pelmevel.yfc.ui.tree;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * A TreeModel that uses a YFC document as the model. The tree root is a
 * YFCElement
 */
public class YFCTreeModel implements TreeModel, YFCTreeFilter, EventListener {
    // --------------------------------------------------------------------------
    // Instance variables

    YFCElement rootElement;
    /**
     * Holds the registered Swing listeners; since it is a HashSet, adding the same listener twice
     * registers it once, and the order in which listeners are notified is not defined.
     */
    Set listeners ;
    /**
     * Decides which element children appear; getChild, getChildCount and getIndexOfChild all ask
     * it.
     */
    private YFCTreeFilter filter;

    // --------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------
    public YFCTreeModel(YFCElement root) {
        rootElement=root;
        listeners = new HashSet();
        // The model starts as its own filter, whose isDisplayable accepts every element, so all
        // element children show until setFilter replaces it.
        setFilter(this);

        ((EventTarget)root).addEventListener
            ("DOMSubtreeModified",this,false);
    }
    // --------------------------------------------------------------------------
    // Interface TreeModel
    // --------------------------------------------------------------------------
    public boolean isLeaf(Object node) {
        // A node is a leaf when it has no displayable element children, so an element whose
        // children are only text or filtered-out elements shows as a leaf.
        if (getChildCount(node) == 0) {
            return true;
        }
        return false;
    }

    public void removeTreeModelListener(TreeModelListener ml) {
        listeners.remove(ml);
    }

    public Object getRoot() {
        return rootElement;
    }

    /**
     * Edits made in the tree are ignored here; changes to the document reach the tree through
     * handleEvent instead.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener ml) {
        listeners.add(ml);
    }

    public Object getChild(Object parent, int index) {
        Object retVal = null;
        int counter=0;
        // Only element children that the filter accepts are counted, so index 2 is the third such
        // child even if text nodes or hidden elements lie between them; the method returns null
        // when the index is past the last one.
        for (YFCNode child=((YFCElement)parent).getFirstChild(); child != null; child=child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE &&
            getFilter().isDisplayable(((YFCElement)child))) {
                if (counter == index) {
                    retVal=child;
                    break;
                } else {
                    counter++;
                }
            }
        }
        return retVal;
    }

    public int getChildCount(Object parent) {
        int counter = 0;
        for (YFCNode child=((YFCElement)parent).getFirstChild(); child != null; child=child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE &&
            getFilter().isDisplayable(((YFCElement)child))) {
                counter++;
            }
        }
        return counter;
    }

    public int getIndexOfChild(Object parent, Object node) {
        int childIndex = 0;
        // Uses the same test as getChild, so getChild(parent, getIndexOfChild(parent, node)) gives
        // back node; -1 means node is not a displayable child of parent.
        for (YFCNode child=((YFCElement)parent).getFirstChild(); child != null; child=child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE &&
            getFilter().isDisplayable(((YFCElement)child))) {
                if (child == node) {
                    return childIndex;
                } else {
                    childIndex++;
                }
            }
        }
        return -1;
    }

    public YFCTreeFilter getFilter() {
        return filter;
    }
    public void setFilter(YFCTreeFilter filter) {
        this.filter = filter;
    }

    public boolean isDisplayable(YFCElement treeNode) {
        return true;
    }

    /************************************************************************/
    // EVENT LISTENER
    public void handleEvent(Event event) {
        // The event target is mapped to its YFC wrapper and turned into a path from the root; a
        // ClassCastException on the way falls back to a path holding only the root, which
        // refreshes the whole tree.
        Object[] path;
        try {
            Node node = (Node)event.getTarget();
            YFCNode yfcNode = rootElement.getOwnerDocument().getYFCObject(node);
            path = getPath(yfcNode, 0);
        } catch (ClassCastException ex) {
            // Node is not attached to the tree
            path = new Object[]{rootElement};
        }
        final Object[] treePath = path;
        // Listener callbacks must run on the Swing event thread, so events raised on other threads
        // are queued with invokeLater.
        if (EventQueue.isDispatchThread()) {
            fireTreeStructureChanged(treePath);
        } else {
            SwingUtilities.invokeLater(new Runnable(){
 public void run() {fireTreeStructureChanged(treePath);}});
        }
    }

    public Object[] getPath(YFCNode ele, int depth) {
        // walk up the tree to form path
        List l = new ArrayList();
        // Follows parent links up to rootElement, inserting each node at the front; for root > a >
        // b, a call on b gives [root, a, b]. The node must lie under rootElement.
        while(ele != rootElement) {
            l.add(0,ele);
            ele = ele.getParentNode();
        }
        l.add(0,rootElement);
        Object[]retVal = l.toArray();
        return retVal;
    }

    /*
     * Drops deleted nodes from the path, then notifies all listeners
     * that the structure below the path has changed.
     */
    private void fireTreeStructureChanged(Object[] path) {
        // The path is trimmed first so that listeners are never handed a node already removed from
        // the document.
        path = killDeletedNodes(path);
        Iterator itr = listeners.iterator();
        TreeModelEvent e = null;
        while (itr.hasNext()) {
            TreeModelListener ml = (TreeModelListener)itr.next();
            // The event is built once, on first need, and shared by every listener; with no
            // listeners none is built.
            if (e == null)
                e = new TreeModelEvent(this, path, null,null);
            ml.treeStructureChanged(e);
        }
    }

    /**
     * Keeps path entries up to, but not including, the first deleted node; for [root, a, b] with a
     * removed, the result is [root]. Every entry must be a YFCElement.
     */
    private Object[] killDeletedNodes(Object[] path) {
        List l = new ArrayList();
        for (int i=0; i<path.length; i++) {
             YFCElement node = (YFCElement) path[i];
             Node n = node.getDOMNode();
             if (nodeIsDeleted(n)) {
                 break;
             }
             l.add(node);
         }
        Object[]retVal = new Object[l.size()];
         return l.toArray(retVal);
    }

    /**
     * A node counts as deleted when it has no parent, or when its parent's child list no longer
     * holds it (compared by identity).
     */
    private boolean nodeIsDeleted(Node n) {
        boolean retVal=true;
        Node parent = n.getParentNode();
        if (parent != null) {
            NodeList nl = parent.getChildNodes();
            for (int i=0; i<nl.getLength(); i++) {
                if (nl.item(i) == n) {
                    retVal = false;
                }
            }
        }
        return retVal;
    }

    /*
     * Unsubscribes from document events and drops all listeners once the
     * model is taken out of service.
     */
    public void cleanup() {
        // Removes the DOMSubtreeModified subscription added in the constructor; rootElement is set
        // to null afterwards, so the other model methods cannot be used after cleanup.
        rootElement.removeEventListener("DOMSubtreeModified",this,false);
        listeners.clear();
        rootElement=null;
    }
}
