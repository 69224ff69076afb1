/*
 * Covers SqlStatement's file, text and context helpers under Robolectric: mapping a file by Uri,
 * ASCII-only case changes, finding an activity through context wrappers, copying into files,
 * temporary font files, UTF-8 start bytes and font weight adjustment.
 */
package media.player.support

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun mapFileMapsTheFileBehindAUri() {
        val file = File(context.cacheDir, "mapped")
        file.writeBytes(byteArrayOf(1, 2, 3))
        val buffer = SqlStatement.mapFile(context, Uri.fromFile(file))!!
        assertArrayEquals(byteArrayOf(1, 2, 3), ByteArray(buffer.remaining()).also { buffer.get(it) })
        // A Uri for a file that does not exist gives null rather than an exception.
        assertNull(SqlStatement.mapFile(context, Uri.fromFile(File(context.cacheDir, "missing"))))
    }

    @Test
    fun asciiCaseLeavesOtherLettersAlone() {
        // Only A to Z and a to z change, while ä and Ä pass through as they are.
        assertEquals("hello äb", SqlStatement.toLowerAscii("HeLLo äB"))
        assertEquals("HELLO äB", SqlStatement.toUpperAscii("HeLLo äb"))
        val lower = "abc é"
        val upper = "ABC É"
        // A string that needs no change comes back as the same instance.
        assertSame(lower, SqlStatement.toLowerAscii(lower))
        assertSame(upper, SqlStatement.toUpperAscii(upper))
        assertTrue(SqlStatement.equalsIgnoreCaseAscii("Hello", "hELLO"))
        assertFalse(SqlStatement.equalsIgnoreCaseAscii("ab", "abc"))
        assertFalse(SqlStatement.equalsIgnoreCaseAscii("ä", "Ä"))
        // [ is 0x5B and { is 0x7B, which differ by 0x20 like a case pair, but they are not letters
        // and must not match.
        assertFalse(SqlStatement.equalsIgnoreCaseAscii("[", "{"))
    }

    @Test
    fun findActivityUnwrapsContexts() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Two wrapper layers are unwrapped down to the activity, while the application context and
        // null both give null.
        assertSame(activity, SqlStatement.findActivity(ContextWrapper(ContextWrapper(activity))))
        assertNull(SqlStatement.findActivity(context))
        assertNull(SqlStatement.findActivity(null))
    }

    @Test
    fun copiesResourcesAndStreamsIntoFiles() {
        val file = File(context.cacheDir, "copy")
        // copyResourceToFile returns true, and the file then holds exactly the raw resource's
        // bytes.
        assertTrue(SqlStatement.copyResourceToFile(file, context.resources, android.R.raw.loaderror))
        val expected = context.resources.openRawResource(android.R.raw.loaderror).use { it.readBytes() }
        assertArrayEquals(expected, file.readBytes())
        // Copying a stream onto the cache directory itself gives false rather than an exception.
        assertFalse(SqlStatement.copyStreamToFile(context.cacheDir, "text".byteInputStream()))
    }

    @Test
    fun createTempFontFileGivesANewFileEachCall() {
        val first = SqlStatement.createTempFontFile(context)!!
        val second = SqlStatement.createTempFontFile(context)!!
        // Two calls must give distinct files that both exist in the cache directory.
        assertNotEquals(first, second)
        assertTrue(first.exists() && second.exists() && first.parentFile == context.cacheDir)
    }

    @Test
    fun isUtf8StartByteRefusesContinuationBytes() {
        assertTrue(SqlStatement.isUtf8StartByte(0x41))
        // 0xC3 is a lead byte, while 0x80 and 0xBF, the two ends of the continuation range
        // 10xxxxxx, are refused.
        assertTrue(SqlStatement.isUtf8StartByte(0xC3.toByte()))
        assertFalse(SqlStatement.isUtf8StartByte(0x80.toByte()))
        assertFalse(SqlStatement.isUtf8StartByte(0xBF.toByte()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun adjustTypefaceWeightAddsTheSystemAdjustment() {
        val configuration = Configuration()
        configuration.fontWeightAdjustment = 300
        // 400 plus 300 gives 700; 900 plus 300 would be 1200 but comes back as 1000.
        assertEquals(700, SqlStatement.adjustTypefaceWeight(configuration, Typeface.create(null, 400, false))!!.weight)
        assertEquals(1000, SqlStatement.adjustTypefaceWeight(configuration, Typeface.create(null, 900, false))!!.weight)
        configuration.fontWeightAdjustment = 0
        // An adjustment of 0 or undefined returns null.
        assertNull(SqlStatement.adjustTypefaceWeight(configuration, Typeface.DEFAULT))
        configuration.fontWeightAdjustment = Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
        assertNull(SqlStatement.adjustTypefaceWeight(configuration, Typeface.DEFAULT))
    }
}
