/*
 * Abstract Runnable base for a one-way transfer that reads from one socket's input and writes to
 * another socket's output. Subclasses supply run and getByteCount. stop and shutdown both clear
 * the volatile running flag and close both streams, so another thread can end the transfer.
 */
package com.sun.portal.netlet.econnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public abstract class ReaderWriter
    implements Runnable 
{

    public boolean isRunning()
    {
        return running;
    }

    public abstract void run();

    public void stop()
    {
        running = false;
        closeStreams();
    }

    public void shutdown()
    {
        running = false;
        closeStreams();
    }

    public void resume()
    {
        paused = false;
    }

    void closeStreams()
    {
        // Each stream field is nulled in finally, so a failed close still leaves it null and a
        // second call does nothing.
        if(in != null)
            try
            {
                in.close();
            }
            catch(Exception e) { }
            finally
            {
                in = null;
            }
        if(out != null)
            try
            {
                out.close();
            }
            catch(Exception e) { }
            finally
            {
                out = null;
            }
    }

    public boolean isPaused()
    {
        return paused;
    }

    public abstract long getByteCount();

    public ReaderWriter(ReaderWriterLock lock, Socket inSocket, Socket outSocket)
    {
        paused = false;
        running = true;
        this.lock = lock;
        // If either stream cannot be obtained, both fields end up null while the object stays
        // marked running.
        try
        {
            in = new DataInputStream(inSocket.getInputStream());
            out = new DataOutputStream(outSocket.getOutputStream());
        }
        catch(IOException e)
        {
            in = null;
            out = null;
            System.out.println("Cannot construct ReaderWriter:");
            e.printStackTrace();
        }
    }

    protected volatile boolean running;
    protected ReaderWriterLock lock;
    protected DataInputStream in;
    protected DataOutputStream out;
    protected final int BUFFER_SIZE = 8192;
    protected boolean paused;
}
