/*
 * Checked exception the cipher, padding and key code throws on invalid input.
 */
package com.sun.portal.netlet.crypt.ciph;

public class NetletCryptoException
        extends Exception {

    public NetletCryptoException() {
        super();
    }

    public NetletCryptoException(String s) {
        super(s);
    }

}
