/*
 * Boots a KAoS sender agent and finds a receiver registered under the nickname SpeedTestReceiver
 * in the agent directory. It sends that receiver one prebuilt message of -size kilobyte blocks,
 * -count times, and times the send loop. main parses -transport, -count and -size, exits when any
 * is missing or zero, and instantiates this class through KAoSBootstrapper. It then runs search,
 * build, send and deregister in that order. The directory service, transport service, locator,
 * name and agent description fields it uses are inherited from KAoSUsecase10New.
 */
package kaos.core.service.boot.usecase;

import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;

import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.util.MsgUtils;

public class CommSpeedTestSender extends KAoSUsecase10New
{


	/**
	 * Searches by nickname only and takes the first match; returns null when the search gives null
	 * or an empty array.
	 */
	protected AgentDescription findSpeedTestReceiver() throws Exception
	{
		AgentDescription query = _agentDirectoryService.createAgentDescription();
		DefaultKAoSAgentDescription desc = (DefaultKAoSAgentDescription) query;
		desc.setAgentNickname("SpeedTestReceiver");

		LOGGER.println("Created search query for SpeedTestReceiver ...\n" + desc);
		AgentDescription[] searchList = _agentDirectoryService.search(desc);
		LOGGER.println("Submitted search query ...\n");

		return (searchList == null || searchList.length == 0 ? null : searchList[0]);
	}

	protected TransportMessage buildTransportMessage(AgentDescription agt, byte[] payload)
	{
		AgentName agtName = agt.getAgentName();
		Locator[] agtLocs = agt.getLocators();

		// Only the first locator is used; a description with none gives null.
		if(agtLocs.length == 0)
			return null;

		// The message carries the inherited locator and name as sender and uses the performative
		// inform; main reuses this one object for every send.
		TransportMessage tMsg = MsgUtils.wrapObject(_lctr, agtLocs[0], _name, agtName, "inform", payload);

		return tMsg;
	}

	protected void sendTransportMessage(TransportMessage msg) throws Exception
	{
			_messageTransportService.sendMessage(msg);
	}

	protected void deregister() throws Exception
	{
			_agentDirectoryService.deregister(_agentDescription);
	}

	public static void main (String[] args) throws Exception
	{
		String transport = null;
		int count = 0;
		int size = 0;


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
				else if(args[i].equalsIgnoreCase("-size"))
				{
					if(i+1 < args.length)
					{
						size = Integer.parseInt(args[i+1]);
						i++;
					}
					else
					{
						System.out.println("Must specify message size in increments of 1024 bytes after -size");
						System.exit(0);
					}
				}
			}
		}
		else
		{
			System.out.println("\n run the programme with -transport [transport name] , -count [number of messages] and -size [size of message in increments of 1024 bytes]");
			System.exit(0);
		}

		// A missing option and an explicit zero are treated alike; any of the three at 0 stops the
		// run.
		if(transport == null || count == 0 || size == 0)
		{
			System.out.println("\n run the programme with -transport [transport name] , -count [number of messages] and -size [size of message in increments of 1024 bytes]");
			System.exit(0);
		}

		String name = "SpeedTestSender";
		Vector names = new Vector(1);
		names.add("Root");

		LOGGER.println("\nJAS Use Case I : " + name + " is using transport: " + transport + ". It starts, registers and waits for messages" + "\n" +
				"===================================================================" + "\n");

		KAoSAgent kaosagentB = null;
		try
		{
			kaosagentB = KAoSBootstrapper.instantiateKAoSAgent(null, "kaos.core.service.boot.usecase.CommSpeedTestSender", names, name, false, true, transport);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		CommSpeedTestSender agentB = (CommSpeedTestSender) kaosagentB;
			// Display that agent is ready
		   LOGGER.println(name + " ready!\n");

		   // Search for message receiver
		   long time = 0;
		   AgentDescription speedTestReceiver = agentB.findSpeedTestReceiver();
		   if (speedTestReceiver != null) {
			   LOGGER.println("First matching result : \n" + speedTestReceiver + "\n");
			   // Send message to message receiver

					byte[] payload = new byte[1024*size];
					// The payload is size blocks of 1024 bytes, so -size 4 gives 4096 bytes, each
					// filled with 1.
					for(int i = 0 ; i < payload.length; i++)
					{
							payload[i] = 1;
					}

			   TransportMessage tmsg = agentB.buildTransportMessage(speedTestReceiver, payload);
				 // The clock starts after the search and message build, so the reported span
				 // covers only the send loop.
				 time = System.currentTimeMillis();
				 try
				{
						// An exception from any send ends the loop early, yet the report below
						// still prints the requested count.
						for(int i = 0 ; i < count; i++)
						{
							agentB.sendTransportMessage(tmsg);
						}
				} catch (Exception err) {err.printStackTrace();}
			}

			LOGGER.println("Test complete! Sent " + count + " of size " + size + " * 1024 bytes" + " in " + (System.currentTimeMillis() - time)+" miliseconds");

			// Deregister
			LOGGER.println("Deregistering " + name + " ...\n");
			try {
				// Deregistration runs whether or not a receiver was found or the sends succeeded.
				agentB.deregister();
			} catch (Exception err) {err.printStackTrace();}


	}

}
