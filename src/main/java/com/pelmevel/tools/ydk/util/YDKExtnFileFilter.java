package com.pelmevel.tools.ydk.util;

import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.ui.YFCFrame;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

public class YDKExtnFileFilter extends FileFilter {
	
	String pattern;
	String desc;
	
	public YDKExtnFileFilter() {
		this("*.*", YFCFrame.getString("All_Files"));
	}
	
	public YDKExtnFileFilter(String pattern, String desc) {
		this.pattern = pattern;
		this.desc = desc;
	}
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File f) {
		// Directories always pass so the chooser can still open them.
		if(f.isDirectory())
			return true;
		// Only the file name is lower-cased, so patterns must be written in lower case to match.
		String fileName = f.getName().toLowerCase();
		if(matchExpression(fileName))
			return true;
		return false;
	}
	
	public String getDescription() {
		return desc;
	}
	
	private boolean matchExpression(String fileName) {
		if(YFCObject.isVoid(pattern))
			return true;
		if("*.*".equals(pattern) || "*".equals(pattern))
			return true;
		// Each piece between '*' must appear, in order, after the previous match, and the last
		// piece must end the name unless the pattern ends in '*'; e.g. "*.xml" against "a.xml"
		// finds ".xml" at 1.
		StringTokenizer stk = new StringTokenizer(pattern,"*");
		boolean allMatch = true;
		while(stk.hasMoreTokens()) {
			String exp = stk.nextToken();
			int pos = fileName.indexOf(exp);
			if(!stk.hasMoreTokens() && !pattern.endsWith("*"))
				pos = fileName.endsWith(exp) ? fileName.length() - exp.length() : -1;
			if(pos == -1) {
				allMatch = false;
				break;
			}
			if(pos + exp.length() < fileName.length()) {
				fileName = fileName.substring(pos + exp.length());
			}
			else {
				fileName = "";
			}
		}
		if(allMatch)
			return true;
		return false;
	}

}
