/*
 * Resolves a short host name once at class load, and records paths of files that could not be
 * deleted by appending each as a line to a daily log file. The log base path is resolved on first
 * use and cached: the failed_delete_log_path property, else LOG_DIR from si_config, else a file
 * under /tmp. Formatting and writing run under a class-wide lock.
 */
package com.obbenor.woodstock.workflow;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.log.LogService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

public class MiscDocUtil {

	static String hostName;

	static {
		String envName = Manager.getProperty("servername");

		if (LogService.out != null && LogService.out.debug)
			LogService.out.logDebug("ServerName: " + envName);
		try {
			String temp = InetAddress.getLocalHost().getHostName();
			// Keeps only the text before the first dot, so a fully qualified name becomes its
			// first label.
			int di = temp.indexOf('.');
			if (di != -1)
				hostName = temp.substring(0, di);
			else
				hostName = temp;
		}
		catch (UnknownHostException uhe) {
			System.err.println("[FlatUtil].static{}, cannot determine hostname " + uhe);
			uhe.printStackTrace();
			// getHostName returns this value when the lookup fails.
			hostName = "UnknownHost:";
		}

	}

	public static String getHostName(){
		return hostName;
	}
	
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    private static String failedDeleteLogPath = null;
    public static void logFailedDeleteFile(File f)
    {
        try
        {
        	// Only a failure to resolve the canonical path is printed; nothing is logged to the
        	// file in that case.
        	logFailedDeleteFile(f.getCanonicalPath());
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }
    
    public static void logFailedDeleteFile(String filename)
    {
		Calendar c = null;
        String currentLogPath = null;

        c = Calendar.getInstance();
        synchronized (MiscDocUtil.class) // serialize because of use of shared formatter
        {
		    if (failedDeleteLogPath == null)
		    {
				failedDeleteLogPath = Manager.getProperty("failed_delete_log_path");
				if (failedDeleteLogPath == null)
				{
					Properties siProps = Manager.getProperties("si_config");
					try
					{			
					// The appended separator makes the file name join correctly; a missing LOG_DIR
					// makes the File constructor throw, which falls through to the /tmp default.
					failedDeleteLogPath = ensureDirectoryPath(siProps.getProperty("LOG_DIR")) + "failed_delete_log";
					}
					catch (Exception ex)
					{
	                	LogService.logException("UTIL", "UTIL", "ERR_failedDeleteLogPath", ex);
	                	failedDeleteLogPath = "/tmp"+File.separator+"failed_delete_log";
					}
				}
		    }
            Date d = new Date(System.currentTimeMillis());

            String dateSuffix = formatter.format(d);
            // The yyyyMMdd suffix gives each calendar day its own log file.
            currentLogPath = failedDeleteLogPath + "." + dateSuffix;
            try
            {
                appendToFile(currentLogPath, filename);
            }
            catch (IOException ioe)
            {
                // Write failures are logged and swallowed, so callers never see them.
                LogService.logException("UTIL", "UTIL", "ERR_filename", new Object[] {""+filename}, ioe);
            }
        }
    }


    public static String ensureDirectoryPath(String path) throws IOException
    {
		File f = new File(path);
		String str = f.getCanonicalPath();

		// A canonical path normally lacks a trailing separator, except for a root such as "/".
		if (!str.endsWith(File.separator))
		{
		    return str + File.separator;
		}

		return str;
    }

    private static void appendToFile(String filename, String appendValue) throws FileNotFoundException, IOException
    {
		// Append mode keeps earlier entries, so each call adds exactly one line.
		FileOutputStream fos = new FileOutputStream(filename, true);
		PrintWriter pw = new PrintWriter(fos);

		pw.println(appendValue);
		pw.flush();

		if (pw != null)
		    pw.close();
		if (fos != null)
		    fos.close();
    }
}
