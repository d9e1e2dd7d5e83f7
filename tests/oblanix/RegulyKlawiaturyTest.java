/*
 * Runs the keypad's periodic task and konweruj directly, with no module involved. @BeforeClass
 * creates one manMIDlet over the running MIDlet and one task from Program.zadanie, and every test
 * shares them. Tests set manMIDlet's static fields, such as the display, connection counter,
 * marker, TerminalOn and language, and then read the results. Values left by one test stay for the
 * next, so the language and TerminalOn are restored. Program decides per build how a frame reaches
 * konweruj: as hex of the encrypted frame for HTTP, or as plain bytes for TCP.
 */
package oblanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The rules that jobs 12 and 14 rest on: the keypad's periodic task and its reading of a state frame. */
public class RegulyKlawiaturyTest {

    private static manMIDlet klawiatura;
    private static TimerTask zadanie;

    @BeforeClass
    public static void uruchom() {
        Telefon.uruchom();
        Telefon.lista();
        klawiatura = new manMIDlet((MobileKPD) MIDletBridge.getCurrentMIDlet());
        zadanie = Program.zadanie(klawiatura);
    }

    /** The display after one tick of a fresh connection, line 1 showing this time at characters 8-15. */
    private static String poTyknieciu(String czas) {
        manMIDlet.wyswChar = ("ETHM-1  " + czas + "                ").toCharArray();
        manMIDlet.jest_polaczenie = 40;
        zadanie.run();
        return new String(manMIDlet.wyswChar, 8, 8);
    }

    @Test
    public void job12_theClockTicksAndCarries() {
        manMIDlet.TerminalOn = false;
        assertEquals("12:34:57", poTyknieciu("12:34:56"));
        assertEquals("12:35:00", poTyknieciu("12:34:59"));
        // One tick from 12:59:59 carries through both the seconds and the minutes, giving
        // 13:00:00.
        assertEquals("13:00:00", poTyknieciu("12:59:59"));
        assertEquals("10:00:00", poTyknieciu("09:59:59"));
        // The hour wraps after 23, so 23:59:59 becomes 00:00:00.
        assertEquals("00:00:00", poTyknieciu("23:59:59"));
        manMIDlet.TerminalOn = true;
        // In terminal mode the tick leaves the time unchanged.
        assertEquals("12:34:56", poTyknieciu("12:34:56"));
        manMIDlet.TerminalOn = false;
    }

    @Test
    public void job12_theActivityMarkTurnsAndShowsFramesSentAndReceived() {
        manMIDlet.znacznik = '|';
        // With no traffic bits set, the marker advances from '|' to '/'. Bit 1 then gives '+', and
        // bits 1 and 2 together give '*'.
        manMIDlet.znacznik_tmp = 0;
        poTyknieciu("12:00:00");
        assertEquals('/', manMIDlet.znacznik);
        manMIDlet.znacznik_tmp |= 1;
        poTyknieciu("12:00:00");
        assertEquals('+', manMIDlet.znacznik);
        manMIDlet.znacznik_tmp |= 2;
        poTyknieciu("12:00:00");
        assertEquals('*', manMIDlet.znacznik);
        // The test does not clear znacznik_tmp before this fourth tick, which must bring back '|'.
        poTyknieciu("12:00:00");
        assertEquals('|', manMIDlet.znacznik);
    }

    @Test
    public void job14_theWatchdogShowsConnectionError2InTheChosenLanguage() {
        byte jezyk = MobileKPD.language;
        MobileKPD.language = manMIDlet.POLSKI;
        // A counter of 0 triggers the watchdog's connection error.
        manMIDlet.jest_polaczenie = 0;
        zadanie.run();
        // The language is restored before any assertion, so a failure here does not leave it
        // changed for other tests.
        MobileKPD.language = jezyk;
        String wyswietlacz = new String(manMIDlet.wyswChar);
        assertTrue(wyswietlacz, wyswietlacz.startsWith("B\u0142\u0105d po\u0142\u0105czenia "));
        // "(2)" fills characters 29-31, and zajety is set as well.
        assertEquals("(2)", wyswietlacz.substring(29));
        assertTrue(manMIDlet.zajety);
    }

    /** A state frame: these bytes from display position 1 on, the rest blank, and these LEDs on. */
    private static char[] odczytaj(byte jezyk, int[] znaki, int[] diody) {
        byte[] b = new byte[42];
        // Bytes 1-32 hold the two display lines. Byte 0 stays zero, and LED flags go at the given
        // indices, from 33 up in these tests.
        for (int i = 1; i <= 32; i++) b[i] = ' ';
        for (int i = 0; i < znaki.length; i++) b[1 + i] = (byte) znaki[i];
        for (int i = 0; i < diody.length; i++) b[diody[i]] = 1;
        byte biezacy = MobileKPD.language;
        // konweruj picks its character table by MobileKPD.language, so the language is swapped
        // only for this one call.
        MobileKPD.language = jezyk;
        char[] wyswietlacz = new char[32];
        klawiatura.konweruj(Program.ramka(klawiatura, b), wyswietlacz);
        MobileKPD.language = biezacy;
        return wyswietlacz;
    }

    @Test
    public void job12_theDisplaysCharacterTables() {
        char[] polski = odczytaj(manMIDlet.POLSKI, new int[] {0xA3, 'A', 0x81}, new int[0]);
        // 0xA3 must map to Ł, and 0x81, which has no mapping in this table, must show as '?'.
        assertEquals("\u0141A?", new String(polski, 0, 3));
        char[] rosyjski = odczytaj(manMIDlet.ROSYJSKI, new int[] {0xC0}, new int[0]);
        assertEquals('\u0410', rosyjski[0]);
    }

    @Test
    public void job12_theLedsFollowTheFrame() {
        // From the asserts: byte 33 sets alarm, 34 awaria, 35 serwis, 36 czuwanie, 37 wej1 and 38
        // wej2. Two complementary frames check that each flag is also cleared when its byte is 0.
        odczytaj(manMIDlet.ANGIELSKI, new int[0], new int[] {33, 35, 38});
        assertTrue(manMIDlet.alarm && manMIDlet.serwis && manMIDlet.wej2);
        assertTrue(!manMIDlet.awaria && !manMIDlet.czuwanie && !manMIDlet.wej1);
        odczytaj(manMIDlet.ANGIELSKI, new int[0], new int[] {34, 36, 37});
        assertTrue(!manMIDlet.alarm && !manMIDlet.serwis && !manMIDlet.wej2);
        assertTrue(manMIDlet.awaria && manMIDlet.czuwanie && manMIDlet.wej1);
    }
}
