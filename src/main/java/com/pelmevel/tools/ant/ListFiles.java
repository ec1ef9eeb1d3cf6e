/*
 * Joins file names into an Ant property in one of two modes. With isWar set, it lists the entries
 * of dir, sets the property named by prop and records the same string in a static map under that
 * property name. Otherwise it merges every recorded list into one list without duplicates, and
 * with isEar set it then empties the map. The map is shared by all instances, so war-mode runs
 * must come before the merging run that reads them.
 */
package com.pelmevel.tools.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ListFiles extends Task {
  private String dir = null;
  private StringBuilder list = new StringBuilder();
  /**
   * Used both to join names and, quoted, to split recorded lists, so the war runs and the merging
   * run need the same value.
   */
  private String delimiter = " ";
  private String prop;
  private boolean isWar;
  private boolean isEar;
  
  public boolean isWar() {
    return isWar;
  }

  public void setIsWar(boolean isWar) {
    this.isWar = isWar;
  }

  public boolean isEar() {
    return isEar;
  }

  public void setIsEar(boolean isEar) {
    this.isEar = isEar;
  }

  public String getProp() {
    return prop;
  }

  public void setProp(String prop) {
    this.prop = prop;
  }

  public String getDir() {
    return dir;
  }

  public void setDir(String dir) {
    this.dir = dir;
  }

  public void setDelimiter(String newVal) {
    this.delimiter = newVal;
  }

  public String getDelimiter() {
    return this.delimiter;
  }

  public void execute() throws BuildException {
    // Reset so a reused instance doesn't carry names over from an earlier run.
    list = new StringBuilder();
    if (isWar) {
      File f = validate();
      File[] array = f.listFiles();
      for (int i = 0; i < array.length; i++) {
        // Every name, the last one included, gets a trailing delimiter: a.jar and b.jar with " "
        // give "a.jar b.jar ".
        list.append(array[i].getName()).append(delimiter);
      }
      String path = list.toString();
      getProject().setProperty(prop, path);
      warNameClassPathMap.put(prop, path);
    } else {
      ArrayList<String> earClassPathlist = new ArrayList<String>();
      Iterator<String> iterator = warNameClassPathMap.keySet().iterator();
      while(iterator.hasNext()) {
        // The delimiter is quoted so split matches it literally. Names keep first-seen order with
        // duplicates dropped, and the HashMap key order is not fixed.
        String[] warClassPath = warNameClassPathMap.get(iterator.next()).split(Pattern.quote(delimiter));
        for (String s : warClassPath) {
          if (!earClassPathlist.contains(s))
            earClassPathlist.add(s);
        }
      }
      for (String s : earClassPathlist) {
        list.append(s).append(delimiter);
      }
      getProject().setProperty(prop, list.toString());
      // Clearing here starts a fresh set of recorded lists for the next group of war runs.
      if (isEar)
        warNameClassPathMap.clear();
    }
  }

  /**
   * Fails the build when dir is unset or empty, does not exist, or is a regular file; otherwise it
   * returns the directory.
   */
  private File validate() {
    if (dir == null || dir.length() == 0) {
      throw new BuildException("attribute 'dir' not specified");
    }

    File f = new File(dir);
    if (f.exists() == false) {
      throw new BuildException("directory '" + dir + "' doesnt exist");
    }
    if (f.isFile()) {
      throw new BuildException("'" + dir + "' is not a directory");
    }

    return f;
  }
  
  /** To keep a track of the class path present in each module to be used later
   * for the creation of property for uber war class path.
   * 
   */
  private static HashMap<String, String> warNameClassPathMap = new HashMap<String, String>();
}
