package kaos.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActor;
import kaos.core.csi.Transport;
import kaos.core.csi.registration.Registration;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.HasParentException;
import kaos.core.util.Logger;
import kaos.domain.management.DomainFailure;

/**
 * Mutators other than setName do nothing while _registered is true; removeParent still checks its
 * argument first.
 */
public class KAoSDomainImpl implements KAoSDomain {

    
  //====>Domain information as it is represented in the Domain Description    
  private DomainDescription _domainDesc;

  
  //====>Connection information 
  private Registration  _registration; 

  
  
  //====>Flag indicating wheter the entity this domain represents si registered with the default registration service
  private boolean _registered = false;


  //====>Children domains    
  private List _children;

    
  //====>Parent domain  
  private KAoSDomain _parent;


  //====>Basic logging
  protected Logger _logger = Logger.getLogger(this);
    
    

  /**
   * With a description, _parent is always set, even when the parent name is null, so a later
   * setParent throws HasParentException. A null description leaves children and parent null.
   */
  public KAoSDomainImpl(DomainDescription desc) {
    if(desc != null){
      _domainDesc = desc;    
      _children = getChildrenFromDesc(desc);
      // Name-only instance: it carries no children or parent of its own.
      _parent = new KAoSDomainImpl(desc.getParentName());
    } else {
      _domainDesc = new DefaultDomainDescription();
    }
  }

  public KAoSDomainImpl(String name){    
    _domainDesc = new DefaultDomainDescription();
    _domainDesc.setDomainName(name);
  }
    
    
  /**
   * Throws when the transport names an unsupported transport; the message lists the supported
   * ones. A null name skips the check.
   */
  public KAoSDomainImpl(String name, Transport transport) throws Exception{
    if (transport != null) {                
      String transportName = transport.getName();
      if (transportName != null) {
        if (!KAoSBootstrapper.isTransportSupported(transportName))
          throw new Exception("Reguested transport: " + transportName +
                              " is not supported! \n  Supported transports: " +
                              KAoSBootstrapper.supportedTransports());                
      }
    }        
    // When a transport is given, sets CSIFactory's current transport before taking the registration from it.
    if (transport != null)
      CSIFactory.setCurrentTransport(transport.getName());    
    _registration = CSIFactory.getRegistration();

    _domainDesc = new DefaultDomainDescription();
    _domainDesc.setDomainName(name);
  }



  //=====Collaborators & Fields
  public List getChildren(){
    return _children;
  }
  /**
   * Duplicates aren't checked: adding the same child twice lists it twice.
   */
  public void addChild(KAoSDomain childDomain) throws HasParentException{ 
    if(!_registered){
      // create list of children if null
      if(_children == null) {
        _children = new ArrayList();
      }            
      //add child into the children list
      _children.add(childDomain);
      // add child name into the domain description
      _domainDesc.addChildName(childDomain.getName());
    }
  }
    
  /**
   * Matching uses equals; KAoSDomainImpl doesn't override it, so only the same object matches, not
   * another instance with the same name.
   */
  public void removeChild(KAoSDomain childDomain) throws NotRegisteredException {
    if (!_registered){
      // check if parent has children
      if (_children == null || _children.isEmpty())
        throw new NotRegisteredException(" *** This domain has not children!  Requested child domain: "+childDomain.getName()+" cannot be removed!" );
             
      // remove child from the children list
      if(!_children.contains(childDomain))
        throw new NotRegisteredException(" *** Requested child domain: "+childDomain.getName()+" not registered as child of this domain and cannot be removed!");
      else{
        _children.remove(childDomain);
        // remove child name from the domain description
        _domainDesc.removeChildName(childDomain.getName());
      }            
    }       
  }
    
    
  /**
   * Not guarded by _registered, so the name can change at any time.
   */
  public void setName(String name) {
    _domainDesc.setDomainName(name);
  }
  public String getName(){
    return _domainDesc.getDomainName();
  }
    
    
  public void setParent(KAoSDomain parent) throws HasParentException{            
    if (!_registered) {
      // check if domain has an already parent domain
      if (_parent != null) {
        throw new HasParentException(" *** This domain has already a parent domain!  The parent name: "+_parent.getName());
      }
      else{
        _parent = parent;
        _domainDesc.setParentName(parent.getName());
      }
    }
  }
  public KAoSDomain getParent(){
    return _parent;
  }

  /**
   * Unlike removeChild, the parent is matched by name; mismatches throw even while registered.
   */
  public void removeParent(KAoSDomain parent) throws NotRegisteredException {            
    // check if this domain has a parent and if its names corresponds to the 'parent' argument
    if (_parent == null)
      throw new NotRegisteredException("  This domain has no parent!  "+parent.getName()+" cannot be removed as the parent domain!");
    else if (!_parent.getName().equals(parent.getName()) ) 
      throw new NotRegisteredException(" The parent of this domain is: "+_parent.getName()+" Requested parent to be removed has a different name: "+parent.getName());
               
    if (!_registered){
      // delete parent name from the domain description
      _domainDesc.removeParentName(parent.getName());
      // delete parent domain
      _parent = null;
    }
  }
    
    
    
  public String getModality() {
    return _domainDesc.getModality();
  }
  public void setModality(String modality) {
    if(!_registered)
      _domainDesc.setModality(modality);
  }

    
  public String getPriority() {
    return _domainDesc.getPriority();
  }
  public void setPriority(String priority) {
    if(!_registered)
      _domainDesc.setPriority(priority);
  }

    
  public void registerAgent(KAoSActor agent) throws DomainFailure, AlreadyRegisteredException{
    System.out.println("\n  *** NOT IMPLEMENTED YET!!!");
  }
  public void degisterAgent(KAoSActor agent) throws DomainFailure, NotRegisteredException{
    System.out.println("\n  *** NOT IMPLEMENTED YET!!!");
  }
    

  //------------------------------
  //----- HELPER METHODS ---------
  //------------------------------
  private List getChildrenFromDesc(DomainDescription desc){
    // Returns null, not an empty list, when the description names no children; getChildren then
    // returns null.
    List childrenDomains = null;
    //Construct list of children domains
    if(desc.getChildrenNames() != null && desc.getChildrenNames().size()>0){
      List childrenNames = desc.getChildrenNames();
      childrenDomains = new ArrayList(childrenNames.size());
      Iterator childrenNamesIt = childrenNames.iterator();
      while(childrenNamesIt.hasNext()){
        String childName = (String)childrenNamesIt.next();
        // only the child's name is known here
        KAoSDomain domain = new KAoSDomainImpl(childName);
        childrenDomains.add(domain);
      }           
    }
    return childrenDomains;
  }
}
