package com.pelmevel.yfc.ui.backend.util;

import com.ibm.icu.util.StringTokenizer;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 *
 * Helper methods for Console.
 *
 */

public class YFCConsoleUtil
{

    /**
     * Used both as a servlet init parameter name and as a configurator property key. The init
     * parameter wins.
     */
    private static final String YFS_URLFORHELP_PATH = "yfs.urlforhelp.path";

    /** The value of the prop represents the protocol used while building the context sensitive URL. (http or https only) */
    private static final String YFS_IEHS_PROTOCOL = YFCConfigurator.getInstance().getProperty("yfs.iehs.protocol", "http");

    /** The value of the prop represents the host for the help server. */
    private static final String YFS_IEHS_HOST_NAME = YFCConfigurator.getInstance().getProperty("yfs.iehs.hostname");

    /** The value of the prop represents the port where the server is running. */
    private static final String YFS_IEHS_PORT_NUMBER = YFCConfigurator.getInstance().getProperty("yfs.iehs.port");

    /** The value of the prop represents the context for the embedded help server. */
    private static final String YFS_IEHS_HELP_CONTEXT = YFCConfigurator.getInstance().getProperty("yfs.iehs.helpcontext");

    /**
     * Built once at class load. An unset host, port or context shows up as the text "null" in the
     * URL, which is why validateIEHSConfiguration runs before this URL is used.
     */
    private static final String YFS_IEHS_HELP_URL = YFS_IEHS_PROTOCOL + "://" + YFS_IEHS_HOST_NAME + ":" + YFS_IEHS_PORT_NUMBER + "/" + YFS_IEHS_HELP_CONTEXT + "/index.jsp";

    private static final String YFS_ONLINE_HELP_URL = YFCConfigurator.getInstance().getProperty("yfs.online.help.url");

    private static final String YFS_KC_HOST_NAME = YFCConfigurator.getInstance().getProperty("yfs.kc.hostname");

    private static final String YFS_KC_PORT = YFCConfigurator.getInstance().getProperty("yfs.kc.port");

    private static final String YFS_KC_HELP_CONTEXT = YFCConfigurator.getInstance().getProperty("yfs.kc.helpcontext");

    private static final String YFS_KC_DEFAULT_PID = YFCConfigurator.getInstance().getProperty("yfs.kc.default.pid");

    private static final String YFS_WSC_KC_DEFAULT_PID = YFCConfigurator.getInstance().getProperty("yfs.wsc.kc.default.pid");

    private static final String YFS_KC_VERSION = YFCConfigurator.getInstance().getProperty("yfs.kc.version");

    private static final String KC_DOC_SUPPORTED_PID = "KC_DOC_SUPPORTED_PID";

    /**
     * isLocalHelp treats "true", "y" and "yes" as on, in any letter case. Any other value, or
     * none, means remote help.
     */
    private static final String IS_LOCAL_IEHS_HELP = YFCConfigurator.getInstance().getProperty("yfs.local.iehs.help");

    /**
     * Needs to be invoked from the console framework only.
     * This is used for control versioning.
     * @param aContext
     * @return
     */
    public static int getYantraConsoleVersion(PageContext aContext)
    {
        // Returns 0 when no version is set. Unlike getVersionForControl, it does not store a
        // default.
        Integer existingVersion = (Integer) aContext.getAttribute("YFCConsoleVersion", PageContext.REQUEST_SCOPE);
        if(existingVersion == null)
            return 0;
        return existingVersion.intValue();
    }

    /**
     * Sets a new console version. Should be invoked from the console code only.
     *
     * @param aContext
     * @param newVersion
     */
    public static void setYantraConsoleVersion(PageContext aContext, int newVersion) {
        // Stored in request scope, so the version does not carry over to the next request.
        aContext.setAttribute("YFCConsoleVersion", new Integer(newVersion), PageContext.REQUEST_SCOPE);
    }


    /**
     * When a control retrieves other controls, it can request a specific control version.
     * Repeated calls from the same control will determine if the desired version is maintained. If not, an exception is thrown.
     * @param pageContext
     * @param requiredVersion
     */
    public static void requireVersionForControl(PageContext pageContext, int requiredVersion)
    {
        // getVersionForControl stores 1 when nothing is set. The first control to ask therefore
        // pins version 1, and any other required version then throws.
        int existingVersion = getVersionForControl(pageContext);

        if(existingVersion != requiredVersion)
            throw new RuntimeException("Incorrect Console Version. Requested Version: " + requiredVersion +
                    ", Page Version: " + existingVersion);
    }

    public static int getVersionForControl(PageContext pageContext){
        Integer existingVersion = (Integer) pageContext.getAttribute("YFCConsoleVersion", PageContext.REQUEST_SCOPE);
        if(existingVersion == null) {
            setYantraConsoleVersion(pageContext,1);
            return 1;
        }

        return existingVersion.intValue();
    }

    /**
     * Returns the path for help.
     * @return
     */
    public static String getURLForHelp(ServletContext context)
    {
        String helpURL = context.getInitParameter(YFS_URLFORHELP_PATH);
        if (YFCObject.isVoid(helpURL)) {
            helpURL = getURLForHelp();
        }
        return helpURL;
    }


    /*
     * Helper method for services that do not have access to the ServletContext. Return to the default location of the
     * help.
     */
    public static String getURLForHelp() {
        String url = YFCConfigurator.getInstance().getProperty(YFS_URLFORHELP_PATH);
        // Only a missing property gives the default path. An empty value is returned as it is.
        if (url == null) {
            return "/wwhelp/wwhimpl/common/html/wwhelp.htm";
        }
        return url;
    }

    /* This method is added to get the value of yfs.widthforhelp.path property from the yfs.properties
     * */

    public static String getWidthForHelp() {
        String width = YFCConfigurator.getInstance().getProperty("yfs.widthforhelp.path");
        if (width == null) {
            // Width and height are returned as strings. The defaults are 715 and 590.
            return "715";
        }
        return width;
    }

    /* This method is added to get the value of yfs.heightforhelp.path property from the yfs.properties
     * */

    public static String getHeightForHelp() {
        String height = YFCConfigurator.getInstance().getProperty("yfs.heightforhelp.path");
        if (height == null) {
            return "590";
        }
        return height;
    }


    public static String getOnlineHelpPath(HttpServletRequest request)
    {
        String helpLocaleCode = getLocalCodeForHelp(request);
        return YFS_ONLINE_HELP_URL + "?lang=" + helpLocaleCode;
    }

    public static boolean isMultipleKCHelpPath(HttpServletRequest request)
    {
        boolean isMultiple = false;
        String appSupported = request.getSession().getServletContext().getInitParameter(KC_DOC_SUPPORTED_PID);
        // More than one product id is assumed when the comma-separated init parameter contains a
        // comma.
        if (!YFCCommon.isStringVoid(appSupported) && appSupported.contains(",")) {
            isMultiple = true;
        }
        return isMultiple;
    }

    public static boolean isLocalHelp(HttpServletRequest request)
    {
        if (!YFCCommon.isStringVoid(IS_LOCAL_IEHS_HELP) && (IS_LOCAL_IEHS_HELP.equalsIgnoreCase("true") || IS_LOCAL_IEHS_HELP.equalsIgnoreCase("y") || IS_LOCAL_IEHS_HELP.equalsIgnoreCase("yes"))) {
            return true;
        }
        return false;
    }

    private static String getDocEditionVersionSuffix()
    {
        // A configured version X gives the suffix "_X". A void version gives no suffix.
        if (!YFCCommon.isStringVoid(YFS_KC_VERSION)) {
            return "_" + YFS_KC_VERSION;
        } else {
            return "";
        }
    }

    /* Uses only the language part of the locale. */
    public static String getCCCKCOnlineHelpPath(HttpServletRequest request)
    {
        String helpLocaleCode = getLocalCodeForHelp(request);

        // Only the language is kept, for example "en_US" becomes "en".
        StringTokenizer st = new StringTokenizer(helpLocaleCode, "_");
        if (st.hasMoreTokens()) {
            helpLocaleCode = st.nextToken();
        }

        String kcport = "";
        if (!YFCCommon.isStringVoid(YFS_KC_PORT)) {
            kcport = ":" + YFS_KC_PORT;
        }
        // The KC URLs always use http. The port is left out when it is not configured, so the
        // scheme's default port applies.
        String kconlinehelp = "http://" + YFS_KC_HOST_NAME + kcport + "/" + YFS_KC_HELP_CONTEXT + "/" + YFS_KC_DEFAULT_PID + getDocEditionVersionSuffix();
        return kconlinehelp + "?lang=" + helpLocaleCode;
    }

    /* Uses only the language part of the locale. */
    public static String getWSCKCOnlineHelpPath(HttpServletRequest request)
    {
        String helpLocaleCode = getLocalCodeForHelp(request);

        StringTokenizer st = new StringTokenizer(helpLocaleCode, "_");
        if (st.hasMoreTokens()) {
            helpLocaleCode = st.nextToken();
        }

        String kcport = "";
        if (!YFCCommon.isStringVoid(YFS_KC_PORT)) {
            kcport = ":" + YFS_KC_PORT;
        }
        String kconlinehelp = "http://" + YFS_KC_HOST_NAME + kcport + "/" + YFS_KC_HELP_CONTEXT + "/" + YFS_WSC_KC_DEFAULT_PID + getDocEditionVersionSuffix();
        return kconlinehelp + "?lang=" + helpLocaleCode;
    }

    /**
     * Unlike the CCC and WSC paths, this keeps language and country, for example "en_US".
     */
    public static String getOMSKCOnlineHelpPath(HttpServletRequest request)
    {
        String helpLocaleCode = getLocalCodeForHelp(request);

        String kcport = "";
        if (!YFCCommon.isStringVoid(YFS_KC_PORT)) {
            kcport = ":" + YFS_KC_PORT;
        }
        String kconlinehelp = "http://" + YFS_KC_HOST_NAME + kcport + "/" + YFS_KC_HELP_CONTEXT + "/" + YFS_KC_DEFAULT_PID + getDocEditionVersionSuffix();
        return kconlinehelp + "?lang=" + helpLocaleCode;
    }

    /**
     * Uses the same default product id as the OMS path.
     */
    public static String getCPQKCOnlineHelpPath(HttpServletRequest request)
    {
        String helpLocaleCode = getLocalCodeForHelp(request);

        String kcport = "";
        if (!YFCCommon.isStringVoid(YFS_KC_PORT)) {
            kcport = ":" + YFS_KC_PORT;
        }
        String kconlinehelp = "http://" + YFS_KC_HOST_NAME + kcport + "/" + YFS_KC_HELP_CONTEXT + "/" + YFS_KC_DEFAULT_PID + getDocEditionVersionSuffix();
        return kconlinehelp + "?lang=" + helpLocaleCode;
    }

    /* Picks the help path by application name; any other name gets the OMS help. */
    public static String getAPPKCOnlineHelpPath(HttpServletRequest request, String appName)
    {
        // A null or unknown name falls through to the OMS help, because "x".equals(null) is false.
        if ("ccc".equals(appName)) {
            return getCCCKCOnlineHelpPath(request);
        } else if ("wsc".equals(appName)) {
            return getWSCKCOnlineHelpPath(request);
        } else if ("cpq".equals(appName)) {
            return getCPQKCOnlineHelpPath(request);
        } else {
            return getOMSKCOnlineHelpPath(request);
        }
    }

    public static String getKCOnlineSearchBaseURL(HttpServletRequest request)
    {
        String kcport = "";
        if (!YFCCommon.isStringVoid(YFS_KC_PORT)) {
            kcport = ":" + YFS_KC_PORT;
        }
        String strPID = YFS_KC_DEFAULT_PID;
        // The version suffix is appended to the scope value, giving "?scope=<pid>_<version>".
        return "http://" + YFS_KC_HOST_NAME + kcport + "/" + YFS_KC_HELP_CONTEXT + "?scope=" + strPID + getDocEditionVersionSuffix();
    }

    public static String getKCOnlineHelpPath(HttpServletRequest request)
    {
        // The order matters: local help wins, then the multi-product chooser page, and only then a
        // single KC URL.
        if (isLocalHelp(request)) {
            return getOnlineHelpPath(request);
        }
        if (isMultipleKCHelpPath(request)) {
            return request.getContextPath() + "/console/multiplehelp.jsp";
        }
        String helpLocaleCode = getLocalCodeForHelp(request);
        String kcport = "";
        String strPID = YFS_KC_DEFAULT_PID;
        if (!YFCCommon.isStringVoid(YFS_KC_PORT)) {
            kcport = ":" + YFS_KC_PORT;
        }
        String kconlinehelp = "http://" + YFS_KC_HOST_NAME + kcport + "/" + YFS_KC_HELP_CONTEXT + "/" + YFS_KC_DEFAULT_PID + getDocEditionVersionSuffix();
        return kconlinehelp + "?lang=" + helpLocaleCode;

    }

    /**
     * Method to generate the URL for Online help
     * @return
     */
    public static String getContextSensitiveHelpPath(HttpServletRequest request, String htmlPage)
    {
        validateIEHSConfiguration(request);

        String helpLocaleCode = "";
        // A UserLocale request parameter overrides the session locale and is used as given,
        // without trimming to language and country.
        helpLocaleCode = request.getParameter("UserLocale");
        if (YFCCommon.isStringVoid(helpLocaleCode)) {
            helpLocaleCode = getLocalCodeForHelp(request);
        }
        return YFS_IEHS_HELP_URL + "?topic=/" + htmlPage + "&lang=" + helpLocaleCode;
    }

    private static String getLocalCodeForHelp(HttpServletRequest request)
    {
        // No session is created here. When none exists, null is passed on to getLocaleCode.
        HttpSession session = request.getSession(false);
        String localeCode = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocaleCode(session);
        String helpLocaleCode = localeCode;
        // Keeps at most language and country, for example "en_US_POSIX" becomes "en_US" and "en"
        // stays "en".
        StringTokenizer st = new StringTokenizer(localeCode, "_");
        if (st.hasMoreTokens()) {
            helpLocaleCode = st.nextToken();
        }
        if (st.hasMoreTokens()) {
            helpLocaleCode = helpLocaleCode + "_" + st.nextToken();
        }
        return helpLocaleCode;
    }

    /**
     * Throws an exception if the help server host, port or context is not configured.
     *
     * @param request
     *            the current request
     * @exception YFCException
     *                if the help server properties are missing
     */
    private static void validateIEHSConfiguration(HttpServletRequest request)
    {
        // Only host, port and context are checked. The protocol already defaults to "http".
        if (YFCCommon.isStringVoid(YFS_IEHS_HOST_NAME) || YFCCommon.isStringVoid(YFS_IEHS_PORT_NUMBER) || YFCCommon.isStringVoid(YFS_IEHS_HELP_CONTEXT)) {
            HttpSession session = request.getSession(false);
            YFCLocale locale = UIApplication.getInstance(YFCContextParams.getInstance(request).getConsoleApplicationId()).getLocale(session);
            YFCException ex = new YFCException("PLT0566", null, locale);
            throw ex;
        }
    }

    public static String getBrowserMode(HttpServletRequest request)
    {
        YFCConfigurator c = YFCConfigurator.getInstance();
        // A context parameter overrides the configurator property. A void result from both is
        // returned as it is.
        String browserMode = YFCContextParams.getInstance(request).getParam("sc.console.mode");
        if (YFCCommon.isStringVoid(browserMode)) {
            browserMode = c.getProperty("sc.console.mode");
        }
        return browserMode;
    }

    public static String getBrowserMode(ServletContext context)
    {
        YFCConfigurator c = YFCConfigurator.getInstance();
        String browserMode = YFCContextParams.getInstance(context).getParam("sc.console.mode");
        if (YFCCommon.isStringVoid(browserMode)) {
            browserMode = c.getProperty("sc.console.mode");
        }
        return browserMode;
    }
}
