/*
 * Holds the pair of ciphers for one session, either built lazily from a transformation and session
 * key or supplied ready-made. The spec constructor normalizes RC4 and Null specs to a full
 * algorithm/mode/padding string. Each getter creates its Cipher on first call, keys it with the
 * key bytes SessionKey.getKeyPrefix gives for keySize, and returns that same instance afterwards,
 * so its chaining state carries across calls.
 */
package com.sun.portal.netlet.crypt.ciph;

import com.sun.portal.netlet.econnection.SessionKey;

import java.util.StringTokenizer;

public final class CipherGroup
{
    public void reset() { }

    public String toString() {
        return "com.sun.portal.netlet.crypt.ciph.CipherGroup";
    }
    
    public CipherGroup(String spec, SessionKey key, int kSize) {
    	keySize = 128;
    	if (spec == null || key == null) {
            throw new IllegalArgumentException("Invalid Arguments");
    	}
        sessionKey = key;
        keySize = kSize;
        // "RC4" becomes "RC4/CBC/NoPadding" and "RC4/ECB" becomes "RC4/ECB/NoPadding"; a
        // three-part spec must end in NoPadding, and four or more parts pass unchanged.
        if (spec.startsWith("RC4")) {
            StringTokenizer st = new StringTokenizer(spec, "/");
            if (st.countTokens() == 3) {
                st.nextToken();
                st.nextToken();
                if (!st.nextToken().equals("NoPadding"))
                    throw new IllegalArgumentException("Selected padding not supported for RC4");
            } else if (st.countTokens() == 2)
                spec = spec + "/" + "NoPadding";
            else if (st.countTokens() <= 1)
                spec = spec + "/CBC/NoPadding";
        } else if (spec.startsWith("Null")) {
            // A Null spec containing a slash must be exactly "Null/ECB/NoPadding", and one without
            // a slash is replaced by it; other algorithms pass through and get defaults from
            // Cipher.createSpi.
            if (spec.indexOf('/') != -1) {
                if (!spec.equals("Null/ECB/NoPadding"))
                    throw new IllegalArgumentException("Null Cipher does not accept suggested modes/Padding");
            } else {
                spec = "Null/ECB/NoPadding";
            }
        }
        transformation = spec;
    }

    public Cipher getDecryptCipher()
        throws NetletCryptoException
    {
        // Built only on the first call and only when a transformation exists; with the two-cipher
        // constructor this returns the supplied cipher, which may be null.
        if (decryptCipher == null && transformation != null)
        {
        	decryptCipher = Cipher.getInstance(transformation);
            decryptCipher.init(Cipher.DECRYPT_MODE, sessionKey.getKeyPrefix(keySize));
        }
        return decryptCipher;
    }
    public Object clone()
        throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    public String getTransformation()
    {
        return transformation;
    }

    public CipherGroup(Cipher encrypt, Cipher decrypt)
    {
        encryptCipher = null;
        decryptCipher = null;
        sessionKey = null;
        // A null transformation turns off lazy creation in both getters.
        transformation = null;
        keySize = 128;
        encryptCipher = encrypt;
        decryptCipher = decrypt;
    }

    public Cipher getEncryptCipher()
        throws NetletCryptoException
    {
        // Mirrors getDecryptCipher, keyed for encryption with the same key prefix.
        if (encryptCipher == null && transformation != null)
        {
        	encryptCipher = Cipher.getInstance(transformation);
            encryptCipher.init(Cipher.ENCRYPT_MODE, sessionKey.getKeyPrefix(keySize));
        }
        return encryptCipher;
    }

    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;
    private SessionKey sessionKey;
    private int keySize;
    private String transformation;    
}
