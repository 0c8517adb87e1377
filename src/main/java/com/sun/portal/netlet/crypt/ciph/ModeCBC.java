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
        previousBlock = new byte[blockSize];
        buffer = new byte[blockSize];
    }

    int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    {
        int produced = 0;
        if (decrypting) {
            do {
                int needed = blockSize - bufferedLength;
                if (inputLength >= needed) {
                    for (int n = 0; n < needed; n++) {
                        buffer[bufferedLength++] = input[inputOffset++];
                    }
                    // decrypt the block, then XOR with the previous ciphertext block
                    cipher.cryptBlock(buffer, 0, output, outputOffset);
                    for (int n = 0; n < blockSize; n++) {
                        output[outputOffset++] ^= previousBlock[n];
                    }
                    for (int n = 0; n < blockSize; n++)
                        previousBlock[n] = buffer[n];
                    inputLength -= needed;
                    produced += blockSize;
                    bufferedLength = 0;
                } else  {
                    for (int n = 0; n < inputLength; n++)
                        buffer[bufferedLength++] = input[inputOffset++];
                    return produced;
                }
            } while(true);
        } else  
        {
            do {
                int needed = blockSize - bufferedLength;
                if (inputLength >= needed)
                {
                    // XOR the plaintext into the previous ciphertext block, then encrypt in place
                    for (int n = 0; n < needed; n++)
                        buffer[bufferedLength++] ^= input[inputOffset++];
                    cipher.cryptBlock(buffer, 0, buffer, 0);
                    System.arraycopy(buffer, 0, output, outputOffset, blockSize);
                    inputLength -= needed;
                    outputOffset += blockSize;
                    produced += blockSize;
                    bufferedLength = 0;
                } else  {
                    for (int n = 0; n < inputLength; n++)
                        buffer[bufferedLength++] ^= input[inputOffset++];
                    return produced;
                }
            } while(true);
        }
    }

    final int getOutputSize(int inputLength)
    {
        return (bufferedLength + inputLength) / blockSize * blockSize;
    }

    final void init(boolean decrypt, byte[] key)
        throws NetletCryptoException
    {
        cipher.setKey(key, decrypt);
    }

    private byte savedBlock[];
    private byte previousBlock[];
    private byte buffer[];
}
