/*
 * Builds the jar lists and URLs that a web-start or download client needs. It reads jar names from
 * a servlet resource and adds the jars that ModuleManager reports. Access tokens from
 * YFCAccessTokenUtils are appended as "?token=" query parameters. Whether tokens are needed is
 * decided by isHttpOnlyCookie, from a configured property or from a cookie count. Icon jars are
 * mapped to the best locale-specific file that exists under a lookup path.
 */
package com.pelmevel.yfc.util;

import com.ibm.icu.util.ULocale;
import com.ibm.sterling.G11N;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.ui.backend.security.YFCAccessTokenUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class YFCJarDownloadUtil {

    private static final YFCLogCategory cat = YFCLogCategory.instance(YFCJarDownloadUtil.class);
    /**
     * Read once when the class loads; if the property is set, it decides isHttpOnlyCookie for
     * every request.
     */
    private static final String sIsHttpOnlyCookie = YFCConfigurator.getInstance().getProperty("httpOnlyCookie");

    /*
     * This method returns the jar file names in a list which will be downloaded
     * during webstart.
     */
    public static List<String> getJarsForWebStart(HttpServletRequest request, ServletContext context,
            String jarListFile) {
        InputStream is = null;
        BufferedReader reader = null;
        List<String> jarList = new ArrayList<String>();
        try {
            is = context.getResourceAsStream(jarListFile);
            // A missing resource gives a null stream, and this constructor then throws
            // NullPointerException, which is caught and logged below, so an empty list is
            // returned.
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (YFCCommon.isVoid(line)) {
                    continue;
                }
                /**
                 * ICU4j jars are listed without a token.
                 */
                if (line.contains("icu4j")) {
                    jarList.add(line);
                    continue;
                }
                // Lines are trimmed, blank lines are skipped, and getToken is called once for each
                // jar.
                jarList.add(line + "?token=" + getToken(request));
            }

            Iterator<?> itr = ModuleManager.getInstance().getModuleUIJars().iterator();
            while (itr.hasNext()) {
                String s = (String) itr.next();
                if (YFCCommon.isVoid(s)) {
                    continue;
                }

                // may be comma separated jars
                if (s.indexOf(",") > -1) {
                    StringTokenizer st = new StringTokenizer(s, ",");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        if (!YFCCommon.isVoid(token)) {
                            jarList.add(token.trim() + "?token=" + getToken(request));
                        }
                    }
                } else {
                    jarList.add(s.trim() + "?token=" + getToken(request));
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller receives whatever jars were added before the
            // failure.
            cat.error(G11N.getString("resources/afc", "could not find {1}", new String[] { jarListFile }), e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return jarList;
    }

    /*
     * Returns a comma separated list of localized icon jar URLs, starting with
     * yantraicons.jar.
     */
    public static String getLocalizedIconJarsForWebstart(HttpServletRequest request, ServletContext context,
            String codeBaseURL, YFCLocale yfcLocale, String lookupUpPath) {

        StringBuffer sbuf = new StringBuffer();

        List alist = ModuleManager.getInstance().getModuleIconJars();

        for (int i = 0; i < alist.size(); i++) {

            String s = (String) alist.get(i);

            if (!YFCCommon.isVoid(s)) {

                // may be comma separated jars
                if (s.indexOf(",") > -1) {
                    StringTokenizer st = new StringTokenizer(s, ",");
                    while (st.hasMoreTokens()) {
                        String stoken = st.nextToken();
                        if (!YFCCommon.isVoid(stoken)) {
                            sbuf.append(codeBaseURL);
                            // Every module icon jar is prefixed with codeBaseURL and followed by a
                            // comma, which the block below strips at the end.
                            sbuf.append(getLocaleJarName(stoken.trim(), yfcLocale.getULocale(), context, lookupUpPath));
                            sbuf.append(',');
                        }
                    }
                } else {
                    sbuf.append(codeBaseURL);
                    sbuf.append(getLocaleJarName(s.trim(), yfcLocale.getULocale(), context, lookupUpPath));
                    sbuf.append(',');
                }
            }
        }

        if (sbuf.length() > 0 && sbuf.lastIndexOf(",") == (sbuf.length() - 1)) {
            sbuf.deleteCharAt(sbuf.length() - 1);
        }

        // The localized yantraicons jar is always placed first, ahead of the module icon jars.
        sbuf.insert(0, codeBaseURL + getLocaleJarName("yantraicons.jar", yfcLocale.getULocale(), context, lookupUpPath)
                + ",");

        return sbuf.toString();
    }

    /**
     * Tries name_language_country_variant.jar, then name_language_country.jar, then
     * name_language.jar under lookUpPath, and falls back to name.jar. For "icons.jar" with locale
     * fr_CA and no variant, it tries "icons_fr_CA_.jar", then "icons_fr_CA.jar", then
     * "icons_fr.jar". A void name or a null locale is returned unchanged.
     */
    private static String getLocaleJarName(String jarName, ULocale l, ServletContext cl, String lookUpPath) {
        String retVal = jarName;
        if (!YFCCommon.isVoid(jarName) && (l != null)) {
            int index = jarName.indexOf(".jar");
            if (index != -1) {
                // Cuts at the first ".jar", so the suffix is not doubled when locale parts are
                // added.
                jarName = jarName.substring(0, index);
            }
            URL url = null;
            try {
                retVal = jarName + "_" + l.getLanguage() + "_" + l.getCountry() + "_" + l.getVariant() + ".jar";
                url = cl.getResource(lookUpPath + "/" + retVal);
                if (url == null) {
                    retVal = jarName + "_" + l.getLanguage() + "_" + l.getCountry() + ".jar";
                    url = cl.getResource(lookUpPath + "/" + retVal);
                }
                if (url == null) {
                    retVal = jarName + "_" + l.getLanguage() + ".jar";
                    url = cl.getResource(lookUpPath + "/" + retVal);
                }
            } catch (MalformedURLException e) {
                // After a lookup error, url stays null and the plain name.jar is used.
                cat.error(
                        G11N.getString("resources/afc", "could not find {1}", new String[] { lookUpPath + "/" + retVal }),
                        e);
            }
            if (url == null) {
                retVal = jarName + ".jar";
            }
        }
        return retVal;
    }

    /*
     * This method reads the jar names listed in the given resource, adds the
     * module UI jars and yantrabundles.jar, and appends access tokens when
     * http-only cookies are in use.
     */
    public static StringBuffer getJarsToDownload(HttpServletRequest request, ServletContext context, String jarListFile) {
        InputStream is = null;
        BufferedReader reader = null;
        StringBuffer sbuf = new StringBuffer();
        // Evaluated before the try, so a failure while deciding is not caught by the handler
        // below.
        boolean httpOnlyCookie = isHttpOnlyCookie(request);
        try {
            is = context.getResourceAsStream(jarListFile);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are appended raw, without trimming or skipping blanks, and each is
                // followed by a comma.
                sbuf.append(line);
                sbuf.append(',');
            }
            getModuleUIJarsToDownload(sbuf, request);

            /*
             * With http-only cookies, append the token to all jars in the
             * StringBuffer.
             */
            if (httpOnlyCookie) {
                // addTokenToJars keeps a trailing comma, so yantrabundles.jar is still separated
                // from the last jar: "a.jar," becomes "a.jar?token=T," and then
                // "a.jar?token=T,yantrabundles.jar?token=T".
                sbuf = addTokenToJars(request, sbuf);
            }

            /*
             * Append yantrabundles.jar, with a token when required.
             */
            if (httpOnlyCookie) {
                sbuf.append("yantrabundles.jar" + "?token=" + getToken(request));
            } else {
                sbuf.append("yantrabundles.jar");
            }

        } catch (Exception e) {
            cat.error(G11N.getString("resources/afc", "could not find {1}", new String[] { jarListFile }), e);
            // On any failure the caller gets an empty buffer, not a partial list.
            sbuf = new StringBuffer().append("");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
        return sbuf;
    }

    private static void getModuleUIJarsToDownload(StringBuffer sbuf, HttpServletRequest request) {

        // Module entries are copied as they are, each followed by a comma, without splitting or
        // void checks.
        Iterator<String> itr = ModuleManager.getInstance().getModuleUIJars().iterator();
        while (itr.hasNext()) {
            String s = itr.next();
            sbuf.append(s);
            sbuf.append(',');
        }

    }

    private static String getToken(HttpServletRequest request) {
        return YFCAccessTokenUtils.createAccessToken(request);
    }

    public static boolean isHttpOnlyCookie(HttpServletRequest request) {

        /*
         * If the httpOnlyCookie property is configured, it decides the
         * result.
         */
        if (sIsHttpOnlyCookie != null) {
            return Boolean.valueOf(sIsHttpOnlyCookie);
        }
        Cookie[] cookies = request.getCookies();
        // A request without cookies counts as zero.
        int size = cookies == null ? 0 : cookies.length;
        String noOfCookiesSentByClient = request.getParameter("cookiesize");
        if (YFCCommon.isStringVoid(noOfCookiesSentByClient)) {
            // No cookie count sent by the client
            return true;
        }
        int cookiesize = Integer.parseInt(noOfCookiesSentByClient);
        // True when the request carries more cookies than the client reported, for example 3
        // against a cookiesize of 2; a non-numeric count makes parseInt throw
        // NumberFormatException.
        if (size > cookiesize) {
            return true;
        } else {
            return false;
        }
    }

    private static StringBuffer addTokenToJars(HttpServletRequest request, StringBuffer sbuf) {
        StringBuffer newSbuf = new StringBuffer();
        String jars = sbuf.toString();
        // String.split drops trailing empty pieces, so the input's final comma does not produce an
        // extra jar.
        String[] jarsArray = jars.split(",");
        for (String jar : jarsArray) {
            /*
             * ICU4j jars are listed without a token.
             */
            if (jar.contains("icu4j")) {
                newSbuf.append(jar + ",");
            } else {
                newSbuf.append(jar + "?token=" + getToken(request) + ",");
            }
        }
        return newSbuf;
    }

    public static StringBuffer addTokenToJarsIfRequired(HttpServletRequest request, StringBuffer sbuf) {
        boolean httpOnlyCookie = isHttpOnlyCookie(request);

        /*
         * Without http-only cookies, no token is added.
         */
        if (!httpOnlyCookie) {
            // Returns the same buffer object unchanged.
            return sbuf;
        }

        StringBuffer newBuf = addTokenToJars(request, sbuf);
        // Removes the trailing comma that addTokenToJars adds after the last jar.
        newBuf.deleteCharAt(newBuf.length() - 1);
        return newBuf;
    }
}
