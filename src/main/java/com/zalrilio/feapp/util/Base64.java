package com.zalrilio.feapp.util;

/**
 * Base64 text of binary data (RFC 4648, standard alphabet, one line without breaks).
 */
public class Base64 {

    private Base64() {
    }

    /**
     * Encodes bytes as Base64 text, e.g. {1, 2, 3} gives "AQID".
     */
    public static String encodeBytes(byte[] source) {
        // The basic encoder pads with '=' and writes no line breaks.
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Decodes Base64 text back to bytes; IllegalArgumentException when s is not Base64.
     */
    public static byte[] decode(String s) {
        // The basic decoder rejects line breaks and characters outside the alphabet.
        return java.util.Base64.getDecoder().decode(s);
    }
}
