/*
 * Callbacks a server invokes after registration and after initialization complete.
 */
package com.pelmevel.ycp.core;

public interface ServerEventListerner {
  void onServerRegistrationCompletion(YCPSystem.ServerMode modes, String serverName);
  void onServerInitializationCompletion(YCPSystem.ServerMode modes, String serverName);

}
