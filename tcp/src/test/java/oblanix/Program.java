package oblanix;

import java.util.TimerTask;
import stubs.ModulEthm1;

/** What the shared keypad tests need of this program: the TCP keypad. */
class Program {

    static int port(ModulEthm1 modul) {
        return modul.portTcp();
    }

    static TimerTask zadanie(manMIDlet klawiatura) {
        return new ClockTimerTask(klawiatura);
    }

    /** A 42-byte state frame as this keypad's konweruj takes it: already decrypted. */
    static byte[] ramka(manMIDlet klawiatura, byte[] jawna) {
        // Frames on the TCP keypad arrive already decrypted, so they are passed on as they are;
        // the copy keeps the caller's array unchanged.
        return jawna.clone();
    }
}
