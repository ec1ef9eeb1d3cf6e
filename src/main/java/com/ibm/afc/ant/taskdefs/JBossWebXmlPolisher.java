/*
 * Ant task that, when the JasperReports class net.sf.jasperreports.engine.JasperPrint cannot be
 * loaded, rewrites the web.xml named by the webxml attribute without every element that has a
 * servlet-name child containing "Jasper". If the class loads, execute does nothing. Matching
 * elements are gathered first and removed in a second pass. The whole document is then written
 * back over the same file.
 */
package com.ibm.afc.ant.taskdefs;

import com.ibm.sterling.G11N;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;
import com.pelmevel.yfc.dom.YFCNodeList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Taskdef;

public class JBossWebXmlPolisher extends Taskdef {

	private String webxml = null;
		
	/**
	 * Holds the parent elements of matching servlet-name nodes, so the tree is not changed while
	 * its node list is being walked.
	 */
	List<YFCNode> nodesToRemove = new ArrayList<YFCNode>(); 
	
	public void execute() throws BuildException {
		try{
			Class.forName("net.sf.jasperreports.engine.JasperPrint");
		}catch(ClassNotFoundException e){
			G11N.printString("resources/afc", "Removing Jasper based servlets since Jasper jars are not available.");
			YFCDocument doc = YFCDocument.getDocumentFor(new File(webxml));
			YFCElement topElement = doc.getDocumentElement();
			YFCNodeList<YFCElement> servletNames = topElement.getElementsByTagName("servlet-name");
			for(YFCElement servletNameNode: servletNames){
				String servletName = servletNameNode.getNodeValue();
				if(servletName.contains("Jasper")){
					YFCNode removeNode = servletNameNode.getParentNode();
					nodesToRemove.add(removeNode);
				}
			}

			for(YFCNode node:nodesToRemove){
				YFCNode parent = node.getParentNode();
				parent.removeChild(node);
			}
			
			try {
				// Overwrites the source file in place; an IOException here fails the build.
				FileWriter webXmlWriter = new FileWriter(new File(webxml));
				webXmlWriter.write(doc.toString());

				webXmlWriter.flush();
				webXmlWriter.close();
			} catch (IOException ioe) {

				throw new BuildException(ioe);
			}
		}
	}
	
	public void setWebxml(String webxml){
		this.webxml = webxml;
	}
	public String getWebxml(){
		return webxml;
	}
	
}
