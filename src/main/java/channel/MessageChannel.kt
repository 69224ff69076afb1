/*
 * Binds a handler to one named messenger channel: each incoming buffer is decoded by the codec,
 * handed to the handler, and the handler's reply is encoded back into a buffer.
 */
package channel

import messaging.Codec
import messaging.Messenger

class MessageChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: Codec,
    taskQueue: Any?,
    version: Int,
) {
    fun interface Handler {
        fun onMessage(message: Any?): Any?
    }

    fun setMessageHandler(handler: Handler?) {
        if (handler == null) {
            // A null handler is passed through as null instead of being wrapped in a decoding
            // lambda.
            messenger.setMessageHandler(name, null)
            return
        }
        messenger.setMessageHandler(name) { bytes -> codec.encode(handler.onMessage(codec.decode(bytes))) }
    }
}
