/*
 * Encoding writes tagged values into a growing byte stream and wraps the bytes; decoding reads a
 * tag byte and then its payload from the buffer's current position. writeValue and readValueOfType
 * are open, so a subclass such as ApiRegistrar's codec can add its own tags and leave the rest to
 * this class. Lists recurse through both sides, one call per nesting level.
 */
package unnamed

import messaging.Codec
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

// Plain values as a type byte and a big-endian payload: null, Boolean, Int and Long (read back as Long),
// Double, String and Lists of these.
open class DefaultCodec(version: Int) : Codec {
    override fun encode(message: Any?): ByteBuffer? {
        // A null message becomes a null buffer rather than a buffer holding tag 0, and decode
        // turns null back into null.
        if (message == null) {
            return null
        }
        val bytes = ByteArrayOutputStream()
        writeValue(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    override fun decode(bytes: ByteBuffer?): Any? = if (bytes == null) null else readValue(bytes)

    protected open fun writeValue(stream: DataOutputStream, value: Any?) {
        when (value) {
            null -> stream.writeByte(0)
            true -> stream.writeByte(1)
            false -> stream.writeByte(2)
            is Int, is Long -> {
                stream.writeByte(4)
                // Int is widened, so 5 is written as tag 4 with eight bytes and reads back as 5L.
                stream.writeLong((value as Number).toLong())
            }
            is Double -> {
                stream.writeByte(6)
                stream.writeDouble(value)
            }
            is String -> {
                // The length counts UTF-8 bytes, not chars: "é" is written with length 2.
                val utf8 = value.toByteArray(Charsets.UTF_8)
                stream.writeByte(7)
                stream.writeInt(utf8.size)
                stream.write(utf8)
            }
            is List<*> -> {
                stream.writeByte(12)
                stream.writeInt(value.size)
                // Each element carries its own tag, so a list may mix types.
                value.forEach { writeValue(stream, it) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    /**
     * The mask keeps the tag unsigned, so byte 0x80 reads as 128, not -128.
     */
    protected fun readValue(buffer: ByteBuffer): Any? = readValueOfType(buffer.get().toInt() and 0xff, buffer)

    protected open fun readValueOfType(type: Int, buffer: ByteBuffer): Any? =
        when (type) {
            0 -> null
            1 -> true
            2 -> false
            4 -> buffer.long
            6 -> buffer.double
            // Reads exactly the declared number of bytes and moves the buffer past them.
            7 -> ByteArray(buffer.int).also { buffer.get(it) }.toString(Charsets.UTF_8)
            // List's builder calls readValue in index order, which matches the order in which the
            // elements were written.
            12 -> List(buffer.int) { readValue(buffer) }
            else -> throw IllegalArgumentException("Message corrupted, type $type")
        }
}
