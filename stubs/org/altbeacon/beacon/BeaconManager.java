// Stand-in for the beacon library's BeaconManager (a device library that can't be had here): no
// scanning, it holds the settings it is given and restores the defaults on revert.
package org.altbeacon.beacon;

import android.content.Context;

public class BeaconManager {
    private static BeaconManager instance;
    private Settings activeSettings;

    /**
     * Ignores context; AltBeacon's manager keeps the application context for its scanning.
     */
    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    /** The adjusted settings in force; null while the library defaults apply. */
    public synchronized Settings getActiveSettings() {
        return activeSettings;
    }

    public synchronized void adjustSettings(Settings settings) {
        activeSettings = settings;
    }

    public synchronized void revertSettings() {
        activeSettings = null;
    }
}
