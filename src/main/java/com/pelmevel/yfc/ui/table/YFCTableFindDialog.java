/*
 * Modal dialog for finding a row of a JTable by the value in one column. The user picks Equals,
 * Starts With or Contains and types a value. OK or Enter runs getRowFor, which scans the model
 * from the table's selected row, wrapping to the top, and selects the first matching row. Escape,
 * Cancel or closing the window just dispose the dialog. The constructor fixes the table, model and
 * column index that the search reads.
 */
package com.pelmevel.yfc.ui.table;

import com.pelmevel.yfc.ui.util.YFCXMLTableModel;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class YFCTableFindDialog extends JDialog {

	public YFCTableFindDialog(JTable aTable, YFCXMLTableModel aModel, int col) {
		// The owner is the nearest JFrame containing the table, and the dialog is modal.
		super((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, aTable), true);
		Window owner = getOwner();
		setLocationRelativeTo(owner);
		if (owner instanceof Frame) {
			Frame frame = (Frame) owner;
			setTitle(frame.getTitle());
		}
		setTable(aTable);
		model = aModel;
		column = col;
		initComponents();
		// initComponents must run first, because it creates the label and the combo box these
		// lines fill.
		columnName.setText(model.getColumnName(col));
		operators.setModel(new DefaultComboBoxModel(operations));
		pack();
		// The fixed 600 by 100 size replaces the size just computed by pack.
		setSize(600, 100);
		// Condition 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog whichever
		// child has focus.
		getRootPane().registerKeyboardAction(new AbstractAction() {

			public void actionPerformed(ActionEvent ev) {
				setVisible(false);
				dispose();
			}
		}, KeyStroke.getKeyStroke('\u001b'), 2);
		// Enter acts the same as the OK button.
		getRootPane().registerKeyboardAction(new AbstractAction() {

			public void actionPerformed(ActionEvent ev) {
				okActionPerformed(ev);
			}
		}, KeyStroke.getKeyStroke('\n'), 2);
	}

	private void initComponents() {
		columnName = new JLabel();
		operators = new JComboBox();
		value = new JTextField();
		jPanel1 = new JPanel();
		ok = new JButton();
		cancel = new JButton();
		jLabel1 = new JLabel();
		getContentPane().setLayout(new GridBagLayout());
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});
		columnName.setText("COLUMN_NAME");
		// 2 is SwingConstants.LEFT for both the text alignment and its position.
		columnName.setHorizontalAlignment(2);
		columnName.setHorizontalTextPosition(2);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		// Fill 1 is GridBagConstraints.BOTH.
		gridBagConstraints1.fill = 1;
		gridBagConstraints1.ipadx = 1;
		gridBagConstraints1.insets = new Insets(17, 17, 5, 0);
		getContentPane().add(columnName, gridBagConstraints1);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = 1;
		// A negative ipadx of 40 makes the combo box 40 pixels narrower than its preferred width.
		gridBagConstraints1.ipadx = -40;
		gridBagConstraints1.insets = new Insets(17, 5, 5, 0);
		gridBagConstraints1.weightx = 0.5D;
		getContentPane().add(operators, gridBagConstraints1);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.fill = 1;
		// 0x87 adds 135 pixels to the text field's preferred width.
		gridBagConstraints1.ipadx = 0x87;
		gridBagConstraints1.insets = new Insets(17, 5, 5, 17);
		gridBagConstraints1.weightx = 1.0D;
		getContentPane().add(value, gridBagConstraints1);
		jPanel1.setLayout(new GridBagLayout());
		ok.setText("OK");
		ok.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				okActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 4;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.ipadx = 29;
		gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
		jPanel1.add(ok, gridBagConstraints2);
		cancel.setText("Cancel");
		cancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				cancelActionPerformed(evt);
			}
		});
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 5;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.ipadx = 7;
		// Anchor 13 is GridBagConstraints.EAST.
		gridBagConstraints2.anchor = 13;
		jPanel1.add(cancel, gridBagConstraints2);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 1;
		// Fill 2 is GridBagConstraints.HORIZONTAL.
		gridBagConstraints1.fill = 2;
		gridBagConstraints1.insets = new Insets(0, 5, 17, 17);
		getContentPane().add(jPanel1, gridBagConstraints1);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.weightx = 1.0D;
		// This empty label has weightx 1, so it takes spare width in row 2.
		getContentPane().add(jLabel1, gridBagConstraints1);
		pack();
	}

	private void cancelActionPerformed(ActionEvent evt) {
		closeDialog(null);
	}

	private void okActionPerformed(ActionEvent evt) {
		// The combo model holds the static operations array, so every item is an Operation.
		Operation selected = (Operation) operators.getSelectedItem();
		// The search starts at the selected row itself, so a selected row that already matches is
		// found again; getSelectedRow gives -1 when nothing is selected.
		int row = getRowFor(value.getText(), selected.opCode, table.getSelectedRow());
		if (row != -1) {
			ListSelectionModel smodel = table.getSelectionModel();
			if (smodel == null) smodel = new DefaultListSelectionModel();
			smodel.setSelectionInterval(row, row);
		}
		// The dialog closes whether or not a row matched.
		setVisible(false);
		dispose();
	}

	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	/**
	 * Typed as TableModel, so the search uses only getRowCount, getValueAt and getColumnName.
	 */
	private TableModel model = null;

	/**
	 * Model index of the column that is searched and whose name labels the dialog.
	 */
	private int column = 0;

	private boolean canceled;

	private JTable table;

	/**
	 * The components below are created in initComponents, not when the dialog object is made.
	 */
	public JLabel columnName;

	public JComboBox operators;

	public JTextField value;

	public JPanel jPanel1;

	public JButton ok;

	public JButton cancel;

	public JLabel jLabel1;

	// Searches all rows once, wrapping around from startRow.
	private int getRowFor(String value, String opCode, int startRow) {
		int rows = model.getRowCount();
		// A negative startRow becomes 0; with 5 rows and start 3, rows 3, 4, 0, 1 and 2 are
		// checked in that order.
		int start = startRow < 0 ? 0 : startRow;
		int i = 0;
		do {
			// An empty model leaves the loop at once and returns -1, which also avoids a modulo by
			// zero.
			if (i >= rows) break;
			int row = (start + i) % rows;
			Object cell = model.getValueAt(row, column);
			// Null cells never match; any other cell is compared by its toString text.
			if (cell != null) {
				String text = null;
				if (cell instanceof String) text = (String) cell;
				else text = cell.toString();
				// Matching is case-sensitive: EQ needs the whole text, FLIKE a prefix and LIKE any
				// substring; "ab" matches "cabd" only under LIKE, and an unknown opCode never
				// matches.
				if ("EQ".equals(opCode) && value.equals(text)) return row;
				if ("FLIKE".equals(opCode) && text.startsWith(value)) return row;
				if ("LIKE".equals(opCode) && text.indexOf(value) != -1) return row;
			}
			i++;
		} while (true);
		return -1;
	}

	/**
	 * The array order sets the combo order, and the first entry, Equals, is the one selected at
	 * start.
	 */
	static Operation operations[] = { new Operation("EQ", "Equals"), new Operation("FLIKE", "Starts With"), new Operation("LIKE", "Contains") };

	/**
	 * Pairs the opCode used by getRowFor with the description shown in the combo box, which
	 * toString returns.
	 */
	static class Operation {

		public String toString() {
			return description;
		}
		String opCode;

		String description;

		Operation(String opCode, String description) {
			this.opCode = opCode;
			this.description = description;
		}
	}

}
