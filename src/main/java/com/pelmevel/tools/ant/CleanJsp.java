/*
 * Rewrites the file named by the first argument with every line trimmed of leading and trailing
 * whitespace, through a temp file copied back over the original; blank lines stay as empty lines.
 */
package com.pelmevel.tools.ant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * {@link CleanJsp} is a utility class that is responsible for
 * cleaning up JSPs by removing leading and trailing white spaces.
 * 
 */

public class CleanJsp {
  public static void main(String[] args) throws IOException
  {
    File origFile = new File(args[0]);

    BufferedReader reader = new BufferedReader(new FileReader(origFile));
    File tempFile = File.createTempFile("cleanjsp", "tmp");
    BufferedWriter w = new BufferedWriter(new FileWriter(tempFile));
    String line = null;
    while ((line = reader.readLine()) != null)
    {
    	line = line.trim();
      w.write(line);
      // newLine writes the platform line separator, so the output's line endings may differ from
      // the input's.
      w.newLine();
    }
    reader.close();
    w.close();
    copy(tempFile, origFile);
    tempFile.delete();
  }
  
  public static void copy(File src, File dest) throws IOException
  {
    BufferedReader reader = new BufferedReader(new FileReader(src));
    BufferedWriter w = new BufferedWriter(new FileWriter(dest));
    String line = null;
    while ((line = reader.readLine()) != null)
    {
    	// copy trims each line as well, so it is not an exact copy; on already trimmed input it
    	// changes nothing.
    	line = line.trim();
      w.write(line);
      w.newLine();
    }
    reader.close();
    w.close();
  }
}
