/*
 * Covers the activity's NFC handling and three small plugins. NFC intents and reader-mode tags
 * become deep-link channel calls. A recognised URI becomes onDeepLink and anything else
 * onNfcUnrecognizedTag. While no channel exists, the calls are held and later delivered through
 * the next activity. Reader mode follows the activity's pause and resume unless the plugin has
 * suspended it. The location trust, trusted clock and beacon scan plugins are then checked for
 * their answers and side effects.
 */
package com.lansavik.operonda

import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.SystemClock
import android.provider.Settings
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class NfcAndPluginsTest {
    private val deepLink = "com.lansavik.operonda/deep_link"
    private val link = "https://app.deeplink.example/r/abc"

    /**
     * Builds an NFC intent, adding an NDEF message with one URI record only when a URI is given.
     */
    private fun nfc(action: String, uri: String? = null) = Intent(action).apply {
        if (uri != null) putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createUri(uri))))
    }

    @Before fun nfcDevice() {
        // Both the adapter and the package feature must report NFC for reader mode to be turned
        // on.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(ctx.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    @Test
    fun nfcIntentsReachFlutterAndQueueUntilTheChannelExists() {
        val controller = launch(nfc(NfcAdapter.ACTION_NDEF_DISCOVERED, link))
        val app = controller.get()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(link), app.flutterEngine.dartExecutor.sentToDart(deepLink).map { it.arguments })
        // A tag without NDEF data and a URI on another host both count as unrecognized.
        controller.newIntent(nfc(NfcAdapter.ACTION_TAG_DISCOVERED))
        controller.newIntent(nfc(NfcAdapter.ACTION_NDEF_DISCOVERED, "https://elsewhere.example/r/abc"))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("onDeepLink", "onNfcUnrecognizedTag", "onNfcUnrecognizedTag"), app.sent(deepLink))

        // As in a new process, before any engine made the channel.
        MainActivity::class.java.getDeclaredField("deepLinkChannel").apply { isAccessible = true }.set(null, null)
        controller.newIntent(nfc(NfcAdapter.ACTION_TECH_DISCOVERED))
        controller.newIntent(nfc(NfcAdapter.ACTION_NDEF_DISCOVERED, link))
        ShadowLooper.idleMainLooper()
        // Nothing is sent while the channel is null. A fresh launch then delivers the held deep
        // link and the unrecognized tech intent.
        assertEquals(3, app.sent(deepLink).size)
        assertEquals(listOf("onDeepLink", "onNfcUnrecognizedTag"), launch().get().sent(deepLink))
    }

    @Test
    fun readerModeTagsReachFlutterAndSuspendGatesReaderMode() {
        val controller = launch()
        val app = controller.get()
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(app))
        // Reader mode is on once the activity has resumed.
        assertTrue(adapter.isInReaderMode)
        adapter.dispatchTagDiscovered(ShadowNfcAdapter.createMockTag())
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("onNfcUnrecognizedTag"), app.sent(deepLink))

        controller.pause()
        // Pausing turns reader mode off. After suspend it stays off across resume until the
        // plugin's resume call.
        assertFalse(adapter.isInReaderMode)
        app.call("suspend", channel = NfcReaderModePlugin.CHANNEL)
        controller.resume()
        assertFalse(adapter.isInReaderMode)
        app.call("resume", channel = NfcReaderModePlugin.CHANNEL)
        assertTrue(adapter.isInReaderMode)
    }

    @Test
    fun locationTrustTrustedClockAndBeaconStrategyAnswer() {
        val app = startApp()
        Settings.Global.putInt(ctx.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        // No mock location app is set, and the developer setting written above reads back as true.
        assertEquals(mapOf("mockLocationAppSelected" to false, "developerSettingsEnabled" to true),
            app.call("checkLocationEnvironment", channel = LocationTrustPlugin.CHANNEL))

        val clock = "com.lansavik.operonda/trusted_clock"
        // The two readings are equal because Robolectric's clock does not move unless advanced.
        assertEquals(SystemClock.elapsedRealtime(), app.call("getMonotonicElapsedMs", channel = clock))
        // A time-change broadcast is forwarded to Dart as onSystemTimeChanged.
        ctx.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("onSystemTimeChanged"), app.sent(clock))

        val beacons = BeaconManager.getInstanceForApplication(ctx)
        fun scan(enabled: Boolean) = app.call("setRouteBackgroundScanEnabled", mapOf("enabled" to enabled),
            "com.lansavik.operonda/beacon_route_scan_strategy")
        scan(true)
        val adjusted = beacons.activeSettings
        // Enabling sets a 1100 ms background scan period with the background-service scan
        // strategy.
        assertEquals(1_100L, adjusted.scanPeriods.backgroundScanPeriodMillis)
        assertTrue(adjusted.scanStrategy is org.altbeacon.beacon.Settings.BackgroundServiceScanStrategy)
        scan(true)
        // A second enable keeps the same settings object rather than building another.
        assertSame(adjusted, beacons.activeSettings)
        scan(false)
        // Disabling leaves no active settings.
        assertNull(beacons.activeSettings)
    }
}
