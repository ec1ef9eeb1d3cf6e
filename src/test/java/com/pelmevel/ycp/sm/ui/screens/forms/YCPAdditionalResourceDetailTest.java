package com.pelmevel.ycp.sm.ui.screens.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.dom.YFCDocument;

import org.junit.jupiter.api.Test;

/** The resource detail without a window, on the model a new record (New of the list) and a stored one get. */
public class YCPAdditionalResourceDetailTest {

	@Test
	public void newResourcesIdIsTypedIntoItsRecordAndAStoredOnesIsKept() {
		YCPAdditionalResourceDetail form = new YCPAdditionalResourceDetail();
		form.init(null);
		form.setModel(YFCDocument.createDocument("Resource").getDocumentElement());
		assertTrue(form.txtResourceId.isEditable());
		form.txtResourceId.setText("NEWRES");
		assertEquals("NEWRES", form.getModel().getAttribute("ResourceId"));
		form.setModel(YFCDocument.getDocumentFor("<Resource ResourceKey='K1' ResourceId='OLD'/>").getDocumentElement());
		assertFalse(form.txtResourceId.isEditable());
	}
}
