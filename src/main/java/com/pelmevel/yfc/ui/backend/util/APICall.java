/*
 * Holds the definition of one API call read from an "API" element: its name, input and template,
 * its input and output node names, and flags such as IgnoreException, LoopAPI and
 * RollbackOnlyMode. Both constructors end in initializeAPICall. The element-based one calls it
 * directly, and the argument-based one calls it after assembling an equivalent "API" element, so
 * parsing lives in one place. The input is kept as a DynamicXML and is only turned into an element
 * when getInput is called with a request, while the template is kept as the parsed element.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import javax.servlet.http.HttpServletRequest;

public class APICall implements IDAble {
  private String outputNode;
  private String name;
  private DynamicXML input;
  private YFCElement template;
  private String inputNode;
  private boolean ignoreException = false;
  private YFCElement apiElement;
  private boolean loopAPI = false;
  private boolean rollbackOnly = false;
  private String paginationStrategy;
  private String ID;
  
  public APICall(YFCElement element) {
    initializeAPICall(element);
  }
  
  /**
   * A null element leaves every field at its default, including ID, which then stays null rather
   * than becoming the empty string.
   */
  private void initializeAPICall(YFCElement element) {
    if(element != null) {
      this.name = element.getAttribute("Name");
      YFCElement e = element.getChildElement("Input");
      if(e != null) {
        // Only the first child element of Input is used, and the same holds for Template below;
        // further children are ignored.
        this.input = new DynamicXML(e.getFirstChildElement());
      }
      e = element.getChildElement("Template");
      if(e != null) {
        this.template = e.getFirstChildElement();
      }
      this.outputNode = element.getAttribute("OutputNode");
      this.inputNode = element.getAttribute("InputNode");
      this.ignoreException = element.getBooleanAttribute("IgnoreException");
      this.paginationStrategy = element.getAttribute("PaginationStrategy");
      boolean b = element.getBooleanAttribute("LoopAPI");
      if(b){
		  this.loopAPI = true;
	  }else {
		  this.loopAPI = false;
	  }
       
	  this.rollbackOnly = element.getBooleanAttribute("RollbackOnlyMode");
      apiElement = element;
      
      // A missing ID is stored as "", so for any parsed element getID never returns null.
      this.ID = element.getAttribute("ID");
      if(this.ID==null){
    	  this.ID = "";
      }
    }
  }
  
  /**
   * Convenience form that always describes a named API, never a flow.
   */
  public APICall(String apiName, YFCElement inputElem,
		  YFCElement templateElem, String inputNode, String outputNode,
		  boolean ignoreException, boolean loopAPI) {
	  this(apiName, inputElem, templateElem, inputNode, outputNode,
			  ignoreException, loopAPI, false);
  }
  
  public APICall(String apiName, YFCElement inputElem,
		  YFCElement templateElem, String inputNode, String outputNode,
		  boolean ignoreException, boolean loopAPI, boolean isFlow) {
    
	  // A fresh "API" document is built so that the arguments pass through the same attribute
	  // parsing as a configured element.
	  YFCDocument newAPIDefn = YFCDocument.createDocument("API");
    YFCElement newAPIElement = newAPIDefn.getDocumentElement();
    if(!isFlow) {
      newAPIElement.setAttribute("Name", apiName);
    } else {
      newAPIElement.setAttribute("FlowName", apiName);
    }
    if(null != inputElem) {
      YFCElement apiInputChildElem = newAPIElement.createChild("Input");
      apiInputChildElem.importNode(inputElem);
    }
    if(null != templateElem) {
      YFCElement apiTemplateChildElem = newAPIElement.createChild("Template");
      apiTemplateChildElem.importNode(templateElem);
    }
    // Void node names are left off the element rather than written as empty attributes.
    if(!YFCCommon.isVoid(inputNode)) {
      newAPIElement.setAttribute("InputNode", inputNode);
    }
    if(!YFCCommon.isVoid(outputNode)) {
      newAPIElement.setAttribute("OutputNode", outputNode);
    }

    // RollbackOnlyMode, PaginationStrategy and ID are not written here, so initializeAPICall reads
    // them from an element that lacks those attributes.
    newAPIElement.setAttribute("IgnoreException", ignoreException);
    newAPIElement.setAttribute("LoopAPI", loopAPI);
    initializeAPICall(newAPIElement);
  }
  
  public YFCElement getMergedInput(HttpServletRequest request,YFCElement runtimeInput){
	  // getInput returns null when no Input child was configured, and that null is what
	  // Util.mergeInput then receives alongside runtimeInput.
	  return Util.mergeInput(runtimeInput, this.getInput(request));
  }
  
  public String getName() {
    return this.name;
  }
  public YFCElement getInput(HttpServletRequest request) {
    // The DynamicXML is resolved against the given request on every call, so the result can differ
    // from one request to the next.
    return ((this.input != null) ? this.input.getElement(request) : null);
  }
  public YFCElement getTemplate() {
    return this.template;
  }
  public String getOutputNode() {
    return this.outputNode;
  }
  /**
   * @return Returns the inputNode.
   */
  public String getInputNode() {
    return inputNode;
  }

  /**
   * @param inputNode The inputNode to set.
   */
  public void setInputNode(String inputNode) {
    this.inputNode = inputNode;
  }
  
  public boolean hasIgnoreException() {
    return this.ignoreException;
  }
  
  public void setIgnoreException(boolean ignoreException) {
    
  }

  
  public YFCElement getApiElement() {
    return apiElement;
  }
  
  public void setApiElement(YFCElement apiElement) {
    this.apiElement = apiElement;
  }
  
  public boolean isLoopAPI() {
    return loopAPI;
  }
  
  public void setLoopAPI(boolean loopAPI) {
    this.loopAPI = loopAPI;
  }
  
  public boolean isRollbackOnlyMode()
  {
	  return this.rollbackOnly;
  }
  
  public void setRollbackOnlyMode(boolean b)
  {
	  this.rollbackOnly = b;
  }
  public String getID() {
    return ID;
  }
  public void setID(String id) {
    ID = id;
  }
  
  public void setPaginationStrategy(String paginationStrategy) {
    this.paginationStrategy = paginationStrategy;
  }
  public String getPaginationStrategy() {
    return this.paginationStrategy;
  }

}
