package com.jallania.tmglibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallania.core.App;

import java.util.Locale;
import java.util.UUID;

/**
 * The player's settings, kept in the shared preferences named prefsName. The Play services flag
 * and status are set at start and written by save().
 */
public class GamePreferences {

    public static String prefsName = "game_preferences";
    public static String adUnitId = "interstitial";

    private static boolean googlePlayAvailable = false;
    private static String googlePlayStatus = "";

    private static SharedPreferences preferences() {
        return App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void setGooglePlayAvailable(boolean available) {
        googlePlayAvailable = available;
    }

    public static void setGooglePlayStatus(String status) {
        googlePlayStatus = status;
    }

    public static void save() {
        preferences().edit()
                .putBoolean("googleplayavailable", googlePlayAvailable)
                .putString("googleplaystatus", googlePlayStatus)
                .apply();
    }

    public static String getGooglePlayStatus() {
        return preferences().getString("googleplaystatus", "");
    }

    /**
     * Play services were found at start, so ads can be asked for.
     */
    public static boolean canShowAds() {
        return preferences().getBoolean("googleplayavailable", false);
    }

    /**
     * The saved purchase of the ad-free option; nothing in the app buys it.
     */
    public static boolean isAdFree() {
        return preferences().getBoolean("adfree", false);
    }

    /**
     * The player's login: made once, then kept.
     */
    public static String getLogin() {
        SharedPreferences prefs = preferences();
        String login = prefs.getString("login", null);
        if (login == null) {
            login = "joueur-" + UUID.randomUUID().toString().substring(0, 8);
            prefs.edit().putString("login", login).apply();
        }
        return login;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
