package app.messaging

/** A topic operation for FirebaseMessaging: [operation] "S" subscribes to [topic], "U" unsubscribes. */
data class TopicRequest(val operation: String, val topic: String)
