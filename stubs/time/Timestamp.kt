// Stand-in for Firebase's Timestamp (not served): nanoseconds and seconds, in the order callers pass them.
package time

/**
 * Accepts any values, while Firebase's Timestamp throws on out-of-range ones.
 */
data class Timestamp(val nanoseconds: Int, val seconds: Long)
