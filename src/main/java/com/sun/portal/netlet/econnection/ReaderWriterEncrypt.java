/*
 * Moves bytes from the input side to the output side, wrapping each chunk in a DataCipherMsg, and
 * keeps an idle link alive by writing a keepalive message whenever a read times out. The timeout
 * is set in the constructor, and run loops until end of stream or an error, then stops and
 * releases the shared lock.
 */
package com.sun.portal.netlet.econnection;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;

public class ReaderWriterEncrypt extends ReaderWriterCrypt implements MessageConstants {
  
  private long lastActive = System.currentTimeMillis(); 
  private int timeoutMinutes  = 0; 
    
  // Main reader/writing method
  public void run() {
    try {
      byte[] dataBuf = new byte[BUFFER_SIZE];  // Data buffer
      int retval;
      DataCipherMsg msgDataWrite = new DataCipherMsg(cipherGroup); 
      while (running) {
        try {
          // Reads at most 4096 bytes per pass; -1 means end of stream and ends the loop.
          retval = in.read(dataBuf, 0, 4096);
          
          if (retval > 0) {
            msgDataWrite.setData(dataBuf, retval);
            if (msgDataWrite.writeMsg(out) == 0) {
              paused = true;
              lastActive = System.currentTimeMillis();
            }       
          } else if (retval == 0) {
            System.out.println("ReaderWriterEncrypt received 0 bytes");
          } else {
            running = false;
          }
        } catch(InterruptedIOException iioe) {
          // A read timeout lands here, and if the keepalive cannot be written the loop ends.
          if (sendDummyMessage(out) == -1) {
            running = false;
          }
        } catch (Exception e) {
          System.out.println("ReaderWriterEncrypt caught exception:");
          e.printStackTrace();
          running = false;
        } 
      }
    } finally {
        stop();
        lock.release(this);
        lock = null;
    } // try
  }
  
  protected int sendDummyMessage(DataOutputStream dos)
  {
    try
    {
        // Sends an 11-byte message made of one version byte, a keepalive type short and two zero
        // ints.
        dos.writeByte(VERSION);
        dos.writeShort(TYPE_KEEPALIVE);

        dos.writeInt(0);
        dos.writeInt(0);        

    }
    catch(IOException ioe)
    {
        System.out.println("ReaderWriterEncrypt caught exception while sending dummy msg:");
        ioe.printStackTrace();

        return -1;
    }
    return 0;
  }
  
  public long getByteCount() {
    // Returns the time of the last successful message write in milliseconds, not a count of bytes.
    return lastActive;
  }

  public ReaderWriterEncrypt(ReaderWriterLock lock,
			     CipherGroup cipherGroup,
			     Socket in, Socket out, int timeoutinMinutes) {
    super(lock, cipherGroup, in, out);
    this.timeoutMinutes = timeoutinMinutes;
    
    if(timeoutMinutes > 0) {
      try {
          // Converts minutes to milliseconds, so 5 gives 300000; if setting it fails, the socket's
          // timeout is left as it was.
          in.setSoTimeout(60000*timeoutMinutes);
      } catch(SocketException se) { }
    }
  }  
}
