package com.pelmevel.ycp.bcsupport;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Trims an output element tree to the shape of a template tree. Attributes and child elements
 * whose names are absent from the template are removed, and matched children are walked in turn.
 */
public class YCPBCTemplateTrimmer
{
    private static YFCLogCategory cat = YFCLogCategory.instance(YCPBCTemplateTrimmer.class.getName());

    /*
     * Inner class Stack data structure. All pushes calls on the stack should happen using this mystack classes's
     * modified push operation.
     */
    public class myStack extends Stack
    {

        /**
         * Every entry is wrapped as a stackstruct here, which the casts after push and pop depend
         * on.
         */
        public Object push(YFCElement oOutputElement, YFCElement oTemplateElement)
        {
            stackstruct oObject = new stackstruct(oOutputElement, oTemplateElement);
            return super.push(oObject);

        }

    }

    /**
     * Pairs an output element with the template element it is checked against.
     */
    public class stackstruct
    {

        YFCElement oOutputElement;
        YFCElement oTemplateElement;

        stackstruct(YFCElement oOutputElement, YFCElement oTemplateElement)
        {
            this.oOutputElement = oOutputElement;
            this.oTemplateElement = oTemplateElement;
        }

        YFCElement getOutputElement()
        {
            return oOutputElement;
        }

        YFCElement getTemplateElement()
        {
            return oTemplateElement;
        }
    }

    /**
     * The trimming loop runs until this stack is empty, so a call that returns normally leaves it
     * empty for the next call.
     */
    private myStack oStack = new myStack();

    /*
     * This method does a recursive Descent Parser walkthrough which sort of simulates the push down stack operations.
     * The outputelement and templateelement objects are pushed into the stack which we maintain. Further, we pop up the
     * stack and compare the attributes and child elements of the elements. If there are any attributes which are not
     * present in the template element, should be removed from the output element. If there are any child elements which
     * do not match the template element, they should also be removed. After each stack operations, we push back the
     * output child element and the respective template element to push them to the stack continue the operation back to
     * step 2. The loop repeat happens till there are no more objects in the stack.
     * 
     * There could be a case where we have to retain all the child elements even if they are not present in the template
     * element. This can be checked by (retainElementsNotFound parameter).
     */
    public void trimTheOutputBasedOnTemplate(YFCElement oOutputElement, YFCElement oTemplateElement,
            boolean retainElementsNotFound)
    {
        // A null on either side leaves the output untouched.
        if (oOutputElement == null || oTemplateElement == null)
        {
            if (cat.isVerboseEnabled())
            {
                cat
                        .verbose("The output element or template element is null hence returning without any template trimming.");
            }
            return;
        }
        // Roots with different names are not trimmed at all, so nothing is removed from a
        // mismatched pair.
        if (!YFCObject.equals(oOutputElement.getNodeName(), oTemplateElement.getNodeName()))
        {
            if (cat.isVerboseEnabled())
            {
                cat
                        .verbose("The output element node name does not match template element node name hence returning without any template trimming.");
            }
            return;
        }

        // Push the first object into the stack to start the loop and then
        // continue further
        stackstruct ofirstobject = (stackstruct) oStack.push(oOutputElement, oTemplateElement);
        while (oStack.size() > 0)
        {
            stackstruct oRow = (stackstruct) oStack.pop();
            // Children are pushed only after a lookup by their own name, so this check matters
            // only for the root pair and otherwise always passes.
            if (!YFCObject.equals(oRow.getOutputElement().getNodeName(), oRow.getTemplateElement().getNodeName()))
            {
                continue;
            }
            // Check for the attributes and remove them.
            checkAttributesAndRemove(oRow.getOutputElement(), oRow.getTemplateElement());

            // In this loop, check for the child elements and remove them.
            // Whichever are valid (which match the container layout template
            // then push them to further check for their child elements.
            Iterator oIter = oRow.getOutputElement().getChildren();
            while (oIter.hasNext())
            {
                YFCElement oOutputChildElement = (YFCElement) oIter.next();
                // Matching is by node name only, so every output child with the same name is
                // checked against the same template child. In main, both ContainerDetail elements
                // are checked against the single ContainerDetail template.
                if (oRow.getTemplateElement().getChildElement(oOutputChildElement.getNodeName()) == null)
                {
                    // With retainElementsNotFound true, unmatched children are never pushed, so
                    // they and their whole subtrees stay untouched.
                    if (retainElementsNotFound == false)
                    {
                        // If you are here, then this element should never be
                        // present in the output document, hence remove it.
                        oRow.getOutputElement().removeChild(oOutputChildElement);
                    }
                    // Otherwise the element is retained as it is.
                }
                else
                {
                    // If you are here, then push the Output element and the
                    // corresponding container layout template element into
                    // the stack.
                    oStack.push(oOutputChildElement, oRow.getTemplateElement().getChildElement(
                            oOutputChildElement.getNodeName()));

                }
            }
        }
    }

    public void checkAttributesAndRemove(YFCElement oOutputElement, YFCElement oTemplateElement)
    {
        // These are copies, so removing attributes from the output element does not change the key
        // set being iterated.
        HashMap oTempAttributeNames = new HashMap(oTemplateElement.getAttributes());
        HashMap oOpAttributeNames = new HashMap(oOutputElement.getAttributes());
        Iterator oIter = oOpAttributeNames.keySet().iterator();
        while (oIter.hasNext())
        {
            String sAttributeName = (String) oIter.next();
            // Only names are compared and template values are ignored. Status="1150" goes because
            // the template has no Status, while CaseId stays whatever its value.
            if (!oTempAttributeNames.containsKey(sAttributeName))
            {
                // If you are here, then the attribute should not be present.
                // hence remove it.
                oOutputElement.removeAttribute(sAttributeName);
            }
        }
    }
    
       	
	/**
	 * Demo whose template names only CaseId, Shipment/ShipmentNo and
	 * ContainerDetails/ContainerDetail/ItemID. ChildContainers, ShipmentLine and
	 * ShipmentTagSerials have no template counterpart.
	 */
	public static void main(String[] args) {
		try {
			YFCDocument oOutDoc =YFCDocument.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <Container CaseId=\"Case-1\" ContainerScm=\"Case-1\" ContainerType=\"Case\" DocumentType=\"5001\" IsPackProcessComplete=\"N\" PalletId=\"\" Status=\"1150\"> <Shipment ContainerizedQuantity=\"55.00\" IsPackProcessComplete=\"N\" IsProductPlacingComplete=\"N\" PlacedQuantity=\"15.00\" SellerOrganizationCode=\"SS\" ShipmentNo=\"SHIPMENT-1\" TotalQuantity=\"55.00\"/> <ContainerDetails> <ContainerDetail ItemID=\"MOBILE-HANDSET\" ProductClass=\"SFC\" Quantity=\"5.00\" QuantityPlaced=\"0.00\" UnitOfMeasure=\"EACH\"> <ShipmentLine OrderNo=\"ORDER-6\" PrimeLineNo=\"2\" ReleaseNo=\"1\" ShipmentLineNo=\"2\" SubLineNo=\"1\"/> <ShipmentTagSerials/> </ContainerDetail> <ContainerDetail ItemID=\"14INTV\" ProductClass=\"SFC\" Quantity=\"15.00\" QuantityPlaced=\"15.00\" UnitOfMeasure=\"EACH\"> <ShipmentLine OrderNo=\"ORDER-6\" PrimeLineNo=\"1\" ReleaseNo=\"1\" ShipmentLineNo=\"1\" SubLineNo=\"1\"/> <ShipmentTagSerials/> </ContainerDetail> </ContainerDetails><ChildContainers/> </Container>");		
			YFCDocument oTempDoc =YFCDocument.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <Container CaseId=\"Case-1\" >     <Shipment ShipmentNo=\"SHIPMENT-1\"/>     <ContainerDetails>         <ContainerDetail ItemID=\"MOBILE-HANDSET\"/>     </ContainerDetails> </Container>");			
			System.out.println("OutputDoc --->" + oOutDoc.getDocumentElement());
			System.out.println("TempDoc --->" + oTempDoc.getDocumentElement());
			YCPBCTemplateTrimmer oTempTrim = new YCPBCTemplateTrimmer();
			oTempTrim.trimTheOutputBasedOnTemplate(oOutDoc.getDocumentElement(),oTempDoc.getDocumentElement(),false);
			System.out.println("OutputDoc after trimming is --->" + oOutDoc.getDocumentElement());
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
}
