package com.pelmevel.ycp.common;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.core.YFCIterable;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds version info for registered modules, keyed by lowercased module id. Versions are read from
 * the versioninfo properties, the SI_VERSION table or a classpath text file, and dotted numeric
 * versions can be compared.
 */
public class VersionManager
{

	private static HashMap versionsMap = new HashMap();

	private static String versionDescriptions = null;

	public static boolean bStagedRolloutModeForCDT = false;

	public static void addModuleVersion(Module oModule)
	{
		ModuleVersionInfo oInfo = new ModuleVersionInfo();
		oInfo.setModuleName(oModule.getModuleVersionDescription());
		oInfo.setModulePrefix(oModule.getId().toLowerCase());
		oInfo.setIsPCA(oModule.isPCAModule());
		setVersionText(oInfo);
		// The key is the lowercased id, so registering the same id again in any case replaces the
		// earlier entry. The version text is resolved before the entry is stored.
		versionsMap.put(oModule.getId().toLowerCase(), oInfo);
	}

	/**
	 * Get the stored version descriptions.
	 * 
	 * @return version description
	 */
	public static String getVersionDescriptions()
	{
		return versionDescriptions;
	}

	/**
	 * Set the version descriptions.
	 * 
	 * @param s
	 */
	public static void setVersionDescriptions(String s)
	{
		versionDescriptions = s;
	}


	/**
	 * Get version information from the versioninfo properties based on prefix, i.e.
	 * "&lt;prefix&gt;.version" followed by "&lt;prefix&gt;.buildnumber".
	 * 
	 * @param modulePrefix the module prefix
	 * @return version information, or null if either part is missing
	 * @throws Exception
	 */
	public static String getVersionInfoFromProperties(String modulePrefix) throws Exception
	{
		return getVersionInfoFromProperties(modulePrefix, false);
	}

	/**
	 * With fetchOfferingVersion set, offering.version from offeringversioninfo is used ahead of
	 * "<prefix>.version". The build number always comes from "<prefix>.buildnumber". For example,
	 * "9.5" and "123" give "9.5 123". Null unless both parts are non-blank.
	 */
	private static String getVersionInfoFromProperties(String modulePrefix,boolean fetchOfferingVersion) throws Exception 
	{
		String version = null;
	
		// Look for offering version info in property file
		if(fetchOfferingVersion == true)
		{
			version = Manager.getProperty("offeringversioninfo", "offering.version");
		}
			
		//If offering Version is not defined
		if (version == null || version.trim().length() == 0) 
		{
			version = Manager
					.getProperty("versioninfo", modulePrefix + ".version");
		}
		String buildNumber = Manager.getProperty("versioninfo", modulePrefix
				+ ".buildnumber");
		if (version != null && version.trim().length() != 0
				&& buildNumber != null && buildNumber.trim().length() != 0) {
			return version + " " + buildNumber;
		} else {
			return null;
		}
	}
	/**
	 * Get the build number stored in the SI_VERSION table for the module's product label.
	 * 
	 * @param oInfo the module whose name is used as product label
	 * @return the build number(s) found, or null in staged rollout mode
	 * @throws Exception
	 */
	public static String getVersionInfoFromDb(ModuleVersionInfo oInfo) throws Exception
	{
		
		// In staged rollout mode for CDT the table is not read and null is returned, so callers
		// move on to their next source.
		if(bStagedRolloutModeForCDT)
			return null;
		
		YCPContext ctx = null;
		StringBuffer versionBuffer = new StringBuffer();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			ctx = new YCPContext("system", "system");

			Connection con = ctx.getConnectionForTable("SI_VERSION");

			String sqlQuery = "SELECT BUILD_NUMBER FROM SI_VERSION WHERE PRODUCT_LABEL=?";

			ps = con.prepareStatement(sqlQuery);
			ps.setString(1, oInfo.getModuleName());
			ps.execute();
			rs = ps.getResultSet();

			// Every matching row is appended with no separator, and no rows gives an empty string
			// rather than null.
			while (rs.next())
			{
				versionBuffer.append(rs.getString("BUILD_NUMBER"));
			}
		}
		finally
		{
			// A close failure is rethrown as YFCException, and it replaces any exception already
			// leaving the try block.
			try
			{
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (ctx != null)
           ctx.close();
			}
			catch (SQLException e)
			{
				throw new YFCException(e);
			}

		}

		return versionBuffer.toString();
	}
	
	//
	// This method returns the base version of SI as stored in the SI_VERSION table
	//
	public static String getBaseVersion() {
		// Any "(" suffix is stripped. The result may be empty, or null in staged rollout mode.
		return getVersionString(getVersionInfoFromDb("ysc"));
	}

	//
	// This method returns the version information of the suite from the SI_VERSION table
	//
	private static String getVersionInfoFromDb(String modulePrefix)
	{
		// This product label selects the suite's row in SI_VERSION.
		ModuleVersionInfo oInfo = new ModuleVersionInfo();
		oInfo.setModuleName("Sterling Selling and Fulfillment Suite");
		oInfo.setModulePrefix("ysc");
		
		try
		{
			return getVersionInfoFromDb(oInfo);
		}
		catch (Exception e)
		{
			throw new YFCException(e);
		}
	}

		/**
		 * This is the "ysc" version from the properties with any "(" suffix removed. It is null
		 * when the properties lack it or reading fails.
		 */
		public static String getInstanceVersion() {
			String instanceVersion = null;
			try {
				instanceVersion = getVersionString(getVersionInfoFromProperties("ysc"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return instanceVersion;
		}

		/**
		 * True only when the base version is present and the instance version is strictly higher.
		 * False in CDT staged rollout mode, and whenever either string fails ComparableVersion's
		 * digits-and-dots check.
		 */
		public static boolean isStagedRollOutInstance() {
			if(bStagedRolloutModeForCDT)
				return false;
			
			try {
				ComparableVersion instanceVersion = new ComparableVersion(getInstanceVersion());
				ComparableVersion baseVersion = new ComparableVersion(getBaseVersion());
				boolean isBaseVersionEmpty = baseVersion.isEmpty();
				if (!isBaseVersionEmpty
						&& instanceVersion.compareTo(baseVersion) > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	
	//
	// This method checks the base SI version against the specified version; it is
	// used to enable specific features on specific versions of SI (if the base version is less than
	// the required version, then the feature is disabled)
	//
	public static boolean isFeatureEnabled(String featureVersionString)
	{
		//check the version
		ComparableVersion baseVersion = new ComparableVersion(getBaseVersion());
		ComparableVersion featureVersion = new ComparableVersion(getVersionString(featureVersionString));

		if (baseVersion.compareTo(featureVersion) < 0) {
			return false;
		} else {
			return true;
		}
	}	

	// Finds and returns the version string for the corresponding module prefix
	// in a versions XML of the form built by VersionManager.getVersionsXML().
	
	private static String getVersionFromXMLByModulePrefix(YFCElement versionsXML, String modulePrefix)
	{
		String versionString = null; 
		// The first element whose Prefix matches, ignoring case, wins. Null when none matches.
		YFCIterable<YFCElement> yitr = versionsXML.getChildren("Version"); 
		Iterator<YFCElement> itr = yitr.iterator();
		while(itr.hasNext())
		{
			YFCElement versionElement = itr.next();
			String modulePrefixFromXML = versionElement.getAttribute("Prefix");
			
			if(modulePrefixFromXML != null && modulePrefixFromXML.equalsIgnoreCase(modulePrefix))
			{
				versionString = versionElement.getAttribute("Version");
				break;
			}
		}
		return versionString; 
	}
	
	
	// Strips off the part starting at "(". Return the rest of string, trimmed
	private static String getVersionString(String version) {
		// Example: "9.5 (build 42)" becomes "9.5". Null and blank input are returned unchanged,
		// without trimming.
		if (version != null && version.trim().length() != 0) {
			if (version.indexOf("(") != -1) {
				version = version.substring(0, version.indexOf("("));
			}
			return version.trim();
		}
		return version;
	}



	private static String getVersionCommentsFromDb(ModuleVersionInfo oInfo) throws Exception
	{
		YCPContext ctx = null;
		StringBuffer versionBuffer = new StringBuffer();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try
		{
			ctx = new YCPContext("system", "system");

			Connection con = ctx.getConnectionForTable("SI_VERSION");

			String sqlQuery = "SELECT SI_COMMENTS FROM SI_VERSION WHERE PRODUCT_LABEL=?";

			ps = con.prepareStatement(sqlQuery);
			ps.setString(1, oInfo.getModuleName());
			ps.execute();
			rs = ps.getResultSet();

			while (rs.next())
			{
				versionBuffer.append(rs.getString("SI_COMMENTS"));
			}
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (ctx != null)
           ctx.close();
			}
			catch (SQLException e)
			{
				throw new YFCException(e);
			}

		}

		return versionBuffer.toString();

	}
	/**
	 * Order of sources: the properties, then SI_VERSION build numbers, then the first line of
	 * /com/obbenor/<prefix>version.txt. Exceptions are printed and not rethrown, so
	 * registration always completes.
	 */
	public static void setVersionText(ModuleVersionInfo oInfo)
	{
		String version = "";
		try
		{			
			// This information should be in properties file
			version = getVersionInfoFromProperties(oInfo.getModulePrefix());

			//use the following version only if module version info is NOT set in properties file
			if (version == null || version.trim().length() == 0)
				version = getVersionInfoFromDb(oInfo);

			oInfo.setModuleVersion(version);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

			// Null (e.g. staged rollout) or empty both fall through to the text file. If the
			// resource is absent, moduleVersion keeps whatever was set above.
			if (version == null || version.equals(""))
			{
				try
				{
					String sFileName = "";

					sFileName = new StringBuffer()
							.append("/com/obbenor/").append(
									oInfo.getModulePrefix()).append(
									"version.txt").toString();

					InputStream in=null;
					try
					{
						in=VersionManager.class.getResourceAsStream(sFileName);

						if (in != null)
						{
							BufferedReader br =null;
							try
							{
								br= new BufferedReader(new InputStreamReader(in));
								oInfo.setModuleVersion(br.readLine());
							}
							finally
							{
								if(br !=null)
									br.close();
							}
						}
					}
					finally
					{
						if(in != null)
							in.close();
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
	}

	/**
	 * Order: the YCP prefix first, then non-PCA modules by name, then PCA modules by name.
	 */
	static class VersionSorter implements Comparator
	{

		public int compare(Object o1, Object o2)
		{
			ModuleVersionInfo mv1 = (ModuleVersionInfo) o1;
			ModuleVersionInfo mv2 = (ModuleVersionInfo) o2;
			if (mv1.getModulePrefix().equalsIgnoreCase("YCP"))
			{
				return -1;
			}
			if (mv2.getModulePrefix().equalsIgnoreCase("YCP"))
			{
				return 1;
			}
			if (!mv1.isPCA && !mv2.isPCA)
			{
				return mv1.getModuleName().compareTo(mv2.getModuleName());
			}
			if (mv1.isPCA && !mv2.isPCA)
			{
				return 1;
			}
			if (!mv1.isPCA && mv2.isPCA)
			{
				return -1;
			} else
			{
				return mv1.getModuleName().compareTo(mv2.getModuleName());
			}
		}
	}

	
	static class ComparableVersion implements Comparable<ComparableVersion>
	{
		private String iVersion = null;

		public ComparableVersion(String version)
		{
			if (version != null && version.trim().length() > 0)
			{
				if (!version.matches("[0-9]+(\\.[0-9]+)*"))
				{
					throw new YFCException("Invalid version format");
				}
			}
			iVersion = version;
		}

		public final String get()
		{
			return iVersion;
		}

		public final String toString()
		{
			return iVersion;
		}

		//
		// Determines if the version string is empty
		//
		public final boolean isEmpty()
		{
			if (get() == null || get().trim().length() == 0)
			{
				return true;
			}

			return false;
		}
		
		//
		// Compares two version values
		// If the specified version is null, then return 1 (greater than)
		// If both are empty, then return 0 (equal)
		// If only the specified version is empty, then return 1 (greater than)
		// If only this object is empty, then return -1 (less than)
		// Otherwise compares the two versions, part by part
		//
		public int compareTo(ComparableVersion that)
		{
			if (that == null)
			{
				return 1;
			}
			else if (this.isEmpty() && that.isEmpty())
			{
				return 0;
			}
			else if (that.isEmpty())
			{
				return 1;
			}
			else if (this.isEmpty())
			{
				return -1;
			}

			String[] thisParts = this.get().split("\\.");
			String[] thatParts = that.get().split("\\.");
			// Missing parts count as 0, so "9.5" equals "9.5.0". A part too large for int makes
			// Integer.parseInt throw.
			int length = Math.max(thisParts.length, thatParts.length);
			for (int i = 0; i < length; i++)
			{
				int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i])
						: 0;
				int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i])
						: 0;
				if (thisPart < thatPart)
				{
					return -1;
				}
				if (thisPart > thatPart)
				{
					return 1;
				}
			}
			return 0;
		}
	}
	public static class ModuleVersionInfo
	{
		String modulePrefix = "";

		String moduleName = "";

		String moduleVersion = "";

		boolean isPCA = false;

		String moduleComment = "";

		public String getModuleName()
		{
			return moduleName;
		}

		public void setModuleName(String name)
		{
			moduleName = name;
		}

		public String getModulePrefix()
		{
			return modulePrefix;
		}

		public void setModulePrefix(String prefix)
		{
			modulePrefix = prefix;
		}
		
		public void setModuleComment(String comment)
		{
			moduleComment = comment;
		}
		
		public String getModuleComment()
		{
			return moduleComment;
		}
		
		public String getModuleVersion()
		{
			return moduleVersion;
		}

		public void setModuleVersion(String versionDescription)
		{
			moduleVersion = versionDescription;
		}

		public boolean getIsPCA()
		{
			return isPCA;
		}

		public void setIsPCA(boolean isPCA)
		{
			this.isPCA = isPCA;
		}

		public YFCElement getXML(YFCDocument oDoc)
		{
			YFCElement pcaElem = oDoc.createElement("Version");
			pcaElem.setAttribute("Name", this.moduleName);
			pcaElem.setAttribute("Version", this.moduleVersion);
			pcaElem.setAttribute("IsPCA", this.isPCA);
			pcaElem.setAttribute("Prefix", this.modulePrefix);
			return pcaElem;
		}
	}

	
	// Cached version information of all registered modules, built by getVersionsXML()
	private static YFCElement versionsXML = null;

	/**
	 * Built once under the class lock. Every call gets a deep copy imported into a new
	 * document.
	 */
	public static synchronized YFCElement getVersionsXML()
	{
		if ( versionsXML != null )
		{
		  YFCDocument newDoc = YFCDocument.createDocument();
		  YFCElement newRoot = newDoc.importNode(versionsXML, true);
		  newDoc.appendChild(newRoot);
		  return newRoot;
		}
		
		List colVersions = getVersionList();
		
		YFCDocument oDoc = YFCDocument.createDocument("Versions");
		
		// The cache is assigned before modules are appended. Modules whose version stays blank are
		// left out of it.
		versionsXML = oDoc.getDocumentElement();
		
		Iterator iter = colVersions.iterator();

		while (iter.hasNext())
		{
			ModuleVersionInfo oInfo = (ModuleVersionInfo) iter.next();
			
			YFCElement moduleElem = oInfo.getXML(oDoc);
			
			String version = "";
			String comment = "";
			
			try
			{	
				
				// Here the offering version overrides each module's own version, which
				// setVersionText does not do.
				version = getVersionInfoFromProperties(oInfo.getModulePrefix(),true);
								
				//use the following version only if module version info is NOT set in properties file
				if (version == null || version.trim().length() == 0)
					version = getVersionInfoFromDb(oInfo);	
					
				if (comment == null || comment.trim().length() == 0)
					comment = oInfo.getModuleName();
					
				if (version != null && version.trim().length() != 0) {
					oInfo.setModuleVersion(version);
					oInfo.setModuleComment(comment);
					moduleElem.setAttribute("Version", version);
					moduleElem.setAttribute("Comment", comment);
					versionsXML.appendChild(moduleElem);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
			
		YFCDocument newDoc = YFCDocument.createDocument();
		YFCElement newRoot = newDoc.importNode(versionsXML, true);
		newDoc.appendChild(newRoot);
		return newRoot;
	}

	/**
	 * HashMap iteration has no set order; VersionSorter fixes it.
	 */
	private static List getVersionList()
	{
		List col = new ArrayList();

		Iterator iter = versionsMap.keySet().iterator();

		while (iter.hasNext())
		{
			String sModule = (String) iter.next();
			ModuleVersionInfo oInfo = (ModuleVersionInfo) versionsMap
					.get(sModule);
			col.add(oInfo);
		}

		Collections.sort(col, new VersionSorter());
		return col;
	}

}
