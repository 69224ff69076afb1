/*
 * Holds the offsets that parseFontMetadata returns; for the test font these are position 96,
 * vtableStart 88 and vtableSize 6.
 */
package emoji

import java.nio.ByteBuffer

// Where the font's emoji metadata root table lies in its buffer.
class MetadataTable {
    lateinit var buffer: ByteBuffer

    @JvmField
    var position: Int = 0

    @JvmField
    var vtableStart: Int = 0

    @JvmField
    var vtableSize: Int = 0
}
