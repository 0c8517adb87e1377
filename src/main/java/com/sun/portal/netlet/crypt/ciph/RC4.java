/*
 * Adapts the JDK's ARCFOUR cipher to the CipherSpi calls: init creates it for one key and
 * direction, and both update and doFinal pass through jce.update.
 */
package com.sun.portal.netlet.crypt.ciph;

/**
 * RC4 stream cipher; the keystream is the JDK's ARCFOUR and goes on from one call to the next.
 */
public final class RC4 extends CipherSpi {

    private javax.crypto.Cipher jce;

    protected void init(int opMode, byte[] key) throws NetletCryptoException {
        try {
            jce = javax.crypto.Cipher.getInstance("ARCFOUR");
            // Any opMode other than DECRYPT_MODE encrypts.
            jce.init(opMode == Cipher.DECRYPT_MODE ? javax.crypto.Cipher.DECRYPT_MODE
                    : javax.crypto.Cipher.ENCRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec(key, "ARCFOUR"));
        } catch (java.security.GeneralSecurityException | IllegalArgumentException ex) {
            // A key that the JDK rejects surfaces as NetletCryptoException.
            throw new NetletCryptoException("Invalid key: " + ex.getMessage());
        }
    }

    protected byte[] doFinal(byte[] input, int offset, int length) throws NetletCryptoException {
        // Uses update rather than doFinal, so the keystream keeps running and the cipher stays
        // usable for the next call; a null result, meaning no output, becomes an empty array.
        byte[] out = jce.update(input, offset, length);
        return out == null ? new byte[0] : out;
    }

    protected int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
            throws NetletCryptoException {
        try {
            return jce.update(input, inputOffset, inputLength, output, outputOffset);
        } catch (javax.crypto.ShortBufferException ex) {
            // output needs room for inputLength bytes from outputOffset, since RC4 output is as
            // long as its input.
            throw new NetletCryptoException("Buffer is too short");
        }
    }

    protected byte[] getIV() {
        return null;
    }

    protected int getBlockSize() {
        // One-byte blocks and an unchanged output size, because a stream cipher works on any
        // length.
        return 1;
    }

    protected int getOutputSize(int i) {
        return i;
    }

    /**
     * A stream cipher has no blocks to chain: any mode name is taken.
     */
    protected void setMode(String s) throws NetletCryptoException {
    }

    protected void setPadding(String s) throws NetletCryptoException {
        if (!(s.equalsIgnoreCase("None") || s.equalsIgnoreCase("NoPadding")))
            throw new NetletCryptoException("No such padding supported");
    }
}
