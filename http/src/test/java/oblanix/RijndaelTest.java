/*
 * Tests Rijndael, the cipher built over Rijndael_Algorithm, in two ways. One test encrypts a known
 * 192-bit key and block in place and expects a fixed result and the plaintext back. The other runs
 * kodowanie and dekodowanie over a 42-byte frame, which is two full blocks plus a 10-byte tail.
 */
package oblanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import org.junit.Test;

/** The keypad frames' cipher (jobs 11-13): Rijndael over Rijndael_Algorithm. */
public class RijndaelTest {

    /**
     * Turns each two hex digits into one byte; an odd trailing digit is dropped.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void aes192OfFips197BothWays() {
        Rijndael cipher = new Rijndael(192);
        cipher.initialize(hex("000102030405060708090a0b0c0d0e0f1011121314151617"));
        byte[] blok = hex("00112233445566778899aabbccddeeff");
        cipher.encipher(blok, blok);
        assertArrayEquals(hex("dda97ca4864cdfe06eaf70a0ec0d7191"), blok);
        cipher.decipher(blok, blok);
        assertArrayEquals(hex("00112233445566778899aabbccddeeff"), blok);
    }

    @Test
    public void aFrameOfTwoBlocksAndATailComesBack() {
        // A 12-character string written twice gives a 24-byte key, as a 192-bit key needs.
        byte[] klucz = "tajny       tajny       ".getBytes();
        byte[] ramka = new byte[42];
        for (int i = 0; i < ramka.length; i++) ramka[i] = (byte) (i * 7 + 1);
        byte[] szyfr = ramka.clone();
        Rijndael.kodowanie(szyfr, 0, 42, klucz);
        // od takes 0, 16 and 32, so the last slice is bytes 32-41 and the partial tail must change
        // under encryption too.
        for (int od = 0; od < 42; od += 16) {
            int koniec = Math.min(42, od + 16);
            assertFalse(Arrays.equals(Arrays.copyOfRange(ramka, od, koniec), Arrays.copyOfRange(szyfr, od, koniec)));
        }
        Rijndael.dekodowanie(szyfr, 0, 42, klucz);
        assertArrayEquals(ramka, szyfr);
    }
}
