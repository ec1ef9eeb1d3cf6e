/*
 * Starts a Swing desktop frame. main turns a few command-line switches into system properties,
 * creates the frame, registers it with YCPUISystem, then calls init and show. init checks that a
 * database connection can be opened, then applies configuration, icons and a theme, and loads its
 * menu definition from the yantraide.xml classpath resource. Closing the window and any failure
 * inside init or initConfig go through exitIDE, which can save preferences, always runs
 * CleaningHelper.cleanEverything and stops the JVM.
 */
package com.pelmevel.tools.ydk;

import com.ibm.sterling.Utils;
import com.obbenor.woodstock.util.BaseFrameUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.jdbc.JDBCService;
import com.pelmevel.tools.ydk.config.CleaningHelper;
import com.pelmevel.tools.ydk.config.YDKExceptionHandler;
import com.pelmevel.tools.ydk.config.YDKPropertyFactory;
import com.pelmevel.tools.ydk.config.YDKPropertyHelper;
import com.pelmevel.tools.ydk.config.ie.IEProxy;
import com.pelmevel.ycp.core.YCPCacheSetup;
import com.pelmevel.ycp.ui.screens.util.YCPUISystem;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.ui.laf.YFCLookAndFeel;
import com.pelmevel.yfc.ui.laf.YFCTheme;
import com.pelmevel.yfc.ui.util.YFCIconFactory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCLocale;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class
YantraIDE
    extends
        YFCFrame
{
    /**
     * Shared logger for the error messages written just before the IDE exits.
     */
    private static YFCLogCategory cat = YFCLogCategory.instance(YantraIDE.class);

    /** Creates new form YantraIDE */
    public
    YantraIDE()
    {
    }

    /**
     * Runs startup in a fixed order: the database check comes first, so nothing is built without a
     * reachable pool. The look and feel is installed before the menu document is loaded, and the
     * close listener is added last. Any exception, including the one thrown for a null connection,
     * is printed and ends the process without saving preferences.
     */
    @Override
    public void
    init()
    {
        try
        {
            // Opens one connection from the pool named by the dbPool property only to prove it is
            // reachable, and closes it straight away.
            Connection c = JDBCService.getConnection(Manager.getProperty("dbPool"),true);
            if(c == null){
            throw new RuntimeException("Cannot connect to database");
            }
            else{
            c.close();
            }

            YDKPropertyHelper.setEnabled(true);

            // enable UI passphrase
            BaseFrameUtil.forceUIPassphrase(true);

            initComponents();

            initConfig();

            InputStream in = getClass().getResourceAsStream("/yantraide.xml");
            if (in == null) {
                String message = "yantraide.xml could not be located. It should be in ydkresources directory.";
                cat.error(message);
                // exitIDE ends the JVM through System.exit, so parse below is never reached with a
                // null stream.
                exitIDE(false);
            }

            YFCDocument appXml = YFCDocument.parse(in);

            // The menu document is pruned before defineApplication reads it, so removed entries
            // are never built.
            filterMenu(appXml);

            defineApplication(appXml);

            setSize(1000, 700);

            // A second exit route for when the frame is closed rather than closing; like the
            // windowClosing route, it saves preferences before exiting.
            WindowAdapter windowListener = new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e){
                    exitIDE(true);
                }
            };
            addWindowListener(windowListener);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            exitIDE(false);
        }
    }

    /**
     * Removes every Menu element whose ResourceKey is IEResourceLogon when IEProxy reports that it
     * is disabled; all other menus are left as they are.
     */
    private void
    filterMenu(YFCDocument appXml)
    {
        for (YFCElement child : appXml.getElementsByTagName("Menu"))
        {

            if("IEResourceLogon".equals(child.getAttribute("ResourceKey")))
            {
                if(!IEProxy.isEnabled())
                {
                    child.getParentElement().removeChild(child);
                }
            }
        }
    }

    /** Grants every permission */
    @Override
    public boolean hasPermission(String funcId)
    {
        return true;
    }

    /**
     * YDKMainUtils.init must succeed before anything reads YDKConfig, because the title and theme
     * below come from its singleton; on failure the IDE exits without saving.
     */
    private void
    initConfig()
    {
        try {
            if (!YDKMainUtils.init(this))
            {
                exitIDE(false);
            }

            loadIcons();

            setTitle(getString(YDKConfig.getInstance().getTitle()));

            YFCElement themeEle = YDKConfig.getInstance().getThemeElement();
            YFCTheme
                theme;
            // A theme element from the configuration is used when present, otherwise a default
            // YFCTheme.
            if (themeEle != null)
            {
                theme = new YFCTheme(themeEle);
            }
            else
            {
                theme = new YFCTheme();
            }
            MetalLookAndFeel
                mlf = new YFCLookAndFeel();
            // The Metal theme is set before the look and feel is installed, because
            // MetalLookAndFeel reads the current theme when its defaults load.
            // updateComponentTreeUI then restyles the components created earlier, and the two
            // title bars are refreshed explicitly.
            MetalLookAndFeel.setCurrentTheme(theme);
            UIManager.setLookAndFeel(mlf);
            SwingUtilities.updateComponentTreeUI(this);
            titleBar.updateUI();
            dockTitleBar.updateUI();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            exitIDE(false);
        }
    }

    /**
     * Sets up the icon factory and the window icon
     */
    public
    void
    loadIcons()
    {
        // Icons are resolved under /webpages/yfscommon/yantraicons for the frame's current
        // YFCLocale, so that locale must be set before this runs.
        YFCIconFactory
            ic = new YFCIconFactory("/webpages/yfscommon/yantraicons",getYFCLocale().getLocale(),true);
        setIconFactory(ic);

        //Set the window icon
        if (getIcon("com/pelmevel/ycp/ui/icons/logo_window.gif") instanceof ImageIcon)
        {
            setIconImage(((ImageIcon)getIcon("com/pelmevel/ycp/ui/icons/logo_window.gif")).getImage());
        }
    }

    /**
     * Populate YFCLocale using "listLocale"
     */
    private void
    setLocale()
    {
        YFCDocument
            input = YFCDocument.createDocument("Locale");
        YFCDocument
            localeDoc = YDKConfig.getInstance().callEntityApi(YDKConfig.getInstance().createContext(),"listLocale",input,input.getDocumentElement());
        // When listLocale returns nothing, the current locale is kept and no error is raised.
        if (!YFCObject.isNull(localeDoc))
        {
            YFCElement
                localeElement = localeDoc.getDocumentElement();
            // The configured locale code is written as DefaultLocale before YFCLocale.init. A null
            // default locale afterwards is treated as an invalid code in ydkbaseconfig.xml and
            // ends the IDE.
            localeElement.setAttribute("DefaultLocale",YDKConfig.getInstance().getLocaleCode());
            YFCLocale.init(localeElement);
            setYFCLocale(YFCLocale.getDefaultLocale());
            if (getYFCLocale() == null)
            {
                String message = "The value of locale in ydkbaseconfig.xml("+YDKConfig.getInstance().getLocaleCode()+") is invalid. Specify a valid value for the attribute.";
                cat.error(message);
                exitIDE(false);
            }
        }
    }

    /** Registers the closing listener and packs the frame. */
    private void
    initComponents()
    {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        // pack sizes the frame to its contents, but init later fixes the size at 1000 by 700.
        pack();
    }

    private void
    exitForm(WindowEvent evt)
    {
        exitIDE(true);
    }

    private void
    exitIDE(boolean save)
    {
        // The exit status is always 0, even on the failure paths of init and initConfig. save only
        // decides whether preferences are written first, and cleanup always runs before
        // System.exit.
        if (save)
        {
            YDKConfig.getInstance().savePrefs();
        }
        CleaningHelper.cleanEverything();
        System.exit(0);
    }

    /**
    * @param args the command line arguments
    */
    public static
    void
    main(String args[])
    {
        // These properties, the cache switch and the configurator setting are applied before the
        // factories, the handler or the frame are created.
        System.setProperty("SCI_DISABLE_CTX_TXN", "true");
        System.setProperty("DEFAULT_SHADOW_COLUMNS", "N");

        // Turn off Cache Setups 
        YCPCacheSetup.disableCacheSetup(true); 
        
        // Colony - turn ctx monitor thread off
        YFCConfigurator.getInstance().setProperty("ctx.monitor.thread.id","false");       
        
        YDKPropertyFactory.init();
        YDKExceptionHandler.init();
        boolean
            isOk = true;
        // Each recognised switch takes the next argument as its value, and unrecognised arguments
        // are skipped without notice. Errors don't stop the loop, so every bad switch is logged
        // before the single exit with status 1. For example, args {"-ConfigDbDir"} moves i to 1,
        // finds 1 < 1 false and flags the missing directory.
        for (int i=0; i < args.length; i++)
        {
            if ("-ConfigDbDir".equals(args[i]))
            {
                i++;
                if (i<args.length)
                {
                    System.setProperty("CONFIG_DB_DIR",args[i]);
                }
                else
                {
                    String message = "Missing directory parameter for -ConfigDbDir";
                    cat.error(message);
                    isOk = false;
                }
            }
            else if ("-IgnoreMissingTables".equals(args[i]))
            {
                i++;
                if (i<args.length)
                {
                    System.setProperty("IGNORE_MISSING_TABLES",args[i]);
                }
                else
                {
                    String message = "Missing parameter for -IgnoreMissingTables";
                    cat.error(message);
                    isOk = false;
                }
            }
            else if ("-AppendOnly".equals(args[i]))
            {
                i++;
                if (i<args.length)
                {
                    String
                        val = args[i];
                    // Only values that Utils.isTrue or Utils.isFalse accept are stored. Any other
                    // value fails, and this message also goes to standard error.
                    if (!Utils.isTrue(val) && !Utils.isFalse(val))
                    {
                        String message = "-AppendOnly must be set to Y or N";
                        System.err.println(message);
                        cat.error(message);
                        isOk = false;
                    }
                    else
                    {
                        System.setProperty("AppendOnly",val);
                    }
                }
                else
                {
                    String message = "Missing parameter for -AppendOnly";
                    cat.error(message);
                    isOk = false;
                }
            }
        }
        if (!isOk)
        {
            System.exit(1);
        }
        File
            dir = null;
        // Read back from the system property, so a CONFIG_DB_DIR given with -D is checked the same
        // way as one given by the switch.
        String
            configDir = System.getProperty("CONFIG_DB_DIR");
        if (!YFCCommon.isVoid(configDir))
        {
            dir = new File(configDir);
        }

        //Suppress setting SQL comments on executed statements
        YFCEntityDBHome.setSuppressSQLComment(true);

        // Start the user interface
        YantraIDE mainForm = new YantraIDE();
        // The frame is registered with YCPUISystem before init, so it is already registered while
        // init runs.
        YCPUISystem.setFrame(mainForm);
        mainForm.init();
        mainForm.show();
        // The check runs after the frame is shown so that the error dialog has a parent. The frame
        // is then hidden and the IDE exits with status 1 without saving preferences.
        if (!YFCCommon.isVoid(dir) && !dir.exists())
        {
            String
                path = dir.getAbsolutePath();
            String
                message = "Config DB Directory "+path+" does not exist";
            JOptionPane.showMessageDialog(mainForm,message,getString("Error_Title"),JOptionPane.ERROR_MESSAGE);
            cat.error(message);
            mainForm.setVisible(false);
            CleaningHelper.cleanEverything();
            System.exit(1);
            mainForm.dispose();
        }
    }
}
