/*
 * With no server on the port from wolnyPort, the display must read exactly "Connection error"
 * padded to 29 characters and followed by "(1)".
 */
package oblanix;

import static oblanix.Telefon.czekaj;

import org.junit.Test;

/** Job 11: nothing listening where the system points. */
public class BrakModuluTest {

    @Test
    public void job11_nothingListening() throws Exception {
        Telefon.klawiatura("127.0.0.1", Telefon.wolnyPort(), "tajny");
        czekaj(() -> new String(manMIDlet.wyswChar).equals("Connection error             (1)"), "Connection error (1)");
    }
}
