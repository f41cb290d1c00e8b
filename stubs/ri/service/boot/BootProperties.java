/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service.boot;

import java.io.IOException;

import ri.util.HierarchialMap;
import ri.util.KVTReader;

/** The properties of a boot file; every nested section is a BootProperties too. */
public class BootProperties extends HierarchialMap {

    public BootProperties() {
    }

    /**
     * Adds the entries read by reader.
     *
     * @exception IOException if the file cannot be read or is not well formed
     */
    public void load(KVTReader reader) throws IOException {
	reader.readMap(this);
    }

    protected HierarchialMap createSubMap() {
	return new BootProperties();
    }
}
