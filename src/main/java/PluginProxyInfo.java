import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Holds the proxy settings used for outgoing connections. The constructor resolves them from
 * plugin system properties, the browser's proxy configuration, server parameters or a dialog. The
 * class also listens to that dialog's controls.
 */
public class PluginProxyInfo
  implements ActionListener, ItemListener
{
  public static final int TYPE_DIRECT = 0;
  public static final int TYPE_MANUAL = 1;
  public static final int TYPE_AUTO = 2;
  private boolean proxyEnabled = false;
  private String proxyHost = "";
  private int proxyPort = 0;
  private Vector proxyOverrides = new Vector();
  private int proxyType = TYPE_DIRECT;
  private static ProxyInfoDialog configDialog = null;
  private static ProxyInfoHelpDialog helpDialog = null;
  private String useBrowserSettings = "false";
  private String autoConfigUrl = null;
  private int connectTimeout = 0;

  /**
   * True for both manual and auto, because only direct means no proxy.
   */
  public boolean usesProxy()
  {
    if (this.proxyType == TYPE_DIRECT) {
      return false;
    }
    return true;
  }

  /**
   * Reflects the chosen radio button in the dialog. This depends on configDialog, which only the
   * constructor's failed-connection path creates.
   */
  public void itemStateChanged(ItemEvent e) {
    if (configDialog.directButton.isSelected())
      configDialog.selectProxyType(TYPE_DIRECT);
    else if (configDialog.manualButton.isSelected())
      configDialog.selectProxyType(TYPE_MANUAL);
    else if (configDialog.autoButton.isSelected())
      configDialog.selectProxyType(TYPE_AUTO);
  }

  /**
   * Accepts either "host:port" or a list containing "https". For a list, the 6 characters of
   * "https=" are skipped and the entry ends at the next ";". For example,
   * "http=h1:80;https=h2:443;ftp=h3:21" yields host "h2" and port 443.
   */
  private void parseProxyList(String pList)
  {
    String partialProxies = null;

    // Direct type or a blank list leaves the host as "" and the port as 0.
    if ((this.proxyType == TYPE_DIRECT) || (pList == null) || (pList.trim().length() == 0)) {
      return;
    }

    try
    {
      if (pList.indexOf("https") == -1) {
        this.proxyHost = pList.substring(0, 
          pList
          .indexOf(':'))
          .trim();
        this.proxyPort = Integer.parseInt(pList
          .substring(pList
          .indexOf(':') + 1)
          .trim());
      }
      else {
        partialProxies = pList.substring(pList
          .indexOf("https") + 
          6).trim();
        if (partialProxies.indexOf(';') != -1) {
          partialProxies = partialProxies.substring(0, partialProxies.indexOf(';'));
        }
        this.proxyHost = partialProxies
          .substring(0, 
          partialProxies.indexOf(':'))
          .trim();
        this.proxyPort = Integer.parseInt(partialProxies
          .substring(partialProxies
          .indexOf(':') + 1)
          .trim());
      }
    }
    catch (IndexOutOfBoundsException iobe)
    {
      // Parse errors are only logged. A bad port can leave the host already replaced.
      System.out.println("Exception when reading proxy information from plugin - " + iobe);
    }
    catch (NumberFormatException ne)
    {
      System.out.println("Exception when reading proxy information from plugin - " + ne);
    }
    catch (NullPointerException npe)
    {
      System.out.println("Exception when reading proxy information from plugin - " + npe);
    }
  }

  public PluginProxyInfo(SServer s, SClientMgr mgr) {
    String proxyOverride = "";

    // Any value other than "direct" or "manual", or none, is treated as auto.
    String pt = System.getProperty("javaplugin.proxy.config.type");
    System.out.println("Proxy type: " + pt);
    if ("direct".equalsIgnoreCase(pt))
      this.proxyType = TYPE_DIRECT;
    else if ("manual".equalsIgnoreCase(pt)) {
      this.proxyType = TYPE_MANUAL;
    }
    else this.proxyType = TYPE_AUTO;

    // Probes for the plugin proxy manager so the reflective lookup below only runs where that
    // class exists.
    boolean proxyManagerNotFound = false;
    try {
      System.out.println("Trying to load PluginProxyManager ...");
      Class.forName("sun.plugin.net.proxy.PluginProxyManager");
    } catch (ClassNotFoundException ce) {
      System.out.println("PluginProxyManager : Class Not Found");
      proxyManagerNotFound = true;
    }
    this.useBrowserSettings = System.getProperty("javaplugin.proxy.usebrowsersettings");
    // Browser settings apply only when the flag is "true", the type is auto and the manager class
    // was found.
    if ((this.useBrowserSettings != null) && (this.useBrowserSettings.equalsIgnoreCase("true")) && 
      (this.proxyType == TYPE_AUTO) && 
      (!proxyManagerNotFound))
    {
      // Ask the Java Plug-in for the proxy of the code base through reflection
      try
      {
        String codeBase = s.getCodeBaseString();
        Class cs = Class.forName("sun.plugin.net.proxy.PluginProxyManager");
        URL codeBaseUrl = new URL(codeBase);
        Method getProxyMethod = cs.getMethod("getProxyInfo", new Class[] { URL.class });

        // getProxyInfo is static, so it is invoked with a null receiver.
        Object proxy = getProxyMethod.invoke(null, new Object[] { codeBaseUrl });
        Class proxyClass = proxy.getClass();

        this.proxyHost = ((String)proxyClass.getMethod("getProxy", null)
          .invoke(proxy, null));
        this.proxyPort = ((Integer)proxyClass.getMethod("getPort", null)
          .invoke(proxy, null)).intValue();
        // An empty host means the resolved result carries no proxy. If its text is "DIRECT", the
        // type switches to direct.
        System.out.println("ProxyHost retrived from PAC file  " + this.proxyHost);if ((
          (this.proxyHost == null) || (this.proxyHost.trim().equals(""))))
        {
          String netType = proxy.toString();
          System.out.println("PAC URL points to " + netType);
          if (netType.equalsIgnoreCase("DIRECT"))
            this.proxyType = TYPE_DIRECT;
        }
      }
      catch (Exception e1) {
        System.out.println("Error in Reflection");
        e1.printStackTrace();
      }

    }
    else
    {
      // With auto and no browser settings, the server parameters decide the type. It becomes
      // manual unless proxytype is DIRECT, so it never stays auto.
      if (this.proxyType == TYPE_AUTO) {
        this.autoConfigUrl = s.getAutoConfigUrl();
        this.connectTimeout = s.getConnectTimeout();

        String pType = s.getParameter("proxytype");
        if ((pType != null) && (pType.equalsIgnoreCase("DIRECT"))) {
          this.proxyType = TYPE_DIRECT;
        }
        else {
          this.proxyType = TYPE_MANUAL;
        }
        String pHost = s.getParameter("proxyhost");
        if ((pHost != null) && (pHost.trim().length() != 0)) {
          this.proxyHost = pHost;
        }
        String pPort = s.getParameter("proxyport");
        if ((pPort != null) && (pPort.trim().length() != 0)) {
          try {
            // A non-numeric port falls back to 0.
            this.proxyPort = Integer.parseInt(pPort);
          } catch (NumberFormatException e2) {
            this.proxyPort = 0;
          }
        }
        // If the current settings cannot connect, a dialog is shown and the constructor blocks
        // until actionPerformed calls notifyWaiter.
        if (!canConnect(mgr)) {
          configDialog = new ProxyInfoDialog(new JFrame(), this, this);

          configDialog.present();
          configDialog.awaitClose();
          configDialog.dispose();

          // Settings that work after the dialog are sent back to the server.
          if (canConnect(mgr))
          {
            String settings = "";
            String overrides = "";

            if (this.proxyType == TYPE_DIRECT)
              settings = "&proxytype=DIRECT";
            else {
              settings = "&proxytype=MANUAL";
            }
            // With MANUAL, host h, port 8080 and overrides [a, b], the result is
            // "&proxytype=MANUAL&proxyhost=h&proxyport=8080&proxyoverride=a, b".
            settings = settings + "&proxyhost=" + this.proxyHost;

            settings = settings + "&proxyport=" + this.proxyPort;

            // Vector.toString gives "[a, b]". Stripping the brackets leaves "a, b".
            overrides = this.proxyOverrides.toString();
            overrides = overrides.substring(overrides.indexOf("[") + 1, 
              overrides.indexOf("]")).trim();

            settings = settings + "&proxyoverride=" + overrides;

            s.sendCommand("storeProxySettings", settings);
          }
        } else {
          // Overrides are read only when the first connection succeeds and the type is not direct.
          // Entries are lowercased and trimmed, and empty entries are dropped.
          String pOverride = s.getParameter("proxyoverride");
          if ((this.proxyType != TYPE_DIRECT) && (pOverride != null) && 
            (pOverride.trim().length() != 0)) {
            StringTokenizer stringTok = new StringTokenizer(pOverride, ",");
            while (stringTok.hasMoreTokens()) {
              String override = stringTok.nextToken().toLowerCase().trim();
              if (override.trim().length() != 0)
                this.proxyOverrides.addElement(override);
            }
          }
        }
      } else {
        // Direct or manual from the plugin: the proxy list and the bypass list come from system
        // properties.
        parseProxyList(System.getProperty("javaplugin.proxy.config.list"));
        proxyOverride = System.getProperty("javaplugin.proxy.config.bypass");
        if ((this.proxyType != TYPE_DIRECT) && (proxyOverride != null) && 
          (proxyOverride.trim().length() != 0)) {
          StringTokenizer stringTok = new StringTokenizer(proxyOverride, ",");
          while (stringTok.hasMoreTokens()) {
            String override = stringTok.nextToken().toLowerCase().trim();
            if (override.trim().length() != 0)
              this.proxyOverrides.addElement(override);
          }
        }
      }
    }
    System.out.println("Proxy override - " + this.proxyOverrides.toString());
  }

  public boolean isBypassed(String host) {
    Enumeration overrides = this.proxyOverrides.elements();
    while (overrides.hasMoreElements()) {
      String proxyOverride = (String)overrides.nextElement();
      if (host.toLowerCase().endsWith(proxyOverride.toLowerCase()))
        return true;
    }
    return false;
  }

  /**
   * Manual first tries without authentication. On ProxyAuthNeededException it retries with the
   * extra true argument. Other types use the timeout and auto-config URL only.
   */
  private boolean canConnect(SClientMgr mgr)
  {
    Connection connect = null;
    if (this.proxyType == TYPE_MANUAL)
      try {
        connect = new ProxySConn(this.proxyPort, this.proxyHost, this.connectTimeout, this.autoConfigUrl, mgr);
      }
      catch (ProxyAuthNeededException pe) {
        try {
          connect = new ProxySConn(this.proxyPort, this.proxyHost, this.connectTimeout, this.autoConfigUrl, mgr, true);
        }
        catch (ProxyAuthNeededException pe1)
        {
          System.out.println("Invalid proxy information");
        }
        catch (ProxyAuthFailedException pe1)
        {
          System.out.println("Invalid proxy information");
        }
      }
      catch (ProxyAuthFailedException pe1) {
        System.out.println("Invalid proxy information");
      }
    else {
      connect = new ProxySConn(this.connectTimeout, this.autoConfigUrl);
    }

    // Success means a socket was actually obtained; it was only a test, so it is closed.
    if (connect != null && connect.getSocket() != null) {
      try {
        connect.getSocket().close();
      } catch (IOException e) { }
      return true;
    }
    return false;
  }

  /**
   * OK and Cancel both hide the dialog, dispose of the help dialog and wake the waiting constructor.
   */
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    String proxyOverride = null;
    StringTokenizer stringTok = null;
    String override = null;
    if ("OK".equals(e.getActionCommand())) {
      if (o == configDialog.okButton) {
        configDialog.setVisible(false);
        if (configDialog.directButton.isSelected()) {
          this.proxyType = TYPE_DIRECT;
        } else if (configDialog.manualButton.isSelected()) {
          this.proxyType = TYPE_MANUAL;
          this.proxyHost = configDialog.hostField.getText();
          try {
            this.proxyPort = Integer.parseInt(configDialog.portField.getText());
          }
          catch (NumberFormatException e1) {
            this.proxyPort = 0;
            System.out.println("Invalid SSL proxy host: " + e1);
          }
          // Overrides are appended to any already held, not replaced.
          proxyOverride = configDialog.overrideField.getText();
          if ((proxyOverride != null) && (proxyOverride.trim().length() != 0)) {
            stringTok = new StringTokenizer(proxyOverride, ",");
            while (stringTok.hasMoreTokens()) {
              override = stringTok.nextToken().toLowerCase().trim();
              if (override.trim().length() != 0)
                this.proxyOverrides.addElement(override);
            }
          }
        }
        else if (configDialog.autoButton.isSelected()) {
          String autourl = configDialog.autoConfigUrlField.getText();
          // A "PROXY host:port; ..." result keeps only its first entry.
          String proxyList = BrowserProxyInfo.getProxyFromAutoConfig(autourl);
          System.out.println(proxyList);
          if (proxyList.equalsIgnoreCase("DIRECT")) {
            this.proxyType = TYPE_DIRECT;
          } else if (proxyList.startsWith("PROXY")) {
            this.proxyType = TYPE_MANUAL;
            if (proxyList.length() > 5) {
              // For "PROXY h:8080; DIRECT", the code takes " h:8080", then splits at the last ':'
              // to get host "h" and port 8080.
              proxyList = proxyList.substring(5);
              int end1 = proxyList.indexOf(";");
              if (end1 < 0) {
                end1 = proxyList.length();
              }
              proxyList = proxyList.substring(0, end1);
              end1 = proxyList.lastIndexOf(":");
              String sPort = proxyList.substring(end1 + 1);
              this.proxyHost = proxyList.substring(0, end1 < 0 ? proxyList.length() : end1).trim();
              try {
                this.proxyPort = Integer.parseInt(sPort);
              } catch (NumberFormatException nfe) {
                System.out.println("Invalid SSL Proxy port");
                this.proxyPort = 0;
              }
            }
          }
        }

        // Setting helpDialog to null makes the next Help create a fresh dialog.
        if (helpDialog != null) {
          helpDialog.dispose();
          helpDialog = null;
        }
        configDialog.notifyWaiter();
      }
    }
    else if ("Cancel".equals(e.getActionCommand())) {
      if (o == configDialog.cancelButton) {
        configDialog.setVisible(false);
        if (helpDialog != null) {
          helpDialog.dispose();
          helpDialog = null;
        }
        configDialog.notifyWaiter();
      }
    }
    else if ("Help".equals(e.getActionCommand())) {
      if (o == configDialog.helpButton) {
        // The help dialog is created lazily and reused while open.
        if (helpDialog == null) {
          helpDialog = new ProxyInfoHelpDialog(new JFrame());
        }
        helpDialog.show();
      }
    }
  }

  public int getProxyPort()
  {
    return this.proxyPort;
  }

  public String getProxyHost()
  {
    return this.proxyHost;
  }
}
