/*
 * Hex encoding is delegated to Md5Util, and the 3DES pair maps UTF-8 text to Base64 cipher text
 * and back. Each call builds a fresh Cipher.
 */
package com.lanrevan.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Lower-case hex as Md5Util writes it, and 3DES (DESede/ECB/PKCS5Padding) with a 24-character
 * key; the cipher text is Base64.
 */
class CryptoUtil {
    public static String toHex(byte[] bytes) {
        return Md5Util.toHexString(bytes);
    }

    public static String encryptDesede(String text, String key) throws Exception {
        // PKCS5 padding fills the text out to 8-byte blocks, so a 10-byte text gives 16 cipher
        // bytes and 24 Base64 characters.
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")));
    }

    public static String decryptDesede(String text, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // DESedeKeySpec takes the first 24 key bytes and rejects fewer; in UTF-8 a non-ASCII
        // character counts as several bytes.
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
        return cipher;
    }
}
