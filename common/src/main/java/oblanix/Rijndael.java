package oblanix;

public class Rijndael
{
    private Object sessionKey;
    private int keysize;
    private int blocksize;

    public Rijndael(Integer keysize)
    {
        this(keysize.intValue());
    }

    public Rijndael(int keysize)
    {
        this(keysize, 128);
    }

    public Rijndael(int keysize, int blocksize)
    {
        this.keysize = keysize;
        this.blocksize = blocksize;
    }

    public Rijndael()
    {
        this.keysize = 128;
        this.blocksize = 128;
    }

    public final int getBlockSize()
    {
        return blocksize;
    }

    public final int getKeySize()
    {
        return keysize;
    }

    public final void initialize(byte[] key)
    {
        // Only the first keysize/8 bytes of the key are used. For 192 bits that is 24 bytes, and a
        // shorter key throws ArrayIndexOutOfBoundsException.
        byte[] k = new byte[keysize >> 3];
        System.arraycopy(key, 0, k, 0, k.length);
        this.sessionKey = Rijndael_Algorithm.makeKey(k);
    }

    public final void encipher(byte in[], byte result[])
    {
        Rijndael_Algorithm.blockEncrypt(in, result, 0, this.sessionKey);
    }

    public final void decipher(byte in[], byte result[])
    {
        Rijndael_Algorithm.blockDecrypt(in, result, 0, this.sessionKey);
    }

    static void bytesToHex(byte[] b, int from, int how_many)
    {

    }

/**
 * Encodes plain in place and keeps the length. Full 16-byte blocks are chained, and a tail under
 * 16 bytes is XORed with a key stream. Example: 20 bytes give one chained block and a 4-byte tail.
 * 32 bytes give two blocks and no tail. With how_many 0 the loop still runs once but copies
 * nothing.
 */
static void kodowanie(byte[] plain, int from, int how_many, byte[] key) //kodowanie
    {

        Rijndael cipher = new Rijndael(192);
        byte [] block = new byte[16]; //blok roboczy
        byte [] source = new byte[16]; // blok wiązania (IV / poprzedni szyfrogram)
        byte [] key_koder = new byte[24]; // klucz w wersji o długości 192 bitów
        for (int i = 0; i < 24; i++)
                key_koder[i] = key[i]; // kopiowanie klucza do schowka
        
        cipher.initialize(key_koder);// wstawianie klucza do kodera
        
        // The starting block is zero bytes enciphered under the key. dekodowanie builds the same
        // block, and the two must stay identical.
        cipher.encipher(source, source);//tworzenie pierwszego bloku (IV)
        
        do
        {
            if (how_many > 15)
            {
                how_many -= 16; //można użyć pełnego bloku
                System.arraycopy(plain, from, block, 0, block.length); //kopiowanie bloku danych do bloku roboczego
                for (int i = 0; i < 16; i++) //realizacja szyfruczego wiązania bloków
                    block[i] ^= source[i];
                
                cipher.encipher(block, block); //szyfrowanie bloku
                // The ciphertext becomes the chain block for the next step and the key stream
                // source for the tail.
                System.arraycopy(block, 0, source, 0, source.length); //bufor zapisu na następny blok
                
                System.arraycopy(block, 0, plain, from, block.length); //kopiowanie bloku
                from += 16;
                
                    
            }
            else // to jest ostatni, niepełny blok - kodowany strumieniowo
                    {
                        System.arraycopy(plain, from, block, 0, how_many); //kopiowanie reszty danych do bloku roboczego
                        // The key stream comes from the last ciphertext block, or from the
                        // starting block if there were no full blocks. Only how_many bytes are
                        // written back.
                        cipher.encipher(source, source);//tworzenie strumienia klucza z poprzedniego bloku
                        for (int i = 0; i < 16; i++) //realizacja szyfruczego wiązania bloków
                            block[i] ^= source[i];

                        System.arraycopy(block, 0, plain, from, how_many); //kopiowanie bloku
                        how_many = 0;


                    }

       }
       while (how_many > 0)   ;
    }
    
    //////////////////////////////////////////////////////// dekoder ///////////////////////////////////////////////////////
    
    static void dekodowanie(byte[] source, int from, int how_many, byte[] key) //dekodowanie
    {


        // This mirrors kodowanie exactly: the same key length, the same starting block and the
        // same tail handling.
        Rijndael cipher = new Rijndael(192);
        byte [] block = new byte[16]; //kopia szyfrogramu
        byte [] plain = new byte[16]; // blok roboczy dekodera
        byte [] temp = new byte[16]; // blok przechowawczy
        byte [] i_v = new byte[16]; // inicjalizacyjny blok wektora
        byte [] key_dekoder = new byte[24]; // klucz w wersji o długości 192 bitów
        for (int i = 0; i < 24; i++)
                key_dekoder[i] = key[i]; // kopiowanie klucza do schowka
        
    cipher.initialize(key_dekoder);// wstawianie klucza do dekodera
        
        cipher.encipher(i_v, i_v);
        
        do
        {
            if (how_many > 15) //jest co najmniej pełny 16 bajtów do rozkodowania...
            {
            how_many -= 16; //zmniejszamy licznik pozostałych bajtów do rozkodowania
            // A copy is kept because source is overwritten below, and the next block needs this
            // ciphertext as its chain value.
            System.arraycopy(source, from, block, 0, block.length); //kopiowanie bloku in do schowka
            System.arraycopy(source, from, plain, 0, plain.length); //kopiowanie bloku in do dekodera
            cipher.decipher(plain, plain);
            for (int i = 0; i < 16; i++) //realizacja szyfruczego wiązania bloków
               {
                plain[i] ^= i_v[i];
                i_v[i] = block[i];
               }    
            System.arraycopy(plain, 0, source, from, plain.length); //kopiowanie bloku rozkodowanego z dekodera
            from += 16;            
            }
            else // to jest ostatni, niepełny blok - dekodowany strumieniowo
            {
                        System.arraycopy(source, from, plain, 0, how_many); //kopiowanie reszty danych do bloku roboczego
                        // Enciphering the last ciphertext block reproduces the encoder's key
                        // stream, because decoding a tail also uses encryption.
                        cipher.encipher(i_v, i_v);//tworzenie strumienia klucza z poprzedniego bloku
                        for (int i = 0; i < 16; i++) //realizacja szyfruczego wiązania bloków
                            plain[i] ^= i_v[i];
                        System.arraycopy(plain, 0, source, from, how_many); //kopiowanie bloku
                        how_many = 0;
            }
         }
               
       while (how_many > 0)   ;
   
}

}
