package kaos.core.service.directory.query;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.ontology.vocabulary.PolicyConcepts;

/**
 * Provides information to other KAoS components interested in
 * organizational relations between agents, such as peer, superior,
 * or subordinate. It is a wrapper around the KAoS agent directory
 * service proxy.
 */

public class AgentRelations {
  // Contacts
  private KAoSAgentDirectoryServiceProxy myKAoSDirectoryServiceProxy;

  // Constructor

  public AgentRelations(KAoSAgentDirectoryServiceProxy _myKAoSDirectoryServiceProxy) {
    // The proxy is not checked here; every query goes through it except a null agentGUID, which is
    // rejected before the proxy is used.
    myKAoSDirectoryServiceProxy = _myKAoSDirectoryServiceProxy;
  }

  // Main Service Interface

  /**
   * Return a Vector containing names for Agents which are peers of
   * the given Agent.
   * Throw <tt>NotRegisteredException</tt> if the agent to be queried
   * is not registered in DS. Peers are all Agents listed in those
   * Domains of the given Agent whose modality is a positive
   * authorization policy.
   *
   * @param agentGUID A <tt>String</tt> representing the name of Agent
   *                  for which a list of its listed peers will be
   *                  returned.
   * @return          A <tt>Vector</tt> containing names of peers of
   *                  the given Agent.
   */

   public Vector getPeers(String agentGUID) throws NotRegisteredException, DirectoryFailure {
      Vector agentDomains = getDomainsFor(agentGUID);
      Vector myResults = new Vector();
      Iterator agentDomainsIT = agentDomains.iterator();
      while (agentDomainsIT.hasNext()) {
         DomainDescription currentDomainDescription = (DomainDescription) agentDomainsIT.next();
         String currentDomainName = currentDomainDescription.getDomainName();
         // getModality() must not return null, or equals throws. Domains with any other modality
         // add no agents but are still part of the agent's domains.
         if (currentDomainDescription.getModality().equals(PolicyConcepts.PosAuthorizationPolicy())) {
            Vector agents = myKAoSDirectoryServiceProxy.getAllAgentsInDomain(currentDomainName);
            // A null agent list from the proxy counts as an empty domain.
            if (agents == null)
               agents = new Vector();
            // Duplicates are kept: an agent sharing two positive domains with the queried agent is
            // listed twice.
            myResults.addAll(agents);
         }
      }

       // The Agent's GUID is an illegal peer name, and should be removed
       myResults.removeAll(Collections.singleton(agentGUID));

       // removeAll with a singleton drops every copy of agentGUID, not just the first.
       return myResults;
	}

  /**
   * Return a Vector containing names for Agents which are
   * subordinates of the given Agent.
   * Throw <tt>NotRegisteredException</tt> if the agent to be queried
   * is not registered in DS. Subordinates are collected recursively
   * from all child Domains of the Domains of the given Agent; only
   * Domains whose modality is a positive authorization policy
   * contribute their Agents.
   *
   * @param agentGUID A <tt>String</tt> representing the name of Agent
   *                  for which a list of its listed subordinates will be
   *                  returned.
   * @return          A <tt>Vector</tt> containing names of
   *                  subordinates of the given Agent.
   */

   public Vector getSubordinates(String agentGUID) throws NotRegisteredException, DirectoryFailure {
      Vector agentDomains = getDomainsFor(agentGUID);
      Vector myResults = new Vector();
      Iterator agentDomainsIT = agentDomains.iterator();
      while (agentDomainsIT.hasNext()) {
         DomainDescription currentDomainDescription = (DomainDescription) agentDomainsIT.next();
         // Only child domains are searched, so agents in the agent's own domains are never counted
         // as subordinates.
         List currentSubDomainNames = currentDomainDescription.getChildrenNames();
         Iterator currentSubDomainNamesIT = currentSubDomainNames.iterator();
         while (currentSubDomainNamesIT.hasNext()) {
            myResults.addAll(collectSubordinatesFrom( (String) currentSubDomainNamesIT.next()));
         }
      }
       return myResults;
	}

  public Vector collectSuperiorsFrom(String domainName) throws DirectoryFailure {
    Vector myResults = new Vector();
    DomainDescription currentDomainDescription = myKAoSDirectoryServiceProxy.
        getDomainDescription(domainName);
    // A domain that is not a positive authorization still passes on the superiors found above it.
    if (currentDomainDescription.getModality().equals(PolicyConcepts.PosAuthorizationPolicy())) {
      myResults = myKAoSDirectoryServiceProxy.getAllAgentsInDomain(domainName);
      if (myResults == null)
        myResults = new Vector();
    }

    // The recursion stops at a domain with no parent, so the parent chain must end and must not
    // loop.
    String currentSuperDomainName = currentDomainDescription.getParentName();
    if (currentSuperDomainName != null)
      myResults.addAll(collectSuperiorsFrom(currentSuperDomainName));

    return myResults;
  }

  public Vector collectSubordinatesFrom(String domainName) throws NotRegisteredException, DirectoryFailure {
    Vector myResults = new Vector();
    DomainDescription currentDomainDescription = myKAoSDirectoryServiceProxy.
        getDomainDescription(domainName);
    if (currentDomainDescription.getModality().equals(PolicyConcepts.PosAuthorizationPolicy())) {
      myResults = myKAoSDirectoryServiceProxy.getAllAgentsInDomain(domainName);
      if (myResults == null)
        myResults = new Vector();
    }
    // Every child is visited even when this domain adds no agents. The child graph must be acyclic
    // or this never returns.
    List currentSubDomainNames = currentDomainDescription.getChildrenNames();
    Iterator currentSubDomainNamesIT = currentSubDomainNames.iterator();
    while (currentSubDomainNamesIT.hasNext()) {
      myResults.addAll(collectSubordinatesFrom( (String) currentSubDomainNamesIT.next()));
    }
    return myResults;
  }

  /**
   * Return a Vector containing names for Agents which are
   * superiors of the given Agent.
   * Throw <tt>NotRegisteredException</tt> if the Agent to be queried
   * is not registered in DS. Superiors are collected recursively
   * from all parent Domains of the Domains of the given Agent up to
   * the top; only Domains whose modality is a positive authorization
   * policy contribute their Agents.
   *
   * @param agentGUID A <tt>String</tt> representing the name of Agent
   *                  for which a list of its listed superiors will be
   *                  returned.
   * @return          A <tt>Vector</tt> containing names of
   *                  superiors of the given Agent.
   */

  public Vector getSuperiors(String agentGUID) throws NotRegisteredException, DirectoryFailure {
       Vector agentDomains = getDomainsFor(agentGUID);
       Vector myResults = new Vector();
       Iterator agentDomainsIT = agentDomains.iterator();
       while (agentDomainsIT.hasNext()) {
          DomainDescription currentDomainDescription = (DomainDescription) agentDomainsIT.next();
          String currentSuperDomainName = currentDomainDescription.getParentName();
          // A top-level domain adds nothing. The agent's own domains are never counted as
          // superiors.
          if (currentSuperDomainName == null)
             continue;
          myResults.addAll(collectSuperiorsFrom(currentSuperDomainName));

      }
  	 return myResults;
	}

  // Given agentGUID, returns a Vector of the descriptions of all
  // domains in which this agent is listed.
  private Vector getDomainsFor(String agentGUID) throws NotRegisteredException, DirectoryFailure {

    // A null GUID is reported as not registered, the same as an unknown one.
    if (agentGUID == null)
          throw new NotRegisteredException();
     // make a template for DS search
     KAoSAgentDescription agentGUIDDescriptionPartial = new DefaultKAoSAgentDescription();
     agentGUIDDescriptionPartial.setEntityNameAsString(agentGUID);
     AgentDescription[] agentGUIDDescriptions = null;
     // Any exception here, including a DirectoryFailure, is swallowed and
     // ends as NotRegisteredException below.
     try {
       agentGUIDDescriptions =
         myKAoSDirectoryServiceProxy.search(agentGUIDDescriptionPartial);
     } catch (Exception ex) {
       // If agent not registered, the "NotRegisteredException" will be thrown b/c
       // no results here.
     }
     if (agentGUIDDescriptions == null)
       throw new NotRegisteredException();
     if (agentGUIDDescriptions.length <= 0)
       throw new NotRegisteredException();
     // Only the first match is used. Domains listed only on later matches are ignored.
     KAoSEntityDescription agentGUIDDescriptionFull = (KAoSEntityDescription)
         agentGUIDDescriptions[0];
     if (agentGUIDDescriptionFull == null)
       throw new NotRegisteredException();
          List domainsList = agentGUIDDescriptionFull.getDomainNames();
          Vector myResults = new Vector();
          Iterator domainsListIT = domainsList.iterator();
          while (domainsListIT.hasNext()) {
             // Unlike the search, a DirectoryFailure from this lookup propagates to the caller.
             myResults.add(myKAoSDirectoryServiceProxy.getDomainDescription((String) domainsListIT.next()));
          }


     return myResults;
  }



}
