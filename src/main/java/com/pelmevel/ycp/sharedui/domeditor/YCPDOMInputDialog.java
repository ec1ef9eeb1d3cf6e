/*
 * Panel that asks for free text: a wrapped, read-only text area serves as the prompt above a
 * scrollable input area, with OK and Cancel buttons beneath. The result travels through the client
 * property "Input": init resets it to "", OK stores the typed text and then closes, and Cancel
 * closes without touching it. A caller reading the property therefore gets "" both after Cancel
 * and after OK on an empty input area.
 */
package com.pelmevel.ycp.sharedui.domeditor;

import com.pelmevel.yfc.ui.YFCPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class YCPDOMInputDialog extends YFCPanel
{
	public void init(Object inObject)
	{
		initComponents();
		putClientProperty("Input", "");
	}

	private void initComponents()
    {//GEN-BEGIN:initComponents
        txtLabel = new JTextArea();
        scrlData = new JScrollPane();
        txtData = new JTextArea();
        pnlButtons = new JPanel();
        btnOK = new JButton();
        btnCancel = new JButton();
        lblFiller = new JLabel();

        setLayout(new GridBagLayout());

        txtLabel.setLineWrap(true);
        txtLabel.setEditable(false);
        // Giving the prompt area the button background makes it look like a plain label while it
        // still wraps long text.
        txtLabel.setBackground((Color)UIManager.getDefaults().get("Button.background"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 17, 0, 17);
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        add(txtLabel, gridBagConstraints1);
        
        scrlData.setViewportView(txtData);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(10, 17, 10, 17);
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        // Only the input area has vertical weight, so it takes all the extra height when the panel
        // grows.
        gridBagConstraints1.weighty = 2.0;
        add(scrlData, gridBagConstraints1);
        
        pnlButtons.setLayout(new GridBagLayout());
        
        btnOK.setText(getString("OK"));
        // The anonymous listeners only forward to the private handlers below.
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                YCPDOMInputDialog.this.btnOKActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 0);
        pnlButtons.add(btnOK, gridBagConstraints1);
        
        btnCancel.setText(getString("Cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                YCPDOMInputDialog.this.btnCancelActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new Insets(10, 10, 10, 17);
        pnlButtons.add(btnCancel, gridBagConstraints1);
        
        // The filler in column 0 with weightx 1 takes the spare width, pushing OK and Cancel to
        // the right edge.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 17, 10, 0);
        gridBagConstraints1.weightx = 1.0;
        pnlButtons.add(lblFiller, gridBagConstraints1);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0; 
        add(pnlButtons, gridBagConstraints1);
    }//GEN-END:initComponents

    private void btnCancelActionPerformed(ActionEvent evt)
    {
    	close();
    }

    private void btnOKActionPerformed(ActionEvent evt)
    {
        // The text is stored before close, so it is already in place when the panel closes.
        putClientProperty("Input", txtData.getText());
    	close();
    }


    /**
     * The fields are public, so callers can set the prompt through txtLabel or preset txtData, but
     * only after init has built them; before that they are null.
     */
    public JButton btnOK;
    public JTextArea txtData;
    public JScrollPane scrlData;
    public JLabel lblFiller;
    public JTextArea txtLabel;
    public JPanel pnlButtons;
    public JButton btnCancel;

}
