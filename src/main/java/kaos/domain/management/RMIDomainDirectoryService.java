package kaos.domain.management;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.util.Msg;

/**
 * This is the RMI interface for the published RMIDomainDirectoryService
 */
public interface RMIDomainDirectoryService extends Remote
{
	/**
	 * Create an entry in the domain directory for an agent being a member of a domain
	 *
	 * @param agentDescription agent description stating what domain the agent is part of.
	 * 
	 * @exception AlreadyRegisteredException When an agent is already registered.
	 */

	public void register(AgentDescription agentDescription)
		throws RemoteException, AlreadyRegisteredException, DirectoryFailure;

	/**
	 *  Deregister the domain of an agent.
	 */

	public void deregister(AgentDescription agentDescription)
		throws RemoteException, NotRegisteredException, DirectoryFailure;

	/**
	 * Modify the entry for the domain for the agent
	 */

	public void modify(AgentDescription description)
		throws RemoteException, NotRegisteredException, DirectoryFailure;

	/**
	 * Search for the domain of the agent
	 */
	public AgentDescription[] search(AgentDescription target)
		throws RemoteException, SearchException, DirectoryFailure;

	/**
	 * Return at most max agents which match a profile in a particular domain 
	 */
	public AgentDescription[] search(AgentDescription target, int max)
		throws RemoteException, SearchException, DirectoryFailure;

	/**
	 * Add a policy to the policy server
	 * @param desc The description of the new policy to be added
	 */
	public void addPolicy(Msg desc) throws RemoteException;
	/**
	 * Add a Vector of policies to the policy server
	 * @param policies A Vector of new policies to be added
	 */
	public void addPolicies(Vector policies) throws RemoteException;

	/**
	 * Remove a policy from the policy server
	 * @param desc The description of the policy to be removed
	 */
	public void removePolicy(Msg desc) throws RemoteException;
	/**
	 * Remove a Vector of policies from the policy server
	 * @param policies A Vector of policies to be removed
	 */
	public void removePolicies(Vector policies) throws RemoteException;

	/**
	 * Change a policy in the policy server
	 */
	public void changePolicy(Msg desc) throws RemoteException;
	/**
	 * Change a Vector of policies in the policy server
	 */
	public void changePolicies(Vector policies) throws RemoteException;

	/**
	 * Get all the policies on this server
	 * @return A vector of the policies
	 */
	public Vector getPolicies() throws RemoteException;

	/**
	 * Get all the policies for an entity
	 * @param entityName The name of the entity
	 * @return Vector of all the policies
	 */
	public Vector getPoliciesForEntity(String entityName) throws RemoteException;

	/**
	 * Obtain all of the policies for each actor in the system.
	 * This is a map, with the key being the actor name, and the value being a vector of the names of its policies (Strings)
	 * @return The map of the policies by entity
	 */
	public Map getPoliciesByEntities() throws RemoteException;

	/**
	 * Get all of the domains that are in the ontology, along with each of their sub-domains
	 * @return A map, which maps each name of a domain (string) to a vector of its subdomains (strings)
	 */
	public Map getDomainStructure() throws RemoteException;

}
