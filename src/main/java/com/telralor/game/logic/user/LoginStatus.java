/*
 * Holds one process-wide code for the last login event, set through the static setter.
 */
package com.telralor.game.logic.user;

/**
 * The last login event: 0 the login manager started, 1 a login ended, 2 a logout.
 */
public class LoginStatus {
    private static int status;

    public static void setStatus(int status) {
        LoginStatus.status = status;
    }
}
