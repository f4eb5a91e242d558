package com.cysatra.soundmaker.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The token that signs a request. The backend computes the same digest from the user id and the
 * timestamp that the request sends.
 */
public class TokenUtils {

    public static String generateToken(int userId, long timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((userId + "_" + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
