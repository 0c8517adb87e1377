/*
 * Reads and writes the 5-byte session header that opens a connection. readSession accepts the
 * stream only if those bytes, read as a String, equal PROTOCOL_TAG. writeSession sends whatever
 * header holds.
 */
package com.sun.portal.netlet.econnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ESessionMsg
    implements ProxyMsgConstants
{

    public ESessionMsg()
    {
        header = new byte[5];
    }

    public int readSession(DataInputStream in)
    {
        int status = 0;
        try
        {
            // readFully blocks until all 5 bytes arrive and throws at an early end of stream,
            // which is reported as -1.
            in.readFully(header, 0, 5);
            String tag = new String(header);
            if(!tag.equals(PROTOCOL_TAG))
                status = -1;
        }
        catch(IOException e)
        {
            System.out.println("ESessionMsg caught exception when reading:");
            e.printStackTrace();
            status = -1;
        }
        return status;
    }

    public int writeSession(DataOutputStream out)
    {
        int status = 0;
        try
        {
            out.write(header, 0, 5);
            out.flush();
        }
        catch(IOException e)
        {
            System.out.println("ESessionMsg caught exception when writing:");
            e.printStackTrace();
            status = -1;
        }
        return status;
    }

    public byte[] copyHeader()
    {
        if(header != null)
        {
            byte c[] = new byte[header.length];
            System.arraycopy(header, 0, c, 0, header.length);
            return c;
        } else
        {
            return null;
        }
    }

    public ESessionMsg(byte session[])
    {
        header = new byte[5];
        // Copies session.length bytes, so a shorter array leaves the remaining bytes zero and a
        // longer one throws.
        System.arraycopy(session, 0, header, 0, session.length);
    }

    protected byte header[];
}
