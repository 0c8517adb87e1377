/*
 * Detects the running Java environment from system properties and prepares privilege requests. The
 * constructor derives a major version from java.version and sets vendor flags from java.vendor.
 * requestPrivilege uses that state to return a SecurityCall that describes what to invoke; it
 * never invokes anything itself.
 */
package com.sun.portal.netlet.econnection;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;

public class BrowserType
{
    /**
     * Result of requestPrivilege: a status code and, for PRIVILEGED_CALL, the Method to invoke
     * together with its argument array.
     */
    public class SecurityCall
    {

        public Object[] getArgs()
        {
            return args;
        }

        public int getStatus()
        {
            return status;
        }

        public Method getMethod()
        {
            return method;
        }

        private Object args[];
        private int status;
        private Method method;

        /**
         * Default result meaning no privileged call is available; method and args stay null.
         */
        public SecurityCall()
        {
            status = NO_PRIVILEGE;
            method = null;
            args = null;
        }

        public SecurityCall(int stat, Method meth, Object meargs[])
        {
            status = stat;
            method = meth;
            args = meargs;
        }

        public SecurityCall(int stat)
        {
            status = stat;
            method = null;
            args = null;
        }
    }

    public BrowserType()
    {
        netscape = true;
        majorVersion = 1;
        // Version strings not starting with "1." count as 2, as does any "1.x" whose third
        // character is above '2': "1.3" gives 2, while "1.1.8" and "1.2" stay 1.
        if(!System.getProperty("java.version").startsWith("1."))
            majorVersion = 2;
        else if(System.getProperty("java.version").charAt(2) > '2')
            majorVersion = 2;
        // Upper-casing makes the vendor prefix match case-insensitive; an unmatched vendor clears
        // netscape and sets a browser name only when majorVersion is 2.
        String s = System.getProperty("java.vendor").toUpperCase();
        if(s.startsWith("NETSCAPE"))
        {
            browserName = "Netscape";
            netscape = true;
        } else
        if(s.startsWith("MICROSOFT"))
        {
            browserName = "IE";
            ie = true;
            netscape = false;
        } else
        {
            netscape = false;
            if(majorVersion == 2)
                browserName = "Java 2 Enabled browser";
        }
    }

    public boolean isSupported()
    {
        return supported;
    }

    public boolean isIE()
    {
        return ie;
    }

    public String getBrowserName()
    {
        return browserName;
    }

    public boolean isNetscape()
    {
        return netscape;
    }

    public int getMajorVersion()
    {
        return majorVersion;
    }

    public SecurityCall requestPrivilege(int i)
        throws Exception
    {
        // Version 2 environments get NO_PRIVILEGE at once, before any reflective lookup.
        if(majorVersion == 2)
            return new SecurityCall(NO_PRIVILEGE);
        try
        {
            if(isNetscape())
            {
                // The manager class is loaded by name, so this class still loads where it is
                // absent; its enablePrivilege(String) is looked up here but not called.
                Class managerClass = Class.forName("netscape.security.PrivilegeManager");
                Method meth = managerClass.getMethod("enablePrivilege", new Class[] {
                    String.class
                });
                String privilege;
                // Maps the privilege constant to the name passed to enablePrivilege;
                // UNIVERSAL_CONNECT and any unknown code fall through to "UniversalConnect".
                switch(i)
                {
                case UNIVERSAL_ACCEPT:
                    privilege = "UniversalAccept";
                    break;

                case PREFERENCES_WRITE:
                    privilege = "UniversalPreferencesWrite";
                    break;

                case PREFERENCES_READ:
                    privilege = "UniversalPreferencesRead";
                    break;

                case FILE_ACCESS:
                    privilege = "UniversalFileAccess";
                    break;

                case UNIVERSAL_LISTEN:
                    privilege = "UniversalListen";
                    break;

                default:
                    privilege = "UniversalConnect";
                    break;
                }

                // The result carries the looked-up method and a one-element argument array holding
                // the privilege name.
                return new SecurityCall(PRIVILEGED_CALL, meth, new String[] { privilege });

            } else
            {
                return new SecurityCall();
            }   
        }
        catch(Exception exception)
        {
            // A missing class or file gives the default no-privilege result; any other exception
            // reaches the caller.
            if(exception instanceof ClassNotFoundException || exception instanceof FileNotFoundException)
                return new SecurityCall();
            else
                throw exception;
        }
       catch(NoClassDefFoundError ncdfe)
        {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own handler to
            // map to the default result.
            return new SecurityCall();
        }
     
    }

    private String browserName;
    private boolean netscape;
    private boolean ie;
    private boolean supported;
    private int majorVersion;
    /**
     * Privilege codes accepted by requestPrivilege, followed by the status codes a SecurityCall
     * can hold.
     */
    public static final int UNIVERSAL_CONNECT = 0;
    public static final int UNIVERSAL_LISTEN = 1;
    public static final int UNIVERSAL_ACCEPT = 3;
    public static final int FILE_ACCESS = 6;
    public static final int PREFERENCES_READ = 4;
    public static final int PREFERENCES_WRITE = 5;
    public static final int PRIVILEGED_CALL = 50;
    public static final int PRIVILEGE_UNAVAILABLE = 51;
    public static final int NO_PRIVILEGE = 52;


}
