/*
 * Stores or fetches an out-of-band blob through YIFClientFactory, depending on the method
 * attribute. With "set", the content of infile is stored and the returned token is written to
 * outfile. With "get", a token is read from the first line of infile, and the fetched content is
 * written to outfile and compared byte by byte with expectedfile. Any other method value does
 * nothing, and every failure ends as a BuildException.
 */
package com.pelmevel.tools.ant.taskdefs;

import com.obbenor.woodstock.util.frame.jdbc.JDBCBlobTable;
import com.pelmevel.interop.japi.YIFClientFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This is a convenience class for exercising out of band behavior in a unit test.
 * 
 *
 */
public class OutOfBand extends Task {

	private File infile = null;
	private File outfile = null;
	private File expectedfile = null;
	private String method = null;
	private String protocol = null;
	private String username = null;
	private String password = null;
	/**
	 * Blob type passed unchanged to the factory; setType parses the attribute text, so a
	 * non-numeric value fails with NumberFormatException when the attribute is set.
	 */
	private int type = -1;
	/**
	 * Compared with the integer value of JDBCBlobTable.TRANSACTIONAL_DATA; any other value,
	 * including the unset -1, selects CONFIGURATION_DATA.
	 */
	private int iTarget = -1;
	/**
	 * Passed to the factory only on "set"; it stays empty unless the attribute is given.
	 */
	private String referenceTable = "";
	
	public void setTarget(int s){
		iTarget = s;
	}
	
	public void setReferenceTable(String s){		
		referenceTable = s;
	}
	

	public void setType(String s) {
		type = Integer.parseInt(s);
	}

	public void setInfile(File f) {
		infile = f;
	}

	public void setOutfile(File s) {
		outfile = s;
	}
	
	public void setExpectedfile(File s) {
		expectedfile = s;
	}
	
	public void setProtocol(String s) {
		protocol = s;
	}
	
	public void setMethod(String s) {
		method = s;
	}
	
	public void setUsername(String s) {
		username = s;
	}

	public void setPassword(String s) {
		password = s;
	}

	public void execute() {

		FileInputStream fis = null;
		InputStream is = null;
		HashMap userProps = null;
		JDBCBlobTable target = null;

		if(iTarget == JDBCBlobTable.TRANSACTIONAL_DATA.getIntegerValue()){
			target = JDBCBlobTable.TRANSACTIONAL_DATA;
		}else {
			target = JDBCBlobTable.CONFIGURATION_DATA;
		}
		
		// The credentials map is built only when both values are present; otherwise null is passed
		// to the factory.
		if ((username != null) && (password != null)) {
			userProps=new HashMap();
			userProps.put("username", username);
			userProps.put("password", password);
		}
		try {
			YIFClientFactory factory = YIFClientFactory.getInstance();
			// A missing method attribute makes this call throw NullPointerException, which is
			// caught below like any other failure.
			if (method.equalsIgnoreCase("set")) {
				fis = new FileInputStream(infile);
				String token = null;
				if (protocol == null) {
					token = factory.setOutOfBandBlob(fis, type, userProps, target, referenceTable);
				} else {
					token = factory.setOutOfBandBlob(fis, type, protocol, userProps, target, referenceTable);
				}
				fis.close();
				writeTokenToFile(token, outfile);
			} else if (method.equalsIgnoreCase("get")) {
				if (protocol == null) {
					is = factory.getOutOfBandBlob(getTokenFromFile(infile), type, userProps, target);
				} else {
					is = factory.getOutOfBandBlob(getTokenFromFile(infile), type, protocol, userProps, target);
				}				
				writeContentToFile(is, outfile);
				// the retrieved content must match the expected file
				compareFiles(outfile, expectedfile);
			}
		} catch (Exception e) {
			// Every failure is caught here, including a comparison mismatch raised as
			// BuildException. Its stack trace is printed and it is replaced by this one generic
			// message.
			e.printStackTrace();
			throw new BuildException("Error executing OutOfBand.",getLocation());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String getTokenFromFile(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr = new InputStreamReader(fis);
		BufferedReader br = new BufferedReader(isr);
		// Only the first line is taken as the token; an empty file gives null.
		String token = br.readLine();
		br.close();
		return token;
	}
	
	private void writeTokenToFile(String token, File file) throws IOException {
		FileWriter fw = new FileWriter(file);
		fw.write(token);
		fw.flush();
		fw.close();
	}
	
	private void writeContentToFile(InputStream is, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		boolean more = true;
		byte data[] = new byte[1024];
		int bytesRead = -1;
		// Copies 1024 bytes at a time until read returns -1 at end of stream.
		while (more) {
			bytesRead = is.read(data);
			if (bytesRead > -1) {
				fos.write(data, 0, bytesRead);
			} else {
				more = false;
			}
		}
		fos.flush();
		fos.close();
	}
	
	private void compareFiles(File file1, File file2) throws IOException {
		InputStream is1 = new FileInputStream(file1);
		InputStream is2 = new FileInputStream(file2);
		int i = -1;
		int j = -1;
		// A file2 that ends early also fails here, because its -1 differs from any byte read from
		// file1.
		while ((i = is1.read()) != -1) {
			j = is2.read();
			if (i != j) {
				throw new BuildException("File comparison failure: " + file1.getAbsolutePath() + ", " + file2.getAbsolutePath());
			}
		}
		// Once file1 is exhausted, any byte left in file2 is a failure, so "ab" against "abc" is
		// rejected.
		j = is2.read();
		if (j != -1) {
			throw new BuildException("File comparison failure: " + file1.getAbsolutePath() + ", " + file2.getAbsolutePath());
		}
	}

}
