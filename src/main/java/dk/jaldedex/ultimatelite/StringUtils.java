/*
 * Static helpers for null-or-empty checks, lenient integer parsing, path trimming, and hex or MD5
 * encoding.
 */
package dk.jaldedex.ultimatelite;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Returns the fallback when the string is null or empty, e.g. bestValue("", "x") gives "x".
     */
    public static String bestValue(String string, String best) {
        if (string != null && string.length() > 0)
            return string;
        return best;
    }

    /**
     * Any value that fails to parse gives 0, e.g. "12a" gives 0; the overload below returns the
     * given default instead.
     */
    public static int intValue(String string) {
        int intValue = 0;
        if (string != null) {
            try {
                intValue = Integer.parseInt(string);
            } catch (Exception e) {
            }
        }
        return intValue;
    }

    public static int intValue(String string, int best) {
        int intValue = best;
        if (string != null) {
            try {
                intValue = Integer.parseInt(string);
            } catch (Exception e) {
            }
        }
        return intValue;
    }

    /**
     * Strips one trailing slash before taking the text after the last slash, so "a/b/" becomes
     * "a/b" and then "b". A path with no slash is returned whole, and null or empty input is
     * returned unchanged.
     */
    public static String lastPathComponent(String path) {
        if (!isNullOrEmpty(path)) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.lastIndexOf('/'));
            }
            path = path.substring(path.lastIndexOf('/') + 1);
        }
        return path;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF avoids sign extension, so byte -1 becomes 255 and is written "FF";
            // the digits are upper case.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String MD5(String md5) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            md = null;
        }
        md.update(md5.getBytes());
        // Signum 1 keeps the digest positive. toString(16) drops leading zeros, so the loop pads
        // the result to 32 lowercase hex digits. getBytes uses the platform default charset.
        md5 = new BigInteger(1, md.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }
}
