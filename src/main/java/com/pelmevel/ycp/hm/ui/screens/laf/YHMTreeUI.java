/*
 * Metal tree delegate that, on install, asks for angled connector lines and registers the tree
 * with the shared tooltip manager.
 */
package com.pelmevel.ycp.hm.ui.screens.laf;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTreeUI;

/**
 * Yantra Look and Feel associated with any tree object.
 */
public class YHMTreeUI extends MetalTreeUI {

    public static ComponentUI createUI(JComponent c) {
        return new YHMTreeUI();
    }

    public void installUI(JComponent comp){
        super.installUI(comp);
        JTree treeObj = (JTree) comp;
        // Set after super.installUI, so the property listener Metal installs applies the angled
        // line style.
        treeObj.putClientProperty("JTree.lineStyle","Angled");
        // tree is the inherited field set by super.installUI; registration is needed for the
        // tooltips the tree gives per row to appear.
        ToolTipManager.sharedInstance().registerComponent(tree);

    }
    
}
