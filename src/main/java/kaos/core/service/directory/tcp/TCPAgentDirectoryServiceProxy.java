/*
 * Supplies the TCP-specific parts that the KAoS directory proxy base class asks for. It reads the
 * remote directory's name, host and port from the service properties, gets the message transport
 * service from the service root registered under "tcp", and returns no entity environment.
 */
package kaos.core.service.directory.tcp;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.csi.CSIFactory;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.transport.tcp.TCPLocator;

/** Proxy to the KAoS AgentDirectoryService over TCP.
 */
public class TCPAgentDirectoryServiceProxy extends KAoSAgentDirectoryServiceProxy {

	/**
	 * These keys are looked up in the service properties passed to the constructor; the values are
	 * expected to be Strings, since they are cast to String when read.
	 */
	public static final String DIRECTORY_NAME = "javax.agent.service.directory-name";
	public static final String DIRECTORY_HOST = "javax.agent.service.directory-host";
	public static final String DIRECTORY_PORT = "javax.agent.service.directory-port";

	/** Creates a new instance of a TCPAgentDirectoryServiceProxy */
	public TCPAgentDirectoryServiceProxy(ServiceProperties env) {
		super(env);
		printDebugString(
			".TCPAgentDirectoryServiceProxy: creating new TCP adsproxy with env:" + env,
			5);

	}
	/**
	 * Each setter on TCPLocator ignores a null argument. If a key is absent from the properties,
	 * that field stays unset and the matching getter in the debug output prints null.
	 */
	protected Locator acquireRemoteDirectoryLocator() {
		TCPLocator remoteLocator = new TCPLocator();
		remoteLocator.setName((String) _serviceProps.get(DIRECTORY_NAME));
		remoteLocator.setHost((String) _serviceProps.get(DIRECTORY_HOST));
		// The port stays a String here; it is not parsed or range-checked before it goes into the
		// locator.
		remoteLocator.setPort((String)_serviceProps.get(DIRECTORY_PORT));
		printDebugString(
			new StringBuilder()
				.append(".acquireRemoteDirectoryLocator: acquiring remote directory locator:\n")
				.append("name = ")
				.append(remoteLocator.getName())
				.append("\n")
				.append("host = ")
				.append(remoteLocator.getHost())
					.append("\n")
				.append("port = ")
					.append(remoteLocator.getPort())
				.toString(),
			4);
		return remoteLocator;
	}
	
	protected MessageTransportService acquireMessageTransportService() {
		printDebugString(".acquireMessageTransportService: acquiring mts",5);
		// The result can be null if the service root has no preferred transport, and the caller
		// receives that null unchanged.
		KAoSServiceRoot sr = CSIFactory.getTransportSupport().getServiceRoot("tcp");
		return sr.getPreferredMessageTransportService();
	}

	/**
	 * Always null; this proxy supplies no entity environment to the base class.
	 */
	protected JasBean obtainEntityEnv() {
		return null;
	}

}
