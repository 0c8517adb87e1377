package com.sun.portal.netlet.crypt.ciph;

/**
 * Rijndael (AES) over 16-byte blocks with a key of 16, 24 or 32 bytes; the block transform is the JDK's.
 */
public final class Rijndael extends BlockCipher {

    private static final int BLOCK_SIZE = 16;

    private javax.crypto.Cipher jce;

    public Rijndael() {
        super(BLOCK_SIZE);
    }

    void cryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        jceCryptBlock(jce, in, inOff, out, outOff);
    }

    void setKey(byte[] key, boolean decrypt) throws NetletCryptoException {
        jce = jceCipher("AES", key, decrypt);
    }
}
