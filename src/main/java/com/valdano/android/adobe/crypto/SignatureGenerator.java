/*
 * Signs data with the key in a SigningCredential through SigningUtil, and reports any failure as
 * the sign-in service's AccessEnablerException.
 */
package com.valdano.android.adobe.crypto;

import com.adobe.adobepass.accessenabler.api.AccessEnablerException;

import tv.milevex.auth.login.SigningUtil;

/** Signs the requestor id with the credential's key entry, as the sign-in bridge's SigningUtil signs. */
public class SignatureGenerator
{
    private final SigningCredential credential;

    public SignatureGenerator(SigningCredential credential)
    {
        this.credential = credential;
    }

    /** The Base64 signature of the data; fails when the credential holds no valid key. */
    public String generateSignature(String data) throws AccessEnablerException
    {
        try
        {
            return SigningUtil.getInstance(credential).generateSignature(data);
        } catch (Exception e)
        {
            // Every exception, checked or not, becomes an AccessEnablerException whose message is
            // the original exception's toString text.
            throw new AccessEnablerException(e.toString());
        }
    }
}
