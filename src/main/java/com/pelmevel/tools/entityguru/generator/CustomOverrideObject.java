/*
 * Reads a CustomOverride element that names a target interface and an access type, either for an
 * entity or for a named attribute, and validates it during construction.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

public class CustomOverrideObject {

	private String targetInterfaceName;
	private String type;
	private Entity entity;
	private boolean isGetter;
	private String attributeName;
	public boolean isGetter() {
		return isGetter;
	}
	public String getTargetInterfaceName() {
		return targetInterfaceName;
	}
	
	public String getType() {
		return type;
	}
	/**
	 * Sets entity and leaves attributeName null; the other constructor does the reverse, and that
	 * choice decides how validation errors are labeled.
	 */
	public CustomOverrideObject( YFCElement customOverrideElement, Entity entity){
		this.entity = entity;
		process(customOverrideElement);
	}
	
	public CustomOverrideObject( YFCElement customOverrideElement, String  attributeName){
		this.attributeName = attributeName;
		process(customOverrideElement);
	}

	/**
	 * Name and Type must both be non-void, and Type must be exactly get or set, case-sensitive.
	 * Errors carry the entity's table name when an entity was given, otherwise the attribute name.
	 */
	private void validate(String name, String type) {
		if (!(YFCCommon.isVoid(name) || YFCCommon
				.isVoid(type))) {
			if (!("get".equals(type) || ("set".equals(type)))){
				YFCException e =  new YFCException("For element CustomOverride: Type should either be:- get or set");				
				if(!YFCCommon.isVoid(entity)){
					e.setAttribute("Entity: ", entity.getTableName());
				}else{
					e.setAttribute("Attribute: ", attributeName);
					
				}

				throw e;
			}
		} else {

			YFCException ex = new YFCException(
					" For element CustomOverride: Name and Type are mandatory parameters ");
			
			if(!YFCCommon.isVoid(entity)){
				ex.setAttribute("Entity: ", entity.getTableName());
			}else{
				ex.setAttribute("Attribute: ", attributeName);
				
			}
			throw ex;
		}
	}
	

	private void process(YFCElement customOverrideElement){
		String name = customOverrideElement.getAttribute("Name");
		String type = customOverrideElement.getAttribute("Type");
		validate(name, type);
		
		this.targetInterfaceName = name;
		this.type = type;
		// isGetter is true only for get; because validate has already passed, any other value here
		// can only be set.
		if ("get".equals(type)){
			this.isGetter = true;
		}
	}
}
