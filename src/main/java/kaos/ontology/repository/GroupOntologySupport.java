/*
 * Turns domain individuals found in freshly loaded ontology namespaces into directory
 * registrations and per-domain actor classes. The two static references, the ontology repository
 * and the directory service, must both be set through the setters before
 * registerGroupsFromLoadedOntology runs. That method asks getNewGroupsInOntology for descriptions
 * of the new domains. getNewGroupsInOntology queries the repository for each domain's parent and
 * children and orders the list by hierarchy depth using getDepth. Each description is then
 * registered in that order and passed to addGroupMembershipClasses, which asserts a member class
 * into the repository and broadcasts it. Failures are logged and swallowed rather than thrown.
 */
package kaos.ontology.repository;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;

import jtp.ReasoningException;

import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSDirectoryService;
import kaos.core.util.Logger;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;

public class GroupOntologySupport {

    /**
     * Repository that is queried for domains and that receives the membership classes; every
     * static method shares it, so it must be set before any of them runs.
     */
    private static OntologyRepository myContext;

    /**
     * Directory service used for status messages, domain registration and the OntologyUpdate
     * notification.
     */
    private static KAoSDirectoryService myKAoSDirectoryService;
    
    /**
     * The field is static, so a later call replaces the repository for every caller of this class.
     */
    public static void setReasoningContext(OntologyRepository context)
    {
        myContext = context;
    }
    
    public static void setNotificationRef(KAoSDirectoryService _myKAoSDirectoryService)
    { myKAoSDirectoryService = _myKAoSDirectoryService; }


    
    /**
     * This method registers the new domains found in the namespaces specified by myNameSpaces
     * with the directory service.
     * 
     * @param myNameSpaces
     *            namespaces that have changed
     * @throws ReasoningException 
     */
    public static void registerGroupsFromLoadedOntology(
            Set myNameSpaces) throws ReasoningException 
    {
        // Start time for the total-duration message after the loop; that message is logged even
        // when an exception ended the loop early.
        long timeBegin = System.currentTimeMillis();
        try 
        {
            // The descriptions arrive ordered so that a new parent domain precedes its new
            // children, hence each parent is registered before its sub-domains.
            Vector newGroups = getNewGroupsInOntology(myNameSpaces);
            Iterator newGroupsIT = newGroups.iterator();
            DomainDescription myDomainDescription;
            while (newGroupsIT.hasNext()) 
            {
                long timeBeginLocal = System.currentTimeMillis();
                myDomainDescription = (DomainDescription) newGroupsIT.next();
                // Level-5 messages are guarded so their strings are only built when that level is
                // enabled.
                if (_logger.isEnabledFor(5)) {
                    printDebugString(".registerGroupsFromLoadedOntology: registering domain "
                            + myDomainDescription.getDomainName(), 5);
                    printDebugString(".registerGroupsFromLoadedOntology: registering domain descr - "
                            + myDomainDescription, 5);
                }
                myKAoSDirectoryService.sendStatusUpdate("loadOntology",
                        "Registering domain: "
                                + myDomainDescription.getDomainName());
                // A domain the directory already knows is only logged at level 3, and its
                // membership class is still added below.
                try 
                {
                    myKAoSDirectoryService.register(myDomainDescription);
                } catch (AlreadyRegisteredException ex) 
                {
                    printDebugString(".registerGroupsFromLoadedOntology: this domain was already registered - "
                            + myDomainDescription.getDomainName(), 3);
                }
                if (_logger.isEnabledFor(5)) {
                    printDebugString(".registerGroupsFromLoadedOntology: duration of the domain registration - "
                            + (System.currentTimeMillis() - timeBeginLocal)
                            + "ms\n", 5);
                }
                myKAoSDirectoryService.sendStatusUpdate("loadOntology",
                        "Duration of the domain registration: "
                                + (System.currentTimeMillis() - timeBeginLocal)
                                + "ms\n");

                // Runs for every domain that reaches this point, newly registered or not; any
                // other exception from the steps above skips this domain and all remaining ones,
                // because the outer catch ends the loop.
                addGroupMembershipClasses(myDomainDescription.getDomainName());
            }
        } catch (Exception ex) 
        {
            // The exception is not rethrown, so the declared ReasoningException never leaves this
            // method; only the log and the stack trace report the failure.
            printDebugString(".registerGroupsFromLoadedOntology: exception "
                    + ex, 2);
            ex.printStackTrace();
        }
        if (_logger.isEnabledFor(5)) {
            printDebugString(
                    ".registerGroupsFromLoadedOntology: duration of the method call - "
                            + (System.currentTimeMillis() - timeBegin) + "ms\n",
                            5);
        }
    }

    /**
     * The class of the members of a group, as addGroupMembershipClasses defines it.
     */
    public static String getMembershipClassName(String groupName)
    {
        // Keeps only the text after the first '#', or the whole name when there is none (indexOf
        // gives -1, so substring starts at 0); for example "ns#Alpha" gives
        // "urn:KAoS#MembersOfDomainAlpha".
        return "urn:KAoS#MembersOfDomain" + groupName.substring(groupName.indexOf('#') + 1);
    }

    /**
     * Builds a class of actors whose isDomainMemberOf value is the group's local name, loads it
     * into the repository, then notifies listeners with it; errors are logged and not rethrown.
     */
    public static void addGroupMembershipClasses(String newGroupName) throws ReasoningException
    {
        long timeBegin = System.currentTimeMillis();
        try 
        {
            // The namespace is stripped here so the required property value below is the bare
            // name; getMembershipClassName would strip it anyway.
            if (newGroupName.indexOf('#') != -1) {
                newGroupName = newGroupName
                        .substring(newGroupName.indexOf('#') + 1);
            }
            String myClassName = getMembershipClassName(newGroupName);
            KAoSClassBuilderImpl myKAoSClassBuilder = new KAoSClassBuilderImpl(
                    myClassName);
            myKAoSClassBuilder.addBaseClass(ActorConcepts.Actor());
            myKAoSClassBuilder.addRequiredValueOnProperty(GroupConcepts
                    .isDomainMemberOf(), newGroupName);
            // Loading comes before the notification, so the class is already in the repository
            // when the OntologyUpdate is sent.
            myContext.loadOntology(myKAoSClassBuilder.getOntClass(), false);
            myKAoSDirectoryService.notify("OntologyUpdate", new Hashtable(),
                    myKAoSClassBuilder.getOntClass());
            if (_logger.isEnabledFor(5)) {
                printDebugString(".addGroupMembershipClasses: created actor class for members of the group - "
                                + myClassName, 5);
            }
        } catch (Exception xcp) 
        {
            printDebugString(".addGroupMembershipClasses: error creating actor class for members of this group - "
                    + xcp, 2);
            xcp.printStackTrace();
        }

        if (_logger.isEnabledFor(5)) {
            printDebugString(".addGroupMembershipClasses: duration of the group membership class assertion  - "
                    + (System.currentTimeMillis() - timeBegin) + "ms\n", 5);
        }
    }

    
    /**
     * This method will compute the domain names, the parent and the children of all new domains 
     * found in the namespaces specified by myNameSpaces. It will then sort the domains 
     * so that parent domains come before their children.
     * 
     * @param myNameSpaces
     * @return sorted Vector of DomainDescription
     * @throws ReasoningException 
     */
    private static Vector getNewGroupsInOntology(Set myNameSpaces) throws ReasoningException
    {
        if (_logger.isEnabledFor(5)) {
            printDebugString(".getNewGroupsInOntology: called for namespaces " + myNameSpaces, 5);
        }
        
        long timeBegin = System.currentTimeMillis();
        
        //Vector holding the sorted domain descriptions
        Vector sortedDomains = new Vector(); 
        
        // Any exception below ends the search and returns the list as far as it was built, which
        // is empty if the failure came before sorting began.
        try 
        {

            // looking for all known domains in the repository
            String oType = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
            // Every resource typed as a Domain in any namespace, not only the new ones; the
            // namespace filter follows.
            Set allDomains = myContext.getResourcesWithValueForProperty(oType, GroupConcepts.Domain());
            // A HashSet, so the order in which new domains are sorted, and how ties between equal
            // depths fall, follow its iteration order.
            Set newDomains = new HashSet();
            // Parent name of each new domain, keyed by its domain name.
            Hashtable parents = new Hashtable();
            
            if (_logger.isEnabledFor(5)) {
                printDebugString(".getNewGroupsInOntology: all known domains " + allDomains, 5);
            }
            Iterator allDomainsIT = allDomains.iterator();
            while (allDomainsIT.hasNext())
            {
                String currentDomain = (String)allDomainsIT.next();
                String currentDomainNamespace = "";
                String currentDomainName;

                // A domain URI is split at its first '#': for "ns#Alpha" the namespace is "ns" and
                // the name "Alpha". Without '#', the namespace stays empty and the whole string is
                // the name, so such a domain is kept only when myNameSpaces contains the empty
                // string.
                if (currentDomain.indexOf('#') != -1) 
                {
                    currentDomainNamespace = currentDomain.substring(0,currentDomain.indexOf('#'));
                    currentDomainName = currentDomain.substring(currentDomain.indexOf('#') + 1);
                } else currentDomainName = currentDomain;
                
                //check whether the found domain belongs to a namespace that has been loaded or not
                if(myNameSpaces.contains(currentDomainNamespace))
                {
                    // Descriptions carry local names only: the domain, its parent and its children
                    // are all stripped of their namespace.
                    DefaultDomainDescription currentDomainDesc = new DefaultDomainDescription();
                    currentDomainDesc.setDomainName(currentDomainName);
                    if (_logger.isEnabledFor(5))
                    printDebugString(
                            ".getNewGroupsInOntology: current domain recently loaded "
                            + currentDomainName, 5);
                    
                    //find parent domain of the current domain
                    Set domainParents = myContext.getResourcesWithValueForProperty(GroupConcepts.hasSubDomain(), currentDomain);
                    Iterator domainParentsIT = domainParents.iterator();
                    // Only the first parent the query returns is used, and further hasSubDomain
                    // owners are ignored; a domain with no parent gets no entry in parents, which
                    // gives it depth 0.
                    if (domainParentsIT.hasNext()) 
                    {
                        String myParent = (String) domainParentsIT.next();
                        String myParentName = myParent.substring(myParent.indexOf('#') + 1);
                        currentDomainDesc.setParentName(myParentName);
                        // parents is keyed by local name, matching the names getDepth looks up.
                        parents.put(currentDomainName, myParentName);
                        if (_logger.isEnabledFor(5))
                        printDebugString(
                                ".getNewGroupsInOntology: domain parent "
                                + myParentName, 5);
                    }
                    
                    //find children domains  of the current domain
                    Set domainChildren = myContext.getResourcesWithValueForProperty(GroupConcepts.isSubDomainOf(), currentDomain);
                    Iterator domainChildrenIT = domainChildren.iterator();
                    // Every isSubDomainOf subject of this domain is recorded as a child, whether
                    // or not that child is new.
                    while (domainChildrenIT.hasNext()) 
                    {
                        String myChild = (String) domainChildrenIT.next();
                        String myChildName = myChild.substring(myChild.indexOf('#') + 1);
                        currentDomainDesc.addChildName(myChildName);
                        if (_logger.isEnabledFor(5))
                        printDebugString(
                                ".getNewGroupsInOntology: domain child "
                                + myChildName, 5);
                    }
                    
                    //adding domain description to the new domains set
                    newDomains.add(currentDomainDesc);
                }
            }
            if (_logger.isEnabledFor(5)) 
            {
                printDebugString(".getNewGroupsInOntology: new domains "
                        + newDomains, 5);
            }

            // putting all the new domains in a list in the order of the hierarchy
            Iterator newDomainsIT = newDomains.iterator();
            while (newDomainsIT.hasNext()) 
            {
                DomainDescription currentDomainDescription = (DomainDescription) newDomainsIT.next();
                String myDomainName = currentDomainDescription.getDomainName();
                boolean added = false;
                
                if (_logger.isEnabledFor(5)) 
                {
                    printDebugString(
                            ".getNewGroupsInOntology: sorting  " + currentDomainDescription,5);
                }
                // sortedDomains stays in non-decreasing depth order because each new entry goes
                // before the first deeper one, or at the end.
                ListIterator sortedDomainsIT = sortedDomains.listIterator();                
                // Depth follows only the parent links recorded for new domains; for example, a new
                // domain whose parent was loaded earlier has depth 1, since the old parent has no
                // entry.
                int myDepth = getDepth(myDomainName, parents);
                
                while (sortedDomainsIT.hasNext()) 
                {
                    DomainDescription currentSortedDomainDescription = (DomainDescription) sortedDomainsIT.next();
                    int currentDepth = getDepth(currentSortedDomainDescription.getDomainName(), parents);

                    // The first sorted entry deeper in the hierarchy than this domain gives up its
                    // slot to this domain and moves right after it, so every parent precedes its
                    // children. For example, inserting A into [C, B(parent A)] gives
                    // [C, A, B(parent A)].
                    if (currentDepth > myDepth) 
                    {
                        sortedDomainsIT.set(currentDomainDescription);
                        // add inserts right after the replaced slot, so the displaced entry stays
                        // ahead of everything that followed it.
                        sortedDomainsIT.add(currentSortedDomainDescription);
                        added = true;
                        break;
                    }
                }
                // A domain with no deeper entry already in the list goes to the end.
                if (!added) 
                    sortedDomains.add(currentDomainDescription);
                
            }

        } 
        catch (Exception ex)
        {
            printDebugString(".getNewGroupsInOntology: exception " + ex, 2);
            ex.printStackTrace();
        }
        
        if (_logger.isEnabledFor(5)) 
        {
            printDebugString(".getNewGroupsInOntology: duration of the method call - "
                            + (System.currentTimeMillis() - timeBegin) + "ms\n",5);
        }
        // Callers always get a Vector, even on failure, but it may be empty.
        return sortedDomains;
    }
    
    /**
     * Counts how many parent links lead up from domainName: with parents {C to B, B to A}, C has
     * depth 2, B has 1 and A has 0.
     */
    private static int getDepth(String domainName, Hashtable parents) {
        int depth = 0;
        String parentName = (String) parents.get(domainName);
        // The walk stops after parents.size() steps, so a cycle such as {A to B, B to A} ends at
        // depth 2 instead of looping.
        while (parentName != null && depth < parents.size()) {
            depth++;
            parentName = (String) parents.get(parentName);
        }
        return depth;
    }

    /**
     * Prefixes every message with the class name so that this class's log lines can be told apart.
     */
    private static void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** GroupOntologySupport\n                " + msg, loggerDisplayLevel);
    }

    // Loggers
    private static Logger _logger = Logger.getLogger(GroupOntologySupport.class);
}
