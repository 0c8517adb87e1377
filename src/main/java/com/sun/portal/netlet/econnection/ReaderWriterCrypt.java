/*
 * Adds a CipherGroup to ReaderWriter for subclasses that use one. This closeStreams overrides the
 * package-private base method, so stop and shutdown also drop the cipher reference when they close
 * the streams.
 */
package com.sun.portal.netlet.econnection;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;

import java.net.Socket;

public abstract class ReaderWriterCrypt extends ReaderWriter
{

    public ReaderWriterCrypt(ReaderWriterLock lock, CipherGroup cipherGroup, Socket inSocket, Socket outSocket)
    {
        super(lock, inSocket, outSocket);
        this.cipherGroup = cipherGroup;
    }

    public void stop()
    {
        super.stop();
        cipherGroup = null;
    }

    public abstract void run();

    public void closeStreams()
    {
        super.closeStreams();
        cipherGroup = null;
    }

    protected CipherGroup cipherGroup;
}
