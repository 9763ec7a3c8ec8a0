/*
 * Reads and sets the alarm stream volume through an AudioManager looked up from the given context
 * on every call; the getters report the current and the maximum alarm level.
 */
package com.lansavik.operonda

import android.content.Context
import android.media.AudioManager

/**
 * Alarm stream volume. setAlarmVolumeToAudible raises the stream to its maximum so the alarm is
 * heard, and returns the volume it replaced, which Dart later hands to restoreAlarmVolume.
 */
object AlarmVolumeHelper {
    private fun audioManager(context: Context): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun setAlarmVolumeToAudible(context: Context): Int {
        val audioManager = audioManager(context)
        val previous = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
        // Flags of 0 ask for no volume panel and no feedback sound; the old level is read before
        // the change so it can be returned.
        audioManager.setStreamVolume(
            AudioManager.STREAM_ALARM,
            audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
            0
        )
        return previous
    }

    fun getAlarmVolume(context: Context): Int =
        audioManager(context).getStreamVolume(AudioManager.STREAM_ALARM)

    fun getMaxAlarmVolume(context: Context): Int =
        audioManager(context).getStreamMaxVolume(AudioManager.STREAM_ALARM)
}
