/*
 * Keeps a launch counter and a flag for whether the rating popup has been shown, both in the app's
 * default SharedPreferences under fixed keys.
 */
package com.renrarel.pianofy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static long getTimesLaunched(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getLong("timesLaunched", 0);
    }

    public static void addTimesLaunched(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        // Reads, then writes: on first run the stored default 0 becomes 1. apply() writes to disk
        // asynchronously but updates the in-memory values at once, so a following getTimesLaunched
        // sees the new count.
        editor.putLong("timesLaunched", getTimesLaunched(context) + 1);
        editor.apply();
    }

    public static boolean isRatePopupShown(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean("isRatePopupShown", false);
    }

    public static void setRatePopupShown(Context context, boolean ratePopUpShown){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("isRatePopupShown", ratePopUpShown);
        editor.apply();

    }
}
