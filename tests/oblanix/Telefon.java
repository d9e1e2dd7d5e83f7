package oblanix;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Test helper: MobileKPD started in MicroEmulator's headless mode and used as a person would. */
class Telefon {

    /** Starts the program, with an empty record store. */
    static void uruchom() {
        Headless.main(new String[] {"--usesystemclassloader", "oblanix.MobileKPD"});
    }

    /** Starts the program again on the same record store: the next start on the phone. */
    static void uruchomPonownie() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /** English chosen on the language list at the first start, Exit, and the next start: the new-system form. */
    static void uruchomPoAngielsku() {
        uruchom();
        lista().setSelectedIndex(1, true);
        nacisnij("OK");
        // Waits for the alert, so Exit is looked for among its commands and not among those of the
        // list.
        alert();
        nacisnij("Exit");
        uruchomPonownie();
        zamknijAlert();
    }

    /** The keypad screen, reached from the form without saving the system. */
    static manMIDlet klawiatura(String serwer, int port, String klucz) {
        uruchomPoAngielsku();
        wpisz("Server:", serwer);
        wpisz("Port:", "" + port);
        wpisz("Key:", klucz);
        nacisnij("Connect");
        return klawiaturaNaEkranie();
    }

    /** The keypad screen, once its connection thread has started. */
    static manMIDlet klawiaturaNaEkranie() {
        manMIDlet klawiatura = (manMIDlet) czekajNa(manMIDlet.class);
        // The keypad can be current before its timer is set, so the wait is on the timer rather
        // than on the screen alone.
        czekaj(() -> klawiatura.timer != null, "the keypad's thread");
        return klawiatura;
    }

    /** A local port where nothing listens. */
    static int wolnyPort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed on return, so the port is
        // left free.
        try (ServerSocket wolny = new ServerSocket(0)) {
            return wolny.getLocalPort();
        }
    }

    static boolean dziala() {
        return MIDletBridge.getCurrentMIDlet() instanceof MobileKPD;
    }

    static DisplayAccess ekran() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable czekajNa(Class rodzaj) {
        czekaj(() -> rodzaj.isInstance(ekran().getCurrent()), rodzaj.getSimpleName());
        return ekran().getCurrent();
    }

    static List lista() {
        return (List) czekajNa(List.class);
    }

    /** The text of the alert on the screen. */
    static String alert() {
        return ((Alert) czekajNa(Alert.class)).getString();
    }

    /** Dismisses the alert on the screen, as its time-out would. */
    static void zamknijAlert() {
        Displayable alert = czekajNa(Alert.class);
        ekran().commandAction(Alert.DISMISS_COMMAND, alert);
        // The dismiss only starts the change of screen, so this waits until another screen has
        // replaced this alert.
        czekaj(() -> ekran().getCurrent() != alert, "the screen after the alert");
    }

    /** Presses the command with this label on the current screen. */
    static void nacisnij(String etykieta) {
        Vector komendy = ekran().getCurrentUI().getCommandsUI();
        for (int i = 0; i < komendy.size(); i++) {
            Command c = ((CommandUI) komendy.elementAt(i)).getCommand();
            // Labels must match exactly; the first match is pressed.
            if (c.getLabel().equals(etykieta)) {
                ekran().commandAction(c, ekran().getCurrent());
                poZdarzeniach();
                return;
            }
        }
        fail("no command " + etykieta + " on " + ekran().getCurrent());
    }

    /** Returns once the events put before it, such as a change of screen, are handled. */
    static void poZdarzeniach() {
        CountDownLatch zrobione = new CountDownLatch(1);
        // The runnable is queued behind the events already posted to this display, so once it
        // counts down, the earlier events have been handled.
        ekran().getDisplay().callSerially(zrobione::countDown);
        try {
            zrobione.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The field with this label, once a form that holds it is on the screen. */
    static TextField pole(String etykieta) {
        TextField[] pole = new TextField[1];
        czekaj(() -> {
            Displayable d = ekran().getCurrent();
            // The instanceof test runs on every pass, so any other screen ends the loop at once
            // and the poll tries again; if several fields share the label, the last one is taken.
            for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
                if (etykieta.equals(((Form) d).get(i).getLabel())) pole[0] = (TextField) ((Form) d).get(i);
            }
            return pole[0] != null;
        }, "the field " + etykieta);
        return pole[0];
    }

    static void wpisz(String etykieta, String tekst) {
        pole(etykieta).setString(tekst);
    }

    static void czekaj(BooleanSupplier warunek, String co) {
        long koniec = System.currentTimeMillis() + 10000;
        while (!warunek.getAsBoolean()) {
            // The condition is checked before the deadline, every 20 ms for up to 10 s.
            if (System.currentTimeMillis() > koniec) fail("waited 10 s for " + co);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
