/*
 * Chains blocks in CBC fashion over the owning BlockCipher's single-block transform, buffering
 * partial blocks across calls. processBlocks writes only whole blocks and returns how many bytes
 * it wrote; the remainder waits in buffer for the next call. blockSize, buffered, decrypting and
 * cipher are inherited from Mode, and init must key the cipher before any block is processed.
 */
package com.sun.portal.netlet.crypt.ciph;

final class ModeCBC
    extends Mode
{

    final byte[] getSavedBlock()
    {
        return savedBlock;
    }

    ModeCBC(BlockCipher blockcipher)
    {
        super(blockcipher);
        savedBlock = null;
        // previousBlock carries the chain when decrypting, buffer collects input; both hold
        // exactly one block.
        previousBlock = new byte[blockSize];
        buffer = new byte[blockSize];
    }

    int processBlocks(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    {
        int produced = 0;
        if (decrypting) {
            do {
                // needed is how many bytes complete the buffered block, e.g. blockSize 8 with 3
                // already buffered needs 5.
                int needed = blockSize - buffered;
                if (inputLength >= needed) {
                    for (int n = 0; n < needed; n++) {
                        buffer[buffered++] = input[inputOffset++];
                    }
                    // decrypt the block, then XOR with the previous ciphertext block
                    cipher.cryptBlock(buffer, 0, output, outputOffset);
                    // outputOffset advances here, so the next decrypted block lands right after
                    // this one.
                    for (int n = 0; n < blockSize; n++) {
                        output[outputOffset++] ^= previousBlock[n];
                    }
                    // The ciphertext just consumed is kept to XOR into the next decrypted block.
                    for (int n = 0; n < blockSize; n++)
                        previousBlock[n] = buffer[n];
                    inputLength -= needed;
                    produced += blockSize;
                    buffered = 0;
                } else  {
                    for (int n = 0; n < inputLength; n++)
                        buffer[buffered++] = input[inputOffset++];
                    // Leftover bytes stay in buffer and form the start of the next call's first
                    // block.
                    return produced;
                }
            } while(true);
        } else  
        {
            do {
                int needed = blockSize - buffered;
                if (inputLength >= needed)
                {
                    // XOR the plaintext into the previous ciphertext block, then encrypt in place
                    for (int n = 0; n < needed; n++)
                        buffer[buffered++] ^= input[inputOffset++];
                    // Encrypting in place leaves this ciphertext block in buffer, and the next
                    // plaintext is XORed straight into it, which forms the chain without a
                    // separate previous-block array.
                    cipher.cryptBlock(buffer, 0, buffer, 0);
                    System.arraycopy(buffer, 0, output, outputOffset, blockSize);
                    inputLength -= needed;
                    outputOffset += blockSize;
                    produced += blockSize;
                    buffered = 0;
                } else  {
                    for (int n = 0; n < inputLength; n++)
                        buffer[buffered++] ^= input[inputOffset++];
                    return produced;
                }
            } while(true);
        }
    }

    final int blockAlignedLength(int inputLength)
    {
        // Bytes the next processBlocks call would write: with blockSize 8, 3 buffered and 10 new
        // bytes, (3 + 10) / 8 * 8 = 8.
        return (buffered + inputLength) / blockSize * blockSize;
    }

    final void init(boolean decrypt, byte[] key)
        throws NetletCryptoException
    {
        // Only the underlying cipher is keyed for the given direction.
        cipher.setKey(key, decrypt);
    }

    private byte savedBlock[];
    private byte previousBlock[];
    private byte buffer[];
}
