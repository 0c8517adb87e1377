package com.sun.portal.netlet.crypt.ciph;

/**
 * A block cipher mode: runs the cipher over whole blocks and keeps the
 * bytes of an unfinished block for the next call.
 */
abstract class Mode {

    final BlockCipher cipher;
    final int blockSize;
    int buffered;
    boolean decrypting;

    Mode(BlockCipher cipher) {
        this.cipher = cipher;
        blockSize = cipher.getCipherBlockSize();
        buffered = 0;
    }

    static Mode getInstance(String name, BlockCipher cipher)
            throws NetletCryptoException
    {
        if (name.equalsIgnoreCase("CBC")) {
            return new ModeCBC(cipher);
        } else if (name.equalsIgnoreCase("ECB")) {
            return new ModeECB(cipher);
        }
        throw new NetletCryptoException("No such Mode supported: " + name);
    }

    abstract int processBlocks(byte[] in, int offset, int length, byte[] out, int outOff);

    abstract int blockAlignedLength(int len);

    abstract void init(boolean decrypt, byte[] key) throws NetletCryptoException;

    /**
     * The mode's IV; none unless the mode keeps one.
     */
    byte[] getIv() {
        return null;
    }
}
