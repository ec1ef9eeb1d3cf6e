package com.pelmevel.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCException;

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
        try {
            FTPBean remote = new FTPBean(sServerName,iServerPort,sUserId,sPassWd,bVer);
	        for(int i=0;i< filesToPut.length;i++) {
	            remote.setRemoteDirectory(filesToPut[i].destDir);
	            remote.storeFile(filesToPut[i].destFileName,
	                             filesToPut[i].localDir + filesToPut[i].localFileName,
	                             filesToPut[i].mode);
	        }        
	        remote.logout();	      
        }catch(Exception ex) {
            ex.printStackTrace();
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
        try {
            FTPBean remote = new FTPBean(sServerName,iServerPort,sUserId,sPassWd,bVer);
            remote.setRemoteDirectory(filesToGet[0].destDir);
	        if(filesToGet[0].fullName) { 
	            remote.retrieveFile(filesToGet[0].destFileName,filesToGet[0].localDir,
	                             filesToGet[0].localFileName,
	                             filesToGet[0].mode);  
	        }else {
	            String sFileToken;
	            if(filesToGet[0].destFileName.equals("")) {
	                sFileToken = null;
	            }else {
	                sFileToken = filesToGet[0].destFileName;
	            }
	            List colFileList = remote.listRemoteDirectory(sFileToken);
	            Iterator itr = colFileList.iterator();
		    	while(itr.hasNext()){
					String sFile = (String)itr.next();
	            	remote.retrieveFile(sFile,filesToGet[0].localDir,
	                             		sFile,
	                             		filesToGet[0].mode);  		    			    	
		        }            	            	
	        }                         
	        remote.logout();	      
        }catch(Exception ex) {
            ex.printStackTrace();
            throw new YFCException(ex);
        }
    }   
}
