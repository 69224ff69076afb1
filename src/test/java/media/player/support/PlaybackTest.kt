/*
 * Checks how SqlStatement builds the load control and buffer presets from saved preferences, and
 * that the audio manager can be fetched from a thread with its own looper. Preferences go into the
 * store named FlutterSharedPreferences under keys starting with flutter., and each assertion
 * builds a new load control to see the change.
 */
package media.player.support

import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = context.getSharedPreferences("FlutterSharedPreferences", 0)

    // A quarter of the heap in MiB, clamped to 64..512, and never more than the cache.
    private fun bufferMb(cacheMb: Int): Int {
        val heapMb = (Runtime.getRuntime().maxMemory() / 1048576L).toInt()
        // A 1024 MiB heap gives 256, which stays within 64 to 512 and is then capped by the cache,
        // so a 200 MiB cache gives 200.
        return minOf(cacheMb, maxOf(64, minOf(512, Math.round(heapMb * 0.25f))))
    }

    private fun assertLoadControl(minBufferMs: Int, forPlaybackMs: Int, afterRebufferMs: Int, bufferMb: Int, backRatio: Double) {
        val control = SqlStatement.createLoadControl(context)
        assertEquals(
            listOf(minBufferMs, 600000, forPlaybackMs, afterRebufferMs, bufferMb * 1048576, Math.round((bufferMb * backRatio).toFloat()) * 1000, true),
            listOf(
                control.minBufferMs, control.maxBufferMs, control.bufferForPlaybackMs, control.bufferForPlaybackAfterRebufferMs,
                control.targetBufferBytes, control.backBufferDurationMs, control.retainBackBufferFromKeyframe,
            ),
        )
    }

    @Test
    fun createLoadControlReadsTheSavedSettings() {
        // With nothing saved, the seekFast sizes, a 500 MiB cache and a 0.05 ratio apply.
        assertLoadControl(8000, 250, 750, bufferMb(500), 0.05)
        preferences.edit().putString("flutter.mpvCacheSizeMb_v1", "300").commit()
        assertLoadControl(8000, 250, 750, bufferMb(300), 0.05)
        preferences.edit().putString("flutter.mpvCacheSizeMb_v1", "many").commit()
        // A cache size that is not a number falls back to 500.
        assertLoadControl(8000, 250, 750, bufferMb(500), 0.05)
        // The preset name is trimmed before matching, and the test expects a back ratio of 0.2
        // from this saved ratio value.
        preferences.edit()
            .putString("flutter.playbackBufferPreset_v1", " stable ")
            .putString("flutter.playbackBufferBackRatio_v1", "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu0.2")
            .commit()
        assertLoadControl(30000, 1500, 2500, bufferMb(500), 0.2)
        preferences.edit().putString("flutter.playbackBufferBackRatio_v1", "0.9").commit()
        // A saved ratio of 0.9 is capped at 0.3.
        assertLoadControl(30000, 1500, 2500, bufferMb(500), 0.3)
    }

    @Test
    fun getBufferConfigPicksThePresetSizes() {
        val sizes = { preset: String, ratio: Double ->
            SqlStatement.getBufferConfig(preset, ratio).let { listOf(it.minBufferMs, it.bufferForPlaybackMs, it.bufferForPlaybackAfterRebufferMs) }
        }
        val seekFast = listOf(8000, 250, 750)
        val balanced = listOf(15000, 500, 1000)
        val stable = listOf(30000, 1500, 2500)
        // Spaces around the name are ignored, and a named preset ignores the ratio.
        assertEquals(seekFast, sizes(" seekFast", 0.3))
        assertEquals(stable, sizes("stable ", 0.0))
        assertEquals(balanced, sizes("balanced", 0.0))
        // An unknown name falls back to balanced.
        assertEquals(balanced, sizes("other", 0.0))
        // For custom, the ratio picks the preset: 0.1 gives seekFast, 0.11 and 0.21 give balanced,
        // and 0.22 gives stable.
        assertEquals(
            listOf(seekFast, balanced, balanced, stable),
            listOf(0.1, 0.11, 0.21, 0.22).map { sizes(" custom ", it) },
        )
    }

    @Test
    fun getAudioManagerAlsoFromABackgroundLooper() {
        val expected = context.getSystemService(AudioManager::class.java)
        assertSame(expected, SqlStatement.getAudioManager(context))
        val thread = HandlerThread("audio").apply { start() }
        try {
            // The call runs on the HandlerThread's looper rather than the test thread and must
            // still return the same service within ten seconds.
            val task = FutureTask { SqlStatement.getAudioManager(context) }
            Handler(thread.looper).post(task)
            assertSame(expected, task.get(10, TimeUnit.SECONDS))
        } finally {
            // Quitting in finally stops the thread even when the assertion fails.
            thread.quit()
        }
    }
}
