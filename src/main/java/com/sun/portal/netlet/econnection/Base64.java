/*
 * Converts bytes to and from base64 text using a 64-entry alphabet table and a reverse lookup
 * table built from it. encode takes the input three bytes at a time and writes four output bytes
 * for each group. It then handles a one- or two-byte tail and fills any remaining slots with
 * padding byte 61. decode strips that padding, maps each byte through decodeTable, and packs each
 * four 6-bit values back into three bytes.
 */
package com.sun.portal.netlet.econnection;

public class Base64
{

    public static byte[] encode(byte input[])
    {
        // Output size rounds up to whole 4-byte groups: 4 input bytes give (4+2)/3*4 = 8, and an
        // empty input gives 0.
        byte output[] = new byte[(input.length + 2) / 3 * 4];
        int i = 0;
        // j starts at -1 because every write pre-increments it.
        int j = -1;
        // With the two i++ in the body, each pass advances i by 3; for 4 input bytes the loop
        // handles bytes 0..2 and leaves i at 3.
        for(; i + 2 < input.length; i++)
        {
            byte b0 = input[i++];
            byte b1 = input[i++];
            byte b2 = input[i];
            j++;
            output[j] = encodeTable[b0 >>> 2 & 0x3f];
            j++;
            output[j] = encodeTable[(b0 << 4 & 0x30) + (b1 >>> 4 & 0xf)];
            j++;
            output[j] = encodeTable[(b1 << 2 & 0x3c) + (b2 >>> 6 & 3)];
            j++;
            output[j] = encodeTable[b2 & 0x3f];
        }

        // One byte left (for example length 4 with i at 3) yields two characters and two padding
        // bytes.
        if(input.length - 1 - i == 0)
        {
            byte last = input[i];
            int zero = 0;
            j++;
            output[j] = encodeTable[last >>> 2 & 0x3f];
            j++;
            output[j] = encodeTable[(last << 4 & 0x30) + (zero >>> 4 & 0xf)];
            j++;
            output[j] = 61;
            j++;
            output[j] = 61;
        } else
        if(input.length - 1 - i == 1)
        {
            // Two bytes left yield three characters and one padding byte.
            byte first = input[i];
            byte second = input[i + 1];
            int zero = 0;
            j++;
            output[j] = encodeTable[first >>> 2 & 0x3f];
            j++;
            output[j] = encodeTable[(first << 4 & 0x30) + (second >>> 4 & 0xf)];
            j++;
            output[j] = encodeTable[(second << 2 & 0x3c) + (zero >>> 6 & 3)];
            j++;
            output[j] = 61;
        }
        // Any output slot not yet written gets padding; when the input length is a multiple of 3,
        // ++j reaches output.length at once and the array returns as is.
        do
        {
            if(++j >= output.length)
                return output;
            output[j] = 61;
        } while(true);
    }

    public static String encodeString(String s)
    {
        if(s == null)
            return null;
        byte b[] = s.getBytes();
        return new String(encode(b));
    }

    public static byte[] decode(byte input[])
    {
        if(input == null)
            return null;
        int i;
        // strip trailing '=' padding
        for(i = input.length; i > 0 && input[i - 1] == 61; i--) { }
        // Every 4 characters give 3 bytes, rounded down: two characters plus two padding bytes
        // leave i = 2 and one output byte, while 3 unpadded characters give 9/4 = 2 bytes.
        byte output[] = new byte[i * 3 / 4];
        // The caller's array is overwritten in place with 6-bit values; padding bytes are not in
        // the table and become 0.
        for(int j = 0; j < input.length; j++)
            input[j] = decodeTable[input[j]];

        int k = 0;
        int l;
        // Handles only full 3-byte groups; when i*3/4 is not a multiple of 3, the checks after the
        // loop fill the last one or two output bytes.
        for(l = 0; l < output.length - 2; l += 3)
        {
            output[l] = (byte)(input[k] << 2 & 0xff | input[k + 1] >>> 4 & 3);
            output[l + 1] = (byte)(input[k + 1] << 4 & 0xff | input[k + 2] >>> 2 & 0xf);
            output[l + 2] = (byte)(input[k + 2] << 6 & 0xff | input[k + 3] & 0x3f);
            k += 4;
        }

        if(l < output.length)
            output[l] = (byte)(input[k] << 2 & 0xff | input[k + 1] >>> 4 & 3);
        l++;
        if(l < output.length)
            output[l] = (byte)(input[k + 1] << 4 & 0xff | input[k + 2] >>> 2 & 0xf);
        return output;
    }

    private static byte encodeTable[] = {
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
        75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
        85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
        101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
        111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
        121, 122, 48, 49, 50, 51, 52, 53, 54, 55,
        56, 57, 43, 47
    };
    private static byte decodeTable[];

    static 
    {
        decodeTable = new byte[128];
        // The reverse table is indexed by each alphabet byte's value and gives back its position
        // 0..63; it has 128 entries, one for each 7-bit value.
        for(int i = 0; i < encodeTable.length; i++)
            decodeTable[encodeTable[i]] = (byte)i;

    }
}
