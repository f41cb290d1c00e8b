/*
 * Runs a client actor that gets a legacy system from LegacySystemFactory and registers itself with
 * KAoS as a legacy system user. It then waits four seconds and requests one legacy action, with
 * its own GUID as the requestor identifier. Finally it blocks its main thread forever.
 */
package kaos.core.csi.usecase.legacy;

import java.util.Vector;

import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.Transport;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActorConcepts;

public class LegacySystemClient extends KAoSActorImpl
{
   public LegacySystemClient(String guid, String name, Vector domainNames, Transport transport) throws Exception
   {
       super(guid, name, domainNames, transport);
   }

   public LegacySystemClient(String[] args) throws Exception
   {
       super(args);
   }


   public void start() throws Exception
   {
        // The ontological type is set on the actor description before registerWithKAoS runs.
        super._actorDesc.setEntityOntologicalType(LegacySystemActorConcepts.LegacySystemUser());

        registerWithKAoS();
   }

	public void requestActionFromLegacySystem(LegacySystem ss)
	{
		 // The boolean result is ignored.
		 ss.legacyAction(getGUID());
	}

    public static void main(String[] args) throws Exception
	{

		LegacySystem ls = LegacySystemFactory.getLegacySystem(args);
        LegacySystemClient client = new LegacySystemClient(args);

        client.start();//registers this client

		Thread.sleep(4*1000);
        client.requestActionFromLegacySystem(ls);

		// Waiting on the current thread's own monitor, which nothing notifies, keeps the process
		// alive indefinitely.
		synchronized(Thread.currentThread())
		{	Thread.currentThread().wait();}
  }
}
