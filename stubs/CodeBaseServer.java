/*
 * Stand-in for the web server at the applet's code base, which receives the applet's commands
 * (such as storeProxySettings). It records each command with its fields, prints it and answers 200.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CodeBaseServer
{
  public static Vector<Map<String, String>> commands = new Vector<Map<String, String>>();

  public static void main(String[] args) throws Exception
  {
    start(Integer.parseInt(args[0]));
  }

  public static HttpServer start(int port) throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", (HttpExchange exchange) -> {
      Map<String, String> fields = new HashMap<String, String>();
      String query = exchange.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0)
          fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      commands.add(fields);
      System.out.println("CodeBaseServer: " + fields);
      byte[] answer = ("OK " + fields.get("command") + "\n").getBytes();
      exchange.sendResponseHeaders(200, answer.length);
      OutputStream out = exchange.getResponseBody();
      out.write(answer);
      out.close();
    });
    server.start();
    System.out.println("CodeBaseServer listening on 127.0.0.1:" + port);
    return server;
  }
}
