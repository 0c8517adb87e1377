/*
 * Frames a data payload of up to 8192 bytes as one encrypted message. writeMsg encrypts the stored
 * bytes with the group's encrypt cipher and sends the header followed by the ciphertext. readMsg
 * reads a header through readHeader, reads that many ciphertext bytes and decrypts them back into
 * the same buffer. Both directions rewrite the shared data and length fields.
 */
package com.sun.portal.netlet.econnection;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;
import com.sun.portal.netlet.crypt.ciph.NetletCryptoException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataCipherMsg extends CipherMsg
    implements MessageConstants, SizeConstants
{

    public DataCipherMsg(CipherGroup cipherGroup)
    {
        super(VERSION, TYPE_DATA, cipherGroup);
        data = null;
    }

    public byte[] getData()
    {
        return data;
    }

    public int writeMsg(DataOutputStream out)
    {
        int status = 0;
        // Only plaintext lengths 0..8191 are sent.
        if(length < 0 || length >= MAX_DATA_SIZE)
            status = -1;
        else
            try
            {
                byte encrypted[] = cipherGroup.getEncryptCipher().doFinal(data, 0, length);
                int encryptedLength = encrypted.length;
                // From here data holds the ciphertext, while length is restored to the plaintext
                // size below, so the payload has to be set again before another write.
                data = encrypted;
                if(encryptedLength >= 0)
                {
                    // Capacity 8203 is the 11-byte header plus 8192 bytes; buffering lets the
                    // header and body reach the stream in one write.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream(8203);
                    int saveLength = length;
                    // The header announces the ciphertext size, because the reader uses it to know
                    // how many bytes follow.
                    length = encryptedLength;
                    writeHeader(bout);
                    bout.write(data, 0, encryptedLength);
                    bout.writeTo(out);
                    out.flush();
                    length = saveLength;
                } else
                {
                    status = -1;
                }
            }
            catch(IOException ioe)
            {
                System.out.println("DataMsg: writeMsg IOException");
                status = -1;
            }
            catch(NetletCryptoException ie)
            {
                ie.printStackTrace();
                status = -1;
            }
        return status;
    }

    public DataCipherMsg()
    {
    }

    public DataCipherMsg(byte d[], int alen, CipherGroup cipherGroup)
    {
        super(VERSION, TYPE_DATA, cipherGroup);
        // Payloads over 8192 bytes leave data null and length 0.
        if(alen <= MAX_DATA_SIZE)
        {
            data = new byte[alen];
            length = alen;
            System.arraycopy(d, 0, data, 0, alen);
        } else
        {
            length = 0;
        }
    }

    public void setData(byte d[], int alen)
    {
        // Keeps the caller's array itself, so later changes the caller makes appear in the
        // message.
        data = d;
        length = alen;
    }

    public byte[] copyData()
    {
        byte d[] = null;
        // Returns null when length is outside 0..8192.
        if(length >= 0 && length <= MAX_DATA_SIZE)
        {
            d = new byte[length];
            System.arraycopy(data, 0, d, 0, length);
        }
        return d;
    }

    public int readMsg(DataInputStream in)
    {
        int status = readHeader(in);
        if(status == 0 && length >= 0 && length <= MAX_DATA_SIZE)
        {
            // The existing buffer is reused when it can hold the ciphertext; otherwise a new one
            // sized to the header length is allocated.
            if(data == null)
            {
                data = new byte[length];
            } else
            if(length > data.length)
            {
                data = new byte[length];
            }
            try
            {
                in.readFully(data, 0, length);
                byte decrypted[] = cipherGroup.getDecryptCipher().doFinal(data, 0, length);
                int decryptedLength = decrypted.length;
                // The plaintext overwrites the start of the ciphertext buffer, and length then
                // marks how much of it is valid.
                System.arraycopy(decrypted, 0, data, 0, decrypted.length);
                if(decryptedLength >= 0)
                {
                    length = decryptedLength;
                } else
                {
                    length = 0;
                    status = -1;
                }
            }
            catch(IOException e)
            {
                System.out.println("DataMsg: readMsg IOE:" + e);
                status = -1;
            }
            catch(NetletCryptoException e)
            {
                e.printStackTrace();
                status = -1;
            }
        }
        return status;
    }

    public void setDataCopy(byte d[], int alen)
    {
        // A length of 0 or over 8192 clears the message instead of copying.
        if(alen > 0 && alen <= MAX_DATA_SIZE)
        {
            length = alen;
            data = new byte[alen];
            System.arraycopy(d, 0, data, 0, alen);
        } else
        {
            data = null;
            length = 0;
        }
    }

    protected static final int MAX_DATA_SIZE = 8192;
    protected byte data[];

}
