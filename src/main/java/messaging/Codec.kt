/*
 * Converts messages to and from byte buffers, with null allowed both ways.
 */
package messaging

import java.nio.ByteBuffer

interface Codec {
    fun encode(message: Any?): ByteBuffer?

    fun decode(bytes: ByteBuffer?): Any?
}
