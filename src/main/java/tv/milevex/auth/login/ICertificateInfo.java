package tv.milevex.auth.login;

import java.security.cert.Certificate;

/**
 * Interface used to retrieve certificate information from various sources.
 */
public interface ICertificateInfo {
    /** Definition of the PKCS12 keystore type */
    public final static String KEYSTORE_PKCS12 = "PKCS12";

    /** Retrieve the certificate used for signing */
    Certificate getCertificate();

    /** Retrieve the complete certificate chain */
    Certificate[] getCertificateChain();

    /** Checks if the certificate information is valid */
    boolean isValid();
}
