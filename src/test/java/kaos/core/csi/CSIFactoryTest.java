/*
 * Checks that getRegistration fails, with a message naming the directory.transport property, when
 * neither a current transport nor that property is set. It then checks that once the property is
 * tcp, getRegistration returns the very object RegistrationImpl gives for tcp.
 */
package kaos.core.csi;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kaos.core.csi.registration.RegistrationImpl;
import kaos.core.util.KAoSConstants;
import kaos.test.TestPlatform;

/**
 * With no current transport CSIFactory takes the transport from directory.transport.
 */
public class CSIFactoryTest {

    @Test
    public void transportFallsBackToDirectoryTransportProperty() throws Exception {
        TestPlatform.directory();
        CSIFactory.setCurrentTransport(null);
        System.clearProperty(KAoSConstants.DIRECTORY_TRANSPORT);
        try {
            CSIFactory.getRegistration();
            fail("no transport set, yet a registration was handed out");
        } catch (Exception e) {
            // The exception text is the assertion message, so a failure shows what was actually
            // thrown.
            assertTrue(e.getMessage(), e.getMessage().contains(KAoSConstants.DIRECTORY_TRANSPORT));
        }
        System.setProperty(KAoSConstants.DIRECTORY_TRANSPORT, "tcp");
        try {
            assertSame(RegistrationImpl.getInstance("tcp"), CSIFactory.getRegistration());
        } finally {
            System.clearProperty(KAoSConstants.DIRECTORY_TRANSPORT);
            CSIFactory.setCurrentTransport("tcp");
        }
    }
}
