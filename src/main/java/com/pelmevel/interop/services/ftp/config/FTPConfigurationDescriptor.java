/*
 * Describes the FTP transport: named receiver and sender node configs, each an FTPBaseConfig that
 * is filled from a UI link's property element. FTPContext reads both lists and builds an FTPSender
 * per sender and FTPReceiver threads per receiver. The same node fields drive FTPContext.connect
 * (protocol, server, login) and the staging and completion steps of sending and receiving.
 */
package com.pelmevel.interop.services.ftp.config;

import com.ibm.sterling.Utils;
import com.pelmevel.interop.services.ConfigurationDescriptor;
import com.pelmevel.interop.services.ExceptionProperties;
import com.pelmevel.interop.services.InvalidConfigurationException;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.interop.ui.backend.YIFUILink;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Configuration of the FTP transport: the receivers (download) and senders (upload) of a server.
 * Each list is null until something is added to it.
 */
public class FTPConfigurationDescriptor extends ConfigurationDescriptor {

    /**
     * Must stay equal to FTPContextFactory's factoryID, which is returned here as the service
     * name.
     */
    private static final String factoryID = "com.pelmevel.interop.services.ftp.FTPContextFactory";
    private String description;
    private Collection receiverConfigs;
    private Collection senderConfigs;

    /**
     * Stored as given; nothing here parses or checks it.
     */
    public void setDescription(String xmlDescription) throws InvalidConfigurationException {
        description = xmlDescription;
    }

    public String getDescription() { return description; }
    public String getServiceName() { return factoryID; }
    public String getType() { return "FTP"; }

    /**
     * Returns the live list, or null when empty; FTPContext treats null as empty.
     */
    public Collection getReceiverConfigs() { return receiverConfigs; }
    public Collection getSenderConfigs() { return senderConfigs; }

    /**
     * The list is created on the first add, and duplicates are kept.
     */
    public void addReceiverConfig(ReceiverConfig c) {
        if (receiverConfigs == null)
            receiverConfigs = new ArrayList();
        receiverConfigs.add(c);
    }

    public void addSenderConfig(SenderConfig c) {
        if (senderConfigs == null)
            senderConfigs = new ArrayList();
        senderConfigs.add(c);
    }

    /**
     * The settings of one FTP (or SFTP) node: server, login, directories and suffixes on both
     * sides, polling, transfer mode and compression.
     */
    public static class FTPBaseConfig extends TransportProperties {
        private String flowName;
        private String subFlowName;
        /**
         * Stays 1 for senders, since init reads Threads only for receivers; FTPContext starts this
         * many FTPReceiver threads.
         */
        private int numThreads = 1;
        private boolean isReceiver;
        private String serverName;
        private String userId;
        private String password;
        /**
         * The default applies to both FTP and SFTP unless Port is set.
         */
        private int port = 21;
        private String localStagingDir;
        private String localCompletionDir;
        private String localCompletionSuffix;
        private String localFileSeparator;
        private String remoteStagingDir;
        private String remoteCompletionDir;
        private String remoteCompletionSuffix;
        private String remoteFileSeparator = "/";
        /**
         * In seconds; 0 until set, and FTPReceiver waits at least 1 second between polls.
         */
        private long pollingFrequency;
        private boolean compress;
        private boolean isBinaryTransfer;
        private boolean useSFTP;
        private ExceptionProperties exceptionProperties;

        /**
         * Sets isReceiver first; when there is no property element, every other field keeps its
         * default. flowName is never set here and comes only from setFlowName.
         */
        public void init(YIFUILink uiLink) {
            isReceiver = Utils.isTrue(uiLink.getIsReceiver());
            YFCElement p = uiLink.getPropElem();
            if (p == null)
                return;
            subFlowName = p.getAttribute("RunTimeId");
            serverName = p.getAttribute("ServerName");
            userId = p.getAttribute("UserId");
            password = p.getAttribute("Password");
            // Parsed only when non-empty, so an empty attribute keeps 21.
            if (!YFCCommon.isVoid(p.getAttribute("Port")))
                port = p.getIntAttribute("Port");
            localStagingDir = p.getAttribute("LocalStagingDir");
            localCompletionDir = p.getAttribute("LocalCompletionDir");
            localCompletionSuffix = p.getAttribute("LocalCompletionSuffix");
            // Defaults to the platform separator, for example "\" on Windows.
            localFileSeparator = p.getAttribute("LocalFileSeparator", java.io.File.separator);
            remoteStagingDir = p.getAttribute("RemoteStagingDir");
            remoteCompletionDir = p.getAttribute("RemoteCompletionDir");
            remoteCompletionSuffix = p.getAttribute("RemoteCompletionSuffix");
            // An absent attribute gives "/", the same value as the field's initializer.
            remoteFileSeparator = p.getAttribute("RemoteFileSeparator", "/");
            if (!YFCCommon.isVoid(p.getAttribute("PollingFrequency")))
                pollingFrequency = Long.parseLong(p.getAttribute("PollingFrequency").trim());
            compress = Utils.isTrue(p.getAttribute("Compress"));
            isBinaryTransfer = Utils.isTrue(p.getAttribute("IsBinaryTransfer"));
            useSFTP = Utils.isTrue(p.getAttribute("UseSFTP"));
            // Threads is ignored for senders.
            if (isReceiver && !YFCCommon.isVoid(p.getAttribute("Threads")))
                numThreads = p.getIntAttribute("Threads");
            // Stays null when the link has no exception element.
            if (uiLink.getExceptionElem() != null)
                exceptionProperties = getExceptionProperties(uiLink.getExceptionElem());
        }

        /**
         * Used as the service id by FTPSender and FTPReceiver, and matched by name in
         * FTPContext.increaseThreadCount, so changing the format changes those ids. Two nodes with
         * the same flow, subflow and server get the same id.
         */
        public String toString() {
            return "FTP[" + flowName + "/" + subFlowName + " " + serverName + "]";
        }

        public int getNumThreads() { return numThreads; }
        public void setSubFlowName(String s) { subFlowName = s; }
        /**
         * Used in sender file names, for example "sub_1700000000000.xml", and in receiver thread
         * names.
         */
        public String getSubFlowName() { return subFlowName; }
        public void setFlowName(String s) { flowName = s; }
        public String getFlowName() { return flowName; }
        public String getType() { return "FTP"; }
        public ExceptionProperties getExceptionProperties() { return exceptionProperties; }

        public boolean getIsReceiver() { return isReceiver; }
        public void setIsReceiver(boolean b) { isReceiver = b; }
        public String getServerName() { return serverName; }
        public void setServerName(String s) { serverName = s; }
        public String getUserId() { return userId; }
        public void setUserId(String s) { userId = s; }
        public String getPassword() { return password; }
        public void setPassword(String s) { password = s; }
        public int getPort() { return port; }
        public void setPort(int i) { port = i; }
        /**
         * The sender writes each message here before upload; the receiver downloads into it.
         */
        public String getLocalStagingDir() { return localStagingDir; }
        public void setLocalStagingDir(String s) { localStagingDir = s; }
        /**
         * When empty, the sender deletes its local file after upload; the receiver polls this
         * directory for files to hand on.
         */
        public String getLocalCompletionDir() { return localCompletionDir; }
        public void setLocalCompletionDir(String s) { localCompletionDir = s; }
        /**
         * Marks files as handed on (receiver) or sent (sender); when empty, handed-on files are
         * deleted instead.
         */
        public String getLocalCompletionSuffix() { return localCompletionSuffix; }
        public void setLocalCompletionSuffix(String s) { localCompletionSuffix = s; }
        public String getLocalFileSeparator() { return localFileSeparator; }
        public void setLocalFileSeparator(String s) { localFileSeparator = s; }
        public String getRemoteStagingDir() { return remoteStagingDir; }
        public void setRemoteStagingDir(String s) { remoteStagingDir = s; }
        public String getRemoteCompletionDir() { return remoteCompletionDir; }
        public void setRemoteCompletionDir(String s) { remoteCompletionDir = s; }
        /**
         * The sender appends it unless the name already ends with it; the receiver fetches only
         * names ending with it, or every file when it is empty.
         */
        public String getRemoteCompletionSuffix() { return remoteCompletionSuffix; }
        public void setRemoteCompletionSuffix(String s) { remoteCompletionSuffix = s; }
        /**
         * Joins remote directory and file name in FTPContext.remotePath, unless the directory
         * already ends with it.
         */
        public String getRemoteFileSeparator() { return remoteFileSeparator; }
        public void setRemoteFileSeparator(String s) { remoteFileSeparator = s; }
        public long getPollingFrequency() { return pollingFrequency; }
        public void setPollingFrequency(long l) { pollingFrequency = l; }
        /**
         * Zips before upload and unzips into the local completion directory after download.
         */
        public boolean getCompress() { return compress; }
        public void setCompress(boolean b) { compress = b; }
        /**
         * Read only by FTPHandlerImpl; the SFTP handler does not use it.
         */
        public boolean getIsBinaryTransfer() { return isBinaryTransfer; }
        public void setIsBinaryTransfer(boolean b) { isBinaryTransfer = b; }
        /**
         * Makes FTPContext.connect build an SFTPHandlerImpl instead of an FTPHandlerImpl.
         */
        public boolean getUseSFTP() { return useSFTP; }
        public void setUseSFTP(boolean b) { useSFTP = b; }
    }

    /** An FTP node that downloads. */
    public static class ReceiverConfig extends FTPBaseConfig {
    }

    /** An FTP node that uploads. */
    public static class SenderConfig extends FTPBaseConfig {
    }
}
