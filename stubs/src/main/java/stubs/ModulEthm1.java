/*
 * Stand-in for the ETHM-1 Ethernet module of an alarm control panel: a device that is not here.
 * A plain stand-in, not a rebuild: it lets both MobileKPD keypads run and be tested on this machine.
 * It listens on 127.0.0.1 only, HTTP for the http keypad and TCP for the tcp keypad, and speaks
 * their encrypted frames under its own AES-192 (the JDK's), not the project's Rijndael classes.
 * Line 1 of its display: its name and the time of day; line 2: what it last decoded.
 * The right code with # toggles armed, with * terminal mode (in which * leaves it).
 *
 * Start: java stubs/src/main/java/stubs/ModulEthm1.java KEY CODE HTTP_PORT TCP_PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ModulEthm1 {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final SecretKeySpec klucz;
    private final String kod;
    private final HttpServer http;
    private final ServerSocket tcp;
    private Socket polaczony; // the TCP keypad connected now, if any

    private byte sprawdzenie;
    private boolean czuwanie, terminal, odebrano;
    private String linia2 = "";

    public ModulEthm1(String klucz, String kod, int portHttp, int portTcp) throws IOException {
        byte[] k = (klucz + "            ").substring(0, 12).getBytes(StandardCharsets.ISO_8859_1);
        byte[] k24 = new byte[24];
        System.arraycopy(k, 0, k24, 0, 12);
        System.arraycopy(k, 0, k24, 12, 12);
        this.klucz = new SecretKeySpec(k24, "AES");
        this.kod = kod;
        InetAddress lokalny = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lokalny, portHttp), 0);
        http.createContext("/start", e -> odpowiedz(e, powitanie('H')));
        http.createContext("/mobile", e -> {
            String d = e.getRequestURI().getQuery().substring(2);
            byte[] ramka = deszyfruj(HEX.parseHex(d));
            odpowiedz(e, ramkaStanu(ramka[3], ramka[4], ramka, 5));
        });
        http.start();
        tcp = new ServerSocket(portTcp, 5, lokalny);
        Thread t = new Thread(this::przyjmuj, "ETHM-1 TCP");
        t.setDaemon(true);
        t.start();
    }

    public int portHttp() {
        return http.getAddress().getPort();
    }

    public int portTcp() {
        return tcp.getLocalPort();
    }

    /** Switches the module off: the keypad connected now loses its connection. */
    public void close() throws IOException {
        http.stop(0);
        tcp.close();
        synchronized (this) {
            if (polaczony != null) polaczony.close();
        }
    }

    private void odpowiedz(HttpExchange e, byte[] jawne) throws IOException {
        byte[] tresc = HEX.formatHex(szyfruj(jawne)).getBytes(StandardCharsets.US_ASCII);
        e.sendResponseHeaders(200, tresc.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(tresc);
        }
    }

    private void przyjmuj() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                synchronized (this) {
                    if (polaczony != null) {
                        byte[] zajety = new byte[16];
                        System.arraycopy("Busy".getBytes(StandardCharsets.US_ASCII), 0, zajety, 0, 4);
                        s.getOutputStream().write(szyfruj(zajety));
                        s.close();
                        continue;
                    }
                    polaczony = s;
                }
                Thread t = new Thread(() -> obsluz(s), "ETHM-1 keypad");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    // TCP: the greeting, then a state frame for each 20-byte frame [0, 0, 0, 0x10, 16 encrypted bytes]
    private void obsluz(Socket s) {
        try (Socket gniazdo = s) {
            DataInputStream in = new DataInputStream(gniazdo.getInputStream());
            OutputStream out = gniazdo.getOutputStream();
            out.write(szyfruj(powitanie('G')));
            byte[] ramka = new byte[20];
            while (true) {
                in.readFully(ramka);
                byte[] jawne = deszyfruj(Arrays.copyOfRange(ramka, 4, 20));
                out.write(szyfruj(ramkaStanu(jawne[3], jawne[5], jawne, 6)));
            }
        } catch (IOException e) {
            // the keypad went away
        } finally {
            synchronized (this) {
                polaczony = null;
            }
        }
    }

    private synchronized byte[] powitanie(char rodzaj) {
        byte[] b = new byte[16];
        b[0] = ++sprawdzenie;
        System.arraycopy((rodzaj + "_ETHM-1").getBytes(StandardCharsets.US_ASCII), 0, b, 1, 8);
        return b;
    }

    // dlugosc 0: a poll; 1: a key alone; more: a code of dlugosc-1 bytes from ramka[od], ended by klawisz
    private synchronized byte[] ramkaStanu(int dlugosc, int klawisz, byte[] ramka, int od) {
        odebrano = dlugosc > 0;
        if (dlugosc == 1) {
            linia2 = "Key " + klawisz;
            if (terminal && klawisz == 27) terminal = false;
        } else if (dlugosc > 1) {
            StringBuilder cyfry = new StringBuilder();
            for (int i = 0; i < 2 * (dlugosc - 1); i++) {
                int polbajt = (ramka[od + i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0x0f;
                if (polbajt == 0) break;
                cyfry.append(15 - polbajt);
            }
            boolean dobry = cyfry.toString().equals(kod);
            if ((klawisz == 2 || klawisz == 3) && !dobry) {
                linia2 = "Wrong code";
            } else {
                linia2 = cyfry + (klawisz == 2 ? "#" : klawisz == 3 ? "*" : " " + klawisz);
                if (klawisz == 2) czuwanie = !czuwanie;
                if (klawisz == 3) terminal = !terminal;
            }
        }
        String wyswietlacz = "ETHM-1  " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                + (linia2 + "                ").substring(0, 16);
        byte[] b = new byte[42];
        b[0] = ++sprawdzenie;
        System.arraycopy(wyswietlacz.getBytes(StandardCharsets.ISO_8859_1), 0, b, 1, 32);
        b[36] = (byte) (czuwanie ? 1 : 0);
        b[39] = (byte) (terminal ? 1 : 0);
        b[41] = (byte) (odebrano ? 1 : 0);
        return b;
    }

    private Cipher aes(int tryb) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(tryb, klucz);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // CBC on full blocks from the encryption of a zero block; a last partial block XORed with E(last block)
    byte[] szyfruj(byte[] jawne) {
        Cipher e = aes(Cipher.ENCRYPT_MODE);
        byte[] wynik = jawne.clone();
        byte[] blok = e.update(new byte[16]);
        for (int od = 0; od < wynik.length; od += 16) {
            int n = Math.min(16, wynik.length - od);
            if (n == 16) {
                for (int i = 0; i < 16; i++) blok[i] ^= wynik[od + i];
                blok = e.update(blok);
                System.arraycopy(blok, 0, wynik, od, 16);
            } else {
                byte[] strumien = e.update(blok);
                for (int i = 0; i < n; i++) wynik[od + i] ^= strumien[i];
            }
        }
        return wynik;
    }

    byte[] deszyfruj(byte[] szyfr) {
        Cipher e = aes(Cipher.ENCRYPT_MODE), d = aes(Cipher.DECRYPT_MODE);
        byte[] wynik = szyfr.clone();
        byte[] blok = e.update(new byte[16]);
        for (int od = 0; od < wynik.length; od += 16) {
            int n = Math.min(16, wynik.length - od);
            if (n == 16) {
                byte[] jawne = d.update(szyfr, od, 16);
                for (int i = 0; i < 16; i++) wynik[od + i] = (byte) (jawne[i] ^ blok[i]);
                blok = Arrays.copyOfRange(szyfr, od, od + 16);
            } else {
                byte[] strumien = e.update(blok);
                for (int i = 0; i < n; i++) wynik[od + i] ^= strumien[i];
            }
        }
        return wynik;
    }

    public static void main(String[] a) throws IOException {
        ModulEthm1 m = new ModulEthm1(a[0], a[1], Integer.parseInt(a[2]), Integer.parseInt(a[3]));
        System.out.println("ETHM-1 stand-in on 127.0.0.1: HTTP port " + m.portHttp() + ", TCP port " + m.portTcp());
    }
}
