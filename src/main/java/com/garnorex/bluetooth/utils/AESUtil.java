package com.garnorex.bluetooth.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5) with a fixed app key, for the remembered password kept in the login prefs.
 * The text form is Base64 of a random 16-byte IV followed by the cipher text.
 */
public class AESUtil {
    private static final byte[] KEY = "LightMeshPrefKey".getBytes();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plain) throws Exception {
        // A new random IV on every call, so the same password encrypts to a different text each
        // time. decrypt reads the IV from the first 16 bytes.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        // NO_WRAP gives one line with no newlines; decrypt uses the same flag.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws Exception {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Fewer than 16 decoded bytes cannot hold the IV, and this init then throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        // Example: a 5-byte password pads to one 16-byte block. With the 16-byte IV that makes 32
        // bytes, which is 44 Base64 characters.
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
