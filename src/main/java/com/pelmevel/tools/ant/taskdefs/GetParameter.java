package com.pelmevel.tools.ant.taskdefs;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Use this task to strip out parameters from a string and store them as a project property.
 */
public class GetParameter extends Task {

	private String name;
	private String paramstartswith;
	private String paramendswith;
	private String str;

	public String getName() {
		return this.name;
	}

	/**
	 * The name parameter the parsed string will be stored as.
	 * @ant:required="yes".
	 */
	public void setName(String saveparam) {
		this.name = saveparam;
	}

	public String getParamstartswith() {
		return this.paramstartswith;
	}

	/**
	* The string the paramater begins with.
	* @ant:required="yes".
	*/
	public void setParamstartswith(String paramstartswith) {
		this.paramstartswith = paramstartswith;
	}

	public String getParamendswith() {
		return this.paramendswith;
	}

	/**
	* The string the paramater ends with.
	* @ant:required="yes"
	*/
	public void setParamendswith(String paramendswith) {
		this.paramendswith = paramendswith;
	}

	public String getStr() {
		return this.str;
	}

	/**
	* The raw string that the paramater is in.
	* @ant:required="yes"
	*/
	public void setStr(String str) {
		this.str = str;
	}

	public void execute() throws BuildException {
		int paramStart = 0;
		int paramEnd = 0;
		// The value starts right after the first occurrence of the prefix. The end marker is
		// searched only from there. Example: str "id=42;", start "id=", end ";" gives 3 and 5, so
		// the property is "42".
		paramStart = this.str.indexOf(getParamstartswith());
		if (paramStart != -1) {
			paramStart += getParamstartswith().length();
		}
		paramEnd = this.str.indexOf(getParamendswith(), paramStart);
		// If the end marker is absent, paramEnd is -1 and substring throws. This is reported with
		// both positions.
		try {
			getProject().setProperty(getName(), this.str.substring(paramStart, paramEnd));
		} catch(StringIndexOutOfBoundsException e) {
			throw new BuildException("No parameter found to start with: " + getParamstartswith() + "(" + paramStart + ") and end with: " + getParamendswith()
				+ "("+paramEnd+")\n" + e.toString(), location);
		}

	}
}
