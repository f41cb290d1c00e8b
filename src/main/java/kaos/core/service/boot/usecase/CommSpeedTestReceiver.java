/*
 * Boots a KAoS agent in the Root domain that counts incoming transport messages and prints the
 * elapsed time once the expected count arrives. main parses -transport and -count and exits when
 * either is missing. It then instantiates this class through KAoSBootstrapper, sets the expected
 * count on the returned agent, and parks the main thread so the agent keeps receiving.
 */
package kaos.core.service.boot.usecase;

import java.io.PrintStream;
import java.util.Vector;

import javax.agent.TransportMessage;

import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;

public class CommSpeedTestReceiver extends KAoSAgent
{

	int _count = 0;
	/**
	 * Expected message total. main overwrites the default 5000 with the -count value after the
	 * agent is created; each arriving message is checked against whatever value is set at that
	 * moment.
	 */
	int _num = 5000;
	boolean _first = true;
	long _fTime = 0;

	protected static final PrintStream LOGGER = System.out;

	public void receiveMessage(TransportMessage tmsg)
	{
		if(_first)
		{
			// Timing starts at the first message rather than at startup, so the figure covers only
			// the receive span.
			_fTime = System.currentTimeMillis();
			_first = false;
		}
		_count++;
		// Every message at or past the expected total prints the report; with a count of 3, the
		// third message and any fourth one both print.
		if(_count >= _num)
		{
			System.out.println("\n Test complete. Time take to receive all message = " + (System.currentTimeMillis() - _fTime) + " miliseconds");
		}
	}

	public static void main (String[] args) throws Exception
	{
		String name = "SpeedTestReceiver";
		String transport = null;
		int count = 0;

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
						System.out.println("Must specify Agent transport after -transport");
						System.exit(0);
					}
				}
				else if(args[i].equalsIgnoreCase("-count"))
				{
					if(i+1 < args.length)
					{
						count = Integer.parseInt(args[i+1]);
						i++;
					}
					else
					{
						System.out.println("Must specify message count after -count");
						System.exit(0);
					}
				}

			}
		}
		else
		{
			System.out.println("\n run the programmer with -transport [transport name] , and -count [number of messages]");
			System.exit(0);
		}

		// count stays 0 when -count is absent, and an explicit -count 0 is rejected the same way.
		if(transport == null || count == 0)
		{
			System.out.println("\n run the programmer with -transport [transport name] , and -count [number of messages]");
			System.exit(0);
		}


		Vector names = new Vector(1);
		names.add("Root");

		LOGGER.println("\nJAS Use Case I : " + name + " is using transport: " + transport + ". It starts, registers and waits for messages" + "\n" +
				"===================================================================" + "\n");

		KAoSAgent agentA = null;
		try
		{
			agentA =	 KAoSBootstrapper.instantiateKAoSAgent(null, "kaos.core.service.boot.usecase.CommSpeedTestReceiver", names, name, false, true, transport);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		((CommSpeedTestReceiver) agentA)._num=count;

		// Go idle (sleep) waiting for other agent
		System.out.println("\n "+name+" waiting for incoming messages ...");

		synchronized(Thread.currentThread())
		{	Thread.currentThread().wait();}
	}



}
