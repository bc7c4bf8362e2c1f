/*
 * Reads one key entry from a keystore stream when constructed, and exposes it through the
 * ICertificateInfo and IKeyInfo views that SigningUtil signs with. A read error is logged and
 * leaves both fields null, which isValid reports as false.
 */
package com.valdano.android.adobe.crypto;

import android.util.Log;

import tv.milevex.auth.login.ICertificateInfo;
import tv.milevex.auth.login.IKeyInfo;
import tv.milevex.auth.login.SigningUtil;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * The signing key and certificate chain read from a PKCS12 keystore stream that has no password (an
 * empty one); the first key entry is used. Not valid when the stream cannot be read.
 */
public class SigningCredential implements ICertificateInfo, IKeyInfo
{
    private static final String TAG = "SigningCredential";

    private PrivateKey privateKey;
    private Certificate[] certificateChain;

    public SigningCredential(InputStream stream)
    {
        try
        {
            SigningUtil.KeyStoreInfo entry = SigningUtil.KeyStoreInfo.read(stream, new char[0]);
            privateKey = entry.getPrivateKey();
            certificateChain = entry.getCertificateChain();
        } catch (Exception e)
        {
            Log.e(TAG, "signing keystore could not be read", e);
        }
    }

    @Override
    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    @Override
    public Certificate getCertificate()
    {
        // The first certificate of the chain, or null when the chain is missing or empty, as it is
        // after a failed read.
        return certificateChain == null || certificateChain.length == 0 ? null : certificateChain[0];
    }

    @Override
    public Certificate[] getCertificateChain()
    {
        return certificateChain;
    }

    @Override
    public boolean isValid()
    {
        // Both a key and a first certificate are required; if either is missing, the credential is
        // not valid.
        return privateKey != null && getCertificate() != null;
    }
}
