package com.ixrerex.m2planehybrid.core.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import biz.source_code.base64Coder.Base64Coder;

/**
 * Reversible encryption for values kept in the preferences. The AES key is the first 16 bytes of
 * the SHA-256 hash of the seed, so the same seed gives the same key on every run and device. Text
 * is UTF-8; the encrypted bytes are written as Base64 text. Failures are thrown as
 * RuntimeException.
 */
public class CryptoUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String UTF_8 = "UTF-8";

    public static String encrypt(String seed, String cleartext) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(seed));
            byte[] encrypted = cipher.doFinal(cleartext.getBytes(UTF_8));
            return new String(Base64Coder.encode(encrypted));
        } catch (Exception e) {
            throw new RuntimeException("Encryption failed", e);
        }
    }

    public static String decrypt(String seed, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(seed));
            byte[] decrypted = cipher.doFinal(Base64Coder.decode(encrypted));
            return new String(decrypted, UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("Decryption failed", e);
        }
    }

    private static SecretKeySpec key(String seed) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
