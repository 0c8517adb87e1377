import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.StringTokenizer;

import com.sun.portal.netlet.econnection.Base64;

/**
 * A connection to the gateway, direct or through an HTTP proxy's CONNECT tunnel.
 */
public class ProxySConn extends Connection
  implements ActionListener
{
  private ProxyAuthDialog authDialog = null;
  private boolean authCancelled = false;

  /**
   * Direct, or through the first proxy that the auto-config file names; an entry with no port
   * opens no connection.
   */
  public ProxySConn(int connectTimeout, String autoConfigUrl)
  {
    String way = "DIRECT";
    if ((autoConfigUrl != null) && (autoConfigUrl.trim().length() != 0)) {
      way = BrowserProxyInfo.getProxyFromAutoConfig(autoConfigUrl).trim();
    }
    if (way.toUpperCase().startsWith("PROXY")) {
      String proxy = new StringTokenizer(way.substring(5), ";").nextToken().trim();
      int colon = proxy.lastIndexOf(':');
      if (colon != -1) {
        tunnel(proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1)), connectTimeout, null);
      }
    } else {
      this.socket = open(SServer.gatewayHost, SServer.gatewayPort, connectTimeout);
    }
  }

  /**
   * Through the proxy, with the credentials that mgr holds, if any. A proxy that refuses them
   * (401 or 407) needs credentials from the user.
   */
  public ProxySConn(int proxyPort, String proxyHost, int connectTimeout, String autoConfigUrl, SClientMgr mgr)
    throws ProxyAuthNeededException, ProxyAuthFailedException
  {
    int status = tunnel(proxyHost, proxyPort, connectTimeout, mgr.getProxyCredentials());
    if ((status == 407) || (status == 401)) {
      throw new ProxyAuthNeededException("Proxy " + proxyHost + ":" + proxyPort + " needs authentication");
    }
  }

  /**
   * Through the proxy, after asking the user for the credentials when askUser is set; mgr keeps
   * them for the connections that follow.
   */
  public ProxySConn(int proxyPort, String proxyHost, int connectTimeout, String autoConfigUrl, SClientMgr mgr,
    boolean askUser)
    throws ProxyAuthNeededException, ProxyAuthFailedException
  {
    if (askUser) {
      this.authDialog = new ProxyAuthDialog(new Frame(), this);
      this.authDialog.present();
      this.authDialog.awaitClose();
      this.authDialog.dispose();
      if (this.authCancelled) {
        throw new ProxyAuthFailedException("Proxy authentication cancelled");
      }
      mgr.setProxyCredentials(this.authDialog.getUsername(), this.authDialog.getPassword());
    }
    int status = tunnel(proxyHost, proxyPort, connectTimeout, mgr.getProxyCredentials());
    if ((status == 407) || (status == 401)) {
      throw new ProxyAuthFailedException("Proxy " + proxyHost + ":" + proxyPort + " refused the credentials");
    }
  }

  /**
   * OK, Enter in the password field (whose command is the password) and Cancel ("cancel") of the
   * authentication dialog.
   */
  public void actionPerformed(ActionEvent e)
  {
    this.authCancelled = (e.getSource() != this.authDialog.passwordField) && "cancel".equals(e.getActionCommand());
    this.authDialog.setVisible(false);
    this.authDialog.notifyWaiter();
  }

  private static Socket open(String host, int port, int connectTimeout)
  {
    Socket s = new Socket();
    try {
      s.connect(new InetSocketAddress(host, port), connectTimeout);
      return s;
    } catch (IOException e) {
      System.out.println("Cannot connect to " + host + ":" + port + ": " + e);
      try {
        s.close();
      } catch (IOException e1) { }
      return null;
    }
  }

  /**
   * Asks the proxy for a tunnel to the gateway. On 200 the socket is the tunnel; otherwise it
   * stays null. Answers the proxy's status code, or -1 when there was none.
   */
  private int tunnel(String proxyHost, int proxyPort, int connectTimeout, String credentials)
  {
    Socket s = open(proxyHost, proxyPort, connectTimeout);
    if (s == null) {
      return -1;
    }
    int status = -1;
    try {
      String target = SServer.gatewayHost + ":" + SServer.gatewayPort;
      String request = "CONNECT " + target + " HTTP/1.0\r\nHost: " + target + "\r\n";
      if (credentials != null) {
        request += "Proxy-Authorization: Basic " + Base64.encodeString(credentials) + "\r\n";
      }
      OutputStream out = s.getOutputStream();
      out.write((request + "\r\n").getBytes());
      out.flush();

      // Read the answer's head byte by byte, so that nothing of the tunnel is read with it
      InputStream in = s.getInputStream();
      StringBuffer head = new StringBuffer();
      int c;
      while (!head.toString().endsWith("\r\n\r\n") && ((c = in.read()) != -1)) {
        head.append((char)c);
      }
      StringTokenizer st = new StringTokenizer(head.toString());
      st.nextToken();
      status = Integer.parseInt(st.nextToken());
    } catch (Exception e) {
      System.out.println("Bad answer from the proxy " + proxyHost + ":" + proxyPort + ": " + e);
    }
    if (status == 200) {
      this.socket = s;
    } else {
      System.out.println("Proxy " + proxyHost + ":" + proxyPort + " answered " + status);
      try {
        s.close();
      } catch (IOException e) { }
    }
    return status;
  }
}
