/*
 * Holds the server host name and its matching HTTPS base address as shared constants.
 */
package util;

public class Konstante {
    public static final String HOST =
        "partyapp.host.example";
    
    public static final String DOMEN =
          "https://partyapp.host.example/";
    
}
