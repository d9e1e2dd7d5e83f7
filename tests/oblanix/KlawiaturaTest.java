package oblanix;

import static oblanix.Telefon.czekaj;
import static oblanix.Telefon.ekran;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.ModulEthm1;

/** Jobs 11-13 of shared/JOBS.md: the keypad connected to the module stand-in, used key by key. */
public class KlawiaturaTest {

    private static ModulEthm1 modul;
    private static manMIDlet klawiatura;

    @BeforeClass
    public static void polacz() throws Exception {
        modul = new ModulEthm1("tajny", "1234", 0, 0);
        klawiatura = Telefon.klawiatura("127.0.0.1", Program.port(modul), "tajny");
        czekaj(() -> linia(1).startsWith("ETHM-1  "), "the module's display");
        Thread.sleep(3000); // a person's pause before the first key, long enough for the JIT to compile the send loop
    }

    @AfterClass
    public static void zamknij() throws Exception {
        modul.close();
    }

    static String linia(int numer) {
        // wyswChar holds two 16-character lines: numer 1 reads characters 0-15, and numer 2 reads
        // 16-31.
        return new String(manMIDlet.wyswChar, 16 * (numer - 1), 16);
    }

    private static void klawisze(String klawisze) {
        for (char k : klawisze.toCharArray()) {
            // '#' and '*' map to their keys and digits to KEY_NUM0 plus the digit, so '3' gives
            // KEY_NUM3. Any other character gives a code no key has.
            ekran().keyPressed(k == '#' ? Canvas.KEY_POUND : k == '*' ? Canvas.KEY_STAR : Canvas.KEY_NUM0 + k - '0');
        }
        Telefon.poZdarzeniach();
    }

    private static void czekajNaLinie2(String tekst) {
        czekaj(() -> linia(2).trim().equals(tekst), "line 2: " + tekst);
    }

    @Test
    public void job11_12_connectsAndShowsTheModuleWithItsClock() {
        assertTrue(linia(1), linia(1).matches("ETHM-1  \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(manMIDlet.jest_polaczenie > 0);
        assertFalse(manMIDlet.zajety);
    }

    @Test
    public void job13_codeWithHashArmsThenDisarms() {
        klawisze("1234");
        assertEquals(4, manMIDlet.ile_razy);
        klawiatura.repaint();
        czekaj(() -> new String(manMIDlet.wyswChar, 16, 4).equals("****"), "the digits as asterisks");
        klawisze("#");
        czekaj(() -> manMIDlet.czuwanie, "the armed LED on");
        czekajNaLinie2("1234#");
        klawisze("1234#");
        czekaj(() -> !manMIDlet.czuwanie, "the armed LED off");
    }

    @Test
    public void job13_wrongCodeChangesNothing() {
        // A wrong code with # must leave the armed state as it was.
        klawisze("9999#");
        czekajNaLinie2("Wrong code");
        assertFalse(manMIDlet.czuwanie);
    }

    @Test
    public void job13_oneDigitWithHashSendsTheDigitsKey() {
        klawisze("5#");
        czekajNaLinie2("Key 53");
    }

    @Test
    public void job13_arrowAloneAndAfterACode() {
        ekran().keyPressed(klawiatura.getKeyCode(Canvas.UP));
        czekajNaLinie2("Key 28");
        klawisze("12");
        ekran().keyPressed(klawiatura.getKeyCode(Canvas.LEFT));
        czekajNaLinie2("12 11");
    }

    @Test
    public void job13_terminalModeSendsEachKey() {
        klawisze("1234*");
        czekaj(() -> manMIDlet.TerminalOn, "terminal mode");
        klawisze("7");
        czekajNaLinie2("Key 23");
        klawisze("*");
        czekaj(() -> !manMIDlet.TerminalOn, "terminal mode off");
        czekajNaLinie2("Key 27");
    }
}
