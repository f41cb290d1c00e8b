package kaos.policy.deconfliction;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import jtp.ReasoningException;
import jtp.undo.Snapshot;
import jtp.undo.SnapshotUndoManager;

import kaos.core.util.Logger;
import kaos.ontology.repository.OntologyRepository;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;

/**
 * Finds and resolves the conflicts in a set of policies. Two policies conflict when their
 * modalities are opposite (positive and negative authorization, or positive and negative
 * obligation) and the action classes they control overlap. Of two conflicting policies the one
 * with the higher priority remains; equal priorities leave the precedence undetermined.
 * <p>
 * The policy set is an OWL document whose policies are individuals of the modality classes, with
 * the controlled action class in Policy#controls and the priority in Policy#hasPriority, as
 * KAoSPolicyBuilderImpl writes them. The document is also loaded into the ontology repository,
 * which answers how the named action classes and range classes are related; the action classes
 * the document defines (intersections of base classes and property restrictions, as
 * KAoSClassBuilderImpl writes them) are compared part by part.
 */
public class PolicyConflictHandler {

    /**
     * Creates a handler over a repository of its own, loaded with the default KAoS ontologies.
     */
    public PolicyConflictHandler()
    {
        // Each handler made this way has its own repository, so its loads and unloads affect no
        // other handler.
        this(new OntologyRepository());
    }

    /**
     * Creates a handler that loads policy sets into the given repository.
     */
    public PolicyConflictHandler(OntologyRepository ontologyRepository)
    {
        // Unloading reverts this whole repository to a snapshot, so changes others make to a
        // shared repository after the first load are undone too.
        _ontologyRepository = ontologyRepository;
    }

    /**
     * Loads the policy set at the given URL and returns the ids of the policies that remain once
     * its conflicts are resolved by priority. Policies are taken highest priority first; a policy
     * is dropped when a kept policy of higher priority conflicts with it. A policy without a
     * priority counts as priority 0.
     *
     * @param policySetURL the URL of the OWL document holding the policies
     * @return the ids of the conflict free policies
     * @throws IOException if the document cannot be read or loaded
     * @throws PrecedenceUndeterminedException if two conflicting policies have the same priority
     */
    public Set deconflictPolicies(String policySetURL)
        throws IOException, PrecedenceUndeterminedException
    {
        // The document is read into a local model first. If reading fails, the repository is
        // untouched and no snapshot is taken.
        Model policySet = ModelFactory.createDefaultModel();
        try {
            FileManager.get().readModel(policySet, policySetURL);
        } catch (JenaException ex) {
            throw new IOException("Policy set " + policySetURL + " cannot be read: " + ex.getMessage());
        }
        // The set stays loaded after this method returns or throws; only unloadPolicyKB takes it
        // out again.
        loadPolicyKB(policySetURL);

        Vector policies = readPolicies(policySet);
        // highest priority first, so every kept policy has at least the priority of the current one
        Collections.sort(policies, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Collections.sort is stable, so equal priorities keep the read order: by
                // modality, then the order Jena lists subjects in.
                return ((PolicyEntry)o2)._priority - ((PolicyEntry)o1)._priority;
            }
        });

        Vector keptPolicies = new Vector();
        Iterator policiesIt = policies.iterator();
        while (policiesIt.hasNext()) {
            PolicyEntry currentPolicy = (PolicyEntry)policiesIt.next();
            // Only kept policies are compared. A dropped policy overrides nothing, e.g. A Pos 9
            // drops B Neg 5, and C Pos 1 overlapping only B is kept.
            boolean overridden = false;
            PolicyEntry equalConflictingPolicy = null;
            Iterator keptIt = keptPolicies.iterator();
            while (keptIt.hasNext()) {
                PolicyEntry keptPolicy = (PolicyEntry)keptIt.next();
                if (!areModalitiesOpposite(keptPolicy._modality, currentPolicy._modality)
                    || !actionClassesOverlap(policySet, keptPolicy._actionClass, currentPolicy._actionClass)) {
                    continue;
                }
                // Kept policies have at least the current priority, so the else branch means equal
                // priority.
                if (keptPolicy._priority > currentPolicy._priority) {
                    printDebugString(".deconflictPolicies: " + currentPolicy._id + " overridden by "
                                     + keptPolicy._id, 4);
                    overridden = true;
                } else {
                    equalConflictingPolicy = keptPolicy;
                }
            }
            // A higher priority conflict wins over an equal one, e.g. current Pos 5 against kept
            // Neg 9 and Neg 5 is dropped, with no exception.
            if (overridden) {
                continue;
            }
            if (equalConflictingPolicy != null) {
                throw new PrecedenceUndeterminedException(currentPolicy._id, equalConflictingPolicy._id);
            }
            keptPolicies.add(currentPolicy);
        }

        // The TreeSet sorts the ids and merges duplicates. A resource typed with two modalities is
        // read twice; with no action class neither entry conflicts, and its id appears once.
        Set conflictFreePolicies = new TreeSet();
        Iterator keptIt = keptPolicies.iterator();
        while (keptIt.hasNext()) {
            conflictFreePolicies.add(((PolicyEntry)keptIt.next())._id);
        }
        return conflictFreePolicies;
    }

    /**
     * Takes the policy sets loaded since the last call out of the repository again, by reverting
     * it to its state before the first of them was loaded.
     */
    public void unloadPolicyKB()
    {
        // Nothing has been loaded since the last unload, so there is nothing to revert.
        if (_prePolicySetState == null) {
            return;
        }
        try {
            ((SnapshotUndoManager)_ontologyRepository.getUndoManager()).revertToSnapshot(_prePolicySetState);
        } catch (Exception ex) {
            // A failed revert is only logged. The snapshot is still cleared below, so the next
            // load takes a fresh one and this revert is not retried.
            printDebugString(".unloadPolicyKB: the policy set could not be unloaded: " + ex, 2);
        }
        _prePolicySetState = null;
    }

    /**
     * Loads the policy set, with the ontologies it imports, into the repository, remembering the
     * repository state from before the first load for unloadPolicyKB.
     */
    private void loadPolicyKB(String policySetURL) throws IOException
    {
        // Only the first load since an unload takes a snapshot, so one unload removes every set
        // loaded in between.
        if (_prePolicySetState == null) {
            // The snapshot is taken before loading, so a load that fails part way can still be
            // reverted by unloadPolicyKB.
            _prePolicySetState = ((SnapshotUndoManager)_ontologyRepository.getUndoManager()).getSnapshot();
        }
        try {
            _ontologyRepository.loadOntology(policySetURL, true);
        } catch (ReasoningException ex) {
            throw new IOException("Policy set " + policySetURL + " cannot be loaded: " + ex.getMessage());
        }
    }

    /**
     * Returns the policies of the set: the individuals typed with one of the four modality classes.
     */
    private Vector readPolicies(Model policySet)
    {
        String[] modalities = { PolicyConcepts.PosAuthorizationPolicy(), PolicyConcepts.NegAuthorizationPolicy(),
                                PolicyConcepts.PosObligationPolicy(), PolicyConcepts.NegObligationPolicy() };
        Property controls = policySet.createProperty(PolicyConcepts.controls());
        Property hasPriority = policySet.createProperty(PolicyConcepts.hasPriority());
        Vector policies = new Vector();
        for (int i = 0; i < modalities.length; i++) {
            // A policy typed with several modalities yields one entry per modality.
            ResIterator policyIt = policySet.listSubjectsWithProperty(RDF.type, policySet.createResource(modalities[i]));
            while (policyIt.hasNext()) {
                Resource policy = (Resource)policyIt.next();
                // A blank node has no URI to serve as the policy id.
                if (policy.isAnon()) {
                    continue;
                }
                PolicyEntry entry = new PolicyEntry();
                entry._id = policy.getURI();
                entry._modality = modalities[i];
                Statement controlsStatement = policy.getProperty(controls);
                if (controlsStatement != null) {
                    // A literal object yields its lexical form as the action class name.
                    entry._actionClass = nodeToString(controlsStatement.getObject());
                }
                Statement priorityStatement = policy.getProperty(hasPriority);
                if (priorityStatement != null) {
                    try {
                        entry._priority = Integer.parseInt(nodeToString(priorityStatement.getObject()).trim());
                    } catch (NumberFormatException ex) {
                        printDebugString(".readPolicies: priority of " + entry._id + " is not a number, 0 used", 2);
                    }
                }
                printDebugString(".readPolicies: " + entry._id + " " + entry._modality + " controls "
                                 + entry._actionClass + " priority " + entry._priority, 5);
                policies.add(entry);
            }
        }
        return policies;
    }

    /**
     * Positive and negative authorizations are opposite, and so are positive and negative
     * obligations.
     */
    public boolean areModalitiesOpposite(String modality1, String modality2)
    {
        // The test is symmetric. Equal or unknown modalities are never opposite, so two denials
        // never conflict.
        return (modality1.equals(PolicyConcepts.PosAuthorizationPolicy()) && modality2.equals(PolicyConcepts.NegAuthorizationPolicy()))
            || (modality1.equals(PolicyConcepts.NegAuthorizationPolicy()) && modality2.equals(PolicyConcepts.PosAuthorizationPolicy()))
            || (modality1.equals(PolicyConcepts.PosObligationPolicy()) && modality2.equals(PolicyConcepts.NegObligationPolicy()))
            || (modality1.equals(PolicyConcepts.NegObligationPolicy()) && modality2.equals(PolicyConcepts.PosObligationPolicy()));
    }

    /**
     * Two action classes overlap when they are the same or one is a subclass of the other. Failing
     * that, their definitions in the policy set are compared: they overlap when each base class of
     * one is related to each base class of the other and, for every property both restrict, the
     * two ranges overlap.
     */
    public boolean actionClassesOverlap(Model policySet, String actionClass1, String actionClass2)
    {
        // A policy without controls never conflicts.
        if (actionClass1 == null || actionClass2 == null) {
            return false;
        }
        // Named classes related in the repository need no look at their definitions.
        if (areClassesRelated(actionClass1, actionClass2)) {
            return true;
        }
        Vector baseClasses1 = new Vector();
        Vector baseClasses2 = new Vector();
        Hashtable ranges1 = new Hashtable();
        Hashtable ranges2 = new Hashtable();
        readClassDefinition(policySet, actionClass1, baseClasses1, ranges1);
        readClassDefinition(policySet, actionClass2, baseClasses2, ranges2);

        // Every pair must be related: base classes {A, B} against {C} need A~C and B~C. A side
        // with only restrictions has no base classes, so the ranges alone decide.
        for (int i = 0; i < baseClasses1.size(); i++) {
            for (int j = 0; j < baseClasses2.size(); j++) {
                if (!areClassesRelated((String)baseClasses1.get(i), (String)baseClasses2.get(j))) {
                    return false;
                }
            }
        }
        // A property restricted by only one side is not compared, so such a restriction never
        // rules out an overlap.
        Iterator propertyIt = ranges1.keySet().iterator();
        while (propertyIt.hasNext()) {
            String property = (String)propertyIt.next();
            if (ranges2.containsKey(property)
                && !rangesOverlap(ranges1.get(property), ranges2.get(property))) {
                return false;
            }
        }
        return true;
    }

    /**
     * An action class is covered by another when they overlap and every action of the first is
     * one of the second: the class is the other or a subclass of it, or each base class of the
     * other is a superclass of a base class of the first and each property the other restricts is
     * restricted by the first to a part of the other's range.
     */
    public boolean actionClassIsCovered(Model policySet, String actionClass, String coveringClass)
    {
        if (!actionClassesOverlap(policySet, actionClass, coveringClass)) {
            return false;
        }
        if (isSubClass(actionClass, coveringClass)) {
            return true;
        }
        Vector baseClasses1 = new Vector();
        Vector baseClasses2 = new Vector();
        Hashtable ranges1 = new Hashtable();
        Hashtable ranges2 = new Hashtable();
        readClassDefinition(policySet, actionClass, baseClasses1, ranges1);
        readClassDefinition(policySet, coveringClass, baseClasses2, ranges2);
        // Each base class of the covering class needs a subclass among the action class's base
        // classes. With no covering base classes this holds trivially.
        for (int j = 0; j < baseClasses2.size(); j++) {
            boolean covered = false;
            for (int i = 0; i < baseClasses1.size() && !covered; i++) {
                covered = isSubClass((String)baseClasses1.get(i), (String)baseClasses2.get(j));
            }
            if (!covered) {
                return false;
            }
        }
        // Properties the covering class leaves unrestricted do not limit coverage.
        Iterator propertyIt = ranges2.keySet().iterator();
        while (propertyIt.hasNext()) {
            String property = (String)propertyIt.next();
            Object range1 = ranges1.get(property);
            Object range2 = ranges2.get(property);
            // An unknown range counts as overlapping any range, but never as covered.
            if (range1 == null || range1 == UNKNOWN_RANGE || range2 == UNKNOWN_RANGE) {
                return false;
            } else if (range2 instanceof Set) {
                if (!(range1 instanceof Set) || !((Set)range2).containsAll((Set)range1)) {
                    return false;
                }
            } else if (range1 instanceof String) {
                if (!isSubClass((String)range1, (String)range2)) {
                    return false;
                }
            } else {
                Iterator instanceIt = ((Set)range1).iterator();
                while (instanceIt.hasNext()) {
                    if (!range2.equals(OWLConcepts.Thing())
                        && !testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + instanceIt.next() + " " + range2 + ")")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True when the first class is the second, the second is owl:Thing, or the first is a
     * subclass of the second in the repository.
     */
    private boolean isSubClass(String class1, String class2)
    {
        // The equality and owl:Thing checks answer without asking the repository.
        return class1.equals(class2) || class2.equals(OWLConcepts.Thing())
            || testTrue("(http://www.w3.org/2000/01/rdf-schema#subClassOf " + class1 + " " + class2 + ")");
    }

    /**
     * Collects the named base classes and the restricted property ranges of a class from its
     * intersectionOf operands and its subClassOf values in the policy set. A class the set does
     * not define is its own only base class. A range is a class name, a Set of instance names,
     * or UNKNOWN_RANGE (for instance a complement).
     */
    private void readClassDefinition(Model policySet, String className, Vector baseClasses, Hashtable ranges)
    {
        Resource cls = policySet.createResource(className);
        Vector operands = new Vector();
        StmtIterator intersectionIt = cls.listProperties(OWL.intersectionOf);
        while (intersectionIt.hasNext()) {
            RDFNode list = ((Statement)intersectionIt.next()).getObject();
            // An intersectionOf value that is not a list is ignored.
            if (list.canAs(RDFList.class)) {
                operands.addAll(((RDFList)list.as(RDFList.class)).asJavaList());
            }
        }
        // Superclass values join the intersection operands, so restrictions stated either way
        // count as part of the definition.
        StmtIterator superClassIt = cls.listProperties(RDFS.subClassOf);
        while (superClassIt.hasNext()) {
            operands.add(((Statement)superClassIt.next()).getObject());
        }

        Iterator operandIt = operands.iterator();
        while (operandIt.hasNext()) {
            RDFNode operandNode = (RDFNode)operandIt.next();
            // Literal operands carry no class or restriction.
            if (!operandNode.isResource()) {
                continue;
            }
            Resource operand = (Resource)operandNode;
            Statement onProperty = operand.getProperty(OWL.onProperty);
            if (onProperty != null) {
                String property = nodeToString(onProperty.getObject());
                // A property restricted twice keeps the range read last.
                ranges.put(property, readRange(operand));
            } else if (operand.isURIResource() && !operand.getURI().equals(OWLConcepts.Thing())) {
                baseClasses.add(operand.getURI());
            }
        }
        // A class without usable operands stands for itself, e.g. X gives base {X}. It is then
        // compared through the repository only.
        if (baseClasses.isEmpty() && ranges.isEmpty()) {
            baseClasses.add(className);
        }
    }

    /**
     * Returns the range of a restriction: the hasValue individual as a one element Set, the
     * instances of a oneOf range as a Set, a named range class as its name, else UNKNOWN_RANGE.
     */
    private Object readRange(Resource restriction)
    {
        // hasValue is checked first, so it decides the range even when allValuesFrom is also
        // present.
        Statement hasValue = restriction.getProperty(OWL.hasValue);
        if (hasValue != null) {
            Set instances = new HashSet();
            instances.add(nodeToString(hasValue.getObject()));
            return instances;
        }
        Statement rangeStatement = restriction.getProperty(OWL.allValuesFrom);
        if (rangeStatement == null) {
            rangeStatement = restriction.getProperty(OWL.someValuesFrom);
        }
        // A restriction with neither value form, or a literal range, is left uncompared.
        if (rangeStatement == null || !rangeStatement.getObject().isResource()) {
            return UNKNOWN_RANGE;
        }
        Resource range = (Resource)rangeStatement.getObject();
        Statement oneOf = range.getProperty(OWL.oneOf);
        if (oneOf != null && oneOf.getObject().canAs(RDFList.class)) {
            Set instances = new HashSet();
            Iterator instanceIt = ((RDFList)oneOf.getObject().as(RDFList.class)).iterator();
            while (instanceIt.hasNext()) {
                instances.add(nodeToString((RDFNode)instanceIt.next()));
            }
            return instances;
        }
        // Complements and other anonymous ranges are not modelled.
        if (range.hasProperty(OWL.complementOf) || !range.isURIResource()) {
            return UNKNOWN_RANGE;
        }
        return range.getURI();
    }

    /**
     * Two class ranges overlap when the classes are related; two instance ranges when they share
     * an instance; a class and an instance range when one of the instances is of the class. An
     * unknown range overlaps any range.
     */
    private boolean rangesOverlap(Object range1, Object range2)
    {
        // An uncompared range never rules out a conflict.
        if (range1 == UNKNOWN_RANGE || range2 == UNKNOWN_RANGE) {
            return true;
        }
        if (range1 instanceof String && range2 instanceof String) {
            return areClassesRelated((String)range1, (String)range2);
        }
        if (range1 instanceof Set && range2 instanceof Set) {
            Set common = new HashSet((Set)range1);
            common.retainAll((Set)range2);
            return !common.isEmpty();
        }
        // At this point one range is a class name and the other an instance Set.
        String rangeClass = (String)(range1 instanceof String ? range1 : range2);
        Set instances = (Set)(range1 instanceof Set ? range1 : range2);
        // owl:Thing contains every instance, so only an empty set fails to overlap it.
        if (rangeClass.equals(OWLConcepts.Thing())) {
            return !instances.isEmpty();
        }
        Iterator instanceIt = instances.iterator();
        while (instanceIt.hasNext()) {
            // The first instance found of the class settles the overlap; the remaining ones are
            // not queried.
            if (testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + instanceIt.next() + " " + rangeClass + ")")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the classes are the same, one of them is owl:Thing, or one is a subclass of the
     * other in the repository.
     */
    private boolean areClassesRelated(String class1, String class2)
    {
        return isSubClass(class1, class2) || isSubClass(class2, class1);
    }

    /**
     * Asks the repository; a reasoning failure is logged and counts as false.
     */
    private boolean testTrue(String statement)
    {
        try {
            // A failed query counts as false, so the classes involved count as unrelated, and
            // instances as not of the class.
            return _ontologyRepository.testTrue(statement);
        } catch (ReasoningException ex) {
            printDebugString(".testTrue: " + statement + " failed: " + ex, 2);
            return false;
        }
    }

    /**
     * The lexical form of a literal, the URI of a resource.
     */
    private static String nodeToString(RDFNode node)
    {
        if (node.isLiteral()) {
            // A typed literal loses its datatype, e.g. "5"^^xsd:int gives "5".
            return ((Literal)node.as(Literal.class)).getLexicalForm();
        }
        // A blank node yields null, since Jena reports no URI for it.
        return ((Resource)node.as(Resource.class)).getURI();
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + this.getClass().getName() + "\n                " + msg, loggerDisplayLevel);
    }

    /**
     * One policy of the set.
     */
    private static class PolicyEntry {
        String _id;
        String _modality;
        /**
         * A null action class never overlaps anything, so such a policy never conflicts.
         */
        String _actionClass = null;
        /**
         * The priority stays 0 when hasPriority is missing or not a number.
         */
        int _priority = 0;
    }

    /**
     * Marks a range that is not compared, such as a complement; it overlaps any range.
     */
    private static final Object UNKNOWN_RANGE = new Object();

    // The repository the policy sets are loaded into
    private OntologyRepository _ontologyRepository;

    // The repository state before the first policy set loaded since the last unload; null if none
    private Snapshot _prePolicySetState = null;

    // Loggers
    private Logger _logger = Logger.getLogger(this);
}
