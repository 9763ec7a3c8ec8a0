/*
 * Values are typed Any?, so implementations must check or cast what they receive.
 */
package events

/** Receives a stream's values: [onNext] for each item, [onEnd] when the stream ends. */
interface StreamListener {
    fun onNext(value: Any?)

    fun onEnd(value: Any?)
}
