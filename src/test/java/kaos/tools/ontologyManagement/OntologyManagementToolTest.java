/*
 * Writes a snapshot file holding one ontology and starts the tool headless in a child JVM on a
 * free port. It then fetches that ontology's URL with the port used as an HTTP proxy, expecting
 * 200 and the RDF text. A URI that is not in the snapshot must get 404.
 */
package kaos.tools.ontologyManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

import kaos.test.TestPlatform;

/**
 * The tool started with -ontology SNAPSHOT -autoStart PORT serves the snapshot's ontologies to a
 * Java client that uses it as its HTTP proxy.
 */
public class OntologyManagementToolTest {

    private static final String ONTOLOGY = "http://ontology.ihmc.us/SnapshotTest.owl";
    /**
     * A minimal RDF document with an empty root; only "<rdf:RDF" is checked in the body.
     */
    private static final String RDF = "<?xml version=\"1.0\"?>\n"
        + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"/>\n";

    @Test
    public void servesTheSnapshotAsAnHttpProxy() throws Exception {
        File snapshot = File.createTempFile("snapshot", ".ont");
        snapshot.deleteOnExit();
        Hashtable<String, String> ontologies = new Hashtable<String, String>();
        ontologies.put(ONTOLOGY, RDF);
        // The snapshot is a Java-serialized Hashtable from ontology URI to RDF text.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(snapshot));
        out.writeObject(ontologies);
        out.close();

        int port = TestPlatform.freePort();
        // This option comes after start's default -Djava.awt.headless, so it replaces that
        // default.
        Process tool = TestPlatform.start(new String[] {"-Djava.awt.headless=true"},
                "kaos.tools.ontologyManagement.OntologyManagementTool", "-ontology", snapshot.getPath(),
                "-autoStart", String.valueOf(port));
        try {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", port));
            HttpURLConnection connection = null;
            // Retries while the tool is not yet listening. getResponseCode forces the connection,
            // and on ConnectException the connection is reset to null so the loop goes on. The
            // exception is rethrown at i = 101, which allows 102 tries about 200 ms apart, roughly
            // 20 seconds.
            for (int i = 0; connection == null; i++) {
                try {
                    connection = (HttpURLConnection) new URL(ONTOLOGY).openConnection(proxy);
                    connection.getResponseCode();
                } catch (java.net.ConnectException e) {
                    connection = null;
                    if (i > 100)
                        throw e;
                    Thread.sleep(200);
                }
            }
            assertEquals(200, connection.getResponseCode());
            InputStream in = connection.getInputStream();
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            in.close();
            assertTrue(body, body.contains("<rdf:RDF"));

            // No retry is needed here, because the proxy already answered the first request.
            HttpURLConnection missing = (HttpURLConnection) new URL("http://ontology.ihmc.us/None.owl").openConnection(proxy);
            assertEquals(404, missing.getResponseCode());
        } finally {
            tool.destroy();
        }
    }
}
