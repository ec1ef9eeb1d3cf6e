package com.pelmevel.tools.ant.taskdefs;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class LoadTestFrameWorkDBDriver extends Task 
{
  /**
   * Committing defaults to false. The state is static on TestFrameWorkDBDriver, so it is shared by
   * every task instance.
   */
  public LoadTestFrameWorkDBDriver()
  {
    this.setCommiting(false);
  }

  /**
   * 
   * @param bCommiting  True if commiting, false otherwise.
   *
   */
  public void setCommiting(boolean bCommiting)
  {
    TestFrameWorkDBDriver.setCommiting(bCommiting);
  }
  
  /**
   * If specified, it tells the realdriver.
   *
   */
  public void setRealdriver(String realdriver)
  {
    TestFrameWorkDBDriver.setRealdriver(realdriver);
  }
  
  public void execute() throws BuildException 
  {
    // Ant applies attribute setters before execute, so init sees the configured values.
    TestFrameWorkDBDriver.init();
  }
}
