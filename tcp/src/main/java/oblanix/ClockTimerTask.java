/*
 * A timer task that counts down two shared counters in manMIDlet on every run. When the
 * jest_polaczenie counter is already zero, it closes the midlet's input, output and socket and
 * shows a connection-error message tagged "(2)". While that counter is above 15, it rotates a
 * marker character and advances an HH:MM:SS clock kept in the shared wyswChar buffer, then
 * repaints.
 */
package oblanix;

import java.io.IOException;
import java.util.TimerTask;

class ClockTimerTask extends TimerTask {

  private final manMIDlet midlet;

  ClockTimerTask(manMIDlet midlet) {
    this.midlet = midlet;
  }

  public void run() {

    // opoznienie stops at zero and never goes negative.
    if (manMIDlet.opoznienie > 0) manMIDlet.opoznienie--;

    // At zero the counter is not decremented, so the close-and-report branch runs again on every
    // tick until other code raises it.
    if (manMIDlet.jest_polaczenie != 0) manMIDlet.jest_polaczenie--;
    else {
      // Zamykamy połączenie
      try { if (midlet.is != null) midlet.is.close(); } catch (IOException io) {}
      // Each close has its own try, so one failure does not stop the others from closing.
      try { if (midlet.os != null) midlet.os.close(); } catch (IOException io) {}
      try { if (midlet.sc != null) midlet.sc.close(); } catch (IOException io) {}
      midlet.message = manMIDlet.blad_polaczenia[MobileKPD.language];
      manMIDlet.wyswChar = midlet.message.toCharArray();
      // Dopisanie "(2)" na pozycjach 29-31
      manMIDlet.wyswChar[29] = '(';
      // The message must be at least 32 characters long, or these writes throw
      // ArrayIndexOutOfBoundsException.
      manMIDlet.wyswChar[30] = '2';
      manMIDlet.wyswChar[31] = ')';
      manMIDlet.zajety=true;
      midlet.repaint();
    }

    if (manMIDlet.jest_polaczenie>15) {
      /* Czasowe znaczniki znajdujące się po lewej krawędzi ekranu */
      if (manMIDlet.znacznik=='+') manMIDlet.znacznik='\\';    // Po zaznaczeniu bloku START/STOP trzeba skasować
      if (manMIDlet.znacznik=='*') manMIDlet.znacznik='\\';    // Po zaznaczeniu bloku START/STOP trzeba skasować
      if ((manMIDlet.znacznik_tmp & 1)>0) { manMIDlet.znacznik='+'; manMIDlet.znacznik_tmp&=0xfe; }
      if ((manMIDlet.znacznik_tmp & 2)>0)  { manMIDlet.znacznik='*'; manMIDlet.znacznik_tmp&=0xfd; }
      // The marker cycles | / - \ and back to |. Any other character is left unchanged.
      if (manMIDlet.znacznik=='|') manMIDlet.znacznik='/';
      else if (manMIDlet.znacznik=='/') manMIDlet.znacznik='-';
      else if (manMIDlet.znacznik=='-') manMIDlet.znacznik='\\';
      else if (manMIDlet.znacznik=='\\') manMIDlet.znacznik='|';
      /* **************************************************************** */

      /* Zmiana zegarka */
      if (!manMIDlet.TerminalOn) {
        // Layout: hours at 8–9, minutes at 11–12, seconds at 14–15. A digit passes '9' by becoming
        // ':', its ASCII successor. For example, seconds "59" give ':' and then '6', which resets
        // to "00" and carries into the minutes.
        if (manMIDlet.wyswChar[10]==':') {   // Gdy zegar jest wyświetlany i obsługuje sekundy

          if (manMIDlet.wyswChar[15]<='9' && manMIDlet.wyswChar[15]>='0') manMIDlet.wyswChar[15]++;
          if (manMIDlet.wyswChar[15]==':') {
            manMIDlet.wyswChar[15]='0';
            if (manMIDlet.wyswChar[14]<='5' && manMIDlet.wyswChar[14]>='0') manMIDlet.wyswChar[14]++;
            if (manMIDlet.wyswChar[14]=='6') {
              manMIDlet.wyswChar[14]='0';

              if (manMIDlet.wyswChar[12]<='9' && manMIDlet.wyswChar[12]>='0') manMIDlet.wyswChar[12]++;
              if (manMIDlet.wyswChar[12]==':') {
                manMIDlet.wyswChar[12]='0';
                if (manMIDlet.wyswChar[11]<='5' && manMIDlet.wyswChar[11]>='0') manMIDlet.wyswChar[11]++;
                if (manMIDlet.wyswChar[11]=='6') {
                  manMIDlet.wyswChar[11]='0';

                  if (manMIDlet.wyswChar[9]<='9' && manMIDlet.wyswChar[9]>='0') {
                    manMIDlet.wyswChar[9]++;
                    // Hours "23" roll over to "00" here.
                    if (manMIDlet.wyswChar[9]=='4' && manMIDlet.wyswChar[8]=='2') { manMIDlet.wyswChar[9]='0'; manMIDlet.wyswChar[8]='0'; }
                  }
                  if (manMIDlet.wyswChar[9]==':') {
                    manMIDlet.wyswChar[9]='0';
                    if (manMIDlet.wyswChar[8]<='2' && manMIDlet.wyswChar[8]>='0') manMIDlet.wyswChar[8]++;
                    if (manMIDlet.wyswChar[8]=='3') manMIDlet.wyswChar[8]='0';
                  }

                }
              }
            }
          }

        }
      }
      /* **************************************************************** */

      midlet.repaint();
    }
  }
}
