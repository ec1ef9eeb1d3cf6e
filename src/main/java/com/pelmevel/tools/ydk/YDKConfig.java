/*
 * Holds the tool's process-wide configuration and shared services behind one replaceable
 * singleton, built from a configuration XML element given to init. That element supplies the
 * title, the resource, cache and skin settings, the application-server selection and an optional
 * extension-point class. The same object lazily creates and reuses a database context, an API
 * handle, a generic data dialog and the extension instance. It also loads, defaults and saves the
 * user preferences file in the resource directory. Most getters read configXml, so init must run
 * first, and the dialog, icon and locale helpers also need setFrame.
 */
package com.pelmevel.tools.ydk;

import com.ibm.icu.util.ULocale;
import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.ydk.api.YDKExtensionPoint;
import com.pelmevel.tools.ydk.util.YDKErrorCodes;
import com.pelmevel.tools.ydk.util.YDKExtnFileFilter;
import com.pelmevel.tools.ydk.util.YDKUtil;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPPropertyManager;
import com.pelmevel.ycp.sharedui.domeditor.YCPDOMInputDialog;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;
import com.pelmevel.yfs.japi.YFSException;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;

/**
 * Yantra Dev Kit Application Configuration Data
 */

public class YDKConfig implements YDKErrorCodes
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YDKConfig.class);
    /**
     * Created eagerly with an empty configuration; setInstance can swap in another object, and
     * every later getInstance call returns that one.
     */
    private static YDKConfig instance = new YDKConfig();
    public static YDKConfig getInstance()
    {
        return instance;
    }
    public static void setInstance(YDKConfig config)
    {
       instance=config;
    }

    private String title;
    private YFSContext ctx;
    private YIFApi apiHandle;
    private YFCFrame frame;
    private YCPDOMInputDialog genPanel;
    /**
     * A mutable map that callers fill in; setExtraArgs replaces the reference instead of copying
     * entries.
     */
    private Map<String, String> extraArgs = new HashMap<String, String>();;
    /**
     * configXml is set by init and is read by nearly every getter below; prefsXml stays null until
     * loadPrefs runs.
     */
    private YFCElement configXml, prefsXml;

    
    public void setExtraArgs(Map<String, String> args)
    {
    	extraArgs  = args;
    }
    
    public Map<String, String> getExtraArgs(){
    	return extraArgs;
    }
    private YDKConfig()
    {

    }

    /**
     * Stores the element itself, so later getters see any change made to that tree after this
     * call.
     */
    public void init(YFCElement configXml)
    {
        this.configXml = configXml;
        title = configXml.getAttribute("title");
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * The context is built once and then reused. Every call still goes through initContext, so
     * callers always get the shared context after a rollback and a cache clear, never with earlier
     * pending work. Any failure is rethrown unchecked with a hint about database settings.
     */
    public YFSContext createContext()
    {
        try
        {
            if(ctx==null)
            {
                ctx = new YCPContext("YDKPortletTool", "YDKPortletTool");
            }

            initContext();
            return ctx;
        }
        catch(Exception ex)
        {
            throw new YFCException(ex,"Could not create database context. Database properties may not be configured in yfs.properties or database server may not be running.");
        }

    }

    private void initContext()
    {
        try
        {
            // Rolling back before clearing the cache drops any uncommitted changes left by an
            // earlier caller of the shared context.
            ctx.rollback();
            ctx.clearCache();
        }
        catch(Exception ex)
        {
            throw new YFCException(ex);
        }
    }

    public void setFrame(YFCFrame frame)
    {
        this.frame = frame;
    }

    public YFCFrame getFrame()
    {
        return frame;
    }

    /**
     * The local API handle is fetched on the first call and cached. YFSException is rethrown
     * unchanged so callers can still catch business errors, while any other exception is wrapped
     * in an unchecked YFCException.
     */
    public YFCDocument callApi(YFSContext ctx, String apiName, YFCDocument apiInput)
        throws YFSException
    {
        try
        {
            if(apiHandle == null)
            {
                apiHandle = YIFClientFactory.getInstance().getLocalApi();
            }

            return YFCDocument.getDocumentFor(apiHandle.invoke(ctx, apiName, apiInput.getDocument()));

        }
        catch(YFSException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new YFCException(ex);
        }
    }

    public YFCDocument callEntityApi(YFSContext ctx, String apiName, YFCDocument apiInput, YFCElement apiTemplate)
    {
        try
        {
            YCPEntityApi api = YCPEntityApi.getInstance();

            // A null template selects the overload without an output template; otherwise the
            // template shapes the returned document.
            if(apiTemplate==null)
                return api.invoke(ctx, apiName, apiInput);
            else
               return api.invoke(ctx, apiName, apiInput, apiTemplate);
        }
        catch(Exception ex)
        {
            throw new YFCException(ex);
        }
    }

    /**
     * Shows read-only text in a dialog. The form is built on the first call and reused afterwards,
     * so setFrame must already have been called. A void formTitle falls back to the configured
     * title, a void label hides the label, and the OK and Cancel buttons are hidden every time.
     */
    public void showGenericDialog(String formTitle, String label, String data)
    {
        if(this.genPanel==null)
        {
            genPanel = (YCPDOMInputDialog)frame.newForm("GenericDataView");

            Dimension dim = new Dimension(500, 350);

            genPanel.setMinimumSize(dim);
            genPanel.setPreferredSize(dim);
            genPanel.setSize(dim);
        }

        genPanel.setTitle(YFCObject.isVoid(formTitle) ? title : formTitle);

        if(YFCObject.isVoid(label))
            genPanel.txtLabel.setVisible(false);
        else
        {
            genPanel.txtLabel.setVisible(true);
            genPanel.txtLabel.setText(label);
        }

        genPanel.txtData.setText(data);
        genPanel.txtData.setEditable(false);
        genPanel.btnCancel.setVisible(false);
        genPanel.btnOK.setVisible(false);

        frame.showDialog(genPanel);
    }
    /**
     * A non-static inner class that wraps an element for display in UI lists. toString returns the
     * value of the attribute called name when useAttribute is true, and otherwise returns name
     * itself. equals compares only the wrapped elements, so two wrappers with different display
     * text but the same element are equal.
     */
    public class BindableElement
    {
        private YFCElement element;
        private String name;
        private boolean useAttribute;

        private BindableElement()
        {

        }

        BindableElement(YFCElement element, String name, boolean useAttribute)
        {
            this.element = element;
            this.name = name;
            this.useAttribute = useAttribute;
        }

        public YFCElement getElement()
        {
            return element;
        }

        public String toString()
        {
            if(useAttribute)
                return element.getAttribute(name);
            else
                return name;
        }

        public boolean equals(Object obj)
        {
            if(obj instanceof BindableElement)
                return element.equals(((BindableElement)obj).getElement());
            else
                return false;
        }
    }

    public BindableElement createBindableElement(YFCElement ele, String name, boolean useAttribute)
    {
        return new BindableElement(ele, name, useAttribute);
    }

    public BindableElement createBindableElement(YFCElement ele)
    {
        // Uses the element's node name as the display text. For example, an element named
        // Organization is shown as "Organization".
        return createBindableElement(ele, ele.getNodeName(), false);
    }

    public BindableElement createBindableElement(YFCElement ele, String name)
    {
        return createBindableElement(ele, name, false);
    }

    public String getResourceDir()
    {
        // Throws NullPointerException if the configuration has no ResourcesDir child. loadPrefs
        // and savePrefs both use this directory.
        return configXml.getChildElement("ResourcesDir").getNodeValue();
    }

    private YDKExtensionPoint oExtnPointInstance = null;
    /**
     * Resolves the class named in ExtensionPointImpl and creates it through its no-argument
     * constructor, then caches the instance. When that element is absent it returns null and
     * checks the configuration again on the next call. A load or cast failure is wrapped in
     * YFCException.
     */
    public YDKExtensionPoint getExtnPointImpl(){
	
   	 if(!YFCCommon.isVoid(oExtnPointInstance)){
   		 return oExtnPointInstance;
   	 }
   	 
   	YFCElement extnPointImpl = configXml.getChildElement("ExtensionPointImpl");
   	if(!YFCCommon.isVoid(extnPointImpl)){
   		try{
   			Class oExtnPointImpl = Class.forName(extnPointImpl.getNodeValue());
   			oExtnPointInstance = (YDKExtensionPoint)oExtnPointImpl.newInstance();
   		}
   		catch (Exception e){
   			throw new YFCException(e);
   		}
   	}
   	return oExtnPointInstance;
   }
    private File cacheDir = null;
    /**
     * Picks the first name under CacheDir that does not exist yet: cache, then cache1, cache2 and
     * so on. For example, if cache and cache1 already exist, it creates cache2. The result is kept
     * for the life of this object, so every later call returns the same directory.
     */
    public File getCacheDir()
    {
        if(cacheDir==null)
        {
            String dir=configXml.getChildElement("CacheDir").getNodeValue();

            File newDir = new File(dir, "cache");

            int i=0;

            while(newDir.exists())
                newDir = new File(dir, "cache" + (++i));

            newDir.mkdirs();

            cacheDir = newDir;
        }

        return cacheDir;
    }

    /**
     * Reads ydkprefs.xml from the resource directory. When the file is missing it starts from an
     * empty preferences root, and in both cases it then fills in default audit attributes. Any
     * failure is converted through YDKUtil.getException together with the file path.
     */
    public void loadPrefs()
    {
        // Validation is on by default and is skipped only when the ydkprefsValidate system
        // property is read as false by Utils.isFalse.
        boolean doNotValidate = Utils.isFalse(System.getProperty("ydkprefsValidate"));
        File inFile = null;
        inFile = new File(getResourceDir(), "ydkprefs.xml");
        try
        {
            YFCDocument prefs = null;

            if(inFile.exists())
            {
                if(doNotValidate)
                {
                    prefs = YFCDocument.getDocumentFor(inFile);
                }
                else
                {
                    DocumentBuilder builder = YDKUtil.getInstance().getValidatingDocumentBuilder(
                        "ydkprefs.xsd",
                        new YDKUtil.InputStreamResolver()
                        {
                            public InputStream resolve()
                                throws IOException
                            {
                                // Loads the schema from the classpath root. A missing resource
                                // becomes FileNotFoundException, so the parse fails instead of
                                // going on without a schema.
                                InputStream in = this.getClass().getResourceAsStream("/ydkprefs.xsd");

                                if(in==null)
                                    throw new FileNotFoundException("classpath:/ydkprefs.xsd");

                                return in;
                            }
                        }
                        );

                    prefs = YDKUtil.getInstance().parse(inFile, builder);
                }
            }
            else
                prefs = YFCDocument.createDocument("preferences");

            prefsXml = prefs.getDocumentElement();

            defaultNewAttributes();

        }
        catch(Exception e)
        {
            throw YDKUtil.getInstance().getException(e, inFile);
        }
    }

    /**
     * Makes sure the configsynch/Settings/AuditDeployment path exists and sets only those flags
     * that are still void. Values already saved in the user's file are kept.
     */
    private void defaultNewAttributes()
    {
        YFCElement elem = prefsXml.getChildElement("configsynch", true);
        
        elem = elem.getChildElement("Settings", true);
        elem = elem.getChildElement("AuditDeployment", true);
        if(YFCCommon.isVoid(elem.getAttribute("ValidateOldValues"))) elem.setAttribute("ValidateOldValues", true);
        if(YFCCommon.isVoid(elem.getAttribute("ValidateLockid"))) elem.setAttribute("ValidateLockid", false);
        if(YFCCommon.isVoid(elem.getAttribute("ValidateRecordExistsBeforeDelete"))) elem.setAttribute("ValidateRecordExistsBeforeDelete", true);
        
    }

    /**
     * Creates the module element and the preference element on demand, so the result is never null
     * once loadPrefs has run. Calling this before loadPrefs fails because prefsXml is still null.
     */
    public YFCElement getPref(String module, String prefName)
    {
        YFCElement modele = prefsXml.getChildElement(module);

        if(modele==null)
            modele = prefsXml.createChild(module);

        YFCElement pele = modele.getChildElement(prefName);

        if(pele == null)
            pele = modele.createChild(prefName);

        return pele;
    }

    /**
     * Writes the whole preferences tree back to the file loadPrefs reads. A write failure is only
     * logged and never reaches the caller.
     */
    public void savePrefs()
    {
        String outFile = new File(getResourceDir(), "ydkprefs.xml").getPath();

        try
        {
            FileWriter fw = new FileWriter(outFile);
            try
            {
                fw.write(prefsXml.getString());
                fw.flush();
            }
            finally
            {
                fw.close();
            }
        }
        catch(Exception ex)
        {
            String message = "Could not save preferences into " + outFile + ". It should not be write protected.";
            cat.error(message);
        }
    }

    public String getAppServerId()
    {
        // The id of CurrentAppServer is also used as a child element name by getRendererClass and
        // getAppServerConfig.
        return configXml.getChildElement("CurrentAppServer").getAttribute("id");
    }

    public YFCLocale getYFCLocale()
    {
        return frame.getYFCLocale();
    }

    /**
     * Looks for the install directory in this order: the si_config INSTALL_DIR property, then the
     * YFS_HOME system property, then the INSTALL_DIR system property. It reads INSTALL_LOCALE from
     * properties/sandbox.cfg under that directory. Any exception, such as a missing file, gives
     * the language of the default ICU locale. A void result falls back to the Skin element's
     * locale attribute.
     */
    public String getLocaleCode() {
    	String locale = "";
    	String installDir = Manager.getProperty("si_config", "INSTALL_DIR");
    	if(YFCCommon.isVoid(installDir)){
    		installDir = System.getProperty("YFS_HOME");
    		if(YFCCommon.isVoid(installDir)){
    			installDir = System.getProperty("INSTALL_DIR");
    		}
    	}
		try
		{
			if(installDir != null)
    		{
    			Properties sandboxProps = new Properties();
    			File sandboxConfigFile = new File(installDir+File.separator+"properties"+File.separator+"sandbox.cfg");
    			FileInputStream sandboxIn = new FileInputStream(sandboxConfigFile);
    			try
    			{
    				sandboxProps.load(sandboxIn);
    			}
    			finally
    			{
    				sandboxIn.close();
    			}
    			locale = (String) sandboxProps.get("INSTALL_LOCALE");
    		}
		}
		catch (Exception e)
		{
			locale=ULocale.getDefault().getLanguage();
		}
		return YFCCommon.isStringVoid(locale) ? configXml.getChildElement("Skin").getAttribute("locale") : locale;
	}
    
   public String getBundleName() {
        return configXml.getChildElement("Skin").getAttribute("bundlefile");
      }


    public YFCElement getThemeElement() {
    	YFCElement retVal = null;
    	// Get the configured theme name.
    	String themeName = getThemeName();
    	
    	// Fall back to the sapphire theme when none is configured.
    	if(YFCCommon.isVoid(themeName)){
    		themeName = "sapphire";
    	}
    	// For example, a theme named blue is looked up as the property yantra.theme.blue.
    	String themePropName = "yantra.theme." + themeName;
    	
        YFCElement propInputElement = YFCDocument.createDocument("getProperty").getDocumentElement();
        propInputElement.setAttribute("PropertyName", themePropName);
        YFCDocument outDoc = YCPPropertyManager.getInstance().getProperty(getYFCLocale(),propInputElement.getOwnerDocument());
        // The property value is parsed as an XML document. When there is no output or the value is
        // void, the method returns null.
        if(outDoc != null && !YFCCommon.isVoid(outDoc.getDocumentElement().getAttribute("PropertyValue"))){
        	YFCDocument oDoc = YFCDocument.getDocumentFor(outDoc.getDocumentElement().getAttribute("PropertyValue"));
        	retVal = oDoc.getDocumentElement();
        }
        return retVal;
    }
    
    public String getThemeName() {
      return configXml.getChildElement("Skin").getAttribute("theme");
    }
    public Icon getIcon(String icoName) {
      // For example, "save" resolves to com/pelmevel/ycp/ui/icons/save.gif.
      return frame.getIcon("com/pelmevel/ycp/ui/icons/" + icoName + ".gif");
    }
    
    /**
     * Returns null when the user cancels the dialog.
     */
    public String getInputText(String dialog){
    	   return JOptionPane.showInputDialog(frame, dialog);
    
    }


	public String getRendererClass() {
		// Reads the element named after the current application server id, then its RendererClass
		// child.
		return configXml.getChildElement(getAppServerId())
				.getChildElement("RendererClass").getNodeValue();
	}
	
	public YFCElement getAppServerConfig() {
		return configXml.getChildElement(getAppServerId());
	}

    /**
     * Keeps showing the open dialog until a selection is acceptable. A name with a '*' becomes a
     * new filter, lower-cased, before asking again; for example, typing *.XML filters on *.xml. A
     * missing file is rejected unless acceptNew is set, and a directory is rejected unless
     * acceptDir is set. Cancelling returns null.
     */
    public File getFileFromUser(JFileChooser fileChooser, boolean acceptDir, boolean acceptNew, String desc){
    	
    	int returnVal = fileChooser.showOpenDialog(getFrame());
    	if(returnVal == JFileChooser.APPROVE_OPTION) {
    		File file = fileChooser.getSelectedFile();
    		if(file.getName().indexOf('*')!= -1){
	    		fileChooser.resetChoosableFileFilters();
	    		fileChooser.setFileFilter(new YDKExtnFileFilter(file.getName().toLowerCase(), desc));
	    		return getFileFromUser(fileChooser, acceptDir, acceptNew, desc);
    		}
    		else if(!file.exists() && !acceptNew){
    			return getFileFromUser(fileChooser, acceptDir, acceptNew, desc);
    		}
    		else if(file.isDirectory()&& !acceptDir){
    			return getFileFromUser(fileChooser, acceptDir, acceptNew, desc);
    		}
    		return file;
    	}else { //cancelled
    		return null;
    	}
    }
}
