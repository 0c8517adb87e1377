/*
 * Checks the project's Cipher against javax.crypto. For each CASES row it encrypts with a fixed
 * key, compares the result with the JDK cipher of the matching transformation (CBC with a zero
 * IV), and decrypts two successive doFinal results. Other tests cover keying a CipherGroup from a
 * SessionKey, the Null cipher, and the transformations, padding and key lengths that are refused.
 */
package com.sun.portal.netlet.crypt.ciph;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.sun.portal.netlet.econnection.SessionKey;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CipherTest
{
  private static final byte[] PLAIN = "The client carries this text through the gateway.".getBytes();

  private static byte[] key(int length)
  {
    byte[] k = new byte[length];
    for (int i = 0; i < length; i++) {
      // Each key byte is 17*i+3 cut to a byte. For example, i=15 gives 258, which becomes 2.
      k[i] = (byte)(17 * i + 3);
    }
    return k;
  }

  /** Our transformation, the JDK's, the JDK's key algorithm and the key length. */
  private static final String[][] CASES = {
    { "DES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding", "DES", "8" },
    { "TripleDES", "DESede/CBC/PKCS5Padding", "DESede", "24" },
    { "Rijndael/CBC/PKCS#7", "AES/CBC/PKCS5Padding", "AES", "16" },
    { "Rijndael/ECB/PKCS5Padding", "AES/ECB/PKCS5Padding", "AES", "32" },
    { "RC4/CBC/NoPadding", "ARCFOUR", "ARCFOUR", "16" },
  };

  @Test
  public void encryptsAsTheJdkAndDecryptsSuccessiveCalls() throws Exception
  {
    for (String[] c : CASES) {
      byte[] k = key(Integer.parseInt(c[3]));
      Cipher encrypt = Cipher.getInstance(c[0]);
      encrypt.init(Cipher.ENCRYPT_MODE, k);
      byte[] first = encrypt.doFinal(PLAIN);
      // A second doFinal on the same instance must decrypt on its own. The assert at the end shows
      // that doFinal starts each call afresh.
      byte[] second = encrypt.doFinal(PLAIN, 4, 20);

      javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(c[1]);
      SecretKeySpec spec = new SecretKeySpec(k, c[2]);
      if (c[1].contains("CBC")) {
        // The JDK side uses an all-zero IV of one block, so equal output means the project's CBC
        // starts from a zero IV as well.
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(new byte[jdk.getBlockSize()]));
      } else {
        // ARCFOUR and ECB take no IV. The row "RC4/CBC/NoPadding" equals plain ARCFOUR, so the
        // mode named for RC4 has no effect.
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
      }
      assertArrayEquals(c[0], jdk.doFinal(PLAIN), first);

      Cipher decrypt = Cipher.getInstance(c[0]);
      decrypt.init(Cipher.DECRYPT_MODE, k);
      assertArrayEquals(c[0], PLAIN, decrypt.doFinal(first));
      assertEquals(c[0], new String(PLAIN, 4, 20), new String(decrypt.doFinal(second)));
    }
  }

  @Test
  public void groupIsKeyedWithTheSessionKeyBytes() throws Exception
  {
    // With 128 key bits, a 32-byte session key encrypts exactly as AES keyed with its first 16
    // bytes.
    CipherGroup group = new CipherGroup("Rijndael/CBC/PKCS5Padding", new SessionKey(key(32)), 128);
    javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
    jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(key(16), "AES"), new IvParameterSpec(new byte[16]));
    assertArrayEquals(jdk.doFinal(PLAIN), group.getEncryptCipher().doFinal(PLAIN));
  }

  @Test
  public void nullCipherReturnsItsInput() throws Exception
  {
    Cipher c = Cipher.getInstance("Null/ECB/NoPadding");
    // The Null cipher accepts a null key.
    c.init(Cipher.ENCRYPT_MODE, null);
    assertArrayEquals(PLAIN, c.doFinal(PLAIN));
  }

  @Test
  public void unknownAlgorithmOrModeIsRefused()
  {
    // An unknown algorithm, mode or padding is refused by getInstance itself, before any init.
    String[] unknown = { "Blowfish", "DES/OFB/NoPadding", "Rijndael/CBC/ISO10126" };
    for (String t : unknown) {
      try {
        Cipher.getInstance(t);
        fail(t);
      } catch (NetletCryptoException expected) {
      }
    }
  }

  @Test(expected = NetletCryptoException.class)
  public void partialBlockWithoutPaddingIsRefused() throws Exception
  {
    Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
    c.init(Cipher.ENCRYPT_MODE, key(8));
    // 13 bytes is not a multiple of DES's 8-byte block, and without padding doFinal refuses it.
    c.doFinal(new byte[13]);
  }

  @Test(expected = NetletCryptoException.class)
  public void tripleDesKeyOfWrongLengthIsRefused() throws Exception
  {
    // Only the 24-byte key from CASES works. A 16-byte key is refused at init.
    Cipher.getInstance("TripleDES/ECB/NoPadding").init(Cipher.ENCRYPT_MODE, key(16));
  }
}
