/*
 * Timer task that sends the getJobs trigger for one agent flow unless that flow's AGENT_CRITERIA
 * lock row shows a recent run. run calls isTriggerDone, which opens a system context, reads the
 * lock row, adds _waitTime minutes to the row's modify time and compares the result with the
 * database time. The context is closed on every path. Call setWaitTime before the task first runs,
 * because until then the interval is 0 minutes.
 */
package com.pelmevel.ycp.agent.server;

import com.ibm.sterling.G11N;
import com.pelmevel.shared.dbclasses.YFS_Object_LockDBHome;
import com.pelmevel.shared.dbi.YFS_Object_Lock;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCException;

import java.util.TimerTask;

/**
 * Timer task that triggers getJobs for an agent, unless the agent's criteria
 * lock was updated too recently for the configured trigger interval.
 */
public class YCPSchedulableTrigger extends TimerTask {
	private YFCLogCategory cat = YFCLogCategory
	.instance(YCPSchedulableTrigger.class);
	
  private String _flowName;
  /**
   * Trigger interval in minutes, set through setWaitTime.
   */
  private long _waitTime = 0;

  public YCPSchedulableTrigger(String flowName) {
    _flowName = flowName;
  }

  /**
   * Exceptions, including those from isTriggerDone, are logged and not propagated, so they never
   * escape to the Timer thread.
   */
  public void run() {
    try {
			cat.debug("Verifying if getJobs was done...");

      if (isTriggerDone()) {
        return;          
      }
      
      cat.debug("Send getJobs for agent...." + _flowName);
      YCPAgentTrigger alarm = new YCPAgentTrigger(_flowName);
      alarm.sendMessage();

    } catch (Exception e) {
			cat.fatal(G11N.getString("resources/afc", "Exception sending message..."), e);
    }
    return;
  }

  /**
   * Returns true when the trigger should be skipped, and false when it should be sent.
   */
  boolean isTriggerDone() {
    YFSContext oEnv = null;

    try {
      oEnv = new YCPContext("system", "system");
      PLTQueryBuilder oQryBuilder = getWhereClause(oEnv);

      YFS_Object_Lock oLock = YFS_Object_LockDBHome.getInstance()
          .selectWithWhere(oEnv, oQryBuilder);

      // If no lock row exists for the flow, the trigger is always sent.
      if (oLock == null) {
        return false;
      }
      
      YTimestamp oCurrentTs = oEnv.getDBDate();
      YTimestamp oLockTs = YTimestamp.newMutableTimestamp(oLock
          .getModifyts(), 0);
      
      // The interval is truncated to int minutes before it is added to the lock time.
      int iMin = new Long(_waitTime).intValue();
      YFCDateUtils.addMinutes(oLockTs, iMin);

      // Milliseconds left until the next expected run; this is zero or negative once that time has
      // passed.
      long diff = oLockTs.getTime() - oCurrentTs.getTime();

      int earlyTriggerBufferSeconds = (_waitTime > 1 ? 60 : 30); //1 min buffer if the interval is at least 2 min, else 30 sec.
      // Example: with _waitTime 5, a lock modified at 10:00:00 and a database time of 10:04:10,
      // the next run is expected at 10:05:00, so diff is 50 s, which is under the 60 s buffer, and
      // the trigger is sent. At 10:03:00 diff is 120 s and the trigger is skipped.
      if (diff < (earlyTriggerBufferSeconds*1000)) {
        if (diff > 0L && cat.isVerboseEnabled()) {
          cat.verbose("Auto-triggering " + _flowName + ". Diff b/n next expected [" + oLockTs + "] and [" +
                      oCurrentTs + "] is only " + (diff / 1000) + " secs, ignoring it." +
                      "(trigger interval: "+_waitTime+" min)");
        }
        if (diff <= 0L && cat.isVerboseEnabled()) {
          cat.verbose("Auto-triggering " + _flowName + ". Next expected [" + oLockTs + "] reached. Current: [" + oCurrentTs + "]" +
                      " (trigger interval: "+_waitTime+" min)");
        }
        return false;
      }
      
      if (cat.isVerboseEnabled())
        cat.verbose("Not auto-triggering " + _flowName + ". Last updated " + oLock.getModifyts() + " is too close to " + oCurrentTs
                 + " (trigger interval: "+_waitTime+" min)");
      return true;
    } catch (Exception ex) {
			// Wrapped as YFCException, which run then catches and logs.
			throw new YFCException(ex);
    } finally {
      if (oEnv != null) {
        oEnv.close();
      }
    }
  }

  private PLTQueryBuilder getWhereClause(YFSContext oEnv) {
    PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
    pltQryBuilder.appendString("LOCKED_OBJECT_TYPE", "=", "AGENT_CRITERIA");
    pltQryBuilder.appendAND().appendString("LOCKED_OBJECT", "=", _flowName);
    // Matches only the lock row whose LOCKED_PARAMETERS is a single space.
    pltQryBuilder.appendAND().appendString("LOCKED_PARAMETERS", "=", " ");
    return pltQryBuilder;
  }

  public void setWaitTime(long waitTime) {
    _waitTime = waitTime;

  }

}
