package oblanix;

import static oblanix.Telefon.czekaj;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import org.junit.Test;
import stubs.ModulEthm1;

/** Job 11: the module already serving another keypad. */
public class ZajetyTest {

    @Test
    public void job11_serverBusy() throws Exception {
        ModulEthm1 modul = new ModulEthm1("tajny", "1234", 0, 0);
        // Another client connects first and reads 16 bytes of its exchange, so the module is taken
        // before the keypad tries.
        try (Socket inna = new Socket(InetAddress.getLoopbackAddress(), modul.portTcp())) {
            new DataInputStream(inna.getInputStream()).readFully(new byte[16]);
            Telefon.klawiatura("127.0.0.1", modul.portTcp(), "tajny");
            czekaj(() -> new String(manMIDlet.wyswChar).startsWith("Server busy"), "Server busy");
        } finally {
            modul.close();
        }
    }
}
