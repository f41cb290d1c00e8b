package kaos.core.service.boot;

import java.io.Reader;

import ri.util.KVTReader;

/**
 * Reads the platform boot file (the file named by the system property
 * <code>kaos.core.service.boot</code>) into BootProperties. SystemBooter
 * wraps the file in a HashCharConvertorReader first, so that a '#' inside
 * a value such as an ontology URI is kept and not taken for a comment.
 *
 * @see kaos.core.service.boot.SystemBooter
 * @see kaos.core.service.boot.HashCharConvertorReader
 */
public class BootFileReader extends KVTReader {

    /**
     * Pass a reader already wrapped in HashCharConvertorReader. Otherwise a '#' inside a value
     * cuts the value short as a comment.
     */
    public BootFileReader(Reader in) {
	super(in);
    }
}
