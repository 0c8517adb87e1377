package com.sun.portal.netlet.crypt.ciph;

/**
 * DES over 8-byte blocks with an 8-byte key; the block transform is the JDK's.
 */
public final class DES extends BlockCipher {

    private static final int BLOCK_SIZE = 8;

    private javax.crypto.Cipher jce;

    public DES() {
        super(BLOCK_SIZE);
    }

    void cryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        jceCryptBlock(jce, in, inOff, out, outOff);
    }

    void setKey(byte[] key, boolean decrypt) throws NetletCryptoException {
        jce = jceCipher("DES", key, decrypt);
    }
}
