package oblanix;

import static oblanix.Telefon.czekaj;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import stubs.ModulEthm1;

/** Job 14: the module goes away while the keypad is connected. */
public class PolaczenieZerwaneTest {

    @Test
    public void job14_connectionLost() throws Exception {
        ModulEthm1 modul = new ModulEthm1("tajny", "1234", 0, 0);
        Telefon.klawiatura("127.0.0.1", Program.port(modul), "tajny");
        czekaj(() -> new String(manMIDlet.wyswChar).startsWith("ETHM-1  "), "the module's display");
        // Closing the module before the key presses makes sending fail, which shows error (3),
        // unlike (1) when nothing listens and (2) from the watchdog.
        modul.close();
        Telefon.ekran().keyPressed(Canvas.KEY_NUM5);
        Telefon.ekran().keyPressed(Canvas.KEY_POUND);
        czekaj(() -> new String(manMIDlet.wyswChar).equals("Connection error             (3)"), "Connection error (3)");
    }
}
