package com.twmacinta.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the outside MD5 library, which no registry here serves: the one call the app makes,
 * {@code new MD5(text).asHex()}, over the JDK's MessageDigest.
 */
public class MD5 {

    private final byte[] digest;

    public MD5(String text) {
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the digest as lowercase hex digits
     */
    public String asHex() {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
