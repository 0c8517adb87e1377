/*
 * Starts a gateway and the applet with a manual proxy, then checks four things: forwarded data
 * makes a round trip, proxy credentials are asked for once and kept, a refused login closes the
 * local connection and asks again, and a bypassed gateway skips the proxy.
 */
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Forwarded connections reach the Gateway stand-in through tinyproxy, set as the plug-in's manual
 * proxy.
 */
public class ProxyConnectionTest extends TestSupport
{
  /** Starts a Gateway and the applet with one rule to an echo server; answers the local port. */
  private int start(String gatewayHost, int proxyPort, String bypass) throws Exception
  {
    int gateway = freePort();
    int local = freePort();
    Gateway.start(gateway, SESSION, "RC4", 128);
    applet("gatewayhost", gatewayHost, "gatewayport", "" + gateway, "sessionid", SESSION,
      "rule1", "echo|" + local + "|127.0.0.1|" + echoServer(),
      "javaplugin.proxy.config.type", "manual", "javaplugin.proxy.config.list", "127.0.0.1:" + proxyPort,
      "javaplugin.proxy.config.bypass", bypass);
    return local;
  }

  @Test
  public void forwardsThroughTheProxy() throws Exception
  {
    int port = freePort();
    tinyproxy(port, null);
    Socket s = connect(start("127.0.0.1", port, ""));
    // The proxy's log has to show the CONNECT to the gateway, which proves the tunnel was used.
    assertRoundTrip(s, "through tinyproxy");
    assertTrue(new String(Files.readAllBytes(proxyLog.toPath())).contains("CONNECT 127.0.0.1:"));
  }

  private static void answer(String user, String password) throws Exception
  {
    ProxyAuthDialog d = awaitDialog(ProxyAuthDialog.class);
    d.usernameField.setText(user);
    d.passwordField.setText(password);
    // Fires from the password field with the password as the command, as pressing Enter would.
    fire(d.passwordField, d.passwordField.getActionListeners(), password);
  }

  /** Enter in the password field sends the password as the action's command; "cancel" is no Cancel. */
  @Test
  public void credentialsAreAskedOnceAndKept() throws Exception
  {
    int port = freePort();
    tinyproxy(port, "user cancel");
    int local = start("127.0.0.1", port, "");
    Socket first = connect(local);
    // The password "cancel" comes from the password field, so actionPerformed does not take it as
    // Cancel.
    answer("user", "cancel");
    assertRoundTrip(first, "after the dialog");
    Socket second = connect(local);
    assertRoundTrip(second, "without asking again");
  }

  @Test
  public void wrongPasswordClosesTheLocalConnectionAndIsAskedAgain() throws Exception
  {
    int port = freePort();
    tinyproxy(port, "user secret");
    int local = start("127.0.0.1", port, "");
    Socket s = connect(local);
    answer("user", "wrong");
    // The retry with the wrong password gets 401 or 407, so SClient closes the local socket and
    // read answers -1.
    assertEquals(-1, s.getInputStream().read());
    Socket second = connect(local);
    // The stored wrong credentials fail the first try, so the dialog appears again.
    answer("user", "secret");
    assertRoundTrip(second, "after asking again");
  }

  @Test
  public void bypassedGatewayGoesDirect() throws Exception
  {
    // Nothing is started on this freePort(), so only a direct connection can succeed; "localhost"
    // has to match "LOCALHOST" in the bypass list.
    Socket s = connect(start("localhost", freePort(), "other.example, LOCALHOST"));
    assertRoundTrip(s, "past the proxy");
  }
}
