package com.valdano.android.adobe.crypto;

import android.util.Base64;

import com.adobe.adobepass.accessenabler.api.AccessEnablerException;

import java.nio.charset.StandardCharsets;
import java.security.Signature;

/** Signs the requestor id with the credential's private key (PROVISIONAL: to delegate to SigningUtil). */
public class SignatureGenerator
{
    private final SigningCredential credential;

    public SignatureGenerator(SigningCredential credential)
    {
        this.credential = credential;
    }

    public String generateSignature(String data) throws AccessEnablerException
    {
        if (!credential.isValid())
        {
            throw new AccessEnablerException("No signing key");
        }
        try
        {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(credential.getPrivateKey());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e)
        {
            throw new AccessEnablerException(e.toString());
        }
    }
}
