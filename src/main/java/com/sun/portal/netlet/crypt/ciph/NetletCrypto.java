package com.sun.portal.netlet.crypt.ciph;

import java.security.Provider;

/**
 * This class defines a cryptography package provider that implements the
 * following encryption algorithms:
 *
 * DES, Null, RC4, Rijndael, TripleDES
 */

public final class NetletCrypto extends Provider {
    /**
     * Provider name
     */
    private static final String PROVIDER_NAME = "Netlet Provider";

    private static final String PROVIDER_INFO = "Netlet JCE Strong Crypto Provider";
    private static final double PROVIDER_VERSION = 1.0;

    private static Provider instance = null;

    /**
     * Constructor for the NetletCrypto object. Calls the master Provider
     * constructor and defines the implemented cipher algorithms.
     *
     */
    private NetletCrypto() {
        super(PROVIDER_NAME, PROVIDER_VERSION, PROVIDER_INFO);

        put("Cipher.DES", "com.sun.portal.netlet.crypt.ciph.DES");
        put("Cipher.Null", "com.sun.portal.netlet.crypt.ciph.Null");
        put("Cipher.RC4", "com.sun.portal.netlet.crypt.ciph.RC4");
        put("Cipher.Rijndael", "com.sun.portal.netlet.crypt.ciph.Rijndael");
        put("Cipher.TripleDES", "com.sun.portal.netlet.crypt.ciph.TripleDES");

    }

    /**
     * Get this Provider instance.
     *
     * @return the Provider.
     */
    public static Provider getInstance() {
        if (instance == null) {
            instance = new NetletCrypto();
        }

        return instance;
    }
}
