/*
 * Static helpers that store and read string values in the app's default SharedPreferences.
 */
package yeah.deepsan.dhbvn.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences extends Activity {

    private static Context otherAppsContext;
    public static final String PREFS_READ_WRITE = "PREFS_READ_WRITE";

    public static void record(String key, Context context, String value) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(key, value);
        // apply writes to disk in the background, but a getRecord call right after already sees
        // the new value in memory.
        preferencesEditor.apply();

    }

    public static String getRecord(String key, Context context) {
        // A key that was never recorded reads as Constants.PREF_DEFAULT_VALUE, the string 0.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, Constants.PREF_DEFAULT_VALUE);
    }

}
