package com.sun.portal.netlet.crypt.ciph;

/**
 * Straight clone of the plaintext
 *
 */

public final class Null extends CipherSpi {

    /**
     * Nothing to initialize for the Null cipher
     *
     * @param key the key (not used)
     * @param op mode of operation ENCRYPT_MODE or DECRYPT_MODE
     */
    protected final void init(int op, byte[] key)
            throws NetletCryptoException
    {
        // Do nothing
    }

    /**
     * Copy the buffer
     *
     * @param in  source of data
     * @param inOffSet offset of input data
     * @param length length of the input block
     */
    protected final byte[] doFinal(byte[] in, int inOffSet, int length)
            throws NetletCryptoException
    {
        byte[] out = new byte[getOutputSize(length)];
        copyBytes(in, inOffSet, length, out, 0);
        return out;
    }

    /*
     * copyBytes
     *
     * @param in source of data
     * @param offset of input data
     * @param length of input data
     * @param out destination for crypted data
     * @param outOff offset in the out buffer for storing processed data
     */
    private final int copyBytes(byte[] in, int offset, int length, byte[] out, int outOff) {
        System.arraycopy(in, offset, out, outOff, length);
        return length;
    }

    /*
     * updateWithBuffer
     *
     * @param in source of data
     * @param offset of input data
     * @param length of input data
     * @param out destination for crypted data
     * @param outOffSet offset in the out buffer for storing processed data
     * @throws NetletCryptoException if the output buffer is too short
     */
    protected final int updateWithBuffer(byte[] in, int offset, int length,
                                         byte[] out, int outOffSet) throws NetletCryptoException {
        if (out.length - outOffSet  < length) {
            throw new NetletCryptoException("Buffer is too short");
        }
        return copyBytes(in, offset, length, out, outOffSet);
    }

    /*
     * Straight copy of the bytes
     *
     * @param in source of data
     * @param offset of input data
     * @param length of input data
     * @param out destination for crypted data
     * @param outOff offset in the out buffer for storing processed data
     * @throws NetletCryptoException if the output buffer is too short
     */
    protected final int update(byte[] in, int offset, int length, byte[] out, int outOff) throws NetletCryptoException {
        return(updateWithBuffer(in, offset, length, out, outOff));
    }

    /**
     * Get the block size of Null cipher
     *
     * @return 1, the block size of Null cipher
     */
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * Set the mode for this cipher
     *
     * @param mode mode used for this cipher
     * @throws NetletCryptoException when Null cipher does not have the mode described in this argument
     * {@see NetletCryptoException}
     */
    protected final void setMode(String mode) throws NetletCryptoException {
        if(!mode.equalsIgnoreCase("ECB"))
            throw new NetletCryptoException("No such Mode supoorted");
    }

    /**
     * Set the padding scheme for this cipher
     *
     * @param padding padding scheme used for this cipher
     * @throws NetletCryptoException when Null cipher does not have the padding scheme described in this argument
     * {@see NetletCryptoException}
     */
    protected final void setPadding(String padding) throws NetletCryptoException{
        if(!(padding.equalsIgnoreCase("None") || (padding.equalsIgnoreCase("NoPadding"))))
            throw new NetletCryptoException("No such padding supported");
    }

    /**
     * Get the IV
     *
     * @return null, the Null cipher has no IV
     */
    @Override
    protected final byte[] getIV() {
        return null;
    }

    /**
     * Return the output size of the Null cipher, when the input size is given. This is simply, the input size
     *
     * @param dataLen the length of the input data for which the output size is being calculated
     * @return dataLen, the same as the input data length
     */
    protected final int getOutputSize(int dataLen) {
        return(dataLen);
    }

    /**
     * doFinalCopy
     * Same as doFinal
     *
     * @param in   source of data
     * @param offset of input buffer
     * @param length length of the input data
     */
    protected final byte[] doFinalCopy(byte[] in, int offset, int length) {
        byte[] out = new byte[getOutputSize(length)];
        copyBytes(in, offset, length, out, 0);
        return out;
    }

    /**
     * Block Size of Null cipher is 1
     */
    private static final int BLOCK_SIZE = 1;

    /**
     * Clone is not supported
     *
     * @throws CloneNotSupportedException always, cloning is not supported for this cipher
     */
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
