package com.dravavio.tool.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ciphers and digests of the backend requests: AES with the given transformation (the callers
 * pass "AES/CBC/PKCS5Padding") and raw key and IV bytes decoded from Base64 by the caller, and the
 * MD5 digest of the request signatures as upper-case hex (callers lower-case it).
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, String transformation, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        return aes(Cipher.ENCRYPT_MODE, data, key, transformation, iv);
    }

    public static byte[] decryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        return aes(Cipher.DECRYPT_MODE, data, key, transformation, iv);
    }

    public static byte[] encrypt(byte[] data, byte[] key, String transformation, byte[] iv) {
        return encryptAES(data, key, transformation, iv);
    }

    public static byte[] decrypt(byte[] data, byte[] key, String transformation, byte[] iv) {
        return decryptAES(data, key, transformation, iv);
    }

    /**
     * MD5 of the UTF-8 bytes, as upper-case hex.
     */
    public static String hashToHex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digestHex(String text) {
        return hashToHex(text);
    }
}
