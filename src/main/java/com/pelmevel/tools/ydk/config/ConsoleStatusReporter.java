/*
 * Reports the progress of a configuration task through the log. Callers call start, set the task
 * count, report completions through taskCompleted, and call finish. A percentage line is logged
 * only when progress rises more than ten points above the last value logged.
 */
package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCI18NUtils;
import com.pelmevel.yfc.util.YFCLocale;

public class ConsoleStatusReporter implements ConfigStatusReporter
{
	private static YFCLogCategory cat = YFCLogCategory.instance(ConsoleStatusReporter.class);
	
	long startTime = 0;
	int numTasks = 0;
	int numCompleted = 0;
	int lastPct = 0;
	
    public ConsoleStatusReporter(String description)
    {
		String message = description + "....";
		cat.info(message);
	}
    
    public String toString()
    {
		String str = "\tnumTasks=" + numTasks;
		str += "\n\tnumCompleted=" + numCompleted;
		str += "\n\tstartTime=" + startTime;
		return str;
	}

    public void start()
    {
		startTime = System.currentTimeMillis();
		lastPct = 0;
		updateProgressBarAndTime();
	}

    public void setNumberOfTasks(int inTasks)
    {
		numTasks = inTasks;
	}

    public void taskCompleted(int count)
    {
		numCompleted += count;
		updateProgressBarAndTime();
	}

    /**
     * Splits milliseconds into hours, minutes and seconds; for 3,725,000 ms: hours 1, minutes
     * 125,000/60,000 = 2, seconds 5,000/1,000 = 5, giving "01:02:05".
     */
    private String getElapsedTime(long elapsed)
    {
		if (elapsed <= 0) return "00:00:00";

		int hours = (int) Math.floor((double) elapsed / (double) (60 * 60 * 1000));
		int minutes = (int) Math.floor((double) (elapsed - (hours * 60 * 60 * 1000)) / (double) (60 * 1000));
		int seconds = (int) Math.floor((double) (elapsed - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000)) / (double) (1000));

		return format(hours) + ":" + format(minutes) + ":" + format(seconds);
	}

    /**
     * Left-pads to two digits, so 5 becomes "05"; values of two or more digits are returned
     * unchanged.
     */
    private String format(int time)
    {
		String sPad = "00"; // 2 digits
		String sTime = String.valueOf(time);
		if (sTime.length() >= sPad.length()) return sTime;
		return sPad.substring(sTime.length()) + sTime;
	}
    
    public void finish()
    {
		// Forcing the count to the total makes the closing update report 100% if it is more than
		// ten points past the last report.
		numCompleted = numTasks;
		String message = "Completed.";
		cat.info(message);
		updateProgressBarAndTime();
	}
    
   public String getString(String key)
    {
      return YFCI18NUtils.getString(key , YFCLocale.getDefaultLocale());
    }

    /**
     * Integer percentage clamped to 100, and 0 unless both counts are positive; 37 of 200 gives
     * 3700/200 = 18.
     */
    private int getPctComplete()
    {
		int pctComplete = 0;
		if (numCompleted > 0 && numTasks > 0)
		{
			pctComplete = ((int) ((numCompleted * 1.0 * 100.0)) / numTasks);
		if (pctComplete > 100) pctComplete = 100;
		}
		return pctComplete;
	}
	
	private void updateProgressBarAndTime()
	{

		// Starting from lastPct 0, the first line needs 11%; after logging 18%, the next needs
		// 29%.
		if (getPctComplete()-10 > lastPct)
	 {
		lastPct = getPctComplete();
		YTimestamp.newTimestamp();
			String message = getPctComplete() + "% " + getString("completed");
		cat.info(message);
	 }
	}
	
    public void write(String message)
    {
		cat.info(message);
		updateProgressBarAndTime();
	}

    public void writesl(String message)
    {
		cat.info(message);
	}

    public void writeError(String errorMessage)
    {
		cat.error(errorMessage);
	}

    public void writeError(Throwable ex)
    {
    	// YFCExceptions are logged through their XML error buffer, other throwables by message;
    	// the stack trace is printed in both cases.
    	if (ex instanceof YFCException)
    	{
    		YFCException yfex = (YFCException) ex;
    		cat.error(yfex.getXMLErrorBuf());
    	} else
    	{
    		cat.error(ex.getMessage());
    	}
    	ex.printStackTrace();
	}
}
