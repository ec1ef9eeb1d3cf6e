package com.pelmevel.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This ant task takes the following arguments
 * propertyName - The property name which will have the new value
 * regexp        - The regular expression to use
 * inputString  - The string to apply the regular expression to
 * replacementString- The string to use as the replacement for the regular expression
 */
	public class RegExpProperty extends Task {
		String propertyName = null;
		String inputString= null;
		String replacementString= null;
		String regexp= null;
		String caseSensitive = null;

		public String getPropertyName() {
			return propertyName;
		}

		public void setPropertyName(String newVal) {
			this.propertyName = newVal;
		}


		public String getInputString() {
			return inputString;
		}

		public void setInputString(String newVal) {
			this.inputString = newVal;
		}

		public String getReplacementString() {
			return replacementString;
		}

		public void setReplacementString(String newVal) {
			this.replacementString = newVal;
		}

		public String getRegexp() {
			return regexp;
		}

		public void setRegexp(String newVal) {
			this.regexp = newVal;
		}

		public void execute() throws BuildException {
					// Uses Java regex syntax. In the replacement, $n refers to a group and a
					// backslash escapes. Regexp "\\." with "_" turns "a.b" into "a_b".
					String newValue = inputString.replaceAll(regexp, replacementString);
					// setNewProperty leaves an already defined property unchanged.
					getProject().setNewProperty(propertyName, newValue);
		}
	}
