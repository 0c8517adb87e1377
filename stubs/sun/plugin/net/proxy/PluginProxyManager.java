/*
 * Stand-in for the Java plug-in's proxy manager, which PluginProxyInfo looks up by reflection.
 * The proxy for a URL comes from java.net.ProxySelector.getDefault(), so -Dhttp.proxyHost and
 * -Dhttps.proxyHost steer it as a browser's settings would.
 */
package sun.plugin.net.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;

public class PluginProxyManager
{
  public static ProxyInfo getProxyInfo(URL url) throws Exception
  {
    Proxy proxy = ProxySelector.getDefault().select(url.toURI()).get(0);
    if (proxy.type() == Proxy.Type.DIRECT) {
      return new ProxyInfo("", -1);
    }
    InetSocketAddress address = (InetSocketAddress)proxy.address();
    return new ProxyInfo(address.getHostString(), address.getPort());
  }

  public static class ProxyInfo
  {
    private String host;
    private int port;

    ProxyInfo(String host, int port)
    {
      this.host = host;
      this.port = port;
    }

    public String getProxy() { return host; }

    public int getPort() { return port; }

    public String toString()
    {
      return host.length() == 0 ? "DIRECT" : "PROXY " + host + ":" + port;
    }
  }
}
