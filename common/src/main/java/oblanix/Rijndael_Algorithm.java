/*
 * Runs AES on single 16-byte blocks through the JDK's Cipher. makeKey wraps the raw key bytes in a
 * SecretKeySpec handed back as a plain Object, and blockEncrypt and blockDecrypt cast it back and
 * pass it to block. block builds and initialises a new Cipher on every call, so no cipher state
 * carries over from one block to the next.
 */
package oblanix;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Rijndael (AES) block cipher on one 16-byte block, done by the JDK's AES
 */
final class Rijndael_Algorithm
{
    /**
     * ECB without padding keeps each call to exactly one block, so any chaining between blocks is
     * up to the caller.
     */
    private static final String AES = "AES/ECB/NoPadding";

    static Object makeKey(byte[] key)
    {
        return new SecretKeySpec(key, "AES");
    }

    static void blockEncrypt(byte[] in, byte[] result, int inOffset, Object sessionKey)
    {
        block(Cipher.ENCRYPT_MODE, in, result, inOffset, sessionKey);
    }

    static void blockDecrypt(byte[] in, byte[] result, int inOffset, Object sessionKey)
    {
        block(Cipher.DECRYPT_MODE, in, result, inOffset, sessionKey);
    }

    private static void block(int mode, byte[] in, byte[] result, int inOffset, Object sessionKey)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(AES);
            // A key whose length AES does not accept fails here, and the resulting
            // GeneralSecurityException becomes a RuntimeException.
            cipher.init(mode, (SecretKeySpec) sessionKey);
            // Reads 16 bytes of in from inOffset and always writes them to result[0..15], whatever
            // inOffset is.
            cipher.doFinal(in, inOffset, 16, result, 0);
        }
        catch (java.security.GeneralSecurityException e)
        {
            throw new RuntimeException(e.toString());
        }
    }
}
