package oblanix;

import static oblanix.Telefon.czekaj;

import java.net.ServerSocket;
import org.junit.Test;

/** Job 11: nothing listening where the system points. */
public class BrakModuluTest {

    @Test
    public void job11_nothingListening() throws Exception {
        int port;
        try (ServerSocket wolny = new ServerSocket(0)) {
            port = wolny.getLocalPort();
        }
        Telefon.klawiatura("127.0.0.1", port, "tajny");
        czekaj(() -> new String(manMIDlet.wyswChar).equals("Connection error             (1)"), "Connection error (1)");
    }
}
