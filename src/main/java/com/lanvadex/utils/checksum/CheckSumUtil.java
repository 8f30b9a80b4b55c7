/*
 * Digests text with SHA-256 and writes the 32-byte result as 64 lowercase hex characters. It
 * returns null when the platform has no SHA-256.
 */
package com.lanvadex.utils.checksum;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckSumUtil {

    // Hex SHA-256 of the string's UTF-8 bytes
    public String checkSumSHA256(String text) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            StringBuilder hex = new StringBuilder();
            for (byte b : sha.digest(text.getBytes(StandardCharsets.UTF_8))) {
                // The %02x format keeps a leading zero and reads each signed byte as unsigned, so
                // byte 10 gives 0a and byte -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
