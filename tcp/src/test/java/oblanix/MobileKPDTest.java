/*
 * Drives the MIDlet through Telefon's helpers on every screen before the keypad: language choice,
 * the system form and list, the application password, connecting and exiting. Each test starts the
 * application with uruchom or uruchomPoAngielsku and finds screens, fields and commands by their
 * exact displayed text. A change to any label or message in the program therefore breaks these
 * tests. The private helpers wrap the recurring steps: adding a system and waiting for the list to
 * grow, reading the list as sorted names, and restarting after an exit command.
 */
package oblanix;

import static oblanix.Telefon.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.TreeSet;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import org.junit.Test;

/** Jobs 1-10 of shared/JOBS.md: the screens before the keypad. */
public class MobileKPDTest {

    private static void dodaj(String nazwa, String serwer, String port, String klucz) {
        // Counts entries only when a List is showing. With no systems saved the form is already on
        // screen, so "New" is pressed only when ile > 0. On the first call ile is 0; on the second
        // it is 1.
        int ile = ekran().getCurrent() instanceof List ? lista().size() : 0;
        if (ile > 0) nacisnij("New");
        wpisz("Name", nazwa);
        wpisz("Server:", serwer);
        wpisz("Port:", port);
        wpisz("Key:", klucz);
        nacisnij("Save");
        // The wait needs a List with exactly ile + 1 entries, so a save that replaced an entry
        // instead of adding one times out here.
        czekaj(() -> ekran().getCurrent() instanceof List && lista().size() == ile + 1, "the system saved");
    }

    /** Presses the command, and dismisses the alert that it brings, with this text. */
    private static void alertPo(String komenda, String tekst) {
        nacisnij(komenda);
        // The alert text must match exactly, line breaks included.
        assertEquals(tekst, alert());
        zamknijAlert();
    }

    /** The names on the list of systems, sorted. */
    private static String nazwy() {
        List l = lista();
        // The TreeSet sorts the names and drops duplicates, so two systems named alike show as
        // one. The list Dom, Biuro gives "[Biuro, Dom]".
        TreeSet nazwy = new TreeSet();
        for (int i = 0; i < l.size(); i++) nazwy.add(l.getString(i));
        return nazwy.toString();
    }

    private static void wybierz(String nazwa) {
        List l = lista();
        // If no entry matches, the selection stays as it was.
        for (int i = 0; i < l.size(); i++) if (l.getString(i).equals(nazwa)) l.setSelectedIndex(i, true);
    }

    private static void formularzSystemu() {
        // The form is recognised by its title alone, not by its fields.
        czekaj(() -> ekran().getCurrent() instanceof Form && "ETHM-1".equals(ekran().getCurrent().getTitle()), "the system form");
    }

    private static void restart(String wyjscie) {
        // Asserting that the application stopped before restarting makes a broken exit command
        // fail here, not at a later step.
        nacisnij(wyjscie);
        assertFalse(dziala());
        uruchomPonownie();
    }

    @Test
    public void job1_firstStartChoosesTheLanguageAndKeepsIt() {
        uruchom();
        List jezyki = lista();
        assertEquals(21, jezyki.size());
        // Index 4 of the 21 languages. Both the confirmation and the next start's alert must come
        // in that language, and so must the exit label "Beenden".
        jezyki.setSelectedIndex(4, true);
        nacisnij("OK");
        assertEquals("Sprache wurde geändert.\r\nMobileKPD neustarten.", alert());
        restart("Beenden");
        assertEquals("Ethernet-Modul\n KESTRA 2010", alert());
    }

    @Test
    public void job2_startShowsTheModuleThenTheFormOrTheSavedSystems() {
        uruchom();
        // Index 1 gives the English labels, such as "Exit", that the rest of this test uses.
        lista().setSelectedIndex(1, true);
        nacisnij("OK");
        restart("Exit");
        assertEquals("Internet access module\n KESTRA 2010", alert());
        zamknijAlert();
        formularzSystemu();
        dodaj("Dom", "127.0.0.1", "7090", "klucz1");
        dodaj("Biuro", "127.0.0.2", "7091", "klucz2");
        restart("Exit");
        assertEquals("Internet access module\n KESTRA 2010", alert());
        zamknijAlert();
        assertEquals("[Biuro, Dom]", nazwy());
    }

    @Test
    public void job3_addSystemChecksEmptyFieldsAndPort() {
        uruchomPoAngielsku();
        wpisz("Name", "Dom");
        wpisz("Server:", "127.0.0.1");
        wpisz("Key:", "klucz1");
        // Port is still empty here, so the empty-field check must come before the port check.
        alertPo("Save", "Some fields are empty!");
        wpisz("Port:", "65536");
        alertPo("Save", "Incorrect port!");
        // 65536 is rejected and 65535 accepted, so the port's upper bound is 65535 inclusive.
        wpisz("Port:", "65535");
        // A plain press rather than dodaj, because the form showed without a list first.
        nacisnij("Save");
        assertEquals("[Dom]", nazwy());
        dodaj("Biuro", "127.0.0.2", "7091", "klucz2");
        assertEquals("[Biuro, Dom]", nazwy());
    }

    @Test
    public void job4_editReplacesTheSystem() {
        uruchomPoAngielsku();
        dodaj("Dom", "127.0.0.1", "7090", "klucz1");
        dodaj("Biuro", "127.0.0.2", "7091", "klucz2");
        wybierz("Biuro");
        nacisnij("Edit");
        assertEquals("127.0.0.2", pole("Server:").getString());
        assertEquals("7091", pole("Port:").getString());
        wpisz("Name", "Sklep");
        nacisnij("Save");
        // Editing keeps the count at two, so this waits on the names rather than calling dodaj,
        // which expects growth.
        czekaj(() -> nazwy().equals("[Dom, Sklep]"), "the edited system in place of the old one");
    }

    @Test
    public void job4_anEditLeftForThePasswordDoesNotEraseTheSystemOnNew() {
        uruchomPoAngielsku();
        dodaj("Dom", "127.0.0.1", "7090", "klucz1");
        nacisnij("Edit");
        // The password screen is opened from the edit form. The later add must still keep the
        // edited system Dom.
        nacisnij("Password");
        wpisz("New password", "1234");
        wpisz("Retype password", "1234");
        alertPo("Save", "Password saved");
        dodaj("Biuro", "127.0.0.2", "7091", "klucz2");
        assertEquals("[Biuro, Dom]", nazwy());
    }

    @Test
    public void job5_eraseTheSystemsThenTheFormComesBack() {
        uruchomPoAngielsku();
        dodaj("Dom", "127.0.0.1", "7090", "klucz1");
        dodaj("Biuro", "127.0.0.2", "7091", "klucz2");
        wybierz("Dom");
        nacisnij("Erase");
        assertEquals("[Biuro]", nazwy());
        // Only Biuro is left, so it is erased without wybierz.
        nacisnij("Erase");
        formularzSystemu();
        // Empty Name and Key fields show that nothing of the erased system is left in the form.
        assertEquals("", pole("Name").getString());
        assertEquals("", pole("Key:").getString());
    }

    @Test
    public void job6_connectToASavedSystem() throws Exception {
        uruchomPoAngielsku();
        dodaj("Dom", "127.0.0.1", "7090", "klucz1");
        String port = "" + wolnyPort();
        dodaj("Biuro", "127.0.0.1", port, "klucz2");
        wybierz("Biuro");
        nacisnij("Connect");
        klawiaturaNaEkranie();
        // The saved key and port reach MobileKPD's static fields as the strings that were typed.
        assertEquals("klucz2", MobileKPD.klucz);
        assertEquals(port, MobileKPD.port);
    }

    @Test
    public void job7_connectFromTheFormWithoutSaving() throws Exception {
        uruchomPoAngielsku();
        wpisz("Server:", "127.0.0.1");
        wpisz("Key:", "klucz1");
        // Connecting from the form runs the same checks as Save: empty fields first, then the
        // port, here 70000.
        alertPo("Connect", "Some fields are empty!");
        wpisz("Port:", "70000");
        alertPo("Connect", "Incorrect port!");
        wpisz("Port:", "" + wolnyPort());
        nacisnij("Connect");
        klawiaturaNaEkranie();
        // Nothing was saved, so after the restart and its alert the form appears again, not a
        // list.
        restart("Exit");
        zamknijAlert();
        formularzSystemu();
    }

    @Test
    public void job8_applicationPassword() {
        uruchomPoAngielsku();
        nacisnij("Password");
        wpisz("New password", "1234");
        wpisz("Retype password", "1243");
        alertPo("Save", "Different passwords");
        wpisz("New password", "1234");
        wpisz("Retype password", "1234");
        alertPo("Save", "Password saved");
        restart("Exit");
        // Once a password is set, the start asks for it before showing the form.
        wpisz("Enter password", "1111");
        alertPo("OK", "Wrong password");
        wpisz("Enter password", "1234");
        nacisnij("OK");
        formularzSystemu();

        nacisnij("Password");
        wpisz("Old password", "4321");
        wpisz("New password", "5678");
        wpisz("Retype password", "5678");
        alertPo("Save", "Wrong password");
        wpisz("Old password", "1234");
        wpisz("New password", "5678");
        wpisz("Retype password", "5678");
        alertPo("Save", "Password saved");

        nacisnij("Password");
        wpisz("Old password", "5678");
        // Erase also takes the current password, typed into "Old password".
        alertPo("Erase", "Password removed");
        nacisnij("Password");
        wpisz("New password", "2468");
        wpisz("Retype password", "2468");
        alertPo("Save", "Password saved");
        restart("Exit");
        wpisz("Enter password", "2468");
        nacisnij("OK");
        formularzSystemu();
    }

    @Test
    public void job9_changeTheLanguageLaterOrGoBack() {
        uruchomPoAngielsku();
        dodaj("Dom", "127.0.0.1", "7090", "klucz1");
        nacisnij("Language");
        assertEquals(21, lista().size());
        // Back leaves the language unchanged and returns to the same list of systems.
        nacisnij("Back");
        assertEquals("[Dom]", nazwy());
        nacisnij("Language");
        lista().setSelectedIndex(0, true);
        nacisnij("OK");
        assertEquals("Język zmieniony.\r\nUruchom ponownie MobileKPD.", alert());
        // The exit label is already in the newly chosen language, before the restart.
        restart("Wyjdź");
        assertEquals("Internetowy moduł dostępowy\n KESTRA 2010", alert());
    }

    @Test
    public void job10_exitFromTheListAndTheKeypad() throws Exception {
        uruchom();
        // On a first start the language list shows, and Exit from it ends the application without
        // a language being chosen.
        lista();
        nacisnij("Exit");
        assertFalse(dziala());
        uruchomPoAngielsku();
        nacisnij("Exit");
        assertFalse(dziala());
        uruchomPonownie();
        zamknijAlert();
        dodaj("Dom", "127.0.0.1", "" + wolnyPort(), "klucz1");
        restart("Exit");
        zamknijAlert();
        // With a single system saved, Connect is pressed without selecting anything.
        nacisnij("Connect");
        klawiaturaNaEkranie();
        nacisnij("Exit");
        assertFalse(dziala());
    }
}
