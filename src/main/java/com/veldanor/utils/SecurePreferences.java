package com.veldanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * Keeps values AES-encrypted in the SharedPreferences file named by the caller. The AES key is
 * derived from the secret (SaveUtils passes the ANDROID_ID); with encryptKeys the key names are
 * encrypted too. Booleans are kept as the encrypted text "true" or "false".
 */
public class SecurePreferences {

    private final SharedPreferences preferences;
    private final String aesKey;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.aesKey = deriveKey(secureKey);
        this.encryptKeys = encryptKeys;
    }

    /**
     * A null value removes the key, so getString then returns the caller's default.
     */
    public void put(String key, String value) {
        if (value == null) {
            preferences.edit().remove(toKey(key)).commit();
        } else {
            preferences.edit().putString(toKey(key), encrypt(value)).commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public String getString(String key, String defaultValue) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return defaultValue;
        }
        return decrypt(stored);
    }

    public boolean getBool(String key, boolean defaultValue) {
        String value = getString(key, null);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    private String toKey(String key) {
        return encryptKeys ? encrypt(key) : key;
    }

    private String encrypt(String value) {
        try {
            return AES.encrypt(value, aesKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String value) {
        try {
            return AES.decrypt(value, aesKey);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 16 hex characters of the SHA-256 of the secret, the key length AES takes.
     */
    private static String deriveKey(String secureKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(secureKey).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i] & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
