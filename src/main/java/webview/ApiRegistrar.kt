/*
 * Two maps keep the id-to-object and object-to-id directions in step, and the codec uses them to
 * send a kept object as tag 128 plus its id. Objects are looked up by identity, so two equal but
 * distinct objects get separate ids.
 */
package webview

import messaging.Codec
import unnamed.DefaultCodec
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.util.IdentityHashMap

// Keeps the objects that the Dart side refers to, each under the identifier given out when it was added.
class ApiRegistrar {
    private val instances = HashMap<Long, Any>()
    private val identifiers = IdentityHashMap<Any, Long>()
    private var nextIdentifier = 0L

    @JvmField
    val codecHolder = CodecHolder()

    /**
     * Adding the same instance again returns its first id; ids start at 0 and rise by one with
     * each new object.
     */
    fun add(instance: Any): Long =
        identifiers.getOrPut(instance) {
            val identifier = nextIdentifier++
            instances[identifier] = instance
            identifier
        }

    inner class CodecHolder {
        private val codec = InstanceCodec()

        fun getCodec(): Codec = codec
    }

    // DefaultCodec's values, and a kept object as its identifier.
    private inner class InstanceCodec : DefaultCodec(2) {
        override fun writeValue(stream: DataOutputStream, value: Any?) {
            // Only objects already added are sent as references; every other value falls back to
            // the default encoding.
            val identifier = if (value == null) null else identifiers[value]
            if (identifier == null) {
                super.writeValue(stream, value)
                return
            }
            stream.writeByte(128)
            stream.writeLong(identifier)
        }

        override fun readValueOfType(type: Int, buffer: ByteBuffer): Any? =
            if (type == 128) instances[buffer.long] else super.readValueOfType(type, buffer)
    }
}
