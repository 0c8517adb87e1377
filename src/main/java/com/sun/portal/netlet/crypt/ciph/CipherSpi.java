/*
 * Operations Cipher forwards to its implementation: set mode then padding, init with a direction
 * and key, then pass data through update or doFinal, with block size, output size and IV queries
 * alongside.
 */
package com.sun.portal.netlet.crypt.ciph;

public abstract class CipherSpi {
  protected abstract byte[] doFinal(byte[] input, int offset, int length)
      throws NetletCryptoException;

  protected abstract byte[] getIV();

  protected abstract int update(byte[] input, int inputOffset, int inputLength, byte[] output,
      int outputOffset) throws NetletCryptoException;

  protected abstract int getBlockSize();

  protected abstract int getOutputSize(int i);

  protected abstract void setPadding(String s) throws NetletCryptoException;

  protected abstract void setMode(String s) throws NetletCryptoException;

  protected abstract void init(int opMode, byte[] key)
      throws NetletCryptoException;
}
