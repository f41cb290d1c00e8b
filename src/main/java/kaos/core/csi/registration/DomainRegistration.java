package kaos.core.csi.registration;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSEntityDescription;

/**
 * The service provider for Services like the KAoS Directory Service are likely to implement
 * this interface.
 */
public interface DomainRegistration {

    
  /**
   * register entity in domain
   * <p>
   * 
   * @param entityDescription -
   *          the entity to register
   */
  
  public void registerEntityInDomain(DomainDescription domain, KAoSEntityDescription entityDescription) 
    throws  DirectoryFailure, AlreadyRegisteredException;
  


  /**
   * de-register entity in domain
   * <p>
   * 
   * @param entityDescription -
   *          the entity to de-register
   */
  
  public void deregisterEntityFromDomain(DomainDescription domain, KAoSEntityDescription entityDescription) 
    throws  DirectoryFailure, NotRegisteredException;
  
  
}
