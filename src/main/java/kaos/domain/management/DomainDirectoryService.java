package kaos.domain.management;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.service.directory.DomainDescription;

/**
 * Agent directory service that also provides information about domains, their structure
 * and their members.
 */
public interface DomainDirectoryService extends AgentDirectoryService
{

	/**
	 * See if a particular entity is part of a particular domain
	 * @param entityName The agent or execution environment
	 * @param domainName The domain
	 * @return Boolean representing if entity is in domain
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public boolean isEntityInDomain(String entityName, String domainName) throws DirectoryFailure;

	/**
	 * Obtain all agents in the directory.
	 * 
	 * @return list of agent descriptions
	 * 
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public java.util.List getAllAgentsInDirectory() throws DirectoryFailure;

	/**
	 * Obtain all agents names associated with a particular domain.
	 * @param domainName The name of the domain
	 * @return A vector of agent names (strings) which belong to the domain
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public Vector getAllAgentsInDomain(String domainName) throws DirectoryFailure;

	/**
	 * Obtain all domains in the directory.
	 * 
	 * @return vector of domain descriptions (class: DomainDescription)
	 * 
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public Vector getAllDomainsInDirectory() throws DirectoryFailure;

	/**
	 * Obtain all guards in the directory.
	 * 
	 * @return list of guard descriptions
	 * 
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public java.util.List getAllGuardsInDirectory() throws DirectoryFailure;

	/**
	 * Obtain all the  domain descriptions associated with a given guard.
	 * @param guardName The name of the guard
	 * @return A List of DomainDescription instances
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public List getDomainDescriptionsForGuard(String guardName) throws DirectoryFailure;

	/**
	 * Obtain the hierarchical structure of a domain.
	 * @param domainName The name of the domain
	 * @return A map, mapping each domain name to a vector of sub-domain names of the domain.
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public Map getDomainStructure(String domainName) throws DirectoryFailure;

	/**
	 * Remove the mapping of an execution environment to a domain using this directory.
	 * 
	 * @param execEnvName Name of the execution environment to remove.
	 * 
	 * @exception DirectoryFailure Thrown if there is a directory failure, like the directory would be missing data, or something else happens.
	 */
	public void removeExecEnv(String execEnvName) throws DirectoryFailure;

	/**
	 * Returns the root domains as a raw Vector, so callers must cast the elements. A
	 * DirectoryFailure is thrown when the directory cannot answer.
	 */
	public java.util.Vector getRootDomains() throws DirectoryFailure;

	/**
	 * Returns the sub-domains of the named domain as a raw Vector. getDomainStructure gives the
	 * same relation for a whole hierarchy, as a map from each domain name to such a vector.
	 */
	public java.util.Vector getSubdomains(String domainName) throws DirectoryFailure;

	/**
	 * Looks up one domain by name. The result is the same DomainDescription type that
	 * getAllDomainsInDirectory and getDomainDescriptionsForGuard return in their lists.
	 */
	public DomainDescription getDomainDescription(String domainName) throws DirectoryFailure;
}
