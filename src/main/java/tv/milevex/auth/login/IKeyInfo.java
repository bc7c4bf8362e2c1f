package tv.milevex.auth.login;

import java.security.PrivateKey;

/**
 * Interface used to retrieve private key information from various sources.
 */
public interface IKeyInfo {

    /** Retrieves the private key for signing */
    PrivateKey getPrivateKey();

    /** Checks if the key information is valid */
    boolean isValid();
}
