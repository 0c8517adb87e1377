/*
 * Front end over a CipherSpi chosen from the NetletCrypto provider's property table. getInstance
 * parses a transformation of the form algorithm[/mode[/padding]], finds the class under
 * "Cipher.<algorithm>", instantiates it reflectively and applies mode then padding. Callers then
 * call init with a direction and key before streaming data through update and doFinal, which
 * forward straight to the spi. The static lookup helpers return an Object pair of implementation
 * and provider, or null when no class name is found or a reflective step throws.
 */
package com.sun.portal.netlet.crypt.ciph;

import java.security.Provider;

public class Cipher {

    private boolean initialized = false;
    private final CipherSpi spi;
    private final Provider provider;
    private final String transformation;

    static Object[] createProviderImpl(String
        algType, String algName, Provider provider)
    {
        try
        {
            // An alias entry redirects the class lookup: with "Alg.Alias.Cipher.X" set to "Y", the
            // class name is read from "Cipher.Y".
            String alias = provider.getProperty("Alg.Alias." + algType + "." + algName);
            String className;
            if (alias == null)
                className = provider.getProperty(algType + "." + algName);
            else
                className = provider.getProperty(algType + "." + alias);
            if (className == null)
            {
                return null;
            } else
            {
                // Built through the no-argument constructor; any Throwable, such as a missing
                // class or a failing constructor, is printed and turned into a null result.
                Object classObject =
                        Class.forName(className).newInstance();
                return new Object[]{
                    classObject, provider
                };
            }
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static Cipher getInstance(String transformation)
            throws NetletCryptoException
    {
        // Every failure inside createSpi, including an unknown mode or padding name, comes back as
        // null and is reported here as algorithm not found.
        Object impl[] = createSpi(transformation, NetletCrypto.getInstance());
        if (impl != null) {
            return new Cipher((CipherSpi)impl[0], (Provider)impl[1], transformation);
        } else {
            throw new NetletCryptoException("Algorithm not found. [Cipher."
                + transformation + "]");
        }
    }

    static Object[] findImplementation(String
        algType, String algName) throws NetletCryptoException
    {
        Object impl[];
        impl = createProviderImpl(algType, algName, NetletCrypto.getInstance());
        if (impl != null) {
            return impl;
        } else {
            throw new NetletCryptoException("Algorithm not found. [" + algType
                + "." + algName + "]");
        }
    }

    static Object[] findImplementationWithProvider
        (String algType, String algName, String providerName)
            throws NetletCryptoException
    {
        // The name is only checked for containing "NetletCrypto", so "MyNetletCryptoX" also
        // passes; the lookup then always uses the NetletCrypto instance.
        if (providerName.indexOf("NetletCrypto") < 0) {
            throw new NetletCryptoException("Provider not found. [" +
                (providerName) + "]");
        }
        Object impl[] = createProviderImpl(algType, algName, NetletCrypto.getInstance());
        if (impl != null) {
            return impl;
        } else {
            throw new NetletCryptoException("Algorithm not found. [" +
                algType + "." + algName + "]");
        }
    }

    static String lookupProperty(String algType, String algName,
        Provider provider)
    {
        // Unlike createProviderImpl this does not follow aliases; a miss is printed to standard
        // output and returned as null.
        String value = provider.getProperty(algType + "." + algName);
        if (value == null) {
            System.out.println("Failed for algType=" + algType + " algName="
                    + algName);
        }
        return value;
    }

    public final int update(byte[] inputBytes,
        int inputOffset, int inputLength, byte[] outputBytes,
        int outputOffset)
        throws IllegalStateException, NetletCryptoException
    {
        return spi.update(inputBytes, inputOffset, inputLength,
                outputBytes,
                outputOffset);
    }

    public final int update(byte[] inputBytes,
        int inputOffset, int inputLength, byte[] outputBytes)
        throws IllegalStateException, NetletCryptoException
    {
        // Same as the five-argument form, writing output from index 0.
        return spi.update(inputBytes, inputOffset, inputLength,
                outputBytes, 0);
    }

    public final byte[] doFinal(byte[] inputBytes)
        throws NetletCryptoException
    {
        // Processes the whole array; a null array fails with NullPointerException before reaching
        // the spi.
        return spi.
        doFinal(inputBytes, 0, inputBytes.length);
    }

    public final byte[] doFinal(byte[] inputBytes, int inputOffset, int inputLength)
        throws NetletCryptoException
    {
        return spi.doFinal(inputBytes, inputOffset, inputLength);
    }

    private static Object[] createSpi(
        String transformation, Provider provider)
        throws NetletCryptoException
    {
        String mode, padding;
        String algorithm;
        // Defaults apply to omitted parts: "AES" gives AES/CBC/PKCS#7, "AES/ECB" gives
        // AES/ECB/PKCS#7, and everything after the second slash is taken as padding, so "A/B/C/D"
        // gives padding "C/D".
        mode = "CBC";
        padding = "PKCS#7";
        int slashIdx1 = transformation.indexOf('/');
        int slashIdx2 = transformation.indexOf('/', slashIdx1 + 1);
        if (slashIdx1 == -1) {
            algorithm = transformation;
        } else if (slashIdx2 == -1) {
            algorithm = transformation.substring(0, slashIdx1);
            mode = transformation.substring(slashIdx1 + 1);
        } else {
            algorithm = transformation.substring(0, slashIdx1);
            mode = transformation.substring(slashIdx1 + 1, slashIdx2);
            padding = transformation.substring(slashIdx2 + 1);
        }
        CipherSpi cipherSpi;
        try {
            // The class is chosen by algorithm alone; mode is applied before padding because the
            // padding is built on the mode current when it is set.
            String className = lookupProperty("Cipher", algorithm, provider);
            if (className != null) {
                cipherSpi = (CipherSpi) Class.forName(className).newInstance();
                cipherSpi.setMode(mode);
                cipherSpi.setPadding(padding);
                return new Object[]{cipherSpi, provider};
            }
        } catch (Throwable ex){
            // Any failure here, including a missing class, a failed cast or a rejected mode or
            // padding name, is printed and returned as null.
            ex.printStackTrace();
        }
        return null;
    }

    public final void init(int opMode, byte[] key) throws NetletCryptoException {
        spi.init(opMode, key);
        // Set only after spi.init returns, so an init that throws leaves the flag false.
        initialized = true;
    }

    protected Cipher(CipherSpi spi, Provider provider, String transformation)
    {
        this.spi = spi;
        this.provider = provider;
        this.transformation = transformation;
    }

    public final int getBlockSize() {
        return spi.getBlockSize();
    }

    public final String getAlgorithm() {
        // Returns the full transformation string as given, not just the algorithm part.
        return transformation;
    }

    public final Provider getProvider() {
        return provider;
    }

    public String toString() {
        return "Cipher object: " + transformation;
    }

    /**
     * These values match those BlockCipher.init tests, where 2 means decrypt and everything else
     * encrypts.
     */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    public static final int WRAP_MODE = 3;
    public static final int UNWRAP_MODE = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;

}
