/*
 * Stand-in for the old browser's privilege manager, which BrowserType calls by reflection when
 * the Java vendor is Netscape. It records each privilege it is asked for.
 */
package netscape.security;

import java.util.Vector;

public class PrivilegeManager
{
  public static Vector enabled = new Vector();

  public static void enablePrivilege(String privilege)
  {
    enabled.addElement(privilege);
  }
}
