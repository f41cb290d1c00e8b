/*
 * Declares the contract for a named domain in a tree: one parent, a list of child domains,
 * modality and priority strings, and agent registration, with failures reported as checked
 * exceptions.
 */
package kaos.domain;

import java.util.List;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.KAoSActor;
import kaos.core.service.directory.HasParentException;
import kaos.domain.management.DomainFailure;

/**
 * API for basic KAoS domain-related functionality such as to add or remove a parent domain,
 * a child domain, to register/de-register an agent, etc. 
 * 
 */
public interface KAoSDomain {

  /**
   * Returns an untyped List; KAoSDomainImpl fills it with KAoSDomain objects and returns null
   * until a child exists.
   */
  public List getChildren();
  public void addChild(KAoSDomain child) throws HasParentException;
  public void removeChild(KAoSDomain child) throws NotRegisteredException;

  public void setName(String domainName);    
  public String getName();
    
  public void setParent(KAoSDomain parent) throws HasParentException;    
  public KAoSDomain getParent();
  /**
   * Takes the parent to detach so it can be checked first; KAoSDomainImpl compares it by name.
   */
  public void removeParent(KAoSDomain parent) throws NotRegisteredException;
    
  public String getModality();
  public void setModality(String modality);
    
  public String getPriority();
  public void setPriority(String priority);

  public void registerAgent(KAoSActor agent) throws DomainFailure, AlreadyRegisteredException;
  public void degisterAgent(KAoSActor agent) throws DomainFailure, NotRegisteredException;

}
