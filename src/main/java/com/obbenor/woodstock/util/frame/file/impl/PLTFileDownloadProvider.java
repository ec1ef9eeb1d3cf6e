package com.obbenor.woodstock.util.frame.file.impl;

import com.obbenor.woodstock.util.frame.colony.util.FactResolverFactory;
import com.obbenor.woodstock.util.frame.colony.xapi.ColonyApiHelper;
import com.obbenor.woodstock.util.frame.file.base.IFileDownloadProvider;
import com.obbenor.woodstock.util.frame.file.base.PLTFileAttachmentUtil;
import com.obbenor.woodstock.util.frame.file.base.PLTFileHandlerObj;
import com.obbenor.woodstock.util.frame.file.base.PLTVirusScanResponse;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.PLT_File_AttachmentDBHome;
import com.pelmevel.shared.dbi.PLT_File_Attachment;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.PLTFileDownloadAPIRegistry;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.ui.backend.YFCContextParams;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;

/**
 * Provides Entry point to downloading File associated with a transaction.
 * <p>
 * When authorization is required for the application, the request is
 * authorized through a registered API before the file is downloaded.
 */
public abstract class PLTFileDownloadProvider implements IFileDownloadProvider {

    // Servlet init parameter that turns download authorization on or off
    // for the application.
    private static final String USE_AUTHORIZATION = "sc-file-download-authorization-required";
    /**
     * Shared by all instances and starts as true. An init whose context lacks the parameter keeps
     * whatever value the previous init left.
     */
    private static boolean bAuthorizationRequired = true;
    /**
     * Created at most once per instance, in init; authorizeRequest uses it to build the
     * environment and call the API.
     */
    private YIFApi localApi;
    private static final YFCLogCategory cat = YFCLogCategory.instance(PLTFileDownloadProvider.class);
    /**
     * Maps each console application id to its authorization flag. It is filled only by init and
     * shared by every provider.
     */
    private static Map<String, Boolean> appAuthorizationMap = new HashMap<String, Boolean>();
    
    /**
     * Boolean.valueOf is true only for "true" in any case. Any other non-empty value, such as
     * "yes", turns authorization off for this application.
     */
    public void init(ServletContext context) throws Exception {
        String authorizationRequired = context.getInitParameter(USE_AUTHORIZATION);
        if (!YFCCommon.isStringVoid(authorizationRequired)) {
            bAuthorizationRequired = Boolean.valueOf(authorizationRequired).booleanValue();
        }
        String applicationId = YFCContextParams.getInstance(context).getConsoleApplicationId();
        appAuthorizationMap.put(applicationId, bAuthorizationRequired);
        try {
            if (localApi == null) {
                localApi = YIFClientFactory.getInstance().getLocalApi();
                cat.debug("Successfully intialized the local api");
            }
        } catch (YIFClientCreationException e) {
            cat.fatal("Could not create local client", e);
            // Only the message text of the creation failure is carried into the ServletException.
            throw new ServletException(e.toString());

        }
        
    }

    /**
     * The order matters: session check, then parsing the input, then the required key, and
     * authorization last, because it needs the key.
     */
    public void preDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {

        isRequestValid(request);

        YFCDocument fileDownloadInDoc = getFileDownloadInput(request, response);

        String fileAttKey = fileDownloadInDoc.getDocumentElement().getAttribute("FileAttachmentKey");
        if (YFCCommon.isStringVoid(fileAttKey)) {
            cat.debug(" Cannot download File.FileAttachmentKey is not provided ");
            throw new YFCException("PLTF012", "FileAttachmentKey is not provided");
        }
        String applicationId = getApplicationId(request);
        // Authorization runs only here. download does not call preDownload itself.
        if (isAuthorizationRequired(applicationId)) {
            authorizeRequest(request, response, fileAttKey, applicationId);
        } else {
            cat.debug(" File download authorization not required. ");
        }
    }

    /**
     * Checks whether a valid session exists or not.
     * 
     * @param request
     */
    protected void isRequestValid(HttpServletRequest request) {
        if (!PLTFileAttachmentUtil2.checkLogin(request)) {
            YFCException e = new YFCException("PLTF006", "InvalidSession");
            cat.error(e);
            throw e;
        }
    }

    /**
     * Returns the id of the application associated with the servlet
     * 
     * @param request
     * @return
     */
    protected String getApplicationId(HttpServletRequest request) {
        // getSession(false) does not create a session, so this needs one that already exists.
        return YFCContextParams.getInstance(request.getSession(false).getServletContext())
        .getConsoleApplicationId();
    }
    
    /**
     * Constructs the file download input xml with File Attachment element from
     * the request.
     * 
     * @param request
     * @param response
     * @return XML instance for the file download input
     */
    private YFCDocument getFileDownloadInput(HttpServletRequest request, HttpServletResponse response) {

        // An empty parameter is rejected with PLTF002 before any parsing.
        String fileDownloadInput = PLTFileAttachmentUtil.getParameter(request, "FileDownloadInput");
        if (YFCCommon.isStringVoid(fileDownloadInput)) {
            cat.debug("File Download Input is not provided.");
            throw new YFCException("PLTF002", "File Download Input is not provided");
        }
        return getFileDownloadInput(fileDownloadInput, request, response);
    }

    /**
     * A hook to provide your authorization logic for this file attachment. The
     * registered API is invoked and its output must contain the requested
     * file attachment key.
     * 
     * @param request
     *            HttpServletRequest instance used for this download
     * @param response
     *            HttpServletResponse instance associated with above request
     * @param fileAttKey
     *            key of the requested file attachment
     * @param applicationId
     *            id of the application
     * @return the file name of the matching file attachment, if the user
     *         is authorized to access the File
     * @throws Exception
     */
    protected String authorizeRequest(HttpServletRequest request, HttpServletResponse response,
            String fileAttKey, String applicationId) throws Exception {

        // Runs the registered API as the session's user, with the API's download template applied.
        // Access is granted only if the output lists the requested key.
        HttpSession session = request.getSession(false);

        String apiName = PLTFileAttachmentUtil.getParameter(request, "APIName");
        String apiInput = PLTFileAttachmentUtil.getParameter(request, "APIInput");
        YFCDocument template = validateDownloadRequest(fileAttKey, applicationId, apiName, apiInput);

        Document envDoc = createEnvironmentDoc(session);
        YFSEnvironment env = localApi.createEnvironment(envDoc);
        env.setApiTemplate(apiName, template.getDocument());

        Document retDoc = localApi.invoke(env, apiName, getAuthorizeAPIInput(apiInput, request,
                response).getDocument());

        // A missing FileAttachments list and a non-matching key both yield an empty string. Either
        // way the request gets the same YCP0045 error.
        String validFile = isValidFile(retDoc, fileAttKey);
        if (YFCCommon.isStringVoid(validFile)) {
            cat.debug(" File Attachment Key is Incorrect " + fileAttKey);
            throw new YFCException("YCP0045",
                                   "File Attachment record does not exist or the user is not authorized to access it");
        }
        return validFile;
    }
    
    private YFCDocument validateDownloadRequest(String fileAttKey, String applicationId, String apiName, String apiInput) {
        cat.debug(" authorization is required to download file with file attachment key : "
                + fileAttKey);

        // All three checks below fail with the same code, PLTF003; only the message tells them
        // apart.
        if (YFCCommon.isStringVoid(apiName) || YFCCommon.isStringVoid(apiInput)) {
            cat.debug("API Name or API Input is not provided to authorize File Download");
            throw new YFCException("PLTF003", "API Name or API Input is not provided to authorize File Download");
        }

        // Registration is per application id, so an API allowed for one application is refused for
        // another.
        if (!isAPIRegisteredForAuthorization(applicationId, apiName)) {
            cat.debug(" API provided for File Download authorization is not registered "
                    + apiName);
            throw new YFCException("PLTF003", " API provided for File Download authorization is not registered ");

        }
        YFCDocument template = YCPTemplateManager.getInstance().getFileDownloadAPITemplate(apiName);
        if (YFCObject.isVoid(template)) {
            cat.debug(" Template not found for api authorization ");
            throw new YFCException("PLTF003", "Template not found for File Download API Authorization");
        }
        return template;
    }
    
    /**
     * Precondition: init has run for this application. Otherwise the map has no entry, and
     * unboxing null throws NullPointerException.
     */
    private boolean isAuthorizationRequired(String appCode) {
        return appAuthorizationMap.get(appCode).booleanValue();
    }

    /**
     * Iterate through the Authorization API output docuement and verify if
     * inFileAttachmentKey matches any key in the out doc
     * 
     * @param outDoc
     *            xml contianing the FileAttachment key
     * @param inFileAttachmentKey
     * @return the file name of the matching record, or an empty string if none matches
     */
    private String isValidFile(Document outDoc, String inFileAttachmentKey) {
        // Only FileAttachment children of FileAttachments under the root element are examined, and
        // the first matching key wins.
        YFCDocument doc = YFCDocument.getDocumentFor(outDoc);
        YFCElement elem = doc.getDocumentElement();
        YFCElement fileAttachments = elem.getChildElement("FileAttachments");
        if (YFCCommon.isVoid(fileAttachments)) {
            cat.debug(" api didn't return file attachments ");
            return "";
        }
        for (YFCElement fileAttachment : fileAttachments.getChildren("FileAttachment")) {
            String fileAttachmentKey = fileAttachment.getAttribute("FileAttachmentKey");
            // An empty key in the API output never matches, even against an empty requested key.
            if (!YFCCommon.isStringVoid(fileAttachmentKey)
                    && fileAttachmentKey.equals(inFileAttachmentKey)) {
                return fileAttachment.getAttribute("FileName");
            }
        }
        cat.debug(" no matching file attachment record found for file attachment key : "
                + inFileAttachmentKey);
        return "";
    }

    private boolean isAPIRegisteredForAuthorization(String applicationId, String apiName) {
        return PLTFileDownloadAPIRegistry.getInstance().isAPIRegistered(applicationId, apiName);
    }

    /**
     * Gets the ProgId from the currently logged in session
     * 
     * @param session
     * @return
     */
    private String getProgID(HttpSession session) {
        // Falls back to ycp_who_ProgId when ProgId is absent. The result can still be null.
        String prog = (String) session.getAttribute("ProgId");
        if (YFCCommon.isVoid(prog)) {
            prog = (String) session.getAttribute("ycp_who_ProgId");
        }
        return prog;
    }

    /**
     * Gets the UserID from the currently logged in session
     * 
     * @param session
     * @return
     */
    private String getUserID(HttpSession session) {
        String user = (String) session.getAttribute("UserId");
        if (YFCCommon.isVoid(user)) {
            // When UserId is absent, the session must hold a CurrentUser element, or this line
            // throws NullPointerException.
            user = ((YFCElement) session.getAttribute("CurrentUser")).getAttribute("Loginid");
        }
        return user;
    }

    /**
     * Constructs the environment input for authorization API
     * 
     * @param session
     * @return
     */
    private Document createEnvironmentDoc(HttpSession session) {
        // The attribute names userId, progId and tokenId form the environment document passed to
        // createEnvironment.
        YFCDocument doc = YFCDocument.createDocument("YFSEnvironment");
        YFCElement elem = doc.getDocumentElement();
        String user = getUserID(session);
        elem.setAttribute("userId", user);
        String prog = getProgID(session);
        elem.setAttribute("progId", prog);
        elem.setAttribute("tokenId", (String) session.getAttribute("UserToken"));
        return doc.getDocument();
    }
    
    /**
     * Constructs the file download xml input object from FileDownloadInput request.
     * This method could be overriden in subclasses.
     * 
     * @param xmlStr
     *            XML Input String
     * @param request
     *            HttpServletRequest instance associated with this download
     * @param response
     *            HttpServletResponse instance associated with this download
     * @return XML instance for the file Download Input
     */
    protected YFCDocument getFileDownloadInput(String xmlStr, HttpServletRequest request,
            HttpServletResponse response) {
        return YFCDocument.getDocumentFor(xmlStr);
    }

    /**
     * Hook for subclasses; by default the APIInput string is parsed unchanged.
     */
    protected YFCDocument getAuthorizeAPIInput(String xmlStr, HttpServletRequest request,
            HttpServletResponse response) {
        return YFCDocument.getDocumentFor(xmlStr);
    }

    /**
     * Looks up the file attachment record for the request and writes the
     * file content to the response outputstream.
     * 
     * @param request
     *            HttpServletRequest instance associated with this request
     * @param response
     *            HttpServletResponse instance associated with this request
     * @throws Exception
     */
    public void download(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The context runs as the session's user and program. It commits only after the whole file
        // is written and is closed on success and on failure.
        YCPContext ctx = null;
        try {
            HttpSession session = request.getSession(false);
            
            YFCDocument fileAttachmentDoc = getFileDownloadInput(request, response);
            String user = getUserID(session);
            String prog = getProgID(session);
            ctx = new YCPContext(user, prog);
            ctx.setTokenID((String) session.getAttribute("UserToken"));

            downloadFile(ctx, fileAttachmentDoc, response);

            ctx.commit();
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
    }

    /**
     * helper method to read the FileAttachment DB record and write the file
     * content to the response as an attachment.
     * 
     * @param ctx
     *            db context instance
     * @param fileAttachmentDoc
     *            file download input
     * @param response
     *            HttpServletResponse instance
     * @throws IOException
     */
    private void downloadFile(YFCDBContext ctx, YFCDocument fileAttachmentDoc,
            HttpServletResponse response) throws IOException {

        cat.beginTimer("downloadFile");
        PLTJDBCInputStream is = null;

        YFCElement elem = fileAttachmentDoc.getDocumentElement();
        // Paired with popPartition in the finally block below.
        String partitionId = ctx.getPoolResolver().pushPartition("downloadFile");

        // tie in hook to extract any facts
        FactResolverFactory.getInstance().getFactResolver().resolveFactsForEntity(
                ctx.getPoolResolver(), PLT_File_AttachmentDBHome.getInstance().getEntityName(),
                elem);
        // Facts are gathered before getFileAttachment so they are in place when the record is
        // selected.
        ColonyApiHelper.extractExtraFacts((YFSContext) ctx, fileAttachmentDoc);

        // query the key
        PLT_File_Attachment fileAttachment = getFileAttachment(ctx, elem);
        // A missing record and a record with an empty key are treated the same way: YCP0045,
        // carrying the input attributes.
        String fileAttachmentKey = fileAttachment == null ? null : fileAttachment.getFile_Attachment_Key();
        String fileName = fileAttachment == null ? null : fileAttachment.getFile_Name();
        if (YFCCommon.isStringVoid(fileAttachmentKey)) {
            YFCException ex = new YFCException("YCP0045", "File Attachment record does not exist");
            ex.setAttributes(elem.getAttributes());
            throw ex;
        }
        
        if (YFCCommon.isVoid(fileName)) {
            // For example, key "ABC" gives "file_downloaded_ABC".
            fileName = "file_downloaded_" + fileAttachmentKey;
        }

        // keep quotes and line breaks out of the header value
        fileName = fileName.replaceAll("[\"\\r\\n]", "_");
        // Headers must be set before the output stream is written. A name such as a"b.txt is sent
        // as a_b.txt.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        OutputStream os = response.getOutputStream();

        try {
            is = new PLTJDBCInputStream(ctx, fileAttachmentKey);
            // Now call the write function where the file is scanned and decoded.
            writeToStream(fileAttachmentKey, is, os);

        } finally {
            if (is != null) {
                is.close();
            }
            ctx.getPoolResolver().popPartition(partitionId);

            cat.endTimer("downloadFile");
        }

    }
    
    /**
     * Writes the contents of the file associated with the fileAttachmentKey to the stream.
     * If a virus scanner is set up, the file is scanned first; if an encoder is set up,
     * the contents are decoded before being written.
     * @param fileAttachmentKey
     * @param is          Inputstream associated with the file location
     * @param os          OutputStream   
     * @throws IOException
     * @throws FileNotFoundException
     */
    protected void writeToStream(String fileAttachmentKey, InputStream is, OutputStream os) throws IOException, FileNotFoundException {
        // With neither an encoder nor a scanner configured, or with no upload directory, the bytes
        // are copied unchanged. Otherwise the scan runs before any decoding.
        String fileEncoderProp = YFSSystem.getProperty("sc.file.upload.encoder");
        String virusScannerProp = YFSSystem.getProperty("sc.file.upload.virus.scanner");
        String uploadDir = YFSSystem.getProperty("sc.file.upload.dir");
        String quarantineDir = YFSSystem.getProperty("sc.file.upload.quarantine.dir");
        PLTFileHandlerObj fileHandler = PLTFileAttachmentUtil.initializeFileHandler(uploadDir, quarantineDir,virusScannerProp, fileEncoderProp,fileAttachmentKey);

        if ((!YFCCommon.isStringVoid(fileEncoderProp) || !YFCCommon.isStringVoid(virusScannerProp) ) && ! YFCCommon.isStringVoid(uploadDir)) {

            if (fileHandler.isEncoderAvbl()) {
        	fileHandler.setEncoded(true);
            }
          
            fileHandler.setFileAction(PLTFileHandlerObj.DOWNLOAD);
            // First Run the scanner
            if (fileHandler.isVirusScannerAvbl()) {
                PLTVirusScanResponse scan = fileHandler.getVirusScannerImpl().scan(is, fileHandler);
        	
                // "failure" stops the download with PLTF008. "skip" reads from the original
                // stream. "success" reads the scanned copy from the quarantine location.
                if ("failure".equals(scan.getStatusCode())) {
                    YFCException exception = new YFCException("PLTF008", scan.getStatusMessage());
                    cat.error(exception);
                    throw exception;
                } else if ("skip".equals(scan.getStatusCode())) {
        		     // skip the virus scanning and continue with decode
                    if (fileHandler.isEncoded() && fileHandler.isEncoderAvbl()) {
                        fileHandler.getEncoderImpl().decode(is, os);
                        // Marks the content as already decoded, so it is not decoded a second
                        // time.
                        fileHandler.setEncoded(false);
                    } else{
                        PLTFileAttachmentUtil.writeToStream(is, os);
                    }
                } else if ("success".equals(scan.getStatusCode())) {
                    File scannedFile = fileHandler.getScannedFile();
                    if (scannedFile == null || ! scannedFile.exists()) {
                        throw new YFCException("PLTF004",
                                               "File is not found in the Quarantine directory specified after Virus scan");
                    }
                    // After a successful scan, the content comes from the scanned file, not from
                    // is.
                    FileInputStream fileInputStream = new FileInputStream(scannedFile);
                    try {
                    // continue with decoding only if its encoded and if an encoder is already set up.
                    if (fileHandler.isEncoded() && fileHandler.isEncoderAvbl()) {
                        fileHandler.getEncoderImpl().decode(fileInputStream, os);
                        fileHandler.setEncoded(false);
                    } else{
                        // continue with just the scanner and no encoder.
                        PLTFileAttachmentUtil.writeToStream(fileInputStream, os);
                    }
                    } finally {
                        fileInputStream.close();
                    }
                }
            } else {
                // just run the encoder without the scanner. 
                if (fileHandler.isEncoderAvbl()) {
                    fileHandler.getEncoderImpl().decode(is, os);
                    fileHandler.setEncoded(false);
                } else {
                    PLTFileAttachmentUtil.writeToStream(is, os);
                }
            }
        } else {
            PLTFileAttachmentUtil.writeToStream(is, os);
        }
    }

    /**
     * Retrieve the associated FileAttachment Entry
     * @param ctx
     * @param fileAttachmentElem
     * @return the record, or null if it is not found
     */
    private PLT_File_Attachment getFileAttachment(YFCDBContext ctx, YFCElement fileAttachmentElem) {
        // The record is looked up from the attributes of the download input element.
        PLT_File_Attachment fileAttachment = PLT_File_AttachmentDBHome.getInstance().selectWithKey(ctx, fileAttachmentElem);
        if (fileAttachment == null) {
            cat.debug(" file attachment record not found ");
            return null;
        }
        return fileAttachment;
    }

    /**
     * Only a YFCException produces a response; any other exception leaves the response untouched.
     */
    public void sendException(HttpServletRequest request, HttpServletResponse response,
            Exception e) {
        if (e instanceof YFCException) {
            YFCException ex = (YFCException) e;
            String message = ex.getAttribute("ErrorCode") + " : "
                    + ex.getAttribute("ErrorRelatedMoreInfo");

            // Built before the stripping below, so the header still carries ErrorRelatedMoreInfo.
            // ErrorCode PLTF012 gives "PLTF012 : " followed by that text.
            response.setHeader("FileDownloadMsg", message);

            final YFCDocument xml = ex.getXML();
            response.setContentType("text/xml");
            /*
             * Remove bulky stacktrace and DB error info from the error doc.
             */
            if (YFCObject.equals("Errors", xml.getDocumentElement().getNodeName())) {
                // Removes ErrorRelatedMoreInfo from each child, and from Error elements removes
                // Stack children and children with no Name, the name DBErrorCode, or a name
                // starting with SQL or sql.
                for (final Iterator<YFCElement> itr = xml.getDocumentElement().getChildren(); itr
                        .hasNext();) {
                    final YFCElement error = itr.next();
                    if (error.hasAttribute("ErrorRelatedMoreInfo")) {
                        error.removeAttribute("ErrorRelatedMoreInfo");
                    }
                    if ("Error".equals(error.getNodeName())) {
                        for (final Iterator<YFCElement> iterator = error.getChildren(); iterator
                                .hasNext();) {
                            final YFCElement elem = iterator.next();
                            if (elem.getNodeName().equals("Stack")) {
                                error.removeChild(elem);
                                continue;
                            }
                            final String name = elem.getAttribute("Name");
                            if (YFCObject.isVoid(name) || "DBErrorCode".equals(name)
                                    || name.startsWith("SQL") || name.startsWith("sql")) {
                                error.removeChild(elem);
                            }
                        }
                    }
                }
            }
            PLTFileAttachmentUtil.writeXML(response, xml.getDocument());
        }
    }

}
