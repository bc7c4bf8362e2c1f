/*
 * Produces a Base64 SHA256-with-RSA signature over a string, using one private key and its
 * certificate chain. A signer is built either by loading a PKCS12 file from the app's files
 * directory or by wrapping a key entry that is already loaded; both paths end in a KeyStoreInfo.
 * Each generateSignature call first checks that the key is present and that the leaf certificate
 * is within its dates, then signs the UTF-8 bytes. The KeyStoreInfo is fixed at construction, so a
 * signer never reloads its keystore.
 */
package tv.milevex.auth.login;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Signs the requestor ID with the private key of a PKCS12 keystore. The keystore is named as the
 * engine names its assets, relative to the app's files directory where the engine copies them.
 */
public class SigningUtil {
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private final KeyStoreInfo mKeyStoreInfo;

    private SigningUtil(KeyStoreInfo keyStoreInfo) {
        mKeyStoreInfo = keyStoreInfo;
    }

    /** Loads the keystore and its first key entry (see KeyStoreInfo.read). */
    public static SigningUtil getInstance(Context context, String keyStoreName, String keyStorePass) throws Exception {
        // try-with-resources closes the file even when loading throws; a missing file or a wrong
        // password reaches the caller as the thrown exception.
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), keyStoreName))) {
            return new SigningUtil(KeyStoreInfo.read(in, keyStorePass.toCharArray()));
        }
    }

    /** A signer for a key entry read elsewhere, e.g. the picker's SigningCredential. */
    public static <T extends ICertificateInfo & IKeyInfo> SigningUtil getInstance(T keyEntry) {
        // The intersection type requires an entry that supplies both the key and the chain, and
        // both are wrapped in a KeyStoreInfo.
        return new SigningUtil(new KeyStoreInfo(keyEntry.getPrivateKey(), keyEntry.getCertificateChain()));
    }

    /** The Base64 signature of the data, made with the keystore's private key. */
    public String generateSignature(String data) throws Exception {
        // Validity is checked again on every call, so a signer whose certificate expires after it
        // was built starts throwing instead of signing.
        if (!mKeyStoreInfo.isValid()) {
            throw new Exception("The signing certificate is not valid");
        }
        // A new Signature object for each call, so calls do not share signing state.
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(mKeyStoreInfo.getPrivateKey());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 output on one line, without newline characters.
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** The key entry read from the keystore: its private key and certificate chain. */
    public static class KeyStoreInfo implements ICertificateInfo, IKeyInfo {
        private final PrivateKey mPrivateKey;
        private final Certificate[] mChain;

        KeyStoreInfo(PrivateKey privateKey, Certificate[] chain) {
            mPrivateKey = privateKey;
            mChain = chain;
        }

        /**
         * The first key entry of a PKCS12 keystore. Throws when the keystore cannot be read, the
         * password is wrong or it holds no key.
         */
        public static KeyStoreInfo read(InputStream in, char[] password) throws Exception {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PKCS12);
            // The same password opens the store here and each key entry below.
            keyStore.load(in, password);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Aliases come in the keystore's enumeration order and the first key entry is
                // used; entries that hold only a certificate are skipped.
                if (keyStore.isKeyEntry(alias)) {
                    Log.d("SigningUtil", "using key " + alias);
                    return new KeyStoreInfo((PrivateKey) keyStore.getKey(alias, password), keyStore.getCertificateChain(alias));
                }
            }
            // Reached when the keystore is empty or holds only certificates.
            throw new Exception("No private key in the keystore");
        }

        @Override
        public PrivateKey getPrivateKey() {
            return mPrivateKey;
        }

        @Override
        public Certificate getCertificate() {
            // Index 0 of the chain is the entry's own certificate; a null or empty chain yields
            // null, which makes isValid return false.
            return (mChain != null && mChain.length > 0) ? mChain[0] : null;
        }

        @Override
        public Certificate[] getCertificateChain() {
            return mChain;
        }

        /** Valid while there is a key and its certificate is within its validity dates. */
        @Override
        public boolean isValid() {
            if (mPrivateKey == null || getCertificate() == null) {
                return false;
            }
            try {
                // Certificates that are not X.509 get no date check and count as valid.
                // checkValidity throws when the current time is outside the dates, and the catch
                // turns that into false.
                if (getCertificate() instanceof X509Certificate) {
                    ((X509Certificate) getCertificate()).checkValidity();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
