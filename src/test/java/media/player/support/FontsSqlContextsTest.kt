/*
 * Tests three SqlStatement areas under Robolectric: font metadata parsing on a hand-built font
 * file, a statement's description and result forwarding, and lookup and removal on a
 * single-element coroutine context. The font helper writes a minimal font to a cache file and maps
 * it back, so parsing runs on a real MappedByteBuffer.
 */
package media.player.support

import android.net.Uri
import operation.ResultSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class FontsSqlContextsTest {
    private val context = RuntimeEnvironment.getApplication()

    // A font with a 'cmap' record before 'meta', whose data map has an 'abcd' entry before the emoji one.
    private fun font(tableCount: Int = 2, metaTag: String = "meta", emojiTag: String = "Emji"): MappedByteBuffer {
        val bytes = ByteBuffer.allocate(100)
        // The table count sits at offset 4, after the version, and the table records start at
        // position 12, each 16 bytes: tag, checksum, offset and length.
        bytes.putInt(0x00010000).putShort(tableCount.toShort()).position(12)
        bytes.put("cmap".toByteArray()).putInt(0).putInt(0).putInt(0)
        // The meta record points at offset 44 with length 56, so the meta table covers bytes 44 to
        // 99.
        bytes.put(metaTag.toByteArray()).putInt(0).putInt(44).putInt(56)
        // Skips the meta header up to its data-map count, which lands at byte 56.
        bytes.position(44 + 12)
        // Two data maps follow: abcd, then the emoji entry at offset 40 from the meta start, which
        // is byte 84, with length 16.
        bytes.putInt(2).put("abcd".toByteArray()).putInt(0).putInt(0).put(emojiTag.toByteArray()).putInt(40).putInt(16)
        bytes.order(ByteOrder.LITTLE_ENDIAN)
        // At byte 84 a root offset of 12 puts the table at 96; the int 8 stored there places the
        // vtable at 96 - 8 = 88, whose first short gives size 6.
        bytes.putInt(84, 12).putShort(88, 6).putShort(90, 8).putShort(92, 4).putInt(96, 8)
        val file = File(context.cacheDir, "font-$tableCount-$metaTag-$emojiTag")
        file.writeBytes(bytes.array())
        return SqlStatement.mapFile(context, Uri.fromFile(file))!!
    }

    @Test
    fun parseFontMetadataFindsTheEmojiRootTable() {
        val buffer = font()
        val table = SqlStatement.parseFontMetadata(buffer)
        assertEquals(listOf(96, 88, 6), listOf(table.position, table.vtableStart, table.vtableSize))
        // Parsing must leave the caller's buffer at position 0 and big-endian, even though the
        // emoji data is read little-endian.
        assertEquals(0, buffer.position())
        assertEquals(ByteOrder.BIG_ENDIAN, buffer.order())
        // Each broken font changes one thing, a table count of 101, no meta record, or no Emji
        // data map, and each must throw IOException.
        for (broken in listOf(font(tableCount = 101), font(metaTag = "name"), font(emojiTag = "abcd"))) {
            assertThrows(IOException::class.java) { SqlStatement.parseFontMetadata(broken) }
        }
    }

    @Test
    fun statementDescribesItselfAndForwardsResults() {
        val bound = ArrayList<Any?>()
        val sink = object : ResultSink {
            override fun bindValue(value: Any?, name: String) {
                bound.add("$name=$value")
            }

            override fun bindNullValue(value: Any?) {
                bound.add(value)
            }
        }
        // The map is mutable so the test can change noResult between checks.
        val parameters = HashMap<String, Any?>(mapOf("sql" to "SELECT ?", "arguments" to listOf(1)))
        val statement = object : SqlStatement() {
            override fun getOperation() = "query"

            override fun isQuery() = true

            override fun getDelegate() = sink

            override fun bindArguments(arguments: ArrayList<Any?>) {}

            override fun getParameter(name: String) = parameters[name]
        }
        // toString joins the operation, the sql and the argument list with spaces.
        assertEquals("query SELECT ? [1]", statement.toString())
        assertFalse(statement.hasNoResult())
        parameters["noResult"] = "true"
        // The string "true" does not count; only a Boolean true makes hasNoResult return true.
        assertFalse(statement.hasNoResult())
        parameters["noResult"] = true
        assertTrue(statement.hasNoResult())
        val query = statement.createQuery()
        assertEquals(listOf("SELECT ?", listOf(1)), listOf(query.sql, query.arguments))
        statement.bindValue(5, "id")
        // bindNullValue forwards its argument unchanged, so the sink records the bare name.
        statement.bindNullValue("id")
        assertEquals(listOf("id=5", "id"), bound)
    }

    @Test
    fun oneElementContextMatchesOnlyItsKey() {
        val key = object : CoroutineContext.Key<AbstractCoroutineContextElement> {}
        val element = object : AbstractCoroutineContextElement(key) {}
        val other = object : CoroutineContext.Key<AbstractCoroutineContextElement> {}
        // A single element is its own context: getElement returns it only for its own key, and
        // removing that key leaves the empty context.
        assertSame(element, SqlStatement.getElement(element, key))
        assertNull(SqlStatement.getElement(element, other))
        assertSame(EmptyCoroutineContext, SqlStatement.removeElement(element, key))
        assertSame(element, SqlStatement.removeElement(element, other))
    }
}
