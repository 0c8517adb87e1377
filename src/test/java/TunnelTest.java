/*
 * Forwards local ports through a Gateway to loopback echo servers. start() builds the applet's
 * pairs from the gateway address, a session id, the port warning flag, an optional cipher and one
 * "rule" pair per target, and connect() confirms the PortWarning before data flows.
 * assertRoundTrip then checks that text sent on a local port comes back unchanged through the
 * encrypted tunnel.
 */
import java.net.Socket;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The applet started by the host stand-in forwards its rules through the Gateway stand-in.
 */
public class TunnelTest extends TestSupport
{
  private SServer start(String session, String cipher, String keyBits, int... targets) throws Exception
  {
    int gateway = freePort();
    // The Gateway always expects SESSION, while the session argument goes only to the applet.
    // Passing another id is therefore how a refused session is produced.
    Gateway.start(gateway, SESSION, cipher, Integer.parseInt(keyBits));
    java.util.List<String> p = new java.util.ArrayList<String>(java.util.Arrays.asList("gatewayhost", "127.0.0.1",
      "gatewayport", "" + gateway, "sessionid", session, "portwarning", "true"));
    if (!cipher.equals("RC4")) {
      // RC4 with 128 key bits is the applet's default
      p.addAll(java.util.Arrays.asList("cipher", cipher, "keybits", keyBits));
    }
    for (int i = 0; i < targets.length; i++) {
      p.add("rule" + (i + 1));
      // A rule reads name|local port|target host|target port. rule1 is built from targets[0].
      p.add("r" + i + "|" + freePort() + "|127.0.0.1|" + targets[i]);
    }
    return applet(p.toArray(new String[0]));
  }

  private static int localPort(SServer s, String rule)
  {
    return Integer.parseInt(s.getParameter(rule).split("\\|")[1]);
  }

  @Test
  public void forwardsTwoRulesAtOnceWithRc4AndTripleDes() throws Exception
  {
    String[][] ciphers = { { "RC4", "128" }, { "TripleDES", "192" } };
    for (String[] c : ciphers) {
      SServer s = start(SESSION, c[0], c[1], echoServer(), echoServer());
      // Both local connections are opened before any data is sent, so the two rules carry traffic
      // at the same time.
      Socket one = connect(localPort(s, "rule1"));
      Socket two = connect(localPort(s, "rule2"));
      assertRoundTrip(one, "first rule " + c[0]);
      assertRoundTrip(two, "second rule " + c[0]);
      assertRoundTrip(one, "first rule again");
      one.close();
      two.close();
    }
  }

  @Test
  public void portWarningCancelClosesAndTickedBoxStopsWarnings() throws Exception
  {
    int port = localPort(start(SESSION, "RC4", "128", echoServer()), "rule1");
    Socket refused = new Socket("127.0.0.1", port);
    refused.setSoTimeout(10000);
    PortWarning warning = awaitDialog(PortWarning.class);
    press(warning.cancelButton);
    // Cancel closes the local connection, and read returns -1 at the end of the stream.
    assertEquals(-1, refused.getInputStream().read());

    Socket allowed = new Socket("127.0.0.1", port);
    allowed.setSoTimeout(10000);
    warning = awaitDialog(PortWarning.class);
    // Ticking the box before OK means the third connection below gets no warning, so it is used
    // without pressing any button.
    warning.setChecked(true);
    press(warning.okButton);
    assertRoundTrip(allowed, "allowed");

    Socket unwarned = new Socket("127.0.0.1", port);
    unwarned.setSoTimeout(10000);
    assertRoundTrip(unwarned, "no warning this time");
  }

  @Test
  public void wrongSessionIdClosesTheLocalConnection() throws Exception
  {
    // Replacing 'Q' with 'R' gives an id that differs from the Gateway's. The Gateway then closes
    // the tunnel, and the applet closes the local socket.
    String other = SESSION.replace('Q', 'R');
    Socket s = connect(localPort(start(other, "RC4", "128", echoServer()), "rule1"));
    s.getOutputStream().write("refused".getBytes());
    assertEquals(-1, s.getInputStream().read());
  }

  /** Only a Netscape VM numbered 1.0 to 1.2 is asked through the privilege manager; 9 and 17 are not. */
  @Test
  public void netscapeBrowserGetsBothPrivileges() throws Exception
  {
    String vendor = System.getProperty("java.vendor");
    String version = System.getProperty("java.version");
    System.setProperty("java.vendor", "Netscape Communications");
    try {
      // The emptiness check runs before each start, so versions 9 and 17.0.15 must enable nothing.
      // Only the last start, with 1.1.5, may enable the two privileges checked after the loop.
      for (String v : new String[] { "9", "17.0.15", "1.1.5" }) {
        assertTrue(v, netscape.security.PrivilegeManager.enabled.isEmpty());
        System.setProperty("java.version", v);
        applet("gatewayhost", "127.0.0.1", "gatewayport", "1");
      }
    } finally {
      // Restores the real vendor and version for the other tests.
      System.setProperty("java.vendor", vendor);
      System.setProperty("java.version", version);
    }
    assertTrue(netscape.security.PrivilegeManager.enabled.contains("UniversalConnect"));
    assertTrue(netscape.security.PrivilegeManager.enabled.contains("UniversalListen"));
  }
}
