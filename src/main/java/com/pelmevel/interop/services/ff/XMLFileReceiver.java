package com.pelmevel.interop.services.ff;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.services.ff.parser.ParseEvents;
import com.pelmevel.interop.services.ff.parser.XMLFileParser;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Observable;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Receiver implementation for xml files.
 */
class XMLFileReceiver extends FFReceiver implements XMLDocHandler {
    private final static YFCLogCategory cat = YFCLogCategory.instance(XMLFileReceiver.class.getName());
    /**
     * This names the Xerces SAX parser class, which XMLReaderFactory loads by name.
     */
    private final static String parserName = "org.apache.xerces.parsers.SAXParser";

    FFReceiver.ErrorCountChecker errorCountChecker = null;
    XMLParseErrorObserver xmlParseErrorObserver = null;
    XMLStatusWriter statusWriter = null;
    FileStatsCollector fileStatsCollector = null;

    /**
     * 
     * @param config
     *            Receiver configuration.
     */
    public XMLFileReceiver(FFConfigurationDescriptor.ReceiverConfig config, FFContextMediator mediator, boolean keepRunning) {
        super(config, mediator, keepRunning);
        
        boolean fileIsXML = (config.getFileFormat() == 0);
        cat.assertLog(fileIsXML,"The file format for this xml receiver is not XML");  
    }

    /**
     * XML work files have no header or trailer, so this check always passes.
     */
    protected boolean checkHeaderTrailerInfo(String xmlFileName, HeaderTrailerChecker xmlFileChecker) {
        return true;
    }
    
    protected HeaderTrailerChecker  getHeaderTrailerChecker(FFConfigurationDescriptor.ReceiverConfig cfg, File candidateInputFile) {
        return null;
    }
    
    protected void processWorkFile(HeaderTrailerChecker headerTrailerChecker, File workFile) {
        processWorkFile(headerTrailerChecker, workFile, null);
    }

    // anyone getting the status file to this method need to ensure that receiver is not
    // invoked until the process work file has completed operation
    /**
     * Processes a non zero length file.
     */
    protected void processWorkFile(HeaderTrailerChecker headerTrailerChecker, File workFile, XMLStatusWriter statusWriter) {
        boolean errorsEncountered = false;
        errorCountChecker = null;
        xmlParseErrorObserver = null;
        fileStatsCollector = null;

        BufferedReader xmlFile = null;
        try {            
            // create the status file
            if ( null == statusWriter ) {  // hence I create the status file as opposed to a child process
                try {
                    this.statusWriter = new XMLStatusWriter(workFile, true);
                } catch (FFReceiver.StatusFileLockException e) {
                    cat
                            .info(G11N.getString("resources/afc",
                                    "Could not acquire lock on status file"), e);
                    return;
                }
            } else {
                this.statusWriter = statusWriter;
            }
                                            
            
            // Create an XML reader.
            XMLReader reader = newXMLReader();
            XMLFileParser parser = new XMLFileParser(_cfg.getRootElementName(), workFile);
            parser.setEOFRequired(_cfg.getEOFRequired());
            parser.setDoNotDefragment(_cfg.getDoNotDefragment());
            reader.setContentHandler(parser);
            reader.setErrorHandler(parser);
            // Register handleDocument as a callback, so that it will get called when
            // an entire xml document is streamed in
            parser.registerCallback(this);

            // Fresh checker and observer are created per file. acknowledgeFailure uses these
            // fields during parsing, so they must be set before parse starts.
            errorCountChecker = new ErrorCountChecker();
            xmlParseErrorObserver = new XMLParseErrorObserver(errorCountChecker, workFile.getName());
            
            // add the status file handler to manage status
            parser.addObserver(this.statusWriter);
            
            // add handler to manage errors in parsing
            parser.addObserver(xmlParseErrorObserver);
                        
            // add file statistics collector
            fileStatsCollector = new FileStatsCollector(workFile);
                        
            // Read the xml file and parse it.
            
            String encoding = ( null == _cfg.getEncodingType() ) ? "UTF-8" : _cfg.getEncodingType() ;
            xmlFile = new BufferedReader(new InputStreamReader( new FileInputStream(workFile), encoding) );
            // Parsing is synchronous. handleDocument is called for each complete document before
            // parse returns.
            reader.parse(new InputSource(xmlFile));
            
                        
            // if no errors archive the file     
            // at this point till the observers have logged the errors there is no way of knowing.
            // the errors will be seen later only
    
        } catch (SAXException se) {
            cat.fatal(G11N.getString("resources/afc", "SAX Exception while processing"), se);
        } catch (java.io.FileNotFoundException fnf) {
            cat.fatal(G11N.getString("resources/afc",
                    "Work File : {1} not found",
                    new String[] { workFile.getAbsolutePath() }), fnf);
        } catch (IOException ioe) {
            errorsEncountered = true;
            cat.fatal(G11N.getString("resources/afc",
                    "IO Exception while parsing input file"), ioe);
        } finally {
            
            if ( null != this.statusWriter )
                this.statusWriter.cleanUp();
            if ( null != xmlParseErrorObserver )
                xmlParseErrorObserver.cleanUp();
            if ( null != fileStatsCollector )
                fileStatsCollector.cleanUp();
            try {
                if ( null != xmlFile )
                    xmlFile.close();
            } catch (IOException ioe) {
                cat.fatal(G11N.getString("resources/afc",
                        "IO Exception while closing xml file"), ioe);  
            }
            
            // check if error has occurred
            if ( null != xmlParseErrorObserver ) {
                // The work file is archived only if the parser reported no error, no client
                // failure was acknowledged and no IO failure occurred while reading. Otherwise it
                // stays in place. SAX exceptions above are only logged, so this check decides the outcome.
                if ( null != errorCountChecker ) 
                    if ( !errorsEncountered && !xmlParseErrorObserver.getErrorsEncountered() && !errorCountChecker.checkClientEncounteredError() )
                        archiveWorkFile( workFile );
            }
        }
    }

    public void processStatusFile(File statusFile) {
        BufferedReader xmlFile = null;
        File workFile = null;
        boolean errorsEncountered = false;
        errorCountChecker = null;
        xmlParseErrorObserver = null;

        
        try {
            String statusFileName = statusFile.getAbsolutePath();
            cat.info(G11N.getString("resources/afc",
                    "Processing status file: {1}",
                    new String[] { statusFileName }));

            // The work file name is the status path cut at the last occurrence of the restart
            // suffix. For example, with suffix ".rst", "in.xml.rst" becomes "in.xml". A path
            // without the suffix makes substring throw StringIndexOutOfBoundsException, which is
            // not caught here.
            String workFileName = statusFileName.substring(0, statusFileName
                    .lastIndexOf(_cfg.getRestartFileSuffix()));
            try {
                // create the status writer with the imposition of the lock on
                // status file
                this.statusWriter = new XMLStatusWriter( new File(workFileName) , true);
            } catch (FFReceiver.StatusFileLockException e) {
                cat
                        .info(G11N.getString("resources/afc",
                                "Could not acquire lock on status file"), e);
                return;
            }
            // This is the number of root elements the earlier run already processed, read from the
            // status file.
            int numElementsToIgnore = statusWriter.getStatus(); 
            cat.debug("Number of elements to ignore = " + numElementsToIgnore);
            

            workFile = new File(workFileName);            
            
            // Create an XML reader.
            XMLReader reader = newXMLReader();
            XMLFileParser parser = new XMLFileParser(_cfg.getRootElementName(), new File(workFileName) );
            parser.setDoNotDefragment(_cfg.getDoNotDefragment());
            parser.setEOFRequired(_cfg.getEOFRequired());          
            // This handler replays the file, discarding documents already handled. Error
            // observation and status counting are attached only when the first unprocessed
            // document arrives.
            class XMLFileReceiverByStatus implements XMLDocHandler {
                private int _numElementsToIgnore = 0;
                private int _numElementsFound = 0;
                private final XMLFileParser _parser;
                private final File _workFile;
                
                XMLFileReceiverByStatus (int numElementsToIgnore, XMLFileParser parser, File workFile) {
                    this._numElementsToIgnore = numElementsToIgnore;
                    this._parser = parser;
                    this._workFile = workFile;
                }
                
                public void handleDocument(YFCDocument adoc) {
                    _numElementsFound ++;
                    // With 3 to ignore, documents 1 to 3 are dropped and document 4 triggers
                    // prepareForParse before it is processed.
                    if ( _numElementsFound <= _numElementsToIgnore )
                        // already processed in an earlier run, continue reading
                        return;
                    else if ( _numElementsFound == _numElementsToIgnore + 1 ) {
                        // before we process the current document need to prepare for parsing
                        prepareForParse();
                    }
                    // From here on each document goes to the normal handler, as in
                    // processWorkFile.
                    XMLFileReceiver.this.handleDocument( adoc );                                        
                }
                
                private void prepareForParse() {
                    // first add the error count checker
                    errorCountChecker = new ErrorCountChecker();
                    xmlParseErrorObserver = new XMLParseErrorObserver(errorCountChecker, this._workFile.getName() );
                    // Register handleDocument as a callback, so that it will get called when
                    // an entire xml document is streamed in                    
                    this._parser.registerCallback(XMLFileReceiver.this);        
                    // add the status file handler to manage status
                    this._parser.addObserver(XMLFileReceiver.this.statusWriter);
                    
                    // add handler to manage errors in parsing
                    this._parser.addObserver(xmlParseErrorObserver);                    
                }
            }
            
            XMLFileReceiverByStatus receiverByStatus = new XMLFileReceiverByStatus(numElementsToIgnore, parser, workFile);
            parser.registerCallback( receiverByStatus );
            
            reader.setContentHandler(parser);
            reader.setErrorHandler(parser);
            
            // Read the xml file and parse it.
            String encoding = ( null == _cfg.getEncodingType() ) ? "UTF-8" : _cfg.getEncodingType() ;
            xmlFile = new BufferedReader(new InputStreamReader( new FileInputStream(workFile), encoding) );
            reader.parse(new InputSource(xmlFile));
            // every document was already handled in an earlier run
            if ( receiverByStatus._numElementsFound == numElementsToIgnore )
                receiverByStatus.prepareForParse();
            
                        
            // if no errors archive the file     
            // at this point till the observers have logged the errors there is no way of knowing.
            // the errors will be seen later only
    
        } catch (SAXException se) {
            cat.fatal(G11N.getString("resources/afc", "SAX Exception while processing"), se);
        } catch (IOException ioe) {
            errorsEncountered = true;
            cat.fatal(G11N.getString("resources/afc",
                    "IO Exception while parsing input file"), ioe);
        } finally {   
            if ( null != statusWriter )
                statusWriter.cleanUp();
            if ( null != xmlParseErrorObserver )
                this.xmlParseErrorObserver.cleanUp();
            try {
                if ( null != xmlFile )
                    xmlFile.close();
            } catch (IOException ioe) {
                cat.fatal(G11N.getString("resources/afc",
                        "IO Exception while closing xml file"), ioe);  
            }
            
            // check if error has occurred
            if ( null != xmlParseErrorObserver ) {
                // workFile stays null if the method returned or failed before the work file was
                // resolved. In that case nothing is archived.
                if ( null != errorCountChecker )
                    if (null != workFile )
                        if ( !errorsEncountered && !xmlParseErrorObserver.getErrorsEncountered() && !errorCountChecker.checkClientEncounteredError() )
                            archiveWorkFile( workFile );
            }
        }
    }

    public void initialize() {
        // no implementation required.
    }

    /**
     * External general and parameter entities and external DTD loading are off. Parsing therefore
     * reads only the work file, not files or URLs named in a DOCTYPE.
     */
    private static XMLReader newXMLReader() throws SAXException {
        XMLReader reader = XMLReaderFactory.createXMLReader(parserName);
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }


    public void handleDocument(YFCDocument adoc) {
        this._mediator.processDocument( this, adoc.getDocument() );

    }

    
    /**
     * Will keep track of how many iterations have been processed over xml. This will be
     * persisted to the status file where updates will be done in future
     * 
     */
    protected class XMLStatusWriter extends FFReceiver.StatusFileWriter {
        
        /**
         * This in-memory count mirrors the single int stored at offset 0 of the status file.
         */
        int _numRootElementsProcessed;

        XMLStatusWriter(File workFile) {
            super(workFile);
        }
        
        XMLStatusWriter(File workFile, boolean acquireLock) throws FFReceiver.StatusFileLockException {
            super(workFile, acquireLock);
        }

        /**
         * A newly created status file starts at 0 processed elements.
         */
        protected void writeInitialStatus() throws IOException {
            _statusFileWriter.writeInt(0);
            _numRootElementsProcessed = 0;
        }
        
        protected void readInitialStatus() throws IOException {
            _numRootElementsProcessed = _statusFileWriter.readInt();
        }
        
        int getStatus() {
            return _numRootElementsProcessed;
        }
        
        /**
         * Seeking to 0 overwrites the previous value, so the file always holds just the latest
         * count. On IO failure only a log entry is written, and the in-memory count is still
         * updated.
         */
        void setStatus (int numElementsProcessed) {
            try {
                _numRootElementsProcessed = numElementsProcessed;

                _statusFileWriter.seek(0);
                _statusFileWriter.writeInt(_numRootElementsProcessed);
            } catch (IOException ioe) {
                cat.fatal(G11N.getString("resources/afc",
                        "IO Exception while updating status "), ioe);
            }
        }
        
        /**
         * Only TransactionParseCompleteEvent advances the count, for example from 4 to 5, and the
         * new value is written at once.
         */
        public void update(Observable o, Object arg) {
            if ( !( arg instanceof ParseEvents.TransactionParseCompleteEvent) )
                return;
            _numRootElementsProcessed ++;
            setStatus(_numRootElementsProcessed);
        }
    }
        
    /**
     * This will be called if an error had occurred processing the input sent to factory and
     * it needs the client to re-send the data.
     */
    public void acknowledgeFailure(String errorCode, String errorDesc) {
        // This relies on errorCountChecker and xmlParseErrorObserver already being set by
        // processWorkFile or prepareForParse. A client failure then blocks archiving of the work
        // file.
        errorCountChecker.notifyClientError();
        xmlParseErrorObserver.reportError(errorCode, errorDesc );
    }

    public void acknowledgeSuccess() {
        // does not do anything
    }

    /**
     * Called to acknowledge failure
     */
    public void acknowledgeFailure() {            
        // This marks a client error only, which also keeps the work file from being archived.
        errorCountChecker.notifyClientError();            
    }
    
    /**
     * Class to handle XML parse errors. We write the data such that it could
     * be seen from stylesheet
     */
    protected class XMLParseErrorObserver extends ScanErrorObserver {
        
        String _fileName;
        
        XMLParseErrorObserver (String workFileName) {
            super(workFileName);
            _fileName = workFileName;
        }

        XMLParseErrorObserver (ErrorCountChecker errorChecker, String workFileName) {
            super( errorChecker, workFileName );
            _fileName = workFileName;
        }

        
        public void update(Observable o, Object arg) {
            // just go ahead in the case of a scan error as we are still scanning the file
        
            if ( !( arg instanceof org.xml.sax.SAXParseException ) )
                return;
            init();
            SAXParseException ex = (SAXParseException) arg;
            
            
            // An alert is raised for every parse error in this file, not just the first.
            XMLFileReceiver.this.raiseAlert( _fileName );
            
            try {
                // Counting the error here makes getErrorsEncountered block archiving. A written
                // line looks like "[Line:12 Column:5] ErrorCode=YIF_XML_PARSE_ERROR
                // ErrorDescription=...".
                _errorCountChecker.notifyErrorEncounteredInCurrentFile();
                _errMessageWriter
                        .write("[Line:"
                                + ex.getLineNumber()
                                + " Column:"
                                + ex.getColumnNumber()
                                + "] ErrorCode=YIF_XML_PARSE_ERROR"
                                + " ErrorDescription=" + ex.getMessage());
                _errMessageWriter.newLine();
            } catch (IOException ioe) {
                cat.fatal(G11N.getString("resources/afc",
                        "IO Exception while reporting errors"), ioe);
            }
        }
    }    
}
