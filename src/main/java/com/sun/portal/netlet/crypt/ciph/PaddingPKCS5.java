/*
 * PKCS#5-style padding in which every pad byte holds the pad count, so the final byte tells
 * unpadding how much to strip.
 */
package com.sun.portal.netlet.crypt.ciph;

final class PaddingPKCS5 extends Padding {

    PaddingPKCS5(Mode modeObj) {
        super(modeObj);
    }

    /**
     * {@inheritDoc}
     */
    final int getPadLength(int length) {
        int blockSize=getBlockSize();
        // Counts already buffered bytes and always adds at least one byte: with block size 8, 5
        // new plus 2 buffered gives 1, while 6 plus 2 gives a full 8.
        return (blockSize - (length + getBuffered()) % blockSize);
    }

    /**
     * {@inheritDoc}
     */
    final int getUnpaddedLength(byte[] padded, int length) {
        // The trailing byte is the pad count, so 16 bytes ending in 3 leave 13.
        return length - padded[length-1];
    }

    /**
     * {@inheritDoc}
     */
    final byte[] pad(byte[] input, int length) throws NetletCryptoException{
        if (input == null)
            input = new byte[0];

        int padLength = getPadLength(length);
        byte[] padded = new byte[length + padLength];

        System.arraycopy(input, 0, padded, 0, length);

        for (int i=0; i<padLength; i++)
            padded[i+length] = (byte)padLength;

        return padded;
    }
}
