/*
 * Wraps the generic DOM editor to view or edit an API resource's XML template. init maps
 * ResourceApiType to one of four modes: API input, security input, security output or API output.
 * It loads the stored Input or Template string, or fetches a template from the resource backend,
 * and hands the root to the base editor. In API modes each tree-changing action writes the edited
 * DOM back as a string into Input or Template. Security modes never write back and turn off
 * element editing. Persistent and node actions are offered only when the modify flag is set.
 */
package com.pelmevel.ycp.sm.ui.screens;

import com.pelmevel.ycp.sharedui.domeditor.YCPDOMEditorBehavior;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.ui.YFCBehavior;
import com.pelmevel.yfc.util.YFCCommon;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class YCPApiResourceDOMEditorBehavior extends YCPDOMEditorBehavior{
	
	private YFCElement detailsElement = null;
	private boolean modify = false;
	/**
	 * YCPSE005 sets both flags, YCPSE005B only securityType, and YCPSE006 only inputType; any
	 * other type leaves both false. inputType picks Input over Template and is sent as IsInput to
	 * the template backend, and securityType blocks write-back.
	 */
	private boolean inputType = false;
	private boolean securityType = false;
	
	public void init(Object input) 
	{
		
		String title = "";
		HashMap inputMap = new HashMap();
		inputMap.put("ShowAttributeValue","Y");
		detailsElement = (YFCElement)input;
		String typeOfXML = detailsElement.getAttribute("ResourceApiType");
		// The literal is compared first, so a null ResourceApiType falls through to the API output
		// mode.
		if("YCPSE006".equalsIgnoreCase(typeOfXML))
		{
			title = getString("Api_Input_Template");
			inputType = true;
		}
		else if("YCPSE005".equalsIgnoreCase(typeOfXML))
		{
			title = getString("Security_Input_Template");
			securityType = true;
			inputType = true;
		}
		else if("YCPSE005B".equalsIgnoreCase(typeOfXML))
		{
			title = getString("Security_Output_Template");
			securityType = true;
		}
		else
		{
			title = getString("Api_Output_Template");
		}
		
		YFCDocument templateDoc = null;
		try {
			if(securityType == false)
			{
				String templateString = null;
				if(inputType)
				{
					templateString = detailsElement.getAttribute("Input");
				}
				else
				{
					templateString = detailsElement.getAttribute("Template");						
				}
				
				if(YFCCommon.isVoid(templateString)==false)
				{
					templateDoc = YFCDocument.parse(templateString);
				}
				
				// When the stored string is void, or parses to no document, a template is fetched
				// by ApiName, falling back to FlowName.
				if(YFCCommon.isVoid(templateDoc))
				{
					templateString = detailsElement.getAttribute("ApiName");
					if(YFCCommon.isVoid(templateString))
					{
						templateString = detailsElement.getAttribute("FlowName");
					}
					templateDoc = getSecurityTemplate(templateString);
				}							
				// Unless ModifyFlag reads true, modify stays false, so no persistent or node
				// actions are offered.
				if(!detailsElement.getBooleanAttribute("ModifyFlag"))
				{
					//if Edit is turned off, element editing is not allowed
					inputMap.put("ElementEditAllowed","N");
				}
				else
				{
					modify = true;
				}
			}
			else 
			{
				inputMap.put("ElementEditAllowed","N");
				String templateString = detailsElement.getAttribute("ApiName");
				if(YFCCommon.isVoid(templateString))
				{
					templateString = detailsElement.getAttribute("FlowName");
				}
				if(YFCCommon.isVoid(templateString)==false)
				{
					templateDoc = getSecurityTemplate(templateString);
				}
			}
			// Whatever the mode, a missing template leaves the editor with a bare APISuccess root.
			if(YFCCommon.isVoid(templateDoc))
			{
				//If template is not defined create a base element
				templateDoc = YFCDocument.createDocument("APISuccess");
			}
			
			inputMap.put("XMLRoot",(YFCCommon.isVoid(templateDoc)?null:templateDoc.getDocumentElement()));			
		} catch (SAXException e1) {
			e1.printStackTrace();
			inputMap.put("XMLRoot",YFCDocument.createDocument("APISuccess").getDocumentElement());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		super.init(inputMap);
		
		myForm.setTitle(title);

	}
	
	public String[] getPersistentActions() {
		if(modify)
		{
			String[] persisActions={"btnLoad","btnPasteDom","btnNewDom","btnNewElement","btnNewAttribute","btnSaveDom","btnImport"};
			return persisActions;
		}
		else
		{
			String[] persisActions=new String[0];
			return persisActions;
		}
	}
	
	
	public String[] getActionsForNode(Node selNode) {
		String[] actions =super.getActionsForNode(selNode);
		if(!modify)
		{
			// Read-only mode replaces the base actions with one empty ID rather than an empty
			// array.
			String[] no_actions =new String[1];
			no_actions[0] = "";
			actions = no_actions;
		}
		return actions;
	}
	
	public com.pelmevel.yfc.ui.YFCBehavior.EventHandler[] getEventHandlers() {
		// Links components and events to handler methods. btnImport runs the security-template
		// loader, and btnSelect, btnUnSelect and btnSaveDom go to inherited handlers that write
		// nothing back here.
		return (new EventHandler[] {
				new EventHandler("treMain","treMainMouseClicked","mouse","mouseClicked"),
				new EventHandler("treMain","treMainKeyPressed","key","keyPressed"),				
				new EventHandler("btnLoad","btnLoadActionPerformed","action","actionPerformed"),
				new EventHandler("btnImport","btnLoadSecurityTemplateActionPerformed","action","actionPerformed"),				
				new EventHandler("btnPasteDom","btnPasteDomActionPerformed","action","actionPerformed"),
				new EventHandler("btnNewDom","btnNewDomActionPerformed","action","actionPerformed"),
				new EventHandler("btnSaveDom","btnSaveDomActionPerformed","action","actionPerformed"),
				new EventHandler("btnNewElement", "btnNewElementActionPerformed", "action", "actionPerformed"), 
				new EventHandler("btnNewAttribute", "btnNewAttributeActionPerformed", "action", "actionPerformed"),
				new EventHandler("btnEditNode","btnEditNodeActionPerformed","action","actionPerformed"),
				new EventHandler("btnDelete","btnDeleteActionPerformed","action","actionPerformed"),
				new EventHandler("btnSelect","btnSelectActionPerformed","action","actionPerformed"),
				new EventHandler("btnUnSelect","btnUnSelectActionPerformed","action","actionPerformed")
		});
	}
	
	public void btnLoadActionPerformed(ActionEvent event) 
	{
		// Each override runs the base action first, then serializes the changed domRoot back onto
		// the resource.
		super.btnLoadActionPerformed(event);
		performXMLUpdate();
	}
	
	public void btnNewDomActionPerformed(ActionEvent event) 
	{
		super.btnNewDomActionPerformed(event);
		performXMLUpdate();
	}
	
	public void btnPasteDomActionPerformed(ActionEvent event) 
	{
		super.btnPasteDomActionPerformed(event);
		performXMLUpdate();
	}
	
	public void btnNewElementActionPerformed(ActionEvent event) 
	{
		super.btnNewElementActionPerformed(event);
		performXMLUpdate();
	}
	
	public void btnNewAttributeActionPerformed(ActionEvent event) 
	{
		super.btnNewAttributeActionPerformed(event);
		performXMLUpdate();
	}
	
	public void btnEditNodeActionPerformed(ActionEvent event) 
	{
		super.btnEditNodeActionPerformed(event);
		performXMLUpdate();
	}
	
	public void btnDeleteActionPerformed(ActionEvent event) 
	{
		super.btnDeleteActionPerformed(event);
		performXMLUpdate();	
	}
	
	public void btnLoadSecurityTemplateActionPerformed(ActionEvent event) 
	{
		// Import replaces the current DOM with a freshly fetched template, or APISuccess when none
		// comes back. In API modes it then clears the stored attribute to an empty string instead
		// of serializing the new tree.
		String templateString = detailsElement.getAttribute("ApiName");
		if(YFCCommon.isVoid(templateString))
		{
			templateString = detailsElement.getAttribute("FlowName");
		}
		YFCDocument templateDoc = getSecurityTemplate(templateString);
		domRoot = (YFCCommon.isVoid(templateDoc)? YFCDocument.createDocument("APISuccess").getDocumentElement():templateDoc.getDocumentElement());		
		initTree();
		this.performEmptyXMLUpdate();	
	}
	
	public void treMainMouseClicked(MouseEvent event)
	{
		super.treMainMouseClicked(event);
		performXMLUpdate();
	}
	
	public void treMainKeyPressed(KeyEvent event)
	{
		super.treMainKeyPressed(event);
		performXMLUpdate();
	}
	
	private void performXMLUpdate()
	{
		if(!securityType)
		{
			if(this.inputType)
			{
				detailsElement.setAttribute("Input",domRoot.toString());
			}
			else
			{
				detailsElement.setAttribute("Template",domRoot.toString());
			}
		}
	}
	
	private void performEmptyXMLUpdate()
	{
		if(!securityType)
		{
			if(this.inputType)
			{
				detailsElement.setAttribute("Input","");
			}
			else
			{
				detailsElement.setAttribute("Template","");
			}
		}
	}
	
	private YFCDocument getSecurityTemplate(String transactionName)
	{
		// Asks the resource backend for the template of the named API or flow. IsInput carries the
		// current inputType, so the template fetched follows the editor's mode.
		YFCDocument templateApiInput = YFCDocument.createDocument("RootElement");
		templateApiInput.getDocumentElement().setAttribute("ApiName",transactionName);
		templateApiInput.getDocumentElement().setAttribute("IsInput",inputType);
		return getForm().getFrame().post("com.pelmevel.ycp.sm.ui.backend.YCPResourceAPI", "getSecurityTemplate", templateApiInput);
	}

	
	
}
