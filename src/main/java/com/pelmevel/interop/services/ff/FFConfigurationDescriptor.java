/*
 * Holds the file transport's settings as plain data that FFContext reads to build its senders and
 * receivers. Callers fill the two lists with addReceiverConfig and addSenderConfig. Each node's
 * settings are kept in a ReceiverConfig or a SenderConfig. Both extend FFConfigBase, whose
 * init(YIFUILink) reads the shared attributes from the node's property element and then hands that
 * element to the subclass's init(YFCElement) for the node's own attributes. The setters can change
 * any value after init.
 */
package com.pelmevel.interop.services.ff;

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
 * Configuration of the file transport: the receivers (read files from a directory) and senders
 * (write messages to files) of a server. Both lists are never null.
 */
public class FFConfigurationDescriptor extends ConfigurationDescriptor {

    /**
     * This is the same key FFContextFactory registers itself under, written separately there, so a
     * change to one string has to be made to the other.
     */
    private static final String factoryID = "com.pelmevel.interop.services.ff.FFContextFactory";
    /**
     * Stored exactly as passed; this body neither parses the text nor throws.
     */
    private String description;
    /**
     * The getters hand out these same collections, so anything added through them lands in the
     * descriptor too, and FFContext walks them in insertion order.
     */
    private final Collection receiverConfigs = new ArrayList();
    private final Collection senderConfigs = new ArrayList();

    public void setDescription(String xmlDescription) throws InvalidConfigurationException {
        description = xmlDescription;
    }

    public String getDescription() { return description; }
    public String getServiceName() { return factoryID; }
    public String getType() { return "FILE"; }
    public Collection getReceiverConfigs() { return receiverConfigs; }
    public Collection getSenderConfigs() { return senderConfigs; }

    /**
     * No null or duplicate check, so a node added twice gets two sets of services in
     * FFContext.configure.
     */
    public void addReceiverConfig(ReceiverConfig c) { receiverConfigs.add(c); }
    public void addSenderConfig(SenderConfig c) { senderConfigs.add(c); }

    /**
     * Settings common to file receivers and senders: the sub flow, the encoding and the exception
     * handling of the node.
     */
    public static abstract class FFConfigBase extends TransportProperties {
        private String flowName;
        private String subFlowName;
        /**
         * FFContext creates one receiver per thread in a loop bounded by this value, so the
         * default of 1 gives one receiver, and a value of 0 or less gives none.
         */
        private int numThreads = 1;
        private String encodingType;
        private ExceptionProperties exceptionProperties;

        /**
         * Reads the shared attributes first and calls the subclass hook last. When the link has no
         * property element it returns at once, so neither step runs: the fields keep their
         * defaults and exceptionProperties stays null.
         */
        public void init(YIFUILink uiLink) {
            YFCElement p = uiLink.getPropElem();
            if (p == null)
                return;
            // Overwrites any earlier setSubFlowName. FFContext.increaseThreadCount finds a
            // receiver node by comparing this value with the service name.
            subFlowName = p.getAttribute("RunTimeId");
            String enc = p.getAttribute("EncodingType");
            // An empty attribute is stored as null, so getEncodingType gives either null or a
            // non-empty name.
            encodingType = YFCCommon.isVoid(enc) ? null : enc;
            // Threads is parsed only when the attribute is non-empty, so a missing value keeps the
            // current count.
            if (!YFCCommon.isVoid(p.getAttribute("Threads")))
                numThreads = p.getIntAttribute("Threads");
            // Set only when the link has an exception element; otherwise the earlier value, null
            // by default, is kept.
            if (uiLink.getExceptionElem() != null)
                exceptionProperties = getExceptionProperties(uiLink.getExceptionElem());
            init(p);
        }

        /**
         * Called by init(YIFUILink) with the same property element, after the shared fields are
         * filled.
         */
        protected abstract void init(YFCElement p);

        public int getNumThreads() { return numThreads; }
        public void setSubFlowName(String s) { subFlowName = s; }
        public String getSubFlowName() { return subFlowName; }
        public void setFlowName(String s) { flowName = s; }
        public String getFlowName() { return flowName; }
        public String getType() { return "FILE"; }
        public ExceptionProperties getExceptionProperties() { return exceptionProperties; }
        public String getEncodingType() { return encodingType; }
        public void setEncodingType(String s) { encodingType = s; }

        /**
         * flowName comes only from setFlowName, not from init, so a node with sub flow S1 prints
         * FILE[null/S1] until a flow name is set.
         */
        public String toString() {
            return "FILE[" + flowName + "/" + subFlowName + "]";
        }
    }

    /**
     * A node that picks files up from a directory: XML files (FileFormat 0) are split into
     * documents of the root element named, flat files (1) are read through their schema.
     */
    public static class ReceiverConfig extends FFConfigBase {
        private int fileFormat;
        private String rootElementName;
        private boolean eofRequired;
        private boolean doNotDefragment;
        private String restartFileSuffix = ".restart";
        private String incomingDirectory;
        private String workingDirectory;
        private String completionDirectory;
        private String errorDirectory;
        private String schemaFile;

        protected void init(YFCElement p) {
            // The comparison ignores case, and a missing attribute counts as XML, giving 0. Any
            // other text, such as FLAT or a misspelling, gives 1, which FFContext.createReceiver
            // turns down.
            fileFormat = "XML".equalsIgnoreCase(p.getAttribute("FileFormat", "XML")) ? 0 : 1;
            rootElementName = p.getAttribute("RootElementName");
            eofRequired = Utils.isTrue(p.getAttribute("EOFRequired"));
            doNotDefragment = Utils.isTrue(p.getAttribute("DoNotDefragment"));
            // The current value is passed as the default, so a node without the attribute keeps
            // .restart.
            restartFileSuffix = p.getAttribute("RestartFileSuffix", restartFileSuffix);
            // The directory paths are stored as given, with no check here that they exist or
            // differ.
            incomingDirectory = p.getAttribute("IncomingDirectory");
            workingDirectory = p.getAttribute("WorkingDirectory");
            completionDirectory = p.getAttribute("CompletionDirectory");
            errorDirectory = p.getAttribute("ErrorDirectory");
            // No default is supplied, so this is only set when the attribute is given.
            schemaFile = p.getAttribute("SchemaFile");
        }

        public int getFileFormat() { return fileFormat; }
        public void setFileFormat(int i) { fileFormat = i; }
        public String getRootElementName() { return rootElementName; }
        public void setRootElementName(String s) { rootElementName = s; }
        public boolean getEOFRequired() { return eofRequired; }
        public void setEOFRequired(boolean b) { eofRequired = b; }
        public boolean getDoNotDefragment() { return doNotDefragment; }
        public void setDoNotDefragment(boolean b) { doNotDefragment = b; }
        public String getRestartFileSuffix() { return restartFileSuffix; }
        public void setRestartFileSuffix(String s) { restartFileSuffix = s; }
        public String getIncomingDirectory() { return incomingDirectory; }
        public void setIncomingDirectory(String s) { incomingDirectory = s; }
        public String getWorkingDirectory() { return workingDirectory; }
        public void setWorkingDirectory(String s) { workingDirectory = s; }
        public String getCompletionDirectory() { return completionDirectory; }
        public void setCompletionDirectory(String s) { completionDirectory = s; }
        public String getErrorDirectory() { return errorDirectory; }
        public void setErrorDirectory(String s) { errorDirectory = s; }
        public String getSchemaFile() { return schemaFile; }
        public void setSchemaFile(String s) { schemaFile = s; }
    }

    /**
     * A node that writes messages to files in a working directory and moves each file to the
     * completion directory once it is full (transactions, size) or old (roll-over time, ms).
     */
    public static class SenderConfig extends FFConfigBase {
        /**
         * These start as empty strings, and init again passes an empty default, so they are empty
         * rather than null unless a setter stores null.
         */
        private String filePrefix = "";
        private String fileSuffix = "";
        private String workingDirectory;
        private String completionDirectory;
        private int maxTransactionsPerFile;
        private long maxFileSize;
        private long maxTimeToRollOver;
        private String fileHeader;
        private String fileTrailer;

        protected void init(YFCElement p) {
            filePrefix = p.getAttribute("FilePrefix", "");
            fileSuffix = p.getAttribute("FileSuffix", "");
            workingDirectory = p.getAttribute("WorkingDirectory");
            completionDirectory = p.getAttribute("CompletionDirectory");
            // Missing limits are read as 0; the numbers are not checked for range here.
            maxTransactionsPerFile = p.getIntAttribute("MaxTransactionsPerFile", 0);
            maxFileSize = p.getLongAttribute("MaxFileSize", 0);
            maxTimeToRollOver = p.getLongAttribute("MaxTimeToRollOver", 0);
            // No default is supplied, so header and trailer may be null when the attributes are
            // absent.
            fileHeader = p.getAttribute("FileHeader");
            fileTrailer = p.getAttribute("FileTrailer");
        }

        public String getFilePrefix() { return filePrefix; }
        public void setFilePrefix(String s) { filePrefix = s; }
        public String getFileSuffix() { return fileSuffix; }
        public void setFileSuffix(String s) { fileSuffix = s; }
        public String getWorkingDirectory() { return workingDirectory; }
        public void setWorkingDirectory(String s) { workingDirectory = s; }
        public String getCompletionDirectory() { return completionDirectory; }
        public void setCompletionDirectory(String s) { completionDirectory = s; }
        public int getMaxTransactionsPerFile() { return maxTransactionsPerFile; }
        public void setMaxTransactionsPerFile(int i) { maxTransactionsPerFile = i; }
        public long getMaxFileSize() { return maxFileSize; }
        public void setMaxFileSize(long l) { maxFileSize = l; }
        public long getMaxTimeToRollOver() { return maxTimeToRollOver; }
        public void setMaxTimeToRollOver(long l) { maxTimeToRollOver = l; }
        public String getFileHeader() { return fileHeader; }
        public void setFileHeader(String s) { fileHeader = s; }
        public String getFileTrailer() { return fileTrailer; }
        public void setFileTrailer(String s) { fileTrailer = s; }
    }
}
