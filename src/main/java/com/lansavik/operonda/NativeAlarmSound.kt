/*
 * Plays one looping alarm sound at a time through a single shared MediaPlayer, and remembers a
 * one-shot callback for when that sound ends. playAlarmSound drops any earlier player without
 * running its callback, stores the new callback, raises alarm volume, resolves the named raw
 * resource and starts looping playback. A missing resource, a player error or any exception during
 * setup stops playback and runs the callback. stopAlarmSound runs the callback as well and also
 * clears the active playback session.
 */
package com.lansavik.operonda

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log

/**
 * Handles the alarm sound playback natively
 */
object NativeAlarmSound {

    private const val TAG = "NativeAlarmSound"
    /**
     * Holds at most one player. It is set back to null after every stop or forced release.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * One-shot: it is cleared on every internal stop whether or not it gets invoked.
     */
    private var onCompleteCallback: (() -> Unit)? = null

    /**
     * Stops internal player state. Does not clear the active playback session.
     */
    private fun stopAlarmSoundInternal(invokeCallback: Boolean): Boolean {
        // The result is false only when stop or release threw. A forced release is still
        // attempted, so the player reference does not stay set.
        var stopSucceeded = true
        try {
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    player.stop()
                }
                player.release()
                Log.d(TAG, "Alarm sound stopped")
                AlarmTelemetry.log("Alarm sound stopped (MediaPlayer released)")
            }
            mediaPlayer = null
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping alarm sound: ${e.message}", e)
            AlarmTelemetry.log("ERROR stopping alarm sound: ${e.message}")
            AlarmTelemetry.recordException(e)
            stopSucceeded = false
            try {
                mediaPlayer?.release()
                mediaPlayer = null
                AlarmTelemetry.log("Alarm sound: forced release after stop failure")
            } catch (releaseException: Exception) {
                Log.e(
                    TAG,
                    "Forced release also failed: ${releaseException.message}",
                    releaseException,
                )
                AlarmTelemetry.log("ERROR forced release after stop failure: ${releaseException.message}")
                AlarmTelemetry.recordException(releaseException)
            }
        }

        // The callback is captured and cleared before it is invoked, so a callback that stops the
        // sound again finds nothing left to run.
        val callback = onCompleteCallback
        onCompleteCallback = null

        if (invokeCallback && callback != null) {
            try {
                callback.invoke()
            } catch (e: Exception) {
                Log.e(TAG, "onComplete callback error: ${e.message}", e)
                AlarmTelemetry.recordException(e)
            }
        }

        return stopSucceeded
    }

    /**
     * Play alarm sound from raw resource
     * @param soundName Name of the sound file in res/raw/
     * @param onComplete Callback invoked when playback is stopped or fails
     */
    fun playAlarmSound(context: Context, soundName: String = "alarm", onComplete: (() -> Unit)? = null) {
        try {
            AlarmTelemetry.log("playAlarmSound called with soundName: $soundName")

            // Passing false discards the previous callback without running it. An earlier caller's
            // completion action is dropped when a new sound starts.
            stopAlarmSoundInternal(invokeCallback = false)

            // Stored before the resource lookup, so a failed lookup below also runs it.
            onCompleteCallback = onComplete

            AlarmVolumeHelper.setAlarmVolumeToAudible(context)
            AlarmTelemetry.log("Alarm volume boosted")

            // getIdentifier returns 0 when no raw resource has this name.
            val resId = context.resources.getIdentifier(soundName, "raw", context.packageName)
            
            if (resId == 0) {
                AlarmTelemetry.log("ERROR: Sound resource NOT FOUND: $soundName")
                Log.e(TAG, "Sound resource not found: $soundName")
                stopAlarmSoundInternal(invokeCallback = true)
                return
            }

            AlarmTelemetry.log("Sound resource found: resId=$resId")

            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            mediaPlayer = MediaPlayer().apply {
                // Stored before anything can throw, so the catch below releases it.
                mediaPlayer = this
                setAudioAttributes(attrs)
                setDataSource(context, Uri.parse("android.resource://${context.packageName}/$resId"))
                // Loop until explicitly stopped.
                isLooping = true
                // Returning true marks the error as handled. The callback still runs through the
                // internal stop.
                setOnErrorListener { _, what, extra ->
                    Log.e(TAG, "MediaPlayer error: what=$what, extra=$extra")
                    AlarmTelemetry.log("MediaPlayer error (what=$what, extra=$extra) — stopping sound")
                    stopAlarmSoundInternal(invokeCallback = true)
                    true
                }
                // Synchronous prepare, so a bad data source throws here and reaches the outer
                // catch.
                prepare()
                start()
            }

            AlarmTelemetry.log("Alarm sound STARTED (looping): $soundName")
            AlarmTelemetry.log("[ALARM_CHECKPOINT_4_1] Native alarm sound started")
            Log.d(TAG, "Alarm sound started (looping until dismissed): $soundName")
        } catch (e: Exception) {
            AlarmTelemetry.log("ERROR: FAILED to play alarm sound: ${e.message}")
            AlarmTelemetry.recordException(e)
            Log.e(TAG, "Failed to play alarm sound: ${e.message}", e)
            stopAlarmSoundInternal(invokeCallback = true)
        }
    }

    /**
     * Stop the currently playing alarm sound
     */
    fun stopAlarmSound(): Boolean {
        // Unlike a restart in playAlarmSound, this public stop runs the stored callback and then
        // clears the shared playback session.
        val stopSucceeded = stopAlarmSoundInternal(invokeCallback = true)
        ShiftAlarmActivePlayback.clearSession()
        return stopSucceeded
    }
}
