/*
 * Stand-in for the remote gateway server. For each connection it reads the session tag, the
 * encrypted session id (which must be its own) and the target, connects to the target and relays
 * the data both ways with the project's own ReaderWriterDecrypt and ReaderWriterEncrypt.
 * Usage: Gateway port sessionid [cipher [keybits]]
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;
import com.sun.portal.netlet.econnection.ESessionMsg;
import com.sun.portal.netlet.econnection.KeyConstants;
import com.sun.portal.netlet.econnection.ProxyCipherMsg;
import com.sun.portal.netlet.econnection.ReaderWriter;
import com.sun.portal.netlet.econnection.ReaderWriterDecrypt;
import com.sun.portal.netlet.econnection.ReaderWriterEncrypt;
import com.sun.portal.netlet.econnection.ReaderWriterLock;
import com.sun.portal.netlet.econnection.SessionCipherMsg;
import com.sun.portal.netlet.econnection.SessionKey;

public class Gateway
{
  public static void main(String[] args) throws Exception
  {
    start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : KeyConstants.CIPHER_ALGORITHM,
      args.length > 3 ? Integer.parseInt(args[3]) : KeyConstants.KEY_BITS);
  }

  public static ServerSocket start(int port, final String sessionId, final String cipher, final int keyBits)
    throws Exception
  {
    final ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    System.out.println("Gateway listening on 127.0.0.1:" + port);
    new Thread(() -> {
      try {
        while (true) {
          Socket client = listener.accept();
          new Thread(() -> serve(client, sessionId, cipher, keyBits)).start();
        }
      } catch (Exception e) {
        System.out.println("Gateway stopped: " + e);
      }
    }).start();
    return listener;
  }

  static void serve(Socket client, String sessionId, String cipher, int keyBits)
  {
    try {
      InputStream raw = client.getInputStream();
      int first = raw.read();
      if (first < 0) {
        client.close();
        return;
      }
      DataInputStream in = new DataInputStream(
        new SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte)first }), raw));
      CipherGroup cg = new CipherGroup(cipher, new SessionKey(sessionId), keyBits);
      SessionCipherMsg session = new SessionCipherMsg(cg);
      ProxyCipherMsg target = new ProxyCipherMsg(cg);
      if ((new ESessionMsg().readSession(in) != 0) || (session.readMsg(in) != 0)
        || !Arrays.equals(session.getSessionId(), sessionId.getBytes()) || (target.readMsg(in) != 0)) {
        System.out.println("Gateway: session refused");
        client.close();
        return;
      }
      System.out.println("Gateway: " + target.getName() + " to " + target.getTarget() + ":" + target.getPort());
      Socket server = new Socket(target.getTarget(), target.getPort());
      ReaderWriterLock lock = new ReaderWriterLock() {
        public synchronized void release(ReaderWriter rw) { cleanup(); }
        public long getStartTime() { return 0; }
        public long getTimeout() { return 0; }
        public int getPriority() { return Thread.NORM_PRIORITY; }
        public void cleanup() {
          try {
            client.close();
            server.close();
          } catch (Exception e) { }
        }
      };
      new Thread(new ReaderWriterDecrypt(lock, cg, client, server)).start();
      new Thread(new ReaderWriterEncrypt(lock, cg, server, client, 0)).start();
    } catch (Exception e) {
      System.out.println("Gateway: connection dropped: " + e);
      try {
        client.close();
      } catch (Exception e1) { }
    }
  }
}
