/*
 * Takes, for each channel name, a buffer-to-buffer handler or null.
 */
package messaging

import java.nio.ByteBuffer

// The Flutter engine's side of the message channels; the caller hands it in.
interface Messenger {
    fun setMessageHandler(channel: String, handler: ((ByteBuffer?) -> ByteBuffer?)?)
}
