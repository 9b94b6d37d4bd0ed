/*
 * Holds the Context given at construction for subclasses, through the protected field or
 * getContext.
 */
package com.telralor.game.common;

import android.content.Context;

/**
 * A part of the app that works with the app's context.
 */
public class BaseModule {
    protected Context context;

    public BaseModule(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
