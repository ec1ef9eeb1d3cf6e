package com.ibm.sterling.afc.services.core.scheduler;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.services.provider.success360.MetricExtractor;
import com.ibm.sterling.afc.services.provider.success360.MetricSender;
import com.ibm.sterling.afc.services.provider.success360.struct.Metric;
import com.ibm.sterling.afc.services.provider.success360.struct.MetricsBuffer;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.tools.util.ArgumentParser;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.mdm.ModuleManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCLocale;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Controls the frequency and timing of the Success360 extractor
 *
 */
public class MetricExtractionScheduler {
  /**
   * logger
   */
  private static YFCLogCategory logger =
      YFCLogCategory.instance(MetricExtractionScheduler.class);
  
  /**
   * hour of the day to run the job
   * modifiable by setting the success360.hour property
   */
  private static int HOUR_TO_RUN = 1;
  
  /**
   * the old debug level
   */
  private static String MODE = "";
  
  /**
   * if ID values are properly set, will be buffered
   */
  private static String customer = Manager.getProperty("success360","success360.id.customer");
  /**
   * These ID, URI and credential properties are read once at class load, so later changes are not
   * seen. Only success360.hour and success360.debug are reread.
   */
  private static String sICN = Manager.getProperty("success360","success360.id.ICN");
  private static String country = Manager.getProperty("success360","success360.id.country");
  private static String sSAP = Manager.getProperty("success360","success360.id.SAP");
  
  /**
   * base url to Success 360 website
   */
  private static String baseURI = Manager.getProperty("success360", "success360.baseURI");
  
  private static String IBMClientID = Manager.getProperty("success360", "success360.clientID");
  private static String IBMClientSecret = Manager.getProperty("success360", "success360.clientSecret");
  
  public static void main(String[] args) {

    ArgumentParser parser = new ArgumentParser(args);
    Map<String, String> options = parser.getOptions();
    YDate date = null;
    // Any option at all switches to a one-off run for a given date, so the date option then
    // becomes mandatory. The default format is MM/dd/yyyy.
    if(options.size() > 0){
      String sDate = options.get("date");
      if(YFCCommon.isVoid(sDate)){
        System.err.println("\nDate cannot be empty! Exiting!\n");
        System.exit(1);
      }
      
      String sFormat = options.get("dateformat");
      if(YFCCommon.isVoid(sFormat)){
        sFormat = "MM/dd/yyyy";
      }
      date = parseDate(sDate, sFormat);
    }
    
    YDate yesterdayDate = YDate.newDate(YDate.newDate(), -1);
    // A manual run accepts only dates before yesterday, because yesterday is what the scheduled
    // run extracts.
    if (date != null && YFCDateUtils.GTE(date, yesterdayDate, false)) {
      System.err.println("\nDate must be older than yesterday! Exiting!\n");
      System.exit(1);
    }

    // initialize
    ModuleManager.getInstance().initializeApplication();

    // need to update logging if new properties are set
    updateLogging();
    // if SAP || (ICN && country) are all blank exit
    testProperties();
    
    MetricExtractionScheduler scheduler = new MetricExtractionScheduler();

    // With no date the scheduler loops forever. With a date it runs once, for time-bound metrics
    // only.
    if (date == null) {
      scheduler.run();
    } else {
      scheduler.doJob(date, true);
    }
  }

  private static YDate parseDate(String sDate, String sFormat) {

    Date date = null;
    try {
      // An unparseable date or pattern exits with status 1 before date is dereferenced.
      date = new SimpleDateFormat(sFormat).parse(sDate);
    } catch (Exception e) {
        System.err.println("\nDate or Format is incorrect! Exiting!\n");
        System.exit(1);
    }
    return new YDate(date.getTime(), true);
  }

  /**
   * use property values to set logging based on success360.debug settings
   */
  private static void updateLogging() {
    String temp = MODE;
    MODE = Manager.getProperty("success360", "success360.debug"); 

    if (MODE != temp) {
      //if it's true set debug
      if(MODE != null && Utils.isTrue(MODE)){
        // Debug also turns on transaction tracing; any other value turns tracing off.
        logger.setLevel(Level.DEBUG);
        YFCLogManager.enableTransactionTracing("DEBUG");
        //if first time && true print this
        if(temp == null || !MODE.equals(temp)){
          logger.debug("Debug enabled");
        }
      }
      else{
        YFCLogManager.disableTransactionTracing();
      }
    }
  }

  /**
   * contiously checks if it is time to run
   */
  public void run() {
    long sleep;
    try {
      while (true) {
        // test if the hour changed, and update the hour the job will run
        updateHour();
        // if it is not the same time, sleep until the next run
        if (currentTime() != HOUR_TO_RUN) {
          sleep = getSleepTime();
          if(logger.isDebugEnabled()){
            logger.debug("It is hour " + currentTime() + ". Sleeping for " + sleep + " milliseconds, or "
            + toTime(sleep));
          }
          Thread.currentThread();
          Thread.sleep(sleep);
        }
          
        // The scheduled run always extracts the previous day's data.
        YDate date = YDate.newDate(YDate.newDate(), -1);
        
        //do the job
        doJob(date);
        // going to sleep so update hour here
        updateHour();
        
        // This is computed after the job, while the hour is still at or past HOUR_TO_RUN, so the
        // next run lands on the following day.
        sleep = getSleepTime();
        if (logger.isDebugEnabled()) {
          logger.debug("Sleeping for " + toTime(sleep));
        }

        Thread.currentThread();
        Thread.sleep(sleep);
      }
    } catch (InterruptedException e) {
      // An interrupt ends the loop, and the scheduler stops for good.
      logger.error(e);
    }
  }

  /**
   * updates just the hour
   */
  private void updateHour() {
    int temp = HOUR_TO_RUN;
    String hour = Manager.getProperty("success360", "success360.hour");
    
    if (hour != null && hour != "") {
      try {
        // The hour is reread every cycle. A non-integer or a value outside 0 to 23 keeps the
        // previous hour.
        HOUR_TO_RUN = Integer.parseInt(hour);
        if (HOUR_TO_RUN < 0 || HOUR_TO_RUN > 23) {
          throw new Exception();
        }
      } catch (Exception e) {
        HOUR_TO_RUN = temp;
        logger.warn("success360.hour set to a value not an integer between 0 and 23. Defaulting to " + HOUR_TO_RUN
        + " local time.");
      }
    }
    if (HOUR_TO_RUN != temp && logger.isDebugEnabled()) {
      logger.debug("Hour changed successfully to " + HOUR_TO_RUN);
    }
  }
  
  /**
   * tests if all required properties are set.
   * if they are not exit.
   * test if valid sap || (ICN && country)
   */
  private static void testProperties() {
    testForNull();
    testForValidValues();
    testForValidCombination();
  }
  
  /**
   * tests for non-existent values
   */
  private static void testForNull() {

    // Missing properties exit with status 0, while bad command-line dates exit with 1.
    if (customer == null || customer.equals("")) {
      logger.error("customer cannot be empty! Exiting!");
      System.exit(0);
    }

    if (baseURI == null || baseURI.equals("")) {
      logger.error("baseURI cannot be empty! Exiting!");
      System.exit(0);
    }
    
    if (IBMClientID == null || IBMClientID.equals("")) {
      logger.error("clientID cannot be empty! Exiting!");
      System.exit(0);
    }
    
    if (IBMClientSecret == null || IBMClientSecret.equals("")) {
      logger.error("clientSecret cannot be empty! Exiting!");
      System.exit(0);
    }

    // This message only appears when success360.debug is "Y" in any case.
    if (MODE != null && MODE.equalsIgnoreCase("Y")) {
      logger.debug("Properties customer, baseURI, clientID, and clientSecret are all non-empty. Continuing.");
    }
  }

  /**
   * tests for unwanted values in the SAP field
   */
  private static void testForValidValues(){
    
    // SAP is optional. When set, it must be exactly 10 characters and parse as a long, e.g.
    // "0012345678".
    if (sSAP != null && !sSAP.equals("")) {
      // test for valid sap: 10 digits long
      if (sSAP.length() != 10) {
        logger.error("SAP ID is set to an invalid length! SAP must be 10 digits! " + "Exiting!");
        System.exit(0);
      }
      
      try {
        Long.parseLong(sSAP);
      } catch (Exception e) {
        logger.error("SAP ID is set to an invalid value! SAP must be 10 digits! " + "Exiting!");
        System.exit(0);
      }
    }
    logger.debug("SAP or ICN is/are valid. Continuing.");
  }
  
  /**
   * tests for a valid combination of the SAP or ICN and country properties
   * only gets hit if SAP does not have an invalid value
   */
  private static void testForValidCombination(){
    
    // if SAP is empty
    if (sSAP == null || sSAP.equals("")) {
      // and ICN empty, or country empty
      if (sICN == null || sICN.equals("")) {
        // The rule is that either SAP is set, or both ICN and country are set.
        logger.error("ICN is not set and SAP ID is not set." + "SAP ID must be set, or ICN AND Country code must be set. Exiting!");
        System.exit(0);
      }else if (country == null || country.equals("")) {
        logger.error("SAP ID is not set, and ICN is set but country is not."
            + "SAP ID must be set, or ICN AND Country code must be set. Exiting!");
        System.exit(0);
      }
      }

    logger.debug("A valid combination of either SAP ID or both ICN and country code exist. Continuing");
  }

  /**
   * converts milliseconds to hh:mm:ss for debug purposes
   * @param sleep how long to sleep
   * @return sleep as a String with time format
   */
  private String toTime(long sleep) {
    // seconds
    long seconds = sleep / 1000;

    // hours
    int hours = (int) (seconds / 3600);
    // For example, 3725000 ms is 3725 s, which is 1 h with 125 s left over, giving 2 min and 5 s
    // and the string "1h02m05s". Hours are not zero-padded.
    seconds %= 3600;

    // minutes
    int minutes = (int) (seconds / 60);
    seconds %= 60;

    String time = "" + hours + "h";

    if (minutes < 10) {
      time += "0";
    }
    time += minutes + "m";

    if (seconds < 10) {
      time += "0";
    }
    time += seconds + "s";

    return time;
  }
  
  private int currentTime() {
    Calendar cal = Calendar.getInstance();
    return cal.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * gets milliseconds until the next HOUR_TO_RUN:00
   * 
   * @return long of the number of milliseconds until next intended run
   */
  private long getSleepTime() {
    Calendar cal = Calendar.getInstance();

    long sleepTime = 0;

    // if currently later in the day than HOUR_TO_RUN, go to next day
    if (currentTime() >= HOUR_TO_RUN) {
      cal.add(Calendar.DATE, 1);
    }

    // set calendar to correct time
    cal.set(Calendar.HOUR_OF_DAY, HOUR_TO_RUN);
    // Milliseconds keep their current value, so the target can be up to a second past the hour.
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);

    // created for debug logging
    YDate next = YDate.newDate(cal.getTimeInMillis());
    next.setHours(HOUR_TO_RUN);
    
    
    if (logger.isDebugEnabled()) {
      logger.debug("Next run time: " + next.getDateTimeString(YFCLocale.getDefaultLocale()).toString());
    }
    
    // get the sleep time in milliseconds
    sleepTime = cal.getTimeInMillis() - System.currentTimeMillis();
    return sleepTime;
  }

  /**
   * calls doJob for the given date with all metrics
   */
  private void doJob(YDate date){
    doJob(date, false);
  }

  /**
   * separated to allow for command line specification of date
   * and testing
   */
  private void doJob(YDate date, boolean runTimeBoundMetricsOnly) {
    
    logger.debug("Starting Metric Extraction" );
    MetricsBuffer metricsBuffer = MetricExtractor.getInstance().extract(date, runTimeBoundMetricsOnly);
    // StatisticsDate is added after extraction, so it appears last in the buffer, formatted
    // MM/dd/yyyy.
    metricsBuffer.append(new Metric("StatisticsDate", date.getString("MM/dd/yyyy")));
    YFCDocument doc = YFCDocument.getDocumentFor("<Statistics/>");
    metricsBuffer.populate(doc);
    if(logger.isDebugEnabled()) {
      logger.debug("Doc = " + doc.getString());
    }
   try {
 	// A send failure is only logged, and the scheduled loop carries on to the next day.
 	MetricSender.sendStatisticsFile(doc);
   } catch(IOException e) {
     logger.error(e);
   }
  }
}
