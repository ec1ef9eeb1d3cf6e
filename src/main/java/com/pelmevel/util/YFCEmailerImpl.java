package com.pelmevel.util;

import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 
 * <br>The Email facility allows one to send Email, using JavaMail. This is an implementation of YFCEmailer
 */
public class YFCEmailerImpl implements YFCConsts, YFCErrors, YFCEmailer {

	private static YFCLogCategory cat = YFCLogCategory
			.instance(YFCEmailerImpl.class);

	// Name of the class which implements the mail service, if configured.
	// When set, it is passed to JavaMail as mail.smtp.class.
	private static final String mailClass = YFCConfigurator.getInstance().getProperty("yfs.email.smtp.class");

    
	/**
	 * <br>The Email facility allows one to send Email, the <b>sendMail():void</b> API verifies the 
	 * inputs and invokes JavaMail facility to send Email
	 * 
	 * @param sProtocol - The Message Transport Protocol. Currently "SMTP" is only supported.
	 * @param sHost - Host to connect to
	 * @param iPort - Port No.
	 * @param sFromAddress - From Address
	 * @param arrTOAddresses - To Addresses
	 * @param arrCCAddresses - CC Addresses
	 * @param arrBCCAddresses - BCC Addresses
	 * @param sSubjectLine - Subject Line
	 * @param sBodyText - Body Text
	 * @param sContentType - Type of body Text. If the body contains Html tags, then specify "text/html", else enter "text/plain"
	 */
    public void sendMail(String sProtocol,String sHost,int iPort,
            String sFromAddress,Address[] arrTOAddresses,Address[] arrCCAddresses,Address[] arrBCCAddresses, 
            String sSubjectLine,String sBodyText,String sContentType) {
        cat.beginTimer("sendMail");
        if ( cat.isVerboseEnabled() ) {
            cat.verbose("Parameters:" + sProtocol + ":" + sHost + ":" + iPort + ":" + sFromAddress + ":" +
                       	YFCLogUtil.toString(arrTOAddresses) + ":" + YFCLogUtil.toString(arrCCAddresses) + ":" +
                       	YFCLogUtil.toString(arrBCCAddresses) + ":" + sSubjectLine + ":" + sBodyText + ":" + sContentType);
        }
        
        try{
            if(YFCUtils.isVoid(sProtocol)) {
                // Cannot determine protocol to use to send mail.
                throw new YFCException("YFCJ10017");
            } else if(!sProtocol.toUpperCase().equals("SMTP")) {
                // Invalid protocol. Currently the Smtp protocol is the only protocol supported.
                throw new YFCException("YFCJ10016" + sProtocol);
            }

            
            if( arrTOAddresses.length <= 0 || YFCUtils.isVoid(sFromAddress)) {
                // Invalid Parameter for the rules.To Address/From Address cannot be Void 
                throw new YFCException("YFCJ10015");
            }

            // Define properties.
            Properties props = new Properties();
            
            props.put("mail.transport.protocol", "smtp");
            if( !YFCCommon.isVoid(mailClass)){
                props.put("mail.smtp.class",mailClass);
            }
            props.put("mail.smtp.host", sHost);
            props.put("mail.smtp.port", String.valueOf(iPort));
        
            // Define message.
            Session ss = Session.getInstance(props, null);
            ss.getTransport(ss.getProvider("smtp"));
            MimeMessage msg = new MimeMessage(ss);
        
            //set "From" address.
            msg.setFrom(new InternetAddress(sFromAddress));
        
            //set "To" address.
            msg.setRecipients(Message.RecipientType.TO, arrTOAddresses);
        
            //set "CC" addresses.
            if(arrCCAddresses.length > 0){
                msg.setRecipients(Message.RecipientType.CC, arrCCAddresses);
            }
        
            //set "BCC" addresses.
            if(arrBCCAddresses.length > 0){
                msg.setRecipients(Message.RecipientType.BCC, arrBCCAddresses);
            }
            // Set the encoding from the yfs.email.template.encoding property, defaulting to UTF-8
			String emltencoding = null;

			emltencoding = YFSSystem.getProperty("yfs.email.template.encoding");

			if (emltencoding != null) {
				if (YFCUtils.isVoid(emltencoding)) {
					emltencoding = "UTF-8";
				}
			} else
				emltencoding = "UTF-8";
            
        
            //set Subject.
            msg.setSubject(sSubjectLine,emltencoding);
           
            if(sContentType.equals("text/plain")) 
				msg.setText(sBodyText,emltencoding);
			else
				msg.setContent(sBodyText, "text/html; charset="+emltencoding);	
            //set current Date.
            msg.setSentDate(new Date());
        
            Transport.send(msg);
            
        }catch (Exception ex) {
            throw new YFCException(ex);
        }
	}

    /**
	 * <br>The Email facility allows one to send Email, the <b>sendMail():void</b> API forwards the inputs to the
	 * sendMail(...) API which accepts the address as InternetAddress
	 * @param sProtocol - The Message Transport Protocol. Currently "SMTP" is only supported.
	 * @param sHost - Host to connect to
	 * @param iPort - Port No.
	 * @param sFromAddress - From Address
	 * @param sTOAddresses - To Addresses
	 * @param sCCAddresses - CC Addresses
	 * @param sBCCAddresses - BCC Addresses
	 * @param sSubjectLine - Subject Line
	 * @param sBodyText - Body Text
	 * @param sContentType - Type of body Text. If the body contains Html tags, then specify "text/html", else enter "text/plain" 
	 */
	public void sendMail(String  sProtocol,String sHost,int iPort,String sFromAddress, 
            String sTOAddresses,String sCCAddresses,String sBCCAddresses, 
            String sSubjectLine,String sBodyText,String sContentType){

		cat.beginTimer("sendMail");
		if (cat.isVerboseEnabled()) {
			cat.verbose("Parameters:" + sProtocol + ":" + sHost + ":" + iPort + ":" + sFromAddress + ":" + sTOAddresses +
					":" + sCCAddresses + ":" +	sBCCAddresses + ":" + sSubjectLine + ":" + sBodyText + ":" + sContentType);
		}

		try {
			//Check for null strings
			if(sTOAddresses==null) sTOAddresses="";
			if(sCCAddresses==null) sCCAddresses="";
			if(sBCCAddresses==null) sBCCAddresses="";

			sendMail(   sProtocol,sHost,iPort,sFromAddress,
					InternetAddress.parse(sTOAddresses), 
					InternetAddress.parse(sCCAddresses), 
					InternetAddress.parse(sBCCAddresses), 
					sSubjectLine,sBodyText,sContentType);    		
		} catch (Exception ex) {
			throw new YFCException(ex);
		}
	}


}
