package com.sun.portal.netlet.crypt.ciph;

final class ModeECB extends Mode {
    private final byte[] blockBuffer;

    ModeECB(BlockCipher cipher) {
        super(cipher);
        blockBuffer = new byte[blockSize];
    }

    /**
     * Process as many blocks from input as possible
     *
     * @param in     source of data
     * @param offset offset within in
     * @param length length of bytes in in
     * @param out    destination for crypted data
     * @param outOff offset in out
     * @return number of total bytes crypted
     */
    @Override
    int processBlocks(byte[] in, int offset, int length, byte[]
                      out, int outOff) {
        int totalLength = 0;
        int fill;

        while (length >= (fill = blockSize - buffered)) {
            System.arraycopy(in, offset, blockBuffer, buffered, fill);
            cipher.cryptBlock(blockBuffer, 0, out, outOff);
            length -= fill;
            offset += fill;
            outOff += blockSize;
            totalLength += blockSize;
            buffered = 0;
        }

        System.arraycopy(in, offset, blockBuffer, buffered, length);
        buffered += length;
        return totalLength;
    }

    /**
     * Return the block aligned length of the data using current buffered length
     *
     * @param len length of the data not considering currently buffered data
     * @return block aligned length length for the next doFinal()
     */
    @Override
    final int blockAlignedLength(int len) {
        return (((buffered + len) / blockSize) * blockSize);
    }

    /**
     * Initialize the Mode
     *
     * @param decrypt   true to decrypt, false to encrypt
     * @param key       the key for the cipher
     */
    @Override
    final void init(boolean decrypt, byte[] key) throws NetletCryptoException {
        cipher.setKey(key, decrypt);
    }

    @Override
    final byte[] getIv() {
        return null;
    }
}
