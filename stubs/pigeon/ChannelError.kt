// Stand-in for the nfc_manager plugin's Pigeon error (not served): an error reply with code, message and details.
package pigeon

class ChannelError(val code: String, message: String?, val details: Any?) : Throwable(message)
