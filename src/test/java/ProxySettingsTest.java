/*
 * Starts the applet with plug-in and server parameters through applet() and checks the
 * PluginProxyInfo it ends up with, which init() builds from the plug-in type, the http.proxyHost
 * and http.proxyPort system properties, the server's proxytype, proxyhost, proxyport and
 * proxyoverride parameters, or the proxy settings dialog. The dialog tests run the applet on its
 * own thread, wait with awaitDialog until init() is parked in the dialog, fill in its fields, and
 * then read the result through the FutureTask. The settings the dialog accepts are checked in
 * CodeBaseServer.commands, a static vector that keeps growing across tests. A test that needs a
 * real proxy starts tinyproxy, and TestSupport stops it after each test.
 */
import java.io.File;
import java.io.FileWriter;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PluginProxyInfo, as SServer.init() creates it, takes the proxy from the plug-in, the browser,
 * the server's parameters or the proxy settings dialog.
 */
public class ProxySettingsTest extends TestSupport
{
  /**
   * Calls applet() on the test thread, so it only suits pairs for which init() does not wait on
   * the proxy settings dialog.
   */
  private static PluginProxyInfo proxyInfo(String... pairs) throws Exception
  {
    return applet(pairs).getClientMgr().getProxyInfo();
  }

  @Test
  public void manualFromThePluginWithBypassList() throws Exception
  {
    PluginProxyInfo info = proxyInfo("javaplugin.proxy.config.type", "manual",
      "javaplugin.proxy.config.list", "proxy.example:3128", "javaplugin.proxy.config.bypass", ".Intranet.example, ,lan");
    assertTrue(info.usesProxy());
    assertEquals("proxy.example", info.getProxyHost());
    assertEquals(3128, info.getProxyPort());
    assertTrue(info.isBypassed("WWW.intranet.EXAMPLE"));
    assertTrue(info.isBypassed("host.lan"));
    assertFalse(info.isBypassed("www.example"));

    // With a per-protocol list and the type in upper case, the https entry (b:443) is the one
    // taken, not the first entry.
    info = proxyInfo("javaplugin.proxy.config.type", "MANUAL", "javaplugin.proxy.config.list", "http=a:1;https=b:443;ftp=c:21");
    assertEquals("b", info.getProxyHost());
    assertEquals(443, info.getProxyPort());
  }

  @Test
  public void directFromThePlugin() throws Exception
  {
    // The type direct turns the proxy off even though a proxy list is given.
    assertFalse(proxyInfo("javaplugin.proxy.config.type", "direct", "javaplugin.proxy.config.list", "a:1").usesProxy());
  }

  @Test
  public void autoFromTheBrowserSettings() throws Exception
  {
    // Auto with usebrowsersettings takes the proxy from the http.proxyHost and http.proxyPort
    // system properties.
    String[] auto = { "codebase", "http://gateway.example/applet/", "javaplugin.proxy.config.type", "auto",
      "javaplugin.proxy.usebrowsersettings", "true" };
    System.setProperty("http.proxyHost", "browser-proxy.example");
    System.setProperty("http.proxyPort", "8081");
    try {
      PluginProxyInfo info = proxyInfo(auto);
      assertTrue(info.usesProxy());
      assertEquals("browser-proxy.example", info.getProxyHost());
      assertEquals(8081, info.getProxyPort());
    } finally {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
    // The same pairs without those properties give no proxy.
    assertFalse(proxyInfo(auto).usesProxy());
  }

  /** The pairs that start a Gateway, the code-base server and the applet with the proxy type auto. */
  private String[] auto(String... more) throws Exception
  {
    // Each call starts a new Gateway and CodeBaseServer on free ports. Because the code base
    // points at that server, whatever the applet stores there lands in CodeBaseServer.commands.
    int gateway = freePort();
    Gateway.start(gateway, SESSION, "RC4", 128);
    int codeBase = freePort();
    CodeBaseServer.start(codeBase);
    String[] pairs = { "codebase", "http://127.0.0.1:" + codeBase + "/", "gatewayhost", "127.0.0.1",
      "gatewayport", "" + gateway, "sessionid", SESSION, "javaplugin.proxy.config.type", "auto" };
    // The extra pairs go after the fixed ones, and applet() sets the pairs in order, so they
    // override them. For example, "javaplugin.proxy.config.type" with a null value removes the
    // type altogether.
    String[] all = new String[pairs.length + more.length];
    System.arraycopy(pairs, 0, all, 0, pairs.length);
    System.arraycopy(more, 0, all, pairs.length, more.length);
    return all;
  }

  /** A plug-in that names no proxy type is taken as auto too. */
  @Test
  public void autoFromTheServerParameters() throws Exception
  {
    int port = freePort();
    tinyproxy(port, null);
    for (String type : new String[] { "auto", null }) {
      PluginProxyInfo info = proxyInfo(auto("javaplugin.proxy.config.type", type, "proxytype", "MANUAL",
        "proxyhost", "127.0.0.1", "proxyport", "" + port, "proxyoverride", "a.example, B.example"));
      assertTrue(info.usesProxy());
      assertEquals(port, info.getProxyPort());
      assertTrue(info.isBypassed("www.b.example"));
    }
  }

  /** Starts the applet on its own thread, since init() waits for the proxy settings dialog. */
  private static FutureTask<SServer> startWaiting(final String[] pairs)
  {
    // The FutureTask lets get() block until init() returns, and rethrows any exception that init()
    // raised.
    FutureTask<SServer> task = new FutureTask<SServer>(() -> applet(pairs));
    new Thread(task).start();
    return task;
  }

  private static Map<String, String> lastCommand()
  {
    // Vector.lastElement throws NoSuchElementException if no command has been recorded yet.
    return CodeBaseServer.commands.lastElement();
  }

  @Test
  public void dialogManualSettingsAreStoredAtTheServer() throws Exception
  {
    int port = freePort();
    tinyproxy(port, null);
    // auto() passes no server proxy settings, so init() waits on the dialog until OK is pressed.
    FutureTask<SServer> applet = startWaiting(auto());
    ProxyInfoDialog d = awaitDialog(ProxyInfoDialog.class);
    // The help dialog opens while the proxy dialog is still open. The later assert shows that OK
    // closes it as well.
    d.helpButton.doClick();
    assertTrue(shown(ProxyInfoHelpDialog.class));
    d.manualButton.setSelected(true);
    d.hostField.setText("127.0.0.1");
    d.portField.setText("" + port);
    d.overrideField.setText("a.example, b.example");
    d.okButton.doClick();

    // get() returns only after OK has let init() finish.
    PluginProxyInfo info = applet.get().getClientMgr().getProxyInfo();
    assertEquals(port, info.getProxyPort());
    assertFalse(shown(ProxyInfoHelpDialog.class));
    Map<String, String> command = lastCommand();
    assertEquals("storeProxySettings", command.get("command"));
    assertEquals("MANUAL", command.get("proxytype"));
    assertEquals("127.0.0.1", command.get("proxyhost"));
    assertEquals("" + port, command.get("proxyport"));
    assertEquals("a.example, b.example", command.get("proxyoverride"));
  }

  private static boolean shown(Class<?> type)
  {
    for (java.awt.Window w : java.awt.Window.getWindows()) {
      if (type.isInstance(w) && w.isVisible()) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void dialogAutoConfigFileNamesTheProxy() throws Exception
  {
    int port = freePort();
    tinyproxy(port, null);
    // The PAC script answers DIRECT for plain host names and for non-https URLs, so the asserted
    // host and port can only come from its PROXY branch.
    File pac = File.createTempFile("proxy", ".pac");
    pac.deleteOnExit();
    FileWriter w = new FileWriter(pac);
    w.write("function FindProxyForURL(url, host) {\n"
      + "  if (isPlainHostName(host) || !shExpMatch(url, 'https://*')) return 'DIRECT';\n"
      + "  return 'PROXY 127.0.0.1:" + port + "; DIRECT';\n}\n");
    w.close();
    FutureTask<SServer> applet = startWaiting(auto());
    ProxyInfoDialog d = awaitDialog(ProxyInfoDialog.class);
    d.autoButton.setSelected(true);
    assertTrue(d.autoConfigUrlField.isEnabled());
    assertFalse(d.hostField.isEnabled());
    d.autoConfigUrlField.setText(pac.toURI().toString());
    d.okButton.doClick();

    PluginProxyInfo info = applet.get().getClientMgr().getProxyInfo();
    assertEquals("127.0.0.1", info.getProxyHost());
    assertEquals(port, info.getProxyPort());
    // The proxy found through the PAC file is stored at the server as MANUAL settings.
    assertEquals("MANUAL", lastCommand().get("proxytype"));

    // An entry with no port reaches neither the proxy nor the gateway, from the parameter or the dialog
    w = new FileWriter(pac);
    // The same file is rewritten with a PROXY entry that has no port.
    w.write("function FindProxyForURL(url, host) { return 'PROXY 127.0.0.1'; }\n");
    w.close();
    // The server parameters name the same file as the auto-config URL, but the dialog is still
    // shown, and both routes end with port 0.
    applet = startWaiting(auto("proxytype", "DIRECT", "autoconfigurl", pac.toURI().toString()));
    d = awaitDialog(ProxyInfoDialog.class);
    d.autoButton.setSelected(true);
    d.autoConfigUrlField.setText(pac.toURI().toString());
    d.okButton.doClick();
    assertEquals(0, applet.get().getClientMgr().getProxyInfo().getProxyPort());
  }

  @Test
  public void dialogCancelLeavesTheSettings() throws Exception
  {
    // The command count is taken before the applet starts, so an equal count afterwards shows that
    // Cancel stored nothing.
    int stored = CodeBaseServer.commands.size();
    FutureTask<SServer> applet = startWaiting(auto("proxyhost", "127.0.0.1", "proxyport", "" + freePort()));
    ProxyInfoDialog d = awaitDialog(ProxyInfoDialog.class);
    d.hostField.setText("changed.example");
    d.cancelButton.doClick();

    PluginProxyInfo info = applet.get().getClientMgr().getProxyInfo();
    // The host typed into the field is dropped, and the server parameter's host stays.
    assertEquals("127.0.0.1", info.getProxyHost());
    assertEquals(stored, CodeBaseServer.commands.size());
  }
}
