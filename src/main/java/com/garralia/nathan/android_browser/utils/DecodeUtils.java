/*
 * Decrypts Base64 text with AES in CBC mode, using a fixed key and IV, and returns the trimmed
 * plaintext string or null.
 */
package com.garralia.nathan.android_browser.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class DecodeUtils {

    public static String decrypt(String content) {
        byte[] decrypted = null;
        if (null != content) {
            try {
                String pwd = "YOUR_AES_KEY_16B";
                byte[] raw = pwd.getBytes("UTF-8");
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                // NoPadding needs the decoded bytes to be a whole number of 16-byte blocks;
                // otherwise doFinal throws and the method returns null.
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                IvParameterSpec iv = new IvParameterSpec("YOUR_AES_IV__16B".getBytes());
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

                decrypted = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));

                // trim strips leading and trailing characters at or below a space, including zero
                // bytes that fill out the last block.
                return new String(decrypted, "UTF-8").trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on null input or on any failure in decoding or decryption.
        return null;
    }
}
