/*
 * Turns a password into stored text and back. encrypt draws a fresh IV, encrypts the UTF-8 bytes
 * and puts the IV in front before Base64, and decrypt undoes each step, reading the IV from the
 * first 16 bytes. Both rebuild the same key through getKey.
 */
package com.welrira.hsl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the user passwords kept in tblUser. AES/CBC with a random IV under the
 * application key; the stored text is Base64 of IV + cipher text (44 characters for a password of
 * up to 15 characters).
 */
class Crypto {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String APPLICATION_KEY = "com.welrira.hsl.Crypto";

    public static String encrypt(String text) throws Exception {

        byte[] iv = new byte[16];
        // A new IV on each call means the same password gives different stored text each time.
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

        // Padding rounds the cipher text up to a multiple of 16 bytes, so a 16-byte password
        // becomes 32, stored as 48 bytes or 64 Base64 characters.
        byte[] stored = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, stored, 0, iv.length);
        System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);

        return Base64.getEncoder().encodeToString(stored);
    }

    public static String decrypt(String text) throws Exception {

        byte[] stored = Base64.getDecoder().decode(text);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(Arrays.copyOfRange(stored, 0, 16)));
        byte[] decrypted = cipher.doFinal(stored, 16, stored.length - 16);

        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec getKey() throws Exception {

        byte[] digest = MessageDigest.getInstance("SHA-256").digest(APPLICATION_KEY.getBytes(StandardCharsets.UTF_8));
        // Only 16 of the 32 digest bytes are kept, which gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
