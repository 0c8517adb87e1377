/*
 * Stand-in for the host program: the browser's Java plug-in that loads the applet. It reads the
 * applet's parameters, its code base ("codebase") and the plug-in's "javaplugin.*" settings from
 * a properties file, then calls init() and start() as the plug-in would.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

public class PluginHost
{
  public static void main(String[] args) throws Exception
  {
    Properties p = new Properties();
    FileInputStream in = new FileInputStream(args[0]);
    p.load(in);
    in.close();
    start(p);
  }

  public static SServer start(final Properties p) throws Exception
  {
    for (String name : p.stringPropertyNames()) {
      if (name.startsWith("javaplugin.")) {
        System.setProperty(name, p.getProperty(name));
      }
    }
    final URL codeBase = new URL(p.getProperty("codebase"));
    SServer applet = new SServer();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return codeBase; }
      public URL getCodeBase() { return codeBase; }
      public String getParameter(String name) { return p.getProperty(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    applet.init();
    applet.start();
    return applet;
  }
}
