package com.pelmevel.interop.services.ff.ast;

/**
 * Called back for each node that accepts it.
 */
public interface ASTNodeVisitor {
    void visitNode(ASTNode node);
}
