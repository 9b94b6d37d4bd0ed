/*
 * Salts a password with a fixed prefix and suffix and hashes the result with Md5Util, so the same
 * password always gives the same 32-digit text.
 */
package com.telralor.game.logic.crypto;

import com.telralor.game.chongnengbase.Md5Util;

/**
 * The form in which a password is sent: salted as the register screen salts it, then MD5.
 */
public class PasswordUtil {

    public static String encrypt(String password) {
        return Md5Util.md5("YOUR_PASSWORD_SALT_PREFIX" + password + "YOUR_PASSWORD_SALT_SUFFIX");
    }
}
