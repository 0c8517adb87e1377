import java.awt.Button;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.After;

import static org.junit.Assert.assertEquals;

/**
 * Helpers of the tests that run the applet: loopback servers, tinyproxy, and the dialogs that the
 * applet's threads wait on.
 */
public class TestSupport
{
  static final String SESSION =
    "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVphYmNkZWZnaGlqa2xtbm9wcXJzdHV2d3h5ejAxMjM0NTY3ODkrLw==";

  static int freePort() throws IOException
  {
    ServerSocket s = new ServerSocket(0);
    s.close();
    return s.getLocalPort();
  }

  /** A loopback server that sends back what it reads; answers its port. */
  static int echoServer() throws IOException
  {
    final ServerSocket listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    new Thread(() -> {
      try {
        while (true) {
          Socket s = listener.accept();
          new Thread(() -> {
            try {
              s.getInputStream().transferTo(s.getOutputStream());
              s.close();
            } catch (IOException e) { }
          }).start();
        }
      } catch (IOException e) { }
    }).start();
    return listener.getLocalPort();
  }

  /** Starts the applet through the host stand-in with these "name", "value" pairs; a null value unsets. */
  static SServer applet(String... pairs) throws Exception
  {
    for (String name : System.getProperties().stringPropertyNames()) {
      if (name.startsWith("javaplugin.")) {
        System.clearProperty(name);
      }
    }
    Properties p = new Properties();
    p.setProperty("codebase", "http://127.0.0.1:1/");
    p.setProperty("javaplugin.proxy.config.type", "direct");
    for (int i = 0; i < pairs.length; i += 2) {
      if (pairs[i + 1] == null) {
        p.remove(pairs[i]);
      } else {
        p.setProperty(pairs[i], pairs[i + 1]);
      }
    }
    return PluginHost.start(p);
  }

  /** Waits until a thread is parked in awaitClose of a dialog of this class; answers the dialog. */
  static <T extends Window> T awaitDialog(Class<T> type) throws InterruptedException
  {
    for (int i = 0; i < 400; i++) {
      for (Thread t : Thread.getAllStackTraces().keySet()) {
        for (StackTraceElement f : t.getStackTrace()) {
          if ((t.getState() == Thread.State.WAITING) && f.getClassName().equals(type.getName())
            && f.getMethodName().equals("awaitClose")) {
            for (Window w : Window.getWindows()) {
              if (type.isInstance(w) && w.isVisible()) {
                return type.cast(w);
              }
            }
          }
        }
      }
      Thread.sleep(25);
    }
    throw new AssertionError("No " + type.getName() + " is waiting");
  }

  /** Fires an action of source (an AWT button or text field) through the listeners it holds. */
  static void fire(Object source, ActionListener[] listeners, String command)
  {
    for (ActionListener l : listeners) {
      l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
    }
  }

  static void press(Button b)
  {
    fire(b, b.getActionListeners(), b.getActionCommand());
  }

  /** Connects to a forwarded port and allows the connection in the port warning. */
  static Socket connect(int localPort) throws Exception
  {
    Socket s = new Socket("127.0.0.1", localPort);
    s.setSoTimeout(10000);
    press(awaitDialog(PortWarning.class).okButton);
    return s;
  }

  static void assertRoundTrip(Socket s, String text) throws IOException
  {
    s.getOutputStream().write(text.getBytes());
    byte[] back = new byte[text.length()];
    new DataInputStream(s.getInputStream()).readFully(back);
    assertEquals(text, new String(back));
  }

  static File proxyLog;
  private Process proxy = null;

  @After
  public void stopProxy()
  {
    if (this.proxy != null) {
      this.proxy.destroy();
    }
  }

  /** Starts tinyproxy on a loopback port, logging to proxyLog; "user password" turns on its BasicAuth. */
  void tinyproxy(int port, String basicAuth) throws Exception
  {
    File conf = File.createTempFile("tinyproxy", ".conf");
    proxyLog = new File(conf.getPath() + ".log");
    proxyLog.deleteOnExit();
    conf.deleteOnExit();
    FileWriter w = new FileWriter(conf);
    w.write("Port " + port + "\nListen 127.0.0.1\nTimeout 60\nAllow 127.0.0.1\n"
      + (basicAuth == null ? "" : "BasicAuth " + basicAuth + "\n"));
    w.close();
    this.proxy = new ProcessBuilder("tinyproxy", "-d", "-c", conf.getPath())
      .redirectErrorStream(true).redirectOutput(proxyLog).start();
    for (int i = 0; i < 200; i++) {
      try {
        new Socket("127.0.0.1", port).close();
        return;
      } catch (IOException e) {
        Thread.sleep(25);
      }
    }
    throw new AssertionError("tinyproxy did not start");
  }
}
