// Stand-in for the Flutter engine, the host that hands the web view channels their Messenger: it keeps
// each channel's handler and delivers a message sent on a channel to it. Compiled with the tests only.
package stubs

import messaging.Messenger
import java.nio.ByteBuffer

class EngineMessenger : Messenger {
    private val handlers = HashMap<String, (ByteBuffer?) -> ByteBuffer?>()

    override fun setMessageHandler(channel: String, handler: ((ByteBuffer?) -> ByteBuffer?)?) {
        if (handler == null) {
            handlers.remove(channel)
        } else {
            handlers[channel] = handler
        }
    }

    // The reply's bytes, or null where no handler is set.
    fun send(channel: String, message: ByteBuffer?): ByteBuffer? = handlers[channel]?.invoke(message)
}
