/*
 * Carries a session identifier as an encrypted message body. writeMsg encrypts the stored id with
 * the group's encrypt cipher and sends the header plus the ciphertext, while readMsg reads a
 * header, reads that many bytes, decrypts them and stores the plaintext id. Both return 0 on
 * success and -1 on failure, and between calls length holds the plaintext id length.
 */
package com.sun.portal.netlet.econnection;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SessionCipherMsg extends CipherMsg { 
    protected byte[] sessionId = null; 
    
    public SessionCipherMsg(byte[] new_sessionid,
			int new_length,
			CipherGroup cipherGroup) {
	super(VERSION,
	      TYPE_CIPHER,
	      cipherGroup);
	length = new_length;
	sessionId = new byte[length];
	// Copies the first new_length bytes, so new_sessionid must be at least that long.
	System.arraycopy(new_sessionid, 0, sessionId, 0, length);
    }
    
    public SessionCipherMsg(CipherGroup cipherGroup) { 
	super(VERSION, 
	      TYPE_CIPHER,
	      cipherGroup);
    }
    
    public SessionCipherMsg() { }
    
    public int loadData(byte[] data, int new_len) {
	int cnt = 0;

	// Returns -1 and leaves the stored id unchanged when new_len is zero or negative.
	if(new_len > 0) {
	    ByteArrayInputStream bis = new ByteArrayInputStream(data); 
	    length = new_len;
	    sessionId = new byte[length];
	    bis.read(sessionId, 0, length);
	} 
	else {
	    cnt = -1;
	}	
	return cnt;
    }
    
    public byte[] getSessionId() { 
	byte[] temp;
	// Returns a fresh copy of the id, or null when length is zero.
	if(length > 0) {
	    temp = new byte[length];
	    System.arraycopy(sessionId, 0, temp, 0, length);
	} else {
	    temp = null;
	}
        return temp;
    }
    public byte[] getSessionBytes() {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	// write the sessionID to the byte stream
	baos.write(sessionId, 0, length);
	return baos.toByteArray();
    }
    
    public void setSessionId(byte[] new_id, int nlen) {
    	length = 0;
	if(sessionId != null) { 
	    sessionId = null;
	}
	sessionId = new byte[nlen];
	System.arraycopy(new_id, 0, sessionId, 0, nlen);
	length = nlen;
    }
    
    
    public int writeMsg(DataOutputStream dos) {
      int retval = 0;
      try { 
        byte[] sess;
        int sess_len = -1;
        System.out.println("sessID -> "+ sessionId);
        // Copies only length bytes into an array sized to the whole sessionId buffer.
        byte[] in_sess = new byte[sessionId.length];
        System.arraycopy(sessionId, 0, in_sess, 0, length);
        // if encryption fails, sess_len stays -1 and nothing is sent
        sess = in_sess;
        
        try {
          sess = cipherGroup.getEncryptCipher().doFinal(in_sess);
          sess_len = sess.length;
          
        } catch (com.sun.portal.netlet.crypt.ciph.NetletCryptoException nce) {
          nce.printStackTrace();
        } 
        if(sess_len >= 0) { 
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(HEADER_SIZE + sessionId.length);
            // length holds the ciphertext size while writeHeader runs and is restored after the
            // flush; if writing throws, it stays at the ciphertext size.
            int tempLength = length;
            length = sess_len;
            this.writeHeader(baos);

            if(sess_len >= 0) {
              baos.write(sess, 0, sess_len);
	      // Header and body reach the stream in a single write from the buffer.
	      baos.writeTo(dos);
	      // flush the stream
	      dos.flush();
	      length = tempLength;
            } 
            else {
              		retval = -1;
            }
        } 
        else { 
		retval = -1;
	}
      } catch (IOException ioe) { 
        System.out.println("SessionMsg: writeMsg IOE: "+ioe);
	retval = -1;
      } // catch
      return retval;
    }
    
    public int readMsg(DataInputStream dis) {

      byte[] sess = null;
      int sess_len=-1;

      int retval = readHeader(dis);
      // Any non-zero result from readHeader is returned unchanged.
      if(retval == 0) {
        // A header announcing zero bytes counts as a failure.
        if(length > 0) {
          if (sessionId != null) {
            sessionId = null;
          }
          sess = new byte[length];
          try {
            dis.readFully(sess, 0, length);
            try {
	      sess = cipherGroup.getDecryptCipher().doFinal(sess);
	      sess_len = sess.length;
            } catch (com.sun.portal.netlet.crypt.ciph.NetletCryptoException nce) {
              nce.printStackTrace();
            }
           
            // On success, length switches from the ciphertext size read from the header to the
            // decrypted size; on a decrypt failure it is reset to 0.
            if(sess_len >= 0) {
              sessionId = new byte[sess_len];
              System.arraycopy(sess, 0, sessionId, 0, sess_len);
              length = sess_len;
            } else {
	      length = 0;
	      retval = -1;
            }
	  } catch (IOException ioe) {
            System.out.println("SessionMsg: readMsg IOE: "+ioe);
	    retval = -1;
	  } // catch
          sess = null;
        } else {
	  retval = -1;
	}
      }
      return(retval);
    }
}
