/*
 * Asks KAoSBootstrapper for a directory service proxy on the transport given with -transport and
 * prints the agent descriptions the directory returns. It then parks the main thread indefinitely.
 */
package kaos.core.service.boot.usecase;

import java.util.List;

import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;

public class KAoSDSProxyUsecase
{

   public static void main(String args[]) throws Exception
   {


		// Stays null when -transport is absent; that null is still printed and passed to the
		// bootstrapper.
		String transport = null;

		if(args.length > 0)
		{
			for(int i = 0 ; i < args.length; i++)
			{
				if(args[i].equalsIgnoreCase("-transport"))
				{
					if(i+1 < args.length)
					{
						transport = args[i+1];
						i++;
					}
					else
					{
						System.out.println("Must specify Agent transport with -transport.  Valid transpors: corba, grid, tcp.");
						System.exit(0);
					}
				}
			}
		}


		System.out.println("\n Will request DS proxy using transport: " + transport);

		KAoSAgentDirectoryServiceProxy proxy = null;
		List agents = null;

		try
		{
			proxy = KAoSBootstrapper.getKAoSDirectoryProxyForTransport(transport);
		} catch(Exception e)
			{
				e.printStackTrace();
				return;
			}
		try
		{
			agents = proxy.getAllAgentsInDirectory();
		} catch(Exception e){e.printStackTrace();	}
		  System.out.println("\n\n    *** Received agent descriptions:  " +  agents);
		// Waiting on the current thread's own monitor, which nothing notifies, keeps the process
		// running.
		synchronized(Thread.currentThread()){ Thread.currentThread().wait();}
   }
}
