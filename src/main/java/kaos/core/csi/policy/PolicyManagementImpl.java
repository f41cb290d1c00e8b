/*
 * Builds KAoS policies and the place instances they refer to, and keeps each built policy in a
 * local map under a generated ID. It pushes them to the directory service through a proxy obtained
 * for a transport. Each create method builds an ontology policy with the policy builder, wraps it
 * as the ONTOLOGY_CONTENT attribute of a PolicyMsg and stores it; nothing reaches the directory
 * until addPolicy is called with the returned ID. The place helpers nest: createArea calls
 * createPoint twice, each point calls createXYZCoordinateAddress, and every level loads its own
 * instance into the directory as it goes. initialize must run before any directory call, since the
 * proxy starts as null.
 */
package kaos.core.csi.policy;

import java.util.HashMap;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.AttributeMsg;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.applet.ClassBuilderUtils;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.obligation.ObligationConstraintsBuilder;
import kaos.policy.util.KAoSPolicyBuilderImpl;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;
import kaos.spatial.vocabulary.PhysicalPlaceConcepts;

public class PolicyManagementImpl implements PolicyManagement {
    /**
     * Shared instance handed out by getInstance; it is created when the class loads, but its
     * directory proxy is only set once initialize runs.
     */
    private static final PolicyManagementImpl __INSTANCE = new PolicyManagementImpl();
    /**
     * Set only after initialize returns without throwing, so a failed first getInstance leaves it
     * false and the next call tries again with the transport it is given; once true, later
     * transportName arguments are ignored.
     */
    private static boolean __INITIALIZED = false;
    /**
     * Null until initialize succeeds. getPoliciesForEntity checks for that and throws
     * ServiceFailure, while the other directory calls hit a NullPointerException, which the create
     * methods print and addPolicy and removePolicy rethrow as ServiceFailure.
     */
    private KAoSAgentDirectoryServiceProxy _dirProxy = null;
    /**
     * Maps each generated policy ID string to the PolicyMsg a create method built for it;
     * addPolicy and removePolicy look policies up here, and no shown code ever removes an entry.
     */
    private HashMap _policies = new HashMap();

    public static PolicyManagement getInstance(String transportName) throws Exception {
        if (__INITIALIZED)
            return __INSTANCE;
        else {
            // Runs before the flag is set so an exception here propagates to the caller without
            // marking the shared instance ready.
            __INSTANCE.initialize(transportName);
            __INITIALIZED = true;
            return __INSTANCE;
        }
    }
    
    /**
     * Public, so callers such as main can make instances apart from the shared one, each with its
     * own map and proxy.
     */
    public PolicyManagementImpl() {
    }
    
    /**
     * Sends the policy stored under policyID, as built by one of the create methods, to the
     * directory as a single addition. An unknown ID fails with ServiceFailure.
     */
    public void addPolicy(String policyID) throws ServiceFailure {

        PolicyMsg policyMsg = (PolicyMsg) _policies.get(policyID);

        if (policyMsg == null)
            throw new ServiceFailure("No policy stored for: " + policyID);
        // The policy goes in the first list and the other two lists are sent empty; removePolicy
        // instead puts its policy in the third.
        Vector addedPolicies = new Vector();
        addedPolicies.addElement(policyMsg);
        try {
            _dirProxy.updatePolicies(addedPolicies, new Vector(), new Vector());
          
            _policies.put(policyID, policyMsg);
          
        } catch (Exception e) {
            // ServiceFailure is passed through to the caller. A PoliciesHarmonizedException comes
            // after the policy was committed, so it is only printed; any other exception is
            // printed and rethrown as a ServiceFailure.
            if (e instanceof ServiceFailure)
                throw (ServiceFailure) e;
            e.printStackTrace();
            if (!(e instanceof PoliciesHarmonizedException))
                throw new ServiceFailure(e.toString());
        }
    }

    public void modifyPolicy(String policyID, String owlPolicyDescription) throws ServiceFailure {
    }

    public void removePolicy(String policyID) throws ServiceFailure {
        // The entry is left in _policies after removal, so a later addPolicy with the same ID can
        // send the same message again.
        PolicyMsg policyMsg = (PolicyMsg) _policies.get(policyID);
        Vector removedPolicies = new Vector();
        removedPolicies.addElement(policyMsg);
        try {
            // Same three-list call as addPolicy, but with the policy in the last list and the
            // first two empty.
            _dirProxy.updatePolicies(new Vector(), new Vector(), removedPolicies);
        } catch (Exception e) {
            if (e instanceof ServiceFailure)
                throw (ServiceFailure) e;
            e.printStackTrace();
            // Unlike addPolicy, every exception that is not a ServiceFailure,
            // PoliciesHarmonizedException included, is rethrown as a ServiceFailure.
            throw new ServiceFailure(e.toString());
        }
    }
    
    public Vector getPoliciesForEntity(String id) throws ServiceFailure{
        // Only this directory method checks the proxy first, so calling it before initialize gives
        // a ServiceFailure naming the entity.
        if (_dirProxy != null) {
            Vector result = _dirProxy.getPoliciesForEntity(id);
            return result;
        }
        throw new ServiceFailure("Policy Service unavailable! Unable to obtain policies for: "+ id);
    }
    
    public PolicyMsg getPolicy(String id) throws ServiceFailure {
        PolicyMsg result = new PolicyMsg(new Msg());
        return result;
    }

    /**
     * Builds an XYZCoordinateAddress instance with only X and Y coordinate properties, stored as
     * Double strings (x=5, y=10 gives "5.0" and "10.0"), then loads it into the directory. Errors
     * are printed; the result is null only if the instance constructor threw, and is otherwise
     * returned even when loading failed.
     */
    public OntInstanceDescription createXYZCoordinateAddress(String instanceName, double x, double y) {
        OntInstanceDescription address = null;
        try {
            address = new  OntInstanceDescriptionImpl(instanceName, PhysicalAddressConcepts.XYZCoordinateAddress());
            OntPropertyDescription xCoordinate = new OntPropertyDescriptionImpl(PhysicalAddressConcepts.XCoordinate());
            xCoordinate.addValue(new Double(x).toString());
            address.addProperty(xCoordinate);
            OntPropertyDescription yCoordinate = new OntPropertyDescriptionImpl(PhysicalAddressConcepts.YCoordinate());
            yCoordinate.addValue(new Double(y).toString());
            address.addProperty(yCoordinate);
            
            _dirProxy.loadOntology(address.getInstanceOntModel(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }
    
    /**
     * Builds a Point whose hasAddress value is a new address named instanceName + "_xyzAddress",
     * so "urn:KAoS#p1" gives "urn:KAoS#p1_xyzAddress".
     */
    public OntInstanceDescription createPoint(String instanceName, double x, double y) {
        OntInstanceDescription point = null;
        try {
            point = new OntInstanceDescriptionImpl(instanceName, PhysicalPlaceConcepts.Point());
            OntPropertyDescription pointAddress = new OntPropertyDescriptionImpl(PlaceConcepts.hasAddress());
            pointAddress.addValue(instanceName+"_xyzAddress");
            // The name given to addValue and to createXYZCoordinateAddress must match so the value
            // is tied to its description. The address is built and loaded inside this call, so it
            // reaches the directory before the point does.
            pointAddress.setValueDescForValue(instanceName+"_xyzAddress",
                    createXYZCoordinateAddress(instanceName+"_xyzAddress", x, y));
            point.addProperty(pointAddress);
            _dirProxy.loadOntology(point.getInstanceOntModel(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }
    
    /**
     * Returns the generated area name even when building or loading failed, so callers cannot tell
     * from the result whether the area exists in the directory.
     */
    public String createArea(double ulx, double uly, double lrx, double lry) {
        // Generated before the try block so the name can be returned on both paths.
        String fullName = "urn:KAoS#" + UniqueIdentifier.GenerateUID();
        try {
            OntInstanceDescription area = new OntInstanceDescriptionImpl(fullName, PhysicalPlaceConcepts.Area());
            
            String upperLeftPointName = "urn:KAoS#" + UniqueIdentifier.GenerateUID();
            
            // createPoint loads the corner point and its address at once, so corners stay in the
            // directory even if the area itself fails later.
            OntInstanceDescription upperLeftPointDsc = createPoint(upperLeftPointName, ulx, uly);
            OntPropertyDescription upperLeftPoint = new OntPropertyDescriptionImpl(
                    PhysicalPlaceConcepts.hasCornerPoint());
            upperLeftPoint.addValue(upperLeftPointName);
            upperLeftPoint.setValueDescForValue(upperLeftPointName, upperLeftPointDsc);
            area.addProperty(upperLeftPoint);
            
            String lowerRightPointName = "urn:KAoS#" + UniqueIdentifier.GenerateUID();
            OntInstanceDescription lowerRightPointDsc = createPoint(lowerRightPointName, lrx, lry);
            OntPropertyDescription lowerRightPoint = new OntPropertyDescriptionImpl(
                    PhysicalPlaceConcepts.hasOppositeCornerPoint());
            lowerRightPoint.addValue(lowerRightPointName);
            lowerRightPoint.setValueDescForValue(lowerRightPointName, lowerRightPointDsc);
            area.addProperty(lowerRightPoint);
          
            // Loaded last, after both corner points were loaded by createPoint.
            _dirProxy.loadOntology(area.getInstanceOntModel(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullName;
    }
    
    /**
     * Builds the policy and stores it locally but does not send it to the directory. The ontology
     * modality is always NegAuthorizationPolicy; the modality argument only sets the message
     * field. On failure it returns null.
     */
    public String createPolicy(
        String policyName,
        String policyDescription,
        int policyPriority,
        String subjectScope,     
        String subjectID,
        String subjectName,
        String action,
        String modality) {
            
        // The same ID also feeds generateClassNameForPolicy, so each policy gets its own control
        // class name.
        String policyID = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
        try {
            // The control class is a subclass of the action class and describes the actions the
            // policy governs.
            KAoSClassBuilderImpl controls =
                new KAoSClassBuilderImpl(ClassBuilderUtils.generateClassNameForPolicy(action,
                    "Control",
                    policyID));
            controls.addImmediateBaseClass(action);
            
            KAoSPolicyBuilderImpl damlPolicyBuilder = new KAoSPolicyBuilderImpl();
            damlPolicyBuilder.setPolicyIDAndModalityType(policyID, PolicyConcepts.NegAuthorizationPolicy());
            damlPolicyBuilder.setPolicyName(policyName);
            damlPolicyBuilder.setPriority(policyPriority);
            
            // "Actor Class" restricts performedBy to the class named by subjectID; any other scope
            // treats subjectID as one instance. A null scope throws here, and the method returns
            // null.
            if (subjectScope.equals("Actor Class"))
                controls.setPropertyRangeClass(ActionConcepts.performedBy(), subjectID);
            else
                controls.addPropertyRangeInstance(ActionConcepts.performedBy(), subjectID);
            
            damlPolicyBuilder.setControlsActionClass(controls);
            OntologyPolicyContainer damlPolicy = damlPolicyBuilder.getPolicy();
               
            SubjectMsg subjectMsg = new SubjectMsg(subjectID, subjectName, subjectScope);
            
            Vector subjects = new Vector();
            subjects.addElement(subjectMsg);
            
            // The message's action field holds the same action class used as the control's base
            // class.
            PolicyMsg policyMsg = new PolicyMsg(policyID,
                policyName,
                policyDescription,
                action,
                "",
                subjects,
                true);
            policyMsg.setModality(modality);
            policyMsg.setPriority(Integer.toString(policyPriority));
            policyMsg.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", damlPolicy, true));
              
            // Stored only after every earlier step succeeded, so a failed build returns null and
            // leaves the map unchanged.
            _policies.put(policyID, policyMsg);
              
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return policyID;
    }
    
    /**
     * Builds a positive obligation: actions of triggerAction by the subject oblige the subject to
     * perform obligation, under a FinishBeforeRefActionStart constraint. The ontology modality is
     * always PosObligationPolicy whatever modality says, which only fills the message field. The
     * policy is stored but not sent, and failures return null.
     */
    public String createObligation(
        String policyName,
        String policyDescription,
        int policyPriority,
        String subjectScope,     
        String subjectID,
        String subjectName,
        String obligation,
        String modality,
        String triggerAction) {
            
            
        String policyID = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
        try {
            KAoSClassBuilderImpl trigger =
                new KAoSClassBuilderImpl(ClassBuilderUtils.generateClassNameForPolicy(triggerAction,
                    "Control",
                    policyID));
            trigger.addImmediateBaseClass(triggerAction);
            
            KAoSClassBuilderImpl controls =
                new KAoSClassBuilderImpl(ClassBuilderUtils.generateClassNameForPolicy(obligation,
                    "Control",
                    policyID));
            controls.addImmediateBaseClass(obligation);
            
            KAoSPolicyBuilderImpl damlPolicyBuilder = new KAoSPolicyBuilderImpl();
            damlPolicyBuilder.setPolicyIDAndModalityType(policyID, PolicyConcepts.PosObligationPolicy());
            damlPolicyBuilder.setPolicyName(policyName);
            damlPolicyBuilder.setPriority(policyPriority);

            // The same subject restriction is applied to both the obligation class here and the
            // trigger class below.
            if (subjectScope.equals("Actor Class"))
                controls.setPropertyRangeClass(ActionConcepts.performedBy(), subjectID);
            else
                controls.addPropertyRangeInstance(ActionConcepts.performedBy(), subjectID);
            
            if (subjectScope.equals("Actor Class"))
                trigger.setPropertyRangeClass(ActionConcepts.performedBy(), subjectID);
            else
                trigger.addPropertyRangeInstance(ActionConcepts.performedBy(), subjectID);
            
            damlPolicyBuilder.setTriggerActionClass(trigger);
            
            String baseClass =
                PolicyConcepts.FinishBeforeRefActionStart();
            String className =
                ClassBuilderUtils.generateClassNameForPolicy(baseClass,
                    "ObligationConstraint",
                    policyID);
            // The constraint class name is generated from the constraint base class,
            // "ObligationConstraint" and the policy ID, so it differs from the control class
            // names.
            ObligationConstraintsBuilder builder = new ObligationConstraintsBuilder(className);
            // A failure to add the base class is only printed; the builder is still attached to
            // the policy.
            try {
                builder.addImmediateBaseClass(baseClass);
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }

            damlPolicyBuilder.setObligationConstraints(builder);

            damlPolicyBuilder.setControlsActionClass(controls);
            OntologyPolicyContainer damlPolicy = damlPolicyBuilder.getPolicy();
               
            SubjectMsg subjectMsg = new SubjectMsg(subjectID, subjectName, subjectScope);
            
            Vector subjects = new Vector();
            subjects.addElement(subjectMsg);
            
            // The message's action field gets triggerAction, not the obligated action.
            PolicyMsg policyMsg = new PolicyMsg(policyID,
                policyName,
                policyDescription,
                triggerAction,
                "",
                subjects,
                true);
            policyMsg.setModality(modality);
            policyMsg.setPriority(Integer.toString(policyPriority));
            policyMsg.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", damlPolicy, true));
              
            _policies.put(policyID, policyMsg);
              
            } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return policyID;
    }
    
    /**
     * Builds a negative authorization forbidding the subject to MoveTo into a new area with the
     * given corners; here the fixed modality is used for both the ontology policy and the message.
     * Like the other create methods it stores the policy without sending it and returns null on
     * failure.
     */
    public String createRestrictedAreaPolicy(
        String policyName,
        String policyDescription,
        int policyPriority,
        String subjectScope,     
        String subjectID,
        String subjectName,
        double ulx,
        double uly,
        double lrx,
        double lry) {
            
        String action = RobotActionConcepts.MoveTo();
        String modality = PolicyConcepts.NegAuthorizationPolicy();
            
        String policyID = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
        try {
            KAoSClassBuilderImpl controls =
                new KAoSClassBuilderImpl(ClassBuilderUtils.generateClassNameForPolicy(action,
                    "Control",
                    policyID));
            controls.addImmediateBaseClass(action);
            // The area is created and loaded into the directory before the policy is built, so it
            // remains there even if a later step fails.
            String areaName = createArea(ulx, uly, lrx, lry);
            // Restricts movingTo to the area instance just created; createArea always returns a
            // name, so this runs even when the area failed to load.
            controls.addPropertyRangeInstance(ActionConcepts.movingTo(), areaName, "coginst_ToClassRestriction");            
            
            KAoSPolicyBuilderImpl damlPolicyBuilder = new KAoSPolicyBuilderImpl();
            damlPolicyBuilder.setPolicyIDAndModalityType(policyID, modality);
            damlPolicyBuilder.setPolicyName(policyName);
            damlPolicyBuilder.setPriority(policyPriority);
            
            if (subjectScope.equals("Actor Class"))
                controls.setPropertyRangeClass(ActionConcepts.performedBy(), subjectID);
            else
                controls.addPropertyRangeInstance(ActionConcepts.performedBy(), subjectID);
            
            damlPolicyBuilder.setControlsActionClass(controls);
            OntologyPolicyContainer damlPolicy = damlPolicyBuilder.getPolicy();
               
            SubjectMsg subjectMsg = new SubjectMsg(subjectID, subjectName, subjectScope);
            
            Vector subjects = new Vector();
            subjects.addElement(subjectMsg);
            
            PolicyMsg policyMsg = new PolicyMsg(policyID,
                policyName,
                policyDescription,
                action,
                "",
                subjects,
                true);
            policyMsg.setModality(modality);
            policyMsg.setPriority(Integer.toString(policyPriority));
            policyMsg.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", damlPolicy, true));
              
            _policies.put(policyID, policyMsg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return policyID;
    }
    
    
    /**
     * Fetches the directory proxy for the named transport; on failure it prints the cause and
     * throws a plain Exception naming the transport, leaving the proxy unchanged.
     */
    public void initialize(String transportName) throws Exception {
        try {
            _dirProxy =
                KAoSBootstrapper.getKAoSDirectoryProxyForTransport(transportName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(
                "    \n\n    *** RegistrationImpl: unable to obtain a reference the DirectoryService for transport: "
                    + transportName
                    + "!");
        }
    }
    
    /**
     * Demo that builds one restricted-area policy and commits it on a directly constructed
     * instance, not the shared one. If initialize fails, the run continues: the area loads fail
     * and are printed, and addPolicy throws a ServiceFailure that is caught and printed below.
     */
    public static void main (String[] args) {
        PolicyManagementImpl pmi = new PolicyManagementImpl();
        System.out.println("initialize");
        try {
            pmi.initialize("tcp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        System.out.println("creating policy");
        String policyName = "myTestPolicy";
        String policyDescription = "This is a test policy";
        int policyPriority = 1;
        String subjectScope = "Actor Class";     
        String subjectID = ActorConcepts.Robot();
        String subjectName = ActorConcepts.Robot();
 
        System.out.println("creating RA");
        policyName = "myTestRA";
        policyDescription = "This is a test RA";
        policyPriority = 1;
        subjectScope = "Actor Class";     
        subjectID = ActorConcepts.Robot();
        subjectName = ActorConcepts.Robot();
        
        // Corners (5.0, 10.0) and (10.0, 5.0): the upper-left point has the smaller x and the
        // larger y.
        String policyID2 = pmi.createRestrictedAreaPolicy(policyName, policyDescription, policyPriority,
            subjectScope, subjectID, subjectName, 5.0, 10.0, 10.0, 5.0);

        System.out.println("commit policy");
        try {
            // This is the only step that sends the policy to the directory;
            // createRestrictedAreaPolicy only stored it.
            pmi.addPolicy(policyID2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        System.out.println("done");

    }
    
}
