import com.github.markusbernhardt.proxy.selector.pac.JavaxPacScriptParser;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;

/**
 * Proxy information from a proxy auto-config (PAC) file.
 */
public class BrowserProxyInfo
{
  /**
   * What the PAC file at url answers for the gateway, such as "DIRECT" or "PROXY h:8080; DIRECT".
   * A file that cannot be read or evaluated answers "DIRECT".
   */
  public static String getProxyFromAutoConfig(String url)
  {
    try {
      JavaxPacScriptParser parser = new JavaxPacScriptParser(new UrlPacScriptSource(url));
      String gatewayUrl = "https://" + SServer.gatewayHost + ":" + SServer.gatewayPort + "/";
      return parser.evaluate(gatewayUrl, SServer.gatewayHost);
    } catch (Exception e) {
      System.out.println("Cannot evaluate the proxy auto-config file " + url + ": " + e);
      return "DIRECT";
    }
  }
}
