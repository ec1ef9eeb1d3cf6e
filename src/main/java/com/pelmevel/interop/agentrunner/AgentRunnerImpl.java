/*
 * Exposes a remote runAgent call over RMI. main builds the object with the server name from its
 * first argument, which creates and starts an integration adapter configured for that server, then
 * creates a registry on the given or default port and binds the object as /agentrunner. Each
 * runAgent call opens a message browser for the criterion, fires the agent trigger with that
 * criterion, then polls the browser about once a minute until it reports no messages, and drops
 * it. Calls are synchronized, so runs happen one at a time and share the adapter and browser
 * fields.
 */
package com.pelmevel.interop.agentrunner;

import com.pelmevel.integration.adapter.IntegrationAdapter;
import com.pelmevel.integration.configurator.ConfigurationFactory;
import com.pelmevel.integration.configurator.ConfigurationHelper;
import com.pelmevel.interop.util.YIFMessageBrowser;
import com.pelmevel.ycp.agent.server.YCPAgentTrigger;
import com.pelmevel.yfc.rmi.YFCRemoteManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

/**
 * This class implements the AgentRunner remote interface.
 *
 * It is intended to allow Agents to be run from another Server. 
 * The object and its registry listen on the loopback address only, as the calls carry no credentials.
 */
public class AgentRunnerImpl extends UnicastRemoteObject implements AgentRunner {


   /**
    * Read by startAdapter for the configuration helper and adapter; the constructor replaces this
    * default before startAdapter reads it.
    */
   String serverName = "DefaultAgent";

   private static final YFCRemoteManager.LoopbackSockets LOOPBACK = new YFCRemoteManager.LoopbackSockets();

   public AgentRunnerImpl(String server) throws RemoteException {
      // Port 0 lets the RMI runtime pick a free port for the exported object; the same socket
      // factory pair is also given to the registry in registerToRegistry.
      super(0, LOOPBACK, LOOPBACK);
      this.serverName = server;
      startAdapter();
      debug("Started Adapter");
   }

   public static void registerToRegistry(String name, Remote obj, int port) 
                                         throws RemoteException {
      if(name == null)
         throw new IllegalArgumentException("registration name can not be null");


      // createRegistry starts a new registry inside this JVM, so it fails with a RemoteException
      // if the port is already in use; rebind then replaces any existing binding under the same
      // name.
      Registry r = LocateRegistry.createRegistry(port, LOOPBACK, LOOPBACK);
      
      //associate object with a name space
      r.rebind(name, obj);
      
      System.out.println(name + " bound at port " + port);
   }

   //shows how to save an object to a file.
   public static void saveToFile(String fileName, Object obj)
                                          throws IOException {

      ObjectOutputStream oout =
            new ObjectOutputStream(new FileOutputStream(fileName));

      try {
         oout.writeObject(obj);
      } finally {
         oout.close();
      }
   }


   /**
    * Expects the server name in args[0] and an optional port in args[1]; a missing name or a
    * non-numeric port raises an exception that the catch below only prints, leaving nothing bound.
    */
   public static void main(String []args){

      // Create and install a security manager
      System.setSecurityManager(new RMISecurityManager());


      try{
         //Instantiate impl object
         AgentRunnerImpl impl =
               new AgentRunnerImpl(args[0]);

         int port = 9876;

         if (args.length >= 2)
           port = Integer.parseInt(args[1]);

         //registers under /agentrunner at the given port (default 9876)
         registerToRegistry("/agentrunner", impl, port);
         
      }catch(Exception ex){
         ex.printStackTrace();
      }
   }

   /**
    * synchronized keeps a second remote call from replacing the browser field while an earlier run
    * is still polling it.
    */
   public synchronized void runAgent(String agentCriterion)  throws RemoteException {
      try
      {
         debug("runAgent called with " + agentCriterion);

         initBrowser(agentCriterion);
         debug("InitBrowser");

         trigger(agentCriterion);
         debug("trigger");


         // Trace: if the browser is empty at the first check, the loop sleeps one more minute,
         // checks again and exits, so a run with no messages takes at least two minutes; while
         // messages remain it keeps repeating the one-minute sleep.
         do
         {
             debug("Has messages so sleeping for a minute");
            Thread.currentThread().sleep(1000*60);
            if( !browserHasMessages())
            {   
              debug("Does not have messages so sleeping for a minute");
               Thread.currentThread().sleep(1000*60);
            }
         }
         while(browserHasMessages());

         closeBrowser();
         debug("closed Browser");
      }
      catch (Exception ex) {

         System.out.println("Exception ");
         ex.printStackTrace();

         // Every failure, including an interrupted sleep, reaches the caller as a RemoteException
         // carrying only the original class name and message, with no cause object attached.
         throw new RemoteException(ex.getClass().getName() + ":" + ex.getMessage());

      }
      System.out.println("runAgent called with " + agentCriterion);
   }

   IntegrationAdapter adapter = null;
   YIFMessageBrowser browser = null;

   /**
    * Called from the constructor after the superclass constructor has exported this object, so the
    * adapter is running before main binds the object.
    */
   private void startAdapter()
   {
      ConfigurationHelper helper = new ConfigurationHelper(serverName,ConfigurationFactory.SERVERCONFIG);
      adapter = new IntegrationAdapter(helper,serverName);
      adapter.start();
   }


   private void initBrowser(String crit)
   {
     browser = new YIFMessageBrowser(crit);
   }

   /**
    * Runs the trigger's command-line entry point in this thread with the criterion passed as its
    * -criteria option; any exception it throws ends runAgent.
    */
   private void trigger(String crit) throws Exception
   {
      YCPAgentTrigger.main(new String[]{"-criteria",crit});
   }

   private boolean browserHasMessages()
   {
      return browser.hasMessages();
   }

   /**
    * Only drops the reference; the next runAgent call builds a new browser in initBrowser.
    */
   private void closeBrowser()
   {
      browser=null;
   }

   private void stopAdapter()
   {
      adapter.getServerManager().shutdown();
      adapter=null;
   }

   private void debug(String message)
   {
      System.out.println(message);
   }
}
