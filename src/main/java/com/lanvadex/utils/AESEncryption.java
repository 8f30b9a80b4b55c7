/*
 * Turns a string into compact ciphertext and back: encrypt GZIP-compresses the UTF-8 bytes,
 * encrypts them with AES/ECB/PKCS5Padding and encodes them as URL-safe Base64 without padding, and
 * decrypt undoes each step in reverse order. Both methods first call setKey, which derives the key
 * from the secret into shared static fields. Any failure is printed and turned into a null return
 * instead of an exception.
 */
package com.lanvadex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
    /**
     * Shared by every call and replaced on each encrypt or decrypt, which are synchronized so that
     * one call's setKey and cipher.init cannot interleave with another's.
     */
    private static SecretKeySpec secretKey;
    private static byte[] key;

    public static void setKey(String myKey) {
        MessageDigest sha = null;
        try {
            key = myKey.getBytes("UTF-8");
            sha = MessageDigest.getInstance("SHA-1");
            key = sha.digest(key);
            // SHA-1 yields 20 bytes, and keeping the first 16 gives an AES-128 key, so a secret of
            // any length maps to a key of valid size.
            key = Arrays.copyOf(key, 16);
            secretKey = new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static synchronized String encrypt(String strToEncrypt, String secret) {
        try {
            // A null secret throws NullPointerException inside setKey; the catch below turns it
            // into a null result.
            setKey(secret);

            // Compress the string using GZIP
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try (GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
                gzipOutputStream.write(strToEncrypt.getBytes("UTF-8"));
            }
            byte[] compressedData = byteArrayOutputStream.toByteArray();

            // Encrypt the compressed data
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // PKCS5 pads to the next multiple of 16 and always adds at least one byte: 30
            // compressed bytes become 32 and 32 become 48. Encoding 32 bytes without padding then
            // gives 43 characters.
            byte[] encryptedBytes = cipher.doFinal(compressedData);

            // Encode using URL-safe Base64 without padding
            return Base64.getUrlEncoder().withoutPadding().encodeToString(encryptedBytes);
        } catch (Exception e) {
            System.out.println("Error while encrypting: " + e.toString());
        }
        return null;
    }

    public static synchronized String decrypt(String strToDecrypt, String secret) {
        try {
            setKey(secret);

            // Decode Base64 string
            byte[] encryptedBytes = Base64.getUrlDecoder().decode(strToDecrypt);

            // Decrypt the bytes
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // A wrong secret or altered text usually fails the padding check here and ends as
            // null; if padding passes anyway, decompress rejects a missing GZIP header.
            byte[] decryptedCompressedBytes = cipher.doFinal(encryptedBytes);

            // Decompress the decrypted bytes
            byte[] decompressedBytes = decompress(decryptedCompressedBytes);
            return new String(decompressedBytes, "UTF-8");
        } catch (Exception e) {
            System.out.println("Error while decrypting: " + e.toString());
        }
        return null;
    }

    /**
     * Reads 1024-byte chunks until read returns -1 and collects them; any stream error goes to the
     * catch in decrypt.
     */
    private static byte[] decompress(byte[] compressed) throws Exception {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzipInputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        }
    }
}
