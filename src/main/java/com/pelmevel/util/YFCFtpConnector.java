package com.pelmevel.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 *
 * <br>The ftp facility allows one to upload and download files using FTP.
 */
public class YFCFtpConnector { 
    private static YFCLogCategory cat = YFCLogCategory.instance(YFCFtpConnector.class);      
       
    /**
	 * The ftp facility allows one to upload files using FTP.
	 * @param sServerName - Name of the destination site.
	 * @param iServerPort - What is the port number of the server.
	 * @param sUserId - User id to connect to the destination host.
	 * @param sPassWd - Specifies the password for the user id to log on to the remote host. 
	 * @param filesToPut - Specifies the name of the local file, the destination directory and the name of the file to be created on the remote site. 
          The following is the pseudo code used to invoke this API from a SCO.
          YFCFtpFile filePut = new YFCFtpFile(); 
          filePut.localDir = "/apphome/yantra/cfg"; 
          filePut.destDir = "/yantra/cfg"; 
          filePut.localFileName = "yfc.properties"; 
          filePut.destFileName = "yfc.properties"; 
                    
          YFCFtpFile[] arrFilePut = {filePut}; 
          YFCFtpConnector.put("ftp.example",21,"myUserId","myPwd",arrFilePut);    
	 */
	public static void put(String sServerName,int iServerPort,String sUserId,
				    String sPassWd,YFCFtpFile[] filesToPut) {
        cat.beginTimer("put");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("Parameters:" + sServerName + ":" + iServerPort + ":" + sUserId + ":" +
                        "****" + ":" + YFCLogUtil.toString(filesToPut) );
        }        
        boolean bVer = true;
        FTPBean remote = null;
        try {
            remote = new FTPBean(sServerName,iServerPort,sUserId,sPassWd,bVer);
	        for(int i=0;i< filesToPut.length;i++) {
	            remote.setRemoteDirectory(filesToPut[i].destDir);
	            remote.storeFile(filesToPut[i].destFileName,
	                             joinLocalPath(filesToPut[i].localDir, filesToPut[i].localFileName),
	                             filesToPut[i].mode);
	        }        
	        remote.logout();	      
        }catch(Exception ex) {
            ex.printStackTrace();
            if (remote != null) {
                try { remote.logout(); } catch (Exception e) { }
            }
            throw new YFCException(ex);
        }            
	    
    }
   
    /**
	 * <br>The ftp facility allows download files using FTP.
	 * @param sServerName - Name of the source site.
	 * @param iServerPort - What is the port number of the server.
	 * @param sUserId - User id to connect to the source host.
	 * @param sPassWd - Specifies the password for the user id to log on to the remote host.
	 * @param filesToGet - Specifies the name of the destination file, the local directory and the name of the file to be created on the local site. 
          The following is the pseudo code used to invoke this API from a SCO.
          YFCFtpFile filePut = new YFCFtpFile(); 
          filePut.localDir = "/apphome/yantra/cfg"; 
          filePut.destDir = "/yantra/cfg"; 
          filePut.localFileName = "yfc.properties"; 
          filePut.destFileName = "yfc.properties"; 
                    
          YFCFtpFile[] arrFilePut = {filePut};    
          YFCFtpConnector.get("ftp.example",21,"myUserId","myPwd",arrFilePut); 
	*/
	public static void get(String sServerName,int iServerPort,String sUserId,
				    String sPassWd,YFCFtpFile[] filesToGet) {
		
        cat.beginTimer("get");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("Parameters:" + sServerName + ":" + iServerPort + ":" + sUserId + ":" +
                        "****" + ":" + YFCLogUtil.toString(filesToGet) );
        }             
        boolean bVer = true;
        FTPBean remote = null;
        try {
            remote = new FTPBean(sServerName,iServerPort,sUserId,sPassWd,bVer);
	        for(int i=0;i< filesToGet.length;i++) {
	            remote.setRemoteDirectory(filesToGet[i].destDir);
	            if(filesToGet[i].fullName) { 
	                remote.retrieveFile(filesToGet[i].destFileName,filesToGet[i].localDir,
	                                 filesToGet[i].localFileName,
	                                 filesToGet[i].mode);  
	            }else {
	                String sFileToken;
	                if(filesToGet[i].destFileName.equals("")) {
	                    sFileToken = null;
	                }else {
	                    sFileToken = filesToGet[i].destFileName;
	                }
	                List colFileList = remote.listRemoteDirectory(sFileToken);
	                Iterator itr = colFileList.iterator();
		    	    while(itr.hasNext()){
					    String sFile = (String)itr.next();
	            	    remote.retrieveFile(sFile,filesToGet[i].localDir,
	                             		    sFile,
	                             		    filesToGet[i].mode);  		    			    	
		            }            	            	
	            }                         
	        }
	        remote.logout();	      
        }catch(Exception ex) {
            ex.printStackTrace();
            if (remote != null) {
                try { remote.logout(); } catch (Exception e) { }
            }
            throw new YFCException(ex);
        }
    }   

    private static String joinLocalPath(String dir, String name) {
        if (dir != null && dir.length() > 0 && !dir.endsWith("/") && !dir.endsWith(File.separator)) {
            return dir + File.separator + name;
        }
        return dir + name;
    }
}
