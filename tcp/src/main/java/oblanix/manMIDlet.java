/*
 * Connects to a remote server over a TCP socket, trades fixed-size frames with it, and shows the
 * result on a Canvas as two 16-character text rows with status icons, while turning keypad presses
 * into command frames. run() works on its own thread: it builds a 24-byte key from
 * MobileKPD.klucz, checks a 16-byte greeting, then loops, sending 20-byte frames and decoding each
 * 42-byte reply through konweruj into wyswChar and the static status flags. keyPressed runs on the
 * UI thread and fills do_wyslania. The synchronized przygotuj_do_wyslania passes that frame to the
 * network loop through the one-slot buffer do_wyslania_2, with wysylanie and wysylanie_key as its
 * flags. stop() cancels the timer and closes the socket on every failure path.
 */
package oblanix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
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

public class manMIDlet extends Canvas implements Runnable, CommandListener {

  /**
   * Row counts for the ZNmz_*_tab tables below. konweruj uses them as the upper bound of its table
   * search, so each must match the row count of its table.
   */
  public static final byte ZNmz_COUNT = 91;
  public static final byte ZNmz_ukr_ros_COUNT = 83;
  public static final byte ZNmz_por_COUNT = 20;
  public static final byte ZNmz_greek_COUNT = 27;
  public static final byte ZNmz_itafre_COUNT = 16;
  public static final byte ZNmz_ice_COUNT = 8;
  /**
   * Language indices compared against MobileKPD.language. The same value indexes every
   * per-language string array in this class, so those arrays must list their 21 entries in this
   * order, 0 to 20.
   */
  public static final byte POLSKI = 0;
  public static final byte ANGIELSKI = 1;
  public static final byte UKRAINSKI = 2;
  public static final byte ROSYJSKI = 3;
  public static final byte NIEMIECKI = 4;
  public static final byte SLOWACKI = 5;
  public static final byte WLOSKI = 6;
  public static final byte CZESKI = 7;
  public static final byte WEGIERSKI = 8;
  public static final byte HOLENDERSKI = 9;
  public static final byte IRLANDZKI = 10;
  public static final byte NORWESKI = 11;
  public static final byte DUNSKI = 12;
  public static final byte ISLANDZKI = 13;
  public static final byte GRECKI = 14;
  public static final byte FRANCUSKI = 15;
  public static final byte HISZPANSKI = 16;
  public static final byte PORTUGALSKI = 17;
  public static final byte FINSKI = 18;
  public static final byte SLOWENSKI = 19;
  public static final byte SZWEDZKI = 20;
  /**
   * Holds 21 values, one for each language index 0 to 20.
   */
  public static final int []yes_table = {136, 137, 136, 136, 139, 146, 135, 146, 148, 139, 137, 139, 139, 139, 136,
      150, 135, 135, 151, 139, 139};
  /**
   * In each ZNmz_*_tab row, column 0 is the char placed on screen and column 1 is the received
   * byte as an unsigned 0..255 value. konweruj matches a received byte against column 1 minus
   * 0x100. Example: byte 192 arrives as Java byte -64, and 192 - 256 = -64, so that row matches.
   */
  public static final int [][]ZNmz_por_tab = {{62, 133}, {8595, 134}, {192, 192}, {194, 194}, {195, 195}, {199, 199},
      {202, 202}, {211, 211}, {224, 224}, {226, 226}, {227, 227}, {234, 234}, {243, 243}, {245, 245}, {161, 161},
      {170, 170}, {186, 186}, {191, 191}, {209, 209}, {241, 241}};
  public static final int [][]ZNmz_greek_tab = {{62, 134}, {8595, 135}, {78, 136}, {913, 193}, {914, 194}, {915, 195},
      {916, 196}, {917, 197}, {918, 198}, {919, 199}, {920, 200}, {921, 201}, {922, 202}, {923, 203}, {924, 204},
      {925, 205}, {926, 206}, {927, 207}, {928, 208}, {929, 209}, {931, 211}, {932, 212}, {933, 213}, {934, 214},
      {935, 215}, {936, 216}, {937, 217}};
  public static final int [][]ZNmz_itafre_tab = {{192, 192}, {200, 200}, {204, 204}, {210, 210}, {211, 211},
      {217, 217}, {224, 224}, {232, 232}, {234, 234}, {236, 236}, {239, 239}, {241, 241}, {242, 242}, {243, 243},
      {249, 249}, {251, 251}};
  public static final int [][]ZNmz_ice_tab = {{9632, 187}, {254, 254}, {198, 198}, {216, 216}, {197, 197}, {230, 230},
      {248, 248}, {229, 229}};
  /**
   * Default table for languages without their own table. It is also the fallback that konweruj
   * searches in full, for every language, when the language table gives no match. Its column-1
   * values are all distinct, so at most one row can match a given byte.
   */
  public static final int [][]ZNmz_tab = {{9632, 128}, {83, 135}, {84, 136}, {89, 137}, {352, 138}, {74, 139},
      {346, 140}, {356, 141}, {381, 142}, {377, 143}, {8593, 144}, {183, 145}, {65, 146}, {8226, 147}, {73, 148},
      {79, 150}, {75, 151}, {353, 154}, {347, 156}, {357, 157}, {382, 158}, {378, 159}, {321, 163}, {260, 165},
      {379, 175}, {176, 176}, {322, 179}, {60, 180}, {261, 185}, {317, 188}, {318, 190}, {380, 191}, {340, 192},
      {193, 193}, {8595, 194}, {62, 195}, {196, 196}, {313, 197}, {262, 198}, {268, 200}, {201, 201}, {280, 202},
      {282, 204}, {205, 205}, {206, 206}, {270, 207}, {272, 208}, {323, 209}, {327, 210}, {211, 211}, {212, 212},
      {213, 213}, {214, 214}, {344, 216}, {366, 217}, {218, 218}, {360, 219}, {220, 220}, {221, 221}, {354, 222},
      {223, 223}, {341, 224}, {225, 225}, {226, 226}, {228, 228}, {314, 229}, {263, 230}, {231, 231}, {269, 232},
      {233, 233}, {281, 234}, {235, 235}, {283, 236}, {237, 237}, {238, 238}, {271, 239}, {273, 240}, {324, 241},
      {328, 242}, {243, 243}, {244, 244}, {245, 245}, {246, 246}, {345, 248}, {367, 249}, {250, 250}, {361, 251},
      {252, 252}, {253, 253}, {9632, 254}, {255, 255}};
  public static final int [][]ZNmz_ukr_ros_tab = {{84, 136}, {8593, 138}, {60, 139}, {62, 140}, {8595, 141},
      {8226, 142}, {183, 143}, {9632, 144}, {1032, 163}, {1028, 170}, {1031, 175}, {1030, 178}, {1110, 179},
      {8470, 185}, {1108, 186}, {1112, 188}, {1029, 189}, {1109, 190}, {1111, 191}, {1040, 192}, {1041, 193},
      {1042, 194}, {1043, 195}, {1044, 196}, {1045, 197}, {1046, 198}, {1047, 199}, {1048, 200}, {1049, 201},
      {1050, 202}, {1051, 203}, {1052, 204}, {1053, 205}, {1054, 206}, {1055, 207}, {1056, 208}, {1057, 209},
      {1058, 210}, {1059, 211}, {1060, 212}, {1061, 213}, {1062, 214}, {1063, 215}, {1064, 216}, {1065, 217},
      {1066, 218}, {1067, 219}, {1068, 220}, {1069, 221}, {1070, 222}, {1071, 223}, {1072, 224}, {1073, 225},
      {1074, 226}, {1075, 227}, {1076, 228}, {1077, 229}, {1078, 230}, {1079, 231}, {1080, 232}, {1081, 233},
      {1082, 234}, {1083, 235}, {1084, 236}, {1085, 237}, {1086, 238}, {1087, 239}, {1088, 240}, {1089, 241},
      {1090, 242}, {1091, 243}, {1092, 244}, {1093, 245}, {1094, 246}, {1095, 247}, {1096, 248}, {1097, 249},
      {1098, 250}, {1099, 251}, {1100, 252}, {1101, 253}, {1102, 254}, {1103, 255}};
  /**
   * Exit command labels, indexed by MobileKPD.language.
   */
  public static final String []wyjdz = {"Wyjd\u017a", "Exit", "\u0412\u044b\u0445\u043e\u0434",
      "\u0412\u044b\u0445\u043e\u0434", "Beenden", "Koniec", "Exit", "Konec", "Kil\u00e9p\u00e9s", "Einde",
      "Exit", "Avslutt", "Afslut", "H\u0107tta", "Exit", "Sortez", "Salida", "Sair", "Poistu", "Exit", "Exit"};
  /**
   * Initial text of the display. Each string is padded so that the first 16 characters fill row
   * one and the next 16 fill row two. paint and run write into positions up to 31, so every
   * message put into wyswChar needs at least 32 characters.
   */
  public static final String []prosze_czekac = {"Prosz\u0119 czeka\u0107...                ",
      "Please wait...                  ",
      "\u0411\u0443\u0434\u044c \u043b\u0430\u0441\u043a\u0430,     \u0437\u0430\u0447\u0435\u043a\u0430\u0439\u0442\u0435...    ",
      "\u0416\u0434\u0438\u0442\u0435 ...                       ", "Bitte warten...                 ",
      "Prosim cakaj...                 ", "Please wait...                  ",
      "Pros\u00edm          \u010dekejte...      ", "V\u00e1rjon...                       ",
      "Wachten a.u.b.                  ", "Please wait...                  ", "Vennligst       vent...         ",
      "Vent venligst...                ", "Vinsamlegast    b\u00ed\u0111a...         ",
      "Please wait...                  ", "Attendez...                     ", "Espere por      favor...        ",
      "Por Favor       Espere          ", "Odota...                        ", "Please wait...                  ",
      "Please wait...                  "};
  /**
   * run overwrites positions 29..31 of this message with "(1)", "(3)" or "(4)" to show which
   * failure path was taken. Position 29 onward must therefore be padding.
   */
  public static final String []blad_polaczenia = {"B\u0142\u0105d po\u0142\u0105czenia                 ",
      "Connection error                ",
      "\u041f\u043e\u043c\u0438\u043b\u043a\u0430         \u0437'\u0454\u0434\u043d\u0430\u043d\u043d\u044f       ",
      "\u041e\u0448\u0438\u0431\u043a\u0430          \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f      ",
      "Keine Verbindung                ",
      "Chyba spojenia\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0  ",
      "Connection error                ", "Chyba spojen\u00ed                   ",
      "Kapcsol\u00f3d\u00e1s hiba                ", "Verbindings Fout                ",
      "Connection error                ", "Tilkoblingsfeil                 ", "Forbindelse fejl                ",
      "Villa \u00ed tengingu                ", "Connection error                ",
      "Erreur de       connexion       ", "Error de        conexi\u00f3n        ",
      "Erro de Liga\u00e7\u0103o                 ", "Yhteysvirhe                     ",
      "Connection error                ", "Connection error                "};
  /**
   * Shown when the decoded greeting starts with "Busy".
   */
  public static final String []serwer_zajety = {"Serwer zaj\u0119ty                   ",
      "Server busy                     ",
      "\u0421\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u0439\u043d\u044f\u0442\u0438\u0439                 ",
      "\u0421\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u043d\u044f\u0442                    ",
      "Server besetzt                  ", "Server obsadeny                 ", "Server busy                     ",
      "Server          zanepr\u00e1zdn\u011bn    ", "Szerver foglalt                 ",
      "Server bezet                    ", "Server busy                     ", "Server opptatt                  ",
      "Server optaget                  ", "Net\u0163j\u00f3nn        upptekinn       ",
      "Server busy                     ", "Serveur occup\u00e9                  ",
      "Servidor ocupado                ", "Server Ocupado                  ", "Palvelin varattu                ",
      "Server busy                     ", "Server busy                     "};
  /**
   * Shown when the decoded greeting matches neither the expected greeting nor "Busy".
   */
  public static final String []nieprawidlowy_klucz = {"Nieprawid\u0142owy   klucz           ",
      "Incorrect key                   ",
      "\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u0438\u0439    \u043a\u043b\u044e\u0447            ",
      "\u041d\u0435\u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439    \u043a\u043b\u044e\u0447            ",
      "Falscher Key!                   ",
      "Nespravny kluc\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0",
      "Incorrect key                   ", "Nespr\u00e1vn\u00fd kl\u00ed\u010d                  ",
      "Helytelen kulcs                 ", "Foutieve Sleutel                ", "Incorrect key                   ",
      "Feil n\u0159kkel                     ", "Forkert n\u0159gle                   ",
      "Rangur lykill                   ", "Incorrect key                   ",
      "Cl\u00e9 incorrecte                  ", "Clave incorrecta                ",
      "Codigo          Incorrecto      ", "V\u00e4\u00e4r\u00e4 avain!                    ",
      "Incorrect key                   ", "Incorrect key                   "};
  /**
   * Scratch char buffer for the key when the language is Ukrainian or Russian. MobileKPD.klucz is
   * copied into it before konweruj_klucz converts it to bytes.
   */
  public static char []kluczyk_int = new char[24];

  private MobileKPD parent;

  private Display display;

  private Form form;

  private StringItem statusItem;

  /**
   * The label is chosen once, from the language set when this object is built.
   */
  private Command exitCommand = new Command(wyjdz[MobileKPD.language], Command.EXIT, 1);

  //Port
  InputStream is;
  /**
   * The socket and its two streams are opened in run and closed only in stop.
   */
  OutputStream os;
  SocketConnection sc;
  
  String dane1;  //Komenda ETH-M
  /**
   * Starts as the wait text. run replaces it with one of the error texts whenever the connection
   * ends.
   */
  String message = prosze_czekac[MobileKPD.language];
  /**
   * Outgoing 20-byte idle frame. Bytes 0..3 are sent as filled, and only bytes 4..19 are passed to
   * Rijndael.kodowanie. The frame is rebuilt before each use because that call works on the buffer
   * in place.
   */
  public static byte []grd = new byte[20];
  /**
   * 24-byte key built in run: the key bytes, padded with 0x20 to 12 bytes, then those 12 bytes
   * repeated. Example: key "1234" gives "1234" plus 8 spaces, twice.
   */
  byte []kluczyk = new byte[24];
  /**
   * Receive buffer. Byte 0 goes to sprawdzenie, bytes 1..32 are screen characters, 33..38 are
   * flags, bit 0 of byte 39 sets TerminalOn, and byte 41 sets a bit in znacznik_tmp. The first 16
   * bytes also hold the greeting.
   */
  byte []odebrane = new byte[42];
  byte temp;
  public static String dane;
  public static String znaki = "0";
  public static String znaki1 = "0";
  public static String znaki2 = "0";
  public static String znaki3 = "0";
  public static String znaki4 = "0";
  public static String znaki5 = "0";
  public static String znaki6 = "0";
  public static String znaki7 = "0";
  public static String znaki8 = "0";
  public static String znaki9 = "0";
  public static String znaki10 = "0";
  public static String znaki11 = "0";
  public static String znaki12 = "0";
  public static String znaki13 = "0";
  public static String znaki14 = "0";
  public static String znaki15 = "0";
  public static String znaki16 = "0";
  public static String znaki17 = "0";
  public static String znaki18 = "0";
  public static String znaki19 = "0";
  public static String znaki20 = "0";
  public static String znaki21 = "0";
  
  public Timer timer;
  public static boolean letter_time = false;
  
  /**
   * Also set when the greeting is accepted. In each loop cycle only the second reply refreshes it.
   */
  public static byte jest_polaczenie;  //Ustawiane na 40 przy kazdym odebraniu poprawnej ramki
  /**
   * True while do_wyslania_2 holds a frame that has not been written yet. przygotuj_do_wyslania
   * sets it, and run clears it right after the write.
   */
  public static boolean wysylanie = false;
  /**
   * Set when a key frame could not be queued because the slot was busy. The network loop then
   * retries the handoff and releases its delay so the key goes out promptly. keyPressed leaves
   * do_wyslania alone while this flag is set.
   */
  public static volatile boolean wysylanie_key = false;
  
  public static int ileDanych = 0;
  
  /**
   * Only indices 0..15 are ever written, because a 17th digit resets the count to 0.
   */
  public static byte []przyciski = new byte[17]; //Przechowuje pierwszych 16 numerow przyciskobycyfr
  /**
   * Number of digits entered so far, 0..16. paint shows the same number of '*' at the start of row
   * two.
   */
  public static byte ile_razy = 0;
  /**
   * Digits packed two per byte, so 16 digits fill all 8 bytes.
   */
  public static byte []haslo = new byte[8]; //przechowuje hasło/
  /**
   * Read from bit 0 of reply byte 39. While true, each key is sent at once. While false, digits
   * are collected and sent together.
   */
  public static boolean TerminalOn = false; //TerminalOn == true, gdy terminal włączony
  
  /**
   * In the Cyrillic case konweruj_klucz writes MobileKPD.klucz.length() bytes here, so the key
   * must not exceed 12 characters. Otherwise run replaces this array with the result of getBytes.
   */
  public static byte []kluczykW = new byte[12];
  /**
   * The 32 displayed characters: indices 0..15 form row one and 16..31 form row two. konweruj
   * fills it from replies, and the error paths replace it with a new array.
   */
  public static char []wyswChar = new char[32];
  /**
   * Icons loaded in the constructor. paint checks only logo for null.
   */
  public static Image logo = null;
  public static Image awaria_pikt = null;
  public static Image czuwanie_pikt = null;
  public static Image alarm_pikt = null;
  public static Image serwis_pikt = null;

  public static Image grupa_pikt = null;
  
  /**
   * Status flags set from reply bytes 33..38, plus zajety. zajety turns true on any failure and
   * then stops paint from drawing the digit stars.
   */
  public static boolean alarm = false, awaria = false, serwis = false, czuwanie = false, wej1 = false, wej2 = false, dzwiek = false, zajety = false;
  /**
   * Frame built by keyPressed. It is sent only after przygotuj_do_wyslania copies it into
   * do_wyslania_2.
   */
  public static byte []do_wyslania = new byte[20];
  /**
   * The one-slot buffer that run encodes in place and writes. It is filled only through
   * przygotuj_do_wyslania.
   */
  public static byte []do_wyslania_2 = new byte[20];
  /**
   * The loop in run sends a cycle only while this is 0. After a cycle it is set to 20 if the idle
   * frame was queued, or to 2 if the slot was busy. keyPressed and the pending-key retry set it
   * back to 0.
   */
  public static volatile byte opoznienie;
  /**
   * Copied from reply byte 0 and echoed in byte 4 of each frame built later. It stays 0 until the
   * first reply is decoded.
   */
  public static byte sprawdzenie = 0;
  /**
   * Character drawn at the right edge of row two. 0x7c is '|'.
   */
  public static char znacznik = 0x7c;
  /**
   * Collects bits: 0x01 when a key frame is handed off, 0x02 when reply byte 41 is non-zero.
   */
  public static char znacznik_tmp = ' ';

  /**
   * Loads the icons, registers the exit command and prepares the first screen. The network is not
   * started here; start() must be called for that. Any IOException stops the remaining image loads
   * and leaves those fields null.
   */
  public manMIDlet(MobileKPD parent) {
    try{
      logo = Image.createImage("/logo.png");
      awaria_pikt = Image.createImage("/awaria.png");
      czuwanie_pikt = Image.createImage("/czuwanie.png");
      alarm_pikt = Image.createImage("/alarm.png");
      serwis_pikt = Image.createImage("/serwis.png");
      grupa_pikt = Image.createImage("/grupa.png");
    } catch(IOException e){
    }
    
    
    this.parent = parent;
    display = Display.getDisplay(this.parent);

    // Puts the wait text in place so the first paint has 32 characters to draw.
    wyswChar = message.toCharArray();
    
    
    
    repaint();
    
    
    // The command goes to this Canvas, so commandAction here handles it.
    addCommand(exitCommand);
    setCommandListener(this);

    display = Display.getDisplay(this.parent);
  }
  
  /**
   * One-slot handoff shared by the UI thread (keyPressed) and the network thread (run), made
   * atomic by synchronized. When the slot is free it copies all 20 bytes, marks the slot full,
   * and, for a key frame, clears the pending flag. When the slot is full, a key frame is only
   * recorded as pending. Non-key callers in that case get 0 and nothing changes.
   */
  public synchronized byte przygotuj_do_wyslania(byte []dest, byte [] src, boolean key){ //zwraca 1, gdy pakiet przygotowany do wyslania i 0, gdy nie przygotowany
    // The write in run sets wysylanie back to false, which reopens the slot.
    if(wysylanie == false){
      for (int i=0;i<20;i++){
        dest[i] = src[i];
      }
      wysylanie = true;
      if (key == true) wysylanie_key = false;
      return 1;
    }
    // The frame stays in do_wyslania. The network loop retries it while this flag is set.
    if (key == true) wysylanie_key = true;
    return 0;
  }
  
  /**
   * Converts key chars to one byte each. Cyrillic uppercase А..Я becomes 192..223 and lowercase
   * а..я becomes 224..255, the same byte values that ZNmz_ukr_ros_tab uses. Any other char keeps
   * only its low 8 bits, so 'Б' becomes 193 and Latin 'A' becomes 65. Exactly length entries are
   * written.
   */
  public void konweruj_klucz(char []chars, byte []bytes, int length){
    for (int k=0;k<length;k++){
      // The chars compared here are Cyrillic letters, not the Latin letters that look the same.
      if (chars[k] == 'А') bytes[k] = (byte)192;
      else if (chars[k] == 'а') bytes[k] = (byte)224;
      else if (chars[k] == 'Б') bytes[k] = (byte)193;
      else if (chars[k] == 'б') bytes[k] = (byte)225;
      else if (chars[k] == 'В') bytes[k] = (byte)194;
      else if (chars[k] == 'в') bytes[k] = (byte)226;
      else if (chars[k] == 'Г') bytes[k] = (byte)195;
      else if (chars[k] == 'г') bytes[k] = (byte)227;
      else if (chars[k] == 'Д') bytes[k] = (byte)196;
      else if (chars[k] == 'д') bytes[k] = (byte)228;
      else if (chars[k] == 'Е') bytes[k] = (byte)197;
      else if (chars[k] == 'е') bytes[k] = (byte)229;
      else if (chars[k] == 'Ж') bytes[k] = (byte)198;
      else if (chars[k] == 'ж') bytes[k] = (byte)230;
      else if (chars[k] == 'З') bytes[k] = (byte)199;
      else if (chars[k] == 'з') bytes[k] = (byte)231;
      else if (chars[k] == 'И') bytes[k] = (byte)200;
      else if (chars[k] == 'и') bytes[k] = (byte)232;
      else if (chars[k] == 'Й') bytes[k] = (byte)201;
      else if (chars[k] == 'й') bytes[k] = (byte)233;
      else if (chars[k] == 'К') bytes[k] = (byte)202;
      else if (chars[k] == 'к') bytes[k] = (byte)234;
      else if (chars[k] == 'Л') bytes[k] = (byte)203;
      else if (chars[k] == 'л') bytes[k] = (byte)235;
      else if (chars[k] == 'М') bytes[k] = (byte)204;
      else if (chars[k] == 'м') bytes[k] = (byte)236;
      else if (chars[k] == 'Н') bytes[k] = (byte)205;
      else if (chars[k] == 'н') bytes[k] = (byte)237;
      else if (chars[k] == 'О') bytes[k] = (byte)206;
      else if (chars[k] == 'о') bytes[k] = (byte)238;
      else if (chars[k] == 'П') bytes[k] = (byte)207;
      else if (chars[k] == 'п') bytes[k] = (byte)239;
      else if (chars[k] == 'Р') bytes[k] = (byte)208;
      else if (chars[k] == 'р') bytes[k] = (byte)240;
      else if (chars[k] == 'С') bytes[k] = (byte)209;
      else if (chars[k] == 'с') bytes[k] = (byte)241;
      else if (chars[k] == 'Т') bytes[k] = (byte)210;
      else if (chars[k] == 'т') bytes[k] = (byte)242;
      else if (chars[k] == 'У') bytes[k] = (byte)211;
      else if (chars[k] == 'у') bytes[k] = (byte)243;
      else if (chars[k] == 'Ф') bytes[k] = (byte)212;
      else if (chars[k] == 'ф') bytes[k] = (byte)244;
      else if (chars[k] == 'Х') bytes[k] = (byte)213;
      else if (chars[k] == 'х') bytes[k] = (byte)245;
      else if (chars[k] == 'Ц') bytes[k] = (byte)214;
      else if (chars[k] == 'ц') bytes[k] = (byte)246;
      else if (chars[k] == 'Ч') bytes[k] = (byte)215;
      else if (chars[k] == 'ч') bytes[k] = (byte)247;
      else if (chars[k] == 'Ш') bytes[k] = (byte)216;
      else if (chars[k] == 'ш') bytes[k] = (byte)248;
      else if (chars[k] == 'Щ') bytes[k] = (byte)217;
      else if (chars[k] == 'щ') bytes[k] = (byte)249;
      else if (chars[k] == 'Ъ') bytes[k] = (byte)218;
      else if (chars[k] == 'ъ') bytes[k] = (byte)250;
      else if (chars[k] == 'Ы') bytes[k] = (byte)219;
      else if (chars[k] == 'ы') bytes[k] = (byte)251;
      else if (chars[k] == 'Ь') bytes[k] = (byte)220;
      else if (chars[k] == 'ь') bytes[k] = (byte)252;
      else if (chars[k] == 'Э') bytes[k] = (byte)221;
      else if (chars[k] == 'э') bytes[k] = (byte)253;
      else if (chars[k] == 'Ю') bytes[k] = (byte)222;
      else if (chars[k] == 'ю') bytes[k] = (byte)254;
      else if (chars[k] == 'Я') bytes[k] = (byte)223;
      else if (chars[k] == 'я') bytes[k] = (byte)255;
      else bytes[k] = (byte)chars[k];
    }
  }
  
  /**
   * Decodes one 42-byte reply. It turns bytes 1..32 into the 32 chars of kod and sets the status
   * flags from bytes 33..41. A byte 32..127 is copied as it is. Any other byte is looked up first
   * in the language table, then in ZNmz_tab, and becomes '?' if neither has it.
   */
  public void konweruj(byte []odebrano, char []kod){
    int bias = 0;
    int ile = 0;
    // Taken before anything else, so the next frame echoes it even if nothing else in this reply
    // matters.
    sprawdzenie = odebrano[0];
    int [][]tab = null;
    // Rows bias..ile-1 of tab are searched. Example for Spanish: bias 14 and ile 20 give rows
    // 14..19 of ZNmz_por_tab. Example for Norwegian, Danish, Finnish and Swedish: bias 2 and ile 8
    // give rows 2..7 of ZNmz_ice_tab, skipping the first two rows that Icelandic also searches.
    if (MobileKPD.language == UKRAINSKI || MobileKPD.language == ROSYJSKI){
      bias = 0;
      ile = ZNmz_ukr_ros_COUNT;
      tab = ZNmz_ukr_ros_tab;
    } else if(MobileKPD.language == NORWESKI || MobileKPD.language == DUNSKI || MobileKPD.language == FINSKI || MobileKPD.language == SZWEDZKI){
      bias = 2;
      ile = ZNmz_ice_COUNT;
      tab = ZNmz_ice_tab;
    } else if(MobileKPD.language == ISLANDZKI){
      bias = 0;
      ile = ZNmz_ice_COUNT;
      tab = ZNmz_ice_tab;
    } else if(MobileKPD.language == WLOSKI || MobileKPD.language == FRANCUSKI){
      bias = 0;
      ile = ZNmz_itafre_COUNT;
      tab = ZNmz_itafre_tab;
    } else if(MobileKPD.language == GRECKI){
      bias = 0;
      ile = ZNmz_greek_COUNT;
      tab = ZNmz_greek_tab;
    } else if(MobileKPD.language == HISZPANSKI){
      bias = 14;
      ile = ZNmz_por_COUNT;
      tab = ZNmz_por_tab;
    } else if(MobileKPD.language == PORTUGALSKI){
      bias = 0;
      ile = ZNmz_por_COUNT;
      tab = ZNmz_por_tab;
    }
    else{
      //ZNmz_tab przeszukiwana jest ponizej jako tablica domyslna
      bias = 0;
      // With ile 0 the language loop does nothing, and only the ZNmz_tab fallback search runs.
      ile = 0;
      tab = ZNmz_tab;
    }
    // Received bytes 1..32 go to kod[0..31], one index lower.
    for (int i=1; i<33; i++){
      boolean znaleziono = false;
      // For these four languages, three byte values are first changed to 144, 147 and 145. Those
      // then resolve through ZNmz_tab rows instead of their usual ones.
      if (MobileKPD.language == POLSKI || MobileKPD.language == ANGIELSKI || MobileKPD.language == NIEMIECKI || MobileKPD.language == SLOWACKI){
        if (odebrano[i] == (byte)193)
          odebrano[i] = (byte)144;
        else if (odebrano[i] == (byte)249)
          odebrano[i] = (byte)147;
        else if (odebrano[i] == (byte)250)
          odebrano[i] = (byte)145;
      }
      // Java bytes are signed, so every byte from 128 to 255 is negative here and falls through to
      // the table search, as do bytes 0..31.
      if (odebrano[i]>31 && odebrano[i] < 128)
        kod[i-1] = (char)(odebrano[i]&0xFF);
      else{
        for (int j = 0; j < ile - bias; j++){
          // Subtracting 0x100 turns the unsigned table value into its signed byte form. Example:
          // 240 - 256 = -16, which equals (byte)240.
          if (tab[j + bias][1] - 0x100 == odebrano[i]){
            kod[i-1] = (char)tab[j + bias][0];
            znaleziono = true;
          }
          if (znaleziono == true) break;
        }
        // This search has no break, but ZNmz_tab has distinct column-1 values, so at most one row
        // matches.
        if (znaleziono == false){
          for (int j = 0; j < ZNmz_tab.length; j++)
            if (ZNmz_tab[j][1] - 0x100 == odebrano[i]){
              kod[i-1] = (char)ZNmz_tab[j][0];
              znaleziono = true;
            }
        }
        // The '?' marks a byte that is in neither table.
        if (znaleziono == false){
          kod[i-1] = '?';
        }
      }
    }
    // Each flag follows its reply byte on every reply, so a flag clears again as soon as its byte
    // becomes 0.
    if (odebrano[33] != 0)
      alarm = true;
    else alarm = false;
    
    if (odebrano[34] != 0)
      awaria = true;
    else awaria = false;
    
    if (odebrano[35] != 0)
      serwis = true;
    else serwis = false;
    
    if (odebrano[36] != 0)
      czuwanie = true;
    else czuwanie = false;
        
    if (odebrano[37] != 0)
      wej1 = true;
    else wej1 = false;
    
    if (odebrano[38] != 0)
      wej2 = true;
    else wej2 = false;
    
    // Only bit 0 of byte 39 is tested, so the other bits of that byte have no effect here.
    if ((odebrano[39]&0x01) == 1) 
      TerminalOn = true;
    else TerminalOn = false;
    
    // This bit is only ever set here, never cleared. Reply byte 40 is not read.
    if (odebrano[41] != 0){
      znacznik_tmp |= 0x02;
    }

  }
  

  /**
   * run blocks on socket reads, so it is given its own thread to keep the UI thread free.
   */
  public void start() {
    (new Thread(this)).start();
  }

  public void run() {
    // The timer is created before any connection attempt, so stop() has a timer to cancel even if
    // the connection fails at once.
    timer = new Timer();

      int i = 0;
    // Cyrillic keys go through konweruj_klucz to get the single-byte codes. Other languages use
    // the platform's default getBytes encoding.
    if (MobileKPD.language == UKRAINSKI || MobileKPD.language == ROSYJSKI){  
      MobileKPD.klucz.getChars(0, MobileKPD.klucz.length(), kluczyk_int, 0);
      konweruj_klucz(kluczyk_int, kluczykW, MobileKPD.klucz.length());
    }else kluczykW = MobileKPD.klucz.getBytes();

      //Generowanie 24bajtowego klucza

      for (i = 0; i < MobileKPD.klucz.length(); i++)
        kluczyk[i] = kluczykW[i];
      // Padding with 0x20 keeps the key block at exactly 12 bytes whatever the key length.
      for (i = MobileKPD.klucz.length(); i < 12; i++)
        kluczyk[i] = 0x20;
      
      // The second half is a copy of the first, giving the 24 bytes passed to the Rijndael calls.
      for (i=0; i<12; i++)
        kluczyk[12+i] = kluczyk[i];
      
      // Builds the idle frame with sprawdzenie, which is still 0 before the first reply. Only
      // bytes 4..19 go through Rijndael.kodowanie.
      grd[0] = 0; grd[1] = 0; grd[2] = 0; grd[3] = 0x10; grd[4] = sprawdzenie; grd[5] = 0x41; grd[6] = 0x04; grd[7] = 0x00; grd[8] = 0x00; grd[9] = 0x00;grd[10] = 0x00; grd[11] = 0x00; grd[12] = 0x00; grd[13] = 0x00; grd[14] = 0x00; grd[15] = 0x00; grd[16] = 0x00; grd[17] = 0x00; grd[18] = 0x00; grd[19] = 0x00; 
      Rijndael.kodowanie(grd, 4, 16, kluczyk);
      
    try {
        // The host and port come from MobileKPD.serwerIP and MobileKPD.port. Any IOException from
        // opening or from the first read leads to failure code 1.
        sc = (SocketConnection) Connector.open("socket://" + MobileKPD.serwerIP + ":" + MobileKPD.port); 
        is = sc.openInputStream();
        os = sc.openOutputStream();        
        // Reads at most 16 bytes of greeting. The return value is not checked.
        is.read(odebrane, 0, 16);
      } catch (IOException e) {
         // Error text with "(1)" at positions 29..31. zajety blocks the rest of run, and stop()
         // releases whatever was opened.
         message = blad_polaczenia[MobileKPD.language];
         wyswChar = message.toCharArray();
        wyswChar[29] = '(';
        wyswChar[30] = '1';
        wyswChar[31] = ')';
        repaint();
         zajety = true;
         stop();
      }
      // Only a connection that opened and read its greeting gets here.
      if (zajety == false){
        // The first 16 bytes are decoded in place. Then bytes 1..8 must read "G_ETHM-1". The
        // "Busy" check below tests bytes 0..3 of this same decoded buffer.
        Rijndael.dekodowanie(odebrane, 0, 16, kluczyk);
       if(odebrane[1] == 'G' && odebrane[2] == '_' && odebrane[3] == 'E' && odebrane[4] == 'T' && odebrane[5] == 'H' && odebrane[6] == 'M' && odebrane[7] == '-' && odebrane[8] == '1'){
        // opoznienie 0 makes the first pass of the loop send at once.
        jest_polaczenie = 40;
        opoznienie = 0;
        zajety = false;
        // Starts a ClockTimerTask right away and repeats it every 1000 ms. stop() cancels it.
        timer.scheduleAtFixedRate(new ClockTimerTask(this), 0, 1000);
        
      // The first idle frame is rebuilt and sent once before the loop starts.
      grd[0] = 0; grd[1] = 0; grd[2] = 0; grd[3] = 0x10; grd[4] = sprawdzenie; grd[5] = 0x41; grd[6] = 0x04; grd[7] = 0x00; grd[8] = 0x00; grd[9] = 0x00;grd[10] = 0x00; grd[11] = 0x00; grd[12] = 0x00; grd[13] = 0x00; grd[14] = 0x00; grd[15] = 0x00; grd[16] = 0x00; grd[17] = 0x00; grd[18] = 0x00; grd[19] = 0x00; 
      Rijndael.kodowanie(grd, 4, 16, kluczyk);
        
        try {
          // An IOException on this first write is ignored. The loop's own writes report failures
          // instead.
          os.flush();
          os.write(grd, 0, 20);
        } catch (IOException e){
        }
        
        //Wysyłanie danych do serwera
      while (true){
        // The loop spins without sleeping. A send cycle runs only when opoznienie reaches 0.
        if (opoznienie == 0){
          
            // A fresh idle frame is offered to the slot. If a key frame already fills it, the
            // handoff fails, and this cycle sends that key frame instead.
            grd[0] = 0; grd[1] = 0; grd[2] = 0; grd[3] = 0x10; grd[4] = sprawdzenie; grd[5] = 0x41; grd[6] = 0x04; grd[7] = 0x00; grd[8] = 0x00; grd[9] = 0x00;grd[10] = 0x00; grd[11] = 0x00; grd[12] = 0x00; grd[13] = 0x00; grd[14] = 0x00; grd[15] = 0x00; grd[16] = 0x00; grd[17] = 0x00; grd[18] = 0x00; grd[19] = 0x00; 
            // 20 after queueing the idle frame, 2 after finding the slot busy. Either way the wait
            // starts again from that value.
            if (przygotuj_do_wyslania(do_wyslania_2, grd, false) == 1)
              opoznienie = 20;
            else opoznienie = 2;           
                     
          try {
            if (zajety == false){
            // Encoding happens in place, so do_wyslania_2 must be refilled through
            // przygotuj_do_wyslania before each send.
            Rijndael.kodowanie(do_wyslania_2, 4, 16, kluczyk);
            os.flush();
            os.write(do_wyslania_2, 0, 20);
            // Frees the slot as soon as the write succeeds, so keyPressed can queue the next key
            // frame.
            wysylanie = false;
            // Only a full 42-byte read is decoded into the display. A shorter read is passed to
            // Rijndael.dekodowanie but not shown.
            int r = is.read(odebrane, 0, 42);
            Rijndael.dekodowanie(odebrane, 0, 42, kluczyk);
            if(r == 42){
              konweruj(odebrane, wyswChar);
            }
            
            // A second idle frame and reply follow in each cycle. Only this reply refreshes
            // jest_polaczenie.
            grd[0] = 0; grd[1] = 0; grd[2] = 0; grd[3] = 0x10; grd[4] = sprawdzenie; grd[5] = 0x41; grd[6] = 0x04; grd[7] = 0x00; grd[8] = 0x00; grd[9] = 0x00;grd[10] = 0x00; grd[11] = 0x00; grd[12] = 0x00; grd[13] = 0x00; grd[14] = 0x00; grd[15] = 0x00; grd[16] = 0x00; grd[17] = 0x00; grd[18] = 0x00; grd[19] = 0x00; 
            Rijndael.kodowanie(grd, 4, 16, kluczyk);
            
            os.flush();
            os.write(grd, 0, 20);
            
            r = is.read(odebrane, 0, 42);
            Rijndael.dekodowanie(odebrane, 0, 42, kluczyk);
            if(r == 42){
              konweruj(odebrane, wyswChar);
              jest_polaczenie = 40;
            }
            repaint();
          }
          repaint();
          } catch (IOException e) {
            // Failure code 3. The thread ends with return, and the display keeps the error text
            // because zajety stops any further stars.
            stop();
         message = blad_polaczenia[MobileKPD.language];
         wyswChar = message.toCharArray();
      wyswChar[29] = '(';
      wyswChar[30] = '3';
      wyswChar[31] = ')';
         zajety = true;
         repaint();
    return;
          } catch (ArrayIndexOutOfBoundsException e){
            // Failure code 4, handled the same way as code 3 but for an
            // ArrayIndexOutOfBoundsException.
            stop();
         message = blad_polaczenia[MobileKPD.language];
         wyswChar = message.toCharArray();
      wyswChar[29] = '(';
      wyswChar[30] = '4';
      wyswChar[31] = ')';
         zajety = true;
         repaint();
    return;
          }
            
        }
        // Retries a key frame that keyPressed could not queue. do_wyslania is unchanged meanwhile
        // because keyPressed skips rebuilding it while the flag is set. If the slot is still busy,
        // the flag stays true and this runs again on the next pass.
        if (wysylanie_key == true){
          // opoznienie 0 below makes the queued key frame go out in the next cycle.
          przygotuj_do_wyslania(do_wyslania_2, do_wyslania, true);
          znacznik_tmp |= 0x01;
          opoznienie = 0;
        }
      }
      } else if (odebrane[0] == 'B' && odebrane[1] == 'u' && odebrane[2] == 's' && odebrane[3] == 'y') {
      stop();
      message = serwer_zajety[MobileKPD.language];
      wyswChar = message.toCharArray();
      repaint();
      zajety = true;
    } else {
      // Any other greeting is treated as a wrong key.
      stop();
    message = nieprawidlowy_klucz[MobileKPD.language];
    wyswChar = message.toCharArray();
      zajety =  true;
      repaint();
    }
      }
    
  }
  /**
   * Exit calls notifyDestroyed first, then cancels the timer and calls destroyApp(true). A
   * MIDletStateChangeException from destroyApp is ignored.
   */
  public void commandAction(Command c, Displayable s) {
    if (c == exitCommand) {
      parent.notifyDestroyed();
      // The timer is assigned in run, so this needs start() to have run earlier.
      timer.cancel();
      try{
        parent.destroyApp(true);
      } catch(MIDletStateChangeException  e){
      }
    }
  }
  
  /**
   * Cancels the timer, then closes the input stream, the output stream and the socket, skipping
   * any that are null. One IOException skips the closes after it.
   */
  public void stop(){
    try{
      timer.cancel();
      if (is!=null){
      is.close();
      }
      if (os!=null){
      os.close();
      }
      if (sc!=null){
      sc.close();
      }
    } catch(IOException e){}
  }
  
  
  /**
   * Draws a 130x38 box centred on the screen, the two text rows inside it, and the icons and
   * status dots around it. Example: on a 176x208 screen x = 23 and y = 74, so row one is at y 74
   * and row two at y 91.
   */
  public void paint(Graphics g){
    int h = this.getHeight();
    int w = this.getWidth();
    
    Font myFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(myFont);
    // The box offsets, 65 to each side and 30 above the centre, leave room for the icons above and
    // below it.
    int x = (w/2)-65;
    int y = (h/2)-30;
    g.setColor(0x00000000);
    g.fillRect(0, 0, w, h);
    g.setColor(0x87ceeb);
    g.fillRect(x, y, 130, 38);
    
    // Writes one '*' per entered digit straight into wyswChar from index 16, so at most indices
    // 16..31 change. The stars stay until the next reply overwrites row two. They are not drawn
    // once zajety is set, or while TerminalOn is true.
    if (TerminalOn == false && zajety == false){
      for (int j=0; j<ile_razy; j++){
        wyswChar[j+16] = '*';
      }
     }
    
        g.setColor(0x00000000);
                // A monospace small font makes each row exactly 16 characters wide.
                g.drawChars(wyswChar, 0, 16, x+2, y, Graphics.TOP | Graphics.LEFT);
                // znacznik is drawn at the right edge of row two.
                g.drawChar(znacznik, x + 122, y + 15, Graphics.TOP | Graphics.LEFT);
                g.drawChars(wyswChar, 16, 16, x+2, y+17, Graphics.TOP | Graphics.LEFT);
                if (logo != null)
                  g.drawImage(logo, x + 130 - logo.getWidth() , y - logo.getHeight(), Graphics.TOP | Graphics.LEFT);
          g.setColor(0x00ffffff);
                g.drawImage(alarm_pikt, x, y - 3 - alarm_pikt.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(awaria_pikt, x + 40, y - 3 - awaria_pikt.getHeight(), Graphics.TOP | Graphics.LEFT);
                
                g.drawImage(czuwanie_pikt, x, y + 40, Graphics.TOP | Graphics.LEFT);
                g.drawImage(serwis_pikt, x + 40, y + 40, Graphics.TOP | Graphics.LEFT);
                
                g.drawImage(grupa_pikt, x + 80, y + 40, Graphics.TOP | Graphics.LEFT);

                
                // Outline around the two wej dots.
                g.drawRect(x + 102, y + 40, 22, 12);

                // Each dot is black when its flag is false, and lit red, yellow or green when
                // true.
                if (alarm == true) g.setColor(0x00ff0000);
                else g.setColor(0x00000000);
                g.fillArc(x + 20, y - 13, 7, 7, 0, 360);
                if (awaria == true) g.setColor(0x00ffff00);
                else g.setColor(0x00000000);
                g.fillArc(x + 58, y - 13, 7, 7, 0, 360);
                if (czuwanie == true) g.setColor(0x0000ff00);
                else g.setColor(0x00000000);
                g.fillArc(x + 20, y + 43, 7, 7, 0, 360);
                if (serwis == true) g.setColor(0x0000ff00);
                else g.setColor(0x00000000);
                g.fillArc(x + 58, y + 43, 7, 7, 0, 360);
                
                if (wej1 == true) g.setColor(0x0000ff00);
                else g.setColor(0x00000000);
                g.fillArc(x + 105, y + 43, 7, 7, 0, 360);
                if (wej2 == true) g.setColor(0x0000ff00);
                else g.setColor(0x00000000);
                g.fillArc(x + 115, y + 43, 7, 7, 0, 360);
  }
  
  public synchronized void keyPressed(int keyCode){ //Wysylanie przyciśnietego klawisza
    boolean wysl_da = false;
    String pressed_key;
    // Each key becomes a code from 16 to 31 written as a string: digits 0..9 become 16..25, '#'
    // and raw code 10 become 26, '*' and raw code 27 become 27, and the four direction game
    // actions become 28..31. Any other key returns at once.
    switch (keyCode){
      case 10 :{
        pressed_key = "26";
        break;
      }
      case 27 :{
        pressed_key = "27";
        break;
      }
      case Canvas.KEY_NUM0 :{
        pressed_key = "16";
        break;
      }
      case Canvas.KEY_NUM1 :{
        pressed_key = "17";
        break;
      }
      case Canvas.KEY_NUM2 :{
        pressed_key = "18";
        break;
      }
      case Canvas.KEY_NUM3 :{
        pressed_key = "19";
        break;
      }
      case Canvas.KEY_NUM4 :{
        pressed_key = "20";
        break;
      }
      case Canvas.KEY_NUM5 :{
        pressed_key = "21";
        break;
      }
      case Canvas.KEY_NUM6 :{
        pressed_key = "22";
        break;
      }
      case Canvas.KEY_NUM7 :{
        pressed_key = "23";
        break;
      }
      case Canvas.KEY_NUM8 :{
        pressed_key = "24";
        break;
      }
      case Canvas.KEY_NUM9 :{
        pressed_key = "25";
        break;
      }
      case Canvas.KEY_STAR :{
        pressed_key = "27";
        break;
      }
      case Canvas.KEY_POUND :{
        pressed_key = "26";
        break;
      }
      
      // Keys that are not mapped directly are looked up as game actions. Anything other than the
      // four directions is ignored.
      default : {
        
        switch (getGameAction(keyCode)){
          case Canvas.UP :{
            pressed_key = "28";
            break;
          }
          case Canvas.LEFT :{
            pressed_key = "29";
            break;
          }
          case Canvas.RIGHT :{
            pressed_key = "30";
            break;
          }
          case Canvas.DOWN :{
            pressed_key = "31";
            break;
          }
          default : return;
        }  
      break;
      }
    }
    // The header is written only when no key frame is pending, so a frame still waiting for the
    // slot is not overwritten.
    if (wysylanie_key == false){ do_wyslania[0] = 0; do_wyslania[1] = 0; do_wyslania[2] = 0; do_wyslania[3] = 0x10; do_wyslania[4] = sprawdzenie; do_wyslania[5] = 0x41; do_wyslania[6] = 0x04; do_wyslania[7] = 0x01; do_wyslania[8] = (byte)0xff; }
    // With the terminal on, the key code goes straight into byte 9, followed by 0xff 0xaa. No
    // digits are collected.
    if (TerminalOn == true){
      if (wysylanie_key == false){
        do_wyslania[9] = (byte)Integer.parseInt(pressed_key); do_wyslania[10] = (byte)0xff; do_wyslania[11] = (byte)0xaa; do_wyslania[12] = 0x00; do_wyslania[13] = 0x00; do_wyslania[14] = 0x00; do_wyslania[15] = 0x00; do_wyslania[16] = 0x00; do_wyslania[17] = 0x00; do_wyslania[18] = 0x00; do_wyslania[19] = 0x00; 
        letter_time = false;
        wysl_da = true;
        opoznienie = 0;
        repaint();
      }
    } else if (Integer.parseInt(pressed_key) == 26){
      // '#' with one digit sends it as 0x30 | digit, so digit 7 becomes 0x37. With several digits,
      // they are sent packed with marker 2.
      if (wysylanie_key == false){
        if (ile_razy == 1){
          do_wyslania[9] = (byte)(0x30|przyciski[0]); do_wyslania[10] = (byte)0xff; do_wyslania[11] = (byte)0xaa; do_wyslania[12] = 0x00; do_wyslania[13] = 0x00; do_wyslania[14] = 0x00; do_wyslania[15] = 0x00; do_wyslania[16] = 0x00; do_wyslania[17] = 0x00; do_wyslania[18] = 0x00; do_wyslania[19] = 0x00; 
          letter_time = false;
          wysl_da = true;
          opoznienie = 0;
          repaint();
          ile_razy = 0;
        }
        if (ile_razy > 1){
          // Byte 7 holds the packed length plus one. Example: 5 digits give (5+1)/2 + 1 = 4.
          do_wyslania[7] = (byte)((ile_razy+1)/2+1);
          for (int i=0; i<ile_razy; i++){
            // The i++ inside the index consumes two digits per pass. The high nibble is the
            // complement of the first digit and the low nibble the complement of the second.
            // Example: digits 1 and 2 give 0xE0 | 0x0D = 0xED. An odd final digit leaves its low
            // nibble 0.
            haslo[i/2] = (byte)(((~przyciski[i++])&0xff)<<4);
            if (i < ile_razy) haslo[i/2] |= (byte)(~przyciski[i]&0x0f);
          }
          // Rounds the count up to even so that count/2 is the number of packed bytes. Example: 3
          // becomes 4, which is 2 bytes.
          ile_razy += ile_razy%2;

          // Byte 9 marks the kind of packed frame: 2 for '#', 3 for '*', and code minus 18 for the
          // directions.
          do_wyslania[9] = 2;
          // Copies packed byte k into do_wyslania[10+k]. Example: 16 digits fill bytes 10..17, put
          // 0xff 0xaa at 18..19, and leave no room for zeros.
          for (int i = 8; i < 8 + ile_razy/2; i++)
            do_wyslania[i + 2] = haslo[i - 8];
          // The 0xff 0xaa terminator follows straight after the last packed byte.
          do_wyslania[10 + ile_razy/2] = (byte)0xff; do_wyslania[11 + ile_razy/2] = (byte)0xaa;
          // Clears the bytes after the terminator, starting at index 13 + count/2.
          for (int i = 11 + ile_razy/2; i < 16; i++)
            do_wyslania[i + 2] = 0x00;
          ile_razy = 0;
          letter_time = false;
          wysl_da = true;
          opoznienie = 0;
          repaint();
        }
      }
    } else if (Integer.parseInt(pressed_key) == 27){
      // A single digit before '*' is dropped without sending anything.
      if (ile_razy == 1) ile_razy = 0;
      // This packs the same way as the '#' case but marks the frame with 3.
      if (ile_razy > 1){
        if (wysylanie_key == false){
          do_wyslania[7] = (byte)((ile_razy+1)/2+1);
          for (int i=0; i<ile_razy; i++){
            haslo[i/2] = (byte)(((0xff - (przyciski[i++]))&0xff)<<4);
            // For digits 0..9, 0x0f minus d equals the low nibble of ~d, so this matches the '#'
            // packing.
            if (i < ile_razy) haslo[i/2] += (byte)(0x0f - przyciski[i]);
          }
          ile_razy += ile_razy%2;

          // Byte 9 is 3 for a '*' frame.
          do_wyslania[9] = 3;
          for (int i = 8; i < 8 + ile_razy/2; i++)
            do_wyslania[i + 2] = haslo[i - 8];
          do_wyslania[10 + ile_razy/2] = (byte)0xff; do_wyslania[11 + ile_razy/2] = (byte)0xaa;
          for (int i = 11 + ile_razy/2; i < 16; i++)
            do_wyslania[i + 2] = 0x00;
          ile_razy = 0;
          letter_time = false;
          wysl_da = true;
          opoznienie = 0;
          repaint();
        }
      }
    } else if (Integer.parseInt(pressed_key) == 16){
      // Each digit is appended to przyciski. A 17th digit resets the count to 0, which discards
      // everything typed so far.
      ile_razy++; letter_time = false;
      // The test runs after the increment, so counts 1..16 store the digit at index count-1.
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 0;
    } else if (Integer.parseInt(pressed_key) == 17){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 1;
    } else if (Integer.parseInt(pressed_key) == 18){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 2;
    } else if (Integer.parseInt(pressed_key) == 19){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 3;
    } else if (Integer.parseInt(pressed_key) == 20){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 4;
    } else if (Integer.parseInt(pressed_key) == 21){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 5;
    } else if (Integer.parseInt(pressed_key) == 22){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 6;
    } else if (Integer.parseInt(pressed_key) == 23){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 7;
    } else if (Integer.parseInt(pressed_key) == 24){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 8;
    } else if (Integer.parseInt(pressed_key) == 25){
      ile_razy++; letter_time = false;
      if (ile_razy > 16) ile_razy = 0;
      else przyciski[ile_razy-1] = 9;
    } else if (Integer.parseInt(pressed_key) == 28 || Integer.parseInt(pressed_key) == 29 || Integer.parseInt(pressed_key) == 30 || Integer.parseInt(pressed_key) == 31){
        // With no digits typed, a direction key is sent as its plain code, the same way as with
        // the terminal on.
        if (ile_razy == 0 && wysylanie_key == false){
          do_wyslania[9] = (byte)Integer.parseInt(pressed_key); do_wyslania[10] = (byte)0xff; do_wyslania[11] = (byte)0xaa; do_wyslania[12] = 0x00; do_wyslania[13] = 0x00; do_wyslania[14] = 0x00; do_wyslania[15] = 0x00; do_wyslania[16] = 0x00; do_wyslania[17] = 0x00; do_wyslania[18] = 0x00; do_wyslania[19] = 0x00; 
          ile_razy = 0;
        letter_time = false;
        wysl_da = true;
        opoznienie = 0;
        repaint();
        }
      // One digit followed by a direction key is dropped, and its star at index 16 is blanked.
      if (ile_razy == 1){
        ile_razy = 0;
        wyswChar[16] = ' ';
        repaint();
      }
      // Several digits are packed as for '#', with byte 9 set to the code minus 18: 28 becomes 10
      // and 31 becomes 13.
      if (ile_razy > 1){
        if (wysylanie_key == false){
          do_wyslania[7] = (byte)((ile_razy+1)/2+1);
          for (int i=0; i<ile_razy; i++){
            haslo[i/2] = (byte)(((~przyciski[i++])&0xff)<<4);
            if (i < ile_razy) haslo[i/2] |= (byte)(~przyciski[i]&0x0f);
          }
          ile_razy += ile_razy%2;

          do_wyslania[9] = (byte)(Integer.parseInt(pressed_key)-18);
          for (int i = 8; i < 8 + ile_razy/2; i++)
            do_wyslania[i + 2] = haslo[i - 8];
          do_wyslania[10 + ile_razy/2] = (byte)0xff; do_wyslania[11 + ile_razy/2] = (byte)0xaa;
          for (int i = 11 + ile_razy/2; i < 16; i++)
            do_wyslania[i + 2] = 0x00;
          ile_razy = 0;
          letter_time = false;
          wysl_da = true;
          opoznienie = 0;
          repaint();
        }
      }
    }
    repaint();
    // If the slot is busy, przygotuj_do_wyslania sets wysylanie_key, and the network loop later
    // queues do_wyslania unchanged.
    if (wysl_da == true){
          if (przygotuj_do_wyslania(do_wyslania_2, do_wyslania, true) == 1){
            znacznik_tmp |= 0x01;
          }
    }
  }
}
