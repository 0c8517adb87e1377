/*
 * Key and cipher settings for the connection code: the cipher algorithm name, a 128-bit key size,
 * an IV length and a key limit.
 */
package com.sun.portal.netlet.econnection;

public interface KeyConstants
{

    public static final String KEY_DATA = "KEY_DATA_PLACEHOLDER";
    public static final String CIPHER_ALGORITHM = "RC4";
    public static final int KEY_LIMIT = 100;
    public static final int KEY_BITS = 128;
    public static final int IV_LENGTH = 32;

}
