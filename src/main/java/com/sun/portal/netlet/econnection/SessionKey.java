/*
 * Holds a 32-byte key built from raw bytes, from a fixed default string, or from selected bytes of
 * a Base64-decoded string, and hands out copies of the key or of its leading bytes.
 */
package com.sun.portal.netlet.econnection;

public class SessionKey implements KeyConstants { 
    
    protected byte[] key = new byte[32];
    protected int keyLength = key.length;
    private final int keyVersion = 5; 
    
    public SessionKey() {
        this("SESSION_KEY_PLACEHOLDER_32_BYTES".getBytes());
    }
    
    /**
     * Copies the first 32 bytes, so cookie must hold at least 32.
     */
    public SessionKey(byte[] cookie) { 
	// copies the given bytes into the key
	System.arraycopy(cookie, 0, key, 0, key.length);
    }

    public SessionKey(String keyString) { 
	// The decoded array must hold at least 62 bytes, since index 61 is read; an empty string skips
	// the selection and leaves key as allocated.
	byte[] ssid = Base64.decode(keyString.getBytes());
	if(keyString.length() != 0) { 
                
		key[0] = ssid[5]; 
                key[1] =ssid[0];
                key[2] =ssid[3];
                key[3] =ssid[1];
                key[4] =ssid[7];
                key[5] =ssid[9];
                key[6] =ssid[10];
                key[7] =ssid[25];
                key[8] =ssid[12];
                key[9] =ssid[13];
                key[10] =ssid[14];
                key[11] =ssid[20];
                key[12] =ssid[16];
                key[13] =ssid[17];
                key[14] =ssid[8];
                key[15] =ssid[24];
                key[16] =ssid[38];
                key[17] =ssid[42];
                key[18] =ssid[26];
                key[19] =ssid[40];
                key[20] =ssid[34];
                key[21] =ssid[28];
                key[22] =ssid[32];
                key[23] =ssid[27];
                key[24] =ssid[35];
                key[25] =ssid[31];
                key[26] =ssid[30];
                key[27] =ssid[50];
                key[28] =ssid[44];
                key[29] =ssid[61];
                key[30] =ssid[58];
                key[31] =ssid[48];
        }
    }
    
    public byte[] getKeyPrefix(int bits) {
	// Values up to 32 are read as byte counts and larger ones as bits, so 16 and 128 both give 16
	// bytes; bits must not exceed 256, or the copy asks for more than the 32 stored bytes.
	int numBytes = bits;
	if(bits > 32) {
            numBytes = bits/8;
	} 
	byte[] newKey = new byte[numBytes];
	System.arraycopy(key, 0, newKey, 0, numBytes);
	return newKey;
    }
    
    public byte[] getKey() {
	byte newKey[] = new byte[key.length];
	System.arraycopy(key, 0, newKey, 0, key.length);
        return newKey;
    }
    
    /**
     * Fixed at 32 when the object is built; setKey does not change it.
     */
    public int getKeyLength() { 
        return(keyLength);
    }
    
    public void setKey(byte[] new_key) {
	System.arraycopy(new_key, 0, key, 0, key.length);
    }
}
