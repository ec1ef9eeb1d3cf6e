/*
 * Iterates a node's children and can return them typed as ASTNode; ChildListIterator passes every
 * call to the list's own iterator, so remove acts on that list.
 */
package com.pelmevel.interop.services.ff.ast;

import java.util.Iterator;
import java.util.List;

/**
 * Iterates the children of a node.
 */
public interface ASTNodeIterator extends Iterator {

    ASTNode nextNode();

    /**
     * Iterates a list of child nodes.
     */
    public static class ChildListIterator implements ASTNodeIterator {
        private final Iterator _it;

        public ChildListIterator(List children) {
            _it = children.iterator();
        }

        public boolean hasNext() {
            return _it.hasNext();
        }

        public Object next() {
            return _it.next();
        }

        /**
         * Shares the cursor with next, and throws ClassCastException if the list holds something
         * other than an ASTNode.
         */
        public ASTNode nextNode() {
            return (ASTNode) _it.next();
        }

        public void remove() {
            _it.remove();
        }
    }
}
