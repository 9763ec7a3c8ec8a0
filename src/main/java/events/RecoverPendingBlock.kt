package events

/** Holds the listener that the values a stream receives are handed to. */
class RecoverPendingBlock(@JvmField val listener: Any)
