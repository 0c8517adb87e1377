/*
 * Handles 8-byte blocks with three DES instances: setKey gives each instance its own 8-byte slice
 * of a 24-byte key and a direction, and cryptBlock passes each block through all three in turn.
 */
package com.sun.portal.netlet.crypt.ciph;

/**
 * TripleDES applies DES three times, using a 24-byte key split into three 8-byte DES keys.
 *
 */
 
public final class TripleDES extends BlockCipher {


    private DES firstDes;
    private DES secondDes;
    private DES thirdDes;
    private static final int KEY_LENGTH = 24;
    private static final int KEY_BITS = 64;
    private static final int BLOCK_SIZE = 8;


    /**
     * No args Constructor
     */
    public TripleDES() {
        super(BLOCK_SIZE);
        firstDes = new DES();
        secondDes = new DES();
        thirdDes = new DES();
    }

    /**
     * {@inheritDoc}
     */
    protected void cryptBlock(byte[] in, int inOff, byte[] out,  int outOff) {
        firstDes.cryptBlock(in,inOff,out,outOff);
        // Stages two and three read and write the same region of out, in place.
        secondDes.cryptBlock(out,outOff,out,outOff);
        thirdDes.cryptBlock(out,outOff,out,outOff);
    }

    /**
     * {@inheritDoc}
     */
    protected void setKey(byte[] key, boolean decrypt)
            throws NetletCryptoException {

        if (key == null) {
            throw new NetletCryptoException("Null user key");
        }
        if (key.length != KEY_LENGTH) {
            throw new NetletCryptoException("Invalid user key length");
        }

        byte[] oneKey = new byte[BLOCK_SIZE];

        System.arraycopy(key, 0, oneKey, 0, BLOCK_SIZE);
        firstDes.setKey(oneKey, decrypt);

        System.arraycopy(key, BLOCK_SIZE, oneKey, 0, BLOCK_SIZE);
        // The middle stage runs opposite to the outer ones, so encrypting is
        // encrypt-decrypt-encrypt.
        secondDes.setKey(oneKey, !decrypt);

        System.arraycopy(key,BLOCK_SIZE + BLOCK_SIZE , oneKey, 0, BLOCK_SIZE);
        thirdDes.setKey(oneKey, decrypt);

        // to decrypt, the first and third stages run in reverse order
        if (decrypt) {
            // After the swap, a decrypting instance uses the third key first, undoing E1, D2, E3
            // as D3, E2, D1.
            DES tmpDes = firstDes;
            firstDes = thirdDes;
            thirdDes = tmpDes;
        }
    }


}
