/*
 * Forwards each spatial call to a reasoner in another VM. lookup searches the directory for actors
 * under the SPATIAL_REASONER nickname, skips this VM's own reasoner and any entry without
 * locators, and returns a new proxy whose Caller is set up on the first entry left. Each
 * overridden method puts its arguments in an Object array, boxing primitives, and passes them with
 * its own name to call. call sends a MethodCallRequestMsg, reads the MethodCallResultMsg, and
 * either returns the result for the method to cast or throws.
 */
package kaos.spatial;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.CSIFactory;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.util.MethodCallProxy;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.ontology.management.UnknownConceptException;

/**
 * Client side of a SpatialReasoner registered in the directory by another VM (the directory's
 * global reasoner, started with -Dglobal.spatial.reasoner, or the first VM that started one):
 * every SpatialDatabase and SpatialQuery call goes to it as a MethodCallRequestMsg, so all VMs
 * share one store of spatial objects.
 */
public class SpatialReasonerProxy extends SpatialReasoner
{

    /**
     * Each proxy has its own Caller, and lookup is what initializes it; until then the proxy has
     * no reasoner to send to.
     */
    private Caller _caller = new Caller();

    /**
     * Finds a SpatialReasoner of another VM by its nickname in the directory.
     *
     * @return a proxy to it, or null when none is registered
     */
    public static SpatialReasoner lookup(String transportName) throws Exception
    {
        Hashtable searchHash = new Hashtable();
        // Matches every actor registered under the SPATIAL_REASONER nickname, which can include
        // this VM's own reasoner.
        searchHash.put(KAoSAgentDescription.AGENT_NICKNAME, SPATIAL_REASONER);
        List found = CSIFactory.getQueryRegistration().getActorsWithAttributes(searchHash);
        // This is the GUID this VM's own reasoner would have, built from the same prefix, nickname
        // and VM ID, so the loop can skip an entry that matches it.
        String ownGuid = "urn:KAoS#" + SPATIAL_REASONER + "-" + ExecEnvUtility.getVMID();
        Iterator it = found.iterator();
        while (it.hasNext())
        {
            KAoSAgentDescription desc = (KAoSAgentDescription) it.next();
            // An entry without locators cannot be reached and is passed over; the first entry that
            // passes both tests wins, in the order the registry returned them.
            if (!ownGuid.equals(desc.getEntityNameAsString()) && desc.getLocators().length > 0)
            {
                SpatialReasonerProxy proxy = new SpatialReasonerProxy();
                // Only the first locator of the chosen entry is used, and calls go over the
                // preferred message transport of the named transport's service root.
                proxy._caller.initialize(KAoSBootstrapper.getKAoSServiceRootForTransport(transportName)
                    .getPreferredMessageTransportService(), null, desc.getLocators()[0], SPATIAL_REASONER);
                return proxy;
            }
        }
        // Returns null rather than throwing when only this VM's reasoner, or no reachable one, is
        // registered, so callers must check the result.
        return null;
    }

    /**
     * Protected so that proxies come from lookup, which is the step that wires the caller.
     */
    protected SpatialReasonerProxy()
    {
        super();
    }

    public Set getObjectOntologicalTypes(String objectID) throws NotRegisteredException
    {
        return (Set) call("getObjectOntologicalTypes", new Object[] {objectID});
    }

    public Location3D getObjectLocation(String objectID) throws NotRegisteredException
    {
        return (Location3D) call("getObjectLocation", new Object[] {objectID});
    }

    public Orientation3D getObjectOrientation(String objectID) throws NotRegisteredException
    {
        return (Orientation3D) call("getObjectOrientation", new Object[] {objectID});
    }

    public Block3D getOccupiedSpace(String objectID) throws NotRegisteredException
    {
        return (Block3D) call("getOccupiedSpace", new Object[] {objectID});
    }

    public void registerSpatialObject(String objectID, Set objectOntologyType,
        Location3D objectLocation, Orientation3D objectOrientation, Block3D objectOccupedSpace)
    throws AlreadyRegisteredException
    {
        call("registerSpatialObject", new Object[] {objectID, objectOntologyType, objectLocation,
            objectOrientation, objectOccupedSpace});
    }

    public void updateSpatialObject(String objectID,
        Location3D objectLocation, Orientation3D objectOrientation, Block3D objectOccupedSpace)
    throws NotRegisteredException
    {
        call("updateSpatialObject", new Object[] {objectID, objectLocation, objectOrientation,
            objectOccupedSpace});
    }

    public Vector findSpatialRelationsBetween(String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException
    {
        return (Vector) call("findSpatialRelationsBetween", new Object[] {subjectObjectID, relatedObjectID});
    }

    public boolean testSpatialRelationBetween(String relationName, String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException, UnknownConceptException
    {
        // The remote result must be a Boolean; any other type throws ClassCastException here.
        return ((Boolean) call("testSpatialRelationBetween",
            new Object[] {relationName, subjectObjectID, relatedObjectID})).booleanValue();
    }

    public Vector findObjectsInRelation(Vector relationNames, String subjectObjectID, float maxDistance)
    throws NotRegisteredException, UnknownConceptException
    {
        // The float is boxed because the arguments travel as an Object array, so it is sent as a
        // Float.
        return (Vector) call("findObjectsInRelation",
            new Object[] {relationNames, subjectObjectID, Float.valueOf(maxDistance)});
    }

    public double getValueOfOrientationRelation(String relationName, String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException, UnknownConceptException, UnsatisfiedOrientationRelation
    {
        return ((Double) call("getValueOfOrientationRelation",
            new Object[] {relationName, subjectObjectID, relatedObjectID})).doubleValue();
    }

    public double getDistanceBetween(String subjectObjectID, String relatedObjectID)
    throws NotRegisteredException
    {
        return ((Double) call("getDistanceBetween", new Object[] {subjectObjectID, relatedObjectID})).doubleValue();
    }

    public Vector findSpatialRelationsReferencedBy(String subjectObjectID,
        String relatedObjectID, String referencedObjectID)
    throws NotRegisteredException
    {
        return (Vector) call("findSpatialRelationsReferencedBy",
            new Object[] {subjectObjectID, relatedObjectID, referencedObjectID});
    }

    public boolean testSpatialRelationsReferencedBy(String relationName,
        String relatedObjectID, String subjectObjectID, String referencedObjectID)
    throws NotRegisteredException, UnknownConceptException
    {
        // Arguments are sent in parameter order, relatedObjectID before subjectObjectID, so the
        // remote method must take them in this order too.
        return ((Boolean) call("testSpatialRelationsReferencedBy",
            new Object[] {relationName, relatedObjectID, subjectObjectID, referencedObjectID})).booleanValue();
    }

    public Vector findObjectsInRelationReferencedBy(Vector relationNames, String subjectObjectID,
        String referenceObjectID, float maxDistance)
    throws NotRegisteredException, UnknownConceptException
    {
        return (Vector) call("findObjectsInRelationReferencedBy",
            new Object[] {relationNames, subjectObjectID, referenceObjectID, Float.valueOf(maxDistance)});
    }

    /**
     * Sends the call and returns its result. An exception raised by the remote method is one the
     * calling method declares, so it is thrown on unchanged; a failure to reach the reasoner
     * becomes an IllegalStateException.
     */
    private Object call(String methodName, Object[] args)
    {
        // The arguments are copied into a Vector in order for MethodCallRequestMsg; their
        // positions must match the remote method's parameters.
        Vector argVector = new Vector();
        for (int i = 0; i < args.length; i++)
        {
            argVector.add(args[i]);
        }
        MethodCallResultMsg result = _caller.invoke(new MethodCallRequestMsg(methodName, argVector));
        // A null exception means the call returned normally, and the result is returned even when
        // it is null.
        Exception xcp = result.getException();
        if (xcp == null)
        {
            return result.getResult();
        }
        // These five kinds are rethrown as they are, so callers see the remote exception type
        // itself rather than a wrapper.
        if (xcp instanceof NotRegisteredException || xcp instanceof AlreadyRegisteredException
            || xcp instanceof UnknownConceptException || xcp instanceof UnsatisfiedOrientationRelation
            || xcp instanceof RuntimeException)
        {
            SpatialReasonerProxy.<RuntimeException>throwUnchanged(xcp);
        }
        // Any other checked exception is wrapped, with its text in the message and the exception
        // itself as the cause.
        throw new IllegalStateException("SpatialReasoner call " + methodName + " failed: " + xcp, xcp);
    }

    /**
     * Throws a checked exception without declaring it: the cast to T is erased at run time, so the
     * original object is thrown, and inferring T as RuntimeException at the call site means the
     * caller needs no throws clause.
     */
    private static <T extends Exception> void throwUnchanged(Exception xcp) throws T
    {
        throw (T) xcp;
    }

    /** Gives this class the request/reply plumbing of MethodCallProxy. */
    private static class Caller extends MethodCallProxy
    {
        /**
         * A package-visible bridge to MethodCallProxy's getResult, so the proxy can send a request
         * and get its reply without being a MethodCallProxy itself.
         */
        MethodCallResultMsg invoke(MethodCallRequestMsg request)
        {
            return getResult(request);
        }
    }
}
