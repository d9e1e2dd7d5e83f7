package oblanix;

import java.util.TimerTask;
import stubs.ModulEthm1;

/** What the shared keypad tests need of this program: the HTTP keypad. */
class Program {

    static int port(ModulEthm1 modul) {
        return modul.portHttp();
    }

    static TimerTask zadanie(manMIDlet klawiatura) {
        return new ClockTimerTask(klawiatura);
    }

    /** A 42-byte state frame as this keypad's konweruj takes it: encrypted under its key, in hex. */
    static byte[] ramka(manMIDlet klawiatura, byte[] jawna) {
        // Cloned because kodowanie encrypts in place; the caller's plain frame stays unchanged.
        byte[] b = jawna.clone();
        Rijndael.kodowanie(b, 0, 42, klawiatura.kluczyk);
        StringBuilder hex = new StringBuilder();
        // Two uppercase hex digits per byte, so 42 bytes become 84 characters.
        for (int i = 0; i < b.length; i++) hex.append(String.format("%02X", b[i] & 0xff));
        return hex.toString().getBytes();
    }
}
