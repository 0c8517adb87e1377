/*
 * Carries a proxy connection request (a port, a target and a name) as one encrypted message. The
 * plaintext body is three big-endian ints (the port, the target length and the name length),
 * followed by the target bytes and then the name bytes. writeMsg builds and encrypts this body and
 * readMsg decrypts and splits it; toBytes and parse do the same build and split on unencrypted
 * bytes. MAX_SIZE bounds the encrypted or raw body, and each length is checked against MAX_PAYLOAD
 * before its array is allocated.
 */
package com.sun.portal.netlet.econnection;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;
import com.sun.portal.netlet.crypt.ciph.NetletCryptoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProxyCipherMsg extends CipherMsg
    implements ProxyMsgConstants, SizeConstants
{

    public ProxyCipherMsg()
    {
        MAX_SIZE = 263;
    }

    public ProxyCipherMsg(CipherGroup cg)
    {
        super(VERSION, TYPE_PROXY, cg);
        MAX_SIZE = 263;
    }

    public byte[] toBytes()
    {
        // The output follows the plaintext body layout, with no header and no encryption.
        ByteArrayOutputStream bout = new ByteArrayOutputStream(MAX_SIZE);
        DataOutputStream out = new DataOutputStream(bout);
        try
        {
            out.writeInt(port);
            out.writeInt(targetLength);
            out.writeInt(nameLength);
            bout.write(targetBytes, 0, targetLength);
            bout.write(nameBytes, 0, nameLength);
        }
        catch(IOException e)
        {
            System.out.println("ProxyMsg: IOE writing proxy info to data stream: " + e);
            return null;
        }
        return bout.toByteArray();
    }

    public void setName(String name)
    {
        // Names longer than 255 characters leave nameLength 0 and nameBytes null.
        nameLength = 0;
        if(nameBytes != null)
            nameBytes = null;
        if(name.length() <= MAX_NAME_LENGTH)
        {
            nameLength = name.length();
            nameBytes = new byte[nameLength];
            // Copies name.length() bytes from the default-charset encoding of name.
            System.arraycopy(name.getBytes(), 0, nameBytes, 0, nameLength);
        }
    }

    public int getPort()
    {
        return port;
    }

    public String getName()
    {
        return new String(nameBytes);
    }

    public int parse(byte bytes[], int aLength)
    {
        int status = 0;
        // Input size must be 1..263 bytes.
        if(aLength <= 0 || aLength > MAX_SIZE)
        {
            status = -1;
        } else
        {
            try
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                length = aLength;
                port = in.readInt();
                targetLength = in.readInt();
                // Each length must be in 0..512 and is checked before its array is allocated, so
                // an out-of-range value never sizes an array.
                if(targetLength < 0 || targetLength > MAX_PAYLOAD)
                    return -1;
                targetBytes = new byte[targetLength];
                nameLength = in.readInt();
                if(nameLength < 0 || nameLength > MAX_PAYLOAD)
                    return -1;
                nameBytes = new byte[nameLength];
                in.readFully(targetBytes, 0, targetLength);
                in.readFully(nameBytes, 0, nameLength);
            }
            catch(IOException e)
            {
                System.out.println("ProxyMsg: IOE reading proxy info from data stream: " + e);
                status = -1;
            }
        }
        return status;
    }

    public ProxyCipherMsg(int aPort, byte target[], int targetLen, byte name[], int nameLen, CipherGroup cg)
    {
        super(VERSION, TYPE_PROXY, cg);
        MAX_SIZE = 263;
        // A name over 255 bytes leaves every field at its default, with null arrays and length 0.
        if(nameLen <= MAX_NAME_LENGTH)
        {
            port = aPort;
            targetLength = targetLen;
            targetBytes = new byte[targetLen];
            System.arraycopy(target, 0, targetBytes, 0, targetLen);
            nameLength = nameLen;
            nameBytes = new byte[nameLen];
            // Plaintext body size is 12 bytes for the three ints plus both payloads; for example,
            // a 9-byte target and a 4-byte name give 25.
            length = 12 + nameLen + targetLen;
            System.arraycopy(name, 0, nameBytes, 0, nameLen);
        }
    }

    public int readMsg(DataInputStream in)
    {
        int status = 0;
        // The header's length is the ciphertext size and must be 1..263; a failed header read or
        // an out-of-range length returns -1.
        int result = readHeader(in);
        if(result != 0)
            status = -1;
        else
            if(length <= 0 || length > MAX_SIZE)
            {
                status = -1;
            } else
            {
                byte data[] = new byte[length];
                int dataLength = -1;
                try
                {
                    in.readFully(data, 0, length);
                    try
                    {
                        // A cipher failure is only printed; dataLength then stays -1 and the
                        // message is rejected below.
                        data = cipherGroup.getDecryptCipher().doFinal(data);
                        dataLength = data.length;
                    }
                    catch(NetletCryptoException ie)
                    {
                        ie.printStackTrace();
                    }
                    if(dataLength >= 0)
                    {
                        DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(data));
                        port = in2.readInt();
                        targetLength = in2.readInt();
                        if(targetLength < 0 || targetLength > MAX_PAYLOAD)
                        {
                            length = 0;
                            return -1;
                        }
                        targetBytes = new byte[targetLength];
                        nameLength = in2.readInt();
                        if(nameLength < 0 || nameLength > MAX_PAYLOAD)
                        {
                            length = 0;
                            return -1;
                        }
                        nameBytes = new byte[nameLength];
                        in2.readFully(targetBytes, 0, targetLength);
                        in2.readFully(nameBytes, 0, nameLength);
                        // After a successful read, length holds the decrypted body size, not the
                        // ciphertext size.
                        length = dataLength;
                    } else
                    {
                        length = 0;
                        status = -1;
                    }
                }
                catch(IOException e)
                {
                    System.out.println("ProxyMsg: IOE reading proxy info: " + e);
                    status = -1;
                }
            }
        return status;
    }

    public int writeMsg(DataOutputStream out)
    {
        int status = 0;
        int encryptedLength = -1;
        // Sending requires a name of 1..254 bytes.
        if(nameLength <= 0 || nameLength >= MAX_NAME_LENGTH)
            status = -1;
        else
            try
            {
                ByteArrayOutputStream plainOut = new ByteArrayOutputStream(length);
                DataOutputStream dataOut = new DataOutputStream(plainOut);
                dataOut.writeInt(port);
                dataOut.writeInt(targetLength);
                dataOut.writeInt(nameLength);
                plainOut.write(targetBytes, 0, targetLength);
                plainOut.write(nameBytes, 0, nameLength);
                // length must already hold the plaintext size, as the full constructor sets it;
                // the copy takes exactly that many bytes of the built body.
                byte data[] = new byte[length];
                System.arraycopy(plainOut.toByteArray(), 0, data, 0, length);
                try
                {
                    data = cipherGroup.getEncryptCipher().doFinal(data);
                    encryptedLength = data.length;
                }
                catch(NetletCryptoException ie)
                {
                    ie.printStackTrace();
                }
                if(encryptedLength >= 0)
                {
                    // Capacity 274 is the 11-byte header plus the 263-byte maximum body.
                    ByteArrayOutputStream bout = new ByteArrayOutputStream(274);
                    int saveLength = length;
                    // The header announces the ciphertext size, and length then returns to the
                    // plaintext size, so a later write rebuilds the same body.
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
            catch(IOException e)
            {
                System.out.println("ProxyMsg: IOE writing proxy info: " + e);
                status = -1;
            }
        return status;
    }

    public String getTarget()
    {
        return new String(targetBytes);
    }

    public void setPort(int aPort)
    {
        port = aPort;
    }

    protected int port;
    protected int targetLength;
    protected byte targetBytes[];
    protected int nameLength;
    /**
     * MAX_NAME_LENGTH limits names set through setName and the constructor; MAX_SIZE limits the
     * encrypted body read by readMsg and the raw input parsed by parse.
     */
    protected final int MAX_NAME_LENGTH = 255;
    protected byte nameBytes[];
    protected final int MAX_SIZE;
}
