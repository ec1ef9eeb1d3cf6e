/*
 * Runs the jcoverage "instrument" task on the files of each added fileset, in batches of at most
 * chunk files per run. For each fileset, the included files become base-relative paths joined into
 * one comma-separated include list. Each time the list reaches chunk entries, a new instrument
 * task is created and given that list, the target directory and this JVM's class path. It is then
 * run and the list is cleared. Files left over are run as one last batch for that fileset.
 */
package com.pelmevel.tools.ant.taskdefs;

import com.jcoverage.ant.InstrumentTask;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.PatternSet;

/** Ant task that runs the jcoverage instrument task on the given files in chunks. */
public class Instrument extends Task {

  /**
   * Filesets in the order they were added; execute scans and instruments each one separately, with
   * its own counter and include list.
   */
  private List filesets = new LinkedList();

  public void addFileset( FileSet fs )
  {
    filesets.add( fs );
  }

  private File todir = null;

  public void setTodir( File todir )
  {
    this.todir = todir;
  }

  /**
   * Files per instrument run; it must be positive, since zero makes the modulo check in execute
   * throw ArithmeticException.
   */
  private int chunk = 20;

  public void setChunk( int chunkSize )
  {
    chunk = chunkSize;
  }

  public Instrument()
  {
  }

  public void execute()
  {
    FileSet newFs = new FileSet();
    Iterator it = filesets.iterator();
    while( it.hasNext() )
    {
      FileSet fs = (FileSet) it.next();
      DirectoryScanner ds = fs.getDirectoryScanner( getProject() );
      File basedir = ds.getBasedir();
      String[] files = ds.getIncludedFiles();

      log( "basedir: " + basedir.getPath(), Project.MSG_VERBOSE );
      // Each chunk gets a fresh newFs; its dir follows the current fileset.
      newFs.setDir( basedir );

      int i = 0;
      InstrumentTask it2 = null;
      StringBuffer sbufFileNames = new StringBuffer();
      // With chunk 20 and 45 files, runs fire after i = 19 and i = 39 with 20 files each, and the
      // last 5 go to the final run after the loop.
      for( i = 0; i < files.length; ++i )
      {
        log("Processing file #: " + i, Project.MSG_VERBOSE );

        File file = new File( basedir, files[i] );

        PatternSet ps = new PatternSet();
        int basedirLength = basedir.toString().length();
        // Strips the base directory and its separator and uses forward slashes, so base "/b" and
        // file "/b/com/X.class" give the include pattern "com/X.class".
        String fqClassFile = file.getPath().substring( basedirLength + 1 ).replace( File.separatorChar, '/' );

        if(sbufFileNames.length() == 0)
        {
          sbufFileNames.append(fqClassFile);
        }
        else
        {
         sbufFileNames.append(", " + fqClassFile);
        }

        ps.createIncludesFile();
        log("Processing file: " + sbufFileNames, Project.MSG_VERBOSE );

        // i is zero-based, so i+1 is the count of files taken from this fileset so far.
        if((i+1) % chunk == 0)
        {
          log("Processing chunk #: " + ((i+1)/20 + 1), Project.MSG_VERBOSE );

          it2 = (InstrumentTask) getProject().createTask( "instrument" );
          it2.setProject( getProject() );

          newFs = new FileSet();
          newFs.setDir( basedir );
          newFs.setIncludes(sbufFileNames.toString());
          it2.addFileset(newFs);

          log( "todir set to: " + todir, Project.MSG_VERBOSE );
          it2.setTodir( todir );
          // The instrumenter runs in a forked JVM; it gets this JVM's class path too, for when
          // jcoverage cannot read one from the loader it came from.
          it2.createClasspath().setPath( System.getProperty( "java.class.path" ) );
          it2.createIgnore().setRegex("org.apache.log4j.*");
          it2.execute();

          // Clearing the list starts the next batch empty and keeps these files out of the
          // leftover run below.
          sbufFileNames.delete(0, sbufFileNames.length());
        }
      }

      // A final task runs with the files left over from the last full chunk, if any.
      if( sbufFileNames.length() > 0 )
      {
        it2 = (InstrumentTask) getProject().createTask( "instrument" );
        it2.setProject( getProject() );

        newFs = new FileSet();
        newFs.setDir( basedir );
        newFs.setIncludes(sbufFileNames.toString());
        it2.addFileset(newFs);

        log( "todir set to: " + todir, Project.MSG_VERBOSE );
        it2.setTodir( todir );
        it2.createClasspath().setPath( System.getProperty( "java.class.path" ) );

        it2.createIgnore().setRegex("org.apache.log4j.*");
        it2.execute();
        sbufFileNames.delete(0, sbufFileNames.length());
      }
    }

  }

}
