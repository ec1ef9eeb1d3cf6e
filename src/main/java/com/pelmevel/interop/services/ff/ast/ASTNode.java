package com.pelmevel.interop.services.ff.ast;

import java.util.Iterator;
import java.util.List;

/**
 * A node of the tree a flat-file schema describes (its Root element and the record groups under
 * it), named by its id.
 */
public abstract class ASTNode {

    protected final String _id;

    protected ASTNode(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public abstract int getNodeType();

    public abstract ASTNodeIterator getChildren();

    public abstract void addChild(ASTNode node);

    public abstract void removeChild(ASTNode node);

    public abstract void acceptVisitor(ASTNodeVisitor visitor);

    public abstract boolean hasChildren();

    public String toString() {
        return "ASTNode[" + _id + "]";
    }

    /**
     * A cycle of nodes, printed as their ids joined by arrows.
     */
    public static class ASTCycle {
        private final List _cycle;

        public ASTCycle(List cycle) {
            _cycle = cycle;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("Cycle: ");
            for (Iterator i = _cycle.iterator(); i.hasNext();) {
                sb.append(((ASTNode) i.next()).getId());
                if (i.hasNext())
                    sb.append(" -> ");
            }
            return sb.toString();
        }
    }
}
