/*
 * Applet entry point. init asks the browser for connect and listen privileges, stores the gateway
 * address in static fields that the connection classes read, and creates the shared SClientMgr
 * with its proxy settings. It then opens one local listener per rule parameter. The getters read
 * their applet parameter on each call, falling back to a default where one is given.
 */
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import com.sun.portal.netlet.econnection.BrowserType;
import com.sun.portal.netlet.econnection.KeyConstants;

/**
 * The applet that the browser's Java plug-in loads. It reads its parameters, works out the proxy
 * and listens on the local port of each rule ("name|localport|targethost|targetport").
 */
public class SServer extends Applet
{
  /**
   * Set from the portwarning parameter, and "false" when that parameter is absent.
   */
  public static String portWarningOption = "false";
  public static String gatewayHost = null;
  public static int gatewayPort = 0;
  private SClientMgr mgr = null;

  public void init()
  {
    BrowserType browser = new BrowserType();
    requestPrivilege(browser, BrowserType.UNIVERSAL_CONNECT);
    requestPrivilege(browser, BrowserType.UNIVERSAL_LISTEN);

    // These have to be set before any rule is listened to, since SClient and ProxySConn read them
    // when a connection arrives.
    gatewayHost = getParameter("gatewayhost");
    gatewayPort = getIntParameter("gatewayport", 0);
    String warning = getParameter("portwarning");
    portWarningOption = warning == null ? "false" : warning;

    this.mgr = new SClientMgr(this);
    // Proxy settings are attached before the listeners start, because each accepted connection
    // reads them through getProxyInfo.
    this.mgr.setProxyInfo(new PluginProxyInfo(this, this.mgr));
    // Rules are read as rule1, rule2 and so on, up to the first missing number; with rule1 and
    // rule3 but no rule2, only rule1 is opened.
    for (int i = 1; getParameter("rule" + i) != null; i++) {
      this.mgr.listen(getParameter("rule" + i));
    }
  }

  private void requestPrivilege(BrowserType browser, int privilege)
  {
    try {
      BrowserType.SecurityCall call = browser.requestPrivilege(privilege);
      if (call.getStatus() == BrowserType.PRIVILEGED_CALL) {
        Method m = call.getMethod();
        // The granted method is static, hence the null receiver; any failure here is only logged,
        // and init goes on.
        m.invoke(null, call.getArgs());
      }
    } catch (Exception e) {
      System.out.println("Cannot get privilege " + privilege + ": " + e);
    }
  }

  private int getIntParameter(String name, int defaultValue)
  {
    String value = getParameter(name);
    if ((value == null) || (value.trim().length() == 0)) {
      return defaultValue;
    }
    // A value that is not a number throws NumberFormatException to the caller.
    return Integer.parseInt(value.trim());
  }

  public SClientMgr getClientMgr()
  {
    return this.mgr;
  }

  public String getSessionId()
  {
    return getParameter("sessionid");
  }

  public String getCipher()
  {
    String cipher = getParameter("cipher");
    return cipher == null ? KeyConstants.CIPHER_ALGORITHM : cipher;
  }

  public int getKeyBits()
  {
    return getIntParameter("keybits", KeyConstants.KEY_BITS);
  }

  /**
   * Minutes of silence after which a keepalive message is sent; 0 for none.
   */
  public int getKeepAlive()
  {
    return getIntParameter("keepalive", 0);
  }

  /**
   * Milliseconds to wait for a connection; 0 waits without limit.
   */
  public int getConnectTimeout()
  {
    return getIntParameter("connecttimeout", 0);
  }

  public String getAutoConfigUrl()
  {
    return getParameter("autoconfigurl");
  }

  public String getCodeBaseString()
  {
    return getCodeBase().toString();
  }

  /**
   * Sends a command to the server at the code base. args is a list of "&name=value" pairs.
   */
  public void sendCommand(String command, String args)
  {
    try {
      StringBuffer query = new StringBuffer("command=" + URLEncoder.encode(command, "UTF-8"));
      StringTokenizer pairs = new StringTokenizer(args, "&");
      while (pairs.hasMoreTokens()) {
        String pair = pairs.nextToken();
        int eq = pair.indexOf('=');
        // Keeps the name and its '=' as given and encodes only the value; a pair without '=' has
        // eq of -1, so the whole pair is encoded as the value. For args "&a=b c&d=e" the query
        // becomes "command=...&a=b+c&d=e", and the leading '&' yields no empty pair.
        query.append('&').append(pair.substring(0, eq + 1));
        query.append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
      }
      URL url = new URL(getCodeBase(), "?" + query);
      BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
      String line;
      while ((line = in.readLine()) != null) {
        System.out.println(line);
      }
      in.close();
    } catch (Exception e) {
      System.out.println("Cannot send command " + command + ": " + e);
    }
  }
}
