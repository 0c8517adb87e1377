/**
 * The proxy asks for credentials that the connection did not send.
 */
public class ProxyAuthNeededException extends Exception
{
  public ProxyAuthNeededException(String s)
  {
    super(s);
  }
}
