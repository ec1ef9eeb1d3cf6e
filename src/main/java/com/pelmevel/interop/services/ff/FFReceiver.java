package com.pelmevel.interop.services.ff;

import com.ibm.sterling.G11N;
import com.pelmevel.interop.client.InteropEnvStub;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceException;
import com.pelmevel.ycp.em.server.YCPInboxManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.Observer;

/**
 * Receiver of the file transport: a thread that takes the files of the incoming directory one at a
 * time, moves each to the working directory and hands it to processWorkFile, which sends its
 * documents through the flow. A file whose processing broke off leaves its status file (the work
 * file's name with the restart suffix) in the working directory, and a new start goes on from it.
 * A file read without error goes to the completion directory; the errors of a file are written to
 * &lt;file&gt;.err in the error directory, raise an alert, and the work file stays in the working
 * directory. Without keepRunning the receiver stops once the incoming directory is empty.
 */
public abstract class FFReceiver extends YFCObject implements Service, Runnable {

    private static final YFCLogCategory cat = YFCLogCategory.instance(FFReceiver.class.getName());
    private static final long POLL_INTERVAL = 1000;

    protected final FFConfigurationDescriptor.ReceiverConfig _cfg;
    protected final FFContextMediator _mediator;
    private final boolean keepRunning;
    private final FFCallback callback;
    private volatile boolean running;
    private volatile boolean waiting;
    private volatile long waitStart;
    private Thread thread;

    public FFReceiver(FFConfigurationDescriptor.ReceiverConfig config, FFContextMediator mediator, boolean keepRunning) {
        _cfg = config;
        _mediator = mediator;
        this.keepRunning = keepRunning;
        callback = new FFCallback(this, mediator);
        if (_mediator != null) {
            _mediator.registerService(this);
        }
    }

    protected abstract boolean checkHeaderTrailerInfo(String fileName, HeaderTrailerChecker checker);

    protected abstract HeaderTrailerChecker getHeaderTrailerChecker(FFConfigurationDescriptor.ReceiverConfig cfg, File candidateInputFile);

    protected abstract void processWorkFile(HeaderTrailerChecker headerTrailerChecker, File workFile);

    public abstract void processStatusFile(File statusFile);

    public abstract void acknowledgeFailure(String errorCode, String errorDesc);

    public abstract void acknowledgeFailure();

    public abstract void acknowledgeSuccess();

    public synchronized void startService() throws ServiceException {
        if (running)
            return;
        running = true;
        thread = new Thread(this, "FFReceiver_" + getServiceId());
        thread.start();
    }

    public void stopService() throws ServiceException {
        Thread t;
        synchronized (this) {
            running = false;
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public String getServiceId() {
        return _cfg.getSubFlowName();
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new ServiceDescriptor() {
            public String getTransactionName() {
                return getServiceId();
            }
        };
    }

    public boolean isWaiting() {
        return waiting;
    }

    public long timeSpentWaiting() {
        return waiting ? System.currentTimeMillis() - waitStart : 0;
    }

    /** The callback of the documents of this receiver: acknowledgements come back to it. */
    FFCallback getCallback() {
        return callback;
    }

    public void run() {
        File workDir = new File(_cfg.getWorkingDirectory());
        workDir.mkdirs();
        File[] statusFiles = workDir.listFiles();
        if (statusFiles != null) {
            Arrays.sort(statusFiles);
            for (File f : statusFiles)
                if (f.getName().endsWith(_cfg.getRestartFileSuffix()))
                    processStatusFile(f);
        }
        while (running) {
            File next = nextIncomingFile(workDir);
            if (next != null) {
                waiting = false;
                if (next.length() == 0) {
                    archiveWorkFile(next);
                    continue;
                }
                HeaderTrailerChecker checker = getHeaderTrailerChecker(_cfg, next);
                if (checkHeaderTrailerInfo(next.getPath(), checker))
                    processWorkFile(checker, next);
                else
                    raiseAlert(next.getName());
                continue;
            }
            if (!keepRunning)
                break;
            if (!waiting) {
                waiting = true;
                waitStart = System.currentTimeMillis();
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                break;
            }
        }
        waiting = false;
        running = false;
    }

    /**
     * Moves the first file of the incoming directory (by name) to the working directory and
     * returns it there; a file another receiver moved first is passed over. Null when none is left.
     */
    private File nextIncomingFile(File workDir) {
        File[] files = new File(_cfg.getIncomingDirectory()).listFiles();
        if (files == null)
            return null;
        Arrays.sort(files);
        for (File f : files) {
            if (!f.isFile() || f.isHidden())
                continue;
            File work = new File(workDir, f.getName());
            if (f.renameTo(work))
                return work;
        }
        return null;
    }

    /** Moves a file read without error to the completion directory, or deletes it when none is set. */
    protected void archiveWorkFile(File workFile) {
        String dir = _cfg.getCompletionDirectory();
        if (YFCCommon.isVoid(dir)) {
            workFile.delete();
            return;
        }
        new File(dir).mkdirs();
        File done = new File(dir, workFile.getName());
        done.delete();
        if (!workFile.renameTo(done))
            cat.error("Could not move " + workFile + " to " + dir);
    }

    /**
     * Raises an alert (an exception of the integration type, through the createException API)
     * that a file of this receiver has errors.
     */
    protected void raiseAlert(String fileName) {
        try {
            YFCDocument doc = YFCDocument.createDocument("Inbox");
            YFCElement inbox = doc.getDocumentElement();
            inbox.setAttribute("ExceptionType", "INTEGRATION");
            inbox.setAttribute("Description", "Errors in file " + fileName);
            inbox.setAttribute("DetailDescription", "Errors in file " + fileName + " of " + getServiceId()
                    + ", listed in " + fileName + ".err of " + _cfg.getErrorDirectory());
            YCPInboxManager.addReference(inbox, "FlowName", _cfg.getFlowName());
            YCPInboxManager.addReference(inbox, "SubFlowName", getServiceId());
            YCPInboxManager.addReference(inbox, "FileName", fileName);
            YIFClientFactory.getInstance().getLocalApi().invoke(new InteropEnvStub("FFReceiver", "FFReceiver"),
                    "createException", doc.getDocument());
        } catch (Exception e) {
            cat.error("Could not raise the alert for file " + fileName, e);
        }
    }

    /** Thrown when another receiver holds the lock of a status file. */
    public static class StatusFileLockException extends Exception {
        public StatusFileLockException(String msg) {
            super(msg);
        }
    }

    /** The header and trailer rules of a flat file; XML files have none. */
    protected static class HeaderTrailerChecker {
    }

    /**
     * Counts the errors of the file in hand and whether the flow (the client) failed on one of its
     * documents.
     */
    protected static class ErrorCountChecker {
        private int errorsInCurrentFile;
        private boolean clientError;

        public void notifyErrorEncounteredInCurrentFile() {
            errorsInCurrentFile++;
        }

        public int getErrorsInCurrentFile() {
            return errorsInCurrentFile;
        }

        public void notifyClientError() {
            clientError = true;
        }

        public boolean checkClientEncounteredError() {
            return clientError;
        }
    }

    /**
     * The status file of a work file, open for reading and writing in _statusFileWriter: a new one
     * is given its initial status, an existing one is read. With the lock, a status file another
     * receiver holds throws StatusFileLockException. cleanUp closes and deletes it.
     */
    protected abstract class StatusFileWriter implements Observer {
        protected RandomAccessFile _statusFileWriter;
        private final File statusFile;
        private FileLock lock;

        protected StatusFileWriter(File workFile) {
            statusFile = new File(workFile.getPath() + _cfg.getRestartFileSuffix());
            try {
                _statusFileWriter = new RandomAccessFile(statusFile, "rw");
                initStatus();
            } catch (IOException e) {
                throw new YFCException(e);
            }
        }

        protected StatusFileWriter(File workFile, boolean acquireLock) throws StatusFileLockException {
            statusFile = new File(workFile.getPath() + _cfg.getRestartFileSuffix());
            try {
                _statusFileWriter = new RandomAccessFile(statusFile, "rw");
                if (acquireLock) {
                    try {
                        lock = _statusFileWriter.getChannel().tryLock();
                    } catch (OverlappingFileLockException e) {
                        lock = null;
                    }
                    if (lock == null) {
                        _statusFileWriter.close();
                        throw new StatusFileLockException(statusFile.getPath());
                    }
                }
                initStatus();
            } catch (IOException e) {
                if (_statusFileWriter != null) {
                    try {
                        _statusFileWriter.close();
                    } catch (IOException ignored) {
                    }
                }
                throw new YFCException(e);
            }
        }

        private void initStatus() throws IOException {
            if (_statusFileWriter.length() == 0)
                writeInitialStatus();
            else
                readInitialStatus();
        }

        protected abstract void writeInitialStatus() throws IOException;

        protected abstract void readInitialStatus() throws IOException;

        public void cleanUp() {
            try {
                if (lock != null)
                    lock.release();
                _statusFileWriter.close();
            } catch (IOException e) {
                cat.error("Could not close status file " + statusFile, e);
            }
            statusFile.delete();
        }
    }

    /**
     * Writes the errors of one work file to &lt;file&gt;.err in the error directory, opened on
     * the first error (init).
     */
    protected abstract class ScanErrorObserver implements Observer {
        protected final ErrorCountChecker _errorCountChecker;
        protected BufferedWriter _errMessageWriter;
        private final String workFileName;

        protected ScanErrorObserver(String workFileName) {
            this(new ErrorCountChecker(), workFileName);
        }

        protected ScanErrorObserver(ErrorCountChecker errorChecker, String workFileName) {
            _errorCountChecker = errorChecker;
            this.workFileName = workFileName;
        }

        protected void init() {
            if (_errMessageWriter != null)
                return;
            String dir = YFCCommon.isVoid(_cfg.getErrorDirectory()) ? _cfg.getWorkingDirectory() : _cfg.getErrorDirectory();
            new File(dir).mkdirs();
            try {
                _errMessageWriter = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(new File(dir, workFileName + ".err"), true), "UTF-8"));
            } catch (IOException e) {
                throw new YFCException(e);
            }
        }

        /** Writes an error the flow reported for a document of the file. */
        public void reportError(String errorCode, String errorDesc) {
            init();
            try {
                _errMessageWriter.write("ErrorCode=" + errorCode + " ErrorDescription=" + errorDesc);
                _errMessageWriter.newLine();
            } catch (IOException ioe) {
                cat.fatal(G11N.getString("resources/afc", "IO Exception while reporting errors"), ioe);
            }
        }

        public boolean getErrorsEncountered() {
            return _errorCountChecker.getErrorsInCurrentFile() > 0;
        }

        public void cleanUp() {
            try {
                if (_errMessageWriter != null)
                    _errMessageWriter.close();
            } catch (IOException e) {
                cat.error("Could not close the error file of " + workFileName, e);
            }
        }
    }

    /** Logs the size of a work file and how long it took from its start to cleanUp. */
    protected static class FileStatsCollector {
        private final File workFile;
        private final long size;
        private final long start = System.currentTimeMillis();

        public FileStatsCollector(File workFile) {
            this.workFile = workFile;
            this.size = workFile.length();
        }

        public void cleanUp() {
            cat.info("File " + workFile.getName() + ": " + size + " bytes in "
                    + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
