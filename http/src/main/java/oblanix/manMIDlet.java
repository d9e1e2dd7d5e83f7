/*
 * Turns the phone into a remote keypad and 2×16 character display for a server reached over HTTP.
 * run() builds a 24-byte key from MobileKPD.klucz and requests /start, then decodes the reply and
 * checks it for a fixed marker. After that it polls /mobile?D=<hex of a 16-byte frame> in an
 * endless loop and turns each 84-character reply into 32 display characters plus status flags,
 * which paint draws. keyPressed builds command frames in do_wyslania and hands them to that loop
 * through the synchronized one-slot handoff przygotuj_do_wyslania. The two threads coordinate
 * through the shared statics wysylanie, wysylanie_key and opoznienie. start() must be called for
 * any of this to happen.
 */
package oblanix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDletStateChangeException;

//klasa główna - rozszerza Canvas ponieważ chcemy rysować własne grafiki
public class manMIDlet extends Canvas implements  Runnable, CommandListener {
    
    
  
  /**
   * Row counts scanned by the lookup loops in konweruj; those loops stop at these values instead
   * of at the array length, so adding or removing a row in a table means changing its count here
   * as well.
   */
  public static final byte
       ZNmz_COUNT     = 91,
       ZNmz_ukr_ros_COUNT  = 83,
       ZNmz_por_COUNT  = 20,
       ZNmz_greek_COUNT= 27,
       ZNmz_itafre_COUNT= 16,
       ZNmz_ice_COUNT  = 8;
                                           
    //numery języków
         public static final byte POLSKI=0;
         /**
          * Each language number is used directly as an index into the 21-entry message arrays
          * below, so a new language needs a new entry at the matching position in every one of
          * them.
          */
         public static final byte ANGIELSKI=1;
         public static final byte UKRAINSKI=2;
         public static final byte ROSYJSKI=3;
         public static final byte NIEMIECKI=4;
         public static final byte SLOWACKI=5;
         public static final byte WLOSKI=6;
         public static final byte CZESKI=7;
         public static final byte WEGIERSKI=8;
         public static final byte HOLENDERSKI=9;
         public static final byte IRLANDZKI=10;
         public static final byte NORWESKI=11;
         public static final byte DUNSKI=12;
         public static final byte ISLANDZKI=13;
         public static final byte GRECKI=14;
         public static final byte FRANCUSKI=15;
         public static final byte HISZPANSKI=16;
         public static final byte PORTUGALSKI=17;
         public static final byte FINSKI=18;
         public static final byte SLOWENSKI=19;
         public static final byte SZWEDZKI=20;

    public static final int[] yes_table= {136,137,136,136, 139,146,135,146, 148,139,137,139,
                                          139,139,136,150, 135,135,151,139, 139};

    //pary {znak Unicode, kod znaku wyświetlacza}
    public static final int[][] ZNmz_por_tab={
                                {62,133},
                                {8595,134},
                                {192,192},
                                {194,194},
                                {195,195},
                                {199,199},
                                {202,202},
                                {211,211},
                                {224,224},
                                {226,226},
                                {227,227},
                                {234,234},
                                {243,243},
                                {245,245},
                                {161,161},
                                {170,170},
                                {186,186},
                                {191,191},
                                {209,209},
                                {241,241}};

    /**
     * Greek rows in the same {Unicode char, display code} layout; konweruj scans all
     * ZNmz_greek_COUNT rows of it before falling back to ZNmz_tab.
     */
    public static final int[][] ZNmz_greek_tab={
                                {62,134},
                                {8595,135},
                                {78,136},
                                {913,193},
                                {914,194},
                                {915,195},
                                {916,196},
                                {917,197},
                                {918,198},
                                {919,199},
                                {920,200},
                                {921,201},
                                {922,202},
                                {923,203},
                                {924,204},
                                {925,205},
                                {926,206},
                                {927,207},
                                {928,208},
                                {929,209},
                                {931,211},
                                {932,212},
                                {933,213},
                                {934,214},
                                {935,215},
                                {936,216},
                                {937,217}};

    /**
     * Shared by French and Italian; the display code column equals the Unicode column in every
     * row, so these characters pass through unchanged.
     */
    public static final int[][] ZNmz_itafre_tab={
                                {192,192},
                                {200,200},
                                {204,204},
                                {210,210},
                                {211,211},
                                {217,217},
                                {224,224},
                                {232,232},
                                {234,234},
                                {236,236},
                                {239,239},
                                {241,241},
                                {242,242},
                                {243,243},
                                {249,249},
                                {251,251}};

    /**
     * Used for Icelandic in full; for Norwegian, Danish, Finnish and Swedish konweruj applies a
     * bias of 2, which skips the first two rows and scans only the remaining six.
     */
    public static final int[][] ZNmz_ice_tab={
                                {9632,187},
                                {254,254},
                                {198,198},
                                {216,216},
                                {197,197},
                                {230,230},
                                {248,248},
                                {229,229}};

    /**
     * Fallback table searched whenever the language-specific table yields no match, and the only
     * table searched for languages with no table of their own, since max_i is 0 for them.
     */
    public static final int[][] ZNmz_tab = {
                                {9632,128},
                                {83,135},
                                {84,136},
                                {89,137},
                                {352,138},
                                {74,139},
                                {346,140},
                                {356,141},
                                {381,142},
                                {377,143},
                                {8593,144},
                                {183,145},
                                {65,146},
                                {8226,147},
                                {73,148},
                                {79,150},
                                {75,151},
                                {353,154},
                                {347,156},
                                {357,157},
                                {382,158},
                                {378,159},
                                {321,163},
                                {260,165},
                                {379,175},
                                {176,176},
                                {322,179},
                                {60,180},
                                {261,185},
                                {317,188},
                                {318,190},
                                {380,191},
                                {340,192},
                                {193,193},
                                {8595,194},
                                {62,195},
                                {196,196},
                                {313,197},
                                {262,198},
                                {268,200},
                                {201,201},
                                {280,202},
                                {282,204},
                                {205,205},
                                {206,206},
                                {270,207},
                                {272,208},
                                {323,209},
                                {327,210},
                                {211,211},
                                {212,212},
                                {213,213},
                                {214,214},
                                {344,216},
                                {366,217},
                                {218,218},
                                {360,219},
                                {220,220},
                                {221,221},
                                {354,222},
                                {223,223},
                                {341,224},
                                {225,225},
                                {226,226},
                                {228,228},
                                {314,229},
                                {263,230},
                                {231,231},
                                {269,232},
                                {233,233},
                                {281,234},
                                {235,235},
                                {283,236},
                                {237,237},
                                {238,238},
                                {271,239},
                                {273,240},
                                {324,241},
                                {328,242},
                                {243,243},
                                {244,244},
                                {245,245},
                                {246,246},
                                {345,248},
                                {367,249},
                                {250,250},
                                {361,251},
                                {252,252},
                                {253,253},
                                {9632,254},
                                {255,255}};

    /**
     * Table for Ukrainian and Russian; the Cyrillic rows map U+0410..U+044F onto display codes
     * 192..255 in order, e.g. {1040,192} and {1103,255}.
     */
    public static final int[][] ZNmz_ukr_ros_tab={
                                {84,136},
                                {8593,138},
                                {60,139},
                                {62,140},
                                {8595,141},
                                {8226,142},
                                {183,143},
                                {9632,144},
                                {1032,163},
                                {1028,170},
                                {1031,175},
                                {1030,178},
                                {1110,179},
                                {8470,185},
                                {1108,186},
                                {1112,188},
                                {1029,189},
                                {1109,190},
                                {1111,191},
                                {1040,192},
                                {1041,193},
                                {1042,194},
                                {1043,195},
                                {1044,196},
                                {1045,197},
                                {1046,198},
                                {1047,199},
                                {1048,200},
                                {1049,201},
                                {1050,202},
                                {1051,203},
                                {1052,204},
                                {1053,205},
                                {1054,206},
                                {1055,207},
                                {1056,208},
                                {1057,209},
                                {1058,210},
                                {1059,211},
                                {1060,212},
                                {1061,213},
                                {1062,214},
                                {1063,215},
                                {1064,216},
                                {1065,217},
                                {1066,218},
                                {1067,219},
                                {1068,220},
                                {1069,221},
                                {1070,222},
                                {1071,223},
                                {1072,224},
                                {1073,225},
                                {1074,226},
                                {1075,227},
                                {1076,228},
                                {1077,229},
                                {1078,230},
                                {1079,231},
                                {1080,232},
                                {1081,233},
                                {1082,234},
                                {1083,235},
                                {1084,236},
                                {1085,237},
                                {1086,238},
                                {1087,239},
                                {1088,240},
                                {1089,241},
                                {1090,242},
                                {1091,243},
                                {1092,244},
                                {1093,245},
                                {1094,246},
                                {1095,247},
                                {1096,248},
                                {1097,249},
                                {1098,250},
                                {1099,251},
                                {1100,252},
                                {1101,253},
                                {1102,254},
                                {1103,255}};

    /**
     * Exit command label per language, indexed by MobileKPD.language.
     */
    public static final String[] wyjdz={
        "Wyjd\u017a","Exit","\u0412\u044b\u0445\u043e\u0434","\u0412\u044b\u0445\u043e\u0434","Beenden",
        "Koniec","Exit","Konec","Kil\u00e9p\u00e9s",
        "Einde","Exit","Avslutt","Afslut",
        "H\u0107tta","Exit","Sortez","Salida",
        "Sair","Poistu","Exit","Exit"
         };
    /**
     * Message strings are space-padded to 32 characters because paint draws characters 0-15 on the
     * first row and 16-31 on the second; the inner gaps push a word onto the second row, and the
     * error handlers in run write into positions 29-31.
     */
    public static final String[] prosze_czekac={
        "Prosz\u0119 czeka\u0107...                ",
        "Please wait...                  ",
        "\u0411\u0443\u0434\u044c \u043b\u0430\u0441\u043a\u0430,     \u0437\u0430\u0447\u0435\u043a\u0430\u0439\u0442\u0435...    ",
        "\u0416\u0434\u0438\u0442\u0435 ...                       ",
        "Bitte warten...                 ",
        "Prosim cakaj...                 ",
        "Please wait...                  ",
        "Pros\u00edm          \u010dekejte...      ",
        "V\u00e1rjon...                       ",
        "Wachten a.u.b.                  ",
        "Please wait...                  ",
        "Vennligst       vent...         ",
        "Vent venligst...                ",
        "Vinsamlegast    b\u00ed\u0111a...         ",
        "Please wait...                  ",
        "Attendez...                     ",
        "Espere por      favor...        ",
        "Por Favor       Espere          ",
        "Odota...                        ",
        "Please wait...                  ",
        "Please wait...                  "
         };
    public static final String[] blad_polaczenia={
        "B\u0142\u0105d po\u0142\u0105czenia                 ",
        "Connection error                ",
        "\u041f\u043e\u043c\u0438\u043b\u043a\u0430         \u0437'\u0454\u0434\u043d\u0430\u043d\u043d\u044f       ",
        "\u041e\u0448\u0438\u0431\u043a\u0430          \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f      ",
        "Keine Verbindung                ",
        "Chyba spojenia\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0  ",
        "Connection error                ",
        "Chyba spojen\u00ed                   ",
        "Kapcsol\u00f3d\u00e1s hiba                ",
        "Verbindings Fout                ",
        "Connection error                ",
        "Tilkoblingsfeil                 ",
        "Forbindelse fejl                ",
        "Villa \u00ed tengingu                ",
        "Connection error                ",
        "Erreur de       connexion       ",
        "Error de        conexi\u00f3n        ",
        "Erro de Liga\u00e7\u0103o                 ",
        "Yhteysvirhe                     ",
        "Connection error                ",
        "Connection error                "
         };
    public static final String[] serwer_zajety={
        "Serwer zaj\u0119ty                   ",
        "Server busy                     ",
        "\u0421\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u0439\u043d\u044f\u0442\u0438\u0439                 ",
        "\u0421\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u043d\u044f\u0442                    ",
        "Server besetzt                  ",
        "Server obsadeny                 ",
        "Server busy                     ",
        "Server          zanepr\u00e1zdn\u011bn    ",
        "Szerver foglalt                 ",
        "Server bezet                    ",
        "Server busy                     ",
        "Server opptatt                  ",
        "Server optaget                  ",
        "Net\u0163j\u00f3nn        upptekinn       ",
        "Server busy                     ",
        "Serveur occup\u00e9                  ",
        "Servidor ocupado                ",
        "Server Ocupado                  ",
        "Palvelin varattu                ",
        "Server busy                     ",
        "Server busy                     "
         };
    public static final String[] nieprawidlowy_klucz={
        "Nieprawid\u0142owy   klucz           ",
        "Incorrect key                   ",
        "\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u0438\u0439    \u043a\u043b\u044e\u0447            ",
        "\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439    \u043a\u043b\u044e\u0447            ",
        "Falscher Key!                   ",
        "Nespravny kluc\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0",
        "Incorrect key                   ",
        "Nespr\u00e1vn\u00fd kl\u00ed\u010d                  ",
        "Helytelen kulcs                 ",
        "Foutieve Sleutel                ",
        "Incorrect key                   ",
        "Feil n\u0159kkel                     ",
        "Forkert n\u0159gle                   ",
        "Rangur lykill                   ",
        "Incorrect key                   ",
        "Cl\u00e9 incorrecte                  ",
        "Clave incorrecta                ",
        "Codigo          Incorrecto      ",
        "V\u00e4\u00e4r\u00e4 avain!                    ",
        "Incorrect key                   ",
        "Incorrect key                   "
         };

      /**
       * Scratch buffer holding the key's characters before konweruj_klucz turns them into bytes on
       * the Cyrillic path.
       */
      public static char[] kluczyk_int= new char[24];
      
//pola
    private MobileKPD parent;
    private Display display;
    private Form form;
    private StringItem statusItem;
    /**
     * The label is fixed when the canvas is built, so changing MobileKPD.language later does not
     * relabel the command.
     */
    private Command exitCommand = new Command(wyjdz[MobileKPD.language], Command.EXIT, 1);
    DataInputStream input;
    DataOutputStream output;
    HttpConnection connection;
    String dane1;

    /**
     * Initial screen text; the constructor copies it into wyswChar so the first paint shows the
     * wait message.
     */
    String message = prosze_czekac[MobileKPD.language];

    /**
     * 16-byte frame reused for the handshake and for each poll: byte 0 echoes sprawdzenie, bytes
     * 1-2 are 'A','P', and the rest is zero.
     */
    public static byte[] grd=new byte[16];
    /**
     * 24-byte key passed to both Rijndael calls; run fills it as the 12-byte padded key written
     * twice.
     */
    byte kluczyk[]=new byte[24];
    /**
     * Receives up to 84 bytes of hex text per reply; after the handshake its first 16 bytes are
     * overwritten in place with the decoded bytes.
     */
    byte odebrane[]=new byte[84];
    byte temp;
    public static String dane; //dane zakodowane szesnastkowo do wysłania
    public static String znaki="0";
    public static String znaki1="0";
    public static String znaki2="0";
    public static String znaki3="0";
    public static String znaki4="0";
    public static String znaki5="0";
    public static String znaki6="0";
    public static String znaki7="0";
    public static String znaki8="0";
    public static String znaki9="0";
    public static String znaki10="0";
    public static String znaki11="0";
    public static String znaki12="0";
    public static String znaki13="0";
    public static String znaki14="0";
    public static String znaki15="0";
    public static String znaki16="0";
    public static String znaki17="0";
    public static String znaki18="0";
    public static String znaki19="0";
    public static String znaki20="0";
    public static String znaki21="0";

    public Timer timer; //będzie tykać co sekundę

    public static boolean letter_time=false;
//sygnalizacja, czy podano poprawny klucz szyfrujący
    public static byte jest_polaczenie=0;
//sygnalizacja wysyłania danych
    public static boolean wysylanie=false;
    /**
     * True while a key frame from keyPressed is waiting for the slot to free up; volatile because
     * the run loop reads it while the UI thread sets it.
     */
    public static volatile boolean wysylanie_key=false;
//ilość wciśniętych przycisków
    public static int ileDanych=0;
    
    /**
     * Digits typed so far, one value 0-9 per entry; ile_razy counts them and never exceeds 16.
     */
    public static byte[] przyciski=new byte[17];
    /**
     * Number of digits collected, 0-16; a 17th digit resets it to 0 and drops the whole entry, and
     * a TerminalOn change from on to off also resets it.
     */
    public static byte ile_razy=0;
    /**
     * Packed digits, two per byte, so 16 digits fill all 8 bytes.
     */
    public static byte[] haslo=new byte[8];
    public static boolean TerminalOn=false;
    public static byte[] kluczykW=new byte[12];
    public static char[] wyswChar=new char[32];

public static Image logo=null;                  //logo
public static Image awaria_pikt=null;
public static Image czuwanie_pikt=null;
public static Image alarm_pikt=null;
public static Image serwis_pikt=null;
public static Image grupa_pikt=null;
public static boolean alarm=false;
public static boolean awaria=false;
public static boolean serwis=false;
public static boolean czuwanie=false;
public static boolean wej1=false;
public static boolean wej2=false;
public static boolean zajety=false;
/**
 * Frame built by keyPressed; copied into do_wyslania_2 only when the send slot is free.
 */
public static byte[] do_wyslania=new byte[16];
/**
 * The single outgoing slot: przygotuj_do_wyslania copies a frame in, the run loop encodes it in
 * place and sends it, then clears wysylanie.
 */
public static byte[] do_wyslania_2=new byte[16];

/**
 * Delay before the run loop's next send; the loop sends only at 0 and itself writes only 20, 2 or
 * 1 here after the handshake, and keyPressed writes 1.
 */
public static volatile byte  opoznienie;
public static char  znacznik='|';
public static char znacznik_tmp=' ';
/**
 * Copied from byte 40 of each decoded reply.
 */
public static byte cur_pos_typ=-1;
public static char  dzwiek;
/**
 * Byte 0 of the last decoded reply; it is written back as byte 0 of every outgoing frame.
 */
public static byte sprawdzenie=0;
public static Random losowa=new Random();


//konstruktor - ładuję ikony
public manMIDlet(MobileKPD parent){
  // All six images load inside one try, so an IOException leaves that image and every later one
  // null.
  try {
   logo=Image.createImage("/logo.png");
   awaria_pikt=Image.createImage("/awaria.png");
   czuwanie_pikt=Image.createImage("/czuwanie.png");
   alarm_pikt=Image.createImage("/alarm.png");
   serwis_pikt=Image.createImage("/serwis.png");
   grupa_pikt=Image.createImage("/grupa.png");
  } catch (IOException e) {}

        this.parent = parent;
        display = Display.getDisplay(this.parent);
         // Shows the wait message until the first reply replaces wyswChar.
         wyswChar=message.toCharArray();
        repaint();
      //zdefiniowanie i obsługa przycisków
        addCommand(exitCommand);
        setCommandListener(this);
     display = Display.getDisplay(this.parent);
    }

/**
 * One-slot handoff between the key handler and the send loop. If the slot is free (wysylanie
 * false), it copies 16 bytes of do_data into ramka, marks the slot busy and returns 1; a key frame
 * (x true) also clears the pending flag. If the slot is busy, it returns 0 and, for a key frame,
 * sets wysylanie_key so the run loop retries later. The run loop clears wysylanie once the request
 * has gone out.
 */
public synchronized byte przygotuj_do_wyslania(byte[] ramka,byte[] do_data, boolean x){

 if (wysylanie==false)
  {
   for(int i=0;i<16;i++){ramka[i]=do_data[i];} wysylanie=true;
    if (x==true){wysylanie_key=false;} return 1;
  }
 else if (x==true) {wysylanie_key=true;}
 // Reached only when the slot is busy; nothing is copied, so the caller must keep its frame in
 // do_wyslania until the retry.
 return 0;
}

    //zamiana liter cyrylicy na kody Windows-1251
    public void konweruj_klucz(char[] kodY, byte[] target, int ile)
    {
     int i=0;
     // Converts the first ile characters of kodY, so both arrays must hold at least ile entries;
     // with ile 0 nothing is written.
     for (i=0;i<ile;i++)
     {
          // Capitals U+0410..U+042F map to 0xC0..0xDF and lower case U+0430..U+044F to 0xE0..0xFF,
          // e.g. U+0416 gives 0xC0 + 0x06 = 0xC6; any other character keeps only its low byte
          // through the cast.
          if (kodY[i]=='\u0410'){target[i]=(byte)0xC0;}
     else if (kodY[i]=='\u0430'){target[i]=(byte)0xE0;}
     else if (kodY[i]=='\u0411'){target[i]=(byte)0xC1;}
     else if (kodY[i]=='\u0431'){target[i]=(byte)0xE1;}
     else if (kodY[i]=='\u0412'){target[i]=(byte)0xC2;}
     else if (kodY[i]=='\u0432'){target[i]=(byte)0xE2;}
     else if (kodY[i]=='\u0413'){target[i]=(byte)0xC3;}
     else if (kodY[i]=='\u0433'){target[i]=(byte)0xE3;}
     else if (kodY[i]=='\u0414'){target[i]=(byte)0xC4;}
     else if (kodY[i]=='\u0434'){target[i]=(byte)0xE4;}
     else if (kodY[i]=='\u0415'){target[i]=(byte)0xC5;}
     else if (kodY[i]=='\u0435'){target[i]=(byte)0xE5;}
     else if (kodY[i]=='\u0416'){target[i]=(byte)0xC6;}
     else if (kodY[i]=='\u0436'){target[i]=(byte)0xE6;}
     else if (kodY[i]=='\u0417'){target[i]=(byte)0xC7;}
     else if (kodY[i]=='\u0437'){target[i]=(byte)0xE7;}
     else if (kodY[i]=='\u0418'){target[i]=(byte)0xC8;}
     else if (kodY[i]=='\u0438'){target[i]=(byte)0xE8;}
     else if (kodY[i]=='\u0419'){target[i]=(byte)0xC9;}
     else if (kodY[i]=='\u0439'){target[i]=(byte)0xE9;}
     else if (kodY[i]=='\u041a'){target[i]=(byte)0xCA;}
     else if (kodY[i]=='\u043a'){target[i]=(byte)0xEA;}
     else if (kodY[i]=='\u041b'){target[i]=(byte)0xCB;}
     else if (kodY[i]=='\u043b'){target[i]=(byte)0xEB;}
     else if (kodY[i]=='\u041c'){target[i]=(byte)0xCC;}
     else if (kodY[i]=='\u043c'){target[i]=(byte)0xEC;}
     else if (kodY[i]=='\u041d'){target[i]=(byte)0xCD;}
     else if (kodY[i]=='\u043d'){target[i]=(byte)0xED;}
     else if (kodY[i]=='\u041e'){target[i]=(byte)0xCE;}
     else if (kodY[i]=='\u043e'){target[i]=(byte)0xEE;}
     else if (kodY[i]=='\u041f'){target[i]=(byte)0xCF;}
     else if (kodY[i]=='\u043f'){target[i]=(byte)0xEF;}
     else if (kodY[i]=='\u0420'){target[i]=(byte)0xD0;}
     else if (kodY[i]=='\u0440'){target[i]=(byte)0xF0;}
     else if (kodY[i]=='\u0421'){target[i]=(byte)0xD1;}
     else if (kodY[i]=='\u0441'){target[i]=(byte)0xF1;}
     else if (kodY[i]=='\u0422'){target[i]=(byte)0xD2;}
     else if (kodY[i]=='\u0442'){target[i]=(byte)0xF2;}
     else if (kodY[i]=='\u0423'){target[i]=(byte)0xD3;}
     else if (kodY[i]=='\u0443'){target[i]=(byte)0xF3;}
     else if (kodY[i]=='\u0424'){target[i]=(byte)0xD4;}
     else if (kodY[i]=='\u0444'){target[i]=(byte)0xF4;}
     else if (kodY[i]=='\u0425'){target[i]=(byte)0xD5;}
     else if (kodY[i]=='\u0445'){target[i]=(byte)0xF5;}
     else if (kodY[i]=='\u0426'){target[i]=(byte)0xD6;}
     else if (kodY[i]=='\u0446'){target[i]=(byte)0xF6;}
     else if (kodY[i]=='\u0427'){target[i]=(byte)0xD7;}
     else if (kodY[i]=='\u0447'){target[i]=(byte)0xF7;}
     else if (kodY[i]=='\u0428'){target[i]=(byte)0xD8;}
     else if (kodY[i]=='\u0448'){target[i]=(byte)0xF8;}
     else if (kodY[i]=='\u0429'){target[i]=(byte)0xD9;}
     else if (kodY[i]=='\u0449'){target[i]=(byte)0xF9;}
     else if (kodY[i]=='\u042a'){target[i]=(byte)0xDA;}
     else if (kodY[i]=='\u044a'){target[i]=(byte)0xFA;}
     else if (kodY[i]=='\u042b'){target[i]=(byte)0xDB;}
     else if (kodY[i]=='\u044b'){target[i]=(byte)0xFB;}
     else if (kodY[i]=='\u042c'){target[i]=(byte)0xDC;}
     else if (kodY[i]=='\u044c'){target[i]=(byte)0xFC;}
     else if (kodY[i]=='\u042d'){target[i]=(byte)0xDD;}
     else if (kodY[i]=='\u044d'){target[i]=(byte)0xFD;}
     else if (kodY[i]=='\u042e'){target[i]=(byte)0xDE;}
     else if (kodY[i]=='\u044e'){target[i]=(byte)0xFE;}
     else if (kodY[i]=='\u042f'){target[i]=(byte)0xDF;}
     else if (kodY[i]=='\u044f'){target[i]=(byte)0xFF;}
     else target[i]=(byte)kodY[i];
     }
    }


    /**
     * Decodes one poll reply. The 84 hex characters in buf become 42 bytes, which are decoded with
     * kluczyk. Byte 0 goes to sprawdzenie and bytes 1-32 become the 32 display characters in kod,
     * mapped through the language's table. Bytes 33-41 set the status flags, TerminalOn,
     * cur_pos_typ and bit 1 of znacznik_tmp. buf must hold at least 84 bytes and kod at least 32.
     */
    public void konweruj (byte[] buf,char kod[]){

    byte b=0,a=0,i=0;
    
     // Only x[0] and k[0] are used, as the table value and the loop counter.
     int x[]=new int[21],k[]=new int[20],p=113;
    byte[] bufor=new byte[42];
    int[][] Tab;
    byte max_i=0;
    byte bias=0;


    // Since a rises with i, characters 2i and 2i+1 form byte i: i=0 reads 0-1, i=1 reads 2-3, up
    // to i=41 reading 82-83. Only digits and capitals A-F are parsed.
    for(i=0;i<42;i++)
      {

       //1
        if  (buf[i+a] >= '0' && buf[i+a] <= '9')
       b=(byte)((buf[i+a]-'0')<<4);
        else if  (buf[i+a]>= 'A' && buf[i+a] <= 'F')
       b=(byte)((buf[i+a]-'A'+10)<<4);


       //2
       if  (buf[i+a+1] >= '0' && buf[i+a+1] <= '9')
       b|=(byte)((buf[i+a+1]-'0'));
       else if  (buf[i+a+1]>= 'A' && buf[i+a+1] <= 'F')
       b|=(byte)((buf[i+a+1]-'A'+10));

       // Worked case: "C8" gives (12<<4) = 0xC0 OR 8 = 0xC8, stored as the signed byte -56.
       bufor[i]=b; a++;


      }


      // Decodes all 42 bytes in place; everything below reads the decoded bytes.
      Rijndael.dekodowanie(bufor,0, 42,kluczyk);

      // Remembered so the next outgoing frame can echo it in byte 0.
      sprawdzenie=bufor[0];
      bias=0;
    // Chooses the table and scan window for the current language: rows bias .. max_i-1 are
    // scanned. Spanish scans rows 14-19 of the shared table and Portuguese scans all 20. The last
    // branch leaves max_i at 0, so only the ZNmz_tab fallback runs.
    if  ((MobileKPD.language==UKRAINSKI) || (MobileKPD.language==ROSYJSKI))
         {Tab= ZNmz_ukr_ros_tab; max_i= ZNmz_ukr_ros_COUNT;}
    else if ((MobileKPD.language==NORWESKI) || (MobileKPD.language==DUNSKI) || (MobileKPD.language==FINSKI) || (MobileKPD.language==SZWEDZKI) )
         {Tab= ZNmz_ice_tab; max_i= ZNmz_ice_COUNT; bias=2;}
    else if (MobileKPD.language==ISLANDZKI)
         {Tab= ZNmz_ice_tab; max_i= ZNmz_ice_COUNT;}
    else if ((MobileKPD.language==FRANCUSKI) || (MobileKPD.language==WLOSKI))
         {Tab= ZNmz_itafre_tab; max_i= ZNmz_itafre_COUNT;}
    else if (MobileKPD.language==GRECKI)
         {Tab= ZNmz_greek_tab; max_i= ZNmz_greek_COUNT;}
    else if (MobileKPD.language==HISZPANSKI)
         {Tab= ZNmz_por_tab; max_i=ZNmz_por_COUNT; bias=14;}
     else if (MobileKPD.language==PORTUGALSKI)
         {Tab= ZNmz_por_tab; max_i=ZNmz_por_COUNT; bias=0;}
    else {Tab= ZNmz_tab; max_i= 0; bias=0;}
    



    //konwersja
    for(i=1;i<33;i++)
      {    
        // Reset for each character; it becomes 1 once any table gives a match.
        p=0;
         if (
            (MobileKPD.language==POLSKI) ||
            (MobileKPD.language==ANGIELSKI) ||
            (MobileKPD.language==SLOWACKI) ||
            (MobileKPD.language==NIEMIECKI))
         {
           // For Polish, English, Slovak and German three incoming codes are first renumbered so
           // that the fallback table maps them to the right glyphs.
           if (bufor[i]==(byte)(193)){bufor[i]=(byte)(144);}
           if(bufor[i]==(byte)(249)){bufor[i]=(byte)(147);}
           if (bufor[i]==(byte)(250)){bufor[i]=(byte)(145);}
         }
        // Bytes are signed, so the "< 128" test always holds and only values 32..127 are copied
        // straight through; bytes 128..255 arrive negative and, together with 0..31, go to the
        // table lookup.
        if ((bufor[i]>31) && (bufor[i]<128)) {kod[i-1]=(char)(bufor[i]&0xFF); }
        else
          {
               
             // Table codes are 128..255, so subtracting 256 gives the signed byte value for
             // comparison: row {1040,192} matches 192-256 = -64, the byte 0xC0. No table code is
             // below 128, so control bytes 0..31 never match and end up as '?'.
             for (k[0]=0;k[0]<(max_i-bias);k[0]++)
               {
                    x[0]=(Tab[k[0]+bias][1]);
                    x[0]-=256;
               if (x[0]==bufor[i])
                 {    kod[i-1] = (char)Tab[k[0]+bias][0];
                      p=1;
                      break;
                 }
              }
              // The fallback loop has no break, so if several rows share a code the last matching
              // row decides the character.
              if (p==0)
              {
               for (k[0]=0;k[0]<ZNmz_COUNT;k[0]++)
               {
                    x[0]=(ZNmz_tab[k[0]][1]);
                    x[0]-=256;
               if (x[0]==bufor[i])
                 {    kod[i-1] = (char)ZNmz_tab[k[0]][0];
                      p=1;
                 }
               }
               }
               // Characters found in no table are shown as '?'.
               if (p==0)
               {kod[i-1]='?';}
                 
          }

           }
        //funkcje
        if (bufor[33]!=0) alarm=true; else alarm=false;
        // Any non-zero byte counts as set; paint turns each flag into a coloured dot.
        if (bufor[34]!=0) awaria=true;    else awaria=false;
        if (bufor[35]!=0) serwis=true;    else serwis=false;
        if (bufor[36]!=0) czuwanie=true;   else czuwanie=false;
        if (bufor[37]!=0) wej1=true;         else wej1=false;
        if (bufor[38]!=0) wej2=true;        else wej2=false;
        // Only bit 0 of byte 39 is tested.
        if ((bufor[39] & 0x01) ==1)
{TerminalOn=true;}
        else
        {
         // Leaving terminal mode throws away any digits typed during it.
         if (TerminalOn){ile_razy=0;}
          TerminalOn=false;
         }
        cur_pos_typ=bufor[40];
         // Bit 1 is only ever set here, never cleared.
         if (bufor[41]!=0){znacznik_tmp|=2;}
  }


/**
 * Runs run() on a new thread so that the blocking HTTP calls stay off the UI thread.
 */
public void start() {
  //tworzymy nowy wątek z główną pętlą
  Thread thread = new Thread(this);
  thread.start();
}

/**
 * Connection thread. It derives the key, performs the /start handshake and then polls until an I/O
 * error ends it. Every failure path calls stop() and sets zajety, which also makes later frames be
 * skipped.
 */
public void run(){
  timer = new Timer();     //GŁÓWNA PĘTLA

byte a=0;
int k;

    // On the Cyrillic path the characters are converted one byte each through konweruj_klucz into
    // the 12-byte kluczykW, so the key must be at most 12 characters; on the other path getBytes
    // uses the platform's default encoding.
    if (MobileKPD.language==UKRAINSKI || MobileKPD.language==ROSYJSKI)
     {
      MobileKPD.klucz.getChars(0,MobileKPD.klucz.length(),kluczyk_int,0);
      konweruj_klucz(kluczyk_int,kluczykW,MobileKPD.klucz.length());
  }
  else {kluczykW=(MobileKPD.klucz.getBytes());

     }
  // Copies as many bytes as klucz has characters; for a 5-character key, kluczyk[0..4] are set
  // here.
  for(k=0;k<MobileKPD.klucz.length();k++) kluczyk[k]=kluczykW[k];


      // Pads the key to 12 bytes with spaces (0x20); a 5-character key gets spaces in positions
      // 5-11.
      for(k=MobileKPD.klucz.length();k<12;k++) kluczyk[k]=0x20;


      // Repeats the 12 padded bytes in positions 12-23 to fill the 24-byte key.
      for(k=0;k<12;k++) kluczyk[k+12]=kluczyk[k];


      // sprawdzenie is still 0 here unless a previous reply was decoded.
      grd[0]=sprawdzenie;
      grd[1]='A';
      grd[2]='P';
      grd[3]=0;
      grd[4]=0;
      grd[5]=0;
      grd[6]=0;
      grd[7]=0;
      grd[8]=0;
      grd[9]=0;
      grd[10]=0;
      grd[11]=0;
      grd[12]=0;
      grd[13]=0;
      grd[14]=0;
      grd[15]=0;

      // Encodes grd in place with the derived key.
      Rijndael.kodowanie(grd,0, 16, kluczyk);
    try {
      // The /start request carries no body: the output stream is opened and closed at once, and
      // the reply is read into odebrane.
      connection = (HttpConnection) Connector.open("http://"+MobileKPD.serwerIP+":"+MobileKPD.port+"/start", Connector.READ_WRITE);
        connection.setRequestProperty("Connection", "close");
      output=connection.openDataOutputStream();
      output.close();
      input = new DataInputStream(connection.openInputStream());
      // Reads until 84 bytes have arrived or read returns 0 or -1, so a short reply leaves the
      // remaining bytes from the previous contents.
      int ile=0, n;
      while (ile<84 && (n=input.read(odebrane,ile,84-ile))>0) ile+=n;
      input.close();
      connection.close();
    } catch (IOException e)
    {
     // The (1) written into the last three cells marks a failure during the handshake, while (3)
     // marks one during polling; both fit because the message is 32 characters long.
     message = blad_polaczenia[MobileKPD.language];
     wyswChar=message.toCharArray();
    wyswChar[29]='(';
    wyswChar[30]='1';
    wyswChar[31]=')';
    repaint();
    zajety=true;
        stop();

    }
// Skipped after a handshake I/O error, because the catch set zajety.
if (zajety==false){
// Turns the first 32 hex characters into 16 bytes in place; writing index l is safe because it
// never exceeds the indices 2l and 2l+1 being read, and later reads start beyond it.
for(int l=0; l<16; l++)
      {
          if  (odebrane[l+a] >= '0' && odebrane[l+a] <= '9')
            temp = (byte)((odebrane[l+a]-'0')<<4);
         else if  (odebrane[l+a]>= 'A' && odebrane[l+a] <= 'F')
            temp = (byte)((odebrane[l+a]-'A'+10)<<4);

          if  (odebrane[l+a+1] >= '0' && odebrane[l+a+1] <= '9')
            temp |= (byte)((odebrane[l+a+1]-'0'));
         else if  (odebrane[l+a+1]>= 'A' && odebrane[l+a+1] <= 'F')
            temp |= (byte)((odebrane[l+a+1]-'A'+10));
         odebrane[l]= temp;
         a++;
      }


      // Only the first 16 bytes are decoded for the handshake, compared with 42 for a poll reply.
      Rijndael.dekodowanie(odebrane,0, 16, kluczyk);
    // Taken from the decoded handshake so that the first poll frame already echoes it.
    sprawdzenie=odebrane[0];

                  // A match of decoded bytes 1-8 against the fixed marker means the key is
                  // accepted; anything else falls to the busy check and then to the incorrect-key
                  // message.
                  if ((odebrane[1]=='H') && (odebrane[2]=='_') && (odebrane[3]=='E') && (odebrane[4]=='T') && (odebrane[5]=='H')&& (odebrane[6]=='M')&& (odebrane[7]=='-')&& (odebrane[8]=='1'))
                  {               jest_polaczenie=40;
                          opoznienie=0;
                          zajety=false;
                          // Starts the one-second ClockTimerTask, which is given this canvas, on
                          // the timer created at the top of run.
                          timer.scheduleAtFixedRate(new ClockTimerTask(this),0L, 1000L);//wyskakiwanie co sekundę




                             // Endless poll loop; it leaves only through the return in the I/O
                             // catch.
                             while (true){
                             // A poll goes out only when no delay is pending.
                             if (opoznienie==0)
                               {


                            //wysyłamy
                              grd[0]=sprawdzenie;
                              grd[1]='A';
                              grd[2]='P';
                              grd[3]=0;
                              grd[4]=0;
                              grd[5]=0;
                              grd[6]=0;
                              grd[7]=0;
                              grd[8]=0;
                              grd[9]=0;
                              grd[10]=0;
                              grd[11]=0;
                              grd[12]=0;
                              grd[13]=0;
                              grd[14]=0;
                              grd[15]=0;

                              // If the slot was free, the poll frame is sent and the next poll
                              // waits 20. If a key frame already holds the slot, that frame is
                              // sent in its place and the delay is 2.
                              if (przygotuj_do_wyslania(do_wyslania_2,grd,false)==1){opoznienie=20;} else opoznienie=2;
                          try {
                            if (zajety==false) {

                              // The frame is encoded in place, so a key frame copied in here
                              // cannot be sent a second time.
                              Rijndael.kodowanie(do_wyslania_2,0, 16, kluczyk);
                              dane=new String("");
                              for (byte c=0; c<16; c++){
                                       // Gives two lowercase hex digits per byte: 5 becomes
                                       // "0"+"5" = "05", and -3 becomes -3 & 0xFF = 253, "fd".
                                       // Negative bytes need no padding because they are at least
                                       // 0x80.
                                       if ((do_wyslania_2[c]<0x10)&& (do_wyslania_2[c]>=0)){dane=dane+"0";}
                                       dane=dane+Integer.toHexString(do_wyslania_2[c]&0x00ff);}
                              // The 32-character hex frame goes in the D query parameter of the
                              // /mobile request.
                              connection = (HttpConnection) Connector.open("http://"+MobileKPD.serwerIP+":"+MobileKPD.port+"/mobile?D="+dane, Connector.READ_WRITE);
                              connection.setRequestProperty("Connection", "close");
                              output=connection.openDataOutputStream();
                              output.close();
                              // The slot is released once the request has been sent, before the
                              // reply is read, so keyPressed can queue the next frame while this
                              // one waits.
                              wysylanie=false;
                              input = new DataInputStream(connection.openInputStream());

                              int ile=0, n;
                              while (ile<84 && (n=input.read(odebrane,ile,84-ile))>0) ile+=n;
                              // Only a complete 84-byte reply updates the display and restores
                              // jest_polaczenie to 40; a short one is dropped.
                              if (ile==84){

                                         konweruj(odebrane,wyswChar);
                                         jest_polaczenie=40;
                              }
                              input.close();
                              connection.close();
                                          }
                                      repaint();
                          }
                          catch (IOException e) {stop();message = blad_polaczenia[MobileKPD.language]; wyswChar=message.toCharArray();wyswChar[29]='(';wyswChar[30]='3';wyswChar[31]=')';zajety=true;repaint();return;}

                       }
              // Checked on every pass, not only when opoznienie is 0: a key frame that found the
              // slot busy is retried here until przygotuj_do_wyslania accepts it and clears
              // wysylanie_key.
              if (wysylanie_key==true)
                       {
               // wysyłanie poprzez wewnętrzny timer

               przygotuj_do_wyslania(do_wyslania_2,do_wyslania,true);
               // Bit 0 marks that a key frame has been queued.
               znacznik_tmp|=1;

               // A short delay so the queued key frame goes out on the next send.
               opoznienie=1;
                        }
              }
            }
            else if ((odebrane[0]=='B')&&(odebrane[1]=='u')&&(odebrane[2]=='s')&&(odebrane[3]=='y'))
            {

                  stop();
          message =serwer_zajety[MobileKPD.language];
          wyswChar=message.toCharArray();
        repaint();
                  zajety=true;
            }
            else {

                 // Reached when the reply carries neither the marker nor "Busy"; the connection is
                 // ended and the key is reported as incorrect.
                 stop();
          message = nieprawidlowy_klucz[MobileKPD.language];
          wyswChar=message.toCharArray();
            zajety=true;
          repaint();
                 }
}

}

/**
 * Exit command: cancels the timer created by run and destroys the MIDlet.
 */
public void commandAction(Command command, Displayable displayable) {
  if (command == exitCommand) {
      parent.notifyDestroyed();
    timer.cancel();
    try {
      parent.destroyApp(true);
    } catch (MIDletStateChangeException e) {}
  }
}

/**
 * Cancels the timer, which stops the ClockTimerTask, and closes whichever streams and connection
 * are open; a close failure is ignored.
 */
public void stop()
{
    try
    {
      timer.cancel();
      if(input != null)
        input.close();
      if(output != null)
        output.close();
      if(connection != null)
        connection.close();
    }
    catch (IOException e) {}
}

/**
 * Draws a 120×30 light-blue panel centred on a black screen. The panel shows wyswChar as two rows
 * of 16 characters, the znacznik character at its right edge, icons above and below it, and six
 * status dots.
 */
public void paint(Graphics g) {
  //kopiowanie grafik
  int h = getHeight();  //wysokość wyświetlacza
  int c = getWidth();  //szerokość wyświetlacza
  Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
  g.setFont(font);
  // The panel's top-left corner: on a 240×320 screen x = 120-60 = 60 and y = 160-20 = 140.
  int x = c/2 - 60;       //współrzędne wyświetlacza
  int y = h/2 - 20;
  g.setColor (0x000000);
  g.fillRect(0,0,c,h);             //Rysuję czarne tło
  g.setColor(0x87CEEB);          // w jakim kolorze ma być rysowane (niebieski)
  g.fillRect(x,y,120,30);     //Rysowanie prostokąta będącego ekranem
 // Outside terminal mode each typed digit is shown as a '*' on the second row, starting at cell
 // 16; 16 digits fill the whole row. These stars stay until the next full reply rewrites wyswChar.
 if (!TerminalOn && !zajety)
  {
   for (byte i=0; i<ile_razy; i++)
   {wyswChar[i+16]='*';}
  }

  // Row 1 is drawn at y+2 and row 2 at y+15, each 16 characters from wyswChar.
  g.setColor(0x000000);// komunikaty - czarne
// wyświetlanie
  g.drawChars(wyswChar,0,16,x+2,y+2,Graphics.LEFT|Graphics.TOP);
  g.drawChar(znacznik,x+110,y+15,Graphics.LEFT|Graphics.TOP);
  g.drawChars(wyswChar,16,16,x+2,y+15,Graphics.LEFT|Graphics.TOP);


  // Only the logo is checked for null before drawing.
  if (logo != null) g.drawImage(logo,x+120-logo.getWidth(),y-logo.getHeight(),Graphics.LEFT|Graphics.TOP);
  g.setColor (0xFFFFFF);               //ustawiamy kolor
  g.drawImage(alarm_pikt,x,y-3-alarm_pikt.getHeight(),Graphics.LEFT|Graphics.TOP);
  g.drawImage(awaria_pikt,x+40,y-3-awaria_pikt.getHeight(),Graphics.LEFT|Graphics.TOP);
  g.drawImage(czuwanie_pikt,x,y+31,Graphics.LEFT|Graphics.TOP);
  g.drawImage(serwis_pikt,x+40,y+31,Graphics.LEFT|Graphics.TOP);
  g.drawImage(grupa_pikt,x+75,y+31,Graphics.LEFT|Graphics.TOP);
  g.drawRect(x+97,y+31,22,14);

        // Each dot is 6 pixels wide and lit when its flag is set (alarm red, awaria yellow, the
        // rest green), otherwise black.
        if (alarm==true)
                 {  g.setColor (0xFF0000);}
        else {g.setColor (0x000000);}
                 g.fillArc(x+20,y-13,6,6,0,360);
        if (awaria==true)
                 {g.setColor (0xFFFF00);} // żółte
        else {g.setColor (0x000000);}
                 g.fillArc(x+59,y-13,6,6,0,360);
        if (czuwanie==true)
                 {g.setColor (0x00FF00);}
         else {g.setColor (0x000000);}
                 g.fillArc(x+20,y+36,6,6,0,360);
        if (serwis==true)
                 {g.setColor (0x00FF00);}
         else {g.setColor (0x000000);}
                 g.fillArc(x+59,y+36,6,6,0,360);
        if (wej1==true)
                 {g.setColor (0x00FF00);}
         else {g.setColor (0x000000);}
                 g.fillArc(x+100,y+36,6,6,0,360);
        if (wej2==true)
                 {g.setColor (0x00FF00);}
         else {g.setColor (0x000000);}
                 g.fillArc(x+110,y+36,6,6,0,360);
  g.setColor(0xFFFFFF);
}

    /**
     * Maps a key to a code: digits 0-9 give 16-25, # gives 26, * gives 27, and the game actions
     * up, left, right and down give 28-31. Any other key returns without effect. Depending on
     * TerminalOn and the digits collected, it either adds a digit or builds a frame in
     * do_wyslania, which it then offers to the send slot.
     */
    public void keyPressed(int knum)
{
  int wersja_kl;
  switch(knum)
  {

   case KEY_NUM0:
      wersja_kl=16;
        break;
      case KEY_NUM1:
      wersja_kl=17;
        break;

  case KEY_NUM2:
      wersja_kl=18;
        break;
      case KEY_NUM3:
      wersja_kl=19;
        break;
    case KEY_NUM4:
      wersja_kl=20;
        break;
  case KEY_NUM5:
      wersja_kl=21;
        break;
    case KEY_NUM6:
      wersja_kl=22;
        break;
  case KEY_NUM7:
      wersja_kl=23;
        break;
  case KEY_NUM8:
      wersja_kl=24;
        break;
  case KEY_NUM9:
      wersja_kl=25;
        break;
  case KEY_STAR:
      wersja_kl=27;
        break;
  case KEY_POUND:
      wersja_kl=26;
        break;
 // Keys that are not digits, * or # are tried as game actions; anything else returns at once.
 default:
  switch(getGameAction(knum))
  {
    case UP:
      wersja_kl=28;
        break;
      case DOWN:
      wersja_kl=31;
        break;
    case LEFT:
      wersja_kl=29;
        break;
      case RIGHT:
      wersja_kl=30;
        break;
    default:
      return;
  }
 }
       // Set only when a complete frame is built; only then is przygotuj_do_wyslania called at the
       // end.
       boolean wysl_da=false;
       // Every frame starts with the echoed sprawdzenie and 'A','P'. Byte 3 counts the command
       // byte in byte 4 plus the payload bytes from byte 5 on.
       do_wyslania[0]=sprawdzenie;
    do_wyslania[1]='A';
    do_wyslania[2]='P';
      // In terminal mode every key, digits included, is sent at once as its code with byte 3 set
      // to 1. Outside it, digits are collected in przyciski until #, * or an arrow sends them.
      if (TerminalOn)
       {
        // A key pressed while an earlier key frame is still pending is ignored here.
        if(wysylanie_key==false){

          do_wyslania[3]=1;
          do_wyslania[4]=(byte)wersja_kl;
          do_wyslania[5]=0;
          do_wyslania[6]=0;
          do_wyslania[7]=0;
          do_wyslania[8]=0;
          do_wyslania[9]=0;
          do_wyslania[10]=0;
          do_wyslania[11]=0;
          do_wyslania[12]=0;
          do_wyslania[13]=0;
          do_wyslania[14]=0;
          do_wyslania[15]=0;
          letter_time=false;
          opoznienie=1;
          wysl_da=true;
          repaint();
          }
       }
      else if (wersja_kl==26) //#
        {
         if(wysylanie_key==false){
         // A single digit is sent as its ASCII character in the command byte: digit 7 gives 0x30 |
         // 7 = 0x37.
         if (ile_razy==1)
         {

          do_wyslania[3]=1;
          do_wyslania[4]=(byte) (0x30 | przyciski[0]);
          do_wyslania[5]=0;
          do_wyslania[6]=0;
          do_wyslania[7]=0;
          do_wyslania[8]=0;
          do_wyslania[9]=0;
          do_wyslania[10]=0;
          do_wyslania[11]=0;
          do_wyslania[12]=0;
          do_wyslania[13]=0;
          do_wyslania[14]=0;
          do_wyslania[15]=0;
          letter_time=false;
          opoznienie=1;
          wysl_da=true;
          repaint();
          ile_razy=0;
          }
         // Two or more digits are packed two per byte with complemented nibbles and sent with
         // command 2. With no digits, # sends nothing.
         if (ile_razy>1){

           // i also advances inside the index of the first statement, so each pass consumes one
           // pair: digits i and i+1 go into haslo[i/2].
           for(int i=0;i<ile_razy;i++)
           {
            // Worked case: digits 1,2 give ((~1)<<4) = 0xE0 after the byte cast, OR (~2 & 0x0F) =
            // 0xD, so haslo[0] = 0xED. With an odd count the last byte keeps a zero low nibble.
            haslo[i/2]=(byte) ((~przyciski[i++])<<4);
            if (i<ile_razy)
             {
              haslo[i/2]|=(byte) ((~przyciski[i])&0x0F);
             }
            }
            // Rounds the count up to even, e.g. 3 becomes 4, so the count halved is the number of
            // packed bytes.
            ile_razy+=ile_razy%2;


          // For 4 digits: 2 payload bytes, so byte 3 = 3. For 16 digits: byte 3 = 9 with the
          // payload in bytes 5-12.
          do_wyslania[3]=(byte) (ile_razy/2+1);
          do_wyslania[4]=2;

          // Copies the packed bytes into positions 5 onward.
          for(int k=3;k<3+ile_razy/2;k++)  {do_wyslania[k+2]=haslo[k-3];}

          // Zeroes the rest of the frame so that bytes left from an earlier frame are not sent.
          for (int i=5+ile_razy/2;i<16;i++)
            {
             do_wyslania[i]=0;
            }
            ile_razy=0;
           letter_time=false;
          wysl_da=true;
          opoznienie=1;
          repaint();
          }
         }
         }
     else if (wersja_kl==27) //*
         {

         // A lone digit before * is dropped without sending, even when a key frame is pending.
         if (ile_razy==1){ile_razy=0;}
         if(wysylanie_key==false){

           // Same packing with command 3: (255-d)<<4 as a byte equals (~d)<<4, and adding 15-d to
           // a zero low nibble equals ORing ~d & 0x0F. Digits 1,2 give 0xED here too.
           if (ile_razy>1){

            for(int i=0;i<ile_razy;i++)
           {
            haslo[i/2]=(byte) ((255-przyciski[i++])<<4);
            if (i<ile_razy)
             {
              haslo[i/2]+=(byte) (15-przyciski[i]);
             }
            }
            ile_razy+=ile_razy%2;


          do_wyslania[3]=(byte) (ile_razy/2+1);
          do_wyslania[4]=3;

          for(int k=3;k<3+ile_razy/2;k++)  {do_wyslania[k+2]=haslo[k-3];}

           for (int i=5+ile_razy/2;i<16;i++)
            {
             do_wyslania[i]=0;
            }
            ile_razy=0;
           letter_time=false;
          wysl_da=true;
          opoznienie=1;
          repaint();
          }
        }
       }
       else
       if (wersja_kl==16)
       { ile_razy++; letter_time=false; if (ile_razy>16)
      {ile_razy=0;} else {przyciski[ile_razy-1]=0;} }
       else if (wersja_kl==17) {ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=1;} }
       else if (wersja_kl==18){ ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=2;} }
       else if (wersja_kl==19){ ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=3;} }
       else if (wersja_kl==20){ ile_razy++; letter_time=false;if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=4;} }
       else if (wersja_kl==21){ ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=5;} }
       else if (wersja_kl==22){ ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=6;} }
       else if (wersja_kl== 23){ ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=7;} }
       else if (wersja_kl== 24){ ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=8;} }
       else if (wersja_kl== 25){ ile_razy++; letter_time=false; if (ile_razy>16){ile_razy=0;}else {przyciski[ile_razy-1]=9;} }
           else
       if ((wersja_kl==28)||((wersja_kl==29)||(wersja_kl==30))|| (wersja_kl==31)){   //wysylanie dodatkowych funkcji


           // With no digits typed, an arrow sends its own code 28-31 as the command.
           if (ile_razy==0)
             {if(wysylanie_key==false){
      do_wyslania[3]=1;
          do_wyslania[4]=(byte)wersja_kl;
          do_wyslania[5]=0;
          do_wyslania[6]=0;
          do_wyslania[7]=0;
          do_wyslania[8]=0;
          do_wyslania[9]=0;
          do_wyslania[10]=0;
          do_wyslania[11]=0;
          do_wyslania[12]=0;
          do_wyslania[13]=0;
          do_wyslania[14]=0;
          do_wyslania[15]=0;
          ile_razy=0;
          letter_time=false;
          wysl_da=true;
          opoznienie=1;
          repaint();
             }
             }
            // A single digit before an arrow is dropped, and its '*' is cleared from the screen.
            if (ile_razy==1)
             {
              ile_razy=0;
              wyswChar[16]=' ';
              repaint();
              }

          // Two or more digits are packed as for # and sent with the arrow's command.
          if (ile_razy>1){
           if(wysylanie_key==false) {
            {
           for(int i=0;i<ile_razy;i++)
           {
            haslo[i/2]=(byte) ((~przyciski[i++])<<4);
            if (i<ile_razy)
             {
              haslo[i/2]|=(byte) ((~przyciski[i])&0x0F);
             }
            }
            ile_razy+=ile_razy%2;


          do_wyslania[3]=(byte) (ile_razy/2+1);
          // Gives commands 10-13: up 28-18 = 10, left 11, right 12, down 13.
          do_wyslania[4]=(byte) (wersja_kl-18);

          for(int k=3;k<3+ile_razy/2;k++)  {do_wyslania[k+2]=haslo[k-3];}

          for (int i=5+ile_razy/2;i<16;i++)
            {
             do_wyslania[i]=0;
            }
            ile_razy=0;
           letter_time=false;
          wysl_da=true;
          opoznienie=1;
          repaint();
        }
    }
         }
         }


        // Repaints after every handled key so that the stars follow ile_razy.
        repaint();
        // If the slot is busy, przygotuj_do_wyslania sets wysylanie_key and the run loop sends
        // do_wyslania once the slot frees; do_wyslania must stay unchanged until then, which is
        // why the frame builders above check wysylanie_key first.
        if (wysl_da==true)
         { if (przygotuj_do_wyslania(do_wyslania_2,do_wyslania,true)==1) {znacznik_tmp|=1;}}
 }

}
