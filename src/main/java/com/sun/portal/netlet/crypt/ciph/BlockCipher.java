/*
 * Base for block ciphers that run through a chaining Mode and a Padding layer. Subclasses supply
 * the single-block transform (cryptBlock) and key setup, while the streaming calls, IV and size
 * queries and init are delegated to the Padding object built around the Mode. Construction selects
 * CBC with no padding, setMode and setPadding replace those choices, and init keys the cipher for
 * one direction. The static jce helpers let a subclass back its single-block transform with a JDK
 * cipher.
 */
package com.sun.portal.netlet.crypt.ciph;

public abstract class BlockCipher extends CipherSpi {
    /**
     * Always refused, and final, so no subclass can make the cipher cloneable.
     */
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    protected final void setPadding(String
        s) throws NetletCryptoException
    {
        // The padding is built around the mode current at this moment, so setMode must run before
        // setPadding, as Cipher.createSpi does; a later setMode leaves this padding on the old
        // mode.
        padding = Padding.getInstance(s, mode);
    }

    protected final int getBlockSize()
    {
        // Comes from the padding layer, not from the blockSize field returned by
        // getCipherBlockSize.
        return padding.getBlockSize();
    }

    protected final byte[] doFinal(byte[] input, int offset, int length)
        throws NetletCryptoException
    {
        // The buffer is sized by the padding's estimate; if update writes fewer bytes the result
        // is copied down, e.g. an estimate of 16 with 8 written returns an 8-byte array. No
        // separate finishing step runs: the result is whatever update produces for this input.
        byte output[] = new byte[getOutputSize(length)];
        int written = update(input, offset, length, output, 0);
        if (written != output.length) {
            byte trimmed[] = new byte[written];
            System.arraycopy(output, 0, trimmed, 0, written);
            output = trimmed;
        }
        return output;
    }

    protected final int getOutputSize(int i)
    {
        return padding.getOutputSize(i);
    }

    int getCipherBlockSize()
    {
        return blockSize;
    }

    abstract void cryptBlock(byte[] input, int inputOffset, byte[] output, int outputOffset);

    protected BlockCipher(int i)
    {
        this("", i);
    }

    protected final int update(byte[] input, int inputOffset, int inputLength, byte output[], int outputOffset)
        throws NetletCryptoException
    {
        return padding.update(input, inputOffset, inputLength, output, outputOffset);
    }

    protected final byte[] getIV()
    {
        return padding.getIV();
    }

    protected final void init(int opMode, byte[] key)
        throws NetletCryptoException
    {
        // Only DECRYPT_MODE (2) selects decryption; any other opMode, including Cipher.WRAP_MODE,
        // keys the cipher for encryption.
        padding.init(opMode == DECRYPT_MODE, key);
    }

    protected BlockCipher(String s, int i)
    {
        pending = 0;
        blockSize = i;
        algorithm = s;
        // If either lookup throws, the stack trace is printed and construction completes anyway.
        try {
            mode = Mode.getInstance("CBC", this);
            padding = Padding.getInstance("None", mode);
        } catch (NetletCryptoException ex){
            ex.printStackTrace();
        }
    }

    protected final void setMode(String s) throws NetletCryptoException
    {
        mode = Mode.getInstance(s, this);
    }

    abstract void setKey(byte[] key, boolean decrypt)
        throws NetletCryptoException;

    /**
     * The JDK's cipher for one block of the given algorithm, keyed for the given direction.
     */
    static javax.crypto.Cipher jceCipher(String algorithm, byte[] key, boolean decrypt)
        throws NetletCryptoException
    {
        try {
            // ECB with no padding makes one doFinal call exactly one block transform, leaving
            // chaining and padding to the Mode and Padding layers; unknown algorithms and rejected
            // keys both surface as NetletCryptoException.
            javax.crypto.Cipher jce = javax.crypto.Cipher.getInstance(algorithm + "/ECB/NoPadding");
            jce.init(decrypt ? javax.crypto.Cipher.DECRYPT_MODE : javax.crypto.Cipher.ENCRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec(key, algorithm));
            return jce;
        } catch (java.security.GeneralSecurityException | IllegalArgumentException ex) {
            throw new NetletCryptoException("Invalid key: " + ex.getMessage());
        }
    }

    static void jceCryptBlock(javax.crypto.Cipher jce, byte[] input, int inputOffset, byte[] output, int outputOffset)
    {
        try {
            // Transforms exactly one block from inputOffset; with ECB and no padding the JDK
            // cipher is ready for the next block afterwards. Checked failures become
            // IllegalStateException because cryptBlock declares no exceptions.
            jce.doFinal(input, inputOffset, jce.getBlockSize(), output, outputOffset);
        } catch (java.security.GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static final int DECRYPT_MODE = 2;
    private static final int ENCRYPT_MODE = 1;
    private static final int NONE_MODE = 0;

    /**
     * Raw block size given by the subclass, exposed through getCipherBlockSize.
     */
    private final int blockSize;
    private int pending;
    private String algorithm;
    private byte iv[];
    private Mode mode;
    private Padding padding;
}
