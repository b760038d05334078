/*
 * Hashes a file by streaming it through a SHA-256 digest in 8192-byte reads, so memory use stays
 * fixed for large files, then writes the digest bytes as hex.
 */
package com.renvelia.sdk_android.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashGenerator {

    /**
     * SHA-256 of the file as 64 lowercase hex characters, or null when the file cannot be read.
     */
    public static String generateSHA256F(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read go in, since the final chunk usually fills just part of the
                // buffer.
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits and treats it as unsigned, so 10 prints as 0a
                // and -1 as ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
