// Stand-in for the beacon library's BackgroundPowerSaverInternal (a device library, called through
// an obfuscated member): a(saver) is the delayed step that puts scanning into background mode.
package org.altbeacon.beacon.powersave;

public class BackgroundPowerSaverInternal {
    public boolean backgroundMode;

    public static void a(BackgroundPowerSaverInternal saver) {
        saver.backgroundMode = true;
    }
}
