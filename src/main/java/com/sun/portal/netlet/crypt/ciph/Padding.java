/*
 * Sits between a cipher and its Mode: getInstance picks the padding by name, init sets the
 * direction on the shared Mode, and update either pads and then runs the mode, or runs the mode
 * and then measures the unpadded result.
 */
package com.sun.portal.netlet.crypt.ciph;

/**
 * A padding scheme over a Mode: pads the data before encryption and
 * strips the padding after decryption.
 */
abstract class Padding {

    private final Mode mode;

    Padding(Mode mode) {
        this.mode = mode;
    }

    static Padding getInstance(String name, Mode mode)
            throws NetletCryptoException
    {
        // Names match without regard to case, and "PKCS#7" and "PKCS5Padding" give the same
        // padding.
        if (name.equalsIgnoreCase("None") || name.equalsIgnoreCase("NoPadding")) {
            return new PaddingNone(mode);
        } else if (name.equalsIgnoreCase("PKCS#7") || name.equalsIgnoreCase("PKCS5Padding")) {
            return new PaddingPKCS5(mode);
        }
        throw new NetletCryptoException("No such padding supported: " + name);
    }

    abstract int getPadLength(int length);

    abstract int getUnpaddedLength(byte[] padded, int length);

    abstract byte[] pad(byte[] input, int length) throws NetletCryptoException;

    final int getBlockSize() {
        return mode.blockSize;
    }

    final int getBuffered() {
        return mode.buffered;
    }

    final byte[] getIV() {
        return mode.getIv();
    }

    final void init(boolean decrypt, byte[] key) throws NetletCryptoException {
        // The direction is set before mode.init, so that getOutputSize and update, which branch on
        // it, agree with the mode.
        mode.decrypting = decrypt;
        mode.init(decrypt, key);
    }

    final int getOutputSize(int length) {
        if (mode.decrypting) {
            return mode.blockAlignedLength(length);
        }
        // Encrypting counts the padding before aligning; decrypting sizes only the aligned input,
        // because padding is stripped afterwards.
        return mode.blockAlignedLength(length + getPadLength(length));
    }

    final int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
            throws NetletCryptoException
    {
        if (mode.decrypting) {
            int written = mode.processBlocks(input, inputOffset, inputLength, output, outputOffset);
            // Turns the unpadded end position back into a count. If 16 bytes land at offset 4 and
            // getUnpaddedLength drops 5 bytes of padding from end 20, it answers 15, and update
            // answers 11.
            return getUnpaddedLength(output, outputOffset + written) - outputOffset;
        }
        // pad works on a whole array from index 0, so the slice is copied out first.
        byte[] data = new byte[inputLength];
        System.arraycopy(input, inputOffset, data, 0, inputLength);
        byte[] padded = pad(data, inputLength);
        return mode.processBlocks(padded, 0, padded.length, output, outputOffset);
    }
}
