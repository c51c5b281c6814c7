/*
 * Adds a tutorial-seen flag to the game preferences, stored as "tutoalreadydisplayed" in the
 * private preferences file named by the inherited prefsName.
 */
package com.jallania.melimots;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallania.core.App;
import com.jallania.tmglibrary.GamePreferences;

public final class TutoPreferences extends GamePreferences {
    public static boolean isTutoDisplayed() {
        // Returns false until setTutoDisplayed has run once.
        return App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("tutoalreadydisplayed", false);
    }

    // Le paramètre est ignoré : le tuto est toujours marqué comme affiché
    public static void setTutoDisplayed(boolean displayed) {
        SharedPreferences prefs = App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("tutoalreadydisplayed", true);
        // apply writes to disk in the background, but later reads see the new value at once.
        editor.apply();
    }
}
