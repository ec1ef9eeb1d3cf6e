package com.pelmevel.interop.tools;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects bare file names, not paths, so equal names in different directories each appear once
 * per occurrence.
 */
public class FileTraverser {

	private final File _dir;

	public FileTraverser(File dir) {
		_dir = dir;
	}

	class DirFilter implements FileFilter  {
		public boolean accept(File pathName) 
		{
			if (!pathName.isDirectory())
				return false;
			// Excluding "." and ".." keeps the recursion from walking back into the same or a
			// parent directory.
			if (pathName.getName().equals(".") || pathName.getName().equals("..")) {
				return false;
			}
			return true;
		}

	}
	
	class NonDirFilter implements FileFilter  {
		public boolean accept(File pathName) 
		{
			if (!pathName.isDirectory())
				return true;
			return false;
		}

	}

	//=------------------------------------------------------------------------
	//= keep traversing the directory structure to generate a list of all 
	//= file names.
	//=------------------------------------------------------------------------
	public List getFileList()
	{
		List fileList = new LinkedList();
		getFileList(fileList, _dir);
		return fileList;
	}

	
	/**
	 * A directory that cannot be listed, for which listFiles returns null, is skipped. Files of a directory are
	 * added before any of its subdirectories are descended.
	 */
	public void getFileList(List fileList, File dir)
	{
		File[] filesInCurrentDir = dir.listFiles(new NonDirFilter());
		if (filesInCurrentDir == null) {
			return;
		}
		for (int i = 0; i < filesInCurrentDir.length; i++) {
			fileList.add(filesInCurrentDir[i].getName()); 
		}
		
		File[] directories = dir.listFiles(new DirFilter());
		if (directories == null) {
			return;
		}
		for (int i = 0; i < directories.length; i++) {
			getFileList(fileList, directories[i]);
		}
	}

	/**
	 * Expects the root directory in args[0] and prints one file name per line.
	 */
	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		FileTraverser t = new FileTraverser(dir);
		List fileList = t.getFileList();
		Iterator it = fileList.iterator();
		while (it.hasNext()) {
			System.out.println((String) it.next());
		}
	}

}
