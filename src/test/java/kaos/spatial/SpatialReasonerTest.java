/*
 * Each test registers objects in a new SpatialReasoner through put, all with one shared type and z
 * = 0. It then checks testSpatialRelationBetween for single relations, findObjectsInRelation for
 * searches, and findSpatialRelationsBetween for all relations between two objects.
 */
package kaos.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import kaos.spatial.vocabulary.SpatialRelationsConcepts;

/**
 * The spatial rules of the reasoner, on a local instance: a point inside or outside a block, and
 * front, behind, left and right from the subject's yaw (0 faces +Y, turning toward +X).
 */
public class SpatialReasonerTest {

    private SpatialReasoner _reasoner;
    /**
     * Every object gets this same type, so the results depend only on geometry.
     */
    private final Set _types = Collections.singleton("urn:test#Thing");

    @Before
    public void setUp() throws Exception {
        _reasoner = new SpatialReasoner();
    }

    /**
     * The location takes the object's own ID and always has z = 0.
     */
    private void put(String id, double x, double y, Orientation3D orientation, Block3D block) throws Exception {
        _reasoner.registerSpatialObject(id, _types, new Location3D(id, x, y, 0), orientation, block);
    }

    @Test
    public void aPointIsInsideABlockUpToItsBoundsAndOutsideBeyond() throws Exception {
        // The corners are given with the larger one first, (10,5,2) before (0,0,0).
        put("box", 0, 0, null, new Block3D("box", new Location3D("c1", 10, 5, 2), new Location3D("c2", 0, 0, 0)));
        // x = 10 lies exactly on the block's bound and counts as inside; x = 11 at the next line
        // lies beyond it and counts as outside.
        put("in", 10, 3, null, null);
        put("out", 11, 3, null, null);
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.inside(), "in", "box"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.outside(), "in", "box"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.inside(), "out", "box"));
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.outside(), "out", "box"));
    }

    @Test
    public void directionsFollowTheSubjectsYaw() throws Exception {
        put("me", 0, 0, new Orientation3D("o", 0, 0, Math.PI / 2), null);   // facing +X
        // Facing +X, a point with y > 0 lies to the left, so east at (5,1) is in front and to the
        // left. west at (-5,-1) is behind and to the right.
        put("east", 5, 1, null, null);
        put("west", -5, -1, null, null);
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.inFront(), "me", "east"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.behind(), "me", "east"));
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheLeft(), "me", "east"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheRight(), "me", "east"));
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.behind(), "me", "west"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.inFront(), "me", "west"));
        assertTrue(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheRight(), "me", "west"));
        assertFalse(_reasoner.testSpatialRelationBetween(SpatialRelationsConcepts.toTheLeft(), "me", "west"));
        Vector found = new Vector();
        found.add(SpatialRelationsConcepts.behind());
        // The limit 100f is far above the distance of about 5.1 from me to either object, so only
        // the relation decides the result: east is left out for being in front.
        assertEquals(Collections.singletonList("west"), _reasoner.findObjectsInRelation(found, "me", 100f));
    }

    @Test
    public void anObjectWhoseLocationWasRemovedIsLeftOutOfSearches() throws Exception {
        put("me", 0, 0, new Orientation3D("o", 0, 0, Math.PI / 2), null);
        put("west", -5, -1, null, null);
        // gone lies behind me just as west does, so if it is missing from the search, that is due
        // only to the update with modification type "4".
        put("gone", -6, -1, null, null);
        Location3D removal = new Location3D("gone", 0, 0, 0);
        removal.setModificationType("4");
        _reasoner.updateSpatialObject("gone", removal, null, null);
        Vector found = new Vector();
        found.add(SpatialRelationsConcepts.behind());
        assertEquals(Collections.singletonList("west"), _reasoner.findObjectsInRelation(found, "me", 100f));
        // After that update, no relation at all is reported between me and gone.
        assertTrue(_reasoner.findSpatialRelationsBetween("me", "gone").isEmpty());
    }
}
