/*
 * Proxy protocol constants: proxy message kind codes, the five-character tag ESessionMsg compares,
 * and the 512-byte cap on target and name lengths.
 */
package com.sun.portal.netlet.econnection;

public interface ProxyMsgConstants
{

    public static final int TYPE_CONNECT = 1;
    public static final int TYPE_CLOSE = 3;
    public static final int TYPE_ACK = 5;
    public static final int TYPE_SESSION = 2;
    public static final String PROTOCOL_TAG = "RP1.0";
    public static final int MAX_PAYLOAD = 512;
}
