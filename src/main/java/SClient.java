/*
 * Runs one forwarded connection on its own thread. run opens the gateway connection through
 * openGateway, sends the session messages, then starts one thread for each direction. Both
 * directions take this object as their lock, and whichever ends first calls release, which stops
 * the other one and closes both sockets through cleanup.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;
import com.sun.portal.netlet.econnection.ESessionMsg;
import com.sun.portal.netlet.econnection.ProxyCipherMsg;
import com.sun.portal.netlet.econnection.ProxyMsgConstants;
import com.sun.portal.netlet.econnection.ReaderWriter;
import com.sun.portal.netlet.econnection.ReaderWriterDecrypt;
import com.sun.portal.netlet.econnection.ReaderWriterEncrypt;
import com.sun.portal.netlet.econnection.ReaderWriterLock;
import com.sun.portal.netlet.econnection.SessionCipherMsg;
import com.sun.portal.netlet.econnection.SessionKey;

/**
 * One forwarded connection: opens the gateway connection, asks the gateway for the rule's target
 * and carries the local connection's data, encrypted, in both directions.
 */
public class SClient extends ReaderWriterLock
  implements Runnable
{
  private SClientMgr mgr;
  private Socket local;
  /**
   * Stays null when no gateway connection was made; close skips null sockets.
   */
  private Socket gateway = null;
  private String name;
  private String targetHost;
  private int targetPort;
  private long startTime = System.currentTimeMillis();
  private int keepAlive;
  private ReaderWriterEncrypt encrypt = null;
  private ReaderWriterDecrypt decrypt = null;

  public SClient(SClientMgr mgr, Socket local, String name, String targetHost, int targetPort)
  {
    this.mgr = mgr;
    this.local = local;
    this.name = name;
    this.targetHost = targetHost;
    this.targetPort = targetPort;
    // Read once here, in minutes, for the encrypting direction and for getTimeout.
    this.keepAlive = mgr.getServer().getKeepAlive();
  }

  public void run()
  {
    SServer s = this.mgr.getServer();
    try {
      Connection conn = openGateway(s);
      this.gateway = conn.getSocket();
      if (this.gateway == null) {
        System.out.println("Cannot reach the gateway " + SServer.gatewayHost + ":" + SServer.gatewayPort);
        cleanup();
        return;
      }
      CipherGroup cg = new CipherGroup(s.getCipher(), new SessionKey(s.getSessionId()), s.getKeyBits());
      DataOutputStream out = new DataOutputStream(this.gateway.getOutputStream());
      byte[] sessionId = s.getSessionId().getBytes();
      byte[] target = this.targetHost.getBytes();
      // The messages go in this order: protocol tag, session id, then target port, host and rule
      // name. The first one that answers nonzero skips the rest through short-circuit evaluation,
      // and the local connection is closed.
      if ((new ESessionMsg(ProxyMsgConstants.PROTOCOL_TAG.getBytes()).writeSession(out) != 0)
        || (new SessionCipherMsg(sessionId, sessionId.length, cg).writeMsg(out) != 0)
        || (new ProxyCipherMsg(this.targetPort, target, target.length, this.name.getBytes(),
          this.name.length(), cg).writeMsg(out) != 0)) {
        System.out.println("Cannot open the session for " + this.name);
        cleanup();
        return;
      }
      // Only the encrypting direction gets the keepalive interval.
      this.encrypt = new ReaderWriterEncrypt(this, cg, this.local, this.gateway, this.keepAlive);
      this.decrypt = new ReaderWriterDecrypt(this, cg, this.gateway, this.local);
      new Thread(this.encrypt).start();
      new Thread(this.decrypt).start();
    } catch (ProxyAuthNeededException | ProxyAuthFailedException | IOException e) {
      System.out.println("Cannot open the session for " + this.name + ": " + e);
      cleanup();
    }
  }

  /**
   * Goes through the proxy unless there is none or the gateway is bypassed; asks for credentials
   * when the proxy wants them.
   */
  private Connection openGateway(SServer s)
    throws ProxyAuthNeededException, ProxyAuthFailedException
  {
    PluginProxyInfo info = this.mgr.getProxyInfo();
    if (!info.usesProxy() || info.isBypassed(SServer.gatewayHost)) {
      // With no proxy, or with a bypassed gateway, the connection goes direct unless the
      // auto-config URL names a proxy.
      return new ProxySConn(s.getConnectTimeout(), s.getAutoConfigUrl());
    }
    // The first try sends the credentials mgr already holds, which are null before any dialog. On
    // 401 or 407 the second try asks the user, and its ProxyAuthFailedException reaches run.
    // Refused credentials stay in mgr, so the next connection's first try fails again and the user
    // is asked once more.
    try {
      return new ProxySConn(info.getProxyPort(), info.getProxyHost(), s.getConnectTimeout(),
        s.getAutoConfigUrl(), this.mgr);
    } catch (ProxyAuthNeededException e) {
      return new ProxySConn(info.getProxyPort(), info.getProxyHost(), s.getConnectTimeout(),
        s.getAutoConfigUrl(), this.mgr, true);
    }
  }

  /**
   * The first of the two directions to end stops the other and closes both sockets.
   */
  public synchronized void release(ReaderWriter rw)
  {
    // The inherited finished flag makes release act once, even when both directions end together.
    if (this.finished) {
      return;
    }
    this.finished = true;
    if (rw == this.encrypt) {
      this.decrypt.stop();
    } else {
      this.encrypt.stop();
    }
    cleanup();
  }

  public void cleanup()
  {
    close(this.local);
    close(this.gateway);
  }

  private static void close(Socket socket)
  {
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) { }
    }
  }

  public long getStartTime()
  {
    return this.startTime;
  }

  public long getTimeout()
  {
    // Minutes to milliseconds: a keepAlive of 5 gives 300000, and 0 gives 0.
    return 60000L * this.keepAlive;
  }

  public int getPriority()
  {
    return Thread.NORM_PRIORITY;
  }
}
