/*
 * Holds one system entry: its name, set by the constructor, plus server name, port and key strings
 * read through getters; only the name gets a value here.
 */
package oblanix;

public class BookInfo {
    int id; //klucz
    String nazwaSys; // nazwa systemu
    String serverName; //nazwa serwera
    String portSer; //numer SIP portu
    String kluczSer; //klucz szyfrowania

    public BookInfo(String nazwa_sys)
    {
        this.nazwaSys = nazwa_sys;
    }
    
    public String getnazwaSys(){
        return(nazwaSys);
    }

    public String getServerName(){
        return(serverName);
    }

    public String getPortSer()
    {
        return portSer;
    }

    public String getKluczSer()
    {
        return kluczSer;
    }

}
