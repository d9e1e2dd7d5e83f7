/*
 * Keeps a list of saved connection entries (name, server, port, key) in record stores and lets the
 * user pick, add, edit or delete one. It then hands the chosen server, port and key to a newly
 * started manMIDlet screen. Three stores are used: one for entries, one for an 8-byte zero-padded
 * numeric password and one for a single language byte, and each reports its changes to this class,
 * which rebuilds the entry list. startApp calls initialize once, and initialize reads the language
 * before creating any screen because the labels are taken from the translation tables at that
 * index. commandAction dispatches by comparing the command with the objects created in initialize,
 * and entry saves run on a separate thread through run.
 */
package oblanix;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Acts as the MIDlet, as the listener for every screen and alert it creates, as the listener for
 * all three record stores, and as the Runnable behind the save thread.
 */
public class MobileKPD extends MIDlet implements CommandListener, RecordListener, Runnable {

    /**
     * Number of languages; every translation table below must hold exactly this many entries,
     * because each table is read as table[language] and the stored language byte is accepted only
     * when below this count.
     */
    public static final int LANGUAGE_COUNT=21;
    /**
     * Names shown in the language picker; an item's position in this array is the byte written to
     * the language store, so order here fixes the meaning of stored values.
     */
    public static final String[] lista_jezykow = {"POLSKI","ENGLISH","УКРАЇНСЬКА","РУССКИЙ","DEUTSCH","SLOVENSKY","ITALIANO","ČESKY","MAGYAR","NEDERLANDSE","IRISH","NORSK","DANSK","ÍSLENSKA","GREEK","FRANCAIS","ESPANOL","PORTUGUĘS","SUOMI","SLOVENSCINA","SWEDISH"};

    /**
     * Each table from here on is indexed by language, so a new language needs an entry appended at
     * the same position in every table.
     */
    public static final String[] edytuj_jezyk = {"Język","Language","Мова","Язык","Sprache","Jazyk","Language","Jazyk","Nyelv","Taal","Language","Sprĺk","Sprog","Tungumál","Language","Language","Idioma","Linguagem","Kieli","Language","Language"};
    public static final String[] wyjdz = {"Wyjdź","Exit","Вихід","Выход","Beenden","Koniec","Exit","Konec","Kilépés","Einde","Exit","Avslutt","Afslut","Hćtta","Exit","Sortez","Salida","Sair","Poistu","Exit","Exit"};
    public static final String[] internetowy_modul = {"Internetowy moduł dostępowy\n KESTRA 2010","Internet access module\n KESTRA 2010","Ethernet-модуль\n KESTRA 2010","Ethernet-модуль\n KESTRA 2010","Ethernet-Modul\n KESTRA 2010","Internetovy modul KESTRA 2010","Internet access module\n KESTRA 2010","Internetový příst. modul\n KESTRA 2010","Internet elérés modul\n KESTRA 2010","Internet toegang module\n KESTRA 2009","Internet access module\n KESTRA 2010","Internett adgangs-modul\n KESTRA 2010","Internet interface\n KESTRA 2010","Internet ađgangs module\n KESTRA 2010","Internet access module\n KESTRA 2010","Module internet \n KESTRA 2010","Módulo de acceso a Internet\n KESTRA 2010","Modulo de Acesso a Internet\n KESTRA 2010","Internet yhteys moduli\n KESTRA 2010","Internet access module\n KESTRA 2010","Internet access module\n KESTRA 2010"};
    public static final String[] blad = {"Błąd","Error","Помилка","Ошибка","Fehler","Chyba","Error","Chyba","Hiba","Fout","Error","Feil","Fejl","Villa","Error","Error","Error","Erro","Virhe","Error","Error"};
    public static final String[] nieprawidlowy_port = {"Nieprawidłowy port!","Incorrect port!","Неправиьный порт","Неправиьный порт","Falscher Port!","Nespravny port!","Incorrect port!","Nesprávný port!","Helytelen port!","Poort Fout!","Incorrect port!","Feil port!","Forkert port!","Ekki rétt port!","Incorrect port!","Port incorrect!","Puerto incorrecto!","Porta Incorrecta!","Virheellinen portti!","Incorrect port!","Incorrect port!"};
    public static final String[] niektore_pola_puste = {"Niektóre pola są puste!","Some fields are empty!","Деякі поля залишились незаповненими!","Некоторые поля незаполнены !","Es gibt leere Felder!","Niektore polia su prazdne!","Some fields are empty!","Některé položky jsou prázdné!","Néhány mező üres!","Voer alle velden in!","Some fields are empty!","Noen felt er tomme!","Nogle felter er ikke udfyldt!","Sumir gluggar eru tómir!","Some fields are empty!","Quelques champs vides!","Algunas áreas están vacías!","Alguns Campos estăo Vazios!","Tyhjiä kenttiä!","Some fields are empty!","Some fields are empty!"};
    public static final String[] zapisz = {"Zapisz","Save","Зберегти","Сохранить","Speichern","Zapis","Save","Uložit","Mentés","Opslaan","Save","Lagre","Gem","Vista","Save","Sauvegarder","Salvar","Guardar","Tallenna","Save","Save"};

    public static final String[] anuluj = {"Anuluj","Cancel","Відмінити","Отмена","Abbrechen","Zrus","Cancel","Zrušit","Törlés","Annuleer","Cancel","Avbryt","Fortryd","Hćtta","Cancel","Annuler","Cancelar","Cancelar","Peruuta","Cancel","Cancel"};
    public static final String[] polacz = {"Połącz","Connect","З'єднати","Соединить","Verbinden","Spoj","Connect","Připojit","Csatlakozás","Verbind","Connect","Tilkoble","Forbind","Tengjast","Connect","Connecter","Contactar","Ligar","Yhdistä","Connect","Connect"};
    public static final String[] nowy = {"Nowy","New","Нова система","Новая","Neu","Novy","New","Nové","Új","Nieuw","New","Ny","Ny","Nýtt","New","Nouveau","Nuevo","Novo","Uusi","New","New"};
    public static final String[] wroc = {"Wróc","Back","Назад","Назад","Zurück","Naspat","Back","Zpět","Vissza","Terug","Back","Tilbake","Tilbage","Til baka","Back","Retour","Atrás","Voltar","Takaisin","Back","Back"};
    public static final String[] skasuj = {"Skasuj","Erase","Видалити","Удалить","Löschen","Vymaz","Erase","Vymazat","Töröl","Wis","Erase","Slett","Slet","Eyđa","Erase","Effacer","Borrar","Apagar","Tyhjennä","Erase","Erase"};
    public static final String[] edytuj = {"Edytuj","Edit","Редагувати","Редактироать","Editieren","Edituj","Edit","Změna","Szerkeszt","Bewerk","Edit","Endre","Ćndre","Breyta","Edit","Editer","Editar","Editar","Muokkaa","Edit","Edit"};
    public static final String[] wybierz_system = {"Wybierz system:","Choose a system:","Обрати систему:","Выбрать систему","System wählen:","Vyber system:","Choose a system:","Vyberte systém:","Válasszon rendszert:","Kies een systeem:","Choose a system:","Velg et system:","Vćlg et system:","Veldu kerfi:","Choose a system:","Choisir un systčme:","Elige sistema:","Escolha o Sistema:","Valitse järjestelmä:","Choose a system:","Choose a system:"};
    public static final String[] nazwa = {"Nazwa","Name","Назва","Имя","Name","Meno","Name","Jméno","Név","Naam","Name","Navn","Navn","Nafn","Name","Nom","Nombre","Nome","Nimi","Name","Name"};
    public static final String[] serwer = {"Serwer:","Server:","Сервер:","Сервер:","Server:","Server:","Server:","Server:","Szerver:","Server:","Server:","Server:","Server:","Netţjónn:","Server:","Serveur:","Servidor:","Server:","Palvelin:","Server:","Server:"};
    public static final String[] port_s = {"Port:","Port:","Порт:","Порт:","Port:","Port:","Port:","Port:","Port:","Poort:","Port:","Port:","Port:","Port:","Port:","Port:","Puerto:","Port:","Portti:","Port:","Port:"};
    public static final String[] klucz_s = {"Klucz:","Key:","Ключ:","Ключ:","Key:","Kluc:","Key:","Klíč:","Kulcs:","Sleutel:","Key:","Nřkkel:","Nřgle:","Lykill:","Key:","Clé:","Llave:","Botăo:","Avain:","Key:","Key:"};    
    public static final String[] edytuj_haslo = {"Hasło","Password","Пароль","Пароль","Passwort","Heslo","Password","Heslo","Jelszó","Paswoord","Password","Passord","Password","Ađgangsorđ","Password","Code","Contrasena","Codigo","Salasana","Password","Password"};
    public static final String[] haslo = {"Hasło","Password","Пароль","Пароль","Passwort","Heslo","Password","Heslo","Jelszó","Paswoord","Password","Passord","Password","Ađgangsorđ","Password","Code","Contrasena","Codigo","Salasana","Password","Password"};

    public static final String[] stare_haslo = {"Stare hasło","Old password","Старий пароль","Старый пароль","Altes Passwort","Stare heslo","Old password","Staré heslo","Régi jelszó","Oud Paswoord","Old password","Gammelt passord","Gl. password","Gamla ađgangsorđiđ","Old password","Ancien code","Contrasena antigua","Codigo Antigo","Vanha salasana","Old password","Old password"};
    public static final String[] nowe_haslo = {"Nowe hasło","New password","Новий пароль","Новый пароль","Neues Passwort","Nove heslo","New password","Nové heslo","Új jelszó","Nieuw Paswoord","New password","Nytt passord","Nyt password","Nýtt ađgangsorđ","New password","Nouveau code","Contrasena nueva","Novo Codigo","Uusi salasana","New password","New password"};
    public static final String[] powtorz_haslo = {"Powtórz hasło","Retype password","Повторне введення пароля","Повторно введите пароль","Passwort wiederholen","Zopakuj heslo","Retype password","Zopakovat heslo","Jelszó újra","Herhaal Paswoord","Retype password","Gjenta passord","Gentag password","Sláđu aftur inn ađgangsorđ","Retype password","Retyper code","Repite contrasena","Confirme Codigo","Salasana uudelleen","Retype password","Retype password"};
    public static final String[] podaj_haslo = {"Podaj hasło","Enter password","Ввести пароль","Введите пароль","Passwort eingeben","Vloz heslo","Enter password","Vložte heslo","Jelszó bevitel","Voer Paswoord in","Enter password","Tast inn passord","Indtast password","Sláđu inn ađgangsorđ","Enter password","Enter code","Introduzca contrasena","Introduzir Codigo","Syötä salasana","Enter password","Enter password"};
    public static final String[] bledne_haslo = {"Błędne hasło !!!","Wrong password","Неправильний пароль","Неверный пароль","Falsches Passwort","Zle heslo","Wrong password","Chybné heslo","Hibás jelszó","Foutief Paswoord","Wrong password","Feil passord","Forkert password","Rangt ađgangsorđ","Wrong password","Code incorrect","Contrasena incorrecta","Codigo Errado","Väärä salasana","Wrong password","Wrong password"};
    public static final String[] rozne_hasla = {"Różne hasła !!!","Different passwords","Паролі не співпадають","Пароли не совпадают","Die Passwörter stimmen nicht überein","Odlisne hesla","Different passwords","Různá hesla","Eltérő jelszavak","Verschillende Paswoorden","Different passwords","Ulike passord","Forskellige passwords","Öđruvísi ađgangsorđ","Different passwords","Différents codes","Contrasenas diferentes","Codigos Diferentes","Salasanat eroavat","Different passwords","Different passwords"};
    public static final String[] haslo_zapisane = {"Hasło zapisane","Password saved","Пароль змінений","Пароль изменен","Passwort gespeichert","Heslo ulozene","Password saved","Heslo uloženo","Jelszó mentve","Paswoord Opgeslagen","Password saved","Passord lagret","Password gemt","Ađgangsorđ vistađ","Password saved","Code sauvé","Contrasena guardada","Codigo Guardado","Salasana tallennettu","Password saved","Password saved"};
    public static final String[] haslo_usuniete = {"Hasło usunięte","Password removed","Пароль видалений","Пароль удален","Passwort gelöscht","Heslo vymazane","Password removed","Heslo odebráno","Jelszó eltávolítva","Paswoord Verwijderd","Password removed","Passord slettet","Password slettet","Ađgangsorđ fjarlćgt","Password removed","Code supprimé","Contrasena eliminado","Codigo Removido","Salasana poistettu","Password removed","Password removed"};
    /**
     * Shown after the language is changed; commands, titles and field labels were built in
     * initialize with the old index and are not rebuilt, so the new language only appears
     * everywhere after the MIDlet starts again.
     */
    public static final String[] zmiana_jezyka = {"Język zmieniony.\r\nUruchom ponownie MobileKPD.","Language changed.\r\nRestart MobileKPD.","Мова інтерфейсу змінена.\r\nПерезапустіть MobileKPD.","Язык интерфейса изменен.\r\nПерезапустите MobileKPD.","Sprache wurde geändert.\r\nMobileKPD neustarten.","Jazyk zmeneny.\r\nRestartuj MobileKPD.","Language changed.\r\nRestart MobileKPD.","Změna jazyka.\r\nRestart MobileKPD.","Nyelv megváltozott.\r\nIndítsa újra a MobileKPD-t.","Taal Aangepast.\r\nHerstart MobileKPD.","Language changed.\r\nRestart MobileKPD.","Sprĺk endret.\r\nStart MobileKPD pĺ nytt.","Sprog ćndret.\r\nGenstart MobileKPD.","Tungumáli breytt.\r\nEndurrćsa MobileKPD.","Language changed.\r\nRestart MobileKPD.","Langue changée.\r\nRestart MobileKPD.","Idioma cambiado.\r\nReiniciar MobileKPD.","Idioma alterado.\r\nReinicie o Telefone.","Kieli vaihdettu.\r\nKäynnistä MobileKPD uudelleen.","Language changed.\r\nRestart MobileKPD.","Language changed.\r\nRestart MobileKPD."};
    public static final String[] jezyk = {"Język:","Language:","Мова:","Язык:","Sprache:","Jazyk:","Language:","Jazyk:","Nyelv:","Taal:","Language:","Sprĺk:","Sprog:","Tungumál:","Language:","Language:","Idioma:","Linguagem:","Kieli:","Language:","Language:"};
   
    /**
     * Connection screen created fresh on each connect; destroyApp stops the last one created.
     */
    private manMIDlet client;
    /**
     * Filled from the form or from the selected entry immediately before a new client is
     * constructed and started.
     */
    public static String klucz,port,serwerIP;
   
    private Command startCommand;
    private Command exitCommand;
    private Command okCommand;
    private Command cancelCommand;
    private Command newCommand;
    private Command checkCommand;
    private Command backCommand;
    private Command deleteCommand;
    private Command editCommand;
    private Command hasloCommand;
    private Command ok_haslo_Command;
    private Command zapisz_hasloCommand;
    private Command usun_hasloCommand;
    private Command jezykCommand;
    private Command ok_jezyk_Command;

    private List jezykList;
    private JezykStore jezykStore;
    /**
     * Index into the translation tables; initialize replaces this default with the stored byte
     * when one exists and is in range.
     */
    public static byte language=manMIDlet.ANGIELSKI;

    private Display display;

    private TextField nazwaSysField;    // dla TextField nazwaSysForm
    private TextField nazwaSysServer;
    private TextField nazwaSysPort;
    private TextField nazwaSysKlucz;
    private TextField hasloSys_stare;
    private TextField hasloSys_nowe_1;
    private TextField hasloSys_nowe_2;
    private TextField hasloSys_podaj;

    private StringItem titleDisplay;
    private StringItem checkTitle;
    private Form nazwaSysForm;
    private Form hasloSysForm;
    private List bookList;
    /**
     * Kept parallel to bookList: element i is the entry shown at list index i, which is how the
     * selected index is turned into an entry by the edit, delete and connect branches.
     */
    private Vector bookInfoList;
    private BookStore bookStore;
    private BookInfo bookInfo;
    
    private Vector hasloInfoList;
    private HasloStore hasloStore;
    /**
     * True when a password record is known to exist; it decides whether the old password must be
     * checked and whether a save overwrites the record or adds a new one.
     */
    private boolean jest_haslo=false;
    /**
     * Receives the last record id from whichever store was enumerated most recently, whether the
     * password store or the language store, so password and language branches each refill it from
     * their own store before use.
     */
    private int id;
    private Thread saveThread;
    /**
     * Set by Edit so the next Save deletes the selected entry before writing the new one, turning
     * add into replace; New, Back and Connect-from-form clear it.
     */
    public static boolean edycja=false;    

    /**
     * The display==null test makes setup run only on the first start, so resuming after pauseApp
     * leaves the current screen untouched.
     */
    protected void startApp() throws MIDletStateChangeException {
        
    	if (display == null) {
            initialize();
       
            try {
                // No language record means first run, so the language picker is shown first, with
                // Exit as its only way out besides choosing.
                if(jezykStore.getJezykCount()==0){
                	populateJezykList();
                    jezykList.addCommand(exitCommand);
                    display.setCurrent(jezykList);
                }
                else{
                    Alert alert;
                    alert = new Alert("ETHM-1",internetowy_modul[language], null, AlertType.INFO);
                    alert.setTimeout(2000);
                    // The entry list is filled before any branch so the selection screen is
                    // correct whether the user goes through the unlock form or straight past the
                    // splash alert.
                    populateBookList();
                    bookList.setSelectCommand(startCommand);
                    // With a password stored, id is set to the password record's id and the unlock
                    // form, still in its initial state with only the entry field, is shown instead
                    // of the splash alert.
                    if(hasloStore.getHasloCount()!=0){
                    	jest_haslo=true;
               		    RecordEnumeration re = hasloStore.getHaslos();
               		    while(re.hasNextElement()) {
               		    	id=re.nextRecordId();	// zawsze odczytuje ostatnia id
               		    }
               		    re.destroy();
               		    display.setCurrent(hasloSysForm);
                    }
                    else{
                    	display.setCurrent(alert,getSelectionScreen());
                    }
                }
        	} catch (RecordStoreException ex) {}
        }
    }
    protected void pauseApp() {}

    /**
     * Each store gets its listener removed before closing, and a failure on one store is swallowed
     * so the others still close; the client is stopped last.
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        if (bookStore != null) {
            try {
                bookStore.removeRecordListener(this);
                bookStore.close();
            } catch (RecordStoreException e) {}
        }
        if (hasloStore != null) {
            try {
                hasloStore.removeRecordListener(this);
                hasloStore.close();
            } catch (RecordStoreException e) {}
        }
        if (jezykStore != null) {
            try {
                jezykStore.removeRecordListener(this);
                jezykStore.close();
            } catch (RecordStoreException e) {}
        }
        if (client!=null)
        	client.stop();
    }

    /**
     * The EXIT type is tested first, so any exit command ends the MIDlet, including the one
     * created on the language-change alert.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType()==Command.EXIT) {
            try {
                destroyApp(true);
            } catch (MIDletStateChangeException e) {}
            notifyDestroyed();
        } else if (command==okCommand) {
            String n = nazwaSysField.getString().trim();
            String p = nazwaSysServer.getString().trim();
            String pp = nazwaSysPort.getString().trim();
            String pk = nazwaSysKlucz.getString().trim();
            // All four fields must be non-empty after trimming, otherwise an error alert returns
            // to the form.
            if (!n.equals("") && !p.equals("") && !pp.equals("")  && !pk.equals("")) {
                // Only the upper bound is checked; the port field is numeric and limited to five
                // characters, so for example 65535 passes and 70000 is rejected with an error.
                if(Integer.parseInt(pp)<65536){
	                // When editing, the old record at the selected list index is deleted first;
	                // that index still points at the edited entry because the list screen is not
	                // shown while the form is open.
	                if(edycja){
	                    int i = bookList.getSelectedIndex();
	                    BookInfo bd = (BookInfo)bookInfoList.elementAt(i);
	                    try {
	                        bookStore.deleteBook(bd);
	                    } catch (RecordStoreException e) {}
                    }
                	edycja=false;
                	// The BookInfo built here only carries the name; run copies all four trimmed
                	// form values into it before the store write.
                	saveBookInfo(new BookInfo(n));
                }
                else{
                    Alert alert = new Alert(blad[language],nieprawidlowy_port[language], null, AlertType.ERROR);
                    alert.setTimeout(2000);
                    display.setCurrent(alert, nazwaSysForm);
                }
            } else {
                Alert alert = new Alert(blad[language],niektore_pola_puste[language], null, AlertType.ERROR);
                alert.setTimeout(2000);
                display.setCurrent(alert, nazwaSysForm);
            }
        } else if (command==cancelCommand) {
        	saveThread = null;
            nazwaSysField.setString("");
            display.setCurrent(getSelectionScreen());
        } else if (command==newCommand) {
            edycja=false;
            nazwaSysField.setString("");
            nazwaSysServer.setString("");
            nazwaSysPort.setString("");
            nazwaSysKlucz.setString("");
            display.setCurrent(nazwaSysForm);
        } else if (command==deleteCommand) {
            int i = bookList.getSelectedIndex();
            BookInfo bd = (BookInfo)bookInfoList.elementAt(i);
            try {
                bookStore.deleteBook(bd);
                if (bookInfoList.isEmpty()) {
                    nazwaSysField.setString("");
                    nazwaSysServer.setString("");
                    nazwaSysPort.setString("");
                    nazwaSysKlucz.setString("");
                }
                display.setCurrent(getSelectionScreen());
            } catch (RecordStoreException e) {}
        } else if (command==editCommand) {
            int i = bookList.getSelectedIndex();
            BookInfo bd = (BookInfo)bookInfoList.elementAt(i);
            nazwaSysField.setString(bd.getnazwaSys());
            nazwaSysServer.setString(bd.getServerName());
            nazwaSysPort.setString(bd.getPortSer());
            nazwaSysKlucz.setString(bd.getKluczSer());
            edycja=true;
            display.setCurrent(nazwaSysForm);
        } else if (command==checkCommand) {
        	edycja=false;
            serwerIP = nazwaSysServer.getString().trim();
            port = nazwaSysPort.getString().trim();
            klucz = nazwaSysKlucz.getString().trim();
            if (!serwerIP.equals("") && !port.equals("")  && !klucz.equals("")) {
                if(Integer.parseInt(port)<65536){
	            	client = new manMIDlet(this);
	                client.start();
	                Display.getDisplay(this).setCurrent(client);
                }
                else{
                    Alert alert = new Alert(blad[language],nieprawidlowy_port[language], null, AlertType.ERROR);
                    alert.setTimeout(2000);
                    display.setCurrent(alert, nazwaSysForm);
                }

            } else {
                Alert alert = new Alert(blad[language],niektore_pola_puste[language], null, AlertType.ERROR);
                alert.setTimeout(2000);
                display.setCurrent(alert, nazwaSysForm);
            }
        } else if (command==backCommand) {
        	edycja=false;
            display.setCurrent(getSelectionScreen());
        } else if (command==startCommand||command==List.SELECT_COMMAND) {
            int i = bookList.getSelectedIndex();
            bookInfo = (BookInfo)bookInfoList.elementAt(i);
            serwerIP = bookInfo.getServerName();
            port = bookInfo.getPortSer();
            klucz = bookInfo.getKluczSer();
            client = new manMIDlet(this);
            client.start();
            Display.getDisplay(this).setCurrent(client);
        } else if (command==hasloCommand) {
            hasloSysForm.deleteAll();
        	hasloSysForm.removeCommand(exitCommand);
            hasloSysForm.removeCommand(ok_haslo_Command);
            hasloSysForm.removeCommand(usun_hasloCommand);
            try{
	            if(hasloStore.getHasloCount()!=0){	// zawsze powinno byc
	            	hasloSysForm.append(hasloSys_stare);
               		jest_haslo=true;
	            }
           		RecordEnumeration re = hasloStore.getHaslos();
           		while(re.hasNextElement()) {
           		    id=re.nextRecordId();	// zawsze odczytuje ostatnia id
           		}
           		re.destroy();
            }catch(RecordStoreException rse) {}
            hasloSysForm.append(hasloSys_nowe_1);
            hasloSysForm.append(hasloSys_nowe_2);
        	hasloSysForm.addCommand(zapisz_hasloCommand);
            // Delete is offered only when a password exists, and Back returns to the selection
            // screen.
            if(jest_haslo)
            	hasloSysForm.addCommand(usun_hasloCommand);
        	hasloSysForm.addCommand(backCommand);
            display.setCurrent(hasloSysForm);
        } else if (command==usun_hasloCommand) {
        	byte[] zapytaj=new byte[8];
        	byte[] zapisz=new byte[8];
        	int a=8;
	        byte[] b=hasloSys_stare.getString().getBytes();
	        for(int i=0;i<b.length;i++){
	        	zapytaj[i]=b[i];
	        }
	        for(int i=b.length;i<8;i++){
	        	zapytaj[i]=0x00;
	        }
	        try{
		        zapisz=hasloStore.getHaslo(id);
	        }catch(RecordStoreException rse) {}
	        // The loop leaves a below 8 at the first differing byte and equal to 8 when all bytes
	        // match, and the next test relies on that value.
	        for(a=0;a<8;a++){
	        	if(zapytaj[a]!=zapisz[a]){
	        		break;
	        	}
	        }
	        if(a<8){
	            Alert alert = new Alert(blad[language],bledne_haslo[language], null, AlertType.ERROR);
	            alert.setTimeout(2000);
        		hasloSys_stare.setString("");
        		hasloSys_nowe_1.setString("");
        		hasloSys_nowe_2.setString("");
	            display.setCurrent(alert, hasloSysForm);
	        }
	        else{
	        	try{
        			hasloStore.delHaslo(id);
        			jest_haslo=false;
    	            Alert alert = new Alert("",haslo_usuniete[language], null, AlertType.INFO);
    	            alert.setTimeout(2000);
    	            display.setCurrent(alert, getSelectionScreen());
        		}catch(RecordStoreException rse) {}
        		hasloSys_stare.setString("");
        		hasloSys_nowe_1.setString("");
        		hasloSys_nowe_2.setString("");
	        }

        } else if (command==zapisz_hasloCommand) {
        	byte[] zapytaj=new byte[8];
        	byte[] zapisz=new byte[8];
        	int a=8;
        	byte[] b;
        	if(!jest_haslo)	// gdy nie ma hasla nie trzeba sprawdzac
        		a=10;
        	if(a==8){	// gdy zmiema jest_haslo
        		b=hasloSys_stare.getString().getBytes();
    	        for(a=0;a<b.length;a++){
    	        	zapytaj[a]=b[a];
    	        }
    	        for(a=b.length;a<8;a++){
    	        	zapytaj[a]=0x00;
    	        }
    	        try{
    		        zapisz=hasloStore.getHaslo(id);
    	        }catch(RecordStoreException rse) {}
            	// After the padding loops a is reassigned here, so only this compare decides
            	// whether the save continues.
            	for(a=0;a<8;a++){
                	if(zapytaj[a]!=zapisz[a]){
            			break;
                	}
               	}
	        	if(a<8){	// gdy wpisane haslo jest bledne (zmienily sie jest_haslo)
	            	Alert alert = new Alert(blad[language],bledne_haslo[language], null, AlertType.ERROR);
	            	alert.setTimeout(2000);
	        		hasloSys_stare.setString("");
	        		hasloSys_nowe_1.setString("");
	        		hasloSys_nowe_2.setString("");
	            	display.setCurrent(alert, hasloSysForm);
	            }
        	}
        	if(a>7){	// gdy haslo_form jest fizycznie puste to a=10, gdy wyzej zmiena sie jest_haslo, a=8(dwa razy inkrementacja)
	        	// Both new entries are zero-padded to 8 bytes in the two buffers so they can be
	        	// compared and the first buffer written directly as the record.
	        	b=hasloSys_nowe_1.getString().getBytes();
		        for(a=0;a<b.length;a++){
		        	zapytaj[a]=b[a];
		        }
		        for(a=b.length;a<8;a++){
		        	zapytaj[a]=0x00;
		        }
		        b=hasloSys_nowe_2.getString().getBytes();
		        for(a=0;a<b.length;a++){
		        	zapisz[a]=b[a];
		        }
		        for(a=b.length;a<8;a++){
		        	zapisz[a]=0x00;
		        }
		        
		        // On the first differing byte an error alert clears all three fields and the break
		        // leaves a below 8, which skips the write below.
		        for(a=0;a<8;a++){
		        	if(zapytaj[a]!=zapisz[a]){
		            	Alert alert = new Alert(blad[language],rozne_hasla[language], null, AlertType.ERROR);
		            	alert.setTimeout(2000);
		        		hasloSys_stare.setString("");
		        		hasloSys_nowe_1.setString("");
		        		hasloSys_nowe_2.setString("");
		            	display.setCurrent(alert, hasloSysForm);
		        		break;
		        	}
		        }
		        // An existing record at id is overwritten in place and otherwise a new 8-byte
		        // record is added; the store change then triggers a rebuild of the entry list.
		        if(a>=8){
		        	try{
		        		if(jest_haslo==true){
		        			hasloStore.setHaslo(id, zapytaj, 0, 8);
		        		}
		        		else
			        		hasloStore.addHaslo(zapytaj, 0, 8);
	    	            Alert alert = new Alert("",haslo_zapisane[language], null, AlertType.INFO);
	    	            alert.setTimeout(2000);
	    	            display.setCurrent(alert, getSelectionScreen());
	        		}catch(RecordStoreException rse) {}
	        		hasloSys_stare.setString("");
	        		hasloSys_nowe_1.setString("");
	        		hasloSys_nowe_2.setString("");
		        }
        	}
        } else if (command==ok_haslo_Command) {
	        byte[] wpisane=new byte[8];
	        byte[] zapisz=new byte[8];
	        byte[] b=hasloSys_podaj.getString().getBytes();
	        int a=8;
	        for(a=0;a<b.length;a++){
	        	wpisane[a]=b[a];
	        }
	        for(a=b.length;a<8;a++){
	        	wpisane[a]=0x00;
	        }
	        try{
		        zapisz=hasloStore.getHaslo(id);
	        }catch(RecordStoreException rse) {}
	        for(a=0;a<8;a++){
	        	if(wpisane[a]!=zapisz[a]){
		            Alert alert = new Alert(blad[language],bledne_haslo[language], null, AlertType.ERROR);
		            alert.setTimeout(2000);
	        		hasloSys_podaj.setString("");
		            display.setCurrent(alert, hasloSysForm);
	        		break;
	        	}
	        }    	
	        if(a>7){
	        	display.setCurrent(getSelectionScreen());
	        }
        } else if (command==jezykCommand) {
                populateJezykList();
                jezykList.removeCommand(exitCommand);
                jezykList.addCommand(backCommand);
                display.setCurrent(jezykList);
        } else if (command==ok_jezyk_Command) {
        	int i = jezykList.getSelectedIndex();
            byte[] b=new byte[1];
            b[0]=(byte)i;
            language=(byte)i;
            try {
                RecordEnumeration re = jezykStore.getJezyks();
                while(re.hasNextElement()) {
                	id=re.nextRecordId();	// zawsze odczytuje ostatnia id
                }
                re.destroy();
                // On first run a record is added; afterwards the last language record, whose id
                // was just found, is overwritten, so one value is kept.
                if(jezykStore.getJezykCount()==0){
                	jezykStore.addJezyk(b, 0, 1);
                }
                else
                	jezykStore.setJezyk(id, b, 0, 1);
            }catch(RecordStoreException rse) {}
          Alert alert = new Alert("ETHM-1",zmiana_jezyka[language], null, AlertType.CONFIRMATION);
          // The alert never times out, and its command triggers the EXIT branch of commandAction,
          // so leaving the alert ends the MIDlet as the message asks.
          alert.setTimeout(Alert.FOREVER);
          alert.setCommandListener(this);
          alert.addCommand(new Command(wyjdz[language], Command.EXIT, 0));
          display.setCurrent(alert, getSelectionScreen());
        }
    }

    /**
     * Stores the entry in the field that run reads and starts the save thread, so the record store
     * write runs outside the command callback.
     */
    public void saveBookInfo(BookInfo bd) {    	
        bookInfo = bd;
        saveThread = new Thread(this);
        saveThread.start();
    }

    /**
     * All three stores register this listener, so a change to an entry, the password or the
     * language rebuilds the entry list.
     */
    public void recordAdded(RecordStore recordStore, int recordId) {
        populateBookList();
    }

    public void recordChanged(RecordStore recordStore, int recordId) {
        populateBookList();
    }

    public void recordDeleted(RecordStore recordStore, int recordId) {
        populateBookList();
    }

    /**
     * Copies the current trimmed form values into bookInfo and saves it. Any Throwable, including
     * a store failure, is shown as an error alert with its text, and the display then returns to
     * the form so the input is kept.
     */
    public void run()  {
        try {
            bookInfo.nazwaSys = nazwaSysField.getString().trim();
        	bookInfo.serverName = nazwaSysServer.getString().trim();
        	bookInfo.portSer = nazwaSysPort.getString().trim();
        	bookInfo.kluczSer = nazwaSysKlucz.getString().trim();
            bookStore.saveBookInfo(bookInfo);
            display.setCurrent(getSelectionScreen());
        } catch (Throwable t) {
            Alert alert = new Alert(blad[language], t.toString(), null, AlertType.ERROR);
            alert.setTimeout(2000);
            display.setCurrent(alert, nazwaSysForm);
        }
        return;
    }

    /**
     * With no saved entries the form is the home screen; otherwise the entry list is.
     */
    private Screen getSelectionScreen() {
        return (bookInfoList.isEmpty()) ? (Screen)nazwaSysForm : (Screen)bookList;
    }

    /**
     * Clears the list by deleting index 0 once for each original item, then refills bookList and
     * bookInfoList together in enumeration order so their indices match. A failure stops the fill
     * part-way, and the form then offers Exit when no entries were loaded and Back otherwise.
     */
    private void populateBookList(){		// uzupelnij liste nazw systemow
    	int size = bookList.size();
        for (int i=0; i<size; i++) {
            bookList.delete(0);
        }

        bookInfoList.removeAllElements();
        try {
            RecordEnumeration re = bookStore.getBooks();
            while(re.hasNextElement()) {
                int recordId = re.nextRecordId();
                BookInfo bd = bookStore.getBookInfo(recordId);
                bookInfoList.addElement(bd);
                bookList.append(bd.getnazwaSys(), null);
            }
            re.destroy();
        } catch (Exception e) {}
        nazwaSysForm.removeCommand(exitCommand);
        nazwaSysForm.removeCommand(backCommand);
        if (bookInfoList.isEmpty()) nazwaSysForm.addCommand(exitCommand);
        else nazwaSysForm.addCommand(backCommand);
    }

    /**
     * Fills the picker in table order so item index equals language index, and makes selecting an
     * item fire ok_jezyk_Command. It also leaves id set to the last language record.
     */
    private void populateJezykList() {		// uzupelnij liste jezykow
    	int size = jezykList.size();
        for (int i=0; i<size; i++) {
        	jezykList.delete(0);
        }

        for (int i=0; i<LANGUAGE_COUNT; i++) {
            jezykList.append(lista_jezykow[i], null);
        }
        jezykList.setSelectCommand(ok_jezyk_Command);
       
        try {
            RecordEnumeration re = jezykStore.getJezyks();
            while(re.hasNextElement()) {
            	id=re.nextRecordId();	// zawsze odczytuje ostatnia id
            }
            re.destroy();
        }catch(RecordStoreException rse) {}
    }

    /**
     * The language must be known before any command, list or field is created, because each one
     * takes its label from a table at that index.
     */
    private void initialize() {
        display = Display.getDisplay(this);
		
        Image image2 = null;
		try {
			image2 = Image.createImage("/logo.png");
		} catch (IOException e) {}
        // Language listForm
        jezykStore= new JezykStore();
        jezykStore.addRecordListener(this);
        try {
	 		// With no stored language the default index is used; startApp then shows the picker.
	 		if(jezykStore.getJezykCount()==0){
	 			language=manMIDlet.ANGIELSKI; // domyslny jezyk w razie problemow
	 		}
	 		else{		// przypisz do language
                byte[] b=new byte[1];
                RecordEnumeration re = jezykStore.getJezyks();
                while(re.hasNextElement()) {
                	id=re.nextRecordId();	// zawsze odczytuje ostatnia id
                }
                re.destroy();
                b=jezykStore.getJezyk(id);
                // Out-of-range stored values fall back to the default; for example a stored 25 is
                // not below 21, so the default language is used.
                if(b[0] < LANGUAGE_COUNT)
	 			    language=b[0];
	 			else
	 			    language=manMIDlet.ANGIELSKI;
	 		}
	 	} catch (RecordStoreException e) {}

        jezykList = new List(jezyk[language], List.IMPLICIT);
        ok_jezyk_Command = new Command("OK", Command.OK, 1);
        jezykList.addCommand(ok_jezyk_Command);
        jezykList.setCommandListener(this);
        bookStore = new BookStore();
        hasloStore = new HasloStore();
        exitCommand = new Command(wyjdz[language], Command.EXIT,4);
        okCommand = new Command(zapisz[language], Command.SCREEN,5);
        cancelCommand = new Command(anuluj[language], Command.CANCEL,4);
        startCommand = new Command(polacz[language], Command.SCREEN,5);
        newCommand = new Command(nowy[language], Command.SCREEN,5);
        hasloCommand = new Command(edytuj_haslo[language], Command.SCREEN,6);
        jezykCommand = new Command(edytuj_jezyk[language], Command.SCREEN,6);
        checkCommand = new Command(polacz[language], Command.SCREEN,4);
        backCommand = new Command(wroc[language], Command.CANCEL,5);
        deleteCommand = new Command(skasuj[language], Command.SCREEN,5);
        editCommand = new Command(edytuj[language], Command.SCREEN,5);
        ok_haslo_Command=new Command("OK", Command.OK, 5);
        zapisz_hasloCommand=new Command(zapisz[language], Command.SCREEN, 5);
        usun_hasloCommand=new Command(skasuj[language], Command.SCREEN, 5);

        // Entry list with edit, delete, connect, new, language, password and exit commands; its
        // select command is set in startApp.
        bookList = new List(wybierz_system[language], List.IMPLICIT);
        bookList.addCommand(editCommand);
        bookList.addCommand(deleteCommand);
        bookList.addCommand(startCommand);
        bookList.addCommand(newCommand);
        bookList.addCommand(jezykCommand);
        bookList.addCommand(hasloCommand);
        bookList.addCommand(exitCommand);
        bookInfoList = new Vector();

        // The same form serves as the first-entry screen, the add form and the edit form, and
        // edycja tells Save which case applies.
        nazwaSysForm = new Form("ETHM-1");
        nazwaSysForm.addCommand(hasloCommand);
        nazwaSysForm.addCommand(jezykCommand);
        nazwaSysForm.addCommand(checkCommand);
        nazwaSysForm.addCommand(okCommand);
        nazwaSysForm.addCommand(exitCommand);

        nazwaSysField = new TextField(nazwa[language],null,15,TextField.ANY);
        nazwaSysServer = new TextField(serwer[language],null,50,TextField.ANY);
        // Numeric and limited to five characters, so Integer.parseInt in the Save and Connect
        // branches only needs an upper-bound check.
        nazwaSysPort = new TextField(port_s[language],null,5,TextField.NUMERIC);
        nazwaSysKlucz = new TextField(klucz_s[language],null,12,TextField.PASSWORD);
	    nazwaSysForm.append(image2);
        nazwaSysForm.append(nazwaSysField);
        nazwaSysForm.append(nazwaSysServer);
        nazwaSysForm.append(nazwaSysPort);
        nazwaSysForm.append(nazwaSysKlucz);

        // The form starts in unlock mode with only the password entry field, OK and Exit;
        // hasloCommand rebuilds it for changing the password. Each password field holds at most 8
        // numeric characters, matching the 8-byte stored record.
        hasloSysForm = new Form("");
        hasloSys_stare = new TextField(stare_haslo[language],null,8,TextField.PASSWORD|TextField.NUMERIC);
        hasloSys_nowe_1 = new TextField(nowe_haslo[language],null,8,TextField.PASSWORD|TextField.NUMERIC);
        hasloSys_nowe_2 = new TextField(powtorz_haslo[language],null,8,TextField.PASSWORD|TextField.NUMERIC);
        hasloSys_podaj = new TextField(podaj_haslo[language],null,8,TextField.PASSWORD|TextField.NUMERIC);
        hasloSysForm.append(hasloSys_podaj);
	    hasloSysForm.addCommand(ok_haslo_Command);
	    hasloSysForm.addCommand(exitCommand);
        
        hasloSysForm.setCommandListener(this);
        nazwaSysForm.setCommandListener(this);
        bookList.setCommandListener(this);

        // Listeners are attached after the lists and forms exist, because any store change calls
        // populateBookList, which uses them.
        bookStore.addRecordListener(this);
        hasloStore.addRecordListener(this);
    }
}
