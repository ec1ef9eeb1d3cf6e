package com.pelmevel.shared.ycp;

/**
 * Single callback taking the context, a name and an untyped contribution object.
 */
public interface YCPExtension {
  /**
   * Contribute ...
   * 
   * @param env context
   * @param contributionName name
   * @param contribution object
   */
  public void contribute(YFSContext env, String contributionName, Object contribution);
}
