package kaos.core.csi.registration;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.EntityHostEnvDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.ModificationException;
import kaos.policy.guard.GuardInstantiationException;
import kaos.spatial.Block3D;
import kaos.spatial.Location3D;
import kaos.spatial.Orientation3D;

/**
 * The service provider for Services like the KAoS Directory Service are likely to implement
 * this interface.
 */
public interface DirectoryRegistration {

  /**
   * Registers a domain
   * <p>
   * 
   * @param domainName name of the domain.
   * @exception DirectoryFailure
   *              Thrown if the registration process fails.
   * @exception AlreadyRegisteredException
   *              Thrown if this specified domain has already been registered.
   */
  public void registerDomain(String domainName) throws DirectoryFailure, AlreadyRegisteredException;

  /**
   * Registers an entity
   * 
   * @param entityDesc -
   *          the entity to register
   */
  public void registerEntity(AgentDescription entityDesc, boolean policiesEnforced, boolean guardsEnforced) throws DirectoryFailure,
      AlreadyRegisteredException, GuardInstantiationException;

  /**
   * Registers an entity with a given set of properties
   * 
   * @param entity -
   *          the entity being registered
   * @param properties -
   *          a list of properties to register for the entity
   */
  public void registerEntityWithProperties(AgentDescription entity, List properties, boolean enforcePolicies, boolean enforceGuards)
      throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException;

  /**
   * Registers an entity together with its position, orientation and extent. As with the other
   * entity registrations, the two flags set policy and guard enforcement, and guard setup may fail
   * with GuardInstantiationException.
   */
  public void registerEntityWithSpatialProperties(AgentDescription entity, Location3D location, Orientation3D orientation, Block3D extent,
      boolean enforcePolicies, boolean enforceGuards) throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException;

  /**
   * Objects are keyed by name rather than by an AgentDescription. This variant takes no
   * enforcement flags and declares no GuardInstantiationException, so no guard setup is part of
   * registering an object.
   */
  public void registerObjectWithSpatialProperties(String objectName, Set properties, Location3D location, Orientation3D orientation,
      Block3D extent) throws DirectoryFailure, AlreadyRegisteredException;

  /**
   * Register an entity hosting environement
   * 
   * @param envDesc
   *          the entity hosting environement to register
   * @param policiesEnforced
   *          is policy enforcement required for this entity hosting environment?
   * @param guardsEnforced
   *          are guards associated with this entity hosting environment?
   */
  public void registerEntityHostingEnv(EntityHostEnvDescription envDesc, boolean policiesEnforced, boolean guardsEnforced)
      throws DirectoryFailure, AlreadyRegisteredException, GuardInstantiationException;

  /**
   * Modify the property list for an entity
   * 
   * @param entity
   *          the name of the entity whose properties are being changed
   * @param properties
   *          the list of properties be modified
   * @throws NotRegisteredException
   *           if the entity requested was not registered
   * @throws ModificationException
   *           if the properties were found but there was a problem with one or
   *           more modifications
   */
  public void modifyEntityProperties(String entity, List properties) throws DirectoryFailure, NotRegisteredException, ModificationException;

  /**
   * Replaces the spatial state of a registered entity by name. ModificationException signals that
   * the entity was found but one or more of the updates failed.
   */
  public void modifyEntitySpatialProperties(String name, Location3D location, Orientation3D orientation, Block3D extent)
      throws DirectoryFailure, NotRegisteredException, ModificationException;

  /**
   * This is the object counterpart of modifyEntitySpatialProperties. It declares no
   * ModificationException, so a partly failed update cannot be reported as one here.
   */
  public void modifyObjectSpatialProperties(String name, Location3D location, Orientation3D orientation, Block3D extent)
      throws DirectoryFailure, NotRegisteredException;

  /**
   * Deregisters an entity
   * 
   * @param entity
   *          the entity to deregister
   * @throws NotRegisteredException
   *           if the entity desired for deregistration was not registered
   */
  public void deregisterEntity(AgentDescription entity) throws DirectoryFailure, NotRegisteredException;

  /**
   * Deregister an entity hosting environment
   * 
   * @param env
   *          the entity hosting environment to de-register
   * @throws NotRegisteredException
   *           if the agent hosting environment cannot be found in the directory
   */
  public void deregisterEntityHostingEnv(EntityHostEnvDescription env) throws DirectoryFailure, NotRegisteredException;

  /**
   * Creates an object holding a description of a KAoS agent
   * 
   * @param name
   *          the name of the new KAoS agent
   * @param guid
   *          the globally unique identifier for the new KAoS agent
   * @param roles
   *          the set of roles that this agent possesses
   * @param proxyURI
   *          the URI associated with the agent's proxy
   * @param proxy
   *          the agent's proxy
   */
  public KAoSAgentDescription createKAoSAgentDescription(String name, String guid, Vector roles, String proxyURI, JasBean proxy);

}
