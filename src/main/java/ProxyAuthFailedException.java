/**
 * The user gave no proxy credentials, or the proxy refused them.
 */
public class ProxyAuthFailedException extends Exception
{
  public ProxyAuthFailedException(String s)
  {
    super(s);
  }
}
