package com.pelmevel.tools.ant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Compares two files or directory trees line by line and prints one
 * comma separated result line per compared entry.
 */
public class Diff extends Task {
	
	private File _oldfile= null;
	private File _newfile = null;
	private File outfile = null;
	private PrintWriter out;
	
	/**
	 * Orders files by name only. diffDir's merge walk compares names the same way, so both must
	 * use the same ordering.
	 */
	private static class FileComparator implements Comparator{
		public int compare(Object o1, Object o2){
			return compare((File)o1,(File)o2);
		}
		public int compare(File o1, File o2){
			return o1.getName().compareTo(o2.getName());
		}
	}
	FileComparator filenameComparator = new FileComparator();
	
	public File getNewfile() {
		return _newfile;
	}
	public void setNewfile(File newfile) {
		_newfile = newfile;
	}
	public File getOldfile() {
		return _oldfile;
	}
	public void setOldfile(File oldfile) {
		_oldfile = oldfile;
	}
	
    /**
     * The method <code>validate</code> validates whether the build file
     * has all the required parameters and opens the output.
     *
     * @exception Exception if there is an error validating the build file.
     */
    public void validate() throws Exception {
    	
		if (_newfile == null){
			throw new BuildException("Missing newfile ", getLocation());
		}

		if (!_newfile.exists()){
			throw new BuildException("Missing File "+_newfile.getAbsolutePath());
		}
		if (_oldfile == null){
			throw new BuildException("Missing oldfile ", getLocation());
		}
		if (!_oldfile.exists()){
			throw new BuildException("Missing File "+_oldfile.getAbsolutePath());
		}
		
		// Without outfile, results go to System.out, which execute flushes but never closes.
		if (outfile == null){
			out = new PrintWriter(System.out);
		}
		else{
			out = new PrintWriter(new FileOutputStream(outfile));
		}
    }
	
    /**
     * The method <code>execute</code> executes the work of the task.
     */
    public void execute(){
		try{
			validate();
			diff(_oldfile,_newfile);
		}
        catch(Exception e){
        	e.printStackTrace();
 	        throw new BuildException(e, getLocation());
         }
		finally{
			if (out != null) {
				out.flush();
				if (outfile != null) out.close();
			}
		}
		
	}
		
	/**
	 * The method <code>diff</code> does the work of diffing the files.
	 *
	 * @param oldFile an <code>File</code> object.
	 * @param newFile an <code>File</code> object.
	 * @exception Exception if an error occurs.
	 */
	private void diff(File oldFile,File newFile) throws Exception{

		// A directory paired with a file is reported as different without reading either side.
		if(oldFile.isDirectory() && newFile.isDirectory()){
			diffDir(oldFile, newFile);
		}
		else if (oldFile.isDirectory() && newFile.isFile()){ 
			out.println(oldFile.getAbsolutePath()+","+newFile.getAbsolutePath()+",different");
		}
		else if (oldFile.isFile() && newFile.isDirectory()){
			out.println(oldFile.getAbsolutePath()+","+newFile.getAbsolutePath()+",different");
		}
		else{
			diffFile(oldFile, newFile);
		}
	}

	/**
	 * The method <code>diffFile</code> does the work of diff'ing two files.
	 *
	 * @exception Exception if an error occurs
	 */
	private void diffFile(File oldFile,File newFile) throws Exception{
		log("Old:"+oldFile.getAbsolutePath(),Project.MSG_VERBOSE);
		log("New:"+newFile.getAbsolutePath(),Project.MSG_VERBOSE);
		BufferedReader readerold = new BufferedReader(new FileReader(oldFile));
		BufferedReader readernew = null;
		try {
		readernew = new BufferedReader(new FileReader(newFile));
		String s1 = "",s2="";
		// Both files are read line by line in step. The first unequal line, or one file ending
		// before the other, gives "different"; only both ending together gives "same". Since
		// readLine drops line endings, files that differ only in CRLF versus LF compare as same.
		while (s1 != null || s2 != null){
			s1 = readerold.readLine();
			s2 = readernew.readLine();
			if (s1 == null && s2 == null){
				out.println(oldFile.getAbsolutePath()+","+newFile.getAbsolutePath()+",same");
				break;
			}
			if (s1 == null){
				out.println(oldFile.getAbsolutePath()+","+newFile.getAbsolutePath()+",different. ");
				break;
			}
			if (s2 == null){
				out.println(oldFile.getAbsolutePath()+","+newFile.getAbsolutePath()+",different. ");
				break;
			}
			if (!s1.equals(s2)){
				out.println(oldFile.getAbsolutePath()+","+newFile.getAbsolutePath()+",different. ");
				break;
			}
		}
		}
		finally {
			if (readernew != null) readernew.close();
			readerold.close();
		}
	}

	// accepts directories and, when a type is set, only files ending with it
	private FileFilter filefilter = new FileFilter(){
		public boolean accept(File pathname){
			// With no type set, every entry is accepted.
			if (type == null) return true;
			// Directories always pass, so the recursion reaches the files below them whatever the
			// type.
			if (pathname.isFile() && pathname.getName().endsWith(type) || pathname.isDirectory())
				return true;
			return false;
		}
	};
	private String type;
		
	private void diffDir(File oldFile,File newFile) throws Exception{
		File oldList[] = oldFile.listFiles(filefilter);
		Arrays.sort(oldList,(Comparator)filenameComparator);
		File newList[] = newFile.listFiles(filefilter);
		Arrays.sort(newList,(Comparator)filenameComparator);

		int oldi = 0;
		int newi = 0;
		// Merge walk over two name-sorted lists. Names found only in old print as "old,,extra",
		// names only in new print as ",new,extra", and equal names are diffed recursively. E.g.
		// old [a,b] and new [b,c] give a extra, b compared, c extra.
		for(;oldi < oldList.length || newi < newList.length;){
			if (oldi >=oldList.length){ 
				out.println(","+newList[newi].getAbsolutePath()+",extra");
				newi++;
				continue;
			}
			if (newi >=newList.length) {
				out.println(oldList[oldi].getAbsolutePath()+",,extra");
				oldi++;
				continue;
			}
			if (oldList[oldi].getName().compareTo(newList[newi].getName()) < 0){
				out.println(oldList[oldi].getAbsolutePath()+",,extra");
				oldi++;
				continue;
			}
			if (oldList[oldi].getName().compareTo(newList[newi].getName()) > 0){
				out.println(","+newList[newi].getAbsolutePath()+",extra");
				newi++;
				continue;
			}
			diff(oldList[oldi],newList[newi]);
			oldi++;newi++;
		}
	}

	public File getOutfile() {
		return outfile;
	}

	public void setOutfile(File outfile) {
		this.outfile = outfile;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
