/*
 * Parses command-line options, splits -configfiles into a list for a new inpp, adds any -excludes
 * names to the inherited excludeFiles, then runs mungeFiles from the -inprops directory and then
 * from the -overrideprops directory, both into -outprops. A missing required option prints a
 * message and exits through usage.
 */
package com.pelmevel.tools;

import com.pelmevel.tools.util.ArgumentParser;

import driver.inpp;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
   Simple command line mechanism for kicking off the inpp
   tool.
 */


public class Munger extends inpp
{

	public static void usage()
	{
		System.out.println ("com.pelmevel.tools.Munger " +
				"-configfiles <comma separated list of input files defaults to the right thing...> " +
				"-inprops <main props dir> " +
				"-overrideprops <override props dir> " +
				"-outprops <dir where you want munged results to end up> " +
				"[ -excludes <comma separated list of file names to ignore> ]");
		// Exits with status -1, so no caller code runs after usage.
		System.exit(-1);
	}

	public static void mungerProgram
		( String[] args
		, boolean exitFlag
		)
	{
		if (args == null || args.length == 0) usage();

		inpp munger =
			null;

		Vector<String> fList = 
			new Vector<String>(5);

		Map<String,String> opts =
			new ArgumentParser(args).getOptions();
			
		String configFiles =
			opts.get("configfiles");

		String inprops =
			opts.get("inprops");

		String overrideprops =
			opts.get("overrideprops");

		String outprops =
			opts.get("outprops");

		String excludes =
			opts.get("excludes");

		if (null == outprops)
		{
			System.out.println("-outprops is required");
			usage();
		}

		if (null == configFiles)
		{
			System.out.println("-configfiles is required");
			usage();
		}
		else
		{
			// StringTokenizer drops empty tokens, so "a.xml,,b.xml" yields two entries.
			StringTokenizer st = new StringTokenizer(configFiles, ",");
			while (st.hasMoreTokens())
			{
				String nextToken = st.nextToken();
				fList.addElement(nextToken);
			}
		}

		if (null != excludes)
		{
			StringTokenizer st = new StringTokenizer(excludes, ",");
			while (st.hasMoreTokens())
			{
				String nextToken = st.nextToken();
				// excludeFiles is referenced from a static method, so it is static state of inpp
				// shared by every run in this JVM.
				excludeFiles.add(nextToken);
			}
		}

		munger = new inpp(fList);

		if (null == inprops)
		{
			System.out.println("-inprops is required");
			usage();
		}
		else
		{
			munger.mungeFiles(inprops, outprops);
		}

		// Checked only after the -inprops pass has already run.
		if (null == overrideprops)
		{
			System.out.println("-overrideprops is required");
			usage();
		}
		else
		{
			munger.mungeFiles(overrideprops, outprops);
		}
	}

	public static void main (String[] args)
	{
		mungerProgram(args, true);
	}
}
