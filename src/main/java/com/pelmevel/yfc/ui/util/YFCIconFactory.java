package com.pelmevel.yfc.ui.util;

import com.ibm.sterling.G11N;
import com.pelmevel.yfc.util.YFCException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class YFCIconFactory {
	Map iconMap = Collections.synchronizedMap(new HashMap());
	List jarList = new ArrayList();
	JarFile basejar = null;
	String resourceName = null;
	/**
	 * check classpath of folders for icons If the icon is not found in the
	 * jar, then we check if we can find the icon in the normal class path.
	 * By default false.
	 */
	boolean checkClasspath = false;
	
	public YFCIconFactory(String resourceName, Locale locale, boolean doCheckClasspath) {
		this.checkClasspath = doCheckClasspath;
		this.resourceName = resourceName;
		
		URL url = null;
		try{
			url = prepareJarList(this.resourceName, locale, true);
		} catch (Exception ex){
			YFCException yex = new YFCException(ex);
			yex.setAttribute("ResourceName", this.resourceName);
			yex.setAttribute("JarFile", "" + basejar);
			yex.setAttribute("URL", ""+url);
			yex.printStackTrace();
		}

	}
	
	public YFCIconFactory(String resourceName, Locale locale) {
		this(resourceName, locale,false);
	}
	
	
	
	private Icon getIcon(JarFile jar, String iconName) {
		if (jar == null)
			return null;
		// The cache is keyed by jar and icon name, so each jar keeps its own entry for an icon.
		String cacheKey = jar.getName() + "!" + iconName;
		Icon retVal = (Icon) iconMap.get(cacheKey);
		if (retVal == null) {
			try{
				retVal = YFCUIUtils.getIcon(jar, iconName);
			} catch (Exception ex){
				YFCException yex = new YFCException(ex);
				yex.setAttribute("ResourceName", this.resourceName);
				yex.setAttribute("IconName", iconName);
				yex.setAttribute("JarFile", "" + jar);
				yex.printStackTrace();
			}
			// A null result is stored too. It reads the same as absent, so the jar is queried
			// again next time.
			iconMap.put(cacheKey, retVal);
		}
		return retVal;
	}
	
	private URL prepareJarList(String resourceName, Locale locale, boolean isBaseJar) throws Exception {
		URL url = null;
		if(resourceName.startsWith("http") || resourceName.startsWith("/http")){
			Object result[] = dowloadJarFromHttpResource(resourceName, locale);
			JarFile jarFile = (JarFile) result[0];
			url = (URL) result[1];
			if (jarFile != null) {
				if (isBaseJar) {
					basejar = jarFile;
					jarList.add(basejar);
				} else {
					// Jars added later go to the front, so their icons take precedence over
					// earlier jars and the base jar.
					jarList.add(0, jarFile);
				}
			}
		} else {
			url = getURL(resourceName, locale);
			if (url != null) {
				JarFile jarFile = YFCUIUtils.getJarFileForURL(url);
				if (isBaseJar) {
					basejar = jarFile;
					jarList.add(basejar);
				} else {
					jarList.add(0, jarFile);
				}
			}
		}
		return url;
	}

	/**
	 * Returns the icon associated with the name. First, this method search all
	 * the icon jars for the requested icon. If the repository icon is not found
	 * and if checkClasspath is true then we check the classpath for the icon.
	 */
	public Icon getIcon(String iconName) {
		Icon ret = null;
		// With exactly one jar the lookup goes through that jar directly. With none, the loop is
		// skipped and only the classpath fallback can find the icon.
		if (jarList.size() != 1) {
			for (int i = 0; i < jarList.size(); i++) {
				Icon ico = getIcon((JarFile) jarList.get(i), iconName);
				if (ico != null) {
					ret = ico;
					break;
				}
			}
		} else {
			ret = getIcon((JarFile) jarList.get(0), iconName);
		}
		// The cache is checked again because icons found on the classpath are cached under the
		// same name.
		if (ret == null && checkClasspath && iconName != null) {
			ret = (Icon) iconMap.get(iconName);
			if (ret == null) {
				ClassLoader cl = Thread.currentThread()
						.getContextClassLoader();
				java.net.URL resource = cl.getResource(iconName);
				if (resource == null && !iconName.startsWith("/")) {
					resource = cl.getResource("/" + iconName);
				}
				if (resource == null) {
					// Class.getResource resolves a name without a leading "/" relative to this
					// class's package. The second try makes it absolute.
					resource = YFCIconFactory.class.getResource(iconName);
					if (resource == null && !iconName.startsWith("/")) {
						resource = YFCIconFactory.class.getResource("/"
								+ iconName);
					}
				}
				if (resource == null) {
					G11N.printString("resources/afc",
							"Unable to resolve {1}", new Object[] { iconName });
					return null;
				}
				ret = new ImageIcon(resource);
				
				iconMap.put(iconName, ret);
			}
		}
		return ret;
	}
	
	public void addIconJar(String resourceName, Locale locale){
		URL url = null;
		try{
			url = prepareJarList(resourceName, locale, false);
		} catch (Exception ex){
			YFCException yex = new YFCException(ex);
			yex.setAttribute("ResourceName", resourceName);
			yex.setAttribute("JarFile", "" + resourceName);
			yex.setAttribute("URL", ""+url);
			yex.printStackTrace();
		}
	}
	
	/**
	 * Looks up the jar on the context class loader, trying the most specific
	 * locale variant first and falling back to the plain jar name.
	 */
	private URL getURL(String resourceName, Locale locale) {
		int index = resourceName.indexOf(".jar");
		if (index != -1) {
			resourceName = resourceName.substring(0, index);
		}
		// ClassLoader resource names take no leading "/".
		if (YFCUIUtils.getContextPath() != null
				&& resourceName.startsWith("/")) {
			resourceName = resourceName.substring(1);
		}
		java.net.URL retVal = null;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// For "icons.jar" and fr_CA this tries icons_fr_CA_.jar, icons_fr_CA.jar, icons_fr.jar,
		// then icons.jar.
		retVal = cl.getResource(resourceName + "_" + locale.getLanguage() + "_"
				+ locale.getCountry() + "_" + locale.getVariant() + ".jar");
		if (retVal == null) {
			retVal = cl.getResource(resourceName + "_" + locale.getLanguage()
					+ "_" + locale.getCountry() + ".jar");
		}
		if (retVal == null) {
			retVal = cl.getResource(resourceName + "_" + locale.getLanguage()
					+ ".jar");
		}
		if (retVal == null) {
			retVal = cl.getResource(resourceName + ".jar");
		}
		return retVal;
	}
	
	private Object[] dowloadJarFromHttpResource(String httpResourcePath, Locale locale) {
		
		JarFile jarFile = null;
		
		int index = httpResourcePath.indexOf(".jar");
		if (index != -1) {
			httpResourcePath = httpResourcePath.substring(0, index);
		}
		
		if (httpResourcePath.startsWith("/")) {
			httpResourcePath = httpResourcePath.substring(1);
		}
		
		java.net.URL url = null;
		
		try {
			url = new URL(httpResourcePath+".jar");
			try{
				jarFile = YFCUIUtils.getJarFileForURL(url);
			}catch(Exception e){
				// If the jar cannot be opened, a null jar is returned with the URL, and no jar is
				// added.
				G11N.printString("resources/afc", "Unable to resolve {1}", new Object[] { "jar url:"+url });
			}
			
		} catch (Exception e) {
			// A malformed URL is rethrown and ends up logged by the caller.
			throw new YFCException(e);
		}


		return new Object[]{jarFile, url};
	}
	

}
