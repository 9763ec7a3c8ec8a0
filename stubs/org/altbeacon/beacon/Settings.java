// Stand-in for the beacon library's Settings (a device library that can't be had here): holds the
// values it is given; null means the library default.
package org.altbeacon.beacon;

/**
 * Each setting is held as given, typed Object, whereas the library's Kotlin data classes type each
 * setting and compare instances by value, which these plain classes don't.
 */
public class Settings {
    public final Object debug;
    public final Object regionStatePersistenceEnabled;
    public final Object hardwareEqualityEnforced;
    public final ScanPeriods scanPeriods;
    public final Object regionExitPeriodMillis;
    public final Object useTrackingCache;
    public final Object maxTrackingAgeMillis;
    public final Object manifestCheckingDisabled;
    public final Object beaconSimulator;
    public final Object rssiFilterClass;
    public final Object distanceModelUpdateUrl;
    public final Object distanceCalculatorFactory;
    public final Object scanStrategy;
    public final Object longScanForcingEnabled;

    public Settings(Object debug, Object regionStatePersistenceEnabled, Object hardwareEqualityEnforced,
            ScanPeriods scanPeriods, Object regionExitPeriodMillis, Object useTrackingCache,
            Object maxTrackingAgeMillis, Object manifestCheckingDisabled, Object beaconSimulator,
            Object rssiFilterClass, Object distanceModelUpdateUrl, Object distanceCalculatorFactory,
            Object scanStrategy, Object longScanForcingEnabled) {
        this.debug = debug;
        this.regionStatePersistenceEnabled = regionStatePersistenceEnabled;
        this.hardwareEqualityEnforced = hardwareEqualityEnforced;
        this.scanPeriods = scanPeriods;
        this.regionExitPeriodMillis = regionExitPeriodMillis;
        this.useTrackingCache = useTrackingCache;
        this.maxTrackingAgeMillis = maxTrackingAgeMillis;
        this.manifestCheckingDisabled = manifestCheckingDisabled;
        this.beaconSimulator = beaconSimulator;
        this.rssiFilterClass = rssiFilterClass;
        this.distanceModelUpdateUrl = distanceModelUpdateUrl;
        this.distanceCalculatorFactory = distanceCalculatorFactory;
        this.scanStrategy = scanStrategy;
        this.longScanForcingEnabled = longScanForcingEnabled;
    }

    public static class ScanPeriods {
        public final long foregroundScanPeriodMillis;
        public final long foregroundBetweenScanPeriodMillis;
        public final long backgroundScanPeriodMillis;
        public final long backgroundBetweenScanPeriodMillis;

        public ScanPeriods(long foregroundScanPeriodMillis, long foregroundBetweenScanPeriodMillis,
                long backgroundScanPeriodMillis, long backgroundBetweenScanPeriodMillis) {
            this.foregroundScanPeriodMillis = foregroundScanPeriodMillis;
            this.foregroundBetweenScanPeriodMillis = foregroundBetweenScanPeriodMillis;
            this.backgroundScanPeriodMillis = backgroundScanPeriodMillis;
            this.backgroundBetweenScanPeriodMillis = backgroundBetweenScanPeriodMillis;
        }
    }

    /**
     * Empty here, unlike the library's strategy, which also holds methods that configure scanning.
     */
    public static class BackgroundServiceScanStrategy {
    }
}
