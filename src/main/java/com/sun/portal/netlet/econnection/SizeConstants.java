package com.sun.portal.netlet.econnection;

/**
 * Various size constants used in Netlet
 */

public interface SizeConstants {
    public static int LENGTH_FIELD_SIZE = 4;
    public static int FLAG_SIZE = 1;
    public static int HEADER_INT_SIZE = 4;
    public static int SHORT_SIZE = 2;
    public static int BYTE_SIZE = 1;
}
