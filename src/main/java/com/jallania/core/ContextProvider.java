package com.jallania.core;

import android.content.Context;

/**
 * Gives the application context that App keeps.
 */
public final class ContextProvider {

    public static Context getContext() {
        return App.getContext();
    }
}
