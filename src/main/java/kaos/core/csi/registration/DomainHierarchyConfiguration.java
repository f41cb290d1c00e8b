package kaos.core.csi.registration;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.HasParentException;

/**
 * The service provider for Services like the KAoS Directory Service are likely to implement
 * this interface.
 */
public interface DomainHierarchyConfiguration {


  /**
   * Parent domain is specified for a given domain  
   * <p>
   * 
   * @param child the child domain
   * @param parent the parent domain
   * @exception DirectoryFailure
   *              Thrown if the registration process fails.
   * @exception HasParentException
   *            Thrown if the child domain has already been given a parent
   */
  public void setParentForDomain(DomainDescription child, DomainDescription parent) 
    throws DirectoryFailure, HasParentException;


  /**
   * Child domain is added for a given domain
   * @param parent the parent domain
   * @param child the child domain 
   * @exception DirectoryFailure
   *              Thrown if the registration process fails.
   * @exception HasParentException
   *            Thrown if the child domain already has a parent
   */
  public void addChildToDomain(DomainDescription parent, DomainDescription child) 
    throws DirectoryFailure, HasParentException;

  /**
   * Child domain is removed from a given domain
   * 
   * @param parent the parent domain
   * @param child the child domain 
   * @exception DirectoryFailure
   *              Thrown if the de-registration process fails.
   * @exception NotRegisteredException
   *            Thrown if the child was not found in the given domain 
   */
  public void removeChildFromDomain(DomainDescription parent, DomainDescription child) 
  throws DirectoryFailure, NotRegisteredException;



}
