import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Listens on 127.0.0.1 at the local port of each rule, warns the user of every connection unless
 * told not to, and hands each allowed connection to an SClient. Holds the proxy settings and the
 * proxy credentials that the connections share.
 */
public class SClientMgr
{
  private SServer server;
  private PluginProxyInfo proxyInfo = null;
  private boolean warningOff = false;
  private String proxyUser = null;
  private String proxyPassword = null;

  public SClientMgr(SServer s)
  {
    this.server = s;
  }

  /**
   * Opens the listener of one rule "name|localport|targethost|targetport" and accepts on its own
   * thread.
   */
  public void listen(String rule)
  {
    StringTokenizer st = new StringTokenizer(rule, "|");
    final String name = st.nextToken().trim();
    final int localPort = Integer.parseInt(st.nextToken().trim());
    final String targetHost = st.nextToken().trim();
    final int targetPort = Integer.parseInt(st.nextToken().trim());
    final ServerSocket listener;
    try {
      listener = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
    } catch (IOException e) {
      System.out.println("Cannot listen on port " + localPort + ": " + e);
      return;
    }
    System.out.println("Listening on 127.0.0.1:" + localPort + " for " + name);
    new Thread("Listener " + localPort) {
      public void run() {
        while (true) {
          Socket local;
          try {
            local = listener.accept();
          } catch (IOException e) {
            System.out.println("Listener on port " + localPort + " stopped: " + e);
            return;
          }
          if (allowed(localPort)) {
            new Thread(new SClient(SClientMgr.this, local, name, targetHost, targetPort)).start();
          } else {
            try {
              local.close();
            } catch (IOException e) { }
          }
        }
      }
    }.start();
  }

  /**
   * Shows the port warning and waits for the user's answer, unless the user ticked "don't show
   * again" before.
   */
  private boolean allowed(int localPort)
  {
    if (this.warningOff) {
      return true;
    }
    final boolean[] ok = new boolean[1];
    final PortWarning[] warning = new PortWarning[1];
    warning[0] = new PortWarning(new Frame(), new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok[0] = (e.getSource() == warning[0].okButton);
        warning[0].setVisible(false);
        warning[0].notifyWaiter();
      }
    }, localPort);
    warning[0].present();
    warning[0].awaitClose();
    if (warning[0].isChecked()) {
      this.warningOff = true;
    }
    warning[0].dispose();
    return ok[0];
  }

  public SServer getServer()
  {
    return this.server;
  }

  public void setProxyInfo(PluginProxyInfo p)
  {
    this.proxyInfo = p;
  }

  public PluginProxyInfo getProxyInfo()
  {
    return this.proxyInfo;
  }

  public synchronized void setProxyCredentials(String user, String password)
  {
    this.proxyUser = user;
    this.proxyPassword = password;
  }

  /**
   * "user:password" for the proxy, or null when the user gave none yet.
   */
  public synchronized String getProxyCredentials()
  {
    if (this.proxyUser == null) {
      return null;
    }
    return this.proxyUser + ":" + this.proxyPassword;
  }
}
