/*
 * Panel that shows a single JTree inside a scroll pane placed in the centre of the panel, with the
 * components built when init runs.
 */
package com.pelmevel.ycp.sharedui.domeditor;

import com.pelmevel.yfc.ui.YFCPanel;

import javax.swing.JScrollPane;
import javax.swing.JTree;

public class YCPDOMEditor extends YFCPanel {


    @Override
	public void init(Object inObject) {
        // The components are created before the base init call, so they already exist by the time
        // super.init is reached.
        initComponents();

        super.init(inObject);
    }


    private void initComponents() {//GEN-BEGIN:initComponents
        scrlMain = new JScrollPane();
        treMain = new JTree();

        scrlMain.setViewportView(treMain);

        add(scrlMain, "Center");

    }//GEN-END:initComponents


    public JScrollPane scrlMain;
    public JTree treMain;

}
