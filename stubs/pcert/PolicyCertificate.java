/*
 * Stand-in for pcert.PolicyCertificate (the policy certificate library used by the directory
 * service): written from its one caller in this project (KAoSDirectoryService.getPolicyCert),
 * which builds one only when policy certificates are switched on.
 */
package pcert;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * A policy (a Base64 text) for one guard, signed by the directory with its private key. The
 * directory's certificate must be valid and trusted by the given truststore.
 */
public class PolicyCertificate implements Serializable {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private X509Certificate _issuerCert;
    private String _subjectGUID;
    private String _version;
    private Date _notBefore;
    private Date _notAfter;
    private String _encodedPolicy;
    private byte[] _signature;

    /**
     * @param issuerCert the directory's certificate
     * @param subjectGUID the guard the policy is for
     * @param trustStorePath the truststore that must trust issuerCert
     * @param trustStoreType the type of that truststore (for example "jks")
     * @param version the certificate version
     * @param validityDays how many days from now the certificate is valid
     * @param encodedPolicy the policy, Base64 encoded
     * @param issuerKey the directory's private key, which signs the certificate
     * @exception Exception if issuerCert is not valid or not trusted, or signing fails
     */
    public PolicyCertificate(X509Certificate issuerCert, String subjectGUID,
			     String trustStorePath, String trustStoreType, String version,
			     int validityDays, String encodedPolicy, PrivateKey issuerKey)
	throws Exception {
	if (issuerCert == null || issuerKey == null)
	    throw new GeneralSecurityException("no directory certificate or key");
	issuerCert.checkValidity();
	checkTrusted(issuerCert, trustStorePath, trustStoreType);

	_issuerCert = issuerCert;
	_subjectGUID = subjectGUID;
	_version = version;
	_notBefore = new Date();
	_notAfter = new Date(_notBefore.getTime() + validityDays * DAY_MILLIS);
	_encodedPolicy = encodedPolicy;

	Signature signer = Signature.getInstance(issuerCert.getSigAlgName());
	signer.initSign(issuerKey);
	signer.update(signedText().getBytes("UTF-8"));
	_signature = signer.sign();
    }

    private static void checkTrusted(X509Certificate cert, String path, String type)
	throws Exception {
	KeyStore ks = KeyStore.getInstance(type);
	InputStream is = new FileInputStream(path);
	try {
	    ks.load(is, null);
	} finally {
	    is.close();
	}
	for (Enumeration e = ks.aliases(); e.hasMoreElements(); ) {
	    Certificate trusted = ks.getCertificate((String) e.nextElement());
	    if (trusted == null)
		continue;
	    if (trusted.equals(cert))
		return;
	    try {
		cert.verify(trusted.getPublicKey());
		return;
	    } catch (GeneralSecurityException notThisOne) {
	    }
	}
	throw new GeneralSecurityException("directory certificate not trusted by " + path);
    }

    private String signedText() {
	return _version + "\n" + _subjectGUID + "\n" + _notBefore.getTime() + "\n"
	    + _notAfter.getTime() + "\n" + _encodedPolicy;
    }

    public String toString() {
	return "PolicyCertificate[version " + _version + ", guard " + _subjectGUID
	    + ", issuer " + _issuerCert.getSubjectX500Principal() + ", valid " + _notBefore
	    + " - " + _notAfter + "]";
    }
}
