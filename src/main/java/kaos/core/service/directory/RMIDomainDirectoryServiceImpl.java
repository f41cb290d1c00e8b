/*
 * Exposes a directory and policy service over Java RMI by forwarding every call to another
 * RMIDomainDirectoryService instance. The constructor stores that delegate and then binds this
 * object in the RMI registry under the given name. Most forwarding methods are synchronized on
 * this object, so remote callers reach the delegate one at a time through this instance.
 */
package kaos.core.service.directory;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.util.Msg;
import kaos.domain.management.RMIDomainDirectoryService;

/**
 * Extending UnicastRemoteObject exports the object for remote calls in the superclass constructor,
 * before the delegate is assigned.
 */
public class RMIDomainDirectoryServiceImpl extends UnicastRemoteObject implements RMIDomainDirectoryService {
    
    private static final long serialVersionUID = 8092574818796367750L;
    
    /**
     * Delegate that receives every directory and policy call; it must be set before initialize
     * binds this object, so the constructor assigns it first.
     */
    RMIDomainDirectoryService _directory;
    
    public RMIDomainDirectoryServiceImpl(RMIDomainDirectoryService rmiDirectory, String rmiBindingName) throws RemoteException {
       _directory = rmiDirectory;
       
       // Binding is the last step, so remote callers can only find this object once _directory is
       // set.
       initialize(rmiBindingName);
    }

	public ServiceProperties getServiceProperties() throws RemoteException, ServiceException, ServiceFailure {
    	return null;
    }

	public void setServiceProperties(ServiceProperties props) throws RemoteException, ServiceException, ServiceFailure {
    }

	/**
	 * Registration, search and policy calls all lock this instance, so two remote clients never
	 * enter the delegate through it at the same time.
	 */
	public synchronized void deregister(AgentDescription desc) throws RemoteException, NotRegisteredException, DirectoryFailure {
		_directory.deregister(desc);
    }

	public synchronized void modify(AgentDescription desc) throws RemoteException, NotRegisteredException, DirectoryFailure {
		_directory.modify(desc);
    }

	public synchronized void register(AgentDescription desc) throws RemoteException, AlreadyRegisteredException, DirectoryFailure {
		System.out.println("\n RMIDomainDirectoryServiceImpl.register: received description: " + desc);
		_directory.register(desc);
    }

	public synchronized AgentDescription[] search(AgentDescription desc) throws RemoteException, SearchException, DirectoryFailure {
    	// The single-argument search asks for Integer.MAX_VALUE results; the lock is re-entrant,
    	// so calling the synchronized overload here does not block.
    	return search(desc, Integer.MAX_VALUE);
    }

	public synchronized AgentDescription[] search(AgentDescription desc, int maxResults) throws RemoteException, SearchException, DirectoryFailure {
    	return _directory.search(desc, maxResults);
    }

	public synchronized void addPolicy(Msg policy) throws RemoteException {
    	_directory.addPolicy(policy);
    }	
    
	public synchronized void addPolicies(Vector policies) throws RemoteException {
    	_directory.addPolicies(policies);
    }

	public synchronized void removePolicy(Msg policy) throws RemoteException {
    	_directory.removePolicy(policy);
    }

	public synchronized void removePolicies(Vector policies) throws RemoteException {		
    	_directory.removePolicies(policies);
    }

	public synchronized void changePolicy(Msg policy) throws RemoteException {
    	_directory.changePolicy(policy);
    }

	public synchronized void changePolicies(Vector policies) throws RemoteException {
    	_directory.changePolicies(policies);
    }

    public synchronized Vector getPolicies() throws RemoteException {
    	return _directory.getPolicies();
    }

    public synchronized Map getPoliciesByEntities() throws RemoteException {
    	return _directory.getPoliciesByEntities();
    }

    public synchronized Vector getPoliciesForEntity(String entityID) throws RemoteException {
    	return _directory.getPoliciesForEntity(entityID);
    }
    
    /**
     * Unlike the other delegating methods this one is not synchronized, so it can run alongside a
     * locked call.
     */
    public Map getDomainStructure() throws RemoteException {
    	return _directory.getDomainStructure();
	}

    //binds this object under the given RMI name
    private void initialize(String rmiName) {
    	try {
    		System.out.println("Binding RMIDomainDirectoryServiceImpl to name '" + rmiName + "'...");
			// Naming.rebind replaces any object already bound under rmiName instead of failing on
			// a duplicate name.
			Naming.rebind(rmiName, this);
			System.out.println("Bind OK!");
		} catch (Exception e) {
			System.out.println("Binding RMIDomainDirectoryServiceImpl to name '" + rmiName + " failed!");
			e.printStackTrace();
		}
	}    
}
