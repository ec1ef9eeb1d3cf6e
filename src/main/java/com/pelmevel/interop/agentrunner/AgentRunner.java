/*
 * Remote interface whose one call asks the server to run an agent for a given criterion string.
 */
package com.pelmevel.interop.agentrunner;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AgentRunner extends Remote {

  public void runAgent(String agentCriterion) throws RemoteException ;

}
