/*
 * Padding that adds nothing: it reports zero pad bytes, leaves lengths unchanged on unpadding, and
 * only copies input that already ends on a block boundary.
 */
package com.sun.portal.netlet.crypt.ciph;

final class PaddingNone extends Padding{

    PaddingNone(Mode modeObj) {
        super(modeObj);
    }

    /*
     * {@inheritDoc}
     */
    final int getPadLength(int length) {
        return 0;
    }

    /*
     * {@inheritDoc}
     */
    final int getUnpaddedLength(byte[] padded, int length) {
        return length;
    }

    /*
     * {@inheritDoc}
     */
    final byte[] pad(byte[] input, int length) throws NetletCryptoException {
        byte[] padded = null;

        if(input == null) {
            input = new byte[0];
        }

        // Rejects input if the mode still holds buffered bytes or the length is not whole blocks;
        // with block size 8, length 16 passes and 12 fails.
        if (!(getBuffered() == 0 && (length % getBlockSize()) == 0)){
            throw new NetletCryptoException ("Input buffer not a multiple of BlockSize");
        }
        else {
            padded = new byte[length];
            System.arraycopy(input, 0, padded, 0, length);
        }

        return padded;
    }
}
