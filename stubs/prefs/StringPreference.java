// Stand-in under an invented name for a string value kept in shared preferences.
package prefs;

import android.content.SharedPreferences;

public class StringPreference {
    private final SharedPreferences preferences;
    private final String key;

    public StringPreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public void store(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
