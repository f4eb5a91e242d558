package com.cysatra.soundmaker.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes free text for the backend, which decodes it back: Base64 of the UTF-8 bytes.
 */
public class TextEncoder {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
