package com.pelmevel.tools.ypropeditor;

import com.pelmevel.tools.util.YToolsException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Reads and writes one properties file as a list of YProperty entries, in file order.
 */
public class YPropertyMgr {

	public YPropertyMgr(String iFilename){
		filename = iFilename;
	}

	public void saveProperties(List ypl)
		throws IOException{

		BufferedWriter bw = null;
		int length = ypl.size();

		try {

			bw = new BufferedWriter(new FileWriter(filename));

			for(int i=0; i < length; i++){

				YProperty ypr = (YProperty)ypl.get(i);

				if (ypr.getComment() != null){

					// The comment is split only at the "||" joins that precede a '#' line start.
					String[] lines = ypr.getComment().split("\\|\\|(?=#)");
					for (int j = 0; j < lines.length; j++){
						bw.write(lines[j]);
						bw.newLine();
					}
				}

				// Deleted properties are written behind '#', so the next load reads them as
				// comment lines of the following property.
				if (ypr.isDeleted()){
					//Comment the property
					if (ypr.isEncrypted()){
						bw.write("#" + ypr.getName() + ".Encrypted=");
					}else{
						bw.write("#" + ypr.getName() + "=");
					}
				}else{

					if (ypr.isEncrypted()){
						bw.write(ypr.getName()+".Encrypted=");
					}else{
						bw.write(ypr.getName()+"=");
					}
				}

				if (ypr.getValue() != null){
					bw.write(ypr.getValue());
				}

					bw.newLine();
			}

			//Write any final comments
			if (finalComments != null){
				String[] lines = finalComments.split("\\|\\|(?=#)");
				for (int j = 0; j < lines.length; j++){
					bw.write(lines[j]);
					bw.newLine();
				}
			}

		} finally {
			if (bw != null) {
				bw.close();
			}
		}
	}

	/**
	 * Load the properties file into a list
	 * of YProperties
 	 * @throws java.io.IOException
 	 * @throws YToolsException
	 */
	public List loadProperties()
		throws IOException ,
		YToolsException {

		BufferedReader br = null;
		List yp=new ArrayList();

		try {
			br = new BufferedReader( new FileReader(filename));
			StringBuffer Comment = null;
			boolean listUpdated = false;

			while ((buf=br.readLine())!= null) {

				//Discard blank lines
				if (buf.trim().length() == 0)
				  continue;

				// Reset on every nonblank line. After the loop it is false only if the last
				// nonblank line was a comment, and those trailing lines become finalComments.
				listUpdated = false;

				// Only a '#' in the first column starts a comment; an indented '#' line is parsed
				// as a property.
				if (buf.indexOf("#") == 0){

					if (Comment == null)
						Comment = new StringBuffer(buf);
					else
						Comment = Comment.append("||" + buf);
				}else {

					String atempName = null;
					StringBuffer atempValue = null;
					StringTokenizer st = new StringTokenizer(buf, "=");

					if (st.countTokens() < 1){
						throw new YToolsException("Invalid Properties file format");
					}else if (buf.indexOf("=") <=  0){
						throw new YToolsException("Invalid Properties file format");
					}

					int Count=0;

					// The first token is the name, and the value is everything after the first
					// '='. For example, "a=b=c" gives name "a" and value "b=c".
					while(st.hasMoreTokens()){

						if (Count != 0){
							if (atempValue == null)
								atempValue = new StringBuffer(st.nextToken());
							else
								atempValue.append(st.nextToken());
						}

						if (Count == 0){
							atempName = st.nextToken();
							Count=Count+1;
						}
					}

					//Populate the values list and add it to
					//the properties list
					String aValue = null;
					// "name=" yields a null value, which saveProperties writes back as "name=".
					if (buf.indexOf("=") < buf.length() - 1)
					 	aValue = buf.substring(buf.indexOf("=") + 1);

					String aName = null;
					boolean encrypted = false;
					// A name ending in ".Encrypted" marks the property encrypted, and that
					// suffix is cut. For example, "db.pwd.Encrypted"
					// becomes name "db.pwd".
					int pos1 = atempName.lastIndexOf(".Encrypted");

					if (pos1 >= 0 && atempName.trim().endsWith(".Encrypted")){
						aName = atempName.substring(0,pos1);
						encrypted = true;
					}else{
						aName = atempName;
						encrypted = false;
					}

					// Comment lines gathered since the previous property are attached here. Loaded
					// entries are never marked deleted.
					YProperty ypr = new YProperty(aName,aValue,(Comment == null) ? null:Comment.toString(),new Boolean(encrypted),new Boolean(false));
					yp.add(ypr);

					listUpdated = true;

					//Unset comments
					Comment = null;
			  }
		   } //Endwhile for buf != null

		  //If listUpdated is false, Comment will contain the Final comments
		  if (!listUpdated && Comment != null)
			 finalComments = Comment.toString();

		}finally{

			if (br != null) {
				br.close();
			}

		}

		return yp;
	}


	public static void main (String args[]){

		// Loads and rewrites the same file in place.
		YPropertyMgr ymgr = new YPropertyMgr("D:"+File.separatorChar +"props" +File.separatorChar + "46carrier.properties");

		try {
			List ypl = ymgr.loadProperties();
			ymgr.saveProperties(ypl);
		}catch (Exception e){
			e.printStackTrace();
		}

		System.exit(0);

	}

	private String buf = null;
	String filename=null;
	String finalComments = null;
}
