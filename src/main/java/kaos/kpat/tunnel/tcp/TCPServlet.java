/*
 * Connects the servlet container to the agent service framework. init first runs the parent's
 * setup, then passes the ServletBooter's service root to the inherited initialize method.
 * obtainEntityEnv builds the environment bean from the booter's "tcp-servlet-properties" property
 * set. That bean holds a TCPLocator for the remote directory service and the local agent name. If
 * init fails, it logs the failure, prints the stack trace and rethrows the error as a
 * ServletException.
 */
package kaos.kpat.tunnel.tcp;

import javax.agent.JasBean;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import kaos.core.service.boot.ServletBooter;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.util.Logger;
import kaos.kpat.tunnel.TunnelServlet;

import ri.JasBeanImpl;

/**
 * The TCPServlet class provides a TCP servlet interface
 * for Ri AgentWorld
 */

public class TCPServlet extends TunnelServlet {
    
//  Member Attributes ----------------------------------------------------------

    private static final long serialVersionUID = -5174636224142922469L;

//  Public Methods --------------------------------------------------------------

    public TCPServlet() {
    }
    
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        
        // Progress messages use level 4 and the failure message uses level 2.
        printDebugString("TCPServlet.init entered!", 4);
        try {
            // Acquire the service root.
            ServiceRoot sr = ServletBooter.getServiceRoot();
            printDebugString("ServiceRoot acquired ...\n[" + sr + "]\n", 4);
            initialize(sr);
        } catch(Exception xcp) {
            printDebugString("TCPServlet.init: failed!  The following exception has been thrown:", 2);
            xcp.printStackTrace();
            // Only the message is carried into the ServletException, because the stack trace was
            // printed just above.
            throw new ServletException(xcp.getMessage());
        }
    }

//  Abstract Method Implementation --------------------------------------------

    public JasBean obtainEntityEnv() {
        // Each directory value below is cast to String. A property of any other type fails here
        // with a ClassCastException.
        ServiceProperties props = ServletBooter.getDirectoryServiceProperties(TCP_SERVLET_PROPERTIES_KEY);

        TCPLocator remoteLocator = new TCPLocator();
        remoteLocator.setHost((String)props.get("javax.agent.service.directory-host"));
        remoteLocator.setPort((String)props.get("javax.agent.service.directory-port"));
        remoteLocator.setName((String)props.get("javax.agent.service.directory-name"));

        JasBeanImpl env = new JasBeanImpl();

        env.set("DirectoryServiceLocator", remoteLocator);
        // The agent name is stored as the raw property value, without the String cast used for the
        // locator fields.
        env.set("agent-name", props.get("javax.agent.service.local-agent-name"));

        return env;
    }
    
    /**
     * The argument is ignored and no state is kept.
     */
    public void setParameter(Object parameter) {
    }

//  Private Methods -----------------------------------------------------------

    private void printDebugString(String msg, int loggerDisplayLevel) {
        // A newline is added to every message before it is passed to the class's shared logger.
        _logger.logMessage(msg + "\n", loggerDisplayLevel);
    }
    
//  Magic numbers -----------------------------------------------------------

    private static final String TCP_SERVLET_PROPERTIES_KEY = "tcp-servlet-properties";
    
//  Attributes -----------------------------------------------------------------

    private static Logger _logger = Logger.getLogger(TCPServlet.class.getName());
    
}
