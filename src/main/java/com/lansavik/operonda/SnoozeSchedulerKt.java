/*
 * Snooze settings: a 5-minute default interval, bounds of 1 to 1440 minutes (24 × 60), and 3
 * default repeats.
 */
package com.lansavik.operonda;

public final class SnoozeSchedulerKt {
	private static final int SNOOZE_INTERVAL_MINUTES_DEFAULT = 5;
	private static final int SNOOZE_INTERVAL_MIN_BOUND_MINUTES = 1;
	private static final int SNOOZE_INTERVAL_MAX_BOUND_MINUTES = 24 * 60;
	private static final int SNOOZE_MAX_REPEATS_DEFAULT = 3;
}
