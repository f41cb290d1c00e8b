/*
 * Keeps a Swing tree of actor classes under one fixed root. The root's children are filled either
 * by replacing them all from a list or, through the OntologyListener callback, by appending a
 * class for each loaded ontology whose base classes include the Actor concept. After each change
 * it fires nodeStructureChanged on the root so attached JTrees redraw.
 */
package kaos.kpat.applet;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelActorClassList;
import kaos.kpat.models.ModelPolicyList;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActorConcepts;

public class ActorClassTreeModel extends DefaultTreeModel implements
        OntologyListener {
    private SortableTreeNode _rootNode;

    public ActorClassTreeModel() {
        super(null);
        _rootNode = new SortableTreeNode("Actor Classes");
        this.setRoot(_rootNode);
    }

    /**
     * Replaces the root's children with one node per class, in the list's iteration order; an
     * empty list leaves only the root.
     */
    public void setActorClasses(ModelActorClassList actorClasses) {
        // remove all children
        _rootNode.removeAllChildren();

        // add the new actor classes
        Iterator it = actorClasses.iterator();
        while (it.hasNext()) {
            ModelActorClass actorClass = (ModelActorClass) it.next();
            _rootNode.add(new SortableTreeNode(actorClass));
        }

        // The nodes are edited directly, which fires no model events, so this notification is what
        // makes views refresh.
        this.nodeStructureChanged(_rootNode);
    }

    /**
     * Appends at the end without sorting or a duplicate check, so adding the same class twice
     * gives two nodes.
     */
    public void addActorClass(ModelActorClass actorClass) {
        _rootNode.add(new SortableTreeNode(actorClass));
        this.nodeStructureChanged(_rootNode);
    }

    /**
     * A URI-only notification is ignored; only a loaded model can add a class.
     */
    public void ontologyLoaded(String uri) {}

    public void ontologyLoaded(SerializableOntModelImpl ont) {
        try {
            // An ontology with a null or empty structure id is skipped, since that id is both the
            // builder's target and the new class's name.
            if (ont.getOntologyStructureId() == null)
                return;
            if ("".equals(ont.getOntologyStructureId()))
                return;
            KAoSClassBuilderImpl builder = new KAoSClassBuilderImpl(ont, ont
                    .getOntologyStructureId());
            Vector base = builder.getBaseClasses();
            // For example, an ontology whose base classes list the Actor concept becomes a new
            // actor class with empty policy and subclass lists; any other ontology adds nothing.
            if (base.contains(ActorConcepts.Actor())) {
                ModelActorClass actorClass = new ModelActorClass(ont
                        .getOntologyStructureId(), true,
                        new ModelPolicyList(), new ModelActorClassList());
                this.addActorClass(actorClass);
            }
        } catch (Exception xcp) {
            // Any failure is printed and swallowed, so one bad ontology does not stop the caller.
            xcp.printStackTrace();
        }
    }
}
