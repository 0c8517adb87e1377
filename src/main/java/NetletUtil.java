import java.util.ResourceBundle;

/**
 * Helpers shared by the applet's classes.
 */
public class NetletUtil
{
  private static ResourceBundle strings = ResourceBundle.getBundle("Strings");

  /**
   * The user-visible text for the given key.
   */
  public static String getString(String key)
  {
    return strings.getString(key);
  }
}
