// Stand-in under an invented name for the analytics preferences: the last deep link and when it was
// stored.
package analytics;

import android.content.SharedPreferences;

import prefs.LongPreference;
import prefs.StringPreference;

public class AnalyticsPrefs {
    public final StringPreference deepLinkUri;
    public final LongPreference deepLinkTime;

    public AnalyticsPrefs(SharedPreferences preferences) {
        deepLinkUri = new StringPreference(preferences, "deeplink_uri");
        deepLinkTime = new LongPreference(preferences, "deeplink_time");
    }
}
