/*
 * Values for the version byte and the type field of the frame header; readHeader skips frames
 * whose type is TYPE_KEEPALIVE.
 */
package com.sun.portal.netlet.econnection;

public interface MessageConstants
{

    public static final short TYPE_PROXY = 2;
    public static final byte VERSION = 1;
    public static final short TYPE_CIPHER = 1;
    public static final short TYPE_KEEPALIVE = 4;
    public static final short TYPE_DATA = 3;

}
