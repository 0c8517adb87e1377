/*
 * Writes and reads the fixed 11-byte frame header: a message type byte, a type short, a sequence
 * int and a payload length int, all big-endian. Each instance has one sequence counter. Every
 * header written and every non-keepalive header read advances it. readHeader rejects a header
 * whose sequence differs from the counter, so both ends must count frames in the same order.
 */
package com.sun.portal.netlet.econnection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

public abstract class HeaderMsg
    implements MessageConstants
{

    public HeaderMsg(byte mt, short type)
    {
        HEADER_SIZE = 11;
        sequence = 0;
        MAX_LENGTH = 100000;
        msgType = mt;
        this.type = type;
    }

    public void setType(short t)
    {
        type = t;
    }

    public byte getMsgType()
    {
        return msgType;
    }

    public HeaderMsg()
    {
        HEADER_SIZE = 11;
        sequence = 0;
        MAX_LENGTH = 100000;
    }

    public short getType()
    {
        return type;
    }

    public void setLength(int mlength)
    {
        length = mlength;
    }

    public void setMsgType(int mt)
    {
        msgType = (byte)mt;
    }

    public int getLength()
    {
        return length;
    }

    public abstract int readMsg(DataInputStream datainputstream);

    /**
     * Subclasses set length to the body size before calling and then append the body to the same
     * buffer; the sequence advances only after all four fields are written.
     */
    public void writeHeader(ByteArrayOutputStream bout)
    {
        DataOutputStream dataOut = new DataOutputStream(bout);
        try
        {
            dataOut.writeByte(msgType);
            dataOut.writeShort(type);
            dataOut.writeInt(sequence);
            dataOut.writeInt(length);
            sequence++;
        }
        catch(IOException e) { }
    }

    public abstract int writeMsg(DataOutputStream dataoutputstream);

    public int readHeader(DataInputStream in)
    {
        length = 0;
        try
        {
            int seq = 0;
            // keepalive messages are skipped
            do
            {
                // Keepalive headers are read in full but are neither checked against nor counted
                // in sequence.
                msgType = in.readByte();
                type = in.readShort();
                seq = in.readInt();
                length = in.readInt();
            } while(type == TYPE_KEEPALIVE);
            // Example: after two frames have been read, sequence is 2, and a header carrying 3
            // fails with -1.
            if(seq != sequence)
            {
                System.out.println("Netlet HeaderMsg: Unexpected sequence number");
                return -1;
            }
            sequence++;
            return 0;
        }
        catch(EOFException e)
        {
            // End of stream and socket errors return -1 silently; other I/O errors are also
            // logged.
            return -1;
        }
        catch(SocketException e)
        {
            return -1;
        }
        catch(IOException e)
        {
            System.out.println("HeaderMsg: readHeader IOException:" + e);
        }
        return -1;
    }

    protected final int HEADER_SIZE;
    protected byte msgType;
    protected short type;
    protected int length;
    protected int sequence;
    protected final int MAX_LENGTH;
}
