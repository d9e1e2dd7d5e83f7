package oblanix;

import static oblanix.Telefon.czekaj;

import org.junit.Test;
import stubs.ModulEthm1;

/** Job 11: the handshake under another key than the module's. */
public class BlednyKluczTest {

    @Test
    public void job11_wrongKey() throws Exception {
        ModulEthm1 modul = new ModulEthm1("tajny", "1234", 0, 0);
        try {
            // The keypad uses a key other than the module's "tajny", so the handshake must fail.
            Telefon.klawiatura("127.0.0.1", Program.port(modul), "inny");
            czekaj(() -> new String(manMIDlet.wyswChar).startsWith("Incorrect key"), "Incorrect key");
        } finally {
            modul.close();
        }
    }
}
