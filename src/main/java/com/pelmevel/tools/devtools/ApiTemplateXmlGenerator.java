/*
 * Builds one XML document of API template records from a directory of application XML files.
 * mergeFiles reads every .xml file in name order and stamps each API element with the file's
 * ModuleCode and its view's ViewId. It gathers those elements from the root's APIList and from
 * each view's APIList into one APIList. processApiTemplates then turns each TemplateList entry
 * into an ApiTemplate element held in apitemplateMap by TemplateId, and run appends those elements
 * under a PLT_Api_TemplateList root. main reads -OutFile and -ApiTemplateXmlDir and writes the
 * result to that file or to standard output.
 */
package com.pelmevel.tools.devtools;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.SAXException;

public class ApiTemplateXmlGenerator {
	private static YFCLogCategory logger = YFCLogCategory.instance(ApiTemplateXmlGenerator.class);
	private static final String MODULE_CODE = "ModuleCode";
	private static final String VIEW_ID = "ViewId";

	public static void main(String[] args) throws Exception {
		File outFile = null;
		File apiTemplateXmlDir = null;
		// Each option consumes the next argument as its value; any other token, or an option given
		// last with no value, ends the program with status 1.
		for (int i = 0; i < args.length; i++) {
			if("-OutFile".equals(args[i]) && i+1 < args.length)
				outFile= new File(args[++i]);
			else if("-ApiTemplateXmlDir".equals(args[i]) && i+1 < args.length)
				apiTemplateXmlDir= new File(args[++i]);
			else {
				System.err.println("Invalid argument: " + args[i]);
				System.exit(1);
			}
		}
		ApiTemplateXmlGenerator atxg = new ApiTemplateXmlGenerator();
		String output = atxg.run(apiTemplateXmlDir).getString();
		if(outFile == null)
			System.out.println(output);
		else {
			FileWriter writer = new FileWriter(outFile);
			writer.write(output);
			writer.close();
		}
	}

	
	/**
	 * One output element per TemplateId across all files and views, filled by processApiTemplates
	 * and read afterwards by run.
	 */
	private Map<String, YFCElement> apitemplateMap = new HashMap<String, YFCElement>();
	private static final String API_TEMPLATE_KEY = "ApiTemplateKey";
	private static final String ORGANIZATION_CODE = "OrganizationCode";
	private static final String TEMPLATE_TYPE = "TemplateType";
	private static final String API_NAME = "ApiName";
	private static final String TEMPLATE_ID = "TemplateId";
	private static final String DESCRIPTION = "Description";
	private static final String TEMPLATE_DATA = "TemplateData";
	private static final String API_TEMPLATE_EntityName = "Api_Template";
	private static final String API_TEMPLATE_XMLName = "ApiTemplate";
	private YFCDocument run(File apiTemplateXmlDir) throws SAXException, IOException {
		YFCDocument apiTplDoc = YFCDocument.createDocument("UIApplication");
		YFCElement apiList = apiTplDoc.getDocumentElement().getChildElement("APIList", true);
		mergeFiles(apiTemplateXmlDir, apiList);
		
		YFCDocument outDoc = YFCDocument.createDocument();
		YFCElement outElem = outDoc.createElement("PLT_" + API_TEMPLATE_EntityName + "List");
		processApiTemplates(apiList, outElem);
		
		// The values are copied into a list before being appended, and HashMap order means
		// templates do not come out in input order.
		for (YFCElement tplElem : new ArrayList<YFCElement>(apitemplateMap.values())) {
			outElem.appendChild(tplElem);
		}
		outDoc.appendChild(outElem);
		return outDoc;
	}


	private void processApiTemplates(YFCElement apiList, YFCElement out) {
		for (YFCElement api : apiList.getChildren()) {
			String moduleCode = api.getAttribute(MODULE_CODE);
			String viewId = api.getAttribute(VIEW_ID);
			for (YFCElement intpl : api.getChildElement("TemplateList").getChildren()) {
				YFCElement outtpl = null;
				String tplId = intpl.getAttribute(TEMPLATE_ID);
				// A TemplateId seen again in another API or view reuses the first element, so
				// ApiName, TemplateId and the key come from the first occurrence, while
				// Description and TemplateData below are overwritten by the last one processed.
				if(!apitemplateMap.containsKey(tplId)) {
					outtpl = out.getOwnerDocument().createElement(API_TEMPLATE_XMLName);
					outtpl.setAttribute(ORGANIZATION_CODE, "DEFAULT");
					outtpl.setAttribute(TEMPLATE_TYPE, "00");
					outtpl.setAttribute(API_NAME, api.getAttribute(API_NAME));
					outtpl.setAttribute(TEMPLATE_ID, generateID(tplId,moduleCode,viewId));
					String tplKey = intpl.getAttribute("TemplateKey");
					if(YFCCommon.isVoid(tplKey))
						tplKey = generatePK(tplId,moduleCode,viewId);
					outtpl.setAttribute(API_TEMPLATE_KEY, tplKey);
					apitemplateMap.put(tplId, outtpl );
					
				} else {
					outtpl = apitemplateMap.get(tplId);
				}
				outtpl.setAttribute(DESCRIPTION, intpl.getAttribute(DESCRIPTION));
				// TemplateData holds the template's first child element serialized as a string.
				outtpl.setAttribute(TEMPLATE_DATA, intpl.getFirstChildElement().toString());
				
			}
		}
	}

	/**
	 * Joins ModuleCode, an underscore, ViewId and the template id with no separator between the
	 * last two. For example, module ABC, view V1 and template T2 give ABC_V1T2; an API at file
	 * level has an empty ViewId, giving ABC_T2. A result over 40 characters aborts the whole run.
	 */
	private String generateID(String tplId, String moduleCode, String viewId) {
		String tmp = moduleCode+"_"+viewId+tplId;
		if(tmp.length() > 40)
			throw new RuntimeException("The length of templateId "+ tmp + " exceeds 40 characters. Please set a shorter templateId.");
		return tmp;
	}


	/**
	 * Fallback key used when the template has no TemplateKey: the module code, then "d_", then
	 * String.hashCode of ViewId joined to the template id. Because the hash can be negative, the
	 * key may contain a minus sign.
	 */
	private String generatePK(String tplId, String moduleCode, String viewId) {
		return moduleCode+"d_"+(viewId+tplId).hashCode();
	}
	
	private void mergeFiles(File dir, YFCElement apiList) throws SAXException, IOException {
		File[] files = dir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".xml");
			}
		});
		// The case-insensitive name sort fixes the merge order, and that order decides which
		// file's copy of a shared TemplateId supplies Description and TemplateData.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				return f1.getName().toLowerCase(Locale.ENGLISH)
						.compareTo(f2.getName().toLowerCase(Locale.ENGLISH));
			}
		});
		
		logger.verbose("Merging application xml started.");

		FileInputStream fis = null;
		YFCDocument tDoc = null;
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			logger.verbose("Processing file: " + f.getName());
			fis = new FileInputStream(f);
			try {
				// The finally block closes the stream even when parsing throws.
				tDoc = YFCDocument.parse(fis);
			} finally {
				fis.close();
			}
			if (tDoc != null) {
				YFCElement tElem = tDoc.getDocumentElement();
				String moduleCode = tElem.getAttribute(MODULE_CODE);
				// A file whose root lacks ModuleCode stops the whole merge with an exception, as
				// does a view without ViewId below.
				if(YFCCommon.isVoid(moduleCode))
					throw new RuntimeException("ModuleCode is not set for " + f.getName());
				// API elements directly under the root get an empty ViewId.
				readApiList(tElem, apiList, moduleCode, "");
				YFCElement viewsElem = tElem.getChildElement("Views");
				if(!YFCCommon.isVoid(viewsElem)) {
					for (YFCElement viewElem: viewsElem.getChildren()) {
						String viewId = viewElem.getAttribute(VIEW_ID);
						if(YFCCommon.isVoid(viewId))
							throw new RuntimeException("ViewId is not set for view " + viewElem.getAttributes());
						readApiList(viewElem, apiList, moduleCode, viewId);
					}
					
				}
			}
		}
		logger.verbose("Merging application xml completed.");
	}

	/**
	 * Writes ModuleCode and ViewId onto each child of elem's APIList and then imports it into
	 * apiList, so the copies carry both; an element without APIList adds nothing.
	 */
	private void readApiList(YFCElement elem, YFCElement apiList, String moduleCode, String viewId) {
		YFCElement apiListElem = elem.getChildElement("APIList");
		if (!YFCCommon.isVoid(apiListElem)) {
			for(YFCElement apiElem: apiListElem.getChildren()) {
				apiElem.setAttribute(MODULE_CODE, moduleCode);
				apiElem.setAttribute(VIEW_ID, viewId);
				apiList.importNode(apiElem);
			}
		}
	}
}
