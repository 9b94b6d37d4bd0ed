/*
 * One shared flag for today's sign-in, kept in memory only, so it starts false in each process and
 * reset clears it.
 */
package com.telralor.game.logic.user;

/**
 * Whether the player has signed in today, as the login reply tells.
 */
public class SignInfo {
    private static final SignInfo INSTANCE = new SignInfo();
    private boolean signedToday;

    public static SignInfo getInstance() {
        return INSTANCE;
    }

    public void reset() {
        signedToday = false;
    }

    public void setSignedToday(boolean signedToday) {
        this.signedToday = signedToday;
    }
}
