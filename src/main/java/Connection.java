import java.net.Socket;

/**
 * A connection to the gateway.
 */
public class Connection
{
  protected Socket socket = null;

  /**
   * The connected socket, or null when the connection could not be opened.
   */
  public Socket getSocket()
  {
    return this.socket;
  }
}
