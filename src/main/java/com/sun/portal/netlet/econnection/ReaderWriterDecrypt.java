package com.sun.portal.netlet.econnection;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;

import java.net.Socket;

public class ReaderWriterDecrypt extends ReaderWriterCrypt {
  
  private long lastActive = System.currentTimeMillis();  
    
  // Main reader/writing method
  public void run() {
    try { 
      DataCipherMsg msgDataRead = new DataCipherMsg(cipherGroup);
      byte[] dataBuf = new byte[BUFFER_SIZE];  // Data buffer
      msgDataRead.setData(dataBuf, 0);
      int ret = 0;
      int rdLen = 0;
      try {
        while (running) { 
          rdLen = msgDataRead.readMsg(in); // read the message
          if (rdLen == 0) {
            System.out.print("");
            if (msgDataRead.getLength() > 0) {
              ret = decode(dataBuf, msgDataRead.getLength());  // decode the buffer
              if (ret == 0) {
                out.write(dataBuf, 0, msgDataRead.getLength());  // write the decrypted data to the destination stream
              } else {
                out.write(dataBuf, 0, ret);  // write the decrypted data to the destination stream
              }
              out.flush();
              paused = true;
              lastActive = System.currentTimeMillis();
            }
          } else {
            running = false;
          }
        }
      } catch (Exception e) {  // did not read or write a message
        System.out.println("ReaderWriterDecrypt caught exception");
        e.printStackTrace();
        running = false;
      }
    } finally {
        stop();
        lock.release(this);
        lock = null;
    } // try
  } // run
  
  // Placeholder: no decoding is done, so the whole message is written.
  public int decode(byte[] requestBuffer, int messageLength) {
    return 0;
  }

  public long getByteCount() {
    return lastActive;
  }

  public ReaderWriterDecrypt(ReaderWriterLock lock,
			     CipherGroup cipherGroup,
			     Socket in, Socket out) {
    super(lock, cipherGroup, in, out);
  }
}
