/*
 * Edits a table cell through a YCPLookupField that replaces the JCheckBox given to
 * DefaultCellEditor. At the start of each edit, getTableCellEditorComponent copies the lookup
 * settings from the field's own client properties into its setters. It then hands the table's
 * "ParentBehaviorClass" property to the field and tells an XML table model that editing started.
 * Last, it initialises the lookup with the behavior's parent panel, that panel's model and the
 * cell value. getCellEditorValue reads the field's current value back.
 */
package com.pelmevel.ycp.ui.screens.util;

import com.pelmevel.ycp.ui.screens.YCPBehavior;
import com.pelmevel.ycp.ui.screens.forms.YCPLookupField;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.ui.YFCPanel;
import com.pelmevel.yfc.ui.util.YFCXMLTableModel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableModel;

//Table cell editor that edits values with a YCPLookupField configured from its client properties.

public class YCPLookupCellEditor extends DefaultCellEditor {
    public YCPLookupCellEditor() {
        // DefaultCellEditor has no constructor for an arbitrary component, so a throwaway
        // JCheckBox satisfies super and editorComponent is replaced just below.
        super( new JCheckBox() );
        YCPLookupField lookupField = new YCPLookupField();
        editorComponent = lookupField;
    }

    /**
     * Overridden because the inherited delegate still belongs to the JCheckBox and would not see
     * the lookup field's value.
     */
    public Object getCellEditorValue() {
        return ((YCPLookupField) getComponent()).getCurrentValue();
    }

    /**
    * This methods gets the Cell editor to be used..
    */
    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column) {
        // Runs on every edit, so client properties changed after construction take effect.
        setBeanProperties();
        ((YCPLookupField)getComponent()).putClientProperty( "ParentBehaviorClass", table.getClientProperty( "ParentBehaviorClass" ) );
        // The table must carry a YCPBehavior under "ParentBehaviorClass", and that behavior must
        // resolve a parent panel, because its model is read below.
        YCPBehavior tmpBehavior = (YCPBehavior)table.getClientProperty( "ParentBehaviorClass" );
        YFCPanel parentPnl = tmpBehavior.getParentYFCPanel( table );
        TableModel model = table.getModel();
        if ( model instanceof YFCXMLTableModel ){
            YFCXMLTableModel xmlModel = (YFCXMLTableModel)model;
            // This notification is sent before initLookup loads the cell value into the field.
            xmlModel.fireCellStartedEditing( table, value, row, column );
        }
        ((YCPLookupField) getComponent()).initLookup( parentPnl, parentPnl.getModel(), true, (String)value );

        return getComponent();
    }

    private void setBeanProperties(){

        YCPLookupField lkpField = (YCPLookupField) getComponent();
        lkpField.setCreateNewFormId((String)lkpField.getClientProperty("YCPLookup.createNewFormId"));
        lkpField.setSearchFormId((String)lkpField.getClientProperty("YCPLookup.searchFormId"));
        lkpField.setCreateNewActionId((String)lkpField.getClientProperty("YCPLookup.createNewActionId"));
        lkpField.setSearchActionId((String)lkpField.getClientProperty("YCPLookup.searchActionId"));

        // Each flag is set in both branches, so a value left over from an earlier edit never
        // carries into the next one.
        if(  YFCObject.equals("true", (String)lkpField.getClientProperty("YCPLookup.useGenericSearch"))) {
            lkpField.setUseGenericSearch(true);
        } else {
            lkpField.setUseGenericSearch(false);
        }

        lkpField.setLookupSearchElement((String)lkpField.getClientProperty("YCPLookup.lookupSearchElement"));
        lkpField.setLookupCreateElement((String)lkpField.getClientProperty("YCPLookup.lookupCreateElement"));

        if(  YFCObject.equals("true", (String)lkpField.getClientProperty("YCPLookup.masterField"))) {
            lkpField.setMasterField(true);
        } else {
            lkpField.setMasterField(false);
        }

        if(  YFCObject.equals("true", (String)lkpField.getClientProperty("YCPLookup.disableCreateNew"))) {
            lkpField.setDisableCreateNew(true);
        } else {
            lkpField.setDisableCreateNew(false);
        }
        if(  YFCObject.equals("true", (String)lkpField.getClientProperty("YCPLookup.alwaysUseTextField"))) {
            lkpField.setAlwaysUseTextField(true);
        } else {
            lkpField.setAlwaysUseTextField(false);
        }
        if(  YFCObject.equals("true", (String)lkpField.getClientProperty("YCPLookup.supressValidations"))) {
            lkpField.setSupressValidations(true);
        } else {
            lkpField.setSupressValidations(false);
        }
        if(  YFCObject.equals("true", (String)lkpField.getClientProperty("YCPLookup.alwaysUseCombobox") )) {
            lkpField.setAlwaysUseCombobox(true);
        } else {
            lkpField.setAlwaysUseCombobox(false);
        }
    }
}
