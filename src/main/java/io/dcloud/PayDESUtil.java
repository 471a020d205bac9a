/*
 * Encrypts and decrypts UTF-8 strings with DES/ECB/PKCS5Padding and carries the ciphertext as
 * URL-safe Base64 without '=' padding. Both directions go through des, which builds a new key and
 * cipher on every call.
 */
package io.dcloud;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密，密文为URL安全的Base64，可直接放在URL参数中
 */
public class PayDESUtil {

    public static String encode(String key, String data) {
        byte[] bytes = des(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8));
        // Five input bytes pad to one 8-byte block, which encodes to 11 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static String decode(String key, String text) {
        byte[] bytes = des(Cipher.DECRYPT_MODE, key, Base64.getUrlDecoder().decode(text));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] des(int mode, String key, byte[] input) {
        try {
            // Only the first 8 key bytes are used, and fewer than 8 throw InvalidKeyException,
            // which is rethrown below as IllegalArgumentException, as are a wrong key and bad
            // padding on decrypt.
            DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("DES failed", e);
        }
    }
}
