package com.pelmevel.interop.services.ff;

import com.pelmevel.interop.services.MessagingException;
import com.pelmevel.interop.services.Service;
import com.pelmevel.interop.services.ServiceDescriptor;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.YFCDeadLockConfig;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Timer;

public class FFSender extends YFCObject implements Service {

	private static final YFCLogCategory cat = YFCLogCategory.instance(FFSender.class.getName());

	private final FFContextMediator _mediator;

	/** Configuration object that defines the parameters for this Sender */

	private final FFConfigurationDescriptor.SenderConfig _config;

	private int _numTransactions = 0;

	private BufferedWriter _fileWriter; // File becomes ready for use after the call to initDestination.

	private String _outputFileName;

	private File _outputFile;

	private Timer _timer;

	private FilePing _fp;
	
	private boolean _isWaiting = false;
	
	private long _beginWaiting = 0;

	class InputFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String fileName) {
			if (fileName.endsWith(_config.getFileSuffix()))
				return true;
			return false;
		}
	}
	

	/**
	 * Constructor. Registers with the mediator, schedules the roll-over timer if configured and
	 * moves leftover files from the working directory to the completion directory.
	 */
	public FFSender(FFConfigurationDescriptor.SenderConfig config, FFContextMediator m) {
		_mediator = m;
		_config = config;
		if (_mediator != null) {
			_mediator.registerService(this);
		}
		
		// A non-positive roll-over time disables the timer. Timer(true) runs on a daemon thread,
		// so it does not keep the JVM alive. The first run is immediate, then it repeats every
		// roll-over period.
		if (_config.getMaxTimeToRollOver() > 0) {
			_fp = new FilePing(_config.getMaxTimeToRollOver(), this);
			_timer = new Timer(true);
			_timer.schedule(_fp, 0, _config.getMaxTimeToRollOver());			
		}
		
		moveWorkingDirFiles();		
	}
	
	/**
	 * Opens each leftover file in the working directory in append mode, so closeDestination adds
	 * the trailer after the existing content and then moves the file to the completion directory.
	 */
	private void moveWorkingDirFiles() {
		// Only the suffix is matched, so any file ending with the configured suffix is moved,
		// whatever its prefix.
		File[] incomingFileList = new File(_config.getWorkingDirectory()).listFiles(new InputFileFilter());
		if (incomingFileList != null) {
			for (int i = 0; i < incomingFileList.length; i++) {
				try {
					_outputFile = incomingFileList[i];
					OutputStreamWriter osw = null;
					osw = new OutputStreamWriter(new FileOutputStream(_outputFile.getAbsolutePath(),
					true), "UTF-8");
					_fileWriter = new BufferedWriter(osw);
					// Non-zero so that closeDestination does not skip the file
					_numTransactions = -1;
					closeDestination(); 
				} catch (IOException e) {
					cat.fatal(e);
				}
			}
		}
	}


	/**
	 * Implementation of interface method, Service.send();
	 * 
	 * Writes the message to the file.
	 * 
	 * Closes the existing file and starts a new one whenever the the total tranaction count reaches
	 * the max value specified in the configuration file or size of the files reaches the max file 
	 * size specified. Note that assumption has been made that the end of file marker is put in the 
	 * output file without any error.
	 * 
	 * @see com.pelmevel.interop.services.Service
	 */
	public synchronized ServiceMessage send(YFSEnvironment env, ServiceMessage msg) {
		try {
			/*
			 * Make sure we do not throw an exception if we have set the context to RollbackOnly.
			 */
			if (env.isRollbackOnly()) {
				cat.debug("In rollback only mode, so returning from File sender.");
				return msg;
			}			
			
			// The file write below is not undone by a database rollback, so the context is marked
			// as not rollback-safe unless retry-everything is enabled.
			if (!YFCDeadLockConfig.isRetryEverythingEnabled()) {
				((YFSContext) env).setRollbackSafe(false);
			}
			if (!(msg instanceof FFServiceMessage)) {
				cat.fatal("File Sender received unexpected message type");
				throw new MessagingException("FFSender1");
			}

			cat.debug("Writing message to the file");

			FFServiceMessage m = (FFServiceMessage) msg;
			cat.assertLog(!isVoid(m.getXMLData()), "Message body cannot be void");

			// A zero count means no file is open. The first message opens a new file and writes
			// its header.
			if (_numTransactions == 0) {
				initDestination();
				writeFileHeader();
			}

			_fileWriter.write(m.getXMLData());
			_fileWriter.flush();
			_numTransactions++;
		} catch (IOException e) {
			cat.fatal("IO Exception while writing record to file", e);
			throw new MessagingException(e);
		} finally {

			// This runs even after an IO failure. A non-positive maximum disables the transaction
			// limit. Resetting the count afterwards means the next send opens a new file even if
			// closing failed.
			if ((_config.getMaxTransactionsPerFile() > 0 && _numTransactions >= _config
					.getMaxTransactionsPerFile())
					|| maxOutputFileSizeExceeded()) {
				try {
					closeDestination();
				} catch (IOException e) {
					cat.fatal("IO Exception while closing destination", e);
				} finally {
					_numTransactions = 0;
				}
			}
		}
		return msg;
	}// send()

	/**
	 * Method to indicate the completion of an event. When there is a msg that is being sent & 
	 * acknowledged, this needs to be called.
	 * 
	 * @throws MessagingException
	 *             Error generated if the file could not be renamed.
	 */
	void acknowledgeCompletion() {
		try {
			closeDestination();
		} catch (IOException e) {
			cat.fatal("IO Exception while renaming destination file", e);
			throw new MessagingException(e);
		}
	}

	private void initDestination() throws IOException {
		// The name is prefix, current millis, suffix. For example, prefix "ord" and suffix ".xml"
		// give "ord12345.xml". Two files opened in the same millisecond share a name, and append
		// mode then joins them.
		_outputFileName = _config.getWorkingDirectory() + File.separatorChar
				+ _config.getFilePrefix() + System.currentTimeMillis() + _config.getFileSuffix();
		_outputFile = new File(_outputFileName);
		if (_fp != null) {
			_fp.setCreateTime(System.currentTimeMillis());
		}
		OutputStreamWriter osw = null;
		if (null == _config.getEncodingType()) {
			osw = new OutputStreamWriter(new FileOutputStream(_outputFileName, true), "UTF-8"); // Default : UTF-8
		} else {
			osw = new OutputStreamWriter(new FileOutputStream(_outputFileName, true), _config
					.getEncodingType());
		}
		_fileWriter = new BufferedWriter(osw);
	}

	/**
	 * Method that closes the output file and moves the file into the completion directory. This is
	 * an internal method and needs OutputStream to be initialized
	 */
	public synchronized void closeDestination() throws IOException {
		// The count is reset before the trailer is written, so a failure while writing or closing
		// still leaves the file treated as closed.
		if (_numTransactions == 0) {
			return; // File already closed
		}

		_numTransactions = 0;
		try {
			writeFileTrailer();
			_fileWriter.flush();
		} finally {
			_fileWriter.close();
		}

		File completionFile = new File(_config.getCompletionDirectory() + File.separatorChar
				+ _outputFile.getName());
		cat.debug("Renaming the output file : " + _outputFileName + " to completion file: "
				+ completionFile.getAbsolutePath());

		// If the rename fails, it is only logged and the file stays in the working directory.
		if (_outputFile.renameTo(completionFile)) {
			cat.debug("Renaming of the working file successful");
		} else {
			cat.fatal("Unable to rename the working file into completion directory");
		}
	}

	/**
	 * Method that compares the max file size specified in the configuration and the current size
	 * of the output file.
	 * 
	 * @return true if max file size reached, false otherwise
	 */
	private boolean maxOutputFileSizeExceeded() {
		// Compares the size on disk, which is current because every write is flushed. With a
		// maximum of 1000, a 1000-byte file counts as exceeded. A non-positive maximum disables
		// the check.
		return (_config.getMaxFileSize() <= 0 || _outputFile == null) ? false : (_outputFile.length() >= _config
				.getMaxFileSize());
	}

	/**
	 * Method that writes the file trailer if specified in the configuration
	 */
	private void writeFileTrailer() throws IOException {
		if (!isVoid(_config.getFileTrailer())) {
			_fileWriter.write(_config.getFileTrailer());
			_fileWriter.flush();
		}
	}

	/**
	 * Method that writes the file header if specified in the configuration
	 */
	private void writeFileHeader() throws IOException {
		if (!isVoid(_config.getFileHeader())) {
			_fileWriter.write(_config.getFileHeader());
			// The header is followed by a newline. The trailer is not.
			_fileWriter.newLine();
			_fileWriter.flush();
		}
	}

	@Override
	public void initialize() {
		// nothing to do
	}

	@Override
	public void startService() {
		// nothing to do
	}

	@Override
	public void stopService() {
		// nothing to do
	}

	@Override
	public ServiceDescriptor getServiceDescriptor() {
		return _config;
	}

	@Override
	public String getServiceId() {
		return _config.toString();
	}

	@Override
	public boolean isWaiting() {
		return _isWaiting;
	}

	@Override
	public long timeSpentWaiting() {
		return (System.currentTimeMillis() - _beginWaiting);
	}
}
