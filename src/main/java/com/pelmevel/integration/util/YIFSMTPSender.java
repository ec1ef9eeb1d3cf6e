/*
 * Sends one email over SMTP from an XML message. execute first copies the header, body and address
 * lists from the input XML into instance fields. It then parses the comma-joined address strings
 * and passes everything to sendEmail. sendEmail checks the protocol and addresses, and borrows a
 * pooled SMTP session and transport keyed by protocol, host and port. It then builds a
 * MimeMessage, connects if needed, sends, and gives the pooled object back on every exit path.
 * Both sendMail overloads adapt other argument forms to sendEmail.
 */
package com.pelmevel.integration.util;

import com.pelmevel.interop.japi.ServiceSuspendException;
import com.pelmevel.interop.japi.YIFRestartableApi;
import com.pelmevel.shared.plt.PLTErrorCodes;
import com.pelmevel.shared.plt.PLTLiterals;
import com.pelmevel.util.YFCConsts;
import com.pelmevel.util.YFCEmailer;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.pool.YCPPoolableObjectKey;
import com.pelmevel.ycp.pool.smtp.YCPSMTPObject;
import com.pelmevel.ycp.pool.smtp.YCPSMTPPoolManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.w3c.dom.Document;

/**
* This class is used to send emails using SMTP.
*/
public class YIFSMTPSender
implements PLTLiterals, YFCConsts, PLTErrorCodes,YIFRestartableApi, YFCEmailer {

	/**
	 * Read once when the class loads; it is passed on as the mail.smtp.class property only when it
	 * is not void.
	 */
	private static final String mailClass = YFCConfigurator.getInstance().getProperty("yfs.email.smtp.class");
	/**
	 * These fields are written by getMailInfoFromXml and read by execute, so each call overwrites
	 * what the previous one left.
	 */
	String sBodyText    = null;
   String sHost        = null;
   String sProtocol    = null;
   String sToAddresses = null;
   String sFromAddress = null;
   String sCcAddresses = null;
   String sBccAddresses = null;
   String sSubject     = null;
   String sContentType    = null;
   int    iPort;

   private YFCLogCategory cat = YFCLogCategory.instance("integration.util.YIFSMTPSender");



   public Document execute(YFSEnvironment env, Document doc) throws ServiceSuspendException,YFCException
   {

      // Must run before the parsing below, because it sets the address fields and turns absent
      // lists into empty strings rather than null.
      getMailInfoFromXml(doc);

      // Update the InternetAddress to the correct format
      InternetAddress[] toAddresses  = null;
      InternetAddress[] ccAddresses  = null;
      InternetAddress[] bccAddresses = null;

      try
      {
         toAddresses  = InternetAddress.parse(sToAddresses );
         ccAddresses  = InternetAddress.parse(sCcAddresses);
         bccAddresses  = InternetAddress.parse(sBccAddresses);
      }
      catch (AddressException e)
      {
         // Malformed addresses surface to callers as YFCException, as do the mail errors below.
         throw new YFCException(e);
      }

      // Send the email
      try
      {
         sendEmail(sProtocol,
                   sHost,
                   iPort,
                   sFromAddress,
                   toAddresses ,
                   ccAddresses ,
                   bccAddresses,
                   sSubject    ,
                   sBodyText   ,
                   sContentType);
      }
      catch (AddressException e)
      {
         throw new YFCException(e);
      }
      catch (NoSuchProviderException e)
      {
         throw new YFCException(e);
      }
      catch (MessagingException e)
      {
         throw new YFCException(e);
      }

      // The input document is handed back as is; no result XML is built.
      return doc;
   }


   private void getMailInfoFromXml(Document indoc) {

      YFCDocument doc = YFCDocument.getDocumentFor(indoc);
      YFCElement root = doc.getDocumentElement();
      // An empty input document is rejected before any child element is read.
      if(root == null) throw new YFCException("YCP0001"); //input XML is blank

      //Message Detail element
      YFCElement msgData = root.getChildElement("MessageDetail");
      // The whole body comes from the node value of MessageDetail.
      sBodyText = msgData.getNodeValue();

      //Header element
      YFCElement msgHdr = root.getChildElement("MessageHeader");
      sHost = msgHdr.getAttribute("MailHost");
      sProtocol = msgHdr.getAttribute("MailProtocol");
      sFromAddress = msgHdr.getAttribute("FromAddress");
      sSubject = msgHdr.getAttribute("SubjectText");
      sContentType = msgHdr.getAttribute("ContentType");
      iPort = msgHdr.getIntAttribute("MailPort");
      // Reset to null because the fields keep values from the previous call; null marks "no
      // address seen yet" for the joining loops.
      sToAddresses = null;
      sCcAddresses = null;
      sBccAddresses = null;

      // ToAddress(es)
         YFCNodeList aNodeList = msgHdr.getElementsByTagName("ToAddress");
         String toAddress = null;
         boolean firstTime = true;
         // Joins each ToAddress EmailID with commas, e.g. "a@x" then "b@y" gives "a@x,b@y";
         // firstTime keeps a leading comma off.
         for ( int i = 0; i < aNodeList.getLength(); ++i) {
             toAddress = ((YFCElement) aNodeList.item(i)).getAttribute("EmailID") ;
          if (firstTime)
            {
              sToAddresses = toAddress;
              firstTime = false;
         }
           else
              sToAddresses += "," + toAddress;
         }


        // CCAddress(es)
         firstTime = true;
         // The CC and BCC lists are joined the same way, with firstTime reset before each loop.
         aNodeList = msgHdr.getElementsByTagName("CCAddress");
         String ccAddress = null;
             for ( int i = 0; i < aNodeList.getLength(); ++i) {
              ccAddress = ((YFCElement) aNodeList.item(i)).getAttribute("EmailID") ;
                  if (firstTime)
                    {
                     sCcAddresses = ccAddress;
                     firstTime = false;
                 }
                   else
                      sCcAddresses += "," + ccAddress;
             }

        // BCCAddress(es)
         firstTime = true;
         aNodeList = msgHdr.getElementsByTagName("BCCAddress");
         String bccAddress = null;
         for ( int i = 0; i < aNodeList.getLength(); ++i) {
               bccAddress = ((YFCElement) aNodeList.item(i)).getAttribute("EmailID") ;
               if (firstTime) {
                 sBccAddresses = bccAddress;
                 firstTime = false;
                }
               else
                  sBccAddresses += "," + bccAddress;
          }

        // Lists with no entries become empty strings, so the parse calls receive a string and
        // produce empty arrays.
        if (sToAddresses  == null) sToAddresses  = "";
        if (sCcAddresses  == null) sCcAddresses  = "";
        if (sBccAddresses == null) sBccAddresses = "";
   }


   /**
    * This method will send an email out to one or more reipients and via one or more CCs or one or more BCCs.
    */
    public void sendEmail(String              sProtocol,
                         String              sHost,
                         int                 iPort,
                         String              sFromAddress,
                         Address []          arrTOAddresses,
                         Address []          arrCCAddresses,
                         Address []          arrBCCAddresses,
                         String              sSubjectLine,
                         String              sBodyText,
                         String              sContentType
                      )    throws NoSuchProviderException,
                                  AddressException,
                                  MessagingException,
                                  ServiceSuspendException,
                                  YFCException
   {

      cat.debug("YFCEmailerImpl.sendMail");
      cat.debug("YFCEmailerImpl.sendMail" + sProtocol + " " + sHost + " " + sFromAddress);

      // The protocol must be present and equal "SMTP" ignoring case, so "smtp" passes and "IMAP"
      // fails.
      if ( YFCUtils.isVoid(sProtocol))
      {
      	  throw new YFCException("YFC_MAIL_PROTOCOL_NOT_SPECIFIED");
      }

      if ( !(sProtocol.toUpperCase().equals("SMTP" )))
      {
         throw new YFCException("YFCJ_MAIL_PROTOCOL_NOT_SUPPORTED " + sProtocol);
      }

      // at least one TO address and a FROM address are required
      if ((arrTOAddresses.length > 0) && !(YFCUtils.isVoid(sFromAddress)))
      {

         // Reached only with at least one TO address and a non-void sender; otherwise the else
         // branch throws.
         Properties props = new Properties();
         props.put("mail.transport.protocol", "smtp");

         if (!YFCCommon.isVoid(mailClass)) {
        	 props.put("mail.smtp.class", mailClass);
         }
         props.put("mail.smtp.host", sHost);
         // With sendpartial set, JavaMail still delivers to the valid recipients when the server
         // rejects some of them.
         props.put("mail.smtp.sendpartial", "true");
         // The port is set only when positive; otherwise JavaMail uses its default SMTP port.
         if (iPort > 0) {
        	 props.put("mail.smtp.port", "" + iPort);
         }
         // Boolean.getBoolean reads the JVM system property mail.debug, not the mail properties
         // built here.
         if (Boolean.getBoolean("mail.debug")) {
        	 props.put("mail.debug","true");
         }

    	 YCPPoolableObjectKey key = new YCPPoolableObjectKey ();
    	 key.setConfigObj(props);
    	 key.setIsTransacted(false);
    	 // Host mail.example and port 25 give the key "SMTP|mail.example|25" (protocol case as
    	 // given), so sessions are pooled per protocol, host and port.
    	 key.setKey(sProtocol+"|"+sHost+"|"+iPort);
    	 key.setType("SMTP");

    	 // From here the borrowed object must go back to the pool on every path; each catch and
    	 // the final finally return it.
    	 YCPSMTPObject smtpObj  = (YCPSMTPObject)YCPSMTPPoolManager.getInstance().borrowObject(key);
    	 Transport smtpTP = smtpObj.getTransport();
         //make a message context
         MimeMessage msg = new MimeMessage(smtpObj.getSession());
         try {
         msg.setFrom(new InternetAddress(sFromAddress));

         //always have one TO address
         msg.setRecipients(Message.RecipientType.TO, arrTOAddresses);


         //have a CC address only if specified
         if (arrCCAddresses.length > 0)
         {
            msg.setRecipients(Message.RecipientType.CC, arrCCAddresses);
         }

         //have a BCC address only if specified
         if (arrBCCAddresses.length > 0)
         {
            msg.setRecipients(Message.RecipientType.BCC, arrBCCAddresses);
         }

         String emltencoding = null;
		emltencoding = YFSSystem.getProperty("yfs.email.template.encoding");
		// UTF-8 is used when no template encoding is configured.
		if(YFCCommon.isVoid(emltencoding)) emltencoding = "UTF-8";
		msg.setSubject(sSubjectLine);
        // Only an exact "text/plain" content type is sent as plain text; anything else, including
        // a void value, is sent as HTML with the chosen charset.
        if (!(YFCCommon.isVoid(sContentType)) && (sContentType.equals("text/plain")))
         {
            msg.setText(sBodyText,emltencoding);
         }
         else
             {
                msg.setContent(sBodyText, "text/html;charset=" +emltencoding);
             }
        msg.setSentDate(new Date());
         } catch (MessagingException mex) {
            // Returned to the pool before rethrowing so a message-building failure does not keep
            // the pooled object.
            YCPSMTPPoolManager.getInstance().returnObject(key, smtpObj);
            throw mex;
         }

         cat.debug("YIFSMTPSender: The message is:  " + msg);

		 try {
			// A pooled transport may already be connected; connect is called only when it is not.
			if(!smtpTP.isConnected()){
				smtpTP.connect();
			}
			} catch (MessagingException me ) {
				cat.fatal("Could not connect to SMTP Server", me);
				YCPSMTPPoolManager.getInstance().returnObject(key, smtpObj);
				// A connection failure is reported as ServiceSuspendException rather than
				// YFCException, after the object is returned.
				throw new ServiceSuspendException(me.toString());
			}
		try {
		// getAllRecipients gathers the TO, CC and BCC addresses together, so one send covers all
		// of them.
		if (smtpTP.isConnected())
		smtpTP.sendMessage(msg,msg.getAllRecipients());
		} catch (MessagingException me2) {
			  throw new YFCException(me2);
		} finally {
			// The object goes back to the pool whether sending succeeded or threw.
			YCPSMTPPoolManager.getInstance().returnObject(key, smtpObj);
		}

      }
      else
      {
         // Thrown when there is no TO address or the sender is void.
         throw new YFCException("YFCJ_MAIL_FROM_AND_TO_ADDRESSES_REQUIRED");
      }

      return;
   }

	/**
	 * Array form of the emailer call; it passes all arguments straight to sendEmail.
	 */
	public void sendMail(String sProtocol, String sHost, int iPort, String sFromAddress, Address[] arrTOAddresses, Address[] arrCCAddresses, Address[] arrBCCAddresses, String sSubjectLine, String sBodyText, String sContentType) throws Exception {
		sendEmail(sProtocol, sHost, iPort, sFromAddress, arrTOAddresses, arrCCAddresses, arrBCCAddresses, sSubjectLine, sBodyText, sContentType);
	}

	/**
	 * String form: each address list is a comma-separated string that is parsed here before
	 * sendEmail is called.
	 */
	public void sendMail(String sProtocol, String sHost, int iPort, String sFromAddress, String sTOAddresses, String sCCAddresses, String sBCCAddresses, String sSubjectLine, String sBodyText, String sContentType) throws Exception {
		cat.beginTimer("sendMail");
		try {
			if(YFCLogManager.verboseEnabled) {
				cat.verbose("Parameters:"+sProtocol+":"+sHost+":"+iPort+":"+sFromAddress+":"+sTOAddresses+":"+sCCAddresses+":"+sBCCAddresses+":"+sSubjectLine+":"+sBodyText+":"+sContentType);
			}
			// Null lists become empty strings so parse returns empty arrays and sendEmail's length
			// checks see zero.
			if ( sTOAddresses == null) sTOAddresses = "";
            if ( sCCAddresses == null) sCCAddresses = "";
            if ( sBCCAddresses == null) sBCCAddresses = "";

			sendEmail( sProtocol,
			  sHost,
			  iPort,
			  sFromAddress,
			  InternetAddress.parse(sTOAddresses),
			  InternetAddress.parse(sCCAddresses),
			  InternetAddress.parse(sBCCAddresses),
			  sSubjectLine,
			  sBodyText,
			  sContentType);
		} catch (YFCException yfcex) {
			// YFCException and ServiceSuspendException pass through unchanged; any other
			// exception, such as an AddressException from parse, is wrapped.
			throw yfcex;
		} catch ( ServiceSuspendException srex) {
			throw srex;
		} catch(Exception ae) {
			throw new YFCException(ae);
		} finally {
			// The timer started above is ended in finally, so failed sends are timed too.
			cat.endTimer("sendMail");
		}
	}
}
