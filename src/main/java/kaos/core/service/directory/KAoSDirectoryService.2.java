package kaos.core.service.directory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.agent.service.transport.TransportSystem;
import javax.swing.JFrame;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.util.DirectoryEventMsg;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.kpat.applet.ConfigurationObject;
import kaos.kpat.applet.SwingWorker;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.xmlschema.repository.XMLRepository;

import pcert.PolicyCertificate;
import ri.acr.AclMessage;
import ri.acr.AcrAgentName;

import sun.misc.BASE64Encoder;

public class KAoSDirectoryService implements MessageListener, DirectoryService, DomainManagerEventNotifier, OntologyInterfaces, XMLRepository, DirectoryEventNotifier, KAoSObservable, KAoSObserver, GuardSynchronization{

    protected String _nickName = "NoNickname";

    protected TransportSystem _transportSystem;

    private Hashtable _forwardedRequests;

    private Hashtable _invocationTable = new Hashtable();

    private boolean _usePolCert = false;

    protected Locator _locator;

    private java.util.Properties _polCertProperties;

    private java.lang.String _dirTrustedKeyStorePath;

    private java.lang.String _dirTrustedKeystoreType;

    private java.lang.String _dirKeystorePath;

    private java.lang.String _dirKeystoreType;

    private java.security.PrivateKey _directorPrivateKey;

    private X509Certificate _directoryCert;

    private java.lang.String _certVersion;

    private int _validityInterval;
    private CertificateFactory certFactory;

    private class InvocationInfo {

        private Locator _locator;
        private AcrAgentName _nickname;
        private String _sequenceId;

        public InvocationInfo(Locator locator, AcrAgentName nickname, String sequenceId) {
            _locator = locator;
            _nickname = nickname;
            _sequenceId = sequenceId;
        }

        public Locator getLocator() {
            return _locator;
        }

        public AcrAgentName getNickname() {
            return _nickname;
        }

        public String getSequenceId() {
            return _sequenceId;
        }
    }

    private Logger _logger = Logger.getLogger(this);
    
    private void loadSnapshot(String configPath){
        ConfigurationObject configObj;


        printDebugString(".loadSnapshot: Openning file - "+configPath, 4);

        if(configPath != null){
            int index = configPath.lastIndexOf("\\");
            String fileName = configPath.substring(index+1, configPath.length());

            try{
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(configPath));
                    configObj = (ConfigurationObject) ois.readObject();
                    if (configObj == null) {
                        printDebugString(".loadSnapshot: Configuration Object read the file is null!!", 2);
                        return;
                    }
                    SwingWorker worker = new SwingWorker() {

                        boolean noErrors = true;

                        @Override
                        public Object construct() {


                            Set namesp = null;
                            Set filtNamesp = null;
                            Vector regDomainNames = null;
                            List policyList = null;
                            List policySetList = null;
                            Vector agentDescVector = null;
                            List schema = null;
                            List ontStruc = null;
                            Hashtable ontStrucDB = null;

                            Vector domain = configObj._domainVector;
                            Vector domain2 = (Vector) domain.clone();
                            //READING THE ONTOLOGIES
                            namesp = configObj._namespacesSet;
                            Iterator namespaceIt = namesp.iterator();

                            while (namespaceIt.hasNext()) {

                                try {
                                    String s = (String) namespaceIt.next();
                                    loadOntology(s, true);
                                } catch (Exception xcp) {
                                    noErrors = false;
                                    xcp.printStackTrace();
                                }
                            }

                            //READ THE FILTERED NAMESPACES
                            filtNamesp = configObj._filteredNamespaces;
                            if (filtNamesp != null) {

                                Iterator filtNamespIt = filtNamesp.iterator();

                                while (filtNamespIt.hasNext()) {

                                    try {
                                        String str = (String) filtNamespIt.next();
                                        addFilteredNamespace(str);
                                    } catch (Exception xcep) {
                                        noErrors = false;
                                        xcep.printStackTrace();
                                    }
                                }
                            }
                            /*
                             * This is to prevent the same domains being added
                             * twice in the service
                            */
                            try {

                                if (domain.isEmpty()) {
                                    printDebugString(".loadSnapshot: There is no domain in the loaded Snapshot", 2);
                                } else {

                                    Vector registeredDomain = getAllDomainsInDirectory();
                                    regDomainNames = new Vector();

                                    Enumeration en = registeredDomain.elements();
                                    while (en.hasMoreElements()) {
                                        DomainDescription dd = (DomainDescription) en.nextElement();
                                        regDomainNames.addElement(dd.getDomainName());

                                    }

                                    if (!domain.isEmpty()) {
                                        Iterator it = domain.iterator();
                                        while (it.hasNext()) {
                                            DomainDescription desc = (DomainDescription) it.next();
                                            if (regDomainNames.contains(desc.getDomainName())) {
                                                it.remove();
                                            } else if (desc.getParentName() != null && !regDomainNames.contains(desc.getParentName())) {
                                                // skip: parent domain is not registered
                                            } else {
                                                desc.setChildrenNames(new Vector());
                                                register(desc);
                                                regDomainNames.addElement(desc.getDomainName());
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                                //READTHE VIRTUAL AGENTS

                                agentDescVector = configObj._agentDescription;

                                printDebugString(".loadSnapshot: reading Agent Description from the file", 4);

                                if (!agentDescVector.isEmpty()) {

                                    Iterator it = agentDescVector.iterator();

                                    while (it.hasNext()) {

                                        KAoSAgentDescription desc = (KAoSAgentDescription) it.next();

                                        AgentDescription[] ada = KAoSDirectoryService.this.search(desc);

                                        if (ada == null) {
                                            printDebugString(".loadSnapshot: The currently read agent " + desc.getAgentName() + " is not running, will add virtual agent", 4);
                                        } else if (ada.length > 0) {

                                            printDebugString(".loadSnapshot: The currently read agent " + desc.getAgentName() + " is running, will ignore its information", 4);
                                            break;

                                        } else {

                                            List guardIDs = desc.getGuardIDs();
                                            Iterator guardIDsIt = guardIDs.iterator();

                                            while (guardIDsIt.hasNext()) {

                                                String id = (String) guardIDsIt.next();
                                                desc.removeGuardID(id);
                                            }

                                            desc.setSecurityStatus(KAoSConstants.UNGUARDED);

                                            desc.setHostName("");
                                            desc.setHostAddress("");
                                            desc.setExecutionEnv("");
                                            desc.setIsEntityRunning(false);

                                            register(desc);
                                        }
                                    }
                                } else {
                                    printDebugString(".loadSnapshot: There is no virtual agents in this Snapshot", 4);
                                }

                                //READ THE XML Schemas
                                schema = configObj._schemaType;
                                if (schema == null) {
                                    printDebugString(".loadSnapshot: There is no XML Schema definitions in this Snapshot", 4);
                                } else if (!schema.isEmpty()) {

                                    putMultipleSchema(schema);


                                } else {
                                    printDebugString(".loadSnapshot: There is no XML Schema definitions in this Snapshot", 4);
                                }


                                //READ THE ONTOLOGY STRUCTURES
                                ontStruc = configObj._ontologyStruct;
                                if (ontStruc == null) {
                                    printDebugString(".loadSnapshot: There is no Ontology definitions in this Snapshot", 4);
                                } else if (!ontStruc.isEmpty()) {

                                    try {
                                        putConstructedOntologyStructures(ontStruc);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }


                                } else {
                                    printDebugString(".loadSnapshot: There is no Ontology definitions in this Snapshot", 4);
                                }
                            //READ THE POLICIES
                                policyList = configObj._policyList;
                                if (!policyList.isEmpty()) {
                                    Vector v = new Vector();
                                    v.addAll(policyList);
                                    updatePolicies(v, new ArrayList(), new ArrayList());
                                } else {
                                    printDebugString(".loadSnapshot: There is no Policy definitions in this Snapshot", 4);
                                }
                            //READING THE POLICY SETS
                                policySetList = configObj._policySetList;
                                if (!policySetList.isEmpty()) {
                                    Vector vset = new Vector();
                                    vset.addAll(policySetList);
                                    addPolicySets(vset);
                                } else {
                                    printDebugString(".loadSnapshot: There is no Policy definitions in this Snapshot", 4);
                                }

                            } catch (Exception x) {
                                noErrors = false;
                                x.printStackTrace();
                            }
                            return new Object();
                        }

                        @Override
                        public void finished() {
                            if (noErrors) {
                                printDebugString(".loadSnapshot: Successfully Loaded Snapshot from " + fileName, 4);
                            }
                        }
                    };
                    worker.start();

                } finally {
                    if (ois != null) {
                        ois.close();
                    }
                }
            }//end try
            catch (java.io.FileNotFoundException exc1) {
                File currentDirectory = new File(".");
                printDebugString(".loadSnapshot: File no found in - " + System.getProperty("user.dir"), 2);
            } catch (Exception exc) {
                JFrame fr = new JFrame();
                printDebugString(".loadSnapshot: Problem with reading the Snapshot file: " + exc, 2);
            }
        }
    }



    private X509Certificate[] getCertChainFromFile(java.lang.String sFilename)
            throws Exception {
        X509Certificate[] certs = new X509Certificate[10];
        FileInputStream fis = new FileInputStream(sFilename);
        BufferedInputStream bis = new BufferedInputStream(fis);
        int i = 0;
        while (bis.available() > 0) {
            Certificate cert = certFactory.generateCertificate(bis);
            certs[i++] = (X509Certificate) cert;
        }
        X509Certificate[] cs = new X509Certificate[i];
        for (int j = 0; j < i; j++) {
            cs[j] = certs[j];
        }
        return cs;
    }

    private KeyStore getDirectorKeystore()
            throws Exception {
        File file = new File(_dirKeystorePath);
        if (!file.exists()) {
            throw new Exception("No keystore " + _dirKeystorePath + " found.");
        }
        java.io.FileInputStream fis = new java.io.FileInputStream(file);
        java.security.KeyStore ks = java.security.KeyStore.getInstance(_dirKeystoreType);
        ks.load(fis, null);
        fis.close();
        return ks;
    }

    public String getExpandedProperty(java.lang.String key)
            throws Exception {

        if (_polCertProperties == null && _usePolCert) {
            throw new Exception("   _polCertProperties == null, unable to get a property: " + key);
        }

        String value = getProperty(key);
        if (value == null || value.length() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            int iStart = value.indexOf("${", i);

            if (iStart < 0) {
                sb.append(value.substring(i, value.length()));
                return sb.toString();
            }

            int iEnd = value.indexOf("}", iStart + 2);
            if (iEnd < 0) {
                throw new Exception("Missing '}' in property \"" + key + "\".");
            }
            String secondKey = value.substring(iStart + 2, iEnd);
            String secondValue = getExpandedProperty(secondKey);
            sb.append(value.substring(i, iStart));
            sb.append(secondValue);
            i = iEnd; //i will be incremented by loop

        }
        printDebugString(".getExpandedProperty: returning property: " + sb.toString(), 4);
        return sb.toString();
    }

    public String getProperty(String key, String defaultValue) {
        return _polCertProperties.getProperty(key, defaultValue);
    }

    public String getProperty(String key) {
        return _polCertProperties.getProperty(key);
    }

    private PolicyCertificate getPolicyCert(Locator locator, MethodCallRequestMsg requestMsg, java.lang.String guardGUID) {

        PolicyCertificate polCert = null;

        java.io.ByteArrayOutputStream baos = null;
        java.io.ObjectOutputStream oos = null;
        byte[] policyBytes = null;

        try {
            baos = new java.io.ByteArrayOutputStream();
            oos = new java.io.ObjectOutputStream(baos);
            oos.writeObject(requestMsg);
            oos.flush();
            baos.close();
            policyBytes = baos.toByteArray();
        } catch (IOException e) {
            _logger.logMessage(".getPolicyCert: unable to represent "
                    + "MethodCallRequestMsg as a byte array.", e, 2);
            return null;
        }

        BASE64Encoder encoder = new BASE64Encoder();
        String encodedPolicy = encoder.encode(policyBytes);
        printDebugString(".getPolicyCert:\n"
                + "  **** KAoSDirectoryservice.getPolicyCert: _directoryCert " + _directoryCert
                + "\n     guardGUID: " + guardGUID
                + "\n     _dirTrustedKeyStorePath: " + _dirTrustedKeyStorePath
                + "\n     _dirTrustedKeystoreType: " + _dirTrustedKeystoreType
                + "\n     _certVersion: " + _certVersion
                + "\n     _validityInterval: " + _validityInterval
                + "n      _directorPrivateKey: " + (_directorPrivateKey == null ? "null" : "[hidden]")
                + "\n     requestMsg: " + requestMsg, 4);
        PolicyCertificate pcert = null;

        try {
            pcert = new PolicyCertificate(_directoryCert, guardGUID, _dirTrustedKeyStorePath,
                    _dirTrustedKeystoreType, _certVersion, _validityInterval, encodedPolicy, _directorPrivateKey);
        } catch (Exception e) {
            _logger.logMessage("Exception creating PolicyCertificate", e, 2);
            return null;
        }

        return pcert;
    }

    public void receiveMessage(TransportMessage msg) {
        if (_logger.isEnabledFor(4)) {
            printDebugString(".receiveMessage:  received transport message:  \n" + msg, 4);
        }

        AclMessage acrAclMsg = MsgUtils.getAclMessage(msg);
        AcrAgentName newReceiver;
        if (acrAclMsg == null) {
            newReceiver = new AcrAgentName("");
        } else {
            newReceiver = acrAclMsg.getSender();
            if (newReceiver == null) {
                newReceiver = new AcrAgentName("");
            }
        }

        Locator senderLocator = msg.getSender();
        Msg msgContent = MsgUtils.unwrapMsgContent(msg);
        if (!(msgContent instanceof MethodCallRequestMsg)) {
            if (msgContent instanceof MethodCallResultMsg) {
                MethodCallResultMsg resultMsg = (MethodCallResultMsg) msgContent;
                if (resultMsg == null) {
                    return;
                }
                _logger.logMessage(".receiveMessage:  result:\n" + resultMsg, 4);

                InvocationInfo invocInfo = (InvocationInfo) _forwardedRequests.get(resultMsg.getSequenceId());

                if (invocInfo != null) {

                    if (_logger.isEnabledFor(4)) {
                        printDebugString(".receiveMessage:  retrieved stored InvocationInfo:  \n" + invocInfo.getLocator() + "\n" + invocInfo.getNickname() + "\n" + invocInfo.getSequenceId() + "\n", 4);
                    }
                    Object retObject = resultMsg.getResult();

                    MethodCallResultMsg retResult = new MethodCallResultMsg(invocInfo.getSequenceId(), retObject);

                    if (_logger.isEnabledFor(4)) {
                        printDebugString(".receiveMessage:  ******* SENDING REPLY MESSAGE \n" + retResult, 4);
                    }
                    TransportMessage transMsg = MsgUtils.wrapObject(_locator, invocInfo.getLocator(), new AcrAgentName(_nickName), invocInfo.getNickname(), "request", retResult);
                    try {
                        _transportSystem.sendMessage(transMsg);
                    } catch (NoSuchTransportException e1) {
                        _logger.logMessage(".receiveMessage: Error: Requested" + " transport is not available.  " + invocInfo.getLocator().getAddress(), e1, 2);
                    } catch (TransportFailure e2) {
                        _logger.logMessage(".receiveMessage: Error: Requested" + " transport failed.  " + invocInfo.getLocator().getAddress(), e2, 2);
                    } catch (NotLocatableException e3) {
                        _logger.logMessage(".receiveMessage: Error: message " + "transport service unable to locate address " + invocInfo.getLocator().getAddress(), e3, 2);
                    }
                    _forwardedRequests.remove(resultMsg.getSequenceId());
                }
            } else if (msgContent instanceof DirectoryEventMsg) {
                handleDirectoryEvent(((DirectoryEventMsg) msgContent).getDirectoryEvent());
            } else {
                printDebugString(".receiveMessage: unable to handle msgContent:" + msgContent, 2);
            }
            return;
        }

        MethodCallResultMsg reply = null;
        MethodCallRequestMsg content = (MethodCallRequestMsg) msgContent;

        printDebugString(".receiveMessage: \n" + content, 4);

        String toForward = null;
        try {
            toForward = (String) content.getSymbol(KAoSConstants.FORWARDING_REQUEST);
        } catch (Exception e) {
            //ignore
        }
        if (toForward != null) {
            reply = processMessage(content);

            if (_logger.isEnabledFor(4)) {
                printDebugString(".receiveMassage:  reply from processMessage: " + reply + "\n", 4);
            }
            Object result = reply.getResult();
            if (result instanceof String) {
                String forwarderID = (String) result;
                InvocationInfo storeinfo = new InvocationInfo(senderLocator, newReceiver, content.getSequenceId());
                if (_logger.isEnabledFor(4)) {
                    printDebugString(".receiveMessage:  storing info : \n" + storeinfo.getLocator() + "\n " + storeinfo.getNickname() + "\n" + storeinfo.getSequenceId() + "\n", 4);
                }

                _forwardedRequests.put(forwarderID, storeinfo);
            }


            return;
        }

        String methodName = content.getMethodName();

        synchronized (_invocationTable) {
            while (_invocationTable.containsKey(methodName)) {
                try {
                    _invocationTable.wait();
                } catch (InterruptedException xcp) {
                    _logger.logMessage("receiveMessage thread inturrupted", xcp,
                            2);
                }
            }
            _invocationTable.put(methodName, new InvocationInfo(senderLocator,
                    newReceiver, content.getSequenceId()));
        }
        reply = processMessage(content);

        synchronized (_invocationTable) {
            _invocationTable.remove(methodName);
            _invocationTable.notifyAll();
        }

        if (reply == null) {
            return;
        }


        String noReply = null;
        try {
            noReply = (String) content.getSymbol("NoReply");
        } catch (Exception e) {
            //ignore
        }
        if (noReply != null) {
            return;
        }

        if (_logger.isEnabledFor(5)) {
            printDebugString(".receiveMessage:  ******* SENDING REPLY MESSAGE \n" + reply, 5);
        }

        TransportMessage transMsg = MsgUtils.wrapObject(_locator, senderLocator, new AcrAgentName(_nickName), newReceiver, "request", reply);

        if (transMsg == null) {
            printDebugString("sender == null?" + (senderLocator == null), 4);
            printDebugString("receiver == null?" + (_locator == null), 4);
            printDebugString("nickname == null?" + (_nickName == null), 4);
        }
        try {
            _transportSystem.sendMessage(transMsg);
        } catch (NoSuchTransportException e1) {
            _logger.logMessage(".receiveMessage: Error: Requested" + " transport is not available.  " + senderLocator.getAddress(), e1, 2);
        } catch (TransportFailure e2) {
            _logger.logMessage(".receiveMessage: Error: Requested" + " transport failed.  " + senderLocator.getAddress(), e2, 2);
        } catch (NotLocatableException e3) {
            _logger.logMessage(".receiveMessage: Error: message " + "transport service unable to locate address " + senderLocator.getAddress(), e3, 2);
        }
    }
}
