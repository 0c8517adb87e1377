/*
 * Abstract base that adds a CipherGroup to the HeaderMsg header fields, so subclasses can encrypt
 * and decrypt their message bodies with the group's ciphers.
 */
package com.sun.portal.netlet.econnection;

import com.sun.portal.netlet.crypt.ciph.CipherGroup;

public abstract class CipherMsg extends HeaderMsg
{

    public void setCipherGroup(CipherGroup cg)
    {
        cipherGroup = cg;
    }

    public CipherMsg(byte msgType, short type, CipherGroup cg)
    {
        super.msgType = msgType;
        super.type = type;
        cipherGroup = cg;
    }

    public CipherMsg()
    {
    }

    public CipherMsg(CipherGroup cg)
    {
        cipherGroup = cg;
    }

    protected CipherGroup cipherGroup;
}
